/*
 * Image button with a localized label: down plays a click and shifts image and label 6 pixels
 * down, and up shifts them back and sends event 0 through MenuMaster. The label is looked up from
 * textKey in setText and again on every language change.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * Ein Button
 */

public class CButton extends Comps {

	int pressOffset = 0;
	String text = "Spielen";
	String textKey = "Spielen";
	boolean disabled = false;

	public void down(int x, int y, int pointer, int button) {
		if (!disabled) {
			System.err.println("Down in button: " + x + "," + y);
			MenuData.playSample("click.wav");
			pressOffset = 6;
			repaint();
		}
	}

	public void draw(Object g) {
		if (!disabled) {
			Nativ.drawImage(g, "button1.png", 0, 0 + pressOffset);
			Nativ.setColor(g, disabled ? 0xCC9956 : 0xffffff, 255);
			Nativ.drawString(g, text, 0, 30 + pressOffset, w, h);
			if (disabled) {
				Nativ.drawImage(g, "demo.png", 354 + 52, 30 + 4 + pressOffset);
			}
		}
	}

	public void langChange(String lang) {
		text = MenuMaster.getText(textKey);
		repaint();
	}

	public void move(int x, int y, int pointer, int button) {
	}

	public void setPos(int x, int y) {
		// The size is fixed at 491x114 whatever the caller passes.
		super.setPos(x, y, 491, 114);
	}

	public void setText(String tx) {
		textKey = tx;
		text = MenuMaster.getText(textKey);
	}

	public void up(int x, int y, int pointer, int button) {
		if (!disabled) {
			pressOffset = 0;
			repaint();
			if (disabled) {
				MenuMaster.demoSelect();
			} else {
				MenuMaster.triggerEvent(this, 0, 0);
			}
		}
	}

}
