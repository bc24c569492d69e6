import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Drives a GameCanvas as the phone does, with key events and one paint a frame on a 128x128
 * screen, and keeps the strings each frame draws.
 */
class Play {

	static final EgyptQuest MIDLET = (EgyptQuest) MIDletBridge.getCurrentMIDlet(); //the game the emulator started
	final GameCanvas canvas;
	final Vector texts = new Vector(); //drawn in the last frame
	final Vector seen = new Vector(); //drawn in any frame
	int frameCount;
	/**
	 * Every frame paints onto this one image; frame() resets only the clip, never the pixels.
	 */
	private final J2SEMutableImage screen = new J2SEMutableImage(128, 128);

	Play(GameCanvas canvas) {
		this.canvas = canvas;
	}

	Play() {
		//a new start of the game: the sprite registry is made again, as in a new run of the VM
		try {
			// Clears the registry singleton so that a new Play builds its sprites afresh.
			Field instance = SpriteRegistry.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		canvas = new GameCanvas(MIDLET);
		canvas.gameThread = new Thread(); //the frames come from frame(), not from the game's thread
	}

	static void clearRecords() {
		// listRecordStores gives null when there are no stores, hence the null check in the loop.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			try {
				RecordStore.deleteRecordStore(stores[i]);
			}
			catch (Exception e) {
			}
		}
	}

	void frame() {
		// texts holds one frame only, while seen keeps every string.
		texts.removeAllElements();
		Graphics2D awt = (Graphics2D) ((BufferedImage) screen.getImage()).getGraphics();
		awt.setClip(0, 0, 128, 128);
		Graphics g = new J2SEDisplayGraphics(awt, screen) {
			public void drawString(String s, int x, int y, int anchor) {
				texts.addElement(s);
				seen.addElement(s);
				super.drawString(s, x, y, anchor);
			}
		};
		canvas.paint(g);
		frameCount++;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/**
	 * Press and release with no frame between, as a quick tap.
	 */
	void key(int gameAction) {
		int code = canvas.getKeyCode(gameAction);
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	/**
	 * Plays keys as a player does: U D L R F tap a key once the step before has ended, u d l r
	 * followed by a number hold the key for that many frames, w followed by a number waits.
	 */
	void keys(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			char c = keys.charAt(i);
			int frames = 0;
			while (i + 1 < keys.length() && Character.isDigit(keys.charAt(i + 1)))
				frames = frames * 10 + keys.charAt(++i) - '0';
			// Lower case maps to the same key as upper; any other letter only waits.
			int action = "UDLRF".indexOf(Character.toUpperCase(c));
			if (action < 0) {
				frames(frames);
				continue;
			}
			int code = canvas.getKeyCode(new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE}[action]);
			canvas.keyPressed(code);
			frames(frames);
			canvas.keyReleased(code);
			// At least one frame after release, then more until the world's step has ended;
			// without a world, one frame.
			do frame(); while (canvas.world != null && canvas.world.isBusy());
		}
	}

	/** Starts a new game from the main menu as a player does; level 1 is shown. */
	void newGame() {
		canvas.setState(GameCanvas.STATE_MENU);
		frame();
		// Two presses of fire from the main menu reach level 1.
		key(Canvas.FIRE);
		key(Canvas.FIRE);
		frames(2);
	}

	boolean shows(String text) {
		return texts.contains(text);
	}

	Object get(String name) {
		try {
			Field field = GameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(canvas);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	Object call(String name, Object[] args) {
		try {
			Method[] methods = GameCanvas.class.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				// The first method with that name and argument count is taken; parameter types are
				// not compared.
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
					methods[i].setAccessible(true);
					// Reflection unboxes the Integer arguments for int parameters.
					return methods[i].invoke(canvas, args);
				}
			}
			throw new NoSuchMethodException(name);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	int getInt(String name) {
		return ((Integer) get(name)).intValue();
	}

	void set(String name, Object value) {
		try {
			Field field = GameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(canvas, value);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
