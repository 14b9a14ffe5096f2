/*
 * Implements Network by forwarding each call to up to two NativNetworking instances: one made by
 * create for the client role, one made by createServer for the server role. Both may exist at
 * once, and each forwarding method skips a role that is still null.
 */
package de.nornelin.nativ;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;

public class NetworkJava implements Network{

    /**
     * Stay null until the matching create call; nothing here resets them, not even disconnect.
     */
    NativNetworking server=null, client=null;
    @Override
    public void clientConnectToServer(String s) {

    }

    @Override
    public void create(NetClientListener netClientListener) {
        // A second call is ignored, so a later listener never reaches the client.
        if(client==null){
            client=new NativNetworking();
            client.create(netClientListener);
        }
    }

    @Override
    public void createServer(NetServerListener netServerListener) {
        if(server==null){
            server=new NativNetworking();
            server.createServer(netServerListener);
        }

    }

    @Override
    public void disconnect() {
        if(client!=null)client.disconnect();
        if(server!=null)server.disconnect();
    }

    @Override
    public String getPeerId() {
        // The client's id wins when both roles exist; it returns an empty string if neither does.
        return client!=null?client.getPeerId(): server!=null? server.getPeerId(): "";
    }

    @Override
    public void sendData(String s, byte[] bytes) {
        if(client!=null)client.send(s, bytes);
        if(server!=null)server.send(s, bytes);
    }

    @Override
    public void sendDataToAll(byte[] bytes) {
        if(server!=null)server.sendToAll(bytes);
    }

    @Override
    public void setDelegate(NetDataListener netDataListener) {
        if(client!=null)client.setDelegate(netDataListener);
        if(server!=null)server.setDelegate(netDataListener);
    }
}
