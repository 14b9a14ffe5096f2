/*
 * Chat window for the game. It tiles a shared background image, frames it with a three-pixel
 * border, and draws a close icon in the top-right corner. A click on that icon reports this chat's
 * index in MenuMaster.chats to the board's chat button before normal event handling continues.
 * setKiBuMode switches between a large channel layout and a smaller main-chat layout and then
 * repositions the input field.
 */
package de.nornelin.game;

import de.nornelin.gen.ChatField;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

// Implementation of ChatField for Kingdombuilder with custom design
public class KiBuChatField extends ChatField{
	public static final int KIBU_CHANNEL = 0;
	public static final int KIBU_MAIN = 1;
	
	/**
	 * These images are static, so they are loaded once by the first instance and shared by all
	 * instances.
	 */
	static Image bg, close;

	public KiBuChatField(int x, int y, int z, int w, int h){
		super(x, y, z, w, h);
		textRect= new Rectangle(10, 10, w - 20, h - 55);
		if(bg==null) bg=MenuMaster.getImageLocal("chat_bg.jpg");
		if(close==null) close=MenuMaster.getImageLocal("delete.png");
	}
	
	@Override
	public void draw(Object graph){
		super.draw(graph);
		Nativ.drawImage(graph, close, frame.width - 5 - close.getImgWidth(), 5);
	}

	@Override
	protected void drawBackground(Object graph) {
		for(int x=0;x<frame.getWidth();x+=bg.getImgWidth()){
			for(int y=0;y<frame.getHeight();y+=bg.getImgHeight()){
				Nativ.drawImage(graph, bg, x, y);
			}
		}
		Nativ.setColor(graph,0,255);
		for(int i=0;i<3;i++){
			Nativ.drawRect(graph, i, i, frame.getWidth()-i*2-1, frame.getHeight()-i*2-1);
		}
		// In channel mode with the user list shown, a second framed box is drawn over the right
		// fifth of the text area.
		if(mode==MODUS_CHANNEL && showChannelUser){
			for(int i=0;i<3;i++){
				Nativ.drawRect(graph, frame.width-frame.width/5-8-i, 6+i, frame.getWidth()/5+i*2-1, textRect.getHeight()-i*2-1);
			}
		}
		Nativ.setColor(graph, 0x624A17,100);
		Rectangle inp=input.frame;
		Nativ.fillRoundRect(graph, inp.x-coD(5), inp.y-coD(2), inp.width + coD(10), inp.height + coD(4), 8);
	}
	
	@Override
	public void layout(){
		super.layout();
		input.setCenter(input.getCenter().x, input.getCenter().y - coD(7));
		repaint();
	}

	@Override
	public void motionEvent(GeneralMotionEvent gme){
		// lastAction 0 is the action accepted as a click on the close icon. The event is still
		// passed to super afterwards.
		if(gme.lastAction==0 && gme.lastX>getWidth()-coD(5) - close.getImgWidth() && gme.lastY<coD(5) + close.getImgHeight()) {
			for(int i=0; i<MenuMaster.chats.length;i++) {
				if(MenuMaster.chats[i]==this) {
					MenuMaster.board.updateChatButton(i, false, true);
					break;
				}
			}
		}
		super.motionEvent(gme);
	}

	public void setKiBuMode(int mode){
		// For a value other than the two constants, mode and frame stay unchanged, but the input
		// field is still resized.
		switch(mode){
			case KIBU_CHANNEL:
				setMode(MODUS_CHANNEL,"KingdomBuilderGather");
				setFrame(0,0,980,590);
				textRect= new Rectangle(10, 10, 950, 530);
				setCenter(512,350);
				break;
			case KIBU_MAIN:
				setMode(MODUS_MAINCHAT,null);
				setFrame(0,0,500,400);
				textRect= new Rectangle(10, 10, frame.width - 20, frame.height - 55);
				setCenter(512,384);
				break;
		}
		// The input field spans the frame width minus 20 and is centred 24 pixels above the bottom
		// edge.
		input.setFrame(0,0,frame.width-20,input.frame.height);
		input.setCenter(frame.width/2,frame.height-24);
	
	}

}
