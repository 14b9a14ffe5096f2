package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * A button with a text; a tap (released on the button) calls action().
 */
public class Button extends JavaView {

	String text;
	int type;

	public Button(String text, int x, int y, int width, int height) {
		super(new Rectangle(x, y, width, height));
		this.text=text;
	}

	/** What the button does; subclasses override it. */
	public void action() {
	}

	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, text, 0, 0, frame.width, frame.height);
	}

	public String getText() {
		return text;
	}

	@Override
	public void motionEvent(GeneralMotionEvent gme) {
		if (gme.lastAction==GeneralMotionEvent.ACTION_UP && gme.lastX>=0 && gme.lastY>=0 && gme.lastX<frame.width && gme.lastY<frame.height)
			action();
	}

	public void setText(String text) {
		this.text=text;
		repaint();
	}

	public void setType(int type) {
		this.type=type;
	}
}
