/*
 * Exercises level 1 as a new game loads it, and small TestWorld rows for moves, boxes, doors and
 * items, inside the emulator. Each test starts from empty record stores and a fresh Play. A test
 * either starts a game through the menu or builds rows with a given number of boxes to place. It
 * then plays keys and reads the top tile ids at fields, fields of the canvas and the world's box
 * count.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The world of level 1 as a player plays it, and the rules of moves, boxes, doors and items.
 */
@RunWith(EmulatorRunner.class)
public class WorldTest {

	private Play play;

	@Before
	public void newPlay() {
		Play.clearRecords();
		play = new Play();
	}

	/**
	 * The box count goes to GameMap.setPoints as the number of boxes left to place.
	 */
	private TestWorld world(int boxes, String[] rows) throws Exception {
		return new TestWorld(play, boxes, rows);
	}

	private int top(int x, int y) {
		return TestWorld.top(play.canvas.world, x, y);
	}

	@Test
	public void newGameShowsLevelOneWithItsTitleAndTheBoxesToPlace() {
		play.newGame();
		play.frames(2);
		assertTrue(play.shows("level 1 go!"));
		assertTrue(play.shows("the first chamber"));
		play.frames(16);
		assertTrue(play.shows("boxes to place: 2"));
		assertEquals(GameCanvas.STATE_PLAYING, play.canvas.state);
	}

	@Test
	public void normalControlTurnsWithLeftRightAndWalksForwardAndBack() {
		play.newGame();
		play.keys("LU"); //turns from down to right, walks to 2,1
		assertEquals(0, top(2, 1));
		play.keys("D"); //back to 1,1, still facing right
		assertEquals(0, top(1, 1));
		// Stepping back keeps the direction 3 the player had after turning right.
		assertEquals(3, ((DirectionalTile) play.canvas.world.getStack(1, 1).getTop()).getDirection());
		play.keys("u8"); //held: walks on, three fields
		assertEquals(0, top(4, 1));
	}

	@Test
	public void profControlWalksEachKeysWayAndTurnsWhereItCannot() {
		play.set("controlMode", new Integer(1));
		play.newGame();
		play.keys("D");
		assertEquals(0, top(1, 2));
		play.keys("R"); //the heavy box is in the way: the player only turns
		assertEquals(0, top(1, 2));
		assertEquals(3, ((DirectionalTile) play.canvas.world.getStack(1, 2).getTop()).getDirection());
		play.keys("U");
		assertEquals(0, top(1, 1));
	}

	@Test
	public void fireMovesTheHeavyBoxOneFieldSlidesTheLightOneAndOpensTheDoorWithTheKey() {
		play.set("controlMode", new Integer(1));
		play.newGame();
		// The four R steps cross 5,1, where reset later shows the key; FIRE at the heavy box on
		// 2,2 moves it one field to 3,2, leaving ground 1.
		play.keys("RRRRLLLLDRF");
		assertEquals(11, top(3, 2));
		assertEquals(1, top(2, 2));
		play.keys("DDRF");
		// The light box from 2,4 slides on to 6,4.
		assertEquals(12, top(6, 4));
		play.keys("RRRDF");
		// The door at 4,5 is gone, leaving ground, and the key has left the inventory.
		assertEquals(1, top(4, 5));
		assertFalse(play.canvas.hasItem(((AnimatedTile[]) play.get("inventory"))[0]));
	}

	@Test
	public void boxesOnEveryCrossOpenTheExitWhichEndsTheLevelWithATimeBonus() {
		play.set("controlMode", new Integer(1));
		play.newGame();
		play.keys("RRRRLLLLDRFRFRFLLDDRF");
		assertEquals(0, play.canvas.world.getBoxesRemaining());
		// With both boxes placed none remain, and the exit at 6,6 becomes tile 9.
		assertEquals(9, top(6, 6)); //the exit is open
		play.keys("RRRDFDDLLLRRRRR");
		assertEquals(GameCanvas.STATE_LEVEL_COMPLETE, play.canvas.state);
		int time = play.getInt("timeLeft");
		play.frames(2);
		assertTrue(play.shows("time bonus: " + time));
		int score = play.getInt("score");
		while (play.canvas.state != GameCanvas.STATE_PLAYING) play.frame();
		// The bonus is 50 points a second: with 100 seconds left the score has risen by 5000 once
		// the next level plays.
		assertEquals(score + 50 * time, play.getInt("score"));
		assertEquals(2, play.getInt("currentLevel"));
	}

	@Test
	public void itemsGiveSecondsLivesAndScoreAndTheKeyOpensADoor() throws Exception {
		TestWorld world = world(0, new String[] {"#########", "#@tl$kD.#", "#########"});
		int time = play.getInt("timeLeft");
		// Walking over t, l, $ and k adds 30 seconds, one life and 500 points and puts the key in
		// inventory slot 0; FIRE then opens the door at 6,1, which R walks onto.
		world.keys("RRRR");
		assertEquals(time + 30, play.getInt("timeLeft"));
		assertEquals(4, play.getInt("lives"));
		assertEquals(500, play.getInt("score"));
		AnimatedTile key = ((AnimatedTile[]) play.get("inventory"))[0];
		assertSame(TestWorld.model(19), key.getModel());
		world.keys("FR");
		assertEquals(0, world.top(6, 1));
		assertFalse(play.canvas.hasItem(key));
	}

	@Test
	public void aPushIntoAWallMovesNothing() throws Exception {
		TestWorld world = world(0, new String[] {"####", "#@H#", "####"});
		// A wall is behind the heavy box at 2,1, so FIRE moves neither box nor player, and the map
		// is not busy afterwards.
		world.keys("RF");
		assertEquals(11, world.top(2, 1));
		assertEquals(0, world.top(1, 1));
		assertFalse(world.map.isBusy());
	}

	@Test
	public void aLightBoxStopsAtTheFirstBarrier() throws Exception {
		TestWorld world = world(0, new String[] {"#########", "#@L..H..#", "#########"});
		// The light box slides from 2,1 until the heavy box at 5,1 stops it at 4,1.
		world.keys("RF");
		assertEquals(12, world.top(4, 1));
		assertEquals(1, world.top(2, 1));
	}

	@Test
	public void aDoorStaysShutWithoutAKey() throws Exception {
		TestWorld world = world(0, new String[] {"#####", "#@D.#", "#####"});
		// Without the key, FIRE at door 20 and a move right leave the door and the player where
		// they were.
		world.keys("RFR");
		assertEquals(20, world.top(2, 1));
		assertEquals(0, world.top(1, 1));
	}

	@Test
	public void aBoxPushedOffACrossCountsAgain() throws Exception {
		TestWorld world = world(1, new String[] {"#######", "#@Hx..#", "#######"});
		// One box to place: the first push moves the box onto the cross at 3,1, the second pushes
		// it off to 4,1, and the count goes from 0 back to 1.
		world.keys("RF");
		assertEquals(0, world.map.getBoxesRemaining());
		world.keys("RF");
		assertEquals(1, world.map.getBoxesRemaining());
	}

	@Test
	public void resetPutsBackALevelThatWasPlayed() {
		play.set("controlMode", new Integer(1));
		play.newGame();
		play.keys("RRRRLLLLDRFDDRFRRRDF");
		// reset restores level 1 as loaded: the player at 1,1 facing direction 2, the key at 5,1,
		// both boxes, the door and two boxes to place.
		play.canvas.world.reset();
		assertEquals(0, top(1, 1));
		assertEquals(2, ((DirectionalTile) play.canvas.world.getStack(1, 1).getTop()).getDirection());
		assertEquals(19, top(5, 1));
		assertEquals(11, top(2, 2));
		assertEquals(12, top(2, 4));
		assertEquals(20, top(4, 5));
		assertEquals(2, play.canvas.world.getBoxesRemaining());
	}
}
