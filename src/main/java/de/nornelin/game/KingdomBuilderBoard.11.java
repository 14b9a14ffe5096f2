package de.nornelin.game;

import de.nornelin.gen.Button;
import de.nornelin.gen.ChatField;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.nativ.Nativ;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {

	protected static int KB_KARTEN_UP_Y;
	protected static int KB_KARTEN_DOWN_Y;
	protected static int KB_KARTEN_MOUSEDELAT_Y;

	public KingdomBuilderGame game;
	private Image[] kbKbKarten;
	private Image[] kbOrgImg;
	private Image[] kbSonst;

	int[] connectionMapping = {-1,-1,-1,-1};

	boolean skipWertung = false;
	boolean stopWertung=false;
	int iAmId = -1;

	JvPoint click=new JvPoint(0,0);
	Rectangle[][] playerQuadRect;
	boolean wertungsMousePressed;
	UIPlayer[] uips;
	UIChatBtn[] chatButtons;

	protected boolean downSwipeStarted;
	protected int downSwipe;
	protected int downSwipeDownDelta;
	protected int downSwipeY;
	protected int downSwipeAnimationY;
	protected int downSwipeDir;
	protected int downSwipeSave;

	class HistoryElement {
		int eventType;
		Object[] oldData;
		Object[] newData;

		public HistoryElement (int eventType, Object[] oldData,Object[] newData) {
			this.eventType = eventType;
			this.oldData = oldData;
			this.newData = newData;
		}

	}

	class KartenView extends JavaView {

		Image[] karten = new Image[3];


		public KartenView() {
			super(new Rectangle(0, 0, 815, 408));
			setCenter(0,-390);
		}

		@Override
		public void draw(Object g) {
			Nativ.drawImage(g, kbSonst[15], 0, 0);
			Nativ.drawImage(g, kbSonst[15], 0, 250);
			for(int i=0;i<3;i++) {
				if(karten[i]!=null) {
					Nativ.drawImage(g, karten[i], 80 + (i * 210), 60, 206, 328);
				}
			}
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// 0 = down, 2 = move, 1/3 = release
			if(event.lastAction==0) {
				// A press in the 48-pixel-wide strip at the top left of the border view never
				// starts a swipe.
				if(event.lastScreenY<=getBorderView().getY()+50 &&
						event.lastScreenX>getBorderView().getX()+5 &&
						event.lastScreenX<=getBorderView().getX()+53)
				{
					if(getGame().phase!=1)
						createCancelDialog();
					else
						wertungsMousePressed=false;
				}
				else {
					downSwipeDir = 0;
					downSwipeSave = downSwipe = event.lastScreenY;
					// Chosen so the next line leaves downSwipeY unchanged on press, and later
					// moves shift it by the finger's travel. Example: downSwipeY 100, press at
					// 500, KB_KARTEN_MOUSEDELAT_Y 20 gives delta -380 and 500-20-380 = 100.
					downSwipeDownDelta = downSwipeY - event.lastScreenY + KB_KARTEN_MOUSEDELAT_Y;
					downSwipeY = (int) (event.lastScreenY - KB_KARTEN_MOUSEDELAT_Y + downSwipeDownDelta);
				}
			}
			else
			if(event.lastAction==2) {
				if(downSwipe>-1) {
					// Dragging starts only after more than 0.12 of vertical travel per density
					// unit. A shorter gesture counts as a tap on release.
					if(!downSwipeStarted && (getDistance(0,event.lastScreenY,0,downSwipe)/Nativ.getDensity())>0.12)
						downSwipeStarted = true;
					if(downSwipeStarted) {
						int dis;
						downSwipeDir = 0;
						if(downSwipe!=event.lastScreenY) {
							downSwipeSave = downSwipe;
							downSwipe = event.lastScreenY;
							dis = (int) (event.lastScreenY-KB_KARTEN_MOUSEDELAT_Y + downSwipeDownDelta);
							// Clamps the drag between KB_KARTEN_UP_Y and KB_KARTEN_DOWN_Y.
							if(dis<KB_KARTEN_UP_Y)
								downSwipeY = KB_KARTEN_UP_Y;
							else if(dis>KB_KARTEN_DOWN_Y)
								downSwipeY = KB_KARTEN_DOWN_Y;
							else
								downSwipeY = dis;
						}

					}

				}
			}
			else
			if(event.lastAction==1 || event.lastAction==3){
				// Acts only if a press started a gesture and the position lies within the clamp
				// range. Otherwise -1 marks that no gesture is active.
				if(downSwipe>-1 && downSwipeY>=KB_KARTEN_UP_Y && downSwipeY<=KB_KARTEN_DOWN_Y ) {
					if(!downSwipeStarted) {
						for(int i=0;i<3;i++) {
							// These hit boxes must match the card layout drawn in draw().
							if(karten[i]!=null && new Rectangle(80 + (i * 210), 60, 206, 328).contains(event.lastX, event.lastY)) {
								createCardView(i);
								break;
							}
						}
					}
					else {
						downSwipeAnimationY = downSwipeY;
						// Direction comes from the last two distinct move samples: a downward
						// final move gives 1, anything else gives -1.
						if(downSwipeSave<downSwipe)
							downSwipeDir = 1;
						else
							downSwipeDir = -1;
					}
				}
				else downSwipe = -1;
				downSwipeStarted = false;
			}

		}

		/**
		 * pic needs at least three non-null cards, and each type must index kbKbKarten.
		 */
		public void setCards(Card[] pic) {
			for(int i=0;i<3;i++)
				karten[i] = kbKbKarten[pic[i].getType()];
			repaint();
		}

	}

	class KbButton extends Button {
		int actionId = 0;
		int myTextHeight = 0;

		public KbButton(int i, String s) {
			super(s, 0, 0, 180, 42);
			actionId = i;
		}

		public void action()
		{

			if(actionId ==1) MenuMaster.sendStringForAll("/accept");
			else
			if(actionId ==2)MenuMaster.sendStringForAll("/refuse");
			else
			if(actionId==3) OnlinePage.gameEndBack();

		}

		/* Zeichnen */
		public void draw(Object g)
		{

			Nativ.drawImage(g,"accbutton.png",0,0);

			Rectangle r = getInnerRect();

			// The font size is cached. It starts at 80% of the inner height (30 gives 24) and
			// drops by one until the text fits 158 pixels or reaches 10. setText resets it.
			if(myTextHeight ==0)
			{
				myTextHeight = (int) (r.height*0.8);
				while(Nativ.getStringWidth("Helvetica",myTextHeight,getText()) > r.width
						&& myTextHeight >10
						)myTextHeight--;
			}

			Nativ.setColor(g,1.0,1.0,1.0,1.0);
			Nativ.drawString(g, "Helvetica", myTextHeight, getText(), r.x, r.y, r.width, r.height );
		}

		public Rectangle getInnerRect()
		{
			return new Rectangle(8,4,158,30);
		}

		public void setText(String text)
		{
			myTextHeight =0;
			super.setText(text);
		}
	}

	class UIChatBtn extends JavaView
	{
		int pos = 0;
		boolean newText = false;

		public UIChatBtn(int pos)
		{
			super(new Rectangle(75-29,70-27));
			this.pos= pos;
			// uips[pos] must already exist when a chat button is built.
			JvPoint p = uips[pos].getCenter();
			switch(pos)
			{
				case 0:
				{
					p.setLocation(p.x -75+30,p.y+120+45);
				}break;

				case 1:
				{
					p.setLocation(p.x+75-30,p.y-120-50);
				}break;

				case 2:
				{
					p.setLocation(p.x +75-30,p.y-120-50);
				}break;

				case 3:
				{
					p.setLocation(p.x -75+30,p.y+120+45);
				}break;
			}

			setCenter(p);
		}
		@Override
		public void draw(Object g) {
			Nativ.drawImage(g,kbOrgImg[78-(newText?1:0)],0,0);
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {

			if(event.lastAction==0)
			{
				int mainPos = connectionMapping[pos];
				// An unmapped position falls back to its own chat only when no position is mapped
				// at all.
				if(mainPos==-1){
					for(int i=0;i<connectionMapping.length;i++)
						if(connectionMapping[i]>-1) return;

					if(MenuMaster.getChat(pos)==null) return;
					mainPos = pos;
				}
				ChatField chat = MenuMaster.getChat(mainPos);
				KiBuChatField[] chats = MenuMaster.chats;
				if(!chat.isVisible())
				{
					// Opening a chat shrinks every other visible chat back toward its own button,
					// so only one stays open.
					for(int i=0;i<4;i++) {
						if(chats[i]!=null && chats[i].isVisible())
						{
							NativAnimation a = new NativAnimation(chats[i]);
							a.setCenter(chatButtons[i].getCenter());
							a.setCurve(2);
							a.setAlpha(0);
							a.setRotateScale(0.05,0.05,0);
							a.setHideAfterAnim(true);
							a.setDuration(20);
							chats[i].addAnimation(a);
						}
					}
					chat.setRotateScale(0.05,0.05,0);
					chat.setAlpha(0);
					chat.setCenter(getCenter());
					chat.setVisibleState(true);
					Dimension d = MenuMaster.getScreenSize();
					NativAnimation a = new NativAnimation(chat);
					a.setCenter(d.width/2,d.height/2);
					a.setCurve(2);
					a.setAlpha(1);
					a.setRotateScale(1,1,0);
					a.setDuration(20);
					chat.addAnimation(a);
					// Opening the chat clears the unread marker shown by image 77.
					setNewText(false);
				}
				else {
					NativAnimation a = new NativAnimation(chat);
					a.setCenter(getCenter());
					a.setCurve(2);
					a.setAlpha(0);
					a.setRotateScale(0.05,0.05,0);
					a.setHideAfterAnim(true);
					a.setDuration(20);
					chat.addAnimation(a);
				}
				return;
			}
		}

		public void setNewText(boolean b) {
			if(b!=newText)
			{
				newText = b;
				repaint();
			}
		}
	}

	class UIPlayer extends JavaView
	{
		int plaNr = 0;
		double scale = 1;
		double rotation = 0;

		public UIPlayer(int pos)
		{
			super(new Rectangle(0,0,384,140));
			// Column 0 or 1 gives x 50 or 980, and row 0 or 1 gives y 190 or 570.
			setFrame(getPX(pos)*930+0+50,getPY(pos)*380+190,384,140);
			plaNr = pos;
		}

		public boolean click(int x, int y) {

			boolean processed = false;
			if(plaNr ==iAmId)
            {
                if(game.getActivePlaettchen()!=null)
                {
                	Rectangle r = playerQuadRect[0][0];
                	// Also accepts a 45x45 box overlapping the top-right corner of the first quad
                	// rectangle.
                	Rectangle r1 =  new Rectangle(r.x+r.width-40,r.y-20,45,45);

            		if(r.contains(x,y) || r1.contains(x,y))
            		{
            			KingdomBuilderBoard.this.sendAction(703,-1,-1);
            			processed = true;
            		}
                }
            }
            repaint();
			return processed;
		}

		@Override
		public void draw(Object g) {
			KingdomBuilderBoard.this.drawPlayer(g, plaNr);
		}


		int getPX(int pos)
		{
			int  x = 0;
			switch(pos)
			{
				case 1:
				{
					x=1;
				}break;

				case 2:
				{
					x=1;
				}break;
			}
			return x;
		}

		int getPY(int pos)
		{
			int  y = 0;
			switch(pos)
			{
				case 2:
				{
					y=1;
				}break;

				case 3:
				{
					y=1;
				}break;
			}
			return y;
		}

		public void layout()
		{

			super.layout();

		}

		@Override
		public void setRotateScale(double scalex, double scaley, double rotation) {
			super.setRotateScale(scalex, scaley, rotation);
			// Both values are narrowed to float precision before they are stored.
			this.rotation = (float)rotation;
			this.scale = (float)scalex;
		}
	}

	class UIWertungBtn extends JavaView
	{
		static final int TYPE_VOR=0;
		static final int TYPE_STOP=1;

		int typ=TYPE_VOR;
		public UIWertungBtn(int type)
		{
			super(new Rectangle(100,100));
			typ = type;
		}

		@Override
		public void draw(Object g) {
			// Image 79 is used for TYPE_VOR and 80 for TYPE_STOP, centred in the view.
			Nativ.drawImage(g,kbOrgImg[79+typ],(int)((getWidth()-kbOrgImg[79+typ].getImgWidth())/2),(int)((getHeight()-kbOrgImg[79+typ].getImgHeight())/2));
		}

		@Override
		public void motionEvent(GeneralMotionEvent event)
		{
			if(event.lastAction==0)
			{
				switch(typ)
				{
					case TYPE_VOR:
					{
						// Only a flag is set here. Nothing runs directly from this press.
						skipWertung = true;
						break;
					}

					case TYPE_STOP:
					{
						stopWertung = true;
					}break;
				}
			}
		}
	}

}
