/*
 * Loops one sound sample as background music: the constructor loads it, start plays it and
 * registers this object for the finish callback, and soundFinished plays it again each time it
 * ends.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class BackgroundMusicPlayer {

	String musik = "sound/bg.mp3";
	boolean playing = false;

	public BackgroundMusicPlayer(String musik) {
		this.musik = musik;
		Nativ.loadSample(this.musik);
	}

	public void soundFinished(String sample) {
		Nativ.playSample(musik);
	}

	public void start() {
		if (!playing) {
			Nativ.playSample(musik);
			Nativ.callbackSample(musik, this);
			playing = true;
		}
	}

	public void stop() {
		Nativ.stopSample(musik);
		playing = false;
	}

}
