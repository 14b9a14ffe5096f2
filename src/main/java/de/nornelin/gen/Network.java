package de.nornelin.gen;

/**
 * Peer-to-peer connection between devices: one side creates the server, the others connect as
 * clients, and received bytes go to the delegate.
 */
public interface Network {

	public void clientConnectToServer(String s);

	public void create(NetClientListener netClientListener);

	public void createServer(NetServerListener netServerListener);

	public void disconnect();

	public String getPeerId();

	public void sendData(String peerId, byte[] bytes);

	public void sendDataToAll(byte[] bytes);

	public void setDelegate(NetDataListener netDataListener);
}
