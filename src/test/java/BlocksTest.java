/*
 * Exercises blocks, switches, hidden stacks, scorpions, the time limit, the pause menu and
 * highscore entry, each test run inside the emulator by EmulatorRunner. Before each test the
 * record stores are emptied and a fresh Play is made. Small tests build a TestWorld from character
 * rows, add blocks and switch links, feed key strings and read back the id of the top tile at
 * chosen fields. The other tests drive the real canvas from the main menu and check its state,
 * fields read by reflection and the strings the last frame drew.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Switches, moving platforms, scorpions, hidden stacks, time up and restarts.
 */
@RunWith(EmulatorRunner.class)
public class BlocksTest {

	/**
	 * Codes passed to TestWorld.block and on to GameMap.addBlock: SWITCHED, RUNNING and ENEMY fill
	 * the behaviour slot, BACK_AND_FORTH and ROUND the path mode slot, so 0 means different things
	 * in the two slots.
	 */
	private static final int SWITCHED = 0, RUNNING = 1, ENEMY = 2, BACK_AND_FORTH = 0, ROUND = 1;
	/**
	 * Read as offsets from the block's own field, a block at 1,1 visits 1,1, 2,1, 2,2 and 1,2,
	 * which is what the path test's assertions trace.
	 */
	private static final int[][] SQUARE = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

	private Play play;

	@Before
	public void newPlay() {
		// Emptied before the Play is made so that options, levels or highscores saved by an
		// earlier test cannot be read by the new canvas.
		Play.clearRecords();
		play = new Play();
	}

	private TestWorld world(String[] rows) throws Exception {
		// Zero boxes to place, so no cross has to be covered in these worlds.
		return new TestWorld(play, 0, rows);
	}

	@Test
	public void aPathTurnsBackAtItsEndOrStartsAgainWhenRound() throws Exception {
		// Field 1,1 holds tile 3 with tile 4 on it, the tile block takes as the moving one; every
		// other ~ field holds tile 3 alone.
		String[] rows = {"@~~~", "~=~~", "~~~~", "~~~~"};
		TestWorld forth = world(rows);
		forth.block(1, 1, RUNNING, BACK_AND_FORTH, true, SQUARE);
		forth.keys("w32"); //four steps: to the end and one back
		assertEquals(4, forth.top(2, 2));
		TestWorld round = world(rows);
		round.block(1, 1, RUNNING, ROUND, true, SQUARE);
		round.keys("w32"); //four steps: round to the start
		assertEquals(4, round.top(1, 1));
		TestWorld backward = world(rows);
		backward.block(1, 1, RUNNING, BACK_AND_FORTH, false, SQUARE);
		backward.keys("w8"); //backward from the first entry: it turns at once
		assertEquals(4, backward.top(2, 1));
	}

	@Test
	public void aBlockOfTwoFieldsMovesThemTogether() throws Exception {
		TestWorld world = world(new String[] {"#####", "#==~#", "#@..#"});
		world.map.addBlock(1, 1, world.map.getStack(1, 1).getTiles()[1], 2, 1, new int[][] {{0, 0}, {1, 0}},
				RUNNING, BACK_AND_FORTH, true);
		// One step moves both fields right by one: 1,1 is left with its ground tile 3, and the
		// platform tiles are now at 2,1 and 3,1.
		world.keys("w8");
		assertEquals(3, world.top(1, 1));
		assertEquals(4, world.top(2, 1));
		assertEquals(4, world.top(3, 1));
	}

	@Test
	public void aSwitchedPlatformStaysUntilASwitchStartsItAndCarriesThePlayer() throws Exception {
		TestWorld world = world(new String[] {"#s###", "#@=~.", "#####"});
		world.block(2, 1, SWITCHED, BACK_AND_FORTH, true, new int[][] {{0, 0}, {1, 0}});
		world.link(1, 0, 2, 1, SwitchTile.TOGGLE_PLATFORM);
		// Forty frames pass and the SWITCHED platform has not left 2,1.
		world.keys("w40");
		assertEquals(4, world.top(2, 1));
		world.keys("UF"); //faces the switch and turns it on
		assertEquals(17, world.top(1, 0));
		// The player steps onto the platform, which then runs to 3,1 carrying the player, so id 0
		// is on top there.
		world.keys("Rw8");
		assertEquals(0, world.top(3, 1));
		world.keys("R");
		assertEquals(0, world.top(4, 1));
	}

	@Test
	public void aSwitchShowsAHiddenStackThatCanThenBeWalkedOn() throws Exception {
		TestWorld world = world(new String[] {"#s##", "#@b.", "####"});
		world.link(1, 0, 2, 1, SwitchTile.TOGGLE_VISIBLE);
		// While the stack at 2,1 is hidden the move fails and the player stays at 1,1.
		world.keys("R");
		assertEquals(0, world.top(1, 1));
		world.keys("UFRR");
		assertEquals(0, world.top(3, 1));
	}

	@Test
	public void aScorpionMeetingThePlayerCostsALifeAndTheLevelStartsAgain() throws Exception {
		TestWorld world = world(new String[] {"#####", "#@.S#", "#####"});
		// The scorpion's path runs from 3,1 straight to 1,1, the player's field.
		world.block(3, 1, ENEMY, BACK_AND_FORTH, true, new int[][] {{0, 0}, {-2, 0}});
		world.keys("w16");
		assertEquals(2, play.getInt("lives"));
		// The lost life puts the canvas in STATE_LEVEL_COMPLETE; one more frame restarts the level
		// with player and scorpion back on their start fields.
		assertEquals(GameCanvas.STATE_LEVEL_COMPLETE, play.canvas.state);
		play.frame();
		assertEquals(GameCanvas.STATE_PLAYING, play.canvas.state);
		assertEquals(0, world.top(1, 1));
		assertEquals(24, world.top(3, 1));
	}

	@Test
	public void resetPutsBackSwitchesBlocksAndHiddenStacks() throws Exception {
		TestWorld world = world(new String[] {"#s.s#", "#@..b", "#=~##"});
		world.block(1, 2, SWITCHED, BACK_AND_FORTH, true, new int[][] {{0, 0}, {1, 0}});
		world.link(1, 0, 1, 2, SwitchTile.TOGGLE_PLATFORM);
		world.link(3, 0, 4, 1, SwitchTile.TOGGLE_VISIBLE);
		world.keys("RRUFLLUFw8");
		assertEquals(4, world.top(2, 2));
		world.map.reset();
		// Both switches are back on tile 18, the off model given first to SwitchTile, and the
		// platform is back at 1,2.
		assertEquals(18, world.top(1, 0));
		assertEquals(18, world.top(3, 0));
		assertEquals(4, world.top(1, 2));
		world.keys("RRRw40");
		assertEquals(0, world.top(3, 1)); //the bridge is hidden again
		assertEquals(4, world.top(1, 2)); //and the platform stopped
	}

	@Test
	public void timeUpStopsMovesAndCostsALifeOnceTheMessageWasShown() {
		play.set("controlMode", new Integer(1));
		play.newGame();
		play.frames(30); //the level's intro is over
		play.set("timeLeft", new Integer(1));
		// The clock is driven here by direct canvas.tick() calls, apart from the painted frames;
		// two frames then show the message.
		for (int i = 0; i < 17; i++) play.canvas.tick();
		play.frame();
		play.frame();
		assertTrue(play.shows("TIME UP!"));
		// After TIME UP! a key moves nothing: the player is still at 1,1.
		play.keys("D");
		assertEquals(0, TestWorld.top(play.canvas.world, 1, 1));
		// Only after 33 more frames is the life taken, and the next frame restarts the level with
		// timeLeft back at 150.
		play.frames(33);
		assertEquals(2, play.getInt("lives"));
		play.frame();
		assertEquals(GameCanvas.STATE_PLAYING, play.canvas.state);
		assertEquals(150, play.getInt("timeLeft"));
	}

	@Test
	public void thePauseMenuResumesRestartsForALifeAndQuits() {
		play.newGame();
		play.key(Canvas.GAME_C);
		play.frame();
		assertTrue(play.shows("resume"));
		assertTrue(play.shows("restart level"));
		play.key(Canvas.FIRE);
		assertEquals(GameCanvas.STATE_PLAYING, play.canvas.state);
		play.keys("U");
		// DOWN then FIRE picks restart level, which costs a life and puts the player back at 1,1.
		play.key(Canvas.GAME_C);
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE);
		play.frame();
		assertEquals(2, play.getInt("lives"));
		assertEquals(0, TestWorld.top(play.canvas.world, 1, 1));
		// With one life left the menu shows end game two entries down; choosing it drops the world
		// and returns to the main menu.
		play.canvas.setLives(1);
		play.key(Canvas.GAME_C);
		play.frame();
		assertTrue(play.shows("end game"));
		play.key(Canvas.DOWN);
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE);
		play.frame();
		assertEquals(GameCanvas.STATE_MENU, play.canvas.state);
		assertNull(play.canvas.world);
		assertTrue(play.shows("play game"));
	}

	@Test
	public void theLastLifeLostEndsInGameOverAndAHighscoreIsEnteredAndKept() {
		gameOverWith(3700);
		play.frames(3);
		assertTrue(play.shows("GAME OVER"));
		assertTrue(play.shows("YOUR SCORE: 3700"));
		play.frames(10);
		assertTrue(play.shows("RANK #2"));
		play.frames(10);
		play.key(Canvas.UP); //from the first letter to <del>
		play.key(Canvas.FIRE); //nothing to delete
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE); //A
		play.key(Canvas.RIGHT);
		play.key(Canvas.FIRE); //B
		play.key(Canvas.UP);
		play.key(Canvas.FIRE); //<del>
		play.key(Canvas.RIGHT);
		play.frame();
		assertTrue(play.shows("RANK #2: A"));
		play.key(Canvas.FIRE); //<end>
		play.frames(2);
		assertEquals(GameCanvas.STATE_MENU, play.canvas.state);
		// A new Play reads the table back from the record store: index 1, rank #2, holds the name
		// A and the score 3700 joined by a bar.
		Play next = new Play();
		assertEquals("A|3700", ((String[]) next.get("highscores"))[1]);
	}

	@Test
	public void aSecondHighscoreKeepsTheWholeTableInTheStore() {
		gameOverWith(3700);
		play.frames(25);
		play.key(Canvas.UP); //<del>
		play.key(Canvas.RIGHT); //<end>
		play.key(Canvas.FIRE);
		play.frames(2);
		// Entering no letters keeps an empty name, so 3100 is stored as |3100 at index 3, below
		// the earlier 3700.
		gameOverWith(3100);
		play.frames(25);
		play.key(Canvas.FIRE); //<end> again
		play.frames(2);
		String[] entered = (String[]) play.get("highscores");
		assertEquals("|3100", entered[3]);
		String[] kept = (String[]) new Play().get("highscores");
		// Every entry of the table in memory equals the one a new Play loads, so the whole table
		// was written, not just the new line.
		for (int i = 0; i < kept.length; i++) assertEquals(entered[i], kept[i]);
	}

	/**
	 * Starts a game with the given score and one life, then takes that life, which leads to game
	 * over.
	 */
	private void gameOverWith(int score) {
		play.newGame();
		play.set("score", new Integer(score));
		play.canvas.setLives(1);
		play.canvas.loseLife(); //a life lost, as to a scorpion
	}
}
