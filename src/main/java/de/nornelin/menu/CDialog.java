/*
 * Draws the dialog image stretched over the component's full width and height.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * Dialogbox
 */

public class CDialog extends Comps {

	public void draw(Object g) {
		Nativ.drawImage(g, "dialog.png", 0, 0, w, h);
	}

}
