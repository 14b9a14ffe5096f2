package de.nornelin.game;

import de.nornelin.gen.ChatField;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements
		KingdomBuilderGameListener, Runnable {

	// ==== CONST =====
	// Position der Figuren im Image Array kbOrgImg

	public static final int[] figurImgPos = { 8, 9, 43, 66 };

	// Position der Siedlungskarten im Image Array kbOrgImg
	public static final int[] kbKartenImgPos;
	// Position der Haupttools im Image Array kbOrgImg
	public static final int[] toolImgPos;

	public static final Rectangle wertungsRect;
	public static IntVector siedlungOff;
	protected static int KB_KARTEN_UP_Y;

	protected static int KB_KARTEN_DOWN_Y;
	AcceptRefuseWindow accRefWindow;

	Board board;

	BorderView borderView;

	String dialogBubbles[];

	public KingdomBuilderGame game;

	KartenView kartenView;

	private Image[] kbFigurenOrg;

	private Image[] kbKbKarten;

	private Image[] kbOrgImg;

	private Image[] kbTool;

	String[] scoringInfoText;

	String[] toolTips;

	Wertung wertungsView;

	ZoomView zoomView;

	double scale = 1.0;

	boolean stopWertung = false;

	int iAmId = -1;

	List<GraphObject> locatedObjects = new ArrayList<GraphObject>();

	int mapXOff = 20;

	int mapYOff = 20;

	int tileHei = 38;

	int tWid = (int) (tileHei / 1.73205f);

	int tileROff = 12;

	GraphObject[] playerGelaendekarte = new GraphObject[4];

	GraphObject nextButton = null;

	boolean gameEndAnimationRunning = false;

	boolean wertungsMousePressed;

	String sounds[];

	int oldSize;

	Vector<String> strings;

	UIPlayer[] uips;

	UIChatBtn[] chatButtons;

	UIWertungBtn[] wertungButtons;

	String[] imageNames;

	protected boolean downSwipeStarted;

	protected int downSwipe;

	protected int downSwipeY;

	protected int uipsScrollMode;

	protected boolean uipsScrollModeActive;

	protected int[] uipsScroll;

	public double getScale(Plaettchen p) {
		// An owned tile with x or y of -1 is off the board and uses its owner's panel scale.
		return p.getOwner() != null
				&& (p.getX() == -1 || p.getY() == -1) ? uips[p.owner.getPos()].scale
				: board.scale;
	}

	public int getSiedlungRotation(int x, int y) {
		// The index is (x * y) % 400, e.g. x=25, y=20 gives 500 % 400 = 100, so siedlungOff needs
		// at least 400 entries; x or y of 0 or less gives rotation 0.
		return x > 0 && y > 0 ? siedlungOff.elementAt((x * y) % 400) : 0;
	}

	public int getSiedlungRotation(Figur f) {
		return getSiedlungRotation(f.getX(), f.getY());
	}

	public JvPoint getStackLocationGelaendekarte() {
		Rectangle r = borderView.frame;
		return new JvPoint(r.x + r.width - 50, r.y + 38);
	}

	protected String[] getStringsLocal(String prefix, int count) {
		String[] out = new String[count];
		{
			int i = 0;

			for (String s : strings) {
				// Keys must come in ascending order; one out of order is skipped, and unmatched
				// slots stay null. startsWith means "l1" also matches a key "l10" reached while i
				// is 1.
				if (s.startsWith(prefix + i) && i < count)
					out[i++] = s.substring(s.indexOf("=") + 1);
			}
		}
		return out;
	}

	/**
	 * Rewrites tileROff and tWid on every call, so all later code reading these fields sees 13 and
	 * 20, not the initial values.
	 */
	public JvPoint hit(int x, int y) {
		tileROff = 13;
		tWid = 20;
		int tY = y - (tileROff + mapYOff);
		int tX = x - (mapXOff);
		int row = div(tY, (tileROff + tWid));
		int totd = modulo(tY, tileROff + tWid);
		// Odd rows are shifted half a tile, e.g. row 1 adds 38 / 2 = 19 to tX before the column is
		// taken.
		tX += row % 2 * tileHei / 2;
		int col = div(tX, tileHei);
		int rxt = modulo(tX, tileHei);
		int rYt = (tileROff + tWid) - totd;
		rxt -= div(tileHei, 2);
		// The two slant tests move a point lying beyond a hexagon's sloped edge into the next row;
		// the column changes by the new row's parity because of the half-tile shift.
		if (2 * tileROff * rxt > rYt * tileHei) {
			row++;
			if (row % 2 == 1)
				col++;
		}
		if (2 * tileROff * rxt < rYt * (-tileHei)) {
			row++;
			if (row % 2 == 0)
				col--;
		}
		col -= modulo(row, 2);
		return new JvPoint(col, row);
	}

	public void initPics() {
		kbOrgImg = new Image[imageNames.length];
		// Slots 0 to 8 of kbOrgImg are never loaded and stay null.
		for (int i = 9; i < imageNames.length; i++) {
			boolean alpha = false;
			for (int j : kbKartenImgPos)
				if (j == i) {
					alpha = true;
					break;
				}
			kbOrgImg[i] = getImageLocal(imageNames[i], alpha);
		}
		kbTool = new Image[toolImgPos.length];
		for (int i = 0; i < kbTool.length; i++) {
			kbTool[i] = kbOrgImg[toolImgPos[i]];
		}
		// Layout: 0 figure, 1-4 huette, 5-8 hauscount, 9-12 crossed, one per player.
		kbFigurenOrg = new Image[13];
		kbFigurenOrg[0] = kbOrgImg[figurImgPos[1]];
		for (int i = 0; i < 4; i++) {
			kbFigurenOrg[i + 1] = getImageLocal("huette" + i + ".png");
			kbFigurenOrg[i + 1 + 4] = getImageLocal("hauscount" + i + ".png");
			kbFigurenOrg[i + 1 + 8] = getImageLocal("crossed.png");
		}
		kbKbKarten = new Image[kbKartenImgPos.length];
		for (int i = 0; i < kbKartenImgPos.length; i++) {
			kbKbKarten[i] = kbOrgImg[kbKartenImgPos[i]];
		}
		oldSize = 0;
		scalePics();
	}

	@Override
	public void layout() {
		Dimension size = MenuMaster.getScreenSize();
		setFrame(0, 0, size.width, size.height);
		setCenter(size.width / 2, size.height / 2);

		uipsScrollMode = 0;
		uipsScrollModeActive = false;

		float dpHeight = Nativ.getScreenHeight() / Nativ.getDensity();
		Rectangle r;
		// Large landscape needs a screen height above 4.5 in density-independent units.
		if ((size.width > size.height) && (dpHeight > 4.5)) {
			// large screen landscape
			float factor = size.height / 2f / uips[0].getWidth();
			int boardX = (int) (100 * factor);
			int uipWidth = (int) (140 * factor);
			board.setFrame(boardX, 0, size.width - boardX * 2, size.height);
			board.layout();
			r = board.frame;
			borderView.setFrame(r.x, r.y, r.width, r.height);
			for (int pos = 0; pos < 4; pos++) {
				uips[pos].setCenter(
						uips[pos].getPX(pos) * (size.width - uipWidth)
								+ uipWidth / 2,
						uips[pos].getPY(pos) * (size.height / 2)
								+ size.height / 4);
				uips[pos].setRotateScale(factor, factor,
						pos == 1 || pos == 2 ? -90 : 90);
				uips[pos].setZ(100 + 5 + pos * 10);
				uips[pos].setVisibleState(true);
			}
		} else {
			// turraced or portrait resizable
			int anz = Math.max(game.anzMitspieler, 2);
			if (size.width > size.height) {
				// turraced landscape
				float preFactor = size.height / (float) uips[0].getWidth();
				int boardWidth = (int) (anz * 100 * preFactor);
				int prefBoardW = (int) (size.height
						/ ((float) board.fieldDimension.height + board.topLeft.height + board.bottomReight.height)
						* board.fieldDimension.width
						+ board.topLeft.width + board.bottomReight.width);
				int uipsWidth = anz > 2 ? (int) (((anz - 2) * 30 + 200) * preFactor)
						: (int) (200 * preFactor);
				// Never narrower than size.width minus anz * 100 * preFactor, even if that
				// overrides the preferred aspect width.
				board.setFrame(0, 0,
						Math.max(
								Math.min(size.width - uipsWidth, prefBoardW),
								size.width - boardWidth),
						size.height);
				int player1 = (int) (100 * preFactor);
				int player2 = (int) (100 * preFactor);
				if (anz == 3) {
					player1 = size.width - board.getWidth() - player2;
				} else if (anz == 4) {
					player1 = player2 = (size.width - board.getWidth()) / 2;
				}
				board.setCenter(player1 + board.getWidth() / 2,
						size.height / 2);
				board.layout();
				r = board.frame;
				borderView.setFrame(r.x, r.y, r.width, r.height);
				// Mode 2 scrolls horizontally, mode 1 (portrait) vertically, when the panels do
				// not fit beside the board.
				uipsScrollMode = boardWidth > size.width - r.width ? 2 : 0;
				int y = size.height / 2;
				for (int pos = 0; pos < 4; pos++) {
					// The first half of players sit left at 90 degrees, the rest right at -90;
					// with 3 players positions 0 and 1 are left.
					if (pos < game.getAnzMitspieler() / 2.0) {
						if (pos == 0) {
							uipsScroll[pos] = (int) (70 * preFactor);
						} else {
							uipsScroll[pos] = player1
									- (int) (30 * preFactor);
						}
						uips[pos].setCenter(uipsScroll[pos], y);
						uips[pos].setRotateScale(preFactor, preFactor, 90);
					} else {
						if (pos == anz - 1) {
							uipsScroll[pos] = (int) (size.width - 70 * preFactor);
						} else {
							uipsScroll[pos] = (size.width - player2)
									+ (int) (30 * preFactor);
						}
						uips[pos].setCenter(uipsScroll[pos], y);
						uips[pos].setRotateScale(preFactor, preFactor, -90);
					}
					// Player 0 gets Z 140, above the others at 105, 115 and 125.
					uips[pos].setZ(100 + 5 + (pos == 0 ? 35 : (pos - 1) * 10));
					uips[pos].setVisibleState(pos < anz);
				}
			} else {
				// turraced portrait resizable
				float factor = size.width / (float) uips[0].getWidth();
				int boardHeight = (int) (anz * 100 * factor);
				int prefBoardH = (int) (size.width
						/ ((float) board.fieldDimension.width + board.topLeft.width + board.bottomReight.width)
						* board.fieldDimension.height
						+ board.topLeft.height + board.bottomReight.height);
				board.setFrame(
						0,
						0,
						size.width,
						Math.max(Math.min(size.height - 150,
								prefBoardH), size.height - boardHeight));
				board.layout();
				r = board.frame;
				borderView.setFrame(r.x, r.y, r.width, r.height);
				uipsScrollMode = boardHeight > size.height - r.height ? 1 : 0;
				int x = size.width / 2;
				int y0 = (int) (r.height + uips[0].getHeight() * factor / 2 - 40
						* factor);
				int d = (int) (size.height - uips[0].getHeight() * factor / 2 - y0)
						/ (anz - 1);
				for (int pos = 0; pos < 4; pos++) {
					if (pos < anz) {
						uipsScroll[pos] = d * pos + y0;
						uips[pos].setCenter(x, uipsScroll[pos]);
						uips[pos].setRotateScale(factor, factor, 0);
						uips[pos].setZ(100 + 5 + pos * 10);
						uips[pos].setVisibleState(true);
					} else {
						uips[pos].setVisibleState(false);
					}
				}
			}
		}
		// 834 is the reference width of borderView for the card strip scale.
		float kbKSFactor = borderView.getWidth() / 834f;
		// Must be read before KB_KARTEN_UP_Y is recomputed: true when the view sits more than 10
		// below the old up position, and it is then put back at the down position, so the state
		// survives a relayout.
		final boolean kartenViewUp = kartenView.getCenter().getY() > KB_KARTEN_UP_Y
				+ 10;
		kartenView.setRotateScale(kbKSFactor, kbKSFactor, 0);
		KB_KARTEN_UP_Y = borderView.getY()
				+ 50
				- (int) (kartenView.getHeight() * kbKSFactor / 2f) - 1;
		KB_KARTEN_DOWN_Y = borderView.getY()
				+ 50
				- (int) (40 * kbKSFactor) // 40 px hoch bei 834 breite!
				+ (int) (kartenView.getHeight() * kbKSFactor / 2f);
		downSwipeStarted = false;
		downSwipe = -1;
		downSwipeY = kartenViewUp ? KB_KARTEN_DOWN_Y : KB_KARTEN_UP_Y;
		kartenView.setCenter(borderView.getCenter().getX(),
				kartenViewUp ? KB_KARTEN_DOWN_Y : KB_KARTEN_UP_Y);
		// While the scoring view is pressed it is shifted left by the board height.
		wertungsView.setFrame(r.x - (wertungsMousePressed ? r.height : 0),
				r.y, r.width, r.height);
		// Scoring view is designed for a height of 768.
		wertungsView.scale = r.height / 768f;
		wertungsRect.setBounds(wertungsView.co(70f),
				board.topLeft.height, r.width - 20, r.height
						- board.topLeft.height);
		wertungsView.layout();

		for (int i = 0; i < game.anzMitspieler; i++) {
			Player pl = game.getPlayerAt(i);
			for (int j = 0; j < pl.plaettchen.size(); j++) {
				Plaettchen p = pl.plaettchen.get(j);
				int id = p.getId();
				// Every located object with this tile id is moved, so duplicate ids are all
				// updated.
				for (GraphObject go : locatedObjects) {
					if (go.id == id) {
						go.setCenter(getPos(p));
						go.setRotateScale(uips[i].scale, uips[i].scale,
								uips[i].rotation);
					}
				}
			}
			playerGelaendekarte[i].setCenter(getHandLocationGelaendekarte(i));
			playerGelaendekarte[i].setRotateScale(uips[i].scale,
					uips[i].scale, 90 + uips[i].rotation
							+ (((playerGelaendekarte[i].obj >> 8) & 0xff) == 1 ? 180
							: 0));
			playerGelaendekarte[i].setZ(uips[i].getZ() + 5);
		}
		layoutChat();
		for (int i = 0; i < wertungButtons.length; i++) {
			// Buttons are created only on the first layout; later layouts only move them 60 left
			// and right of the board centre.
			if (wertungButtons[i] == null) {
				wertungButtons[i] = new UIWertungBtn(i);
				wertungButtons[i].setZ(199);
				wertungButtons[i].setVisibleState(false);
				addView(wertungButtons[i]);
			}
			JvPoint center = board.getCenter();
			int positionndegel = 60;
			wertungButtons[i].setCenter((i == 0 ? -1 : 1) * positionndegel
					+ center.x, center.y + board.co(board.getHeight()) / 3);
		}

		if (nextButton != null) {
			if (game.isActivePlayer(iAmId) && game.isPhase(2)
					&& game.getPlayerAt(iAmId).pflichtzugDone()) {
				nextButton.setRevers(true);
				checkNextButton();
			} else if (nextButton.isFlying()) {
				nextButton.setRevers(false);
				checkNextButton();
			} else {
				nextButton.setCenter(-100, -100);
			}
		}
		{
			float zoom = 1f;
			// Zoom only shrinks to fit the border width, never enlarges.
			if (zoomView.getWidth() > borderView.getWidth()) {
				zoom = borderView.getWidth() / (float) zoomView.getWidth();
			}
			zoomView.scale = zoom;
			zoomView.setRotateScale(1, 1, 0);
			zoomView.centerBottom = new JvPoint(borderView.getX()
					+ borderView.getWidth() / 2, borderView.getY()
					+ borderView.getHeight()
					+ (int) (156 * zoom / 2f - 25 * zoom));
			zoomView.centerTop = new JvPoint(borderView.getX()
					+ borderView.getWidth() / 2, borderView.getY()
					+ borderView.getHeight() - (int) (156 * zoom / 2f));
			if (!zoomView.open) {
				// When closed the view is a 25 high strip at the bottom edge of the border.
				zoomView.setFrame(0, 0, zoomView.getWidth(), 25);
				zoomView.setRotateScale(zoom, zoom, 0);
				zoomView.setCenter(zoomView.centerBottom.x, borderView.getY()
						+ borderView.getHeight() - (int) (12.5 * zoom));
			} else
				zoomView.setCenter(zoomView.centerTop);
		}

		// Wenn Spiel vorbei, was solls mit viel Aufwand animieren.
		// Hier wird mit kleinem Aufwand das Ergebnis fixiert.
		if (gameEndAnimationRunning)
			stopWertung = true;

		super.layout();

	}

	void layoutChat() {
		Dimension size = MenuMaster.getScreenSize();
		// Diagonal in density-independent units; below 7 in portrait, chats take the full width.
		float diagonal = getDistance(0, 0, size.width, size.height)
				/ Nativ.getDensity();
		for (int anz = 0; anz < 4; anz++) {
			JvPoint center = uips[anz].getCenter();
			chatButtons[anz].setRotateScale(uips[anz].scale, uips[anz].scale, 0);
			chatButtons[anz].setZ(uips[anz].getZ() + 9);
			int offsetX = (int) ((uips[anz].getWidth() - chatButtons[anz]
					.getWidth()) / 2 * uips[anz].scale);
			int offsetY = (int) (((uips[anz].getHeight() - chatButtons[anz]
					.getHeight()) / 2 - 40) * uips[anz].scale);
			// Only rotations 0, 180, -90 and 90 place the chat button; any other leaves it where
			// it was.
			if (uips[anz].rotation == 0)
				chatButtons[anz].setCenter(center.x - offsetX, center.y
						- offsetY);
			else if (uips[anz].rotation == 180)
				chatButtons[anz].setCenter(center.x + offsetX, center.y
						+ offsetY);
			else if (uips[anz].rotation == -90)
				chatButtons[anz].setCenter(center.x + offsetY, center.y
						+ offsetX);
			else if (uips[anz].rotation == 90)
				chatButtons[anz].setCenter(center.x - offsetY, center.y
						- offsetX);

			if (MenuMaster.chats[anz] != null) {
				ChatField chat = MenuMaster.chats[anz];
				float factorX = 0.6f;
				float factorY = size.height > size.width ? 0.5f : 0.7f;
				if (diagonal < 7f && size.height > size.width) {
					factorX = 1f;
				}
				chat.setFrame(0, 0, (int) (getWidth() * factorX),
						(int) (getHeight() * factorY));
				chat.setCenter(getCenter());
			}
		}
	}

	public void locAdd(int index, GraphObject o) {
		locatedObjects.add(index, o);
		addView(o);
	}

	public void locAdd(GraphObject o) {
		locatedObjects.add(o);
		addView(o);
	}

	public void locRemove(GraphObject o) {
		locatedObjects.remove(o);
		o.removeView(null);
	}

	public boolean localInit() {
		scale = 1;
		toolTips = getStringsLocal("l", 9);
		dialogBubbles = getStringsLocal("d", 1);
		String[] ci = getStringsLocal("ci", 10);
		for (int i = 0; i < ci.length; i++) {
		}
		scoringInfoText = getStringsLocal("si", 11);
		initPics();
		accRefWindow.localInit();
		for (int i = 0; i < sounds.length; i++)
			Nativ.loadSample(sounds[i]);
		return true;
	}

	/**
	 * Java's % keeps the sign of a, so a point left of or above the map gives a negative remainder
	 * here.
	 */
	public int modulo(int a, int n) {
		return a % n;
	}

}
