package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl: the emulator has no backlight, so
 * setLights does nothing.
 */
public class DeviceControl {

	/**
	 * No effect here; Nokia's setLights sets the backlight.
	 */
	public static void setLights(int num, int level) {
	}
}
