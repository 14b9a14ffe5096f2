package de.nornelin.gen;

/**
 * Receives the frames read from a Network connection.
 */
public interface NetDataListener {

	/** One whole frame from the peer peerId, read on the connection's own thread. */
	public void receiveData(Object connection, String peerId, byte[] data);
}
