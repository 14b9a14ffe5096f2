/*
 * Image-only 48x48 button: down plays a click, and up sends event 0 through MenuMaster and
 * repaints. A toggle other than -1 draws the alternate image instead.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * Einfacher Button, zeichnet nur das Bild
 */

public class CPlainButton extends Comps {

	String img = "button1.png";
	public int toggle = -1;
	String imgd = "button1.png";
	int middle = -1;

	public void down(int x, int y, int buttonIndex, int cnt) {
		MenuData.playSample("click.wav");
	}

	public void draw(Object g) {
		if (toggle == -1) {
			Nativ.drawImage(g, img, 0, 0);
		} else {
			Nativ.drawImage(g, imgd, 0, 0);
		}
	}

	public void setDoubleMode(int middle) {
		this.middle = middle;
	}

	public void setImage(String img) {
		this.img = img;
	}

	public void setImageToggle(String img) {
		this.imgd = img;
	}

	public void setPos(int x, int y) {
		super.setPos(x, y, 48, 48);
	}

	public void up(int x, int y, int buttonIndex, int cnt) {
		// Double mode splits the button at middle, e.g. middle 24 gives value 0 for x 10 and 1 for
		// x 30; the default -1 always sends 0.
		if (middle > -1) {
			MenuMaster.triggerEvent(this, 0, x < middle ? 0 : 1);
		} else {
			MenuMaster.triggerEvent(this, 0, 0);
		}
		repaint();
	}
}
