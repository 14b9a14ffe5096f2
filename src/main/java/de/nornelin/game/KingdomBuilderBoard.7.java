package de.nornelin.game;

import de.nornelin.gen.Button;
import de.nornelin.gen.ChatField;
import de.nornelin.gen.DefaultAcceptRefuseWindow;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {

	public static final int[] plaettchenImgPos = new int[] { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26 };

	public static final int[] kartenImgPos;
	public static final int[] kbKartenImgPos;
	public static final int[] sonstImgPos;

	public static final int[] facesPos;
	public static final int[] facesBorderPos;
	public static final Rectangle[] facesHexRects;
	public static final Dimension facesBorderDim;

	public KingdomBuilderGame game;
	public boolean tutorial = false;
	private Image[] kbOrgImg;
	private Image[] kbFiguren;
	private Image[] kbFigurenOrg;
	private Image[] kbPlaettchen;
	private Image[] kbKarten;
	private Image[] kbSonst;
	private Image[] kbFaces;
	private Image[] kbNames;
	private Image[] kbWertungFaces;
	MSpiel spiel;
	Wertung wertungsView;
	List<List<List<List<Hexagon>>>> gameEndHighlights;
	List<List<List<Integer>>> gameEndPoints;

	Board board;

	class Board extends JavaView {
		Dimension topLeft = new Dimension(10, 52); // felder vor dem spielbrett
		Dimension bottomReight = new Dimension(10, 12);
		Dimension fieldDimension = new Dimension(804, 704); // feld mit allen Hexaegonen
		BoardView view;

		static final long SCALE_OUT_DELAY = 3000;
		long scaleInStart = 0;
		boolean scalingOut = false;
		float scale = 1.0f;
		float minScale = 1.f;
		float maxScale = 1.f;
		float prefScale = 1.f;

		public Board() {
			super(new Rectangle(0, 0, 824, 714));
			setCenter(512, 384);
			view = new BoardView();
			addView(view);
			view.setCenter(412, 357);
			layout();
		}

		public void draw(Object _c) {

			Nativ.setColor(_c, 0xffff00);
			Nativ.drawImage(_c, "texturebg.jpg", 0, 40, getWidth(), getHeight() - 40);
		}

		public void layout() {

			float fHeight = getHeight() - topLeft.height - bottomReight.height;
			float fWidth = getWidth() - topLeft.width - bottomReight.width;
			maxScale = 12.0f / (fieldDimension.width / Nativ.getDensity());
			minScale = Math.min(fWidth / fieldDimension.width, fHeight / fieldDimension.height);
			prefScale = fWidth < fHeight ? fWidth : fHeight;
			prefScale = prefScale / (1000 / 4);
			if (prefScale < minScale)
				prefScale = minScale;
			if (prefScale > maxScale)
				prefScale = maxScale;

			scaleOut();
			view.hideToolTip(aktToolTip);
			repaint();
		}

		void clearObjects() {
			view.objects.clear();
		}

		void addObject(int[] obj) {
			if (obj == null)
				return;
			for (int i = 0; i < view.objects.size(); i++) {
				int[] oo = view.objects.get(i);
				if (oo[1] == obj[1] && oo[2] == obj[2])
					return;
			}
			view.objects.add(obj);
			repaint();
		}

		void removeObject(int[] obj) {
			if (obj == null)
				return;
			for (int i = 0; i < view.objects.size(); i++) {
				int[] oo = view.objects.get(i);
				if (oo[1] == obj[1] && oo[2] == obj[2]) {
					view.objects.remove(i);
					repaint();
					return;
				}
			}
		}

		void setObjects(List<int[]> objects) {
			view.objects.clear();
			view.objects.addAll(objects);
			repaint();
		}

		int co(int coord) {
			return (int) (coord * scale);
		}

		public void repaint() {
			super.repaint();
			view.repaint();
		}

		void scaleOut() {
			if (KingdomBuilderBoard.this.getBoard() != null) {

				JvPoint zoomOutPoint = new JvPoint(topLeft.width + (getWidth() - topLeft.width - bottomReight.width) / 2,
						topLeft.height + (getHeight() - topLeft.height - bottomReight.height) / 2);
				if (KingdomBuilderBoard.this.getBoard().scale != minScale) {

					KingdomBuilderBoard.this.startBoardScale(minScale, zoomOutPoint, "scalingOut", true);
					scalingOut = true;
				} else {
					KingdomBuilderBoard.this.getBoard().view.checkScrollPos(zoomOutPoint, minScale);
					KingdomBuilderBoard.this.getBoard().view.setCenter(zoomOutPoint);
				}
			}
		}

	}

	class BoardView extends JavaView {
		Vector<int[]> objects = new Vector<int[]>();
		long activeTouchID1 = -1;
		long activeTouchID2 = -1;
		JvPoint touchPos1 = null;
		JvPoint touchPos2 = null;
		JvPoint scrollPos = null;
		boolean scrollStarted = false;
		float distance = 0.0f;
		boolean scaleStarted = true;
		float startScale = 1.0f;
		JvPoint scaleStartAt = new JvPoint();
		JvPoint highlightHexPos = null;

		public BoardView() {
			super(new Rectangle(0, 0, 824, 714));
			setCenter(512, 384);
			layout();
		}

		public void animationFinished(NativAnimation nAnim) {
			super.animationFinished(nAnim);
			if (nAnim.getProperty("scalingOut") != null) {

				getBoard().scalingOut = false;
			}

		}

	}

	GraphObject[] playerGelaendekarte = new GraphObject[4];
	GraphObject nextButton = null;

	boolean abgebrochen;
	double scale = 1;
	int[] connectionMapping = new int[] { -1, -1, -1, -1 }; // index= playerpos // value= connectionid
	int iAmId = -1;
	List<GraphObject> locatedObjects = new ArrayList<GraphObject>();

	public void runs() {
		for (int i = 0; i < 4; i++) {
			// object id packs the player position and a random card index
			playerGelaendekarte[i] = createGraphObject(i << 24 | KingdomBuilderGame.getRandGen().nextInt(15) << 16
					| 0x100 | 3, Integer.MAX_VALUE);
			playerGelaendekarte[i].setVisibleState(false);
		}
		nextButton = createGraphObject(4, Integer.MAX_VALUE);
		nextButton.setCenter(1200, -200);
		if (game.isPhase(1)) {
			updateGameEndData();
		}
	}

	public synchronized void scalePics() {

		kbFiguren = new Image[kbFigurenOrg.length];
		kbFiguren[0] = kbFigurenOrg[0];
		for (int p = 0; p < kbFigurenOrg.length; p++) {
			Image im = kbFigurenOrg[p];
			kbFiguren[p] = im;
		}

		kbPlaettchen = new Image[plaettchenImgPos.length];
		for (int i = 0; i < plaettchenImgPos.length; i++) {
			kbPlaettchen[i] = kbOrgImg[plaettchenImgPos[i]];
		}
		kbKarten = new Image[kartenImgPos.length];
		for (int i = 0; i < kartenImgPos.length; i++) {
			kbKarten[i] = kbOrgImg[kartenImgPos[i]];
		}
		kbSonst = new Image[sonstImgPos.length];
		for (int i = 0; i < sonstImgPos.length; i++) {
			kbSonst[i] = kbOrgImg[sonstImgPos[i]];
		}

		kbFaces = new Image[kbKartenImgPos.length];
		kbNames = new Image[kbKartenImgPos.length];
		kbWertungFaces = new Image[kbKartenImgPos.length];
		for (int i = 0; i < kbKartenImgPos.length; i++) {
			Object of = Nativ.createOffScreen(32, 32);
			Nativ.drawImage(of, kbOrgImg[kbKartenImgPos[i]], facesPos[i * 2] / 2, facesPos[i * 2 + 1] / 2,
					kbOrgImg[kbKartenImgPos[i]].getImgWidth() / 2, kbOrgImg[kbKartenImgPos[i]].getImgHeight() / 2);
			Nativ.storeOffScreen("headDummy" + i);
			Image im = new Image();
			im.name = "headDummy" + i;
			kbFaces[i] = im;

			Object ofName = Nativ.createOffScreen(100, 22);
			Nativ.drawImage(ofName, kbOrgImg[kbKartenImgPos[i]], -50, -17);
			Nativ.storeOffScreen("nameDummy" + i);
			Image namesImg = new Image();
			namesImg.name = "nameDummy" + i;
			kbNames[i] = namesImg;

			Object of2 = Nativ.createOffScreen(facesBorderDim.width, facesBorderDim.height);
			for (Rectangle hexRects : facesHexRects) {
				Nativ.setClip(of2, hexRects.x, hexRects.y, hexRects.width, hexRects.height);
				Nativ.drawImage(of2, kbOrgImg[kbKartenImgPos[i]], facesBorderPos[i * 2], facesBorderPos[i * 2 + 1]);
				Nativ.clearClip(of2);
			}

			Nativ.drawImage(of2, kbOrgImg[sonstImgPos[18]], 0, 0);
			Nativ.storeOffScreen("wertungFace" + i);
			kbWertungFaces[i] = new Image();
			kbWertungFaces[i].name = "wertungFace" + i;

		}
	}

	public void sendAction(int action, int first, int second) {
		if (game.getActivePlayer() != null && !game.isKiPlayerAt(game.getActivePlayer().getPos())) {
			if (!MenuData.isOnline()) {
				int pos = game.currentPlayer.pos;
				switch (action) {
				case 701:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						game.selectField(game.getPlayerAt(pos), first, second);
					}
					break;
				case 702:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						game.weiter(game.getPlayerAt(pos));
					}
					break;
				case 703:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						Plaettchen selected = null;
						if (first > -1) {
							for (Plaettchen candidate : game.getPlaettchen()) {
								if (candidate.getId() == second && candidate.getType() == first) {
									selected = candidate;
								}
							}
						}
						game.activatePlaettchen(game.getPlayerAt(pos), selected);
					}
					break;
				case 704:
					// leave the game and go back to the menu
					abgebrochen = true;
					MenuMaster.setPage(0);
					break;
				default:
					break;
				}
			} else if (action == 704) {
				if (game.getPhase() == 1) {
					OnlinePage.gameEndBack();
					Vect vect = new Vect();
					vect.addElement("SpielEndeTool");
					vect.addElement(1);
					for (int p = 0; p < connectionMapping.length; p++) {
						if (connectionMapping[p] > -1) {
							Nativ.sendData(p, 20001, vect);
							MenuMaster.sendString(connectionMapping[p], "/manager");
							return;
						}
					}
					return;
				}
				int pos = game.getActivePlayer().getPos();
				int connectionId = connectionMapping[pos];
				if (connectionId == -1) {
					// no connection for the active player: use the first connected one
					for (int p = 0; p < connectionMapping.length; p++) {
						if (connectionMapping[p] > -1) {
							connectionId = connectionMapping[p];
							break;
						}
					}
				}
				MenuMaster.sendString(connectionId, "/masterreset");
			} else if (game.getActivePlayer() != null) {
				int pos = game.getActivePlayer().getPos();
				if (connectionMapping[pos] > -1) {
					Vect vect = new Vect();
					vect.putInt(first);
					vect.putInt(second);
					Nativ.sendData(connectionMapping[pos], action, vect);
				}
			}
		}
	}

	public void start() {
		if (!game.isRunningGame()) {
			locatedObjects.clear();
			for (int i = 0; i < 4; i++) {
				if (spiel.selection[i] > 0) {
					game.addPlayer();
					game.getPlayerAt(i).setName(spiel.player[i]);
					game.getPlayerAt(i).setNameId(spiel.player[i]);
					game.getPlayerAt(i).setAvatar(spiel.getAvatarImgName(i));
				}
			}
			game.initGame(spiel.cards, spiel.board, spiel.boardSelMode, true);
			iAmId = 0;
			for (int i = 0; i < game.getAnzMitspieler(); i++) {
				// selection 2 marks a computer player
				if (spiel.selection[i] == 2) {
					int bot = MenuData.getUser(spiel.player[i]).bot;
					KIPlayer kiPlayer = new KIPlayer(game.getPlayerAt(i), i, bot);
					kiPlayer.setName(MenuMaster.getText(spiel.player[i]));
					kiPlayer.setNameId(spiel.player[i]);
					kiPlayer.setAvatar(spiel.getAvatarImgName(i));
					game.setPlayerAt(kiPlayer, i);
					game.setIsKiPlayerAt(true, i);
				}
			}
			game.los();
		}
	}

	public void think() {
		cki++;
		if (!tutorial && cki > 4 && game.getPhase() != 1 && game.getPhase() != 0) {
			for (int i = 0; i < game.anzMitspieler; i++) {
				if (spiel.selection[i] == 2) {
					((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(game, 6);
				}
			}
			cki = 0;
		}
	}

	public void updateChatButton(int connectionId, boolean hasNewText, boolean hideChat) {
		for (int i = 0; i < chatButtons.length; i++) {
			if (connectionMapping[i] == connectionId) {
				ChatField chat = MenuMaster.getChat(connectionId);
				UIChatBtn btn = chatButtons[i];
				if (!chat.isVisible()) {
					if (hasNewText) {
						btn.setNewText(true);
					}
				} else if (hideChat) {
					// shrink the chat into its button
					NativAnimation nAnim = new NativAnimation(chat);
					nAnim.setCenter(btn.getCenter());
					nAnim.setCurve(2);
					nAnim.setAlpha(0.0f);
					nAnim.setRotateScale(0.05, 0.05, 0.0);
					nAnim.setHideAfterAnim(true);
					nAnim.setDuration(20);
					chat.addAnimation(nAnim);
				}
			}
		}
	}

	public void updateGameEndData() {
		if (MenuMaster.tuning)
			game.reset();

		if (!MenuMaster.tuning) {
			gameEndHighlights = new ArrayList<List<List<List<Hexagon>>>>();
			gameEndPoints = new ArrayList<List<List<Integer>>>();
			Card[] sitKa = game.getKingdomBuilderKarten();
			for (int cardPos = 0; cardPos < sitKa.length + 1; cardPos++) {
				gameEndHighlights.add(new ArrayList<List<List<Hexagon>>>());
				gameEndPoints.add(new ArrayList<List<Integer>>());
				for (int playerPos = 0; playerPos < game.getAnzMitspieler(); playerPos++) {
					gameEndHighlights.get(cardPos).add(new ArrayList<List<Hexagon>>());
					gameEndPoints.get(cardPos).add(new ArrayList<Integer>());
				}
			}

			for (int playerPos = 0; playerPos < game.getAnzMitspieler(); playerPos++) {
				for (List cardInfos : game.getPlayerAt(playerPos).getPointDetaills(game,
						game.getPlayerAt(playerPos))) {
					gameEndPoints.get(0).get(playerPos).add((Integer) cardInfos.remove(0));
					List<Hexagon> highlights = new ArrayList<Hexagon>(cardInfos.size());
					for (int hexes = 0; hexes < cardInfos.size(); hexes++) {
						highlights.add((Hexagon) cardInfos.get(hexes));
					}
					gameEndHighlights.get(0).get(playerPos).add(highlights);
				}
			}
			for (int cardPos = 0; cardPos < sitKa.length; cardPos++) {
				int cardIdShift = cardPos + 1;

				for (int playerPos = 0; playerPos < game.getAnzMitspieler(); playerPos++) {
					for (List cardInfos : sitKa[cardPos].getPointDetaills(game,
							game.getPlayerAt(playerPos))) {
						gameEndPoints.get(cardIdShift).get(playerPos).add((Integer) cardInfos.remove(0));

						List<Hexagon> highlights = new ArrayList<Hexagon>(cardInfos.size());
						for (int hexes = 0; hexes < cardInfos.size(); hexes++) {
							highlights.add((Hexagon) cardInfos.get(hexes));
						}
						gameEndHighlights.get(cardIdShift).get(playerPos).add(highlights);
					}
				}
			}

		}
	}

	public void updateWertungLineState(int i, int[] card) {
		wertungsView.updateLineState(i, card);
	}

	AcceptRefuseWindow accRefWindow;

	class AcceptRefuseWindow extends DefaultAcceptRefuseWindow {

		public AcceptRefuseWindow(JavaView frameSuperior) {
			super(frameSuperior);
		}

		@Override
		public int getButtonHeight() {
			return 42;
		}

		@Override
		public JvPoint getFrameCenter() {
			return board.getCenter();
		}

		@Override
		public String getFontName() {
			return "Helvetica";
		}

		@Override
		public int getFontColor() {
			return 0;
		}

		@Override
		public int getFontSize() {
			return 16;
		}

		@Override
		public Button createAcceptButton() {
			KbButton b = new KbButton(1, "");
			return b;
		}

		@Override
		public Button createRefuseButton() {
			KbButton b = new KbButton(2, "");
			return b;
		}

		@Override
		public Button createBackToMenuButton() {
			KbButton b = new KbButton(3, "");
			return b;
		}

		@Override
		public void drawBackground(Object offScreen) {
			int w = getWidth();
			int h = getHeight();
			Nativ.setColor(offScreen, 1.0, 1.0, 0.8, 0.8);
			Nativ.fillRoundRect(offScreen, 0, 0, w - 1, h - 1, 20);
			Nativ.setColor(offScreen, 0, 255);
			Nativ.setLineStyle(offScreen, 0, 6.0);
			Nativ.drawRoundRect(offScreen, 0, 0, w - 1, h - 1, 20);
		}

	}

	void startBoardScale(float scale, JvPoint zoomTo, String property, boolean animate) {
		if (board == null || board.view == null)
			return;
		if (animate) {
			NativAnimation nAnimBoard = new NativAnimation(board.view);
			nAnimBoard.setRotateScale(scale, scale, 0);
			nAnimBoard.setType(1);
			nAnimBoard.setCenter(zoomTo);
			nAnimBoard.setDuration(5);
			if (property != null) {
				nAnimBoard.setProperty(property, true);
			}
			board.view.addAnimation(nAnimBoard);
		} else {
			board.view.setRotateScale(scale, scale, 0);
			board.view.setCenter(zoomTo);
		}
		board.scale = scale;
	}

	UIChatBtn[] chatButtons;
	UIPlayer[] uips;

	int cki;
	protected int uipsScrollMode; // 0 keine scrollleisten kleine screens, 1=hochrunter, 2 = seiteseit
	protected int uipsScrollValue;

	public void updateAcceptRefuse(int phase, String info, boolean accepted) {

		accRefWindow.updateAcceptRefuse(phase, info, accepted);
	}

	public void setToolTip(int x, int y, int templateId) {
		GraphObject nextTT = createGraphObject(templateId, Integer.MAX_VALUE);
		float scale = 1;

		float hMaxSize = board.getHeight() - board.topLeft.height - board.bottomReight.height;
		float wMaxSize = board.getWidth() - board.topLeft.width - board.bottomReight.width;

		if (hMaxSize < nextTT.getHeight()) {
			scale = hMaxSize / nextTT.getHeight();
		}
		if (wMaxSize < nextTT.getWidth() && scale > wMaxSize / nextTT.getWidth()) {
			scale = wMaxSize / nextTT.getWidth();
		}

		if (x < board.getX() + board.topLeft.width + (nextTT.getWidth() * scale) / 2) {
			x = board.getX() + board.topLeft.width + (int) ((nextTT.getWidth() * scale) / 2);

		} else if (x > board.getX() + board.getWidth() - board.bottomReight.width
				- (nextTT.getWidth() * scale) / 2) {
			x = board.getX() + board.getWidth() - board.bottomReight.width
					- (int) ((nextTT.getWidth() * scale) / 2);
		}
		if (y < board.getY() + board.topLeft.height + (nextTT.getHeight() * scale) / 2) {
			y = board.getY() + board.topLeft.height + (int) ((nextTT.getHeight() * scale) / 2);

		} else if (y > board.getY() + board.getHeight() - board.bottomReight.height
				- (nextTT.getHeight() * scale) / 2) {
			y = board.getY() + board.getHeight() - board.bottomReight.height
					- (int) ((nextTT.getHeight() * scale) / 2);
		}

		if (aktToolTip == null || aktToolTip.obj != templateId || aktToolTip.getCenter().x != x
				|| aktToolTip.getCenter().y != y) {
			nextTT.setCenter(new JvPoint(x, y));
			nextTT.setRotateScale(0.2, 0.2, 0);
			nextTT.setAlpha(0);
			NativAnimation nAnim = new NativAnimation(nextTT);
			nAnim.setCurve(2);
			nAnim.setDuration(15);
			nAnim.setRotateScale(scale, scale, 0);
			nAnim.setAlpha(1);
			nextTT.addAnimation(nAnim);
			aktToolTip = nextTT;
			aktToolTip.setZ(98);
			locAdd(aktToolTip);
		}

	}

	public void updatePlayerOK(boolean[] ok) {

	}

	GraphObject aktToolTip = null;

	public void updateUipsScroll(int value) {
		if (uipsScrollMode == 1) {
			int minY = uips[0].getCenter().getY();
			int maxY = uips[game.anzMitspieler - 1].getCenter().getY();
			if (value < minY) {
				uipsScrollValue = minY;
			} else if (value > maxY) {
				uipsScrollValue = maxY;
			} else
				uipsScrollValue = value;
		} else if (uipsScrollMode == 2) {
			int minX = 0;
			int maxX = 0;
			if (value < MenuMaster.getScreenSize().width / 2) {
				minX = uips[0].getCenter().getX();
				maxX = uips[1].getCenter().getX();
			} else {
				if (game.getAnzMitspieler() == 4) {
					minX = uips[2].getCenter().getX();
					maxX = uips[3].getCenter().getX();
				} else {
					minX = uips[2].getCenter().getX();
					maxX = minX;
				}
			}
			if (value < minX) {
				uipsScrollValue = minX;
			} else if (value > maxX) {
				uipsScrollValue = maxX;
			} else
				uipsScrollValue = value;
		}

	}

}
