/*
 * Records touch input per pointer id. Each event appends coordinates, screen coordinates and a
 * timestamp to that pointer's history, created on first sight, and also overwrites the last-event
 * fields shared by all pointers. toString reports those fields with the full point history of the
 * latest pointer.
 */
package de.nornelin.gen;

import java.util.Vector;

public class GeneralMotionEvent {

	public static final int ACTION_MOVE=2;
	public static final int ACTION_DOWN=0;
	public static final int ACTION_UP=1;
	public static final int ACTION_CANCEL=3;
	
	public class GenTouches{
		public long nativId =0;
		public Vector<JvPoint> coords=new Vector<JvPoint>();
		public Vector<JvPoint> screenCoords=new Vector<JvPoint>();
		public Vector<Long> timestamp=new Vector<Long>();
		public int lastAction;
	}
	
	public long lastId;
	public int lastX, lastY, lastScreenX, lastScreenY, lastAction;
	public long lastTimeStamp;
	
	Vector<GenTouches> list=new Vector<GenTouches>();

	public void event(long id, int x, int y, int screenX, int screenY, int action, long timestamp) {

		GenTouches t = getTouches(id);
		if(t==null) {
			t=new GenTouches();
			t.nativId=id;
			list.add(t);
		}
		t.lastAction=action;
		t.coords.add(new JvPoint(x, y));
		t.screenCoords.add(new JvPoint(screenX, screenY));
		t.timestamp.add(timestamp);
		
		this.lastId=id;
		this.lastX=x;
		this.lastY=y;
		this.lastScreenX=screenX;
		this.lastScreenY=screenY;
		this.lastAction=action;
		this.lastTimeStamp=timestamp;
	}
	
	public GenTouches getTouches(long id) {
		// Linear search by native id; returns null for a pointer not yet seen.
		for(int i=0;i<list.size();i++) {
			if(list.get(i).nativId==id) {
				return list.get(i);
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		String p="";
		GenTouches t = getTouches(lastId);
		// Lists every recorded point of the pointer that sent the latest event.
		for(int i=0;i<t.coords.size();i++) {
			p+=t.coords.get(i).toString()+" ";
		}
		return "GeneralMotionEvent: ID:"+lastId+" X:"+lastX+" Y:"+lastY+" Action:"+lastAction+" Timestamp:"+lastTimeStamp+" Points: ["+p+"]";
	}
}
