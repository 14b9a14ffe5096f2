package de.nornelin.game;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {
	// direction bits of the six hexagon neighbours
	public static final int HEX_E = 1;
	public static final int HEX_SE = 2;
	public static final int HEX_SW = 4;
	public static final int HEX_W = 8;

	/**
	 * NE and NW are numbered out of order relative to their declaration order. Only the bit values
	 * matter.
	 */
	public static final int HEX_NE = 32;
	public static final int HEX_NW = 16;
	
	/**
	 * The bits are distinct powers of two, so the sum equals the bitwise OR of all six directions
	 * (63).
	 */
	public static final int HEX_ALL = HEX_E+HEX_SE+HEX_SW+HEX_W+HEX_NE+HEX_NW;

	public static final int ORTSPLAETTCHEN_SCHATTEN = 0;
	public static final int ORTSPLAETTCHEN_ORAKEL_VS = 1;
	public static final int ORTSPLAETTCHEN_ORAKEL_RS = 2;
	public static final int ORTSPLAETTCHEN_FARM_VS = 3;
	public static final int ORTSPLAETTCHEN_FARM_RS = 4;
	public static final int ORTSPLAETTCHEN_TAVERNE_VS = 5;
	public static final int ORTSPLAETTCHEN_TAVERNE_RS = 6;
	public static final int ORTSPLAETTCHEN_TURM_VS = 7;
	public static final int ORTSPLAETTCHEN_TURM_RS = 8;
	public static final int ORTSPLAETTCHEN_HAFEN_VS = 9;
	public static final int ORTSPLAETTCHEN_HAFEN_RS = 10;
	public static final int ORTSPLAETTCHEN_KOPPEL_VS = 11;
	public static final int ORTSPLAETTCHEN_KOPPEL_RS = 12;
	public static final int ORTSPLAETTCHEN_SCHEUNE_VS = 13;
	public static final int ORTSPLAETTCHEN_SCHEUNE_RS = 14;
	public static final int ORTSPLAETTCHEN_OASE_VS = 15;
	public static final int ORTSPLAETTCHEN_OASE_RS = 16;
	
	public static final int QUAD_TYPE_EMPTY = 1;
	public static final int QUAD_TYPE_1 = 2;
	public static final int QUAD_TYPE_2 = 3;
	public static final int QUAD_TYPE_3 = 4;
	public static final int QUAD_TYPE_4 = 5;
	public static final int QUAD_TYPE_5 = 6;
	public static final int QUAD_TYPE_6 = 7;
	public static final int QUAD_TYPE_7 = 8;
	public static final int QUAD_TYPE_8 = 9;
	public static final int SPIELER_QUAD_KREUZ = 13;

	
	protected static final int UIPS_SCROLLMODE_OFF = 0;
	protected static final int UIPS_SCROLLMODE_PORTRAIT = 1;
	protected static final int UIPS_SCROLLMODE_LANDSCAPE = 2;

	public static final int LAYER_BOARD = 0;
	public static final int LAYER_BORDER = 100;
	public static final int LAYER_PLAYERFIELD = 105;
	public static final int LAYER_DIALOG = 200;
	public static final int LAYER_CHAT = 1000;

	public static final int[] quadrantenImgPos = new int[]{0,1,2,3,4,5,6,7};
	/**
	 * Slot 0 is the card shadow (kshadow.png), followed by kbg.png and k1..k5.
	 */
	public static final int[] kartenImgPos = new int[]{46,37,38,39,40,41,42};
	public static final int[] kbKartenImgPos = new int[]{48,49,50,51,52,53,54,55,56,57};
	/**
	 * Slot 0 is tool0.png, so slots 1..8 line up with tool1..tool8.
	 */
	public static final int[] toolImgPos = new int[]{75,58,59,60,61,62,63,64,65};

	/**
	 * The *ImgPos arrays and the direct image constants below are positions in this list.
	 * Inserting or removing a name shifts every later index, so they must be updated together.
	 */
	String[] imageNames = new String[]{
			"board1.png","board2.png","board3.png","board4.png",
			"board5.png","board6.png","board7.png","board8.png",
			"huette.png","huette_shad.png","ortsplshad.png","orakel_vs.png",
			"orakel_rs.png","farm_vs.png","farm_rs.png","taverne_vs.png",
			"taverne_rs.png","turm_vs.png","turm_rs.png","hafen_vs.png",
			"hafen_rs.png","koppel_vs.png","koppel_rs.png","scheune_vs.png",
			"scheune_rs.png","oase_vs.png","oase_rs.png", 

	"textureborder.png",
	"pl0.png","pl1.png","pl2.png","pl3.png",
	"pl4.png","pl5.png","pl6.png","pl7.png","pl8.png",
	"kbg.png","k1.png","k2.png","k3.png",
	"k4.png","k5.png",
	"hauscount.png",
	"player.png","cancel.png","kshadow.png","weiter.png",
	"fischer_??.png",
	"haendler_??.png",
	"entdecker_??.png",
	"einsiedler_??.png",
	"buerger_??.png",
	"bergleute_??.png",
	"arbeiter_??.png",
	"ritter_??.png",
	"lords_??.png",
	"bauern_??.png",
	"tool1.png",
	"tool2.png",
	"tool3.png",
	"tool4.png",
	"tool5.png",
	"tool6.png",
	"tool7.png",
	"tool8.png",
	"crossed.png",
	"playercross.png",
	"coincount.png",
	"wertung_bg0.jpg","wertung_bg1.jpg", "wertung_burg.png", "wertung_rahmen.png", "wertung_info.png",
	"border.png","tool0.png",
	"accbutton.png","chat_on.png","chat_off.png",
	"btnVor.png","btnStop.png","backMenu.png",
	"continue.png",
	"signOk.png","signX.png",
	"zoom.png","zoom2.png",
	"texturebg.jpg"
	};

	public static final int OBJ_FIGUR = 1;
	public static final int OBJ_ORTSPLAETTCHEN = 2;
	public static final int OBJ_KARTE = 3;
	public static final int OBJ_NEXT_BUTTON = 4;
	public static final int OBJ_KB_KARTE = 5;
	public static final int OBJ_PLAETTCHEN_TT = 6;
	public static final int OBJ_HEX_FADE = 7;
	public static final int OBJ_SIEGPUNKT = 8;
	public static final int OBJ_ZAHL_FADE = 9;
	public static final int OBJ_BACKBUTTON = 10;
	public static final int OBJ_WERTUNG = 11;

	public static final int FIGUR_SPIELER_SCHATTEN = 0;
	public static final int FIGUR_SPIELER_1 = 1;
	public static final int FIGUR_SPIELER_2 = 2;
	public static final int FIGUR_SPIELER_3 = 3;
	public static final int FIGUR_SPIELER_4 = 4;

	public static final int[] figurImgPos = new int[] {8,9,43,66};
	/**
	 * Slot 0 is the shadow (ortsplshad.png), followed by VS/RS pairs in the order of the
	 * ORTSPLAETTCHEN_* constants, which index this array.
	 */
	public static final int[] plaettchenImgPos = new int[] {10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};
	public static final int SIEDLUNGSZAEHLER_1 = 5;
	public static final int SIEDLUNGSZAEHLER_2 = 6;
	public static final int SIEDLUNGSZAEHLER_3 = 7;
	public static final int SIEDLUNGSZAEHLER_4 = 8;
	public static final int SPIELERCROSSED_1 = 9;
	public static final int SPIELERCROSSED_2 = 10;
	public static final int SPIELERCROSSED_3 = 11;
	public static final int SPIELERCROSSED_4 = 12;
	
	public static final int SPIELER_BG = 10;
	/**
	 * Entries are positions in imageNames, and constants such as CANCEL, NEXT, COIN, WERTUNG_* and
	 * FIELD_BORDER index this array. For example, sonstImgPos[CANCEL] = 45 is cancel.png and
	 * sonstImgPos[FIELD_BORDER] = 74 is border.png.
	 */
	public static final int[] sonstImgPos = new int[]{27,28,29,30,31,32,33,34,35,36,44,45,47,67,68,69,70,71,72,73,74};
	public static final int[] facesPos = new int[] {-71,-56,-52,-57,-61,-56,-44,-58,-66,-49,-37,-88,-83,-50,-64,-49,-72,-40,-66,-48};
	public static final int[] facesBorderPos = new int[] {-40,-25,-22,-24,-34,-24,-13,-31,-36,-31,-14,-51,-50,-24,-32,-24,-39,-23,-35,-24};
	public static final Rectangle[] facesHexRects = new Rectangle[]{new Rectangle(42, 21, 49, 14), new Rectangle(18, 35, 98, 79), new Rectangle(47, 114, 40, 10)};

	public static final Dimension facesBorderDim = new Dimension(130, 143);

	public static final int CANCEL = 11;
	public static final int NEXT = 12;
	public static final int COIN = 14;
	public static final int FIELD_BORDER = 20;
	public static final int KB_KARTEN_OVERLAY = 21;
	public static final int WERTUNG_BG0 = 15;
	public static final int WERTUNG_BG1 = 16;
	public static final int WERTUNG_BURG = 17;
	public static final int WERTUNG_BORDER = 18;
	public static final int WERTUNG_INFO = 19;
	public static final int BG = 0;
	/**
	 * Unlike the constants above, these index imageNames directly (76 is accbutton.png and 86 is
	 * zoom2.png), not through sonstImgPos.
	 */
	public static final int BUTTON_WOOOD = 76;
	public static final int CHAT_ON = 77;
	public static final int CHAT_OFF = 78;
	public static final int WERTUNG_VOR = 79;
	public static final int WERTUNG_STOP = 80;
	public static final int WERTUNG_BACK_MENU = 81;
	public static final int WERTUNG_CONTINUE = 82;
	public static final int WERTUNG_SIGN_OK = 83;
	public static final int WERTUNG_SIGN_X = 84;
	public static final int ZOOM_IMG = 85;
	public static final int ZOOM_IMG_INACTIV = 86;

	public static final int ZOOM_AUTO = 0;
	public static final int ZOOM_MANUAL = 1;
	public static final int ZOOM_OFF = 2;


	public final static int SEND_GET_COMPLETE = 700;
	public final static int SEND_SET_SIEDLUNG = 701;
	public final static int SEND_WEITER = 702;
	public final static int SEND_ACTIVATE_PLAETTCHEN = 703;
	public final static int SEND_ABBRUCH = 704;

	
	public final static int MAX_PLAYER = 4;
	public final static int SND_NEUE_RUNDE = 0;
	public final static int SND_PLING1 = 1;
	public final static int SND_SHOW_CARDS = 2;
	public final static int SND_PLAETTCHEN_BEKOMMEN = 3;
	public final static int SND_WEITER = 4;
	public final static int SND_CARD_DRAW = 5;
	public final static int SND_CARD_TURN = 6;
	public final static int SND_PLATZIEREN1 = 7;
	public final static int SND_PLATZIEREN2 = 8;
	public final static int SND_PLATZIEREN3 = 9;
	public final static int SND_PLATZIEREN4 = 10;
	public static final int SND_PLAETTCHEN_SELECT = 11;
	public static final int SND_PLAETTCHEN_UNSELECT = 12;
	
	public static IntVector siedlungOff;

	/**
	 * Order must match the SND_* constants, because playSound indexes this array with them.
	 */
	String[] sounds = new String[]{"newround.wav","pling1.wav","showup.wav","fanfare.wav","weiter.wav","fly1.wav","fly4.wav","place1.wav","place2.wav","place3.wav","place4.wav","clickOn.wav","clickOff.wav"};
	
	private long toolTipTicker;
	Object base;


	boolean quit = false;
	public boolean tutorial = false;

	boolean rep = true;

	int plaettchenDelta = 0;

	boolean handled = false;

	double scale = 1.0d;

	List<NativAnimation> gea;
	GraphObject lastToolTip = null;
	GraphObject gameEndAnimationLast = null;

	int[] connectionMapping = new int[] {-1,-1,-1,-1};
	List<Object[]> gameEndPointDraw = null;

	MSpiel spiel;
	
	public KingdomBuilderGame game;

	HashMap<String, String[]> textArrayCache = new HashMap<>();
	
	int oldSize = 0;
	

	Vector<String> strings = new Vector<String>();

	int zoomMode = MenuData.zoomMode;

	protected static int KB_KARTEN_UP_Y = -155;
	protected static int KB_KARTEN_DOWN_Y = 205+1;
	/**
	 * One pixel above KB_KARTEN_DOWN_Y, i.e. 205.
	 */
	protected static int KB_KARTEN_MOUSEDELAT_Y = KB_KARTEN_DOWN_Y-1;
	public static final Rectangle kbKartenRect = new Rectangle(100, 0, 694, 50);
	public static final Rectangle wertungsRect = new Rectangle(97, 58, 810, 697);

	AcceptRefuseWindow accRefWindow;
	Board board;
	BorderView borderView;
	String[] dialogBubbles;
	DialogView dialogView;
	private boolean finishedOnline;
	List<List<List<List<Hexagon>>>> gameEndHighlights;
	List<List<List<Integer>>> gameEndPoints;
	KartenView kartenView;
	private Image[] kbFaces;
	private Image[] kbFiguren;
	private Image[] kbFigurenOrg;
	private Image[] kbKarten;
	private Image[] kbKbKarten;
	private Image[] kbNames;
	private Image[] kbOrgImg;
	private Image[] kbPlaettchen;
	private Image[] kbSonst;
	private Image[] kbTool;
	private Image[] kbWertungFaces;
	int[] quadranten;
	String[] scoringInfoText;
	String[] toolTips;
	int[] wertungsMouseOver;
	Rectangle[][] wertungsMouseRects;
	Wertung wertungsView;
	ZoomView zoomView;

	boolean skipWertung = false;
	boolean stopWertung = false;
	int overKbKarte = -1;
	int[] spielerFarbenOrig = new int[] {3308769, 14100810, 15658734, 7985981};
	int iAmId = -1;
	Vector<HistoryElement> history = new Vector<>();
	int animSleep = 50;
	List<GraphObject> locatedObjects = new ArrayList<>();
	List<GraphObject> locatedObjectsToAdd = new ArrayList<>();
	List<GraphObject> locatedObjectsToRemove = new ArrayList<>();
	double pulse = 0.0d;
	int mapXOff = 20;
	int mapYOff = 20;
	int tileHei = 38;
	int tWid = 21;
	int tileROff = 12;
	JvPoint click = new JvPoint(0, 0);
	JvPoint mouseOver = null;
	GraphObject overPlaettchen = null;
	GraphObject[] playerGelaendekarte = new GraphObject[4];
	GraphObject nextButton = null;
	GraphObject[] kingBuildKarten = new GraphObject[0];
	GraphObject aktToolTip = null;
	int gelaendekartenStapelSize = 0;
	boolean gameEndAnimationRunning = false;
	boolean hideWertung = false;
	int[] gameEndPointsStep = null;
	Rectangle playerQuadOver = null;
	Rectangle[] playerFieldRect = new Rectangle[4];
	Rectangle[][] playerQuadRect = new Rectangle[4][4];
	Rectangle nextButtonRect = new Rectangle(5, 160, 92, 22);
	boolean wertungsMousePressed = false;
	boolean kartenMousePressed = true;
	float wertungsAlpha = 0.0f;
	float kartenAlpha = 0.0f;
	boolean nextButtonOver = false;
	UIPlayer[] uips = new UIPlayer[4];
	UIChatBtn[] chatButtons = new UIChatBtn[4];
	UIWertungBtn[] wertungButtons = new UIWertungBtn[2];
	int cki = 0;
	protected boolean kartenOpen = false;
	protected boolean downSwipeStarted = false;
	protected int downSwipe = -1;
	protected int downSwipeDownDelta = -1;
	protected int downSwipeY = KB_KARTEN_UP_Y;
	protected int downSwipeAnimationY = -1;
	protected int downSwipeDir = 0;
	protected int downSwipeSave = 0;
	protected int uipsScrollMode = 0;
	protected boolean uipsScrollModeActive = false;
	protected boolean uipsAutoScrollModeActive = false;
	protected int uipsScrollValue = 0;
	protected int[] uipsScroll = new int[4];
	private int[] toolTipArr = new int[3];
	boolean abgebrochen = false;
	private int oldAnzMitspieler = 0;
	long relayoutTime = 0L;
	/**
	 * First row holds the x coordinates and second row the y coordinates of the six corners,
	 * giving a 38 x 44 bounding box.
	 */
	int[][] hexPolygon = new int[][] {{38,38,19,0,0,19},{11,33,44,33,11,0}};
	int[][] scaledHexPolygon = new int[2][6];
	float hexPolygonScale = -1.0f;
	private Image[] kbQuadranten;

	private void unloadImageLocal(String name) {
		MenuMaster.unloadImageLocal(name);
	}

	private Image getImageLocal(String name) {
		return MenuMaster.getImageLocal(name);
	}
	private Image getImageLocal(String name, boolean resize) {
		return MenuMaster.getImageLocal(name, resize);
	}

	private int getQudrantenIndex(int quad) {
		// Non-negative (unflipped) quadrants land in the upper half of kbQuadranten and negative
		// (flipped) ones in the lower half. The index is in bounds only for quad in -n..n-1, where
		// n = getAnzQuadranten().
		return TerrainFactory.getAnzQuadranten()+quad;
	}
	
	private String getQudrantenName(int quad) {
		// Quadrant 0 is board1.png, so flipped quadrants start at -1: -1 gives board1_flip.png and
		// -3 gives board3_flip.png.
		if (quad >= 0) {
			return "board"+(quad+1)+".png";
		} else {
			return "board"+(quad*-1)+"_flip.png";
		}
	} 

	public static int plaettchenToImgPos(Plaettchen plaettchen) {
		// Index into plaettchenImgPos: each tile type takes two slots after the shadow at 0, the
		// VS slot (odd) when the tile is used or has no owner and the RS slot (even) otherwise.
		// For example, type 1 owned and unused gives 0*2+1+1 = 2 (ORAKEL_RS), and type 8 used
		// gives 7*2+1+0 = 15 (OASE_VS). Types 1..8 stay within 1..16.
		return (plaettchen.getType()-1)*2+1+(plaettchen.isUsed() || plaettchen.getOwner() == null?0:1);
	}
	
	private void playSound(final int index) {
		MenuData.playSample(sounds[index]);
	}

	public static int toolType2QuadrantType(int pType) {
		int result = -1;
		
		// The cases only match even values, so this is a lookup for pType 1..8. Any other pType
		// falls through and returns -1, which callers must handle.
		switch (pType*2) {
		case 2: result = QUAD_TYPE_3; break;
		case 4: result =  QUAD_TYPE_2; break;
		case 6: result =  QUAD_TYPE_8; break;
		case 8: result =  QUAD_TYPE_5; break;
		case 10: result =  QUAD_TYPE_4; break;
		case 12: result =  QUAD_TYPE_7; break;
		case 14: result =  QUAD_TYPE_1; break;
		case 16: result =  QUAD_TYPE_6; break;
		}
		
		return result;
		
	}

	/**
	 * Stores the given arrays by reference, so later changes to them by the caller show up here.
	 */
	class HistoryElement {
		int eventType;
		Object[] oldData;
		Object[] newData;
		public HistoryElement(int eventType, Object[] oldData, Object[] newData) {
			this.eventType = eventType;
			this.oldData = oldData;
			this.newData = newData;
		}
	}

	public KingdomBuilderBoard() {
		// The view is laid out on a fixed 1024 x 768 base rectangle.
		super(new Rectangle(0,0,1024,768));
		
		strings = Nativ.readResourceFile("strings_"+MenuMaster.language);
		
		// Sized for both the unflipped and the flipped variant of every quadrant, matching the
		// range of getQudrantenIndex.
		kbQuadranten = new Image[TerrainFactory.getAnzQuadranten()*2];

	}


}
