package de.nornelin.gen;

/**
 * The server side's listener of a Network; it is told of each client that connects.
 */
public interface NetServerListener extends NetDataListener {

	public void clientDidConnect(Object server, String peerId);
}
