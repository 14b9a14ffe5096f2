/*
 * Mutable integer rectangle of origin x,y and size, built from coordinates, a size, a Dimension or
 * another Rectangle.
 */
package de.nornelin.gen;

public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** A rectangle of the given size at 0,0. */
	public Rectangle(int width, int height) {
		this(0, 0, width, height);
	}

	public Rectangle(Dimension d) {
		this(0, 0, d.width, d.height);
	}

	/**
	 * Copies the four ints, so changing either rectangle afterwards leaves the other as it was.
	 */
	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		// Left and top edges count as inside, right and bottom as outside: with x 0 and width 10,
		// px 9 hits but px 10 misses.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
