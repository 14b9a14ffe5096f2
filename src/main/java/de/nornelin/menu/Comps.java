/*
 * Provides the base for menu components, which keep their own bounds (x, y, w, h), page,
 * visibility and layer alongside the view frame. contains hit-tests against those fields, setPos
 * keeps fields, frame and center in step, and motionEvent routes action codes to move, down and up
 * handlers, which subclasses override because they are empty here.
 */
package de.nornelin.menu;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * Basisklasse fuer Menue-Komponenten.
 */
public class Comps extends JavaView {
    public int page = 0;
    public boolean visible = true;
    public int x, y, w, h;
    public int layer = 1; //wenn 0 dann negative y-Werte von unten
    public int pNr=0;
	public Comps() {
		super(new Rectangle(0, 0, 0, 0));	
	}
	public Comps(String name,Rectangle r) {
		super(name,r);	
		// Copies the rectangle into the fields so that contains works without querying the view.
		x=r.x;y=r.y;w=r.width;h=r.height;
	}
	
	public boolean contains(int px, int py) {
		// The right and bottom edges are exclusive: with x=10 and w=5, px 10 to 14 hit and 15
		// misses.
		if (px >= x && py >= y && px < x + w && py < y + h)
			return true;
		return false;
	}

	@Override
	public void draw(Object c) {
	}

	public void down(int px, int py) {
		
	}
	public void langChange(String lang) {
		repaint();
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Action code 0 goes to down, 1 to up and 2 to move; any other code is ignored.
		switch(event.lastAction) {
		case 2:
			move(event.lastX,event.lastY,event.lastScreenX,event.lastScreenY);
			break;
		case 0:
			down(event.lastX,event.lastY,event.lastScreenX,event.lastScreenY);
			break;
		case 1:
			up(event.lastX,event.lastY,event.lastScreenX,event.lastScreenY);
			break;
		default:
		}
		
	}
	public void move(int px,int py) {
		
	}
	public void setPage(int p) {
		page = p;
	}
	public void setPos(int px, int py, int width, int height) {
		x=px;y=py;w=width;h=height;
		setFrame(px, py, width, height);
		// Center is the midpoint of the new bounds: px=10 and width=20 give a center x of 20.
		setCenter(width/2+px,height/2+py);
	}
	public void ticker() {
		
	}
	public void up(int x, int y) {
		
	}
	public int getId() {
		return pNr;
	}
}
