/*
 * Mutable width-height pair; Rectangle(Dimension) turns it into a rectangle at 0,0.
 */
package de.nornelin.gen;

public class Dimension {

	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
