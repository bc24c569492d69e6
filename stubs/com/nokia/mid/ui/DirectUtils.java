package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, built on MIDP 2 and the emulator's graphics.
 */
public class DirectUtils {

	/**
	 * A mutable image filled with the colour; the emulator's mutable images hold no alpha.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void setARGBColor(int argb) {
				g.setColor(argb & 0xFFFFFF);
				// the emulator's graphics draw on AWT, which blends a colour with alpha
				try {
					Graphics2D awt = (Graphics2D) g.getClass().getMethod("getGraphics", new Class[0]).invoke(g, new Object[0]);
					awt.setColor(new Color(argb, true));
				}
				catch (Exception e) {
					// graphics with no AWT behind them keep the colour opaque
				}
			}

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Only an exact FLIP_HORIZONTAL mirrors here; Nokia's also flips vertically,
				// rotates and combines manipulations.
				int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
