package de.nornelin.game;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable{
	protected static int KB_KARTEN_UP_Y;
	protected static int KB_KARTEN_DOWN_Y;

	/**
	 * A queued game event. For piece events, element 0 of each data array is passed to
	 * PieceFactory, and the whole array to setComplete.
	 */
	class HistoryElement {
		int eventType;
		Object oldData[];
		Object newData[];

		public HistoryElement(int eventType, Object[] oldData, Object[] newData) {
			super();
			this.eventType = eventType;
			this.oldData = oldData;
			this.newData = newData;
		}
	}
	
	AcceptRefuseWindow accRefWindow;
	Board board;
	BorderView borderView;
	private boolean finishedOnline;
	public KingdomBuilderGame game;
	List<NativAnimation> gea;
	int[] quadranten;
	private long toolTipTicker;
	ZoomView zoomView;
	public boolean tutorial = false;
	boolean rep = true;
	int plaettchenDelta = 0;
	UIPlayer uips[];
	KartenView kartenView;
	Wertung wertungsView;
	boolean handled = false;
	double scale = 1;
	GraphObject gameEndAnimationLast = null;
	int connectionMapping[] = new int[]{-1,-1,-1,-1};
	boolean skipWertung = false;
	boolean stopWertung = false;
	int iAmId = -1;

	Vector<HistoryElement> history = new Vector<HistoryElement>();
	List<GraphObject> locatedObjects = new ArrayList<GraphObject>();
	List<GraphObject> locatedObjectsToAdd = new ArrayList<GraphObject>();
	List<GraphObject> locatedObjectsToRemove = new ArrayList<GraphObject>(); 
	double pulse = 0.;
	GraphObject[] playerGelaendekarte = new GraphObject[4];
	GraphObject nextButton = null;
	int gelaendekartenStapelSize = 0;
	boolean gameEndAnimationRunning = false;
	boolean hideWertung = false;
	int[] gameEndPointsStep = null;
	boolean wertungsMousePressed;
	float wertungsAlpha;
	float kartenAlpha;
	String[] sounds;
	int zoomMode;
	UIChatBtn[] chatButtons;
	UIWertungBtn[] wertungButtons;
	protected boolean kartenOpen;
	protected boolean downSwipeStarted;
	protected int downSwipe;
	protected int downSwipeY;
	protected int downSwipeAnimationY;
	protected int downSwipeDir;
	protected int uipsScrollMode;
	protected boolean uipsScrollModeActive;
	protected boolean uipsAutoScrollModeActive;
	protected int uipsScrollValue;
	protected int[] uipsScroll;
	private int[] toolTipArr;
	boolean abgebrochen;
	private int oldAnzMitspieler;
	long relayoutTime;
	private Image[] kbQuadranten;

	/**
	 * One animation tick. Any exception is printed, so the next tick runs as usual.
	 */
	public void rundo() {
		try{
			rep = false;
			handled = false;
			if(accRefWindow != null && accRefWindow.isVisible() && !MenuData.isOnline()) {
				accRefWindow.updateAcceptRefuse(-1, "", false);
			}
		// The local copy is filled with Integer.MIN_VALUE so that every slot differs on the first
		// comparison below, and each quadrant image gets loaded once.
		if(quadranten == null && game != null && game.getQuadranten() != null){
			quadranten = new int[game.getQuadranten().length];
			for (int i = 0; i < quadranten.length; i++) {
				quadranten[i]  = Integer.MIN_VALUE;
				}
		}
		if(quadranten != null && game.getQuadranten() != null){
			int[] quadranten = game.getQuadranten();
			for (int i = 0; i < this.quadranten.length; i++) {
				if(quadranten[i] != this.quadranten[i]){
					// The image array is only changed while holding its own lock. Code that reads
					// it should take the same lock.
					synchronized (kbQuadranten) {
						rep = true;
						boolean g = false;
						// The image of the slot's previous quadrant is unloaded only if no slot in
						// the new set still uses that value. When two quadrants swap places, both
						// images stay loaded.
						for(int v : quadranten)
							if(this.quadranten[i] == v)
								g = true;
						if(!g && getQudrantenIndex(this.quadranten[i]) >= 0){
							unloadImageLocal(kbQuadranten[getQudrantenIndex(this.quadranten[i])].name);
							kbQuadranten[getQudrantenIndex(this.quadranten[i])] = null;
						}
						if(kbQuadranten[getQudrantenIndex(quadranten[i])] == null)
							kbQuadranten[getQudrantenIndex(quadranten[i])] = getImageLocal(getQudrantenName(quadranten[i]), true);
					}
					this.quadranten[i] = quadranten[i];
				}
			}
		}

		// relayoutTime is a deadline in milliseconds. 0 means no relayout is pending.
		if(relayoutTime > 0 && relayoutTime < System.currentTimeMillis()){
			relayoutTime = 0;
			layoutChat();
		}

		// Queued adds are applied before queued removes, so an object queued for both ends up
		// removed.
		while(locatedObjectsToAdd.size() > 0) {
			locAdd(locatedObjectsToAdd.remove(0));
		}
		while(locatedObjectsToRemove.size() > 0) {
			locRemove(locatedObjectsToRemove.remove(0));
		}
		// The tooltip appears 1000 ms after toolTipTicker was set. The value -1 disarms it.
		if(toolTipTicker > 0 && System.currentTimeMillis() - 1000 > toolTipTicker){
			setToolTip(toolTipArr[0], toolTipArr[1], toolTipArr[2]);
			toolTipTicker = -1;
		}
		
		boolean delayed = false;
		// A game-end event (type 10) at the head of the queue is held back until the board has
		// zoomed out to minScale. It is only peeked here, not removed, so this check repeats every
		// tick until scaling out is done. In zoomMode 2 the event is not held.
		if(!delayed && !history.isEmpty() && history.get(0).eventType == 10 && zoomMode != 2 && (board.scale != board.minScale || board.scalingOut)){
			if(!board.scalingOut)
				board.scaleOut();
			delayed = true;
		}

		if(oldAnzMitspieler != game.anzMitspieler){
			oldAnzMitspieler = game.anzMitspieler;
			layout();
		}

		// At most one history event is taken per tick. No event is taken while a game-end
		// animation runs, or after an online game has finished.
		if (!delayed && !history.isEmpty() && !handled && !gameEndAnimationRunning && !finishedOnline) {
			HistoryElement e = history.remove(0);
			// When no game is running, only types 0, 1, 2 and 10 are handled. Every other event is
			// logged and dropped.
			if(!game.isRunningGame() && e.eventType != 0 && e.eventType != 2 && e.eventType != 1 && e.eventType != 10)
				System.err.println("Verwerfe Event-Typ: " + e.eventType + " Phase:"+game.getPhase() + " Laufendes Spiel: " + game.isRunningGame());
			else
			switch (e.eventType) {
			case 0:
			{
				if(game.phase != 1) {
					if(zoomMode != MenuData.zoomMode) {
						zoomMode = MenuData.zoomMode;
						zoomView.repaint();
					}
				}
				
				if(MenuData.isOnline()) {
					relayoutTime = System.currentTimeMillis() + 1000;
				}

				for(int i = 0; i < chatButtons.length; i++) {
					chatButtons[i].setVisibleState(false);
				}
				
				if(MenuData.isOnline()) {
					KiBuChatField[] chats = MenuMaster.chats;
					boolean g = false;
					for(int i = 0; i < chats.length; i++) {
						// connectionMapping maps a seat to a chat index, and -1 means no chat. If
						// no seat has a chat, chats are matched to seats by index.
						if(connectionMapping[i] > -1) {
							int c = connectionMapping[i];
							UIChatBtn b = chatButtons[i];
							
							if(chats[c] != null) {
								chats[c].setRotateScale(0.05d, 0.05d, 0d);
								chats[c].setAlpha(0);
								chats[c].setCenter(b.getCenter());
								chats[c].setVisibleState(false);
								b.setVisibleState(true);
								g = true;
							}
						}
					}
					if(!g){
						for(int i = 0; i < chats.length; i++) {
							UIChatBtn b = chatButtons[i];
							if(chats[i] != null) {
								chats[i].setRotateScale(0.05d, 0.05d, 0d);
								chats[i].setAlpha(0);
								chats[i].setCenter(b.getCenter());
								chats[i].setVisibleState(false);
								b.setVisibleState(true);
							}
						}
					}
				} else {
					// Offline, this player is the active player, or seat 0 if there is none.
					iAmId = game.getActivePlayer() != null ? game.getActivePlayer().pos : 0;
				}
	
				while(locatedObjects.size() > 0) {
					locRemove(locatedObjects.get(0));
				}
				List<int[]> l = new ArrayList<int[]>();
				for (int i = 0; i < game.getAnzMitspieler(); i++) {
					Player p = game.getPlayerAt(i);
					List<Figur> locatedSiedlungen = p.getLocatedSiedlungen();
					for (Figur f : locatedSiedlungen) {
						if(f.getX() > -1 && f.getY() > -1) {
							// Object code layout: bits 24 and up hold the settlement rotation,
							// bits 8-15 hold the owner position plus 1, and the low byte 1 marks a
							// settlement. For example, rotation 2 and position 1 give 0x02000201.
							int obj = (getSiedlungRotation(f) << 24) | (((p.getPos() + 1) << 8) | 1);
							l.add(new int[]{obj, f.getX(), f.getY()});
						}
					}
				}
				
				board.setObjects(l);
				
				for (Plaettchen p : game.getPlaettchen()) {
					if(p.getOwner() != null) {
						GraphObject g = createGraphObject((plaettchenToImgPos(p) << 8) | 2, p.getId());
						JvPoint center = getPos(p);
						double rotate = 0;
						if(p.owner == null) {
							g.setCenter(center.x + 34, center.y + 37);
							g.setZ(1);
						} else {
							g.setCenter(center);
							g.setZ(uips[p.owner.getPos()].getZ() + 2);
							rotate = uips[p.owner.getPos()].rotation;
						}
						double s = getScale(p);
						g.setRotateScale(s, s, rotate);
						locAdd(g);
					}
				}
				
				gelaendekartenStapelSize = game.getAnzGelaendekartenStapel();
				
				for (int i = 0; i < 4; i++) {
					if (playerGelaendekarte[i] == null) {
						// Terrain card code layout: bits 24-31 hold the slot, bits 16-23 hold a
						// random value from 0 to 14, bits 8-15 hold the image (1 is the back), and
						// the low byte 3 marks the card. One object per slot is created here and
						// then reused.
						playerGelaendekarte[i] = createGraphObject(
								(i << 24) | (KingdomBuilderGame.getRandGen().nextInt(15) << 16) | (0x01 << 8) | 3,
								Integer.MAX_VALUE);
					}
					playerGelaendekarte[i].setVisibleState(false);
					// Face 1 is the card back. A face is shown only for the current player or for
					// iAmId, as the card value plus 2. The back is turned a further 180 degrees.
					int g = 1;
					if(i < game.getAnzMitspieler() && game.isRunningGame() && (game.getCurrentPlayer().getPos() == i || iAmId == i)) {
						g = game.getPlayerAt(i).getGelaendeKarte() + 2;
					}
					double scale = uips[i].scale;
					JvPoint p = getHandLocationGelaendekarte(i);
					double rotate = 90 + uips[i].rotation + (g == 1 ? 180 : 0);
					// Only bits 8-15 are replaced, so the slot and random bits survive.
					playerGelaendekarte[i].setObj((g << 8) | (playerGelaendekarte[i].getObj() &~ 0xFF00));
					playerGelaendekarte[i].setVisibleState(i < game.getAnzMitspieler());
					playerGelaendekarte[i].setCenter(p);
					playerGelaendekarte[i].setRotateScale(scale, scale, rotate);
					if(!locatedObjects.contains(playerGelaendekarte[i])) {
						locAdd(0, playerGelaendekarte[i]);
						playerGelaendekarte[i].setZ(uips[i].getZ() + 5);
					}
				}

				if(!locatedObjects.contains(nextButton)) {
					nextButton.setZ(200);
					locAdd(nextButton);
				}
				// The next button is parked off-screen and reversed. checkNextButton decides
				// whether it shows.
				nextButton.setCenter(1200, -200);
				nextButton.setRevers(true);
				checkNextButton();
				
				Card[] kingdomBuilderKarten = game.getKingdomBuilderKarten();
				kartenView.setCards(kingdomBuilderKarten);
				
				borderView.repaint();
				
				rep = true;
				handled = true;
				board.repaint();

				layout();
				break;
			}
			case 1:
			case 2:
			case 8:
				rep = true;
				break;
			case 3: {
				Figur o = PieceFactory.createFigur(game, null, (Integer)e.oldData[0]);
				Figur n = PieceFactory.createFigur(game, null, (Integer)e.newData[0]);
				o.setComplete(e.oldData);
				n.setComplete(e.newData);
				if(o.getX() != n.getX() || o.getY() != n.getY()){
					// Only figures of type 0 are animated. Other moves leave the event without
					// effect.
					if(!o.isType(0))
						break;
					GraphObject g = createGraphObject((getSiedlungRotation(o) << 24) | (((o.getOwner().getPos() + 1) << 8) | 1), o.getId());
					if(o.getX() > -1 && o.getY() > -1){
						g.setCenter(getPos(o, true));
						g.setRotateScale(board.scale, board.scale, 0d);
					} else {
						g.setCenter(getPos(o, false));
						double scale = board.scale;
						if(o.getOwner() != null)
							scale = uips[o.getOwner().getPos()].scale;
						g.setRotateScale(scale, scale, 0d);
					}
					locAdd(g);
					int obj = (getSiedlungRotation(n) << 24) | (((n.getOwner().getPos() + 1) << 8) | 1);
					
					// The settlement is hidden when its animation ends if its new position is off
					// the board (-1).
					boolean finallyHide = (n.getX() == -1 || n.getY() == -1);

					NativAnimation na1 = new NativAnimation(g);
					na1.setCurve(2);
					na1.setDuration(12);
					if(n.getX() > -1 && n.getY() > -1){
						na1.setCenter(getPos(n, true));
						na1.setRotateScale(board.scale, board.scale, 0d);
						na1.setProperty("BoardPositionEnd", new int[]{ n.getX(), n.getY() });
					} else {
						na1.setCenter(getPos(n, false));
						double scale = board.scale;
						if(n.getOwner() != null)
							scale = uips[o.getOwner().getPos()].scale;

						na1.setRotateScale(scale, scale, 0d);
						if(o.getX() > -1 && o.getY() > -1){
							na1.setProperty("BoardPositionStart", new int[]{ o.getX(), o.getY() });
						}
					}
					na1.setHideAfterAnim(finallyHide);
					g.setObj(obj);
					g.setZ(155);
					g.addAnimation(na1);

					checkNextButton();
					rep = true;
					handled = true;
				}
				break;
			}
			case 4:{
				Plaettchen o = PieceFactory.createPlaettchen(game, null, (Integer)e.oldData[0], -1);
				Plaettchen n = PieceFactory.createPlaettchen(game, null, (Integer)e.newData[0], -1);
				o.setComplete(e.oldData);
				n.setComplete(e.newData);
				if(o.getX() != n.getX() || o.getY() != n.getY()){
					GraphObject g = null;
					for (GraphObject gg : locatedObjects) {
						if(gg.getId() == o.getId()){
							g = gg;
						}
					}
					if(g == null){
						// A tile that just gained an owner and has no graphic yet is created at
						// its supply position, offset by board.co(34) and board.co(37).
						if (n.getOwner() != null && o.getOwner() == null) {
							g = createGraphObject((plaettchenToImgPos(o) << 8) | 2, o.getId());
							JvPoint center = getPos(o, false, true);
							g.setCenter(center.x + board.co(34), center.y + board.co(37));
							g.setZ(1);
							double scale = getScale(o);
							g.setRotateScale(scale, scale, 0d);
							locAdd(g);
						} else {
							// Without a graphic for the tile, the event is abandoned after sending
							// action 700.
							System.err.println("GraficObject-Plaettchen mit ID " + o.getId() + " nicht gefunden.");
							sendAction(700, -1, -1);
							break;
						}
					}
					boolean finallyHide = n.getOwner() == null && (n.getX() == -1 || n.getY() == -1);
					
					Player p = null;
					if(n.getOwner() != null)
						p = n.getOwner();
					else 
						p = o.getOwner();
					// The owner's other tiles are re-laid out over 35 ticks. The moving tile
					// starts 20 ticks later.
					for (int i = 0; i < p.plaettchen.size(); i++) {
						Plaettchen pl = p.plaettchen.elementAt(i);
						if(pl.getId() == n.getId()
								|| pl.getId() == o.getId()
								)
							continue;
						GraphObject graphObject = null;
						for (GraphObject gx : locatedObjects) {
							if(gx.getId() == pl.getId()){
								graphObject = gx;
							}
						}
						graphObject.setObj((plaettchenToImgPos(pl) << 8) | 2);
						
						double scale = getScale(pl);
						double rotation = uips[p.getPos()].rotation;
						NativAnimation na = new NativAnimation(graphObject);
						na.setCurve(2);
						na.setDelay(0);
						na.setDuration(35);
						na.setCenter(getPos(pl));
						na.setRotateScale(scale, scale, rotation);
						na.setHideAfterAnim(false);
						graphObject.addAnimation(na);
					}
					int obj = (plaettchenToImgPos(o) << 8) | 2;
					int nobj = (plaettchenToImgPos(n) << 8) | 2;
					
					// A tile with a new owner is drawn 3 above that owner's panel. One without an
					// owner is drawn at z 155.
					g.setZ(n.getOwner() != null ? uips[n.getOwner().getPos()].getZ() + 3 : 155);
					
					double scale = getScale(n);
					double rotation = uips[p.getPos()].rotation;
					
					NativAnimation na = new NativAnimation(g);
					na.setCurve(2);
					na.setDelay(20);
					na.setDuration(35);
					na.setCenter(getPos(n));
					na.setRotateScale(scale, scale, rotation);
					na.setHideAfterAnim(finallyHide);
					if(MenuData.sound.toggle == -1)
						na.setProperty("startsound", sounds[3]);
					na.setProperty("startobject", obj);
					na.setProperty("endobject", nobj);
					g.addAnimation(na);
					rep = true;
					handled = true;
				} else {
					// same position: only the used state or the owner changed
					if(o.isUsed() == n.isUsed() && o.getOwner() == n.getOwner() || n.getX() != -1 && n.getY() != -1)
						break;
					GraphObject g = null;
					for (GraphObject gg : locatedObjects) {
						if(gg.getId() == n.getId()){
							g = gg;
							break;
						}
					}
					if(g == null)
						break;
					double rotation = 0;
					double scale = getScale(n);
					if(n.getOwner() != null){
						relax(n.getOwner(), false);
						rotation = uips[n.getOwner().getPos()].rotation;
					}
					int obj = (plaettchenToImgPos(o) << 8) | 2;
					int nobj = (plaettchenToImgPos(n) << 8) | 2;
					boolean finallyHide = o.getOwner() != null && n.getOwner() == null;
					
					NativAnimation na1 = new NativAnimation(g);
					na1.setCurve(1);
					// plaettchenDelta is counted down by one per tick at the end of rundo and
					// never goes below 0.
					na1.setDelay(plaettchenDelta);
					na1.setDuration(17);
					na1.setRotateScale(0.05, scale, rotation);
					na1.setHideAfterAnim(false);
					na1.setType(1);
					
					NativAnimation na = new NativAnimation(g);
					na.setCurve(2);
					na.setDelay(0);
					na.setDuration(17);
					na.setRotateScale(scale, scale, rotation);
					na.setHideAfterAnim(finallyHide);
					na.setFollowOnAnimation(na1);
					na.setType(1);

					// Alpha starts at 0.99 so the 17-tick alpha animation has a change to run
					// toward 1. That animation carries the switch to the new image as its
					// endobject.
					g.setAlpha(0.99f);
					NativAnimation naalpha = new NativAnimation(g);
					naalpha.setDelay(0);
					naalpha.setDuration(17);
					naalpha.setAlpha(1f);
					naalpha.setProperty("endobject", nobj);
					naalpha.setType(1);
					g.addAnimation(naalpha);

					g.addAnimation(na1);

					g.addAnimation(na);
					rep = true;
					handled = true;
				}
				break;
			}
			case 5:
				checkNextButton();
				break;
			case 6:
				iAmId = game.getActivePlayer() != null ? game.getActivePlayer().getPos() : 0;
				board.scaleOut();
				// With scrollable panels, they scroll automatically to an active player that is
				// not controlled by the computer.
				if(uipsScrollMode > 0 && game.getActivePlayer() != null && !game.getActivePlayer().isKI()) {
					uipsScrollValue = uipsScroll[game.getActivePlayer().getPos()];
					uipsAutoScrollModeActive = true;
				}
				rep = true;
				break;
			case 7:{
				// Data arrays longer than 1 carry a tile. Sound 12 plays for the old tile and
				// sound 11 for the new one, each only while that tile is unused.
				if(e.oldData.length > 1){
					Plaettchen o = PieceFactory.createPlaettchen(game, null, (Integer)e.oldData[0], -1);
					o.setComplete(e.oldData);
					relax(o.getOwner(), false);
					if(!o.isUsed()) playSound(12);
				}
				if(e.newData.length > 1){
					Plaettchen n = PieceFactory.createPlaettchen(game, null, (Integer)e.newData[0], -1);
					n.setComplete(e.newData);
					relax(n.getOwner(), true);
					if(!n.isUsed()) playSound(11);
				}
				rep = true;
			}
				break;
			case 10:
				// finishedOnline stops all further event handling in this view.
				if(MenuData.online)
					finishedOnline = true;
				repaint();
				// spielEnde is called only for offline games that were not aborted.
				if(!abgebrochen && !MenuData.online)
					MenuData.spiel.spielEnde(game);
				updateGameEndData();
				board.scaleOut();
				gea = createGameEndAnimation();
				if(zoomMode != 2) {
					zoomMode = 2;
					zoomView.repaint();
				}
				if(gea.size() > 0) {
					gameEndAnimationLast = (GraphObject)gea.get(gea.size() - 1).view;
					gameEndAnimationRunning = true;
					for (int i = 0; i < wertungButtons.length; i++) {
						wertungButtons[i].setVisibleState(!tutorial);
					}
					hideWertung = false;
					gameEndPointsStep = new int[game.getAnzMitspieler()];
					for (int i = 0; i == gameEndPointsStep.length; i++) {
						gameEndPointsStep[i] = game.getPlayerAt(i).getPunkte();
					}
					break;
				}
				gameEndAnimationRunning = false;
				for (int i = 0; i < wertungButtons.length; i++) {
					wertungButtons[i].setVisibleState(false);
				}
				hideWertung = false;
				break;
			case 11:
			{
				int beforeCard = (Integer)e.oldData[0];
				int afterCard = (Integer)e.newData[0];
				int dataCard = (Integer)e.newData[1];
				int newCard = 1;
				if(dataCard == -1)
					newCard = 1;
				else
					newCard = dataCard + 2;
				int playerId = beforeCard > -1 ? beforeCard : afterCard;
				// Animates only when there is a holder and one of these is true: the holder is
				// this player, the holder changed, or this player's card differs from the new one.
				if(playerId > -1 && (playerId == iAmId || beforeCard != afterCard || game.getPlayerAt(iAmId).getGelaendeKarte() != newCard - 2)) {
					JvPoint sourcePos = getStackLocationGelaendekarte();
					int rotation = 0;
					double sourceScale = 0.3;
					// Clears bits 8-23 and keeps the slot and the low byte. It then sets a new
					// random value and the image, which is the card plus 2 (card 3 gives image 5)
					// or 1 when newData[1] is -1.
					int desto = (playerGelaendekarte[playerId].getObj() &~ 0xFFFF00) | (KingdomBuilderGame.getRandGen().nextInt(15) << 16) | (newCard << 8);
					// Without a new holder, the card flies back to the stack at scale 0.3 and
					// rotation 0.
					if(afterCard > -1){
						sourceScale = uips[afterCard].scale;
						playerGelaendekarte[playerId].obj = desto;
						sourcePos = getHandLocationGelaendekarte(afterCard);
						rotation = (int) uips[afterCard].rotation + 90 + (newCard == 1 ? 180 : 0);
					}
					playerGelaendekarte[playerId].setZ(uips[playerId].getZ() + 2);
					NativAnimation na = new NativAnimation(playerGelaendekarte[playerId]);
					na.setCurve(3);
					na.setDuration(30);
					na.setCenter(sourcePos);
					na.setRotateScale(sourceScale, sourceScale, rotation);
					na.setProperty("startobject", desto);
					playerGelaendekarte[playerId].addAnimation(na);
				}
			}
				break;
			case 13:
				gelaendekartenStapelSize = (Integer)e.newData[0];
				borderView.repaint();
				break;
			default:
				break;
			}
		}
		// pulse runs from 0 to 1 in steps of 0.03, about 34 ticks per cycle.
		pulse += 0.03;
		if(pulse >= 1)
			pulse = 0;

		if(game.isPhase(1) && !gameEndAnimationRunning){
			if(wertungsMousePressed && wertungsAlpha > 0)
				wertungsAlpha = Math.max(0, wertungsAlpha - 0.15f);
			else if(!wertungsMousePressed && wertungsAlpha < 1f)
				wertungsAlpha = Math.min(1, wertungsAlpha + 0.15f);
			Rectangle r2 = board.frame;
			// The scoring view eases in or out by 0.15 per tick. While the mouse is pressed it
			// slides away. In other phases it is parked just above the board frame.
			wertungsView.setCenter(r2.x + (r2.width / 2), r2.y + (int)ease(wertungsAlpha, 0, r2.height, 1) - (r2.height / 2));
		} else {
			Rectangle r2 = board.frame;
			wertungsView.setCenter(r2.x + (r2.width / 2), r2.y - (r2.height / 2));
		}
		// Zooms out when zoomMode is 2 and the board is not at minScale, or when zoomMode is 0, no
		// touch is active and a zoom-in started more than 3000 ms ago.
		if(zoomMode == 2 && board.scale != board.minScale || zoomMode == 0 && board.view.activeTouchID1 == -1
				&& board.scaleInStart > 0 && board.scaleInStart < System.currentTimeMillis() - 3000){
			board.scaleInStart = 0;
			board.scaleOut();
		}
		
		if (downSwipe > -1 && downSwipeDir == 0 && downSwipeStarted) {
			kartenAlpha = 0f;
			kartenView.setCenter(borderView.getCenter().getX(), downSwipeY);
		} else if (downSwipeDir != 0) {
			// After release, the card panel eases toward its end position over 10 ticks. When it
			// gets there, kartenOpen records whether it went down.
			kartenAlpha += 0.1;
			if (kartenAlpha >= 1) {
				kartenAlpha = 0f;
				kartenOpen = downSwipeDir == 1;
				downSwipeDir = 0;
				downSwipe = -1;
			} else {
				if (downSwipeDir == 1)
					downSwipeY = downSwipeAnimationY + (int) ease(kartenAlpha, 0, borderView.edges[1] + KB_KARTEN_DOWN_Y - borderView.edges[1] - downSwipeAnimationY, 1);
				if (downSwipeDir == -1)
					downSwipeY = downSwipeAnimationY - (int) ease(kartenAlpha, 0, downSwipeAnimationY - KB_KARTEN_UP_Y, 1);
				kartenView.setCenter(borderView.getCenter().getX(), downSwipeY);
			}
		}
		
		// Each tick a panel moves two thirds of its remaining distance, and at least 1 pixel. For
		// example, 30 px left gives steps of 20, 6, 2, 1 and 1. The panel's terrain card (unless
		// it is flying) and its tiles move by the same amount.
		if(uipsScrollMode > 0 && (uipsScrollModeActive || uipsAutoScrollModeActive)) {
			Dimension ss = MenuMaster.getScreenSize();
			boolean noMove = true;
			if (ss.width > ss.height) {
				int updated = -1;
				int dif = 0;
				// In landscape, the left panel (index 0) scrolls when the scroll value lies in the
				// left half of the screen. The right panel (index 3) scrolls only with four
				// players.
				if (uipsScrollValue < ss.width / 2) {
					int sz =(int)(100.0 * uips[0].scale) - 1;
					int nSize = uipsScroll[1] - uipsScroll[0];
					int tY = uips[0].getCenter().getY();
					int mOff = uipsScroll[0] - uipsScrollValue;
					int mPos = (int)(uipsScroll[0] + 100.0 * uips[0].scale * ((float)mOff / (float)nSize));
					if(mPos > uipsScroll[0])
						mPos = uipsScroll[0];
					else if(mPos < uipsScroll[1] - sz)
						mPos = uipsScroll[1] - sz;
					int cX = uips[0].getCenter().x;
					
					if(mPos != cX) {
						noMove = false;
						dif = (int)((mPos - cX) / 1.5);
						if(dif == 0) {
							if(mPos < cX) dif  = -1;
							else dif = 1;
						}
						uips[0].setCenter(cX + dif, tY);
						updated = 0;
					}
					System.err.println(mPos + " " + nSize + "/" + mOff);
				} else if (game.getAnzMitspieler() == 4) {
					int sz =(int)(100.0 * uips[3].scale) - 1;
					int nSize = uipsScroll[3] - uipsScroll[2];
					int tY = uips[3].getCenter().getY();
					int mOff = uipsScroll[3] - uipsScrollValue;
					int mPos = (int)(uipsScroll[3] + 100.0 * uips[3].scale * ((float)mOff / (float)nSize));
					if(mPos < uipsScroll[3])
						mPos = uipsScroll[3];
					else if(mPos > uipsScroll[2] + sz)
						mPos = uipsScroll[2] + sz;
					int cX = uips[3].getCenter().x;

					if(mPos != cX) {
						noMove = false;
						dif = (int)((mPos - cX) / 1.5);
						if(dif == 0) {
							if(mPos < cX) dif  = -1;
							else dif = 1;
						}
						uips[3].setCenter(cX + dif, tY);
						updated = 3;
					}
					System.err.println(mPos + " " + nSize + "/" + mOff);
				}
				if(updated > -1) {
					if(!playerGelaendekarte[updated].isFlying()){
						JvPoint c2 = playerGelaendekarte[updated].getCenter();
						playerGelaendekarte[updated].setCenter(c2.x + dif, c2.y);
					}
					Player px = game.getPlayerAt(updated);
					for (int i = 0; i < px.plaettchen.size(); i++) {
						int id = px.plaettchen.get(i).getId();
						for (GraphObject go : locatedObjects) {
							if(go.id == id) {
								JvPoint c2 = go.getCenter();
								go.setCenter(c2.x + dif, c2.y);
							}
						}
					}
				}
			} else {
				// In portrait, panels 1 to n-1 scroll vertically. Each one is clamped so it never
				// goes above its own rest position in uipsScroll.
				int cX = uips[0].getCenter().getX();
				int mPos = uipsScroll[1] - uipsScrollValue;
				int nSize = uipsScroll[1] - uipsScroll[0];
				for (int i = 1; i <= game.anzMitspieler - 1; i++) {
					int mPos2 = uipsScroll[i] - uipsScrollValue;
					if(mPos2 < 0)
						mPos2 = 0;
					else if(mPos2 > nSize)
						mPos2= nSize;
					int nPos2 = (int)(uipsScroll[i - 1] + 100.0 * uips[0].scale * ((float)mPos2 / (float)nSize));
					if(nPos2 < uipsScroll[i])
						nPos2 = uipsScroll[i];
					
					int pcY = uips[i].getCenter().getY();
					if(nPos2 != pcY) {
						noMove = false;

						int dif = (int)((nPos2 - pcY) / 1.5);
						if(dif == 0) {
							if(nPos2 < pcY) dif  = -1;
							else dif = 1;
						}

						uips[i].setCenter(cX, pcY + dif);
						if(!playerGelaendekarte[i].isFlying()){
							JvPoint c2 = playerGelaendekarte[i].getCenter();
							playerGelaendekarte[i].setCenter(c2.x, c2.y + dif);
						}
						Player px = game.getPlayerAt(i);
						for (int j = 0; j < px.plaettchen.size(); j++) {
							int id = px.plaettchen.get(j).getId();
							for (GraphObject go : locatedObjects) {
								if(go.id == id) {
									JvPoint c2 = go.getCenter();
									go.setCenter(c2.x, c2.y + dif);
								}
							}
						}
					}
				}
			}
			// Auto-scrolling ends on the first tick in which no panel moved.
			if(noMove)
				uipsAutoScrollModeActive = false;
			
			// A visible next button that is not flying follows this player's hand position.
			if(!nextButton.isRevers() && !nextButton.isFlying()) {
				JvPoint hlgk = getHandLocationGelaendekarte(iAmId);
				JvPoint hd = null;
				if((int)uips[0].rotation == 0) 
					hd = new JvPoint(hlgk.x + (int)(8 * uips[0].scale), hlgk.y - (int)(28 * uips[0].scale));
				else {
					JvPoint sp = convertToScreenFromPlayer(iAmId, 20, 250);
					hd = new JvPoint(hlgk.x, sp.y);
				}
				nextButton.setCenter(hd);
			}
		}

		// Each game-end animation counts its delay down by one per tick. At 0 its view is added
		// and the animation starts. A negative delay means it has already started, or it was
		// cancelled.
		if(gea != null && !tutorial){
			if(skipWertung) {
				skipWertung = false;
				
				// Skipping jumps to the first pending animation whose low byte is 11. All delays
				// are shifted so it starts this tick. Points from skipped animations with low byte
				// 8 are added to gameEndPointsStep, indexed by bits 8-15.
				NativAnimation sep = null;
				for (NativAnimation na : gea) {
					if((((GraphObject)na.view).obj & 0xFF) == 11 && na.getDelay() >= 0) {
						sep = na;
						break;
					}
				}
				int finalDelay = 0;
				if(sep == null) {
					finalDelay = (int)gea.get(gea.size() - 1).getDelay() + 1;
					// Also keine Siegespunkteanimationen mehr... Ausblenden
					finishGameEndAnimation();
				} else {
					finalDelay = (int)sep.getDelay();
				}
				for (NativAnimation na : gea) {
					int del = (int)na.getDelay();
					// Animations that are still running (started but not finished) are faded out
					// over 5 ticks.
					if(del < 0 && del + na.getDuration() > 0) {
						NativAnimation na1 = new NativAnimation(na.view);
						na1.setAlpha(0);
						na1.setDuration(5);
						na1.setType(1);
						na1.view.addAnimation(na1);
					}
					if(del >= 0 && del < finalDelay) {
						GraphObject go = (GraphObject)na.view;
						if((go.obj & 0xFF) == 8) {
							gameEndPointsStep[(go.obj >> 8) & 0xFF]++;
						}
					}
					na.setDelay(del - finalDelay);
				}
				for (int i = 0; i < uips.length; i++) {
					uips[i].repaint();
				}
			}
			if(stopWertung) {
				stopWertung = false;
				for (NativAnimation na : gea) {
					int del = (int)na.getDelay();
					if(del < 0 && del + na.getDuration() > 0) {
						NativAnimation na1 = new NativAnimation(na.view);
						na1.setAlpha(0);
						na1.setDuration(5);
						na1.setType(1);
						na1.view.addAnimation(na1);
					}
					// A delay of -1 keeps every animation from starting again.
					na.setDelay(-1);
				}
				finishGameEndAnimation();
			} else {
				for (NativAnimation na : gea) {
					if(na.getDelay() == 0) {
						locAdd((GraphObject)na.view);
						na.view.addAnimation(na);
					}
					na.setDelay(na.getDelay() - 1);
				}
			}
		}
		
		if(plaettchenDelta > 0)
			plaettchenDelta--;

		// The repaint happens only when some step set rep, and rep is cleared afterwards.
		if(rep) {
			board.repaint();
			repaint();
			rep = false;
		}
	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
