package de.nornelin.gen;

import java.util.Vector;

/**
 * Shows its images in turn, one round taking duration seconds; the native view (an
 * AAnimatedImage) reads them from here.
 */
public class GenericAnimatedImage extends JavaView {

	Vector<Image> images;
	double duration;
	boolean runOnce;

	public GenericAnimatedImage(Rectangle frame, Vector<Image> images, double duration, boolean runOnce) {
		super("AnimatedImage", frame);
		this.images=images;
		this.duration=duration;
		this.runOnce=runOnce;
	}

	public double getDuration() {
		return duration;
	}

	public Vector<Image> getImages() {
		return images;
	}

	/** True stops the animation at the last image, false loops. */
	public boolean isRunOnce() {
		return runOnce;
	}
}
