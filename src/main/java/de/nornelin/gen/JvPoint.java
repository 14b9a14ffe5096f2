/*
 * Mutable integer point with public fields, moved in place by setLocation and translate, and
 * compared by value.
 */
package de.nornelin.gen;

public class JvPoint {

	public int x;
	public int y;

	public JvPoint() {
	}

	public JvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JvPoint && ((JvPoint) o).x == x && ((JvPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		// x*31+y keeps equal points hashing alike; distinct points can collide, e.g. 1,2 and 0,33
		// both give 33.
		return x * 31 + y;
	}
}
