/*
 * Base for a message window with accept, refuse and back-to-menu buttons; subclasses supply their
 * look, font, button height and position. localInit must run before setText or updateAcceptRefuse,
 * because both use the buttons it creates. updateAcceptRefuse shows or hides the window, and
 * setText word-wraps the message, resizes the window to fit the lines and buttons, and recenters
 * it.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DefaultAcceptRefuseWindow extends JavaView{
	
	
	public Button accept,refuse,back;
	int actionTyp=-1;
	String lines[]={""};
	HashMap<String, String[]> textArrayCache=new HashMap<String, String[]>();
	JavaView parrent;
	
	public DefaultAcceptRefuseWindow(JavaView par) {
		super(new Rectangle(0, 0, 400, 150));
		this.parrent=par;
	}
	public abstract Button createAcceptButton();
	public abstract Button createBackToMenuButton();
	public abstract Button createRefuseButton();
	
	@Override
	public void draw(Object g) {
		drawBackground(g) ;
		
		Nativ.setColor(g, getFontColor() );
		for (int i = 0; i < lines.length; i++) {
			// Lines start 36 pixels down and sit 20 pixels apart, matching the 20 per line that
			// setText adds to the height.
			Nativ.drawString(g, getFontName(), getFontSize(), lines[i], 5, 18*2+i*20, frame.width-10, 100);
		}
	}
	public abstract void drawBackground(Object g);
	public String[] getBubbleArray(String text, String font, int fontsize, int width) {
		/*
		 * Zerteilt den Text in Zeilen, welche schmal genug sind.
		 * Das Ergebnis wird gecached.
		 */
		String cacheKey=""+width+font+fontsize+text;
		String[] ret=textArrayCache.get(cacheKey);
		if(ret==null){
			ArrayList<String> buffer=new ArrayList<String>();
			String[] paragraphs = text.split(Nativ.getSplitString());
			for(int m=0;m<paragraphs.length;m++) {
				String[] words = paragraphs[m].split(" ");
				String line="";
				for(int i=0;i<words.length;i++) {
					// Greedy wrap: words join the line while its measured width fits. If "a b"
					// fits but "a b c" does not, "a b" is emitted and "c" starts the next line. A
					// word too wide on its own gets its own unsplit line.
					String test=line+(line.isEmpty()?"":" ")+words[i];
					if(Nativ.getStringWidth(font, fontsize,test)>width){
						//Zu Lang...
						if(line.isEmpty()){
							//Das einzelne Word ist zu breit...
							buffer.add(words[i]);
						}else{
							buffer.add(line);
							line=words[i];
						}
					}else
						line=test;
				}
				// A blank paragraph adds no line, so empty lines between paragraphs disappear.
				if(!line.isEmpty())
					buffer.add(line);
			}
			
			ret = buffer.toArray(new String[buffer.size()]);
			textArrayCache.put(cacheKey,ret);
			return ret;
		}
		return ret;
	}
	public abstract int getButtonHeight();
	public abstract int getFontColor();
	public abstract String getFontName();
	public abstract int getFontSize();
	public abstract JvPoint getFrameCenter();
	public void localInit() {
		accept=createAcceptButton();
		accept.setType(0);
		this.addView(accept);
		refuse=createRefuseButton();
		refuse.setType(0);
		this.addView(refuse);
		back=createBackToMenuButton();
		back.setType(0);
		this.addView(back);
		accept.setText(MenuMaster.getText("Zustimmen"));
		refuse.setText(MenuMaster.getText("Ablehnen"));
		back.setText(MenuMaster.getText("Zurueck zum Menue"));
		repaint();
		
	}
	public void setText(int actionTyp,String text) {
		this.actionTyp = actionTyp;
		if(text.isEmpty())lines=new String[]{""};
		else
			lines =getBubbleArray(text, getFontName(), getFontSize(), frame.width-20);
		
		int y=getButtonHeight();
		// Height is button height plus 70 plus 20 per line; a button height of 40 with 3 lines
		// gives a 400x170 window.
		this.setFrame(0, 0, 400, y+70+lines.length*20);
		this.setCenter(getFrameCenter());
		// Buttons sit at a quarter, three quarters and half of the width, one button height above
		// the bottom; a non-positive button height leaves them where they were.
		if(y>0){
			accept.setCenter(frame.width/4, frame.height-y);
			refuse.setCenter(frame.width/4*3, frame.height-y);
			back.setCenter(frame.width/2, frame.height-y);
		}

	}
	public void updateAcceptRefuse(int actionTyp,String text, boolean wVisible) {
		System.err.println("updateAcceptRefuse("+actionTyp+", "+text+", "+wVisible+")");
		if(actionTyp>-1){

			this.setVisibleState(true);
			accept.setVisibleState(wVisible);
			refuse.setVisibleState(wVisible);
			// The back button appears only for action types 10 and up, and a negative type hides
			// the whole window.
			back.setVisibleState(actionTyp<10?false:wVisible);
			setText(actionTyp, text);
		}else{
			this.setVisibleState(false);
		}
	}
}
