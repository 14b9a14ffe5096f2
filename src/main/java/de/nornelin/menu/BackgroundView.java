/*
 * Scales and centers a background component to the screen on each layout, then lays out its
 * children and repaints.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;

public class BackgroundView extends Comps {

	String backgroundImageName = "menubg.jpg";
	public int page = 0;
	float scale = 1f;

	public BackgroundView(String backgroundImage) {
		backgroundImageName = backgroundImage;
		setPos(0, 0, 1024, 768);
	}

	public void draw(Object canvas) {
	}

	public void layout() {
		Dimension d = MenuMaster.getScreenSize();

		// In portrait, with the default image on the first two pages, the image is scaled to 1.5
		// screen widths and shifted left by 200 scaled pixels. For example, screen width 600 and
		// frame width 1200 give scale 0.75 and a 150 pixel shift.
		if (page < 2 && backgroundImageName.equals("menubg.jpg") && d.width < d.height) {
			scale = (d.width + 0.5f * d.width) / frame.getWidth();
			setRotateScale(scale, scale, 0);
			setCenter(d.width / 2 - (backgroundImageName.equals("menubg.jpg") ? (int) (200 * scale) : 0), d.height / 2);

		} else {
			// Otherwise the smaller axis ratio fits the whole frame on screen, e.g. 1280x720 over
			// 1024x768 gives min(1.25, 0.9375) = 0.9375.
			scale = Math.min(d.width / (float) frame.getWidth(), d.height / (float) frame.getHeight());
			setRotateScale(scale, scale, 0);
			setCenter(d.width / 2, d.height / 2);
		}

		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).layout();
		}
		repaint();

	}

	public void start(boolean figure) {

	}

}
