/*
 * Mutable record that starts with typ -1, a fresh Vect and no sender.
 */
package de.nornelin.server;

public class Data {
	public int typ;
	public Vect v;
	public Object sender;
	public Data(){
		typ=-1;
		v=new Vect();
		sender=null;
	}
}
