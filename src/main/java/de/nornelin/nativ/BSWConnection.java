/*
 * Connects to a game server over TCP and forwards each received frame to MenuMaster together with
 * this connection's id. connect() opens the socket and starts a reader thread that runs run(), and
 * send() writes a framed Vect. A failure on connect, read or write is reported as vector -1 with
 * an empty Vect. errorCode is shared with the reader thread and ends its loop once it is non-zero.
 */
package de.nornelin.nativ;

import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Vect;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class BSWConnection implements Runnable {
Socket sock;
public OutputStream outStream;
public InputStream inStream;
int errorCode=0;
int id;
public BSWConnection(int id){
	this.id=id;
}
public void close(){
	// Setting errorCode before closing stops the reader loop and skips the broken-socket report
	// when its pending read then fails.
	errorCode=99;
	try { 	sock.close();		} catch (IOException e) { e.printStackTrace();}
}
public boolean connect(){
	try {
		// where the game server is: the properties gameserver.host and gameserver.port override it
		sock=new Socket(InetAddress.getByName(System.getProperty("gameserver.host", "game.server.example")),Integer.getInteger("gameserver.port", 7670));
		outStream = sock.getOutputStream();
		inStream = sock.getInputStream();
	} catch (Exception e) {
		e.printStackTrace();
		errorCode=1;
		MenuMaster.receiveVect(id,-1,new Vect());				// Vector -1 means : socket is broken
		return false;
	}
	new Thread(this).start();
	return true;
}
public int getError() {
return errorCode;
}
public void run(){
	while(errorCode == 0){
		try {
			int antw;
			Vect datahdl = new Vect();
			datahdl.b[0]=(byte) inStream.read();
			datahdl.b[1]=(byte) inStream.read();
			datahdl.b[2]=(byte) inStream.read();
			// Each frame starts with a 3-byte big-endian length that counts the header too; bytes
			// 00 00 0A give 10, so 7 more bytes follow. Three end-of-stream reads give 0x00ffffff,
			// which the check below rejects.
			int length=((datahdl.b[0]&0xff)<<16)| ((datahdl.b[1]&0xff)<<8) |(datahdl.b[2]&0xff) ;
			if (length != 0x00ffffff && length >= 3 ) {
				datahdl.bc = 3 ;
				datahdl.ensureCapacity(length + 3);
				// read may return fewer bytes than asked, so it loops until the whole rest of the
				// frame sits after the header.
				for (int ptr=0; ptr<length-3; ) {
					int n=inStream.read( datahdl.b, ptr+3, length-3-ptr);
					if (n < 0)
						throw new EOFException();
					ptr+=n;
				}
				datahdl.bc = length;
				antw = datahdl.toVector();
				MenuMaster.receiveVect(id,antw,datahdl);
			} else  {
				System.err.println("System data recieve error. ");
				MenuMaster.receiveVect(id,-1,new Vect());				// Vector -1 means : socket is broken
				errorCode=1;break;
			}
		}catch(IOException e){
			if(errorCode==0)MenuMaster.receiveVect(id,-1,new Vect());				// Vector -1 means : socket is broken (not closed by close())
			errorCode=1;
			e.printStackTrace();break;
		}
	}
}
public void send(int cmd,Vect data){
	try {
		data.makeData(cmd);
	// Writes b from index 0 up to bc as it stands after makeData(cmd).
	outStream.write(data.b,0,data.bc);
	outStream.flush();
	} catch (IOException e) { 
		e.printStackTrace();
		 errorCode=2;
		 MenuMaster.receiveVect(id,-1,new Vect());				// Vector -1 means : socket is broken
	}
}
}
