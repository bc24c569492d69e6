package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: the members the game calls, implemented by
 * DirectUtils over a MIDP Graphics.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;

	void setARGBColor(int argbColor);

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
