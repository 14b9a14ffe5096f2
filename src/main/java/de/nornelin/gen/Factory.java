/*
 * Supplies fixed defaults: a resize scale of 1 and the async game name.
 */
package de.nornelin.gen;

public class Factory {
	public static double getResizeScale() {
		return 1;
	}
	
	public static String getAsyncGameName() {
		return "KingdomBuilder";
	}
}
