/*
 * Plays the whole game through the menu. One test replays a stored key solution for each of the 20
 * levels, checks that each is completed within its time, then checks the levels recorded in the rl
 * store and the ending. The other seeds rl and starts levels through continue and select level.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The whole game: every level solved in its time, the levels added to the selection, continue
 * and select level, and the credits after the last level.
 */
@RunWith(EmulatorRunner.class)
public class FlowTest {

	@Before
	public void clear() {
		Play.clearRecords();
	}

	/**
	 * Lines beginning with # are skipped; each other line is a level number, a space and that
	 * level's key string for Play.keys, stored at that index, so the numbers must lie from 0 to
	 * 20.
	 */
	private static String[] solutions() throws Exception {
		String[] solutions = new String[21];
		BufferedReader in = new BufferedReader(new FileReader("src/test/resources/solutions.txt"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.startsWith("#")) solutions[Integer.parseInt(line.substring(0, line.indexOf(' ')))] = line.substring(line.indexOf(' ') + 1);
		}
		in.close();
		return solutions;
	}

	@Test
	public void everyLevelIsSolvedInItsTimeAndTheCreditsAfterTheLastEndInGameOver() throws Exception {
		String[] solutions = solutions();
		Play play = new Play();
		play.set("controlMode", new Integer(1));
		play.newGame();
		for (int level = 1; level <= 20; level++) {
			assertEquals(level, play.getInt("currentLevel"));
			int start = play.frameCount;
			play.keys(solutions[level]);
			play.frame();
			assertTrue("level " + level + " completed", play.shows("level completed"));
			// Frames are counted as 60 ms each: 100 frames make 6000 ms, which must stay under
			// getTime() times 1000.
			assertTrue("level " + level + " in its time", (play.frameCount - start) * 60 < play.canvas.world.getTime() * 1000);
			while (play.canvas.state != GameCanvas.STATE_PLAYING) play.frame();
		}
		assertTrue(play.seen.contains("level added to the"));
		// The first record of rl lists the levels recorded for continue and select level, each
		// followed by a bar.
		assertEquals("1|3|6|9|12|15|18|", new String(RecordStore.openRecordStore("rl", false).getRecord(1)));
		assertEquals("the way home", ((LevelLoader) play.get("levelLoader")).getTitle());
		// At most 1000 frames are played while the state stays STATE_PLAYING, long enough to reach
		// the escape message.
		for (int i = 0; i < 1000 && play.canvas.state == GameCanvas.STATE_PLAYING; i++) play.frame();
		assertTrue(play.seen.contains("you escaped!"));
		play.frames(2);
		assertTrue(play.shows("GAME OVER"));
	}

	@Test
	public void continueAndSelectLevelStartTheLevelsRecorded() throws Exception {
		RecordStore rl = RecordStore.openRecordStore("rl", true);
		// Seeds rl with levels 1, 3 and 6; continue starts the last of them, 6.
		rl.addRecord("1|3|6|".getBytes(), 0, 6);
		rl.closeRecordStore();
		Play play = new Play();
		play.canvas.setState(GameCanvas.STATE_MENU);
		play.key(Canvas.FIRE);
		play.key(Canvas.DOWN);
		play.key(Canvas.FIRE); //continue
		play.frames(2);
		assertEquals(6, play.getInt("currentLevel"));

		play = new Play();
		play.canvas.setState(GameCanvas.STATE_MENU);
		play.key(Canvas.FIRE);
		play.key(Canvas.UP);
		play.key(Canvas.UP);
		play.key(Canvas.FIRE); //select level
		play.frame();
		assertTrue(play.shows("level: 1"));
		// LEFT from level 1 wraps to 6, the last recorded, and a second LEFT gives 3.
		play.key(Canvas.LEFT);
		play.frame();
		assertTrue(play.shows("level: 6"));
		play.key(Canvas.LEFT);
		play.key(Canvas.FIRE);
		play.frames(2);
		assertEquals(3, play.getInt("currentLevel"));
		assertEquals(GameCanvas.STATE_PLAYING, play.canvas.state);
	}
}
