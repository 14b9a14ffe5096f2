/*
 * Draws the full-screen menu background and logo, and lays out child components scaled to the
 * screen width. layout must run before draw, because draw reads the screenSize it stores. Each
 * child is scaled by min(1, width/480) and centered on its scaled position. Layer-0 children with
 * negative y are anchored to the bottom edge.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.nativ.Nativ;

public class MenuView extends BackgroundView {
	Dimension screenSize;
	String background="menubg.jpg";
	float scale=1;
	
	public MenuView (String back) {
		super(back);
		Nativ.loadImage("logo.png");
		background=back;
	}
	
	@Override
	public void draw(Object c) {
		Nativ.setColor(c, 0xFFFF00, 0xFF);
		Nativ.fillRect(c, 0, 0, 4000, 4000);
		if(screenSize.width<screenSize.height){//Hochformat
			// In portrait, the background is a square with the screen height as its side, centered
			// horizontally so that it covers the full height.
			Nativ.drawImage(c, background, screenSize.width/2-screenSize.height/2, 0, screenSize.height, screenSize.height);
			Nativ.drawImage(c, "logo.png",0, screenSize.height / 12, screenSize.width, screenSize.width*446/1500);
		}else{//Querformat
			Nativ.drawImage(c, background, 0, screenSize.height/2-screenSize.width/2,  screenSize.width,screenSize.width);
			int w=screenSize.width;
			// In landscape, the logo (aspect 1500:446) is capped at a third of the screen height.
			// For example, at 1500x600 the width drops to 200*1500/446=672 and the height to about
			// 199.
			if(w*446/1500>screenSize.height/3)
				w=screenSize.height/3*1500/446;
			Nativ.drawImage(c, "logo.png", screenSize.width/2-w/2, 0, w, w*446/1500);
		}
	}

	@Override
	public void layout() {
		Dimension d=MenuMaster.getScreenSize();
		screenSize=d;
		this.setRotateScale(1, 1, 0);
		setFrame(0, 0, d.width, d.height);
		setCenter(d.width/2,d.height/2);//Mitte des Screens so ist immer Mittig nutzbar. 
		for(int i=0;i<childs.size();i++) {
			// The cast requires every child to be a Comps.
			Comps c=(Comps)childs.get(i);
			// A 360-pixel width gives 0.75, and any width from 480 upward keeps scale 1.
			float scale=Math.min(1.f, d.width/480.f);
			c.setRotateScale(scale, scale, 0);
			// Example: y=-100, height 50, scale 1 and screen height 800 give a center y of
			// 800-100+25=725.
			if(c.layer==0&&c.y<0){//Elemente von unten ins Bild schieben
				c.setCenter((int)((c.x+c.getWidth()/2)*scale),
						d.height+(int)(scale*c.y)+(int)(scale*c.getHeight()/2)); 
			}else
			c.setCenter((int)((c.x+c.getWidth()/2)*scale),(int)((c.y+c.getHeight()/2)*scale));
			c.layout();
		}
		repaint();
	}

	@Override
	public void start(boolean restart){
	}
}
