/*
 * Dialog that splits one string at the platform split string into heading and body and draws them
 * above an OK image. A release in the bottom 80 pixels sends event 0 with value 0 or 1 by side.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class CTextImageDialog extends CDialog {

	String head;
	String content;

	public CTextImageDialog(int playerNumber, String text) {
		super();
		this.pNr = playerNumber;

		// Text without the split string has no second part, so index 1 throws.
		head = text.split(Nativ.getSplitString())[0];
		content = text.split(Nativ.getSplitString())[1];
	}

	public void down(int x, int y, int pointer, int button) {
		MenuData.playSample("click.wav");
	}

	public void draw(Object g) {
		Nativ.drawImage(g, "dialog.png", 0, 0, w, h);

		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, "HelveticaNeue", 40, head, 0, 10, w, 50);
		Nativ.drawString(g, "HelveticaNeue", 20, content, 10, 60, w - 20, h - 50 - 90);
		Nativ.drawImage(g, "okay2.png", w - 290, h - 80);

	}

	@Override
	public void up(int x, int y, int pointer, int button) {
		// The split point lies 110 pixels into the OK image at w - 290, e.g. w 600 gives 420.
		int split = w - 290 + 110;

		if ((y > h - 80)) {


			if (split > -1) {
				MenuMaster.triggerEvent(this, 0, x < split ? 0 : 1);
			} else {
				MenuMaster.triggerEvent(this, 0, 0);
			}
			repaint();

		}

	}
}
