/*
 * Draws a nine-part frame from images b0 to b8 and, if set, white text inset 5 pixels from each
 * side.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * Rechteckiger Rahmen, Hintergrund
 */

public class CFrame extends Comps {

	String text = null;

	public void draw(Object g) {
		// Corners sit at natural size with 17-pixel borders; edges and center stretch over the
		// rest, e.g. w 200 stretches the top edge to 166 pixels starting at x 17.
		Nativ.drawImage(g, "b0.png", 0, 0);
		Nativ.drawImage(g, "b1.png", 17, 0, w - 34, 17);
		Nativ.drawImage(g, "b2.png", w + 0 - 17, 0);
		Nativ.drawImage(g, "b3.png", 0, 17, 17, h - 34);
		Nativ.drawImage(g, "b4.png", 17, 17, w - 34, h - 34);
		Nativ.drawImage(g, "b5.png", w + 0 - 17, 17, 17, h - 34);
		Nativ.drawImage(g, "b6.png", 0, h + 0 - 17);
		Nativ.drawImage(g, "b7.png", 17, h + 0 - 17, w - 34, 17);
		Nativ.drawImage(g, "b8.png", w + 0 - 17, h + 0 - 17);
		Nativ.setColor(g, 0xffffff, 255);

		if (text != null) {
			Nativ.drawString(g, "HelveticaNeue", 30, text, 5, 5, w - 10, h - 10);
		}
	}

	public void setText(String s) {
		this.text = s;
	}

}
