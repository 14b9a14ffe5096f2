/*
 * Text field in two modes. In edit mode the superclass gets "TextField" and getText reads the
 * native view; otherwise it draws the stored text over the entry image and getText returns that
 * text.
 */
package de.nornelin.menu;

import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.nativ.Nativ;

/**
 * Textfeld
 */

public class CTextField extends Comps implements TextInputListener {

	public String text = "";
	boolean isEdit = false;

	public CTextField(boolean edit, Rectangle bounds) {
		super(edit ? "TextField" : "", bounds);
		isEdit = edit;
	}

	public void changeEdit(Object nativ, int editStatus) {

	}

	public void down(int x, int y) {

	}

	public void draw(Object g) {

		Nativ.drawImage(g, "enter.png", 0, 0);
		Nativ.setColor(g, 0.0, 0.0, 0.0, 1.0);
		if (!isEdit) {
			Nativ.drawString(g, "Helvetica", 28, text, 0, 4, w, h);
		}
	}

	public int getMaxLength(Object obj) {

		// The same fixed limit of 12 applies to every input object.
		return 12;
	}

	public String getText() {

		return isEdit ? Nativ.getText(nativUIView) : text;
	}

	public void setPos(int x, int y) {
		super.setPos(x, y, 211, 40);
	}

	public void setText(String t) {
		this.text = t;
		repaint();
	}

	public void shouldReturn(Object obj) {

	}

	public void up(int x, int y) {
		contains(x, y);
	}

}
