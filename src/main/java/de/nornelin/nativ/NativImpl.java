/*
 * Android implementation of sound playback and client network calls. It relies on the static
 * MainActivity for the quit flag and for the array of connections indexed by slot. connectClient
 * opens a BSWConnection, stores it in its slot, then sends a greeting as type 2 and a login as
 * type 20; sendData and close then act on that slot.
 */
package de.nornelin.nativ;

import android.media.MediaPlayer;

import de.daltatra.kingdombuilder.MainActivity;
import de.nornelin.server.Vect;

public class NativImpl extends NativBaseImpl{
	/**
	 * Must be set before any method here runs, because every method dereferences it.
	 */
	public static MainActivity mActivity;

	@Override
	public void playSample(String sample){
		if (!mActivity.menuMaster.quit){
			final MediaPlayer snd =  soundMap.get(sample); 
			if (snd!=null){
			try{
			new Thread ( 
			new Runnable() { 
			public void run() { 
				// A sound that is already playing keeps its position; a stopped one is rewound to
				// the start before it starts.
				if(!snd.isPlaying())
					snd.seekTo(0);
				snd.start(); 
			}})
			.start(); 
  
			}
			catch (IllegalStateException e){
				e.printStackTrace();
			}}
			else
				System.err.println("Could not play sound: "+sample);
			
		}}
	
	@Override
	public int connectClient(final int i, final String name,
			final String pwd, String language) {
		// Stays 1 when connect fails, so the caller receives a nonzero failure code.
		int ok = 1;
		BSWConnection c = new BSWConnection(i);
		if (c.connect()) {
			mActivity.net[i] = c;

			// greeting
			Vect v = new Vect();
			v.addElement("43");
			v.addElement("");
			v.addElement(language);
			v.addElement("");
			v.addElement("iOS");
			sendData(i, 2, v);
			// login
			v = new Vect();
			v.putString("PLAIN");
			v.putString("");
			v.putString(name);
			v.putString(pwd);
			v.putString("KingdomBuilder-App");
			v.putString("");
			v.putString("");
			v.putString("iOS");
			ok = sendData(i, 20, v);
		}

		return ok;
}

	@Override
	public int sendData(int i, int type, Vect v) {
		int ok = 0;
		// A negative slot or an empty slot sends nothing and reports 0.
		if (i>-1&&mActivity.net[i] != null) {
			if (mActivity.net[i].getError() > 0)
				return (mActivity.net[i].getError());
			mActivity.net[i].send(type, v);
		}
		return ok;
	}

	@Override
	public int close(int i) {
		int ok=0;
		if (mActivity.net[i] != null) {
			if (mActivity.net[i].getError() > 0)
				return (mActivity.net[i].getError());
			mActivity.net[i].close();
		}
		return ok;
	}

	@Override
	public String getSubSystem() {
		return "Google";
	}	
	
}
