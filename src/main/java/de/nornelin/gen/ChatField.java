/*
 * Chat panel that keeps one line history per conversation key and one user list per channel, both
 * filled from server vectors through receiveVect. setMode picks the shown conversation: the main
 * chat, a channel stored under "C #" plus its name, or a tell partner. draw paints the newest
 * lines that fit, plus the channel's users. The embedded native text field reports a return to
 * shouldReturn, and sendText prefixes the text with a command chosen by mode. layout rebuilds the
 * text field and text area, so it runs on every frame change and font size change.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.HashMap;
import java.util.Vector;

public class ChatField extends JavaView implements TextInputListener{

	public static final int MODUS_MAINCHAT = 0;
	public static final int MODUS_CHANNEL = 1;
	public static final int MODUS_TELL =2;
	public int mode=MODUS_MAINCHAT;
	public String name;
	Vector<String> text=new Vector<String>();
	public JavaView input;
	protected Rectangle textRect;
	HashMap<String, Vector<String>> chats=new HashMap<String, Vector<String>>();
	HashMap<String, Vector<String>> channelUsers=new HashMap<String, Vector<String>>();
	Vector<String> currentChannelUsers=null;
	protected boolean showChannelUser=true;
	
	int fontSize=18;
	private int internalFontSize=18;
	String font="Helvetica";
	int chatColor=0x00ffffff;
	/**
	 * Fixed vertical shift for changeEdit; the default -1, or any non-positive value, makes
	 * changeEdit derive the shift from the input field's position instead.
	 */
	private int shiftUp=-1;
	int owner;
	
	
	public ChatField(int owner, int x, int y, int w, int h) {
		super(new Rectangle(x, y, w, h));
		
		setFrame(x, y, w, h);
		layout();
		setMode(MODUS_MAINCHAT, null);
		text.removeAllElements();
		this.owner=owner;
	}

	public void addLine(String user, String text){
		if(user==null){
			user= MenuMaster.getText("Deine Umgebung");
		}
		Vector<String> v=getText(user);
		v.add(text);
		// Repaints only if the line belongs to the shown conversation; in channel mode the first
		// three characters of the key, the "C #" prefix, are stripped before comparing with name.
		if(name.equals(mode==MODUS_CHANNEL?user.substring(3):user))
			repaint();
	}
	
	@Override
	public void changeEdit(Object nativUIView, int type) {
		
		// Climbs to the topmost ancestor whose parent still has a native view, and animates that
		// whole view's center over a duration of 5.
		JavaView jv =this;
		while(jv.parentView!=null&&jv.parentView.nativUIView!=null)
			jv=jv.parentView;
		NativAnimation anim=new NativAnimation(jv);
		anim.setDuration(5);
		// 384 is the resting center y; with a fixed shift, type 0 raises it by shiftUp, and any
		// other type brings it back to 384.
		int y=384;
		if(shiftUp>0){
			
			
				if(type==0){
					y=-shiftUp+384;
				}
			anim.setCenter(jv.getCenter().x, y);
		}else{
			// mH is the lowest center y the input may have; for type 0, an input below mH-5 lifts
			// the view by the excess. Example: frame height 768 and input height 40 give mH 364,
			// so an input center at 700 moves cy from 384 to 384-(700-359)=43.
			JvPoint pc=getInputCenter();
			int mH=jv.frame.height/2-input.frame.height/2;
			int cy=jv.frame.height/2;
			if(type==0){
				if((pc.y)>mH-5){
					cy= cy-(pc.y-(mH-5));
				}
			}
			anim.setCenter(jv.getCenter().x, cy);
		}
		Nativ.startAnimation(anim);		
	}
	
	protected int coD(int i){
		// Scales a size given for density 132 to the device density; at 264, 10 becomes 20.
		return (int)((Nativ.getDensity()/132f)*i);
	}

	public void draw(Object g) {
		drawBackground(g);
		Nativ.setColor(g, chatColor, 255);
		// Channel histories live under "C #" plus the bare name, the same key that setMode builds.
		Vector<String> lv=getText(mode==MODUS_CHANNEL?"C #"+name:name);
		// Line height is the font size plus a quarter, and only the newest visibleLines entries
		// are drawn. Example: font 18 gives fh 22, so a 300-high text area shows the last 13
		// lines.
		int fh=internalFontSize+internalFontSize/4;
		int visibleLines=textRect.height/fh;
		int yp=textRect.y;
		int start=lv.size()>visibleLines? lv.size()-visibleLines:0;
		for (int i = start; i < lv.size(); i++) {
			Nativ.drawString(g, font, internalFontSize, lv.elementAt(i), textRect.x, yp, textRect.width, fh, 0);
			yp+=fh;
		}
		if(currentChannelUsers!=null&&showChannelUser){
			// Users go in the right fifth of the frame, capped at the number of lines fitting the
			// text area less 8 pixels.
			int max =(textRect.height-8)/fh;
			for (int i = 0; i < currentChannelUsers.size()&&i<max; i++) {
				String channelUserName=currentChannelUsers.elementAt(i);
				Nativ.drawString(g, font, internalFontSize, channelUserName, frame.width/5*4-4, textRect.y+4+(i*fh), frame.width/5-8, fh, 0);
			}
		}
	}

	protected void drawBackground(Object g) {
		Nativ.setColor(g, chatColor, 255);
		Nativ.setLineStyle(g, this.chatColor, 4);
		if(mode==MODUS_CHANNEL&&showChannelUser)
			Nativ.drawRoundRect(g, frame.width/5*4-8, 10, frame.width/5, frame.height-36-16, 20);
		Nativ.drawRoundRect(g, 2, 2, frame.width-4,frame.height-4, 20);
		Nativ.setColor(g, chatColor, 255);
		Nativ.fillRoundRect(g, 2, frame.height-44+2, frame.width-4,40, 20);
	}
	
	protected Vector<String> getChannelUsers(String chName){
		Vector<String> lv=channelUsers.get(chName);
		if(lv==null){
			lv=new Vector<String>();
			channelUsers.put(chName, lv);
		}
		return lv;
	}
	
	public JvPoint getInputCenter() {
		JvPoint pc=input.getCenter();
		JavaView jv =input;
		// Adds each ancestor's frame origin, so the point is in the coordinates of the same top
		// view that changeEdit animates.
		while(jv.parentView!=null&&jv.parentView.nativUIView!=null){
			jv=jv.parentView;
			pc.x +=jv.frame.x;
			pc.y +=jv.frame.y;			
		}
			
		return pc;
	}

	@Override
	public int getMaxLength(Object nativUIView) {
		return 100;
	}

	protected Vector<String> getText(String name){
		Vector<String> lv=chats.get(name);
		if(lv==null){
			lv=new Vector<String>();
			chats.put(name, lv);
		}
		return lv;
	}
	
	@Override
	public void layout() {
		super.layout();
		// The font size is scaled by density and capped at 32.
		internalFontSize=Math.min(coD(fontSize), 32);
		// The text field is created only once; later layouts just refit it to the width minus
		// margins. Either way it is pinned to the bottom edge.
		if(this.input==null){
			input=new JavaView("TextField", new Rectangle(0, coD(10),getWidth()-coD(20), 40));
			Nativ.setTextViewProp(input.nativUIView, "Chat ...","", 0);
			Nativ.setTextViewListener(input.nativUIView, this);
			addView(input);
		}else
			input.setFrame(0, coD(10),getWidth()-coD(20), 40);
		input.setCenter(getWidth()/2, getHeight()-input.getHeight()/2);

		// The text area ends coD(20) above the input field.
		textRect=new Rectangle(coD(10), coD(10), Integer.MAX_VALUE, input.getY()-coD(20));
	}
	
	public void receiveVect(int opt, int type,Vect v) {
		// Message types: 1 adds a line to the main chat, 2 to a channel (with an empty channel, to
		// "C " plus the sender), 3 switches the shown conversation, and 6 edits a channel's user
		// list.
		switch (type) {
			case 1:
				addLine(null, (String) v.elementAt(0));
				break;
			case 2: {
					String text=(String) v.elementAt(0);
					String channel=(String) v.elementAt(1);
					String user=(String) v.elementAt(2);
					if(channel.length()==0)
						channel="C "+user;
					addLine(channel, text);
				}
				break;
			case 3:	{
					String user=(String) v.elementAt(0);
					String channel=(String) v.elementAt(1);
					if(user.length()==0)
						setMode(MODUS_CHANNEL, channel);
					else
						setMode(MODUS_TELL, user);
				}
				break;
			case 6:{
					
					String channel="C #"+v.elementAt(0);
					Vector<String> cu=getChannelUsers(channel);
					int what=(Integer) v.elementAt(1);
					// Sub-type 0 replaces the list with elements 2 onward, 1 appends the user at
					// element 2, and 2 removes one occurrence of that user; duplicates are not
					// filtered.
					switch (what) {
						case 0:{
							cu.clear();
							for(int i=2;i<v.size();i++){
								cu.add((String) v.elementAt(i));
							}
							}
							break;
						case 1:{
							String user=(String) v.elementAt(2);
							cu.add(user);
							}
							break;
						case 2:{
							String user=(String) v.elementAt(2);
							cu.remove(user);
						}
							break;
					}
					if(mode==MODUS_CHANNEL){
						if(("C #"+name).equals(channel))
							repaint();
					}
			}
				break;
		}
	}

	public void sendText(String text) {
		switch (mode) {
			case MODUS_MAINCHAT:
				MenuMaster.sendString(owner, text);				
				break;
			case MODUS_CHANNEL:
				MenuMaster.sendString(owner, "/gtell "+name+" "+text);				
				break;
			case MODUS_TELL:
				MenuMaster.sendString(owner, "/tell "+name+" "+text);				
				break;
		}
	}
	public void setChatColor(int chatColor) {
		this.chatColor = chatColor;
	}
	public void setFont(String font) {
		this.font = font;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		// Discards the current text field and relies on layout to build a new one for the new
		// size.
		input.removeView(input);
		input=null;
		layout();
	}
	@Override
	public void setFrame(int x, int y, int w, int h) {
		super.setFrame(x, y, w, h);
		layout();
	}
	
	public void setMode(int mode, String name) {
		// The main chat always uses the localized environment name as its key and ignores the
		// passed name.
		if(mode==MODUS_MAINCHAT)
			name=MenuMaster.getText("Deine Umgebung");
		this.mode = mode;
		this.name = name;
		if(mode==MODUS_CHANNEL){
			// Only the local variable gets the "C #" prefix; the field keeps the bare channel
			// name, which is what draw, addLine and sendText expect.
			name="C #"+name;
			currentChannelUsers=getChannelUsers(name);
		}else
			currentChannelUsers=null;
		text=getText(name);
		repaint();
	}
	
	public void setShift(int shiftUp){
		this.shiftUp=shiftUp;
	}
	
	public void setShowChannelUser(boolean showChannelUser){
		this.showChannelUser=showChannelUser;
	}

	@Override
	public void shouldReturn(Object nativUIView) {
		sendText(Nativ.getText(((JavaView)nativUIView).nativUIView));
		// Sends the entered text first, then resets the field through setTextViewProp.
		Nativ.setTextViewProp(input.nativUIView, "Chat ...","", 0);
	}
}
