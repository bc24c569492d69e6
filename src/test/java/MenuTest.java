/*
 * Exercises the title, main menu, options, help and highscore screens, plus the canvas's record
 * and ranking helpers, inside the emulator. Each test begins from empty record stores at the main
 * menu with one frame painted. Keys go through Play, and results are read from the canvas's state,
 * selected index and fields, or from the strings the last frame drew. Methods run in name order,
 * so the exit test, which destroys the shared MIDlet, comes after the two that start it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The start, the main menu, options, help, highscores and exit, as a player uses them.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private Play play;

	@Before
	public void startAtTheMainMenu() {
		Play.clearRecords();
		play = new Play();
		play.canvas.setState(GameCanvas.STATE_MENU);
		play.frame();
	}

	@Test
	public void startShowsTheTitleForTwoSecondsThenTheMainMenu() throws Exception {
		final EgyptQuest midlet = Play.MIDLET;
		midlet.canvas = null; //a first start
		// startApp runs on its own thread because it holds the title for at least two seconds; the
		// loop waits for the canvas it makes, so the title frame is painted while startApp is
		// still running.
		Thread start = new Thread() {
			public void run() {
				midlet.startApp();
			}
		};
		long begin = System.currentTimeMillis();
		start.start();
		while (midlet.canvas == null) Thread.sleep(10);
		// A Play around the MIDlet's own canvas rather than a new one.
		Play title = new Play(midlet.canvas);
		title.frame();
		assertEquals(GameCanvas.STATE_TITLE, midlet.canvas.state);
		assertTrue(title.shows("v1.22"));
		start.join();
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		assertEquals(GameCanvas.STATE_MENU, midlet.canvas.state);
		title.frame();
		assertTrue(title.shows("play game"));
	}

	@Test
	public void resumeAfterAPauseKeepsTheGameUnderWay() {
		EgyptQuest midlet = Play.MIDLET;
		midlet.canvas = play.canvas; //the game under way
		play.newGame();
		int state = play.canvas.state;
		// With a canvas already set, pauseApp and startApp keep that canvas and its state, whereas
		// the start test with a null canvas showed the title.
		midlet.pauseApp();
		midlet.startApp();
		assertSame(play.canvas, midlet.canvas);
		assertEquals(state, play.canvas.state);
	}

	@Test
	public void mainMenuWrapsAtBothEnds() {
		assertTrue(play.shows("play game"));
		assertTrue(play.shows("exit"));
		// UP from entry 0 wraps to 4, the fifth and last entry, and DOWN from there wraps back to
		// 0.
		play.key(Canvas.UP);
		assertEquals(4, play.canvas.selectedIndex);
		play.key(Canvas.DOWN);
		assertEquals(0, play.canvas.selectedIndex);
		play.key(Canvas.DOWN);
		assertEquals(1, play.canvas.selectedIndex);
	}

	@Test
	public void optionsAreSavedOnBackAndReadAtTheNextStart() {
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE);
		play.frame();
		assertTrue(play.shows("sound: 3"));
		assertTrue(play.shows("control: norm"));
		// LEFT lowers the sound from 3 to 2; DOWN then RIGHT switches control from norm to prof;
		// DOWN and FIRE leave by the next entry, which saves.
		play.key(Canvas.LEFT);
		play.key(Canvas.DOWN);
		play.key(Canvas.RIGHT);
		play.frame();
		assertTrue(play.shows("sound: 2"));
		assertTrue(play.shows("control: prof"));
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE);
		play.frame();
		assertTrue(play.shows("play game"));

		Play next = new Play();
		// The new Play reads soundLevel 1 for the level shown as 2, and controlMode 1 for prof.
		assertEquals(1, next.getInt("soundLevel"));
		assertEquals(1, next.getInt("controlMode"));
	}

	@Test
	public void helpStandsByThenScrollsBesideTheSpriteOfEachSection() {
		play.key(Canvas.DOWN);
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE);
		play.frame();
		assertTrue(play.shows("- PLEASE STAND BY -"));
		assertTrue(play.shows("loading helpscreen"));
		play.frames(2);
		assertTrue(play.shows("This is you!"));
		assertEquals(0, play.getInt("cachedImageId")); //the player
		// Twelve DOWN presses scroll to the section drawn with image 6; one UP brings back image
		// 0.
		for (int i = 0; i < 12; i++) play.key(Canvas.DOWN);
		play.frame();
		assertTrue(play.shows("to complete a"));
		assertFalse(play.shows("This is you!"));
		assertEquals(6, play.getInt("cachedImageId")); //the cross
		play.key(Canvas.UP);
		play.frame();
		assertEquals(0, play.getInt("cachedImageId"));
		play.key(Canvas.FIRE);
		play.frame();
		assertEquals(GameCanvas.STATE_MENU, play.canvas.state);
		assertTrue(play.shows("play game"));
	}

	@Test
	public void highscoresShowTenEntriesFourAtATime() {
		// UP twice wraps from play game to highscores, index 3.
		play.key(Canvas.UP);
		play.key(Canvas.UP);
		play.key(Canvas.FIRE);
		play.frame();
		assertTrue(play.shows("1"));
		assertTrue(play.shows("4000"));
		assertTrue(play.shows("2800"));
		assertFalse(play.shows("2600"));
		// The first page shows ranks 1 to 4, from 4000 down to 2800; nine DOWN presses reach ranks
		// 7 to 10, ending at 500.
		for (int i = 0; i < 9; i++) play.key(Canvas.DOWN);
		play.frame();
		assertTrue(play.shows("7"));
		assertTrue(play.shows("10"));
		assertTrue(play.shows("500"));
		assertFalse(play.shows("6"));
		play.key(Canvas.FIRE);
		play.frame();
		assertTrue(play.shows("play game"));
	}

	@Test
	public void theExitEntryDestroysTheMidlet() { //runs last: the MIDlet can't start again
		// UP from play game wraps to exit, index 4.
		play.key(Canvas.UP);
		play.key(Canvas.FIRE);
		assertNull(Play.MIDLET.canvas);
	}

	@Test
	public void recordsAreSplitOnBars() {
		// splitPart returns the part after the given count of bars: part 1 of 1|3|6| is 3, and
		// part 3, after the last bar, is empty; countSeparators finds three bars.
		assertEquals("3", play.call("splitPart", new Object[] {"1|3|6|", new Integer(1)}));
		assertEquals("", play.call("splitPart", new Object[] {"1|3|6|", new Integer(3)}));
		assertEquals(new Integer(3), play.call("countSeparators", new Object[] {"1|3|6|"}));
		String[] help = (String[]) play.get("helpLines");
		assertEquals("fields marked with", help[16]);
		assertEquals("", help[18]); //"||" gives a blank line
	}

	@Test
	public void helpLinesFallIntoTiersByThreshold() {
		assertEquals(new Integer(0), play.call("tierOf", new Object[] {new Integer(11)}));
		assertEquals(new Integer(1), play.call("tierOf", new Object[] {new Integer(12)}));
		assertEquals(new Integer(2), play.call("tierOf", new Object[] {new Integer(20)}));
		assertEquals(new Integer(12), play.call("tierOf", new Object[] {new Integer(80)}));
	}

	@Test
	public void aScoreRanksAboveTheFirstEntryItBeats() {
		// findRankIndex gives the rank counted from 1: 4001 beats 4000 and gets 1, 4000 only ties
		// it and gets 2, 501 gets 10 above the last entry 500, and 500 gets -1, no place.
		assertEquals(new Integer(1), play.call("findRankIndex", new Object[] {new Integer(4001)}));
		assertEquals(new Integer(2), play.call("findRankIndex", new Object[] {new Integer(4000)}));
		assertEquals(new Integer(10), play.call("findRankIndex", new Object[] {new Integer(501)}));
		assertEquals(new Integer(-1), play.call("findRankIndex", new Object[] {new Integer(500)}));
	}
}
