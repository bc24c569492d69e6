package com.nokia.mid.sound;

/**
 * Device stand-in for the Nokia UI API's Sound: the emulator has no Nokia tone player, so a
 * sound is made and played without a note being heard.
 */
public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	/**
	 * Silent here, unlike Nokia's Sound, which plays the tone.
	 */
	public void play(int loop) {
	}
}
