package de.nornelin.game;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.ObjArr;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;
import java.util.List;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable{
	public static final Rectangle wertungsRect;
	Board board;
	public KingdomBuilderGame game;
	int[] wertungsMouseOver;
	private Image[] kbOrgImg, kbSonst, kbWertungFaces;
	public boolean tutorial=false;
	boolean gameEndAnimationRunning=false, hideWertung=false;
	int[] spielerFarbenOrig = new int[]{0x327ce1,0xd7294a,0xeeeeee,0x79db3d};
	String[] scoringInfoText;
	List<List<List<Integer>>> gameEndPoints;
	Rectangle[][] wertungsMouseRects;
	boolean wertungsMousePressed;
	Rectangle[] playerFieldRect = new Rectangle[4];
	int zoomMode;
	List<List<List<List<Hexagon>>>> gameEndHighlights;
	class ZoomView extends JavaView{
		JvPoint centerTop=new JvPoint(), centerBottom=new JvPoint();
		Rectangle[] buttons;
		boolean open=false, doOpen=false;
		float scale=1;
		public ZoomView() {
			super(new Rectangle(0, 0, 381, 156));
			setCenter(512, 384);
			buttons=new Rectangle[]{new Rectangle(20,43,103,103),
					new Rectangle(140,43,103,103),
					new Rectangle(258,43,103,103)};
		}
		@Override
		public void animationFinished(NativAnimation animation) {
			super.animationFinished(animation);
			if(!open){
				// collapse to the handle bar at the bottom edge of the board
				setRotateScale(1.0, 1.0, 0.0);
				setFrame(0, 0, 381, 25);
				setRotateScale(scale, scale, 0.0);
				setCenter(centerBottom.x, (int)(board.getY()+board.getHeight()-12.5*scale));
			}
		}
		@Override
		public void draw(Object gcanvas) {
			Nativ.drawImage(gcanvas, kbOrgImg[85], 0, 0);
			// The overlay covers all buttons; clipping to one button plus 2 px draws it on every
			// button except the selected one.
			for(int i=0;i<buttons.length;i++)
				if(zoomMode!=i){
					Nativ.setClip(gcanvas, buttons[i].x-2, buttons[i].y-2, buttons[i].width+4, buttons[i].height+4);
					Nativ.drawImage(gcanvas, kbOrgImg[86], 20, 43);
					Nativ.clearClip(gcanvas);
				}
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			JvPoint move=null;
			if(open){
				// Buttons react only after the opening press is released; the first release after
				// opening just clears doOpen, a later one closes the view.
				if(!doOpen&&(event.lastAction==0||event.lastAction==2))
					for(int i=0;i<buttons.length;i++)
						if(buttons[i].contains(event.lastX, event.lastY)&&(i!=zoomMode)){
							zoomMode=i;
							if(i==2||i==0)
								getBoard().scaleOut();
							getBoard().scaleInStart=0;
							repaint();
							// The zoom mode is stored only outside phase 1.
							if(!getGame().isPhase(1)){
								MenuData.zoomMode=zoomMode;
								MenuData.writeData();
							}
						}
				
				if(event.lastAction==1)
					if(doOpen) doOpen=false;
					else{
						move=centerBottom;
						open=false;
					}
				if(event.lastAction==3) {
					doOpen=false;
				}
			}else{
				// While closed, only a press on the middle handle of the 381 px bar opens the
				// view.
				if(event.lastX>138&&event.lastX<244&&event.lastAction==0){
					move=centerTop;
					setRotateScale(1.0, 1.0, 0.0);
					setFrame(0, 0, 381, 156);
					setRotateScale(scale, scale, 0.0);
					setCenter(centerBottom);
					open=true;
					doOpen=true;
				}
			}
			if(move!=null){
				NativAnimation anim=new NativAnimation(this);
				anim.setCenter(move);
				anim.setDuration(4);
				anim.setCurve(2); 
				addAnimation(anim);
			}
		}
		@Override
		public void setRotateScale(double sx, double sy, double angle) {
			super.setRotateScale(sx, sy, angle);
		}
	}
	class Wertung extends JavaView{
		Rectangle backRect=null, contRect=null;
		int[] restartState = new int[4];
		float scale=1;
		public Wertung() {
			super(new Rectangle(0, 0, 815, 768));
			setCenter(0, -390);
		}
		int co(float i){
			return (int) (scale*i);
		}
		@Override
		public void draw(Object gcanvas) {
			Rectangle rFrame = getFrame();
			int yOff = wertungsRect.height;
			if(MenuMaster.tuning||gameEndAnimationRunning||hideWertung||!game.isPhase(1)) 
				return;
			// Scoring data is built lazily on the first draw in phase 1.
			if(gameEndHighlights==null) updateGameEndData();
			// Row height fits the card rows plus 2.5 rows for the header half-row, the points row
			// and the footer, e.g. 600 px with 4 rows gives 600/6.5 = 92.
			int tempAbstandY = (int)(yOff/((float)gameEndHighlights.size()+2.5f));
			int yPos = wertungsRect.y;
			
			Nativ.drawImage(gcanvas, kbSonst[16], 0, yPos, rFrame.width,  rFrame.height);
			yPos+=(tempAbstandY/2);
			for(int i=0;i<gameEndHighlights.size()+1;i++){
				Nativ.setClip(gcanvas, 0, yPos, rFrame.width, tempAbstandY);
				Nativ.drawImage(gcanvas, kbSonst[15+(i%2)], 0, yPos, rFrame.width,  rFrame.height);
				yPos+=tempAbstandY;
				Nativ.clearClip(gcanvas);
			}
			Nativ.setClip(gcanvas, 0, yPos, rFrame.width, rFrame.height-yPos);
			// Continues the stripe alternation: the loop's last stripe used 15+(size%2), so the
			// remaining area gets the other image.
			Nativ.drawImage(gcanvas, kbSonst[15+(((gameEndHighlights.size()%2)^1)%2)], 0, yPos, rFrame.width,  rFrame.height);
			Nativ.clearClip(gcanvas);
			yPos=wertungsRect.y; 
			int[] spielerPosX = new int[game.getAnzMitspieler()];
			
			// Needs at least one player; e.g. width 815 at scale 1 with 3 players gives
			// (815-180)/3 = 211 px per column.
			int tempAbstandX = (wertungsRect.width-co(180))/spielerPosX.length;
			Nativ.setColor(gcanvas, 0);
			for(int i=0;i<spielerPosX.length;i++){
				spielerPosX[i]=co(150)+(10+tempAbstandX/2+tempAbstandX*i);
				Nativ.drawString(gcanvas, "Helvetica", tempAbstandY/5, game.getPlayerAt(i).getName(), 
						spielerPosX[i]-tempAbstandX/2,
						yPos+tempAbstandY/6, 
						tempAbstandX,
						tempAbstandY/2);
			}
			int textScale=100;
			String[] wertungsZeilenInfo = new String[gameEndHighlights.size()];
			for(int i=0;i<gameEndHighlights.size();i++){
				// Row 0 is the fixed first row; card rows use the card type plus one, so
				// scoringInfoText is offset by one.
				wertungsZeilenInfo[i]=scoringInfoText[i==0?0:game.getKingdomBuilderKarten()[i-1].getType()+1];
				for(int j=20;j>=1;j--){
					if(Nativ.getStringWidth("Helvetica", j, wertungsZeilenInfo[i])> wertungsRect.width-co(140))continue;
					if(j<textScale) textScale=j;
					break;
				}
			}
			// textScale starts above the largest tried size, so it stays 100 only when no row
			// found a fitting size; otherwise all rows share the smallest size that fit.
			if(textScale>20) textScale=1;//kein Text wurde geladen
			float fS = (float)tempAbstandY/kbSonst[17].getImgHeight();
			Dimension kartenDim = new Dimension((int) (kbSonst[17].getImgWidth()*fS), (int) (kbSonst[17].getImgHeight()*fS));
			for(int i=0;i<gameEndHighlights.size();i++){
				// Hit rectangles are rebuilt on every draw, so motionEvent always tests against
				// the last drawn layout.
				if(wertungsMouseRects==null||wertungsMouseRects.length!=gameEndHighlights.size())
					wertungsMouseRects = ObjArr.get2Rectangle(gameEndHighlights.size(), 4);
				yPos+=(tempAbstandY/(i==0?2:1));
				Nativ.drawImage(gcanvas, i==0?kbSonst[17]:kbWertungFaces[game.getKingdomBuilderKarten()[i-1].getType()], 10, yPos, kartenDim.width, kartenDim.height);
				List<List<Integer>> li = gameEndPoints.get(i);
				for(int j=0;j<li.size();j++){
					// j also indexes spielerPosX and the four player colours, so a row must not
					// hold more entries than there are players.
					if(wertungsMouseRects[i]==null||wertungsMouseRects[i].length!=li.size())
						wertungsMouseRects[i]=new Rectangle[li.size()];
					List<Integer> li2 = li.get(j);
					int wert=0;
					for(int k=0;k<li2.size();k++)
						wert+=li2.get(k);
					int xPos;
					String s=""+wert;
					Rectangle r = new Rectangle(0, 0, tempAbstandX-30, co(20));
					xPos = (int)(spielerPosX[j]-r.getWidth()/2);
					wertungsMouseRects[i][j] = new Rectangle(xPos, yPos+co(5), (int)r.getWidth()+27, (int)((float)tempAbstandY*.66f));
					Nativ.setColor(gcanvas, spielerFarbenOrig[j],128);
					Nativ.fillRect(gcanvas, wertungsMouseRects[i][j].x, wertungsMouseRects[i][j].y, wertungsMouseRects[i][j].width, wertungsMouseRects[i][j].height);

					if(wertungsMouseOver!=null&&wertungsMouseOver[0]==i&&wertungsMouseOver[1]==j){
						Nativ.setColor(gcanvas, spielerFarbenOrig[j]);
						Nativ.drawString(gcanvas, "Helvetica", tempAbstandY/3, s,wertungsMouseRects[i][j].x, wertungsMouseRects[i][j].y+5, r.width, r.height);
					}else{
						Nativ.setColor(gcanvas, 0x000000);
						Nativ.drawString(gcanvas, "Helvetica", tempAbstandY/3, s,wertungsMouseRects[i][j].x, wertungsMouseRects[i][j].y+5, r.width, r.height);
					}
					Nativ.drawImage(gcanvas, kbSonst[19], wertungsMouseRects[i][j].x+wertungsMouseRects[i][j].width-38, wertungsMouseRects[i][j].y+wertungsMouseRects[i][j].height-co(38), co(kbSonst[19].getImgWidth()), co(kbSonst[19].getImgHeight()));
					
					Nativ.setColor(gcanvas, 0x000000);
					Nativ.drawString(gcanvas, "Helvetica", textScale, wertungsZeilenInfo[i], 10+co(130), yPos+tempAbstandY-textScale-co(5), wertungsRect.width-co(130), 40);
				}
			}
			
			//Punkte
			yPos+=tempAbstandY;

			int wert;
			Nativ.setColor(gcanvas, 0x000000);
			for(int i=0;i<spielerPosX.length;i++){
				wert=game.getPlayerAt(i).getPunkte();
				String s = ""+wert;
				Rectangle r = new Rectangle(0, 0, 100, 30);
				Nativ.drawString(gcanvas, "Helvetica", tempAbstandY/2, s, spielerPosX[i]-r.width/2, yPos+12, r.width, r.height);
			}
			//restart
			yPos+=tempAbstandY;
//footer
			
			if(kbOrgImg[76]!=null){
				Nativ.setColor(gcanvas, 0xffffff);
				int wBack=kbOrgImg[76].getImgWidth(), hBack=kbOrgImg[76].getImgHeight(),
					wX=kbOrgImg[81].getImgWidth(), hX=kbOrgImg[81].getImgHeight(), fsText=20, yText=30, hText=24, xTextOff=8;
				int xPos=0;
				if(tutorial) xPos=getWidth()/2-wBack/2;
				else{
					// If two buttons plus a 15 px margin don't fit, all button metrics shrink
					// together, e.g. width 400 and wBack 250 give mult 192/250 = 0.768; the
					// compound assignments truncate back to int.
					if(getWidth()-wBack*2<15) {
						float mult=((float)((getWidth()-15)/2))/(float)wBack;
						wBack*=mult;
						hBack*=mult;
						wX*=mult;
						hX*=mult;
						fsText*=mult;
						yText*=mult;
						xTextOff*=mult;
						hText*=mult;
					}
					xPos=(getWidth()-15)/4-wBack/2+5;
				}
				Nativ.drawImage(gcanvas, kbOrgImg[76], xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				Nativ.drawImage(gcanvas, kbOrgImg[81], xPos, yPos+((tempAbstandY-hBack)/2), wX, hX);
				Nativ.drawString(gcanvas, "Helvetica", fsText, MenuMaster.getText("Menu"), xPos+wX, yPos+((tempAbstandY-hBack)/2)+(hBack-yText)/2, wBack-wX-xTextOff, hText);
				backRect = new Rectangle(xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				if(!tutorial){
					xPos=getWidth()/4*3-wBack/2;
					int wC=kbOrgImg[82].getImgWidth();
					Nativ.drawImage(gcanvas, kbOrgImg[76], xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
					Nativ.drawImage(gcanvas, kbOrgImg[82], xPos, yPos+((tempAbstandY-hBack)/2), wC, hX);
					Nativ.drawString(gcanvas, "Helvetica", fsText, MenuMaster.getText("Wiederholen"), xPos+wC, yPos+((tempAbstandY-hBack)/2)+(hBack-yText)/2, wBack-wC-xTextOff, hText);
					contRect = new Rectangle(xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				}else contRect = null;
			}
			
			// restart state icons of the players in an online game
			if(MenuData.isOnline())
			for(int i=0;i<spielerPosX.length;i++){
				int x = spielerPosX[i]-25;
				// Values 1 and 3 share one icon, 2 gets the other; any other value draws nothing.
				// The array must cover every player index.
				if(restartState[i]==1||restartState[i]==3)
					Nativ.drawImage(gcanvas, kbOrgImg[84], x, 50);
				else if(restartState[i]==2)
					Nativ.drawImage(gcanvas, kbOrgImg[83], x, 50);
			}
			return; 
		}
		@Override
		public void motionEvent(GeneralMotionEvent event){
			if(event.lastAction==0){
				wertungsMouseOver=null;
				if(!game.isPhase(1)) return;
				int x = event.lastX, y = event.lastY;
				if(!(wertungsMouseRects==null||gameEndAnimationRunning)){
					for(int i=0;i<wertungsMouseRects.length;i++)
						for(int j=0;j<wertungsMouseRects[i].length;j++)
							if(wertungsMouseRects[i][j].contains(x, y)){
								wertungsMouseOver=new int[]{i,j};
								board.repaint();
							}
					// A press left of the first player field ends here, so it reaches neither the
					// buttons nor the toggle; playerFieldRect[0] must be set by then.
					if(x<playerFieldRect[0].x) return;
				}
				if(backRect!=null&&backRect.contains(x, y)){
					if(MenuData.isOnline()){
						OnlinePage.gameEndBack();
						Vect v = new Vect();
						v.addElement("SpielEndeTool");
						v.addElement(1);
						// Sent to all four seats whatever the player count; value 1 means back,
						// value 2 means repeat.
						for(int i=0;i<4;i++)
							Nativ.sendData(i, 20001, v);
					}else
						MenuMaster.setPage(0);
				}else
					if(contRect!=null&&contRect.contains(x, y)){
						if(MenuData.isOnline()){
							Vect v = new Vect();
							v.addElement("SpielEndeTool");
							v.addElement(2);
							for(int i=0;i<4;i++)
								Nativ.sendData(i, 20001, v);
						}else{
							game.reset();
							MenuData.startGame(1);
						}
					}
				else wertungsMousePressed=!wertungsMousePressed;
			}
		}
		public void updateLineState(int lineNText, int[] isHidden) {
			// Keeps the caller's array itself, so later changes by the caller show on the next
			// repaint; lineNText is not used.
			this.restartState=isHidden;
			repaint();
		}
	}
}
