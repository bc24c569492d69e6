package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves that API): a MIDP 2 Canvas in
 * full-screen mode, so the game gets the whole 128x128 screen of the emulator.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Commands are accepted here, unlike Nokia's FullCanvas, whose addCommand throws
	 * IllegalStateException.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
