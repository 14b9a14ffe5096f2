/*
 * Every Network operation is a native method, so its behaviour lives outside Java. The two Object
 * fields start as null, and no Java code here assigns them.
 */
package de.nornelin.nativ;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;

public class NetworkiOS implements Network {
    Object matchmakingClient = null;
    Object matchmakingServer = null;
    @Override
    public native void clientConnectToServer(String s);

    @Override
    public native void create(NetClientListener netData) ;

    @Override
    public native void createServer(NetServerListener netData) ;

    @Override
    public native void disconnect() ;

    @Override
    public native String getPeerId() ;

    @Override
    public native void sendData(String s, byte[] bytes) ;

    @Override
    public native void sendDataToAll(byte[] bytes) ;

    @Override
    public native void setDelegate(NetDataListener netDataListener);

}
