/*
 * Runs a peer link on TCP port 9999 in one of two roles: a client connecting to localhost, or a
 * server accepting clients. Each socket gets a Connection whose reader thread splits the stream
 * into length-prefixed frames and passes each frame's buffer to a NetDataListener. The outer class
 * holds at most one client and one server. send uses whichever exists, setDelegate swaps the
 * listener on all of them, and disconnect closes both sockets.
 */
package de.nornelin.nativ;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.server.Data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class NativNetworking implements Runnable {

    NetClient c=null;
    NetServer s=null;


    @Override
    public void run() {
    }

    public void create(NetClientListener nc){
        if(c==null){
            NetClient client=new NetClient();
            client.create(nc);
            // The client is kept only if its socket opened, so a failed connection leaves c null
            // and a later create() tries again.
            if(client.s!=null)
                c=client;
        }
    }

    public void createServer(NetServerListener ns){
        if(s==null){
            NetServer server=new NetServer();
            server.createServer(ns);
            // The server is kept even if binding failed; ss is then null and its accept thread
            // ends at once.
            s=server;
        }
    }

    /**
     * When both roles exist the same data goes out through both; the client ignores peerId and
     * writes to its one connection.
     */
    public void send(String peerId,byte[] data){
        if(c!=null)
            c.send(peerId,data);
        if(s!=null) {
            s.send(peerId,data);
        }
    }

    public void sendToAll(byte[] data){
        if(s!=null)
            s.sendToAll(data);
    }

    public void setDelegate(NetDataListener ndl){
        if(c!=null){
            // The casts need ndl to implement NetClientListener when a client exists and
            // NetServerListener when a server exists, or a ClassCastException is thrown.
            c.listener=(NetClientListener) ndl;
            c.co.ndl=ndl;
        }
        if(s!=null){
            s.listener=(NetServerListener) ndl;
            // Connections accepted later are built with s.listener, which was replaced just above,
            // so they get the new delegate too.
            Enumeration<Connection> en = s.connections.elements();
            while(en.hasMoreElements()){
                en.nextElement().ndl=ndl;
            }
        }
    }

    public void disconnect() {
        if(c!=null) {
            try {
                c.s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            c=null;
        }
        if(s!=null) {
            try {
                s.ss.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With ss null, the accept loop stops after accept fails on the closed socket.
            s.ss=null;
            s=null;
        }
    }

    public String getPeerId(){
        // Empty when neither role is active; if both are active, the client's id is returned.
        String id="";
        if(c!=null){
            id=c.getPeerId();
        }else if(s!=null){
            id=s.getPeerId();
        }
        return id;
    }

    class NetClient{
        Socket s;
        Connection co;
        public NetClientListener listener ;
        public void create(NetClientListener ncl)
        {
            listener = ncl;
            try {
                // A failed connect is only logged and leaves s null, which tells create() above to
                // discard this client.
                s = new Socket("localhost",9999);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(s!=null){
                co = new Connection(s,ncl);
                // The id is built from the Connection object's string form.
                co.peerId=("Client-"+co);
            }
        }
        public String getPeerId()
        {
            return co.peerId;
        }
        public void send(String peerId, byte[] data) {
            co.send(data);
        }

    }

    class NetServer implements Runnable{
        ServerSocket ss;
        public NetServerListener listener;
        Hashtable<String,Connection> connections = new Hashtable<String,Connection>();
        String peerId="";
        public void createServer(NetServerListener nsl)
        {
            try {
                ss = new ServerSocket(9999);
                // peerId is the ServerSocket's string form, so it stays empty if binding failed.
                peerId = ""+ss;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread t = new Thread(this);
            t.setName("ServerAccepter");
            t.start();
            listener=nsl;
        }
        @Override
        public void run() {
            Socket sock;
            while(ss!=null){
                sock=null;
                try {
                    sock = ss.accept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(sock!=null){
                    Connection c = new Connection(sock,listener);
                    // The socket's string form is both the peer id and the key in connections, so
                    // send(peerId, ...) must be given that exact string.
                    c.peerId=""+sock;
                    connections.put(""+sock,c);
                    listener.clientDidConnect(this, ""+sock);
                }
            }
        }

        public String getPeerId() {
            return peerId;
        }

        public void send(String peerId, byte[] data) {
            connections.get(peerId).send(data);
        }

        public void sendToAll(byte[] data) {
            Enumeration<Connection> en = connections.elements();
            while(en.hasMoreElements()){
                Connection c= en.nextElement();
                c.send(data);
            }
        }
    }

    class Connection implements Runnable {
        String peerId="";
        /**
         * Cleared by the reader on a bad frame or any exception; nothing restarts the reader
         * afterwards.
         */
        boolean connected=true;
        NetDataListener ndl;
        Socket cs;
        InputStream in;
        OutputStream out;
        public Connection(Socket sock, NetDataListener listener) {
            ndl=listener;
            cs = sock;
            try {
                in = cs.getInputStream();
                out = cs.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reader thread starts inside the constructor, so data can reach ndl before peerId
            // has been set by the caller.
            Thread t = new Thread(this);
            t.setName("ConnectionReader: "+cs);
            t.start();
        }
        public void run() {
            while(connected){

                Data data=new Data();
                data.typ=0;

                try {
                    data.v.b[0]=(byte) in.read();
                    data.v.b[1]=(byte) in.read();
                    data.v.b[2]=(byte) in.read();
                    // Uses the same framing as the game connection: a 3-byte big-endian length
                    // that includes the header, and three end-of-stream reads give 0x00ffffff,
                    // which ends the loop.
                    int length=((data.v.b[0]&0xff)<<16)| ((data.v.b[1]&0xff)<<8) |(data.v.b[2]&0xff) ;
                    if (length != 0x00ffffff && length >= 3 ) {
                        data.v.bc = 3 ;
                        data.v.ensureCapacity(length + 3);
                        // Loops because read may deliver the rest in parts; end of stream before
                        // the frame is complete throws EOFException, which also ends the loop.
                        for (int ptr=0; ptr<length-3; ) {
                            int n=in.read( data.v.b, ptr+3, length-3-ptr);
                            if (n < 0)
                                throw new EOFException();
                            ptr+=n;
                        }
                        data.v.bc = length;
                        data.typ= data.v.toVector();
                        // The listener gets the backing array with the 3-byte header in front of
                        // the payload; bc holds the frame length but is not passed on.
                        ndl.receiveData(this,peerId, data.v.b);
                    } else  {
                        connected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                }
            }
        }
        public void send(byte[] bs) {
            try {
                // The bytes are written as given, with no header added, so callers must include
                // the length prefix the reader expects; write errors are only logged.
                out.write(bs);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
