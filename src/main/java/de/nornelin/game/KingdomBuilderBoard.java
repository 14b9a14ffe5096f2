/*
 * Renders and drives one game table: the hex map with settlements and tiles, four player panels,
 * terrain cards, the kingdom card strip, tooltips, chat buttons and the end-of-game scoring table.
 * Game changes reach it through gameEvent, which queues them in history; rundo, ticked every 60 ms
 * by run or once per runLike call, takes at most one queued event per tick and turns it into
 * GraphObject animations, then advances the pulse, the card strip swipe, panel scrolling and the
 * scoring animation. Touches arrive through motionEvent and the inner views and become moves
 * through sendAction, which calls the game directly offline or sends the move to a connection
 * online, while getNioData applies board data received from the network. construct must run before
 * createFramework, localInit and layout because they read game, and runs must create nextButton
 * before rundo handles event 0.
 */
package de.nornelin.game;
import de.nornelin.gen.Button;
import de.nornelin.gen.ChatField;
import de.nornelin.gen.DefaultAcceptRefuseWindow;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.ObjArr;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Root view of the table: createFramework adds the subviews, GraphObjects live in locatedObjects,
 * and the Runnable side is the 60 ms loop in run that calls rundo.
 */
public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {
	// direction bits of the six hexagon neighbours
	public static final int HEX_E = 1;
	public static final int HEX_SE = 2;
	public static final int HEX_SW = 4;
	public static final int HEX_W = 8;

	/**
	 * NW takes bit 4 and NE bit 5, so these two constants are not in compass order with the
	 * others.
	 */
	public static final int HEX_NE = 32;
	public static final int HEX_NW = 16;
	
	/**
	 * The six bits sum to 63, the same mask as the 0x3f that GraphObject.draw passes to
	 * drawHexBorders to outline all six edges.
	 */
	public static final int HEX_ALL = HEX_E+HEX_SE+HEX_SW+HEX_W+HEX_NE+HEX_NW;

	/**
	 * Indices into kbPlaettchen: 0 is the shadow, then one VS and one RS image per tile type;
	 * plaettchenToImgPos picks them, e.g. type 1 gives 1 (ORAKEL_VS) when used or unowned and 2
	 * (ORAKEL_RS) when owned and unused.
	 */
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
	
	/**
	 * Indices into kbSonst: 1 is pl0.png, the empty quadrant frame, and 2 to 9 are pl1.png to
	 * pl8.png; drawPlayer and the tile tooltip draw kbSonst at these positions.
	 */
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

	
	/**
	 * Values of uipsScrollMode: layout picks PORTRAIT when the stacked panels are taller than the
	 * room below the board and LANDSCAPE when the side panels are wider than the room beside it.
	 */
	protected static final int UIPS_SCROLLMODE_OFF = 0;
	protected static final int UIPS_SCROLLMODE_PORTRAIT = 1;
	protected static final int UIPS_SCROLLMODE_LANDSCAPE = 2;

	/**
	 * Z orders of the subviews: board lowest, border above it, player panels from 105 up in steps
	 * of 10, dialogs at 200 and chat at 1000.
	 */
	public static final int LAYER_BOARD = 0;
	public static final int LAYER_BORDER = 100;
	public static final int LAYER_PLAYERFIELD = 105;
	public static final int LAYER_DIALOG = 200;
	public static final int LAYER_CHAT = 1000;

	public static final int[] quadrantenImgPos = new int[]{0,1,2,3,4,5,6,7};
	/**
	 * Source positions for kbKarten: index 0 is kshadow.png, drawn under every card, 1 is kbg.png
	 * and 2 to 6 are k1.png to k5.png; a terrain card object's face field uses this numbering, so
	 * face 1 shows kbg.png and face card + 2 a card image.
	 */
	public static final int[] kartenImgPos = new int[]{46,37,38,39,40,41,42};
	// Position der Siedlungskarten im Image Array kbOrgImg
	public static final int[] kbKartenImgPos = new int[]{48,49,50,51,52,53,54,55,56,57};
	// Position der Haupttools im Image Array kbOrgImg
	public static final int[] toolImgPos = new int[]{75,58,59,60,61,62,63,64,65};

	/**
	 * kbOrgImg is filled in this order, so every ...ImgPos array and the kbOrgImg constants
	 * further down are positions in this list, e.g. BUTTON_WOOOD 76 is accbutton.png and ZOOM_IMG
	 * 85 is zoom.png; initPics loads from index 9 on.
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

	/**
	 * Object kinds kept in the low byte of GraphObject.obj; the higher bytes carry kind-specific
	 * data such as image index, player, group or rotation frame.
	 */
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

	/**
	 * kbFiguren indices: 0 is the shadow and 1 to 4 the settlement image of seats 0 to 3, which is
	 * why settlement objects encode (pos + 1) << 8.
	 */
	public static final int FIGUR_SPIELER_SCHATTEN = 0;
	public static final int FIGUR_SPIELER_1 = 1;
	public static final int FIGUR_SPIELER_2 = 2;
	public static final int FIGUR_SPIELER_3 = 3;
	public static final int FIGUR_SPIELER_4 = 4;

	// Position der Figuren im Image Array kbOrgImg
	public static final int[] figurImgPos = new int[] {8,9,43,66};
	/**
	 * Maps kbPlaettchen 0..16 to imageNames 10..26: ortsplshad.png first, then the VS/RS pairs in
	 * the order of the ORTSPLAETTCHEN constants.
	 */
	public static final int[] plaettchenImgPos = new int[] {10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};
	/**
	 * Further kbFiguren indices filled by initPics: 5 to 8 are hauscount0.png to hauscount3.png
	 * and 9 to 12 crossed.png; drawPlayer adds the seat number to the first of each group.
	 */
	public static final int SIEDLUNGSZAEHLER_1 = 5;
	public static final int SIEDLUNGSZAEHLER_2 = 6;
	public static final int SIEDLUNGSZAEHLER_3 = 7;
	public static final int SIEDLUNGSZAEHLER_4 = 8;
	public static final int SPIELERCROSSED_1 = 9;
	public static final int SPIELERCROSSED_2 = 10;
	public static final int SPIELERCROSSED_3 = 11;
	public static final int SPIELERCROSSED_4 = 12;
	
	/**
	 * Index into kbSonst: sonstImgPos[10] is 44, player.png, the panel background.
	 */
	public static final int SPIELER_BG = 10;
	/**
	 * kbSonst[i] is kbOrgImg[sonstImgPos[i]]; SPIELER_BG, CANCEL, NEXT, COIN, WERTUNG_BG0 to
	 * WERTUNG_INFO and FIELD_BORDER index kbSonst, e.g. COIN 14 gives position 68, coincount.png,
	 * and FIELD_BORDER 20 gives 74, border.png.
	 */
	public static final int[] sonstImgPos = new int[]{27,28,29,30,31,32,33,34,35,36,44,45,47,67,68,69,70,71,72,73,74};
	/**
	 * x,y pairs per card type: scalePics draws the card image at half size, shifted by half of
	 * these values, into a 32x32 head icon for the border strip.
	 */
	public static final int[] facesPos = new int[] {-71,-56,-52,-57,-61,-56,-44,-58,-66,-49,-37,-88,-83,-50,-64,-49,-72,-40,-66,-48};
	/**
	 * x,y pairs per card type for the larger face crop that scalePics draws into the 130x143
	 * scoring frame.
	 */
	public static final int[] facesBorderPos = new int[] {-40,-25,-22,-24,-34,-24,-13,-31,-36,-31,-14,-51,-50,-24,-32,-24,-39,-23,-35,-24};
	/**
	 * Clip rectangles inside the scoring frame; the card image is drawn once through each, then
	 * the frame overlay on top.
	 */
	public static final Rectangle[] facesHexRects = new Rectangle[]{new Rectangle(42, 21, 49, 14), new Rectangle(18, 35, 98, 79), new Rectangle(47, 114, 40, 10)};

	/**
	 * Size of the scoring face images and of OBJ_WERTUNG ring objects.
	 */
	public static final Dimension facesBorderDim = new Dimension(130, 143);

	/**
	 * CANCEL up to WERTUNG_INFO index kbSonst, while BUTTON_WOOOD up to ZOOM_IMG_INACTIV index
	 * kbOrgImg directly; mixing the two arrays picks the wrong image.
	 */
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

	/**
	 * Zoom modes, also the button index in ZoomView: AUTO zooms in on touch and back out after 3 s
	 * without a finger, MANUAL allows pinch zoom, OFF keeps the board at minScale.
	 */
	public static final int ZOOM_AUTO = 0;
	public static final int ZOOM_MANUAL = 1;
	public static final int ZOOM_OFF = 2;


	/**
	 * Action codes for sendAction and data types from the network; getNioData handles types
	 * 700..799 by switching on the type minus 700.
	 */
	public final static int SEND_GET_COMPLETE = 700;
	public final static int SEND_SET_SIEDLUNG = 701;
	public final static int SEND_WEITER = 702;
	public final static int SEND_ACTIVATE_PLAETTCHEN = 703;
	public final static int SEND_ABBRUCH = 704;

	
	/**
	 * MAX_PLAYER is the seat count; the SND values index the sounds array below.
	 */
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
	
	/**
	 * Shared table of 400 shuffled rotation frames 0..39, built once in construct;
	 * getSiedlungRotation reads it at (x * y) % 400, so a field keeps the same rotation on every
	 * redraw.
	 */
	public static IntVector siedlungOff;

	String[] sounds = new String[]{"newround.wav","pling1.wav","showup.wav","fanfare.wav","weiter.wav","fly1.wav","fly4.wav","place1.wav","place2.wav","place3.wav","place4.wav","clickOn.wav","clickOff.wav"};
	
	/**
	 * Time of a delayed tooltip request; rundo shows toolTipArr once 1 s has passed, and -1
	 * disables it.
	 */
	private long toolTipTicker;
	Object base;


	/**
	 * Ends the loop in run.
	 */
	boolean quit = false;
	public boolean tutorial = false;

	/**
	 * Set during a tick when something changed; rundo repaints board and table at the end of the
	 * tick and clears it.
	 */
	boolean rep = true;

	/**
	 * Start delay in ticks of the tile turn animation; rundo counts it down by one per tick.
	 */
	int plaettchenDelta = 0;

	/**
	 * Cleared at the start of each rundo tick and set by event handling that started animations.
	 */
	boolean handled = false;

	/**
	 * the selected scale value
	 */
	double scale = 1.0d;

	List<NativAnimation> gea;
	GraphObject lastToolTip = null;
	GraphObject gameEndAnimationLast = null;

	// index= playerpos // value= connectionid
	int[] connectionMapping = new int[] {-1,-1,-1,-1};
	/**
	 * Point labels collected by BoardView.draw for the hovered score cell as colour, position and
	 * value; draw resets it to null first.
	 */
	List<Object[]> gameEndPointDraw = null;

	MSpiel spiel;
	
	public KingdomBuilderGame game;

	/**
	 * Wrapped lines from getBubbleArray, keyed by width, font, size and text concatenated; entries
	 * are not removed.
	 */
	HashMap<String, String[]> textArrayCache = new HashMap<>();
	
	int oldSize = 0;
	

	Vector<String> strings = new Vector<String>();

	/**
	 * Copied from MenuData at construction; event 0 resyncs it outside phase 1, ZoomView changes
	 * it and the game end forces ZOOM_OFF.
	 */
	int zoomMode = MenuData.zoomMode;

	/**
	 * Y centres of kartenView when shut (UP) and pulled down (DOWN); layout overwrites both from
	 * the border's position and scale.
	 */
	protected static int KB_KARTEN_UP_Y = -155;
	protected static int KB_KARTEN_DOWN_Y = 205+1;
	/**
	 * Finger offset used by the swipe math in KartenView; the down handler adds and subtracts it,
	 * so it cancels out there.
	 */
	protected static int KB_KARTEN_MOUSEDELAT_Y = KB_KARTEN_DOWN_Y-1;
	public static final Rectangle kbKartenRect = new Rectangle(100, 0, 694, 50);
	/**
	 * The reference is final but layout moves and resizes the rectangle with setBounds.
	 */
	public static final Rectangle wertungsRect = new Rectangle(97, 58, 810, 697);

	AcceptRefuseWindow accRefWindow;
	Board board;
	BorderView borderView;
	String[] dialogBubbles;
	// view in der die dialoge angezeigt werden
	DialogView dialogView;
	/**
	 * Set when an online game ends; rundo then stops taking events from history until reset clears
	 * it.
	 */
	private boolean finishedOnline;
	/**
	 * Indexed [row][player][group]: row 0 is the settlement scoring and row n the kingdom card
	 * n-1, each group a list of hexes; filled by updateGameEndData.
	 */
	List<List<List<List<Hexagon>>>> gameEndHighlights;
	/**
	 * Same shape as gameEndHighlights with the points of each group.
	 */
	List<List<List<Integer>>> gameEndPoints;
	KartenView kartenView;
	/**
	 * Die Bilder der Kartentypen auf der Kartenleiste des Rahmens, indiziert nach Kartentyp.
	 */
	private Image[] kbFaces;
	// Figuren
	private Image[] kbFiguren;
	private Image[] kbFigurenOrg;
	// Karten + Rückseite
	private Image[] kbKarten;
	// Kingdom Builder Karten
	private Image[] kbKbKarten;
	/**
	 * Bilder mit den Namen der Kartentypen, indiziert nach Kartentyp (s.a. kbFaces).
	 */
	private Image[] kbNames;
	/**
	 * All images in imageNames order; most other kb* arrays hold entries of this one.
	 */
	private Image[] kbOrgImg;
	// Plättchen
	private Image[] kbPlaettchen;
	/**
	 * Sonstige Grafiken, Index 20 ist die Grafik fuer den Rahmen um das Spielfeld.
	 */
	private Image[] kbSonst;
	/**
	 * Tooltip images: index 0 is tool0.png and 1 to 8 are tool1.png to tool8.png, indexed by the
	 * tooltip number.
	 */
	private Image[] kbTool;
	private Image[] kbWertungFaces;
	/**
	 * Quadrant ids whose images were last loaded; rundo compares them with the game's ids to load
	 * and unload kbQuadranten.
	 */
	int[] quadranten;
	String[] scoringInfoText;
	String[] toolTips;
	/**
	 * {row, player} of the score cell last touched in the scoring table, or null.
	 */
	int[] wertungsMouseOver;
	/**
	 * Cell rectangles written by Wertung.draw and read by its motionEvent for hit testing.
	 */
	Rectangle[][] wertungsMouseRects;
	Wertung wertungsView;
	ZoomView zoomView;

	boolean skipWertung = false;
	boolean stopWertung = false;
	int overKbKarte = -1;
	/**
	 * Player colours as RGB ints; the drawing code adds an alpha.
	 */
	int[] spielerFarbenOrig = new int[] {3308769, 14100810, 15658734, 7985981};
	/**
	 * Seat of the local player: set from network data online and from the active player offline.
	 */
	int iAmId = -1;
	/**
	 * Pending game events, appended by gameEvent and consumed one per tick by rundo.
	 */
	Vector<HistoryElement> history = new Vector<>();
	int animSleep = 50;
	/**
	 * Animation callbacks queue objects in the ToAdd and ToRemove lists; rundo applies them at the
	 * start of its tick, away from the callbacks.
	 */
	List<GraphObject> locatedObjects = new ArrayList<>();
	List<GraphObject> locatedObjectsToAdd = new ArrayList<>();
	List<GraphObject> locatedObjectsToRemove = new ArrayList<>();
	/**
	 * Phase 0..1 of the highlight pulse, advanced by rundo and read by getPulse.
	 */
	double pulse = 0.0d;
	/**
	 * Hex grid geometry: columns 38 px apart, rows tWid + tileROff = 33 px apart, odd rows shifted
	 * by 19 px, map origin at 20,20.
	 */
	int mapXOff = 20;
	int mapYOff = 20;
	int tileHei = 38;
	int tWid = 21;
	int tileROff = 12;
	/**
	 * Grid cell of the last board click, from hit.
	 */
	JvPoint click = new JvPoint(0, 0);
	JvPoint mouseOver = null;
	/**
	 * the current high lighted block
	 */
	GraphObject overPlaettchen = null;
	/**
	 * One terrain card object per seat; obj packs the seat in bits 24-31, a random 0..14 in bits
	 * 16-23, the face in bits 8-15 (1 shows the card back) and kind 3.
	 */
	GraphObject[] playerGelaendekarte = new GraphObject[4];
	GraphObject nextButton = null;
	GraphObject[] kingBuildKarten = new GraphObject[0];
	GraphObject aktToolTip = null;
	int gelaendekartenStapelSize = 0;
	boolean gameEndAnimationRunning = false;
	boolean hideWertung = false;
	/**
	 * Coin counts per seat shown in the panels while the end animation runs; coins landing and
	 * skipped coins increment it.
	 */
	int[] gameEndPointsStep = null;
	Rectangle playerQuadOver = null;
	/**
	 * Set in construct; playerQuadRect holds the same four rectangles for every seat, in
	 * panel-local coordinates.
	 */
	Rectangle[] playerFieldRect = new Rectangle[4];
	Rectangle[][] playerQuadRect = new Rectangle[4][4];
	Rectangle nextButtonRect = new Rectangle(5, 160, 92, 22);
	boolean wertungsMousePressed = false;
	boolean kartenMousePressed = true;
	/**
	 * Progress 0..1 of the scoring slide and of the card strip animation, eased in rundo.
	 */
	float wertungsAlpha = 0.0f;
	float kartenAlpha = 0.0f;
	boolean nextButtonOver = false;
	UIPlayer[] uips = new UIPlayer[4];
	UIChatBtn[] chatButtons = new UIChatBtn[4];
	UIWertungBtn[] wertungButtons = new UIWertungBtn[2];
	/**
	 * Ticks since the last computer move prompt; run and think act when it exceeds 4.
	 */
	int kiTicks = 0;
	protected boolean kartenOpen = false;
	protected boolean downSwipeStarted = false;
	/**
	 * Card strip swipe: downSwipe is the last finger y (-1 when idle), downSwipeSave the one
	 * before, downSwipeY the strip centre, and downSwipeDir +1 or -1 while it eases open or shut
	 * from downSwipeAnimationY.
	 */
	protected int downSwipe = -1;
	protected int downSwipeDownDelta = -1;
	protected int downSwipeY = KB_KARTEN_UP_Y;
	protected int downSwipeAnimationY = -1;
	protected int downSwipeDir = 0;
	protected int downSwipeSave = 0;
	// 0 keine scrollleisten kleine screens, 1=hochrunter, 2 = seiteseit
	protected int uipsScrollMode = 0;
	/**
	 * uipsScroll holds each panel's rest coordinate from layout (x in landscape, y in portrait);
	 * uipsScrollValue is the coordinate the panels follow, and the two flags mark a drag or an
	 * automatic scroll in progress.
	 */
	protected boolean uipsScrollModeActive = false;
	protected boolean uipsAutoScrollModeActive = false;
	protected int uipsScrollValue = 0;
	protected int[] uipsScroll = new int[4];
	/**
	 * x, y and template id of a delayed tooltip.
	 */
	private int[] toolTipArr = new int[3];
	boolean abgebrochen = false;
	private int oldAnzMitspieler = 0;
	long relayoutTime = 0L;
	/**
	 * Hex outline, x row then y row: 38 px wide and 44 px tall; vertex i to vertex i+1 is edge i
	 * of the border masks.
	 */
	int[][] hexPolygon = new int[][] {{38,38,19,0,0,19},{11,33,44,33,11,0}};
	int[][] scaledHexPolygon = new int[2][6];
	float hexPolygonScale = -1.0f;
	/**
	 * Quadrant images indexed by getQudrantenIndex, flipped ids in the lower half; also the lock
	 * shared by rundo, destruct and BoardView.draw.
	 */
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

	/**
	 * Shifts a quadrant id, negative for a flipped board, into 0..2*anz-1: with anz 8, id 2 gives
	 * 10 and id -3 gives 5.
	 */
	private int getQudrantenIndex(int quad) {
		return TerrainFactory.getAnzQuadranten()+quad;
	}
	
	/**
	 * Id q ≥ 0 names board(q+1).png and id q < 0 names board(-q)_flip.png: 2 gives board3.png, -3
	 * gives board3_flip.png, so ids q and -(q+1) name the same board.
	 */
	private String getQudrantenName(int quad) {
		if (quad >= 0) {
			return "board"+(quad+1)+".png";
		} else {
			return "board"+(quad*-1)+"_flip.png";
		}
	} 

	/**
	 * Type t gives 2t-1 when the tile is used or has no owner and 2t when owned and unused, e.g.
	 * type 3 gives 5 or 6.
	 */
	public static int plaettchenToImgPos(Plaettchen plaettchen) {
		return (plaettchen.getType()-1)*2+1+(plaettchen.isUsed() || plaettchen.getOwner() == null?0:1);
	}
	
	private void playSound(final int index) {
		MenuData.playSample(sounds[index]);
	}

	/**
	 * Maps a tooltip index 1..8 to the kbSonst quadrant image drawn beside it; the switch is on
	 * twice the index, so 1 hits case 2 (QUAD_TYPE_3) and 4 hits case 8 (QUAD_TYPE_5), and any
	 * other value gives -1.
	 */
	public static int toolType2QuadrantType(int pType) {
		int result = -1;
		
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
	 * A game event recorded for later replay, together with its old and new data.
	 * A queued game event. For piece events, element 0 of each data array is passed to
	 * PieceFactory, and the whole array to setComplete.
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

	/**
	 * Design size 1024x768; layout later sizes the view to the screen. The language strings read
	 * here are what getStringsLocal picks from in localInit.
	 */
	public KingdomBuilderBoard() {
		super(new Rectangle(0,0,1024,768));
		
		strings = Nativ.readResourceFile("strings_"+MenuMaster.language);
		
		kbQuadranten = new Image[TerrainFactory.getAnzQuadranten()*2];

	}

    /**
     * Moves the next button only when its state changes, tracked in revers: it leaves when it is
     * not the local player's phase-2 turn, the active player is a computer or the mandatory move
     * is missing, and comes in otherwise.
     */
    public void checkNextButton() {
        if (nextButton != null) {
            nextButton.setRotateScale(uips[0].scale, uips[0].scale, 0.0);
            if (!game.isActivePlayer(iAmId) || !game.isPhase(2) || game.getActivePlayer().isKI() || !game.getPlayerAt(iAmId).pflichtzugDone()) {
                if (!nextButton.isRevers()) {
                    nextButton.setRevers(true);
                    final JvPoint hand = getHandLocationGelaendekarte(iAmId);
                    JvPoint pos;
                    // With an upright panel the off position is 400 scaled px right of the hand
                    // when the hand is on the right half, else 100 px left; rotated panels use
                    // panel point (20, 250).
                    if (((int) uips[0].rotation) == 0) {
                        final int offx = hand.x > getWidth() / 2 ? 400 : -100;
                        pos = new JvPoint(hand.x + (int) (offx * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));
                    } else {
                        pos = convertToScreenFromPlayer(iAmId, 20, 250);
                    }

                    final NativAnimation nativAnimation = new NativAnimation(nextButton);
                    nativAnimation.setType(1);
                    nativAnimation.setCenter(pos);
                    nativAnimation.setDuration(30);
                    nativAnimation.setCurve(1);
                    nextButton.addAnimation(nativAnimation);
                }
            } else {
                if (nextButton.isRevers()) {
                    nextButton.setRevers(false);
                    // anime next button to target
                    final JvPoint hand = getHandLocationGelaendekarte(iAmId);
                    JvPoint pos;
                    JvPoint pos2;
                    if (((int) uips[0].rotation) == 0) {
                        final int offx = hand.x > getWidth() / 2 ? 400 : -100;

                        pos = new JvPoint(hand.x + (int) (offx * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));

                        pos2 = new JvPoint(hand.x + (int) (8.0 * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));

                    } else {
                        pos = convertToScreenFromPlayer(iAmId, 20, 250);

                        pos2 = new JvPoint(hand.x, pos.y);
                    }
                    // Jump to the off position first, so the button slides from there to 8 scaled
                    // px right of the hand.
                    nextButton.setCenter(pos);
                    // anime next button to target
                    final NativAnimation nativAnimation = new NativAnimation(nextButton);
                    nativAnimation.setType(1);
                    nativAnimation.setCenter(pos2);
                    nativAnimation.setDuration(30);
                    nativAnimation.setCurve(2);
                    nextButton.addAnimation(nativAnimation);

                }
            }

        }
    }

    /**
     * Scales design pixels by screen density: at density 264, getDensityScale is 2.0 and coD(220)
     * is 440.
     */
    public int coD(final int in) {

        return (int) (getDensityScale() * in);
    }

    public void construct(final MSpiel s) {
        spiel = s;
        game = new KingdomBuilderGame();
        game.addKingdomBuilderGameListener(this);
        // siedlungOff is static, so it is built and shuffled once and shared by every board.
        if (siedlungOff == null) {
            siedlungOff = new IntVector(400);
            for (int i = 0; i < 400; i++) {
                siedlungOff.addElement(i % 40);
            }
            siedlungOff.mix();
        }
        // x,y pairs of the quadrant slots inside a panel; the first four pairs are used.
        int[] ptr = { 230, 78, 95, 60, 218, 60, 95, 120, 218, 120 };
        for (int i = 0; i < 4; i++) {
            // Seats 0 and 1 sit at the top left and right, 2 and 3 below at y 384, e.g. seat 3
            // gives (920, 384).
            playerFieldRect[i] = new Rectangle(i % 2 * 920, i / 2 * 380 + 4, 110, 380);
            for (int j = 0; j < 4; j++) {
                playerQuadRect[i][j] = new Rectangle(ptr[j * 2], ptr[j * 2 + 1], 106, 46);
            }
        }

    }

    /**
     * Maps a panel-local point to the screen from the panel's centre, scale and rotation: at
     * rotation 0, scale 1, frame 384x140 and centre (200,300), point (254,56) gives (262,286).
     * Angles other than 0, 90, -90 and 270 return (0,0).
     */
    public JvPoint convertToScreenFromPlayer(final int id, final int px, final int py) {
        int ofx = 0;
        int ofy = 0;
        final JvPoint pos = uips[id].getCenter();
        final Rectangle frame = uips[id].frame;
        if (((int) uips[id].rotation) == 0) {
            ofx = pos.x - (int) ((frame.width / 2 - px) * uips[id].scale);
            ofy = pos.y - (int) ((frame.height / 2 - py) * uips[id].scale);
        } else if (((int) uips[id].rotation) == 90) {
            ofx = pos.x + (int) ((frame.height / 2 - py) * uips[id].scale);
            ofy = pos.y - (int) ((frame.width / 2 - px) * uips[id].scale);

        } else if (((int) uips[id].rotation) == -90 || ((int) uips[id].rotation) == 270) {
            ofx = pos.x - (int) ((frame.height / 2 - py) * uips[id].scale);
            ofy = pos.y + (int) ((frame.width / 2 - px) * uips[id].scale);

        }
        return new JvPoint(ofx, ofy);
    }

    /**
     * Shows the cancel dialog; in phase 1 sends action 704 instead.
     */
    public void createCancelDialog() {

        if (game.getPhase() != 1) {
            if (dialogView == null) {
                dialogView = new DialogView();
                dialogView.setZ(LAYER_DIALOG);
                addView(dialogView);
            }
            // Height is 115 plus 14 per wrapped line of the first dialog text, e.g. 3 lines give
            // 157.
            final String[] bubbles = getBubbleArray(dialogBubbles[0], "Helvetica", 12, 280);
            final int basis = 115;
            final int h = bubbles.length * 14 + basis - (1 != 0 ? 0 : 70);
            dialogView.setFrame(0, 0, 300, h);
            dialogView.setCenter(board.getCenter());
            dialogView.setVisibleState(true);
        }
        else {
            sendAction(SEND_ABBRUCH, -1, -1);
        }
    }

    /**
     * Full-screen enlarged card at z 199; the view removes itself on the next touch.
     */
    public void createCardView(final int cardCount) {
        final CardView c = new CardView(cardCount);
        c.setZ(199);
        addView(c);
    }

    /*
     * create a spread of coins
     */
    protected int createCoinAnim(final List<NativAnimation> coinAnims, final int player, final int anzCoins, final JvPoint location, int delay,
            final int dauer) {
        // Spacing of coin starts in ticks: 5 for up to 8 coins, fewer for more, e.g. 20 coins give
        // 2; for 0 coins 40/0 is infinity and the minimum keeps 5.
        final float stag = Math.min(5.0f, 40.0f / anzCoins);
        delay += 5;
        // OBJ_ZAHL_FADE label: coin count in bits 16 and up, seat in bits 8-15, drawn in that
        // seat's colour.
        final GraphObject countLabel = createGraphObject(anzCoins << 16 | player << 8 | 9, Integer.MAX_VALUE);
        countLabel.setVisibleState(false);
        countLabel.setCenter(location);
        countLabel.setZ(198);
        final NativAnimation a2 = new NativAnimation(countLabel);
        a2.setCurve(1);
        a2.setDelay(delay);
        a2.setDuration(dauer - 5);
        // The label rises by dauer px while it fades, then hides.
        a2.setCenter(new JvPoint(location.x, location.y - dauer));
        a2.setHideAfterAnim(true);
        coinAnims.add(a2);
        for (int j = 0; j < anzCoins; j++) {
            final GraphObject coin = createGraphObject(player << 8 | 8, Integer.MAX_VALUE);
            coin.setVisibleState(false);
            coin.setCenter(location);
            coin.setZ(197);
            final NativAnimation a = new NativAnimation(coin);
            a.setCurve(2);
            // Coin j starts j*stag ticks before the first, and each flies to the seat's coin
            // counter in half the duration minus 5.
            a.setDelay(delay - (int) (j * stag));
            a.setDuration(dauer / 2 - 5);
            a.setCenter(getHandLocationCoin(player));
            a.setHideAfterAnim(true);
            coinAnims.add(a);
        }
        // Returns the delay after the coin burst: 4 coins from delay 20 use stag 5, coins start at
        // 25, 20, 15 and 10, and 25 + 20 = 45 is returned.
        return (int) (anzCoins * stag) + delay;
    }

    /**
     * Builds the subview tree and z order; this view is added to base first so its children attach
     * to a shown view.
     */
    public void createFramework(final JavaView base) {

        this.base = base;
        base.addView(this);
        abgebrochen = false;

        kartenView = new KartenView();
        kartenView.setZ(99);
        addView(kartenView);
        kartenView.setCenter(512, KB_KARTEN_UP_Y);

        wertungsView = new Wertung();
        wertungsView.setZ(98);
        addView(wertungsView);

        board = new Board();
        board.setZ(LAYER_BOARD);
        addView(board);
        // Only the board takes touches of the map; the border above it lets them through.
        board.ignoreEvent = false;

        borderView = new BorderView();
        borderView.setZ(LAYER_BORDER);
        addView(borderView);
        borderView.ignoreEvent = true;

        zoomView = new ZoomView();
        zoomView.setZ(101);
        addView(zoomView);

        accRefWindow = new AcceptRefuseWindow(this);
        accRefWindow.setVisibleState(false);
        accRefWindow.setZ(LAYER_DIALOG);
        addView(accRefWindow);

        // uips[i] is created before chatButtons[i] because the UIChatBtn constructor reads the
        // panel's centre.
        for (int i = 0; i < 4; i++) {
            uips[i] = new UIPlayer(i);
            chatButtons[i] = new UIChatBtn(i);
        }
        for (int i = 0; i < 4; i++) {
            addView(uips[i]);
            uips[i].ignoreEvent = true;
            chatButtons[i].setZ(105 + 6 + i * 10);
            addView(chatButtons[i]);
        }
        for (int i = 0; i < wertungButtons.length; i++) {
            wertungButtons[i] = new UIWertungBtn(i);
            wertungButtons[i].setZ(199);
            wertungButtons[i].setCenter(452 + i * 120, 650);
            wertungButtons[i].setVisibleState(false);
            addView(wertungButtons[i]);
        }

    }

    /**
     * Builds, but does not start, the scoring animation: per row a ring, then per player and group
     * a hex fade followed by coin bursts. Delays are absolute tick counts that rundo counts down,
     * adding each object when its delay reaches 0; an empty list is returned when there are no
     * highlights.
     */
    public List<NativAnimation> createGameEndAnimation() {
        final JvPoint gelPoint = new JvPoint(19, 22);

        // Fly coins to the hand locations
        final List<NativAnimation> ret = new ArrayList<>();
        final Card kkarten[] = game.getKingdomBuilderKarten();
        if (gameEndHighlights != null) {
            int delay = 20;
            for (int kartenIndex = 0; kartenIndex < gameEndHighlights.size(); kartenIndex++) {
                // Wertungsring
                {
                    // Ring for this row: starts 11 times larger and transparent at the screen
                    // centre and shrinks to normal over 50 ticks; the next row starts 60 ticks
                    // later.
                    GraphObject ring = createGraphObject((kartenIndex << 8) | 11, Integer.MAX_VALUE);
                    ring.setVisibleState(false);
                    ring.setCenter(getWidth() / 2, getHeight() / 2);
                    ring.setRotateScale(11, 11, 0);
                    ring.setAlpha(0.0f);
                    ring.setZ(199);
                    NativAnimation anim = new NativAnimation(ring);
                    anim.setCurve(2);
                    anim.setDelay(delay);
                    anim.setDuration(50);
                    anim.setRotateScale(1, 1, 0);
                    anim.setAlpha(1.0f);
                    anim.setHideAfterAnim(true);
                    ret.add(anim);
                    delay += 60;
                }
                if (kartenIndex == 0) {
                    // Row 0 scores settlement groups: each group fades and pays its coins from its
                    // first hex.
                    for (int playerId = 0; playerId < gameEndHighlights.get(kartenIndex).size(); playerId++) {
                        for (int j = 0; j < gameEndHighlights.get(kartenIndex).get(playerId).size(); j++) {
                            // Packing read back by GraphObject.draw: kind 7, row in bits 8-11,
                            // player in 12-15, group in 16-23, so rows and players above 15 do not
                            // fit.
                            GraphObject hexFade = createGraphObject((playerId << 12) | (j << 16) | (kartenIndex << 8) | 7, Integer.MAX_VALUE);
                            hexFade.setZ(1);
                            hexFade.setVisibleState(false);
                            final List<Hexagon> list = gameEndHighlights.get(kartenIndex).get(playerId).get(j);
                            if (list.isEmpty()) {
                                continue;
                            }
                            // Coins start at the screen position of the group's first hex, offset
                            // by gelPoint scaled to the board.
                            final JvPoint loc = getPos(list.get(0).getX(), list.get(0).getY(), true);
                            loc.translate(board.co(gelPoint.x), board.co(gelPoint.y));
                            final List<NativAnimation> coinAnims = new ArrayList<>(list.size());
                            final int coinDur = 40;
                            int newDelay = createCoinAnim(coinAnims, playerId, gameEndPoints.get(kartenIndex).get(playerId).get(j).intValue(), loc, delay,
                                    coinDur);
                            hexFade.setCenter(gelPoint);
                            final NativAnimation anim = new NativAnimation(hexFade);
                            anim.setCurve(2);
                            anim.setAlpha(0.1f);
                            anim.setDelay(delay);
                            anim.setDuration(Math.max(coinDur, delay - newDelay + coinDur / 2));
                            anim.setHideAfterAnim(true);
                            ret.add(anim);

                            // add anims after this object anim
                            ret.addAll(coinAnims);

                            delay = newDelay + 5;
                        }
                        // 15-tick pause before the next player's groups.
                        delay += 15;
                    }
                } else {
                    for (int player = 0; player < gameEndHighlights.get(kartenIndex).size(); player++) {
                        // Ring 0 scores settlements. Ring n uses kingdom builder card n-1, so the
                        // cards must cover every ring after the first.
                        // Style 0 pays each group from its centre. Style 1 reveals a group hex by
                        // hex. Any other style adds no animation for that ring.
                        switch (Card.CARD_ANIMATION_STYLE[kkarten[kartenIndex - 1].getType()]) {
                        case 0:
                            for (int j = 0; j < gameEndHighlights.get(kartenIndex).get(player).size(); j++) {
                                GraphObject hexFade = createGraphObject((j << 16) | (player << 12) | (kartenIndex << 8) | 7, Integer.MAX_VALUE);
                                hexFade.setZ(1);
                                hexFade.setVisibleState(false);
                                final List<Hexagon> list = gameEndHighlights.get(kartenIndex).get(player).get(j);
                                if (list.isEmpty()) {
                                    continue;
                                } else {
                                    // Bounding box of the group in grid coordinates; coins start
                                    // from its middle.
                                    int minX = list.get(0).getX(), minY = list.get(0).getY(), maxX = list.get(0).getX(), maxY = list.get(0).getY();
                                    for (Hexagon h : list) {
                                        minX = Math.min(minX, h.getX());
                                        minY = Math.min(minY, h.getY());
                                        maxX = Math.max(maxX, h.getX());
                                        maxY = Math.max(maxY, h.getY());
                                    }
                                    JvPoint gelpos = getPos(minX, minY, true);
                                    JvPoint gelpos2 = getPos(maxX, maxY, true);
                                    // middle point
                                    gelpos.setLocation(gelpos.getX() + ((gelpos2.getX() - gelpos.getX()) / 2) + board.co(gelPoint.x),
                                            gelpos.getY() + (gelpos2.getY() - gelpos.getY()) / 2 + board.co(gelPoint.y));
                                    List<NativAnimation> coinAnims = new ArrayList<>(list.size());
                                    final int coinDur = 40;
                                    final int newDelay = createCoinAnim(coinAnims, player, gameEndPoints.get(kartenIndex).get(player).get(j).intValue(), gelpos,
                                            delay, coinDur);
                                    hexFade.setCenter(gelPoint);
                                    final NativAnimation anim = new NativAnimation(hexFade);
                                    anim.setCurve(2);
                                    anim.setAlpha(0.1f);
                                    anim.setDelay(delay);
                                    anim.setDuration(Math.max(coinDur, delay - newDelay + coinDur / 2));
                                    anim.setHideAfterAnim(true);
                                    ret.add(anim);

                                    // add anims after this object anim
                                    ret.addAll(coinAnims);

                                    // Gap to the next group: newDelay plus min(5, 15/size/2), e.g.
                                    // 3 groups give 15/3/2 = 2 extra ticks.
                                    delay = newDelay + Math.min(5, 15 / gameEndHighlights.get(kartenIndex).get(player).size() / 2);

                                }
                            }
                            delay += 15;
                            break;
                        case 1:
                            // lines (blocks)
                            for (int i1 = 0; i1 < gameEndHighlights.get(kartenIndex).get(player).size(); i1++) {
                                // Hexes fade from the last to the first, 3 ticks apart, each for
                                // 20 ticks.
                                for (int hoff = gameEndHighlights.get(kartenIndex).get(player).get(i1).size() - 1; hoff >= 0; hoff--) {
                                    GraphObject hexFade = createGraphObject((hoff << 24) | (i1 << 16) | (player << 12) | (kartenIndex << 8) | 7, Integer.MAX_VALUE);
                                    hexFade.setZ(1);
                                    hexFade.setVisibleState(false);

                                    hexFade.setCenter(gelPoint);
                                    NativAnimation anim = new NativAnimation(hexFade);
                                    anim.setCurve(2);
                                    anim.setAlpha(0.1f);
                                    anim.setDelay(delay);
                                    anim.setDuration(20);
                                    anim.setHideAfterAnim(true);
                                    ret.add(anim);
                                    delay += 3;

                                    // coins fly from the last block of each group
                                    if (hoff == 0) {
                                        Hexagon hexagon = gameEndHighlights.get(kartenIndex).get(player).get(i1).get(hoff);
                                        JvPoint gelpos = getPos(hexagon.getX(), hexagon.getY(), true);
                                        gelpos.translate(board.co(gelPoint.x), board.co(gelPoint.y));

                                        // createCoinAnim appends straight to ret and its returned
                                        // delay carries on to the next group.
                                        delay = createCoinAnim(ret, player, gameEndPoints.get(kartenIndex).get(player).get(i1).intValue(), gelpos, delay, 40);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            return ret;
        }
        return ret;
    }

    /**
     * Factory for all board objects; id is a tile or figure id, or Integer.MAX_VALUE for objects
     * without one.
     */
    GraphObject createGraphObject(final int obj, final int id) {
        return new GraphObject(obj, id);
    }

    /**
     * Unloads every quadrant image still loaded; index i belongs to id i - anz, the inverse of
     * getQudrantenIndex.
     */
    public void destruct() {
        removeView(this);
        synchronized (kbQuadranten) {
            for (int i = 0; i < kbQuadranten.length; i++) {
                if (kbQuadranten[i] != null) {
                    unloadImageLocal(getQudrantenName(i - TerrainFactory.getAnzQuadranten()));
                }
            }
        }
    }

    /**
     * Java integer division truncates toward zero, e.g. -7/33 is 0; modulo keeps the dividend's
     * sign, -7 % 33 is -7.
     */
    public int div(final int a, final int b) {
        return a / b;
    }

    void doBoardScroll(final JvPoint location) {
        board.view.setCenter(location);
    }

    @Override
    public void draw(final Object g) {
        Nativ.setColor(g, 0x00);
        Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
    }

    /**
     *
     * draws all located objects
     *
     * @param g
     *            the graphics context to paint with
     * @param pre
     *            selects the flying objects; also draws the king builder cards
     */
    public void drawAllObjects(final Object g, final boolean pre) {
        // Objects created without a fixed size, width -1, are drawn here; sized objects draw
        // themselves as subviews.
        for (int i = 0; i < locatedObjects.size(); i++) {
            final GraphObject o = locatedObjects.get(i);
            if (o.width == -1) {
                drawObject(g, o, pre);

                // White half-transparent overlay on the tile under the pointer.
                if (!pre && overPlaettchen != null && overPlaettchen.getId() == o.getId()) {
                    Nativ.setColor(g, 0x00ffffff, 127);
                    drawHighlightePlaettchen(g, o);
                }
            }
        }
        if (kingBuildKarten != null && pre) {
            for (final GraphObject bkk : kingBuildKarten) {
                drawObject(g, bkk, bkk.isFlying());
            }
        }
    }

    /**
     * Fill alpha pulses 45..120 with pulse; the same rectangle is stroked three times, white
     * first, then in the border colour with alpha 45..75 when pulsing, else 60.
     */
    public void drawGlowRect(final Object g, final int x, final int y, final int w, final int h, final int off, final int borderColor, final int fillColor,
            final boolean pulsing) {

        if (fillColor != -1) {
            Nativ.setColor(g, (0x00ffffff & fillColor) | (getPulse(45, 120) << 24));
            Nativ.fillRect(g, x, y, w, h);
        }

        for (int i = 2; i < 8; i += 2) {
            Nativ.setColor(g, (i == 2) ? 0xffffff : (0x00ffffff & borderColor) | ((pulsing ? getPulse(45, 75) : 60) << 24));
            Nativ.drawRect(g, x, y, w, h);
        }
    }

    public void drawHexBorders(final Object g, final int x, final int y, final int borders) {
        final JvPoint pos = getPos(x, y);
        for (int i = 0; i < 6; i++) {
            // Bit i of borders draws edge i from vertex i to vertex i+1, wrapping at 6; 0x3f draws
            // all six.
            if ((borders >> i & 1) == 1) {
                Nativ.drawLine(g, pos.x + hexPolygon[0][i], pos.y + hexPolygon[1][i], pos.x + hexPolygon[0][(i + 1) % 6], pos.y + hexPolygon[1][(i + 1) % 6]);
            }
        }
    }

    /**
     * Outlines a group: each hex draws the edges whose neighbour is missing or not in the group,
     * so inner edges stay blank; contains makes this quadratic in the group size.
     */
    public void drawHexGroupBorders(final Object g, final List<Hexagon> group) {
        for (final Hexagon h : group) {
            // draw border on sides without a neighbour in the group
            int borders = 0;
            for (int i = 0; i < 6; i++) {
                final Hexagon neighbor = h.getNeighborAt(i);
                if (neighbor == null || !group.contains(neighbor)) {
                    borders |= 1 << i;
                }
            }
            if (borders > 0) {
                drawHexBorders(g, h.getX(), h.getY(), borders);
            }
        }
    }

    public void drawHighlighteHexagon(final Object g, final int x, final int y, final int color) {
        final JvPoint pos = getPos(x, y);
        // create and release bracket the drawing at the hex's map position, so the polygon uses
        // hex-local coordinates clipped to 39x45.
        Nativ.create(g, pos.x, pos.y, 39, 45);

        // The colour's top byte is the alpha, e.g. 0xffff7000 is orange at alpha 255.
        Nativ.setColor(g, 0xffffff & color, (color >> 24) & 0x000000ff);

        if (hexPolygonScale != board.scale) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 2; j++) {
                    scaledHexPolygon[j][i] = hexPolygon[j][i];
                }
            }
            hexPolygonScale = board.scale;
        }

        Nativ.fillPolygon(g, scaledHexPolygon[0], scaledHexPolygon[1], 6);
        Nativ.release(g, pos.x, pos.y);
    }

    public void drawHighlighteHexagonGroup(final Object g, final List<Hexagon> group, final int color) {
        Nativ.setColor(g, 0xffffff, (int) ((((color >> 24) & 0x000000ff) / 255.0) * 100.0));
        // A grid flag per field drops duplicate hexes before filling; the fill uses 0x60 white,
        // then the outline in the group colour 5 px wide.
        final boolean[][] fields = ObjArr.get2Bool(game.getField().length, game.getField()[0].length);
        for (final Hexagon h : group) {
            fields[h.getY()][h.getX()] = true;
        }
        for (int y = 0; y < fields.length; y++) {
            for (int x = 0; x < fields[y].length; x++) {
                if (fields[y][x]) {
                    drawHighlighteHexagon(g, x, y, 0x60ffffff);
                }
            }
        }
        Nativ.setLineStyle(g, color, 5);
        drawHexGroupBorders(g, group);
    }

    public void drawHighlightePlaettchen(final Object g, final GraphObject o) {

        // The added and subtracted constants cancel, leaving the tile outline 11,13 from the
        // object's corner.
        final int x = (int) (o.getX() + 34.5 - 34.5 + 11);
        final int y = (int) (o.getY() + 35.5 - 35.5 + 13);
        Nativ.create(g, x, y, (int) (38 * scale) + 1, (int) (44 * scale) + 1);

        Nativ.fillPolygon(g, hexPolygon[0], hexPolygon[1], 6);
        Nativ.release(g, -x, -y);
    }

    /**
     * draws a single {@link GraphObject}
     * <ul>
     * <li>pre==true and o.isFlying() draws
     * <li>pre==false and not o.isFlying() draws</li>
     * </ul>
     *
     * @param g
     *            the graphics context to paint with
     * @param o
     *            the {@link GraphObject} to draw
     * @param pre
     *            the flying state the object must have to be drawn
     */
    public void drawObject(final Object g, final GraphObject o, final boolean pre) {
        if (o.isFlying() == pre) {

            o.draw(g);
        }
    }

	public void drawPlaettchenToolTip(Object g, int pos) {
		// Layout in density pixels: a 220-wide bubble, the first wrapped line as a title at double
		// size, body lines from y 95 every 14, a rule at y 90, the tool image at the top left.
		int bubbleWid = coD(220);
		int textStartPosX = coD(10);
		int fontSize = coD(12);
		int textHei = coD(14);
		int imageHei = coD(110);

		String[] text = getBubbleArray(toolTips[pos], "Helvetica", fontSize, bubbleWid-2*textStartPosX);
		int bubbleHei = (int) (text.length*textHei-20*scale);

		Nativ.setColor(g, 1.0, 1.0, 0.8, 0.8);
		Nativ.fillRoundRect(g, 0, 0, bubbleWid, bubbleHei+imageHei, coD(20));
		Nativ.setColor(g, 0);
		
		Nativ.drawString(g, "Helvetica", fontSize*2  , text[0], coD(70), coD(50), coD(140), coD(100));
		int textPosY = coD(95);
		for(int textIndex = 1; textIndex<text.length; textIndex++) {
			 Nativ.drawString(g, "Helvetica", fontSize, text[textIndex], coD(5), textPosY, coD(210), coD(100));
			 textPosY += textHei;
		}
		
		Nativ.setLineStyle(g, 0, coD(2));
		Nativ.drawLine(g, coD(15), coD(90), coD(210), coD(90));
		Nativ.drawRoundRect(g, coD(1), coD(1), bubbleWid-coD(2), bubbleHei+imageHei-coD(2), coD(20));
		Nativ.drawImage(g, kbTool[pos], 0, 0, coD(kbTool[pos].getImgWidth()), coD(kbTool[pos].getImgHeight()));
		// Index 0 has no quadrant image; 1..8 show the kbSonst image from toolType2QuadrantType
		// beside the tool image.
		if(pos>0) {
			Nativ.drawImage(g, kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]], coD(100), 0, coD(kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]].getImgWidth()), coD(kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]].getImgHeight()));
		}
	}

	/**
	 * Draws one 384x140 panel: background from y 40, colour band, settlement counter, coins,
	 * avatar, start marker, name and counts; a seat without a player gets the crossed image.
	 */
	public void drawPlayer(Object g, int pos) {
		int[] frame = new int[] { 10, 10, 350, 25 };
		JvPoint coinPos = 	new JvPoint(234, 36);
		JvPoint figPos = 	new JvPoint(278, 36);
		int[] figHandPos = 	new int[]{figPos.x-11, figPos.y+35};
		int[] name         =new int[]{frame[0] + 4, frame[1] + frame[3]-12};
		int[] coinHandPos = new int[]{coinPos.x-11, coinPos.y+37};

		Player p = (pos < game.getAnzMitspieler()) ? (game.getPlayerAt(pos)) : null;
		Nativ.drawImage(g, kbSonst[SPIELER_BG], 0, 40, 384, 100);
		if (p != null) {
			Nativ.setColor(g, spielerFarbenOrig[pos] & 0x00FFFFFF, 128);
			Nativ.fillRect(g, frame[0] + 6, frame[1] + 40, frame[2], frame[3]);
			Nativ.drawImage(g, kbFiguren[pos + SIEDLUNGSZAEHLER_1], figPos.x, figPos.y);
			Nativ.drawImage(g, kbSonst[COIN], coinPos.x, coinPos.y);
			Nativ.drawImage(g, p.getAvatar(), 320, 20, 50, 50);
			if(pos == game.getStartSpieler()) {
				Nativ.drawImage(g, "starter.png", 334, 45 );
			}
			Nativ.setColor(g, 0);
			Nativ.drawString(g, "Helvetica", 20 , p.getName(), name[0] + 6 + 40, name[1] + 40 - 14, 200, 30);
			Nativ.drawString(g, "Helvetica", 20 , p.getSiedlungenAufHand() + "", figHandPos[0], figHandPos[1]-30, 60, 30);
			// While the end animation runs the coin count shows gameEndPointsStep, which climbs as
			// coins land, instead of the final score.
			if (gameEndAnimationRunning) {
				if (gameEndPointsStep != null) {
					Nativ.drawString(g, "Helvetica", 20 , gameEndPointsStep[p.getPos()] + "",coinHandPos[0], coinHandPos[1]-30, 60, 30);
				}
			} else {
				Nativ.drawString(g, "Helvetica", 20 , p.getPunkte() + "", coinHandPos[0], coinHandPos[1]-30 , 60, 30);
			}
			Rectangle borderRect = null;
			Rectangle buttonRect = null;
			int borderColor = -1;
			boolean fillRect = false;
			// The active tile's quadrant is drawn in slot 0 of its owner's panel with a red
			// pulsing glow and a cancel icon; this happens only in tile phase 0 while the local
			// player is active, since quadrantColor stays -1 otherwise.
			Plaettchen plaettchen = game.getActivePlaettchen();
			int quadrantColor = -1;
			if (plaettchen != null) {
				
				int quadrant = plaettchen.getQuadrant();
						if (plaettchen.getQuadrant() == quadrant
								&& plaettchen.getOwner().getPos() == pos) {
							borderRect = playerQuadRect[pos][0];
							borderColor = 0x68B42E;
							if (plaettchen.isPhase(0) && game.isActivePlayer(iAmId)) {
								int[] quadranten = game.getQuadranten();
								// Flipped ids are negative and map back with -(q+1): -3 gives 2,
								// like 2 itself, and +2 gives kbSonst 4, pl3.png.
								quadrantColor = (quadranten[quadrant]<0?-(quadranten[quadrant]+1):quadranten[quadrant])+2; 
								borderColor = 0xff0000;
								fillRect = true;
								buttonRect = new Rectangle(borderRect.x+borderRect.width-20, borderRect.y-10, 30, 30);
							}
						}
					
			}
			if (borderRect !=null && quadrantColor>-1) {
				
				drawGlowRect(g, borderRect.x+1, borderRect.y+1, borderRect.width, borderRect.height,12, borderColor, borderColor, fillRect);
				Nativ.drawImage(g, kbSonst[QUAD_TYPE_EMPTY], playerQuadRect[pos][0].x, playerQuadRect[pos][0].y);
				Nativ.drawImage(g, kbSonst[quadrantColor], playerQuadRect[pos][0].x, playerQuadRect[pos][0].y);
				if(buttonRect !=null) {
					Nativ.drawImage(g, kbSonst[CANCEL], buttonRect.x, buttonRect.y, buttonRect.width, buttonRect.height);
				}
			}
		} else {
			Nativ.drawImage(g, kbFiguren[pos + SPIELERCROSSED_1], 6, 40, 370, 100);
		}
	}

	
	/**
	 * Cubic ease-out from b to b+c over d: t³ - 3t² + 3t, e.g. halfway gives 0.875 of c.
	 */
	public double ease(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (tc + -3 * ts + 3 * t);
	}

	/**
	 * Cubic 4t³ - 9t² + 6t ends at 1 but overshoots on the way: halfway gives 1.25 of c.
	 */
	public double ease2(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (4 * tc + -9 * ts + 6 * t);
	}

	/**
	 * Ease-in t⁵: halfway gives 0.03125 of c.
	 */
	public double ease3(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (tc * ts);
	}

	/**
	 * Ends scoring: hides the skip and stop buttons and parks the scoring view above the screen at
	 * y -394; the panels repaint to show final scores.
	 */
	public void finishGameEndAnimation() {
		gameEndAnimationRunning = false;
		for (int i = 0; i < wertungButtons.length; i++) {
			wertungButtons[i].setVisibleState(false);
		}
		wertungsAlpha = 0;
		wertungsView.repaint();

		wertungsView.setCenter(512, -394);
		wertungsMousePressed = false;
		for (int i = 0; i < uips.length; i++) {
			uips[i].repaint();
		}
	}

	@Override
	public void gameEvent(KingdomBuilderGame g, int eventType, Object[] oldData, Object[] newData) {
		// online, events 11 and 13 are only taken from the network (g == null), all others only from the own game
		if (!MenuData.isOnline() || ((eventType == 11 || eventType == 13) ? g == null : g == game)) {
			// Event 10 hides the scoring view at once, before rundo reaches the event in the
			// queue.
			if(eventType == 10) {
				hideWertung = true;
			}
			// Event 9 is not queued; every other accepted event goes to history, whose Vector
			// methods are synchronized for the game and rundo threads.
			if (eventType != 9) {
				System.err.println("New GameEvent: " + eventType);
				history.add(new HistoryElement(eventType, oldData, newData));
			}
		}
	}

	public Board getBoard() {
		return board;
	}

	public BorderView getBorderView() {
		return borderView;
	}

	/**
	 * Word-wraps text to maxWid px, paragraph by paragraph split on the platform's split string,
	 * and caches the result; a word wider than maxWid gets a line of its own. With room for "aa
	 * bb", "aa bb cc" gives ["aa bb", "cc"]; an empty text gives an empty array.
	 */
	public String[] getBubbleArray(String text, String font, int size, int maxWid) {
		String[] value = textArrayCache.get(maxWid + font + size + text);
		if (value != null) {
			return value;
		}
		ArrayList<String> lines = new ArrayList<String>();
		String[] para = text.split(Nativ.getSplitString());
		for (int i = 0; i < para.length; i++) {
			String[] text2 = para[i].split(" ");
			String curText = "";

			for (int currentIndex = 0; currentIndex < text2.length; currentIndex++) {
				String l = curText.isEmpty() ? "" : " ";
				int wid = Nativ.getStringWidth(font, size, curText + l + text2[currentIndex]);
				if (wid > maxWid) {
					if (curText.isEmpty()) {
						lines.add(text2[currentIndex]);
					} else {
						lines.add(curText);
						curText = text2[currentIndex];
					}
				} else {
					curText += l + text2[currentIndex];
				}
			}

			if (!curText.isEmpty()) {
				lines.add(curText);
			}
		}

		String[] array = lines.toArray(new String[lines.size()]);
		textArrayCache.put(maxWid + font + size + text, array);
		return array;
	}

	public JvPoint getClick() {
		return click;
	}

	/**
	 * Density relative to 132, e.g. 264 gives 2.0.
	 */
	public float getDensityScale() {
		return Nativ.getDensity() / 132.0F;
	}

	float getDistance(int x1, int y1, int x2, int y2) {
		int x = x2 - x1;
		int y = y1 - y2;

		return (float) Math.sqrt(x * x + y * y);
	}

	public KingdomBuilderGame getGame() {
		return game;
	}

	public JvPoint getHandLocationCoin(int pos) {
		return convertToScreenFromPlayer(pos, 254, 56);
	}

	public JvPoint getHandLocationGelaendekarte(int pos) {
		// Panel point of the terrain card: x 54 when the face field is 1 (card back), 46
		// otherwise, y 90.
		return convertToScreenFromPlayer(pos,(((playerGelaendekarte[pos].obj>>8) & 0xff) == 1 ? 1 : 0)* 8+50-4, 90);
	}

	/**
	 * Owned tiles sit in a row from panel x 118, 40 apart up to 6 tiles, then 200/(n-1), e.g. 9
	 * tiles give 25; the active owner's row uses 80/(n-1) instead. A tile matches by type,
	 * quadrant and id, and unowned tiles give (0,0).
	 */
	public JvPoint getHandLocationPlaettchen(Plaettchen p, boolean myKartenStapel) {
		if (p.getOwner() != null) {
			int dist = 40;
			if (p.getOwner().getPlaettchen().size() > 6) {
				dist = 200 / (p.getOwner().getPlaettchen().size() - 1);
			}
			if (myKartenStapel && p.getOwner().getPlaettchen().size() > 1) {
				dist = 80/(p.getOwner().getPlaettchen().size()-1);
			}
			int index = 0;
			for (Plaettchen p2 : p.getOwner().getPlaettchen()) {
				if (p.getType() == p2.getType() && p.getQuadrant() == p2.getQuadrant() && p2.getId() == p.getId()) {
					break;
				}
				index++;
			}
			return convertToScreenFromPlayer(p.getOwner().getPos(),  118 + (index) * dist, 100);

		}

		return new JvPoint(0, 0);
	}

	public JvPoint getHandLocationSiedlung(int pos) {
		return convertToScreenFromPlayer(pos, 278, 36);
	}

	public KartenView getKartenView() {
		return kartenView;
	}

	public JvPoint getMouseOver() {
		return mouseOver;
	}

	// Applies board data (types 700..799) received over the network; on a mismatch a resync is requested.
	public void getNioData(int connectionId, int datenTyp, Vect nd) {
		if (datenTyp >= 700 && datenTyp <= 799) {
			System.err.println("Type: " + datenTyp);
			System.err.println("++++-----------++++");
			
		String name = (String) nd.elementAt(0);		
		// Messages not tagged KingdomBuilderBoard are ignored; the tag is dropped and the rest
		// copied to tempobj.
		if (name.equals("KingdomBuilderBoard")) {
			nd.removeElementAt(0);
			Object[] tempobj = new Object[nd.size()];
			for (int i = 0; i < tempobj.length; i++) {
				tempobj[i] = nd.elementAt(i);
			}
			System.err.println("Get data typ: " + (datenTyp - 700));
			if (game == null) {
				System.err.println("game is null");
				return;
			}
			boolean error = false;
			switch (datenTyp - 700) {
			case 0:
				// Full state: the seat comes first; this connection is mapped to the local seat,
				// and other seats holding the same connection or with onlineSelection 2 are
				// cleared.
				iAmId = (Integer) tempobj[0];
				for (int i = 0; i < connectionMapping.length; i++) {
					if (i == iAmId) {
						connectionMapping[i] = connectionId;

					} else if (connectionMapping[i] == connectionId || (spiel!=null && spiel.onlineSelection[i] == 2)) {
						connectionMapping[i] = -1;
					}
				}
				game.setComplete(tempobj);
			break;
			case 1: {
					Player p2 = game.addPlayer();
					p2.setComplete(tempobj);
					p2.firePlayerChanged(new Object[0]);
			}
				break;
			case 2: {
				int playerPos = (Integer) tempobj[0];
				if (playerPos < 0 || playerPos >= game.getAnzMitspieler()) {
					error = true;
					break;
				}
				Player p_ = game.getPlayerAt(playerPos);
				p_.setComplete(tempobj,0);
				Object[] newData = p_.getComplete().toArray();
				System.err.println("PlayerChanged post: "+p_.getPos()+p_.getName());
				p_.firePlayerChanged(newData);
			}
				break;
			// Figure move: old and new figure are serialized back to back, and setComplete returns
			// where the second starts; settlements (type 0) leave the old hex and are placed
			// through selectField, and a refused placement triggers a resync.
			case 3: {
				Figur oldFigur = PieceFactory.createFigur(game, null, (Integer) (tempobj[0]));
				int index = oldFigur.setComplete(tempobj, 0);
				Figur newFigur = PieceFactory.createFigur(game, null, (Integer) (tempobj[index]));
				newFigur.setComplete(tempobj, index);
				if (newFigur.isType(0)) {
					if (oldFigur.getHexagon() != null) {
						oldFigur.getHexagon().removeFigur();
					}
					if (newFigur.getHexagon() != null) {
						error = !game.selectField(newFigur.getOwner(), newFigur.getX(), newFigur.getY());
					}
				}
			}
				break;
			// Type 704 always counts as a mismatch and requests full state.
			case 4:
				error = true;
				break;
			case 5: {
				// Accepts the local phase, 5 or 1; entering 1 is done locally by weiter.
				int phase = (Integer) tempobj[0];
				if (phase != game.getPhase() && phase != 5 && phase != 1) {
					error = true;
				}
				if(phase == 1 && phase != game.getPhase()) {
					game.weiter(game.getCurrentPlayer());
				}
			}
				break;
			case 6: {
				int action = (Integer) tempobj[0];
				int step = (Integer) tempobj[1];
				int startSpieler = (Integer) tempobj[2];
				// Mismatch when action is no seat, or when action and startSpieler are set and
				// either weiter fails on a step other than 1 or the current player differs from
				// startSpieler; && binds before ||.
				if (action >= game.getAnzMitspieler()) {
					error = true;
				} else if (action > -1 && startSpieler > -1
						&& (step != 1 && !game.weiter(game.getPlayerAt(action))
								|| game.getCurrentPlayer().getPos() != startSpieler)) {
					error = true;
				}
				if(startSpieler == iAmId) {
					playSound(SND_NEUE_RUNDE);
				}
			}
				break;
			case 7: {
				// Id -1 means no tile, i.e. deactivation; a failed call counts as a mismatch
				// unless both the local and the received tile are null.
				Plaettchen p = (Integer) tempobj[0] == -1 ? null : PieceFactory.createPlaettchen(game, null, (Integer) tempobj[0], -1);
				if (p != null) {
					p.setComplete(tempobj, 0);
				}
				error = !game.activatePlaettchen(game.getCurrentPlayer(), p)
						&& (game.getActivePlaettchen() != null || p != null);
			}
				break;
			case 8:
				// Updates the active tile only when its type matches and fires event 8 with the
				// before and after data.
				if (game.getActivePlaettchen() != null) {
					if (game.getActivePlaettchen().getType() != ((Integer) tempobj[0]).intValue()) {
						error = true;
						break;
					}
					Object[] oldData = game.getActivePlaettchen().getComplete().toArray();
					game.getActivePlaettchen().setComplete(tempobj, 0);
					game.fireGameEvent(8, oldData, game.getActivePlaettchen().getComplete().toArray());
				}
				break;
			case 11: {
				int idBefore = (Integer) tempobj[0];
				int idProvided = (Integer) tempobj[1];
				int playerId = (Integer) tempobj[2];
				int idReceived = (Integer) tempobj[3];
				if (playerId > -1 && playerId < game.getAnzMitspieler()) {
					game.getPlayerAt(playerId).setGelaendeKarte(idReceived);
				}
				// Queued with g null, which gameEvent accepts online for events 11 and 13.
				gameEvent(null, 11, new Object[] {idBefore, idProvided}, new Object[] {playerId,idReceived});
			}
				break;
			case 12:
				gameEndAnimationRunning = false;
				for (int i = 0; i < wertungButtons.length; i++) {
					wertungButtons[i].setVisibleState(false);
				}
				break;
			case 13:
				gameEvent(null, 13, new Object[] {tempobj[0]}, new Object[] {tempobj[1]});
				break;
			default:
				break;
			}

			// Any mismatch asks the active connection for the full state through
			// SEND_GET_COMPLETE.
			if (error) {
				System.err.println("Fehler in getNioData() fuer Datentyp: " + (datenTyp - 700));
				sendAction(SEND_GET_COMPLETE, -1, -1);
			}

		}
	}
	}

	public JvPoint getPos(int tx, int hy) {
		return getPos(tx, hy, false);
	}

	/**
	 * Grid to map pixels: x = 38*tx + 19 for odd rows + 20, plus 4 from column 10, and y = 33*hy +
	 * 20, plus 4 from row 10, which matches the quadrant images placed at 384 and 334. Example
	 * (11,3) gives (461,119); onScreen adds the board position and view scroll and scales by
	 * board.scale.
	 */
	public JvPoint getPos(int tx, int hy, boolean onScreen) {

		int x = tileHei * tx + (hy % 2) * (tileHei / 2);
		x = mapXOff + x + (tx >= 10 ? 4 : 0);

		int y = (tWid + tileROff) * hy + mapYOff + (hy >= 10 ? 4 : 0);
		JvPoint p = new JvPoint(x, y);
		if (onScreen) {
			JvPoint p2 = board.view.getCenter();
			p.x = board.getX() + p2.x - board.co(board.view.getWidth() / 2) + board.co(p.x);
			p.y = board.getY() + p2.y - board.co(board.view.getHeight() / 2) + board.co(p.y);
		}
		return p;
	}

	/**
	 * Settlements on the map centre 23,24 into their hex; off the map with an owner they sit on
	 * the owner's settlement counter, otherwise (0,0).
	 */
	public JvPoint getPos(Figur figur, boolean onScreen) {
		JvPoint co;
			switch (figur.getType()) {
		case 0:
			if (figur.getX() != -1 && figur.getY() != -1) {
				co = getPos(figur.getX(), figur.getY(), onScreen);
				if(onScreen) {
					co.x+=board.co(23);
					co.y+=board.co(24);
				} else {
					co.x+=23;
					co.y+=24;
				}
			} else if (figur.getOwner() != null) {
				co = getHandLocationSiedlung(figur.getOwner().getPos());
			} else {
				co = new JvPoint(0,0);
			}

			break;

		default:
			co = new JvPoint(0,0);
			break;
		}
		return co;
	}

	public JvPoint getPos(Plaettchen p) {
		return getPos(p, false, false);
	}

	/**
	 * Board tiles sit 14,20 up-left of their hex and shift 3 right and 5 up for each earlier tile
	 * in the game list on the same field, so stacks stay visible; unowned tiles off the map start
	 * below the screen, owned tiles use the hand row.
	 */
	public JvPoint getPos(Plaettchen p, boolean forHand, boolean onScreen) {
		JvPoint co = null;
		if (p.getOwner() == null) {
			if (p.getX() > -1 && p.getY() > -1) {
				co = getPos(p.getX(), p.getY(), onScreen);
				
				if(onScreen) {
					co.x-=board.co(14);
					co.y-=board.co(20);
				} else {
					co.x-=14;
					co.y-=20;
				}
				// stack tiles lying on the same field before this one
				for (int i = 0; i < game.getPlaettchen().size(); i++) {
					Plaettchen p2 = game.getPlaettchen().get(i);
					
					if(p2.getId() == p.getId()) {
						break;
					}
					if (p2.getX() == p.getX() && p2.getY() == p.getY()) {
						if(onScreen) {
							co.x += board.co(3);
							co.y -= board.co(5);
						} else {					
							co.x += 3;
							co.y -= 5;
						}
					}
				}
			} else {
				co = new JvPoint(getWidth() / 2, getHeight() + 50);
			}
		} else {
			co = getHandLocationPlaettchen(p, forHand);
		}

		return co;
	}

	/**
	 * Sine between min and max over one pulse cycle: pulse 0 gives the middle (45..120 gives 82),
	 * 0.25 the max, 0.75 the min.
	 */
	public int getPulse(int min, int max) {
		return (int) (min + (max - min) * ((Math.sin(pulse * Math.PI * 2.0) + 1) / 2.0));
	}

	/**
	 * Owned tiles off the map use their panel's scale, the rest the board scale.
	 */
	public double getScale(Plaettchen p) {
		return p.getOwner() != null
				&& (p.getX() == -1 || p.getY() == -1) ? uips[p.owner.getPos()].scale
				: board.scale;
	}

	public int getSiedlungRotation(int x, int y) {
		// Fields with x or y 0 keep frame 0.
		return x > 0 && y > 0 ? siedlungOff.elementAt((x * y) % 400) : 0;
	}

	public int getSiedlungRotation(Figur f) {
		return getSiedlungRotation(f.getX(), f.getY());
	}

	/**
	 * Top-right corner of the border, where terrain cards return to the stack.
	 */
	public JvPoint getStackLocationGelaendekarte() {
		Rectangle r = borderView.frame;
		return new JvPoint(r.x + r.width - 50, r.y + 38);
	}

	/**
	 * Collects lines prefix0=, prefix1=, … in file order, keeping the text after the first =; the
	 * index advances only on a match, so a missing key leaves that slot and the later ones null.
	 */
	protected String[] getStringsLocal(String prefix, int count) {
		String[] out = new String[count];
		{
			int i = 0;

			for (String s : strings) {
				if (s.startsWith(prefix + i) && i < count)
					out[i++] = s.substring(s.indexOf("=") + 1);
			}
		}
		return out;
	}

	/**
	 * Map pixels to grid cell. tileROff and tWid are set to 13 and 20 here; getPos reads only
	 * their sum, 33, so it is unaffected. The first step picks row and column by plain division,
	 * then the two slope tests move the point into the row below when it lies beyond a slanted
	 * edge. The centre of cell (3,2) at (153,108) gives tY 75, row 2, column 3, rxt 0, so no
	 * correction applies.
	 */
	public JvPoint hit(int x, int y) {
		tileROff = 13;
		tWid = 20;
		int tY = y - (tileROff + mapYOff);
		int tX = x - (mapXOff);
		int row = div(tY, (tileROff + tWid));
		int totd = modulo(tY, tileROff + tWid);
		tX += row % 2 * tileHei / 2;
		int col = div(tX, tileHei);
		int rxt = modulo(tX, tileHei);
		int rYt = (tileROff + tWid) - totd;
		rxt -= div(tileHei, 2);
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
		// Loads images from index 9 on, the card images with the alpha flag; kbFigurenOrg gets the
		// shadow at 0, huette0-3 at 1-4, hauscount0-3 at 5-8 and crossed.png at 9-12.
		kbOrgImg = new Image[imageNames.length];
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
		// Resetting oldSize before scalePics rebuilds the derived arrays from the new originals.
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

		// Screen height divided by density above 4.5 selects the large layout.
		float dpHeight = Nativ.getScreenHeight() / Nativ.getDensity();
		Rectangle r;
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
				// Board width is what the panels leave, but not less than the full width minus
				// anz*100 scaled px; uipsScrollMode 2 is set when the panels need more than that.
				int uipsWidth = anz > 2 ? (int) (((anz - 2) * 30 + 200) * preFactor)
						: (int) (200 * preFactor);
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
				uipsScrollMode = boardWidth > size.width - r.width ? 2 : 0;
				int y = size.height / 2;
				for (int pos = 0; pos < 4; pos++) {
					// Seats below half the player count go left of the board and the rest right;
					// seat 0 gets z 140 so it overlaps its neighbour.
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
		float kbKSFactor = borderView.getWidth() / 834f;
		// The strip stays open across a relayout when its centre is more than 10 px below the shut
		// position.
		final boolean kartenViewUp = kartenView.getCenter().getY() > KB_KARTEN_UP_Y
				+ 10;
		kartenView.setRotateScale(kbKSFactor, kbKSFactor, 0);
		// The shut strip shows its bottom 1 px above border y + 50; the open one leaves 40 px per
		// 834 of width of overlap.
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
		wertungsView.setFrame(r.x - (wertungsMousePressed ? r.height : 0),
				r.y, r.width, r.height);
		wertungsView.scale = r.height / 768f;
		wertungsRect.setBounds(wertungsView.co(70f),
				board.topLeft.height, r.width - 20, r.height
						- board.topLeft.height);
		wertungsView.layout();

		// Re-places owned tiles and the terrain cards on the moved panels; the card turns 180
		// degrees while its face field is 1.
		for (int i = 0; i < game.anzMitspieler; i++) {
			Player pl = game.getPlayerAt(i);
			for (int j = 0; j < pl.plaettchen.size(); j++) {
				Plaettchen p = pl.plaettchen.get(j);
				int id = p.getId();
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
			if (wertungButtons[i] == null) {
				wertungButtons[i] = new UIWertungBtn(i);
				wertungButtons[i].setZ(199);
				wertungButtons[i].setVisibleState(false);
				addView(wertungButtons[i]);
			}
			JvPoint center = board.getCenter();
			wertungButtons[i].setCenter((i == 0 ? -1 : 1) * 60
					+ center.x, center.y + board.co(board.getHeight()) / 3);
		}

		// Next button: shown on the local player's phase-2 turn after the mandatory move,
		// re-animated if it was flying, otherwise parked off screen.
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
			// The zoom bar shrinks to the border width if wider; closed it shows a 25 px handle at
			// the border's bottom edge.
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

	/**
	 * Places each chat button at its panel's top-left corner for rotations 0, 180 and ±90, and
	 * sizes the chat field to 60% of the width and 50% (portrait) or 70% of the height; portrait
	 * screens under 7 units of diagonal per density get full width.
	 */
	void layoutChat() {
		Dimension size = MenuMaster.getScreenSize();
		float diagonal = getDistance(0, 0, size.width, size.height)
				/ Nativ.getDensity();
		for (int pos = 0; pos < 4; pos++) {
			JvPoint center = uips[pos].getCenter();
			chatButtons[pos].setRotateScale(uips[pos].scale, uips[pos].scale, 0);
			chatButtons[pos].setZ(uips[pos].getZ() + 9);
			int offsetX = (int) ((uips[pos].getWidth() - chatButtons[pos]
					.getWidth()) / 2 * uips[pos].scale);
			int offsetY = (int) (((uips[pos].getHeight() - chatButtons[pos]
					.getHeight()) / 2 - 40) * uips[pos].scale);
			if (uips[pos].rotation == 0)
				chatButtons[pos].setCenter(center.x - offsetX, center.y
						- offsetY);
			else if (uips[pos].rotation == 180)
				chatButtons[pos].setCenter(center.x + offsetX, center.y
						+ offsetY);
			else if (uips[pos].rotation == -90)
				chatButtons[pos].setCenter(center.x + offsetY, center.y
						+ offsetX);
			else if (uips[pos].rotation == 90)
				chatButtons[pos].setCenter(center.x - offsetY, center.y
						- offsetX);

			if (MenuMaster.chats[pos] != null) {
				ChatField chat = MenuMaster.chats[pos];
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

	/**
	 * Keeps locatedObjects and the view tree in step; locRemove undoes both.
	 */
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

	/**
	 * Loads strings l0-l8 as tooltips, d0 as the cancel dialog and si0-si10 as scoring row texts,
	 * then images and the accept window, then all sounds.
	 */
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

	public int modulo(int a, int n) {
		return a % n;
	}

  @Override
  public void motionEvent(GeneralMotionEvent e)
  {
    int x = e.lastX;
    int y = e.lastY;

    if (e.lastAction == 0)
    {
      if (!game.isPhase(1))
      {
        for (int i = 0; i < uips.length; i++)
        {
          Rectangle frame = new Rectangle(uips[i].frame);
          JvPoint center = uips[i].getCenter();
          frame.width *= uips[i].scale;
          frame.height *= uips[i].scale;
          frame.x = center.x - frame.width / 2;
          frame.y = center.y - frame.height / 2;

          // rotate the touch point back into the player view's frame
          int xn = x;
          int yn = y;
          if (uips[i].rotation != 0)
          {
            double sin = Math.sin(Math.toRadians(-uips[i].rotation));
            double cos = Math.cos(Math.toRadians(-uips[i].rotation));
            xn = (int) (center.x + ((x - center.x) * cos) - ((y - center.y) * sin));
            yn = (int) (center.y + ((x - center.x) * sin) + ((y - center.y) * cos));
          }

          if (frame.contains(xn, yn))
          {
            int lx = (int) ((xn - frame.x) / uips[i].scale);
            int ly = (int) ((yn - frame.y) / uips[i].scale);

            // Touches in the top 40 px of a panel fall through to the next panel.
            if (ly < 40)
            {
              continue;
            }

            if (uips[i].click(lx, ly))
            {
              uipsScrollValue = uipsScroll[i];
              uipsAutoScrollModeActive = true;
              return;
            }
          }
        }

        // Tiles take a square of 18 panel-scaled px around their centre; the topmost one wins.
        int plaettchenSize = (int) (18.0 * uips[0].scale);
        for (int i = locatedObjects.size() - 1; i >= 0; i--)
        {
          GraphObject g = locatedObjects.get(i);

          // check plaettchen click
          if ((g.getObj() & 0xFF) == 2)
          {
            JvPoint c = g.getCenter();
            Rectangle r = new Rectangle(c.x - plaettchenSize, c.y - plaettchenSize, plaettchenSize << 1, plaettchenSize << 1);

            if (r.contains(e.lastX, e.lastY))
            {
              // With no tile active, touching one's own tile asks to activate it; other tiles only
              // become overPlaettchen.
              if (game.getActivePlaettchen() == null && game.getPlaettchen().stream().anyMatch((Plaettchen p) -> p.getId() == g.getId() && p.getOwner() != null && p.getOwner().getPos() == iAmId))
              {
                Plaettchen plaettchen = game.getPlaettchen().stream().filter((Plaettchen p) -> p.getId() == g.getId() && p.getOwner() != null && p.getOwner().getPos() == iAmId).findFirst().orElse(null);
                sendAction(SEND_ACTIVATE_PLAETTCHEN, plaettchen.getType(), plaettchen.getId());
                uipsScrollValue = uipsScroll[iAmId];
                uipsAutoScrollModeActive = true;
                return;
              }
              overPlaettchen = g;
              break;
            }
          }
        }

        if (uipsScrollMode == 1)
        {

          // Portrait scrolling starts inside the column from the first panel's top to the last
          // panel's bottom, landscape scrolling anywhere outside the board.
          int l = uips[0].getCenter().getX() - (int) (uips[0].getWidth() * uips[0].scale / 2);
          int r = l + (int) (uips[0].getWidth() * uips[0].scale);
          int t = uips[0].getCenter().getY() - (int) (uips[0].getHeight() * uips[0].scale / 2);
          int b = uips[game.anzMitspieler - 1].getCenter().getY() + (int) (uips[game.anzMitspieler - 1].getHeight() * uips[0].scale / 2);
          if (x >= l && x <= r && y >= t && y <= b)
          {
            uipsScrollModeActive = true;
            updateUipsScroll(e.lastY);
          }
        }
        else if (uipsScrollMode == 2)
        {
          if (e.lastX < board.getX() || e.lastX > board.getX() + board.getWidth())
          {
            uipsScrollModeActive = true;
            updateUipsScroll(e.lastX);
          }
        }
      }
      else
      {
        wertungsMousePressed = !wertungsMousePressed;
        board.repaint();
      }
    }
    else if (e.lastAction == 2)
    {
      if (uipsScrollModeActive && uipsScrollMode == 1)
      {
        updateUipsScroll(e.lastY);
      }
      else if (uipsScrollModeActive && uipsScrollMode == 2)
      {
        updateUipsScroll(e.lastX);
      }
      else
      {
        boolean redraw = false;
        for (int i = 0; i < game.getAnzMitspieler(); i++)
        {
          Rectangle[] rects = playerQuadRect[i];
          for (int j = 0; j < rects.length; j++)
          {
            Rectangle r = rects[j];
            if (r.contains(x, y))
            {
              for (Plaettchen plaettchen : game.getPlaettchen())
              {
                if (plaettchen.getQuadrant() == j)
                {
                }
              }
            }
          }
        }

        // Hover state for quadrant slots and the next button, repainted only when it changes.
        Rectangle playerQuadOverOld = playerQuadOver;
        playerQuadOver = null;
        if (game.isActivePlayer(iAmId))
        {
          for (Rectangle[] rects : playerQuadRect)
          {
            for (Rectangle quad : rects)
            {
              if (quad.contains(x, y))
              {
                playerQuadOver = quad;
              }
            }
          }
        }
        redraw |= playerQuadOver != playerQuadOverOld;

        boolean overNextButtonAlt = nextButtonOver;
        nextButtonOver = false;
        if (game.isActivePlayer(iAmId) && game.isPhase(2) && game.getPlayerAt(iAmId).pflichtzugDone())
        {
          if (nextButtonRect.contains(e.lastX - playerFieldRect[iAmId].x, e.lastY - playerFieldRect[iAmId].y))
          {
            nextButtonOver = true;
          }
        }
        redraw |= nextButtonOver != overNextButtonAlt;

        if (redraw)
        {
          repaint();
        }
      }
    }
    else if (e.lastAction == 1 || e.lastAction == 3)
    {
      // Release cancels a pending tooltip and ends a drag with a last scroll update.
      toolTipTicker = -1;
      if (uipsScrollModeActive)
      {
        updateUipsScroll(uipsScrollMode == 2 ? e.lastX : e.lastY);
        uipsScrollModeActive = false;
      }
    }
  }

  /**
   * Hit box for visible tiles at rest: 35x43 px starting 15,16 inside the object.
   */
  public boolean plaettchenContains(GraphObject g, int x, int y)
  {
    if ((g.getObj() & 0xFF) == 2 && !g.isFlying() && g.isVisible())
    {
      int x1 = g.getX() + (int) (15 * 1.0);
      int y1 = g.getY() + (int) (16 * 1.0);
      Rectangle r = new Rectangle(x1, y1, (int) (35 * 1.0), (int) (43 * 1.0));
      return (r.contains(x, y));
    }

    return false;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    // A failing object stops the loop; the panels and views below refresh anyway.
    try
    {
      for (GraphObject g : locatedObjects)
      {
        g.refresh();
      }
    }
    catch (Exception e)
    {
      // Continue refreshing the other views, just with less objects
    }

    for (int i = 0; i < 4; i++)
    {
      if (uips[i] != null)
      {
        uips[i].refresh();
      }
    }
    if(borderView != null) borderView.refresh();
    if(board != null) board.refresh();
    if(kartenView != null) kartenView.refresh();
    if(wertungsView != null) wertungsView.refresh();
  }

  /**
   * Slides each of the player's tiles to its hand slot over 10 ticks, with the spacing of
   * getHandLocationPlaettchen; here the 80/(n-1) rule needs more than 2 tiles.
   */
  public void relax(Player p, boolean siebterplaettchen)
  {
    for (int i = 0; i < p.plaettchen.size(); i++)
    {
      Plaettchen plaettchen = p.plaettchen.elementAt(i);
      GraphObject g = null;
      for (GraphObject go : locatedObjects)
      {
        if (go.getId() == plaettchen.getId())
        {
          g = go;
        }
      }
      int abstand = 40;
      if (p.getPlaettchen().size() > 6)
      {
        abstand = 200 / (p.getPlaettchen().size() - 1);
      }

      if (siebterplaettchen && p.getPlaettchen().size() > 2)
      {
        abstand = 80 / (p.getPlaettchen().size() - 1);
      }

      JvPoint pt = this.convertToScreenFromPlayer(p.pos, 118 + (i * abstand), 100);
      g.setZ(uips[p.getPos()].getZ() * 10 + 2);
      NativAnimation ati = new NativAnimation(g);
      ati.setCurve(2);
      ati.setType(1);
      ati.setDuration(10);
      ati.setCenter(pt);
      g.addAnimation(ati);
    }
  }

  @Override
  public void repaint()
  {
    super.repaint();

    repaintPlayer();
  }

  public void repaintPlayer()
  {
    for (int i = 0; i < 4; i++)
    {
      if (uips[i] != null)
      {
        uips[i].repaint();
      }
    }
  }

  public void reset()
  {
    game.reset();

    // Removes from a copy because locRemove changes locatedObjects during the loop.
    List<GraphObject> locatedObjectsCpy = new ArrayList<GraphObject>();
    for (GraphObject g : locatedObjects)
    {
      locatedObjectsCpy.add(g);
    }
    for (GraphObject g : locatedObjectsCpy)
    {
      this.locRemove(g);
    }
    locatedObjectsCpy.clear();

    gameEndAnimationRunning = false;
    for (int i = 0; i < wertungButtons.length; i++)
    {
      wertungButtons[i].setVisibleState(false);
    }
    hideWertung = true;
    locatedObjects.clear();

    wertungsMousePressed = false;
    wertungsAlpha = 0;
    kartenAlpha = 0;
    wertungsView.setCenter(512, -394);
    kartenView.setCenter(512, KB_KARTEN_UP_Y);
    finishedOnline = false;
  }

  @Override
  public void run()
  {
    runs();

    while (!quit)
    {
      try
      {
        Thread.sleep(60);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      this.rundo();

      kiTicks++;

      if (kiTicks > 4 && game.getPhase() != 1)
      {
        for (int i = 0; i < game.anzMitspieler; i++)
        {
          if (spiel.selection[i] == 2)
          {
            ((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(this.game, 6);
          }
        }
        kiTicks = 0;
      }
    }
  }

  /**
   * One tick without the thread loop, followed by a refresh.
   */
  public void runLike()
  {
    this.rundo();

    this.refresh();
  }

	/**
	 * One animation tick: syncs quadrant images, applies deferred object changes, shows delayed
	 * tooltips, turns at most one history event into animations, then advances the scoring slide,
	 * auto zoom, card strip, panel scrolling and the end animation. Any exception is printed so
	 * the loop keeps running.
	 */
	public void rundo() {
		try{
			rep = false;
			handled = false;
			if(accRefWindow != null && accRefWindow.isVisible() && !MenuData.isOnline()) {
				accRefWindow.updateAcceptRefuse(-1, "", false);
			}
		// MIN_VALUE marks every slot as different on the first pass; getQudrantenIndex(MIN_VALUE)
		// is negative, so no unload is tried for it.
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
					synchronized (kbQuadranten) {
						rep = true;
						// An image is unloaded only when no quadrant still uses the old id, so
						// boards used twice stay loaded.
						boolean stillUsed = false;
						for(int v : quadranten)
							if(this.quadranten[i] == v)
								stillUsed = true;
						if(!stillUsed && getQudrantenIndex(this.quadranten[i]) >= 0){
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

		// One second after an online event 0 the chat layout is redone.
		if(relayoutTime > 0 && relayoutTime < System.currentTimeMillis()){
			relayoutTime = 0;
			layoutChat();
		}

		while(locatedObjectsToAdd.size() > 0) {
			locAdd(locatedObjectsToAdd.remove(0));
		}
		while(locatedObjectsToRemove.size() > 0) {
			locRemove(locatedObjectsToRemove.remove(0));
		}
		if(toolTipTicker > 0 && System.currentTimeMillis() - 1000 > toolTipTicker){
			setToolTip(toolTipArr[0], toolTipArr[1], toolTipArr[2]);
			toolTipTicker = -1;
		}
		
		boolean delayed = false;
		// Game end waits until the board has zoomed out fully before its animation is built.
		if(!delayed && !history.isEmpty() && history.get(0).eventType == 10 && zoomMode != ZOOM_OFF && (board.scale != board.minScale || board.scalingOut)){
			if(!board.scalingOut)
				board.scaleOut();
			delayed = true;
		}

		if(oldAnzMitspieler != game.anzMitspieler){
			oldAnzMitspieler = game.anzMitspieler;
			layout();
		}

		if (!delayed && !history.isEmpty() && !handled && !gameEndAnimationRunning && !finishedOnline) {
			HistoryElement e = history.remove(0);
			// While no game runs, events other than 0, 1, 2 and 10 are dropped.
			if(!game.isRunningGame() && e.eventType != 0 && e.eventType != 2 && e.eventType != 1 && e.eventType != 10)
				System.err.println("Verwerfe Event-Typ: " + e.eventType + " Phase:"+game.getPhase() + " Laufendes Spiel: " + game.isRunningGame());
			else
			switch (e.eventType) {
			// Full rebuild: chat buttons, settlements on the map, owned tiles, terrain cards and
			// next button are created from the game state.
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
					// Online chats are mapped by connection id from connectionMapping; if none is
					// mapped, chats are matched by seat.
					KiBuChatField[] chats = MenuMaster.chats;
					boolean chatShown = false;
					for(int i = 0; i < chats.length; i++) {
						if(connectionMapping[i] > -1) {
							int c = connectionMapping[i];
							UIChatBtn b = chatButtons[i];
							
							if(chats[c] != null) {
								chats[c].setRotateScale(0.05d, 0.05d, 0d);
								chats[c].setAlpha(0);
								chats[c].setCenter(b.getCenter());
								chats[c].setVisibleState(false);
								b.setVisibleState(true);
								chatShown = true;
							}
						}
					}
					if(!chatShown){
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
							// Board object: rotation frame in bits 24-31, kbFiguren index seat + 1
							// in bits 8-15, kind 1; the 0 in bits 16-23 draws the shadow first.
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
						playerGelaendekarte[i] = createGraphObject(
								(i << 24) | (KingdomBuilderGame.getRandGen().nextInt(15) << 16) | (0x01 << 8) | 3,
								Integer.MAX_VALUE);
					}
					playerGelaendekarte[i].setVisibleState(false);
					int face = 1;
					// Face 1 shows the card back; the current player and the local seat see their
					// card, face = card + 2.
					if(i < game.getAnzMitspieler() && game.isRunningGame() && (game.getCurrentPlayer().getPos() == i || iAmId == i)) {
						face = game.getPlayerAt(i).getGelaendeKarte() + 2;
					}
					double scale = uips[i].scale;
					JvPoint p = getHandLocationGelaendekarte(i);
					double rotate = 90 + uips[i].rotation + (face == 1 ? 180 : 0);
					playerGelaendekarte[i].setObj((face << 8) | (playerGelaendekarte[i].getObj() &~ 0xFF00));
					playerGelaendekarte[i].setVisibleState(i < game.getAnzMitspieler());
					playerGelaendekarte[i].setCenter(p);
					playerGelaendekarte[i].setRotateScale(scale, scale, rotate);
					if(!locatedObjects.contains(playerGelaendekarte[i])) {
						locAdd(0, playerGelaendekarte[i]);
						playerGelaendekarte[i].setZ(uips[i].getZ() + 5);
					}
				}

				// nextButton comes from runs; it restarts off screen and hidden so checkNextButton
				// can slide it in.
				if(!locatedObjects.contains(nextButton)) {
					nextButton.setZ(200);
					locAdd(nextButton);
				}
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
			// Settlement move: a temporary figure starts at the old spot and flies to the new one
			// in 12 ticks; the BoardPosition properties make GraphObject remove and add the static
			// map copy at animation start and end.
			case 3: {
				Figur o = PieceFactory.createFigur(game, null, (Integer)e.oldData[0]);
				Figur n = PieceFactory.createFigur(game, null, (Integer)e.newData[0]);
				o.setComplete(e.oldData);
				n.setComplete(e.newData);
				if(o.getX() != n.getX() || o.getY() != n.getY()){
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
					
					// A settlement leaving the map hides after it lands.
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
			// Tile change with a new position: the graphic is found by id, or created on the map
			// when a tile is picked up; if neither works a resync is requested.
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
						if (n.getOwner() != null && o.getOwner() == null) {
							g = createGraphObject((plaettchenToImgPos(o) << 8) | 2, o.getId());
							JvPoint center = getPos(o, false, true);
							g.setCenter(center.x + board.co(34), center.y + board.co(37));
							g.setZ(1);
							double scale = getScale(o);
							g.setRotateScale(scale, scale, 0d);
							locAdd(g);
						} else {
							System.err.println("GraficObject-Plaettchen mit ID " + o.getId() + " nicht gefunden.");
							sendAction(SEND_GET_COMPLETE, -1, -1);
							break;
						}
					}
					boolean finallyHide = n.getOwner() == null && (n.getX() == -1 || n.getY() == -1);
					
					Player p = null;
					if(n.getOwner() != null)
						p = n.getOwner();
					else 
						p = o.getOwner();
					// The owner's other tiles slide to their new hand slots over 35 ticks and take
					// their current images.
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
					
					g.setZ(n.getOwner() != null ? uips[n.getOwner().getPos()].getZ() + 3 : 155);
					
					double scale = getScale(n);
					double rotation = uips[p.getPos()].rotation;
					
					// Start and end object swap the image when the animation starts and ends, so
					// the tile flies with its old face and lands with its new one.
					NativAnimation na = new NativAnimation(g);
					na.setCurve(2);
					na.setDelay(20);
					na.setDuration(35);
					na.setCenter(getPos(n));
					na.setRotateScale(scale, scale, rotation);
					na.setHideAfterAnim(finallyHide);
					if(MenuData.sound.toggle == -1)
						na.setProperty("startsound", sounds[SND_PLAETTCHEN_BEKOMMEN]);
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

					g.setAlpha(0.99f);
					// The alpha step's endobject swaps in the new image after 17 ticks, while the
					// scale animations around it make the swap look like a turn.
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
			// New turn: iAmId follows the active player and the board zooms out; panel scrolling
			// jumps to a human player's panel.
			case 6:
				iAmId = game.getActivePlayer() != null ? game.getActivePlayer().getPos() : 0;
				board.scaleOut();
				if(uipsScrollMode > 0 && game.getActivePlayer() != null && !game.getActivePlayer().isKI()) {
					uipsScrollValue = uipsScroll[game.getActivePlayer().getPos()];
					uipsAutoScrollModeActive = true;
				}
				rep = true;
				break;
			// Tile selection: data longer than one element carries a tile; the old owner's tiles
			// respread normally, the new owner's compactly.
			case 7:{
				if(e.oldData.length > 1){
					Plaettchen o = PieceFactory.createPlaettchen(game, null, (Integer)e.oldData[0], -1);
					o.setComplete(e.oldData);
					relax(o.getOwner(), false);
					if(!o.isUsed()) playSound(SND_PLAETTCHEN_UNSELECT);
				}
				if(e.newData.length > 1){
					Plaettchen n = PieceFactory.createPlaettchen(game, null, (Integer)e.newData[0], -1);
					n.setComplete(e.newData);
					relax(n.getOwner(), true);
					if(!n.isUsed()) playSound(SND_PLAETTCHEN_SELECT);
				}
				rep = true;
			}
				break;
			// Game end: offline it reports the result, builds scoring data and the animation and
			// turns zoom off; with no animation the scoring view shows at once.
			case 10:
				if(MenuData.online)
					finishedOnline = true;
				repaint();
				if(!abgebrochen && !MenuData.online)
					MenuData.spiel.spielEnde(game);
				updateGameEndData();
				board.scaleOut();
				gea = createGameEndAnimation();
				if(zoomMode != ZOOM_OFF) {
					zoomMode = ZOOM_OFF;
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
				int holderBefore = (Integer)e.oldData[0];
				int holderAfter = (Integer)e.newData[0];
				int dataCard = (Integer)e.newData[1];
				int newCard = 1;
				// dataCard -1 means the card back, face 1; otherwise face dataCard + 2.
				if(dataCard == -1)
					newCard = 1;
				else
					newCard = dataCard + 2;
				int playerId = holderBefore > -1 ? holderBefore : holderAfter;
				// Animates when the card belongs to the local seat, changes holder, or shows a
				// face other than the local seat's card.
				if(playerId > -1 && (playerId == iAmId || holderBefore != holderAfter || game.getPlayerAt(iAmId).getGelaendeKarte() != newCard - 2)) {
					JvPoint targetPos = getStackLocationGelaendekarte();
					int rotation = 0;
					double targetScale = 0.3;
					// Clears bits 8-23, then sets a new random 0..14 and the face; applied when
					// the animation starts.
					int desto = (playerGelaendekarte[playerId].getObj() &~ 0xFFFF00) | (KingdomBuilderGame.getRandGen().nextInt(15) << 16) | (newCard << 8);
					// Without a new holder the card flies back to the stack at scale 0.3.
					if(holderAfter > -1){
						targetScale = uips[holderAfter].scale;
						playerGelaendekarte[playerId].obj = desto;
						targetPos = getHandLocationGelaendekarte(holderAfter);
						rotation = (int) uips[holderAfter].rotation + 90 + (newCard == 1 ? 180 : 0);
					}
					playerGelaendekarte[playerId].setZ(uips[playerId].getZ() + 2);
					NativAnimation na = new NativAnimation(playerGelaendekarte[playerId]);
					na.setCurve(3);
					na.setDuration(30);
					na.setCenter(targetPos);
					na.setRotateScale(targetScale, targetScale, rotation);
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
		// About 34 ticks per pulse cycle, roughly 2 s at 60 ms per tick.
		pulse += 0.03;
		if(pulse >= 1)
			pulse = 0;

		// In phase 1 the scoring view eases 0.15 per tick toward shown, or hidden while pressed;
		// at alpha 1 its centre sits at the board's centre, at 0 just above the board.
		if(game.isPhase(1) && !gameEndAnimationRunning){
			if(wertungsMousePressed && wertungsAlpha > 0)
				wertungsAlpha = Math.max(0, wertungsAlpha - 0.15f);
			else if(!wertungsMousePressed && wertungsAlpha < 1f)
				wertungsAlpha = Math.min(1, wertungsAlpha + 0.15f);
			Rectangle r2 = board.frame;
			wertungsView.setCenter(r2.x + (r2.width / 2), r2.y + (int)ease(wertungsAlpha, 0, r2.height, 1) - (r2.height / 2));
		} else {
			Rectangle r2 = board.frame;
			wertungsView.setCenter(r2.x + (r2.width / 2), r2.y - (r2.height / 2));
		}
		// OFF forces minScale; AUTO zooms out 3 s after the last zoom-in once no finger is down.
		if(zoomMode == ZOOM_OFF && board.scale != board.minScale || zoomMode == ZOOM_AUTO && board.view.activeTouchID1 == -1
				&& board.scaleInStart > 0 && board.scaleInStart < System.currentTimeMillis() - 3000){
			board.scaleInStart = 0;
			board.scaleOut();
		}
		
		// Dragging moves the strip directly; after release it eases over 10 ticks to open or shut.
		// The edges[1] terms cancel, so opening ends at KB_KARTEN_DOWN_Y.
		if (downSwipe > -1 && downSwipeDir == 0 && downSwipeStarted) {
			kartenAlpha = 0f;
			kartenView.setCenter(borderView.getCenter().getX(), downSwipeY);
		} else if (downSwipeDir != 0) {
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
		
		if(uipsScrollMode > 0 && (uipsScrollModeActive || uipsAutoScrollModeActive)) {
			Dimension ss = MenuMaster.getScreenSize();
			boolean noMove = true;
			if (ss.width > ss.height) {
				int updated = -1;
				int dif = 0;
				// Left side: panel 0 slides over panel 1; its target is uipsScroll[0] +
				// 100*scale*(uipsScroll[0]-value)/gap, clamped between uipsScroll[1]-sz and
				// uipsScroll[0].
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
						// Each tick covers two thirds of the remaining gap, at least 1 px, e.g. 30
						// px moves 20.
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
				// Card and tiles of the moved panel shift by the same amount; a flying card is
				// left alone.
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
				// Portrait: panel i targets uipsScroll[i-1] + 100*scale*t, with t the clamped
				// distance of the scroll value above it divided by the gap, but not above its rest
				// position.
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
			// Auto scrolling stops once no panel moved in a tick.
			if(noMove)
				uipsAutoScrollModeActive = false;
			
			// A shown next button sticks to the local hand while panels scroll.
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

		if(gea != null && !tutorial){
			// Skip: the next ring not yet started becomes the new time zero; running objects fade
			// out, coins skipped add to gameEndPointsStep, and without a pending ring scoring
			// ends.
			if(skipWertung) {
				skipWertung = false;
				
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
			// Stop: running objects fade over 5 ticks, every delay is set to -1 so nothing else
			// starts, and scoring ends.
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
					na.setDelay(-1);
				}
				finishGameEndAnimation();
			} else {
				// Normal tick: an object whose delay reaches 0 is added and its animation started,
				// then every delay drops by one.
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

		if(rep) {
			board.repaint();
			repaint();
			rep = false;
		}
	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Map area: fixed margins around the 804x704 field, and the scrollable BoardView inside,
	 * scaled between minScale and maxScale.
	 */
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

		public void draw(Object g) {

			Nativ.setColor(g, 0xffff00);
			Nativ.drawImage(g, "texturebg.jpg", 0, 40, getWidth(), getHeight() - 40);
		}

		/**
		 * maxScale gives 12 density units of field width, e.g. density 320 gives 4.78; minScale
		 * fits the field; prefScale is the smaller side over 250, clamped, e.g. 700 px gives 2.8.
		 */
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

			// scaleOut checks getBoard() because the Board constructor calls layout before the
			// outer board field is set.
			scaleOut();
			view.hideToolTip(aktToolTip);
			repaint();
		}

		void clearObjects() {
			view.objects.clear();
		}

		/**
		 * Adds a map object unless one already sits on that cell; removeObject matches by cell
		 * too.
		 */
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

		/**
		 * Zooms out to minScale around the field centre, animated and tagged scalingOut, which
		 * BoardView clears when it ends; already at minScale it only recentres.
		 */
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

    /**
     * Nimmt Touch- und Mauseingaben auf dem Spielfeld entgegen: Scrollen, Zoomen mit zwei Fingern,
     * Hervorheben gueltiger Felder, Tooltips und Klicks auf Felder.
     */
	class BoardView extends JavaView {
		Vector<int[]> objects = new Vector<int[]>();
		long activeTouchID1 = -1;
		long activeTouchID2 = -1;
		JvPoint touchPos1 = null;
		JvPoint touchPos2 = null;
		JvPoint scrollPos = null;
		boolean scrollStarted = false;
		float distance = 0.0f;
		boolean scaleStarted = false;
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

        /**
         * Clamps a view centre so the 824x714 view at this scale leaves no gap inside the margins;
         * smaller than the board, it is centred.
         */
        void checkScrollPos(JvPoint p, float scale) {
            Board b = getBoard();
            if (b.getWidth() > 824f*scale)
                p.x = b.topLeft.width + (b.getWidth() - b.topLeft.width - b.bottomReight.width)/2;
            else
            if (p.x < b.getWidth() - b.bottomReight.width - 412f*scale)
                p.x = b.getWidth() - b.bottomReight.width - (int)(412f*scale);
            else
            if (p.x > b.topLeft.width + 412f*scale)
                p.x = b.topLeft.width + (int)(412f*scale);

            if (b.getHeight() > 714f*scale)
                p.y = b.topLeft.height + (b.getHeight() - b.topLeft.height - b.bottomReight.height)/2;
            else
            if (p.y < b.getHeight() - b.bottomReight.height - 357f*scale)
                p.y = b.getHeight() - b.bottomReight.height - (int)(357f*scale);
            else
            if (p.y > b.topLeft.height + 357f*scale)
                p.y = b.topLeft.height + (int)(357f*scale);
        }

        @Override
        public void draw(Object g) {
            gameEndPointDraw = null;
            // Hintergrund zeichnen
            Nativ.drawImage(g, kbSonst[BG], 6, 4, 811, 708);

            if (game == null) return;
            int[] quadranten = game.getQuadranten();
            if (quadranten == null) return;

            synchronized (kbQuadranten) {
                for (int q = 0; q < 4; q++) {
                    int ind = getQudrantenIndex(quadranten[q]);
                    if (kbQuadranten[ind] == null) return;
                    Image img = kbQuadranten[ind];

                    // Quadrants in a 2x2 grid at x 0 or 384 and y 0 or 334 plus the map offset,
                    // matching the gaps in getPos.
                    int x = (q == 0 || q == 2) ? 0 : 384;
                    int y = (q <  2) ? 0 : 334;
                    Nativ.drawImage(g, img, x + mapXOff, y + mapYOff, 399, 340);
                }
            }

            IntVector visiblePlayers = new IntVector();
            visiblePlayers.addElement(2);
            visiblePlayers.addElement(3);

            // Highlight order: the hex under the finger in orange, else the local player's valid
            // fields, else the active tile's fields, else in phase 1 the groups of the touched
            // score cell.
            if (highlightHexPos != null && game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3) || game.isPhase(4))) {
                drawHighlighteHexagon(g, highlightHexPos.x, highlightHexPos.y, 0xffff7000);
            }
            else
                if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                    drawHighlighteHexagonGroup(g, game.getPlayerAt(iAmId).getValidFields(), spielerFarbenOrig[iAmId] | 0x5a000000);
                }
                else
                    if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                        drawHighlighteHexagonGroup(g, game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId)), 0x5affffff);
                    }
                    else
                        if (game.isPhase(1) && gameEndHighlights != null && wertungsMouseOver != null) {
                            Card[] karten = game.getKingdomBuilderKarten();
                            List<List<Hexagon>> hexagons = gameEndHighlights.get(wertungsMouseOver[0]).get(wertungsMouseOver[1]);
                            JvPoint p;
                            List<Hexagon[]> provinzenSkip = new ArrayList<Hexagon[]>();

                            gameEndPointDraw = new ArrayList<Object[]>();
                            for (int h = 0; h < hexagons.size(); h++) {
                                List<Hexagon> hl = hexagons.get(h);
                                if (hl.size() <= 0) continue;

                                List<Hexagon> hl2 = new ArrayList<Hexagon>();

                                Hexagon hl0 = hl.get(0);
                                p = getPos(hl0.getX(), hl0.getY());
                                int x1 = p.x, y1 = p.y, x2 = p.x, y2 = p.y;
                                for (int p2 = 0; p2 < hl.size(); p2++) {
                                    Hexagon hp = hl.get(p2);
                                    p = getPos(hp.getX(), hp.getY());
                                    x1 = Math.min(x1, p.x);
                                    y1 = Math.min(y1, p.y);
                                    x2 = Math.max(x2, p.x);
                                    y2 = Math.max(y2, p.y);

                                    // bei einer Kartenwertung haengt der Bereich vom Kartentyp ab
                                    if (wertungsMouseOver[0] > 0) {
                                        switch (karten[wertungsMouseOver[0] - 1].getType()) {
                                            case 1: {
                                                // Card type 1: a pair seen before in reverse order
                                                // is skipped by running p2 past the end, and the
                                                // label sits on the first hex.
                                                if (p2 == 0 || p2 == hl.size()-1) {
                                                    if (p2 == 0) {
                                                        // Gruppe ueberspringen, wenn dieses Paar schon umgekehrt vorkam
                                                        for (Hexagon[] h2 : provinzenSkip) {
                                                            if (hp == h2[1] && hl.get(hl.size() - 1) == h2[0])
                                                                p2 = hl.size();
                                                        }
                                                        provinzenSkip.add(new Hexagon[]{hp, hl.get(hl.size() - 1)});
                                                    }
                                                    if (p2 >= hl.size()-1) {
                                                        hp = hl.get(0);
                                                        p = getPos(hp.getX(), hp.getY());
                                                        x1 = p.x;
                                                        y1 = p.y;
                                                        x2 = p.x;
                                                        y2 = p.y;
                                                    }
                                                    break;
                                                }
                                                break;
                                            }

                                            case 8: {
                                                // beim letzten Feld den ganzen Quadranten als Bereich nehmen
                                                if (p2 == hl.size()-1) {
                                                    int q = hp.getQuadrant();
                                                    int quadrantenSpalte = (q % 2);
                                                    int quadrantenZeile = (q / 2);
                                                    x1 = mapXOff + quadrantenSpalte * 384;
                                                    x2 = x1 + 399 - 38;
                                                    y1 = mapYOff + quadrantenZeile * 334;
                                                    y2 = y1 + 340 - 44;
                                                }
                                                break;
                                            }

                                            default: {
                                                break;
                                            }
                                        }
                                    }

                                    hl2.add(hp);
                                }

                                // Mittelpunkt des Bereichs fuer die Punktanzeige
                                int height = y2 - 44 - y1;
                                int width = x2 - 18 - x1;

                                JvPoint p2 = new JvPoint(x1 + width/2, y1 + height/2);

                                gameEndPointDraw.add(new Object[]{spielerFarbenOrig[wertungsMouseOver[1]], p2, gameEndPoints.get(wertungsMouseOver[0]).get(wertungsMouseOver[1]).get(h)});

                                drawHighlighteHexagonGroup(g, hl2, 0x80ffffff);
                            }

                            if (gameEndPointDraw != null)
                            for (Object[] ko : gameEndPointDraw) {
                                int c = (Integer)ko[0];
                                JvPoint d = (JvPoint)ko[1];
                                String s = "" + ko[2];
                                Nativ.setColor(g, 0, 128); //outline color
                                // Umriss durch versetztes Zeichnen
                                Nativ.drawString(g, "Helvetica", 30, s, d.x+1, d.y+1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x-1, d.y-1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x+1, d.y-1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x-1, d.y+1, 50, 50);
                                Nativ.setColor(g, c, 255); //text color
                                Nativ.drawString(g, "Helvetica", 30, s, d.x, d.y, 50, 50);
                            }
                        }

            //zeichne siedlungen etc.
            for (int object = 0; object < objects.size(); object++) {
                int[] o = objects.get(object);
                JvPoint p = getPos(o[1], o[2]);
                p.x += 3; //auf dem bild ist es etwas passender
                p.y += 6;
                // Two layers from a sprite sheet of 33 px frames: bits 16-23 choose the under
                // image, bits 8-15 the settlement, and the frame comes from getSiedlungRotation.
                Image img1 = kbFiguren[(o[0] >> 16) & 0xff];
                Image img2 = kbFiguren[(o[0] >>  8) & 0xff];

                int rotation = getSiedlungRotation(o[1], o[2]);
                Nativ.setClip(g, p.x, p.y, 33, 33);
                Nativ.drawImage(g, img1, rotation * 33, 0, 33, 33, p.x, p.y, 33, 33);
                Nativ.drawImage(g, img2, rotation * 33, 0, 33, 33, p.x, p.y, 33, 33);
                Nativ.clearClip(g);
            }

            //zeichnen kartenplaettchen
            for (int i = 0; i < game.getPlaettchen().size(); i++) {
                Plaettchen p = game.getPlaettchen().get(i);
                if (p.getOwner() != null)
                    continue; //bereits vergeben
                if (p.getX() <= -1 || p.getY() <= -1)
                    continue;
                JvPoint pos = getPos(p, false, false);

                Nativ.drawImage(g, kbPlaettchen[plaettchenToImgPos(p)], pos.x, pos.y);
            }
        }

        /**
         * gib fingerabstand zurueck
         * @return
         */
        float getFingerDistance() {
            // Distance between the two touch points in screen pixels.
            int x = touchPos2.x - touchPos1.x;
            int y = touchPos2.y - touchPos1.y;
            return (float)Math.sqrt(x * x + y * y);
        }

        void hideToolTip(GraphObject toolTip) {
            // A null tooltip is ignored. Otherwise the tooltip fades and shrinks, then is hidden
            // when the animation ends.
            if (toolTip != null) {
                NativAnimation coolDown = new NativAnimation(toolTip);
                coolDown.setCurve(1);
                coolDown.setDuration(15L);
                coolDown.setRotateScale(0.2, 0.2, 0);
                coolDown.setAlpha(0);
                coolDown.setHideAfterAnim(true);
                toolTip.addAnimation(coolDown);
            }
        }

        @Override
        public void motionEvent(GeneralMotionEvent event) {
            int lastX = event.lastX;
            int lastY = event.lastY;
            // A pinch continues only in manual mode.
            scaleStarted = scaleStarted && zoomMode == ZOOM_MANUAL;
            if (event.lastAction == 0 && zoomMode != ZOOM_OFF) {
                // Finger aufgesetzt: erste bzw. (nur in Zoom-Modus 1) zweite Beruehrung merken
                if (activeTouchID1 != -1 && activeTouchID1 != event.lastId) {
                    if (activeTouchID2 != -1 && activeTouchID2 != event.lastId) {
                        return;
                    }
                    if (zoomMode == ZOOM_MANUAL) {
                        activeTouchID2 = event.lastId;
                    }
                } else if (activeTouchID1 == -1) {
                    activeTouchID1 = event.lastId;
                }
                if (event.lastId == activeTouchID2) {
                    touchPos2 = new JvPoint(event.lastScreenX, event.lastScreenY);
                    scaleStarted = true;
                    startScale = KingdomBuilderBoard.this.getBoard().scale;
                    scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2, (touchPos1.y + touchPos2.y) / 2);
                    distance = getFingerDistance();
                    scrollPos = null;
                    return;
                }
                if (event.lastId == activeTouchID1) {
                    touchPos1 = new JvPoint(event.lastScreenX, event.lastScreenY);
                }
            } else if (event.lastAction == 1 || event.lastAction == 3) {
                switch (zoomMode) {
                    case ZOOM_AUTO:
                    case ZOOM_OFF:
                        if (activeTouchID1 == event.lastId) {
                            activeTouchID1 = -1;
                            break;
                        }
                        return;
                    case ZOOM_MANUAL:
                        if (activeTouchID1 == event.lastId) {
                            if (activeTouchID2 > -1) {
                                // der zweite Finger wird zum ersten
                                long releasedId = activeTouchID1;
                                activeTouchID1 = activeTouchID2;
                                touchPos1 = touchPos2;
                                activeTouchID2 = releasedId;
                            } else {
                                activeTouchID1 = -1;
                                touchPos1 = null;
                                if (scaleStarted) {
                                    scaleStarted = false;
                                    return;
                                }
                            }
                        }
                        if (activeTouchID2 == event.lastId) {
                            activeTouchID2 = -1;
                            touchPos2 = null;
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            GraphObject oldToolTip = aktToolTip;
            JvPoint oldHighlight = highlightHexPos;
            if (!scrollStarted) {
                // Fully zoomed out in AUTO mode, a touch zooms to prefScale with the touched point
                // moved toward the centre: centre + (412 - x)*prefScale.
                if (KingdomBuilderBoard.this.getBoard().scale == KingdomBuilderBoard.this.getBoard().minScale
                        && !gameEndAnimationRunning && zoomMode == ZOOM_AUTO) {
                    // ganz herausgezoomt: auf die beruehrte Stelle hineinzoomen
                    if (event.lastAction == 0) {
                        Board currentBoard = KingdomBuilderBoard.this.getBoard();
                        JvPoint point = new JvPoint(currentBoard.topLeft.width
                                + (currentBoard.getWidth() - currentBoard.topLeft.width - currentBoard.bottomReight.width) / 2
                                + (int) ((412 - lastX) * currentBoard.prefScale),
                                currentBoard.topLeft.height
                                + (currentBoard.getHeight() - currentBoard.topLeft.height - currentBoard.bottomReight.height) / 2
                                + (int) ((357 - lastY) * currentBoard.prefScale));
                        checkScrollPos(point, currentBoard.prefScale);
                        KingdomBuilderBoard.this.startBoardScale(currentBoard.prefScale, point, null, true);
                        scrollStarted = true;
                    }
                } else {
                    if (gameEndAnimationRunning) {
                        return;
                    }
                    if (event.lastAction == 0) {
                        // gueltiges Feld unter dem Finger hervorheben
                        JvPoint point = KingdomBuilderBoard.this.hit(event.lastX, event.lastY);
                        Vector<Hexagon> vector = new Vector<>();
                        if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                            vector = game.getPlayerAt(iAmId).getValidFields();
                        } else if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                            vector = game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId));
                        }
                        if (zoomMode != ZOOM_OFF) {
                            for (Hexagon hexagon : vector) {
                                if (hexagon.x == point.x && hexagon.y == point.y) {
                                    highlightHexPos = point;
                                    rep = true;
                                }
                            }
                        }
                    }
                    // Selection fires on release in the zoom modes and on down in OFF mode.
                    if (zoomMode != ZOOM_OFF && (event.lastAction == 1 || event.lastAction == 3)
                            || zoomMode == ZOOM_OFF && event.lastAction == 0) {
                        if (highlightHexPos != null) {
                            highlightHexPos = null;
                            repaint();
                        }
                        if (event.lastAction == 3) {
                            hideToolTip(oldToolTip);
                            return;
                        }
                        if (game.isPhase(1)) {
                            wertungsMousePressed = !wertungsMousePressed;
                            KingdomBuilderBoard.this.getBoard().scaleOut();
                            return;
                        }
                        GraphObject oldOverPlaettchen = overPlaettchen;
                        overPlaettchen = null;
                        for (int i = locatedObjects.size() - 1; i >= 0; i--) {
                            if (KingdomBuilderBoard.this.plaettchenContains(locatedObjects.get(i), lastX, lastY)) {
                                overPlaettchen = locatedObjects.get(i);
                                // Tooltip index from the tile image: (index + 1)/2 gives the tile
                                // type, e.g. images 5 and 6 give 3.
                                int tipIndex = ((overPlaettchen.getObj() >> 8 & 0xff) + 1) / 2;
                                JvPoint center = overPlaettchen.getCenter();
                                KingdomBuilderBoard.this.setToolTip(center.x, center.y, tipIndex << 8 | 6);
                                if (aktToolTip != oldToolTip) {
                                    hideToolTip(oldToolTip);
                                }
                                return;
                            }
                        }
                        rep = (oldOverPlaettchen != overPlaettchen) | rep;
                        JvPoint oldMouseOver = mouseOver;
                        mouseOver = KingdomBuilderBoard.this.hit(lastX, lastY);
                        if (KingdomBuilderBoard.this.getMouseOver().getX() >= 0
                                && KingdomBuilderBoard.this.getMouseOver().getX() <= 19
                                && KingdomBuilderBoard.this.getMouseOver().getY() >= 0
                                && KingdomBuilderBoard.this.getMouseOver().getY() <= 19) {
                            if (!KingdomBuilderBoard.this.getMouseOver().equals(oldMouseOver)) {
                                rep = true;
                            }
                            if (game.getField() != null) {
                                Hexagon hexagon = game.getField()[KingdomBuilderBoard.this.getMouseOver().y][KingdomBuilderBoard.this.getMouseOver().x];
                                JvPoint pos = KingdomBuilderBoard.this.getPos(KingdomBuilderBoard.this.getMouseOver().x,
                                        KingdomBuilderBoard.this.getMouseOver().y, true);
                                pos.x += 20;
                                pos.y += 20;
                                // Hex type 5 shows tooltip 0; location fields show tooltip type -
                                // 7.
                                if (hexagon.isType(5)) {
                                    KingdomBuilderBoard.this.setToolTip(pos.x, pos.y, 6);
                                    if (aktToolTip != oldToolTip) {
                                        hideToolTip(oldToolTip);
                                    }
                                    return;
                                }
                                if (hexagon.isOrtsfeld()) {
                                    KingdomBuilderBoard.this.setToolTip(pos.x, pos.y, ((hexagon.getType() - 8 + 1) << 8) | 6);
                                    if (aktToolTip != oldToolTip) {
                                        hideToolTip(oldToolTip);
                                    }
                                    return;
                                }
                            }
                        } else {
                            mouseOver = null;
                            if (oldMouseOver != null) {
                                rep = true;
                            }
                        }
                        click = KingdomBuilderBoard.this.hit(lastX, lastY);
                        if (KingdomBuilderBoard.this.getClick().getX() >= 0
                                && KingdomBuilderBoard.this.getClick().getX() < 20
                                && KingdomBuilderBoard.this.getClick().getY() >= 0
                                && KingdomBuilderBoard.this.getClick().getY() < 20) {
                            Vector<Hexagon> vector = null;
                            if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                                vector = game.getPlayerAt(iAmId).getValidFields();
                            } else if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                                vector = game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId));
                            }
                            boolean validField = false;
                            if (vector != null) {
                                for (Hexagon hexagon : vector) {
                                    if (hexagon.x == KingdomBuilderBoard.this.getClick().x
                                            && hexagon.y == KingdomBuilderBoard.this.getClick().y) {
                                        validField = true;
                                        break;
                                    }
                                }
                            }
                            // Klick auf ein nicht gueltiges Feld: wieder herauszoomen
                            if (!validField) {
                                board.scaleOut();
                                KingdomBuilderBoard.this.getBoard().scaleInStart = 0L;
                            }
                            KingdomBuilderBoard.this.sendAction(SEND_SET_SIEDLUNG, KingdomBuilderBoard.this.getClick().x,
                                    KingdomBuilderBoard.this.getClick().y);
                        }
                    }
                }
            } else {
                hideToolTip(oldToolTip);
            }
            if (event.lastAction == 0) {
                hideToolTip(oldToolTip);
            }
            if (zoomMode != ZOOM_OFF) {
                if (event.lastAction == 0 && scrollPos == null && activeTouchID2 == -1) {
                    scrollPos = new JvPoint(event.lastScreenX, event.lastScreenY);
                } else if (event.lastAction == 2) {
                    // Scrollen erst ab einer Mindeststrecke beginnen
                    if (!scrollStarted && scrollPos != null && KingdomBuilderBoard.this.getDistance(scrollPos.x,
                            scrollPos.y, event.lastScreenX, event.lastScreenY) / Nativ.getDensity() > 0.12) {
                        scrollStarted = true;
                        highlightHexPos = null;
                    }
                    if (scrollStarted && !scaleStarted) {
                        JvPoint center = getCenter();
                        center.x += event.lastScreenX - scrollPos.x;
                        center.y += event.lastScreenY - scrollPos.y;
                        checkScrollPos(center, KingdomBuilderBoard.this.getBoard().scale);
                        scrollPos.setLocation(event.lastScreenX, event.lastScreenY);
                        KingdomBuilderBoard.this.doBoardScroll(center);
                    }
                    if (zoomMode == ZOOM_MANUAL) {
                        if (activeTouchID1 == event.lastId) {
                            touchPos1.setLocation(event.lastScreenX, event.lastScreenY);
                        } else if (activeTouchID2 == event.lastId) {
                            touchPos2.setLocation(event.lastScreenX, event.lastScreenY);
                        }
                        // Zoomen mit zwei Fingern
                        if (scaleStarted && activeTouchID2 != -1) {
                            Board board = KingdomBuilderBoard.this.getBoard();
                            float fingerDistance = getFingerDistance();
                            // New scale is the old scale times the ratio of finger distances,
                            // clamped; the centre follows the moving midpoint.
                            float newScale = board.scale / distance * fingerDistance;
                            if (newScale > board.maxScale) {
                                newScale = board.maxScale;
                            }
                            if (newScale < board.minScale) {
                                newScale = board.minScale;
                            }
                            if (board.scale != newScale) {
                                JvPoint point = new JvPoint(getCenter().x
                                        - (int) ((scaleStartAt.x - (touchPos1.x + touchPos2.x) / 2) * newScale),
                                        getCenter().y - (int) ((scaleStartAt.y - (touchPos1.y + touchPos2.y) / 2) * newScale));
                                scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2,
                                        (touchPos1.y + touchPos2.y) / 2);
                                checkScrollPos(point, newScale);
                                KingdomBuilderBoard.this.startBoardScale(newScale, point, null, false);
                            }
                            distance = fingerDistance;
                        }
                    }
                } else if (event.lastAction == 1 || event.lastAction == 3) {
                    scrollPos = null;
                    if (scrollStarted) {
                        scrollStarted = false;
                    }
                }
            }
            if (oldHighlight != highlightHexPos) {
                rep = true;
            }
            if (rep) {
                repaint();
            }
        }

        int rco(int val) {
            return (int) (val / KingdomBuilderBoard.this.scale);
        }
	}

	/**
	 * Creates the four terrain cards with face 1 and the next button off screen; rundo's event 0
	 * expects them.
	 */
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

	/**
	 * Builds derived image arrays; kbFaces, kbNames and kbWertungFaces are rendered offscreen per
	 * card type and stored under names like headDummy0.
	 */
	public synchronized void scalePics() {

		kbFiguren = new Image[kbFigurenOrg.length];
		kbFiguren[0] = kbFigurenOrg[0];
		for (int p = 0; p < kbFigurenOrg.length; p++) {
			kbFiguren[p] = kbFigurenOrg[p];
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

			// Name strip 100x22 cut from the card image at offset -50,-17.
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

			Nativ.drawImage(of2, kbOrgImg[sonstImgPos[WERTUNG_BORDER]], 0, 0);
			Nativ.storeOffScreen("wertungFace" + i);
			kbWertungFaces[i] = new Image();
			kbWertungFaces[i].name = "wertungFace" + i;

		}
	}

	/**
	 * Acts only while the active player is human. Offline it calls the game directly for the
	 * current player; online aborts go out as reset or leave messages, and other actions send
	 * first and second to the active player's connection.
	 */
	public void sendAction(int action, int first, int second) {
		if (game.getActivePlayer() != null && !game.isKiPlayerAt(game.getActivePlayer().getPos())) {
			if (!MenuData.isOnline()) {
				int pos = game.currentPlayer.pos;
				switch (action) {
				case SEND_SET_SIEDLUNG:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						game.selectField(game.getPlayerAt(pos), first, second);
					}
					break;
				case SEND_WEITER:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						game.weiter(game.getPlayerAt(pos));
					}
					break;
				case SEND_ACTIVATE_PLAETTCHEN:
					if (pos > -1 && game.getActivePlayer().getPos() == pos) {
						Plaettchen selected = null;
						// first -1 leaves selected null, which deactivates the active tile.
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
				case SEND_ABBRUCH:
					// leave the game and go back to the menu
					abgebrochen = true;
					MenuMaster.setPage(0);
					break;
				default:
					break;
				}
			} else if (action == SEND_ABBRUCH) {
				// After the game end, leaving notifies and goes through the first mapped
				// connection.
				if (game.getPhase() == 1) {
					OnlinePage.gameEndBack();
					Vect vect = new Vect();
					vect.addElement("SpielEndeTool");
					vect.addElement(1);
					for (int p = 0; p < connectionMapping.length; p++) {
						if (connectionMapping[p] > -1) {
							Nativ.sendData(connectionMapping[p], 20001, vect);
							MenuMaster.sendString(connectionMapping[p], "/manager");
							return;
						}
					}
					return;
				}
				int pos = game.getActivePlayer().getPos();
				int connectionId = connectionMapping[pos];
				// Without a connection for the active seat, the first mapped one is used.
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
				// Selection above 0 fills a seat and 2 marks a computer, whose player is replaced
				// by a KIPlayer wrapping it.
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

	/**
	 * Tick-driven version of the computer prompt in run, off in the tutorial and in phases 0 and
	 * 1.
	 */
	public void think() {
		kiTicks++;
		if (!tutorial && kiTicks > 4 && game.getPhase() != 1 && game.getPhase() != 0) {
			for (int i = 0; i < game.anzMitspieler; i++) {
				if (spiel.selection[i] == 2) {
					((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(game, 6);
				}
			}
			kiTicks = 0;
		}
	}

	/**
	 * Marks unread text on a hidden chat, or shrinks a shown chat into its button when hideChat is
	 * set.
	 */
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

	/**
	 * Rebuilds scoring data: row 0 from the players' own point details, row n from card n-1. Each
	 * detail list starts with the points, followed by the hexes of that group.
	 */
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

	public void updateWertungLineState(int i, int[] restartState) {
		wertungsView.updateLineState(i, restartState);
	}

	/**
	 * Accept, refuse and back buttons carry ids 1, 2 and 3 for KbButton.action.
	 */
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
			return new KbButton(1, "");
		}

		@Override
		public Button createRefuseButton() {
			return new KbButton(2, "");
		}

		@Override
		public Button createBackToMenuButton() {
			return new KbButton(3, "");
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

	/**
	 * Board.scale is set at once, so later position math uses the target scale while the 5-tick
	 * animation still runs.
	 */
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

	public void updateAcceptRefuse(int phase, String info, boolean accepted) {

		accRefWindow.updateAcceptRefuse(phase, info, accepted);
	}

	/**
	 * Shrinks the tooltip to fit inside the board margins and keeps its centre inside them; a new
	 * object pops in over 15 ticks only when template or position changed.
	 */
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

	/**
	 * Clamps the scroll value between the first and last panel (portrait) or between the two
	 * panels on the touched side (landscape); one panel on the right pins it.
	 */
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

    /**
     * Rahmen um das Spielfeld mit der Kartenleiste und der Groesse des Gelaendekartenstapels.
     */
    class BorderView extends de.nornelin.gen.JavaView {

        /**
         * Corner sizes of the border image: left, top, right, bottom.
         */
        final int[] edges = {73, 97, 73, 56};

        public BorderView() {
            super(new de.nornelin.gen.Rectangle(0, 0, 824, 768));
            setCenter(512, 384);
        }

        @Override
        public void draw(Object g) {
            if (g == null || kbSonst == null || kbSonst[FIELD_BORDER] == null ) {
                return;
            }

            // Zeichne Hintergrundgrafik (aus abgeschnittenen Teilen)
            if (getWidth() == 824 && getHeight() == 768) {
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], 0, 0);
            } else {
                // oben links
                Nativ.setClip(g, 0, 0, edges[0], edges[1]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], 0, 0);
                Nativ.clearClip(g);

                // oben rechts
                Nativ.setClip(g, getWidth() - edges[2], 0, edges[2], edges[1]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], getWidth() - 824, 0);
                Nativ.clearClip(g);

                // unten links
                Nativ.setClip(g, 0, getHeight() - edges[3], edges[0], edges[3]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], 0, getHeight() - 768);
                Nativ.clearClip(g);

                // unten rechts
                Nativ.setClip(g, getWidth() - edges[2], getHeight() - edges[3], edges[2], edges[3]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], getWidth() - 824, getHeight() - 768);
                Nativ.clearClip(g);

                // oben mitte
                Nativ.setClip(g, edges[0], 0, getWidth() - edges[0] - edges[2], edges[1]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], edges[0], 0, 824 - edges[0] - edges[2], edges[1],
                        edges[0], 0, getWidth() - edges[0] - edges[2], edges[1]);
                Nativ.clearClip(g);

                // unten mitte
                Nativ.setClip(g, edges[0], getHeight() - edges[3], getWidth() - edges[0] - edges[2], edges[3]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], edges[0], 768 - edges[3], 824 - edges[0] - edges[2], edges[3],
                        edges[0], getHeight() - edges[3], getWidth() - edges[0] - edges[2], edges[3]);
                Nativ.clearClip(g);

                // links
                Nativ.setClip(g, 0, edges[1], edges[0], getHeight() - edges[1] - edges[3]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], 0, edges[1], edges[0], 768 - edges[1] - edges[3],
                        0, edges[1], edges[0], getHeight() - edges[1] - edges[3]);
                Nativ.clearClip(g);

                // rechts
                Nativ.setClip(g, getWidth() - edges[2], edges[1], edges[2], getHeight() - edges[1] - edges[3]);
                Nativ.drawImage(g, kbSonst[FIELD_BORDER], 824 - edges[2], edges[1], edges[2], 768 - edges[1] - edges[3],
                        getWidth() - edges[2], edges[1], edges[2], getHeight() - edges[1] - edges[3]);
                Nativ.clearClip(g);
            }

            Nativ.setColor(g, 0);
            Card[] karten = game.getKingdomBuilderKarten();
            if (karten != null && karten[0] != null ) {
                // allgemeine Daten ermitteln
                int[] rect = {50, 12, getWidth() - 110, 28};
                int[] textWidths = new int[karten.length * 2];
                int width = 0;
                int widthAll = 0;
                for (int i = 0; i < karten.length; i ++) {
                    textWidths[i] = kbFaces[karten[i].getType()].getImgWidth();
                    textWidths[karten.length + i] = kbNames[karten[i].getType()].getImgWidth();
                    width += textWidths[i];
                    widthAll += textWidths[i] + textWidths[karten.length + i] + 5;
                }
                int part = rect[2] / karten.length;

                // zeichne die Kartenbilder, bei zu wenig Platz ohne Namen
                for (int i = 0; i < karten.length; i ++) {
                    if (widthAll < rect[2]) {
                        int twidth = textWidths[i] + textWidths[karten.length + i] + 5;
                        Nativ.drawImage(g, kbFaces[karten[i].getType()], rect[0] + part * i + part / 2 - twidth / 2, rect[1]);
                        Nativ.drawImage(g, kbNames[karten[i].getType()], rect[0] + part * i + part / 2 - twidth / 2
                                + kbFaces[karten[i].getType()].getImgWidth() + 5, rect[1] + 8);
                    } else if (width < rect[2]) {
                        Nativ.drawImage(g, kbFaces[karten[i].getType()], rect[0] + part * i + part / 2 - textWidths[i] / 2, rect[1]);
                    }
                }
            }

            // Cards left in the terrain stack, at the top right.
            Nativ.drawString(g, "Helvetica", 18, Integer.toString(gelaendekartenStapelSize), getWidth() - 74, 8, 40, 40);
        }

    }

	/**
	 * One animated object: x and y are the target, startX and startY the start, pos the 0..1
	 * progress between them, and centerLoc means x and y store the centre.
	 */
	class GraphObject extends JavaView
	{
		public static final String KEY_END_OBJ = "endobject";
		public static final String KEY_START_OBJ = "startobject";
		public static final int OBJ_FIGUR = 1;
		public static final int OBJ_ORTSPLAETTCHEN = 2;
		public static final int OBJ_KARTE = 3;
		public static final int OBJ_NEXT_BUTTON = 4;
		public static final int OBJ_KBKARTE = 5;
		public static final int OBJ_PLAETTCHEN_TT = 6;
		public static final int OBJ_HEX_FADE = 7;
		public static final int OBJ_SIEGPUNKT = 8;
		public static final int OBJ_ZAHL_FADE = 9;
		public static final int OBJ_BACKBUTTON = 10;
		public static final int OBJ_WERTUNG = 11;
		int id, obj, x, y, h, startX, startY, startObj, startRot, t = 1, d = 1, width = -1, height = -1;
		boolean centerLoc = false;
		boolean highlight = false, flip = false, revers = false, flying = false, inOut = false, hideAfterAnim = false;
		double startScale = 1, pos = 1;

		public GraphObject(int obj, int id)
		{
			super(new Rectangle(0, 0, 1, 1));
			ignoreEvent = true;

			// Kinds with a fixed size get a frame; others keep width -1 and are drawn by
			// drawAllObjects.
			if ((obj & 0xff) == OBJ_WERTUNG)
			{
				centerLoc = true;
				width = 130;
				height = 143;
				setFrame(0, 0, width, height);
			}

			if ((obj & 0xff) == OBJ_BACKBUTTON)
			{
				centerLoc = true;
				width = 48;
				height = 48;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_FIGUR)
			{
				centerLoc = true;
				width = 34;
				height = 34;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_SIEGPUNKT)
			{
				centerLoc = true;
				width = 39;
				height = 39;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_HEX_FADE)
			{
				width = 40;
				height = 40;
				setFrame(0, 0, width - 2, height + 4);
			}
			else if ((obj & 0xff) == OBJ_ORTSPLAETTCHEN)
			{
				height = kbPlaettchen[(obj >> 8) & 0xff].getImgHeight();
				width = kbPlaettchen[(obj >> 8) & 0xff].getImgWidth();
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_NEXT_BUTTON)
			{
				height = 22;
				width = 99;
				centerLoc = true;
				ignoreEvent = false;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_KARTE)
			{
				centerLoc = true;
				int[] sizes = new int[] { 92, 70 };
				height = sizes[1];
				width = sizes[0];
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_PLAETTCHEN_TT)
			{
				centerLoc = true;
				width = coD(220);
				String[] bubbleTxt = getBubbleArray(toolTips[(obj >> 8) & 0xff], "Helvetica", coD(12), width - 20);
				// Tooltip height: image area plus one 14 dp line per wrapped line, minus 20 scaled
				// px.
				height = coD(110) + (int) ((bubbleTxt.length * coD(14)) - 20 * scale);

				setFrame(0, 0, width, height);
				ignoreEvent = false;
			}

			this.obj = obj;
			this.id = id;
		}

		private void drawImage(Object g, Image img, int x, int y)
		{
			if (scale != 1)
				drawImage(g, img, x, y, img.getImgWidth(), img.getImgHeight());
			else
				Nativ.drawImage(g, img, x, y);
		}

		private void drawImage(Object g, Image img, int x, int y, int width, int height)
		{
			Nativ.drawImage(g, img, x, y, width, height);
		}

		private void playSound(int i)
		{
			MenuData.playSample(sounds[i]);
		}

		@Override
		public void animationFinished(NativAnimation anim)
		{
			// End handling: the endobject swap, end sounds, ending scoring after its last object,
			// then kind-specific steps and deferred removal.
			super.animationFinished(anim);
			flying = false;
			Integer lastObj = (Integer) anim.getProperty(KEY_END_OBJ);
			if (lastObj != null)
			{
				setObj(lastObj);
				repaint();
			}
			else
				lastObj = getObj();

			// Sounds on animation end
			endSound();

			// Special Animation End
			if (anim.view.equals(gameEndAnimationLast))
				finishGameEndAnimation();

			// Callbacks
			int obj = lastObj & 0xFF;
			if (obj == OBJ_SIEGPUNKT)
			{
				// Coins count when they land; the alpha fades added by skip and stop do not count.
				if (!anim.isAlphaChangeing())
					gameEndPointsStep[(getObj() >> 8) & 0xff]++;
			}
			else if (obj == OBJ_FIGUR)
			{
				// Update Location
				locatedObjectsToRemove.add(this);
				// A landed settlement becomes a static map object and the flying copy is removed.
				int[] locAr = (int[]) anim.getProperty("BoardPositionEnd");
				if (locAr != null && locAr[0] > -1 && locAr[1] > -1)
					board.addObject(new int[] { lastObj, locAr[0], locAr[1] });
			}
			else if (obj == OBJ_ORTSPLAETTCHEN)
			{
				boolean found = false;
				for (int i = 0; !found && i < getGame().anzMitspieler; i++)
				{
					Player p = game.getPlayerAt(i);
					boolean isActive = (game.getActivePlaettchen() != null && game.getActivePlaettchen().getOwner() == p);
					Vector<Plaettchen> plaettchen = p.getPlaettchen();
					for (int j = 0; !found && j < plaettchen.size(); j++)
					{
						Plaettchen pl = plaettchen.get(j);

						if (pl.getId() == id)
						{
							setZ(uips[i].getZ() + 2);
							// Scrolled panels move while a tile flies, so it snaps to its hand
							// slot on landing.
							if (uipsScrollMode > 0)
								setCenter(getPos(pl, isActive, false));
							found = true;
						}
					}
				}
			}
			else if (obj == OBJ_KARTE)
			{
				for (int i = 0; i < playerGelaendekarte.length; i++)
					if (playerGelaendekarte[i] == this)
					{
						setZ(uips[i].getZ() + 5);
						if (uipsScrollMode > 0 && !getCenter().equals(getStackLocationGelaendekarte()))
							setCenter(getHandLocationGelaendekarte(i));
						break;
					}
			}

			if (anim.isHideAfterAnim())
				locatedObjectsToRemove.add(this);

		}

		@Override
		public void animationStarted(NativAnimation anim)
		{
			super.animationStarted(anim);
			flying = true;
			Integer firstObj = (Integer) anim.getProperty(KEY_START_OBJ);
			if (firstObj != null)
			{
				setObj(firstObj);
				repaint();
			}
			else
				firstObj = getObj();

			int obj = firstObj & 0xFF;
			// End-game objects start hidden and show when their animation begins.
			if (obj == OBJ_SIEGPUNKT || obj == OBJ_ZAHL_FADE || obj == OBJ_HEX_FADE || obj == OBJ_WERTUNG)
				setVisibleState(true);
			else if (obj == OBJ_FIGUR)
			{
				// Update Location
				int[] locAr = (int[]) anim.getProperty("BoardPositionStart");
				if (locAr != null && locAr[0] > -1 && locAr[1] > -1)
				{
					board.removeObject(new int[] { firstObj, locAr[0], locAr[1] });
				}
			}

			startSound();

		}

		/**
		 * OBJ_FIGUR has no break: after one of the four place sounds it also repaints the panels
		 * like a coin.
		 */
		public void endSound()
		{
			switch (obj & 0xFF)
			{
				case OBJ_FIGUR:
					playSound(KingdomBuilderGame.getRandGen().nextInt(4) + SND_PLATZIEREN1);
				case OBJ_SIEGPUNKT:
					repaintPlayer();
					break;
			}
		}

		@Override
		public void draw(Object g)
		{
			if (isVisible())
			{
				int x = getX(), y = getY(), obj = getObj();
				int flipHeight, flipWidth, xStart;
				switch (obj & 0xff)
				{
					case OBJ_WERTUNG:
						int id = (obj >> 8) & 0xff;

						Nativ.drawImage(g, id == 0 ? kbSonst[WERTUNG_BURG] : kbWertungFaces[game.getKingdomBuilderKarten()[id - 1].getType()], 0, 0);
						break;

					case OBJ_BACKBUTTON:
						Nativ.drawImage(g, "back.png", 0, 0);
						break;

					case OBJ_KBKARTE:
						Nativ.drawImage(g, kbKbKarten[(obj >> 8) & 0xff], x, y);
						break;

					case OBJ_HEX_FADE:
						int kartenIndex = (obj >> 8) & 0xf;
						int playerIndex = (obj >> 12) & 0xf;
						int highlightIndex = (obj >> 16) & 0xff;
						int hexIndex = (obj >> 24) & 0xff;
						// Row 0 uses style 0; card rows use the card's animation style.
						switch (kartenIndex == 0 ? 0 : Card.CARD_ANIMATION_STYLE[game.getKingdomBuilderKarten()[kartenIndex - 1].getType()])
						{
							case 1:
								Hexagon h = gameEndHighlights.get(kartenIndex).get(playerIndex).get(highlightIndex).get(hexIndex);
								Nativ.setColor(g, 0xffffff, 100 - (int) (100 * getAlpha()));
								drawHighlighteHexagon(g, h.getX(), h.getY(), 0xffffff | ((100 - (int) (100 * getAlpha())) << 24));
								Nativ.setColor(g, 0xffffff, 255 - (int) (255 * getAlpha()));
								drawHexBorders(g, h.getX(), h.getY(), 0x3f);
								break;
							case 0:
								List<Hexagon> list = gameEndHighlights.get(kartenIndex).get(playerIndex).get(highlightIndex);
								int color = 0xffffff | ((255 - (int) (255 * getAlpha())) << 24);
								drawHighlighteHexagonGroup(g, list, color);
								break;
						}
						break;

					case OBJ_KARTE:
						kartenIndex = (obj >> 8) & 0xff;
						Nativ.drawImage(g, kbKarten[0], 0, 0);
						Nativ.drawImage(g, kbKarten[kartenIndex], 0, 0);
						break;

					case OBJ_NEXT_BUTTON:
						Nativ.drawImage(g, kbSonst[NEXT], 0, 0);

						break;

					case OBJ_ZAHL_FADE:
						String txt = "" + ((obj >> 16) & 0xffff);
						Nativ.setColor(g, 0, 128);
						Nativ.drawString(g, "Helvetica", height - 8, txt, 1, 5, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, -1, 3, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, -1, 5, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, 1, 3, width, height);
						Nativ.setColor(g, spielerFarbenOrig[(obj >> 8) & 0xff], 255);
						Nativ.drawString(g, "Helvetica", height - 8, txt, 0, 4, width, height);

						break;

					case OBJ_SIEGPUNKT:
						Nativ.drawImage(g, kbSonst[COIN], 0, 0);
						break;

					case OBJ_FIGUR:
						Image img = kbFiguren[(obj >> 16) & 0xff], img2 = kbFiguren[(obj >> 8) & 0xff];

						// Interpolates the rotation frame between start and target over 40 frames.
						int rotStep = getRotationStep(startObj >> 24 & 0xff, this.obj >> 24 & 0xff, 40);

						Nativ.drawImage(g, img, 0 - 33 * rotStep, 0);
						Nativ.drawImage(g, img2, 0 - 33 * rotStep, 0);
						break;

					case OBJ_ORTSPLAETTCHEN:
						if (flip && startObj != this.obj)
						{
							img = kbPlaettchen[(obj >> 8) & 0xff];
							xStart = img.getImgWidth();
							// The drawn width shrinks to 5 px at pos 0.5 and grows back, while
							// getObj switches the image there.
							double flipAmount = pos > 0.5 ? (pos - 0.5) * 2 : (0.5 - pos) * 2;
							flipWidth = (int) (kbPlaettchen[(obj >> 8) & 0xff].getImgWidth() * flipAmount);
							if (flipWidth < 5)
								flipWidth = 5;
							flipHeight = kbPlaettchen[(obj >> 8) & 0xff].getImgHeight();
							drawImage(g, kbPlaettchen[(obj >> 8) & 0xff], xStart / 2 - flipWidth / 2, 0, flipWidth, flipHeight);
						}
						else
							drawImage(g, kbPlaettchen[(obj >> 8) & 0xff], 0, 0);

						// Highlighted tiles blink in their owner's colour every other half second.
						if (highlight && System.currentTimeMillis() % 1000 > 500)
						{
							Vector<Plaettchen> plaettchen = game.getPlaettchen();
							int spielerColorIndex = -1;
							for (int i = 0; i < plaettchen.size(); i++)
								if (plaettchen.get(i).getId() == getId() && plaettchen.get(i).getOwner() != null)
								{
									spielerColorIndex = plaettchen.get(i).getOwner().getPos();
									break;
								}
							Nativ.setColor(g, spielerColorIndex > -1 ? spielerFarbenOrig[spielerColorIndex] : 0xffffff, 100);
							Nativ.fillPolygon(g, new int[] { 10, 33, 54, 54, 33, 10 }, new int[] { 25, 13, 25, 50,
									62, 50 }, 6);
						}
						break;

					case OBJ_PLAETTCHEN_TT:
						drawPlaettchenToolTip(g, (obj >> 8) & 0xff);

					default:
						break;
				}
			}
		}

		public int getCenterX()
		{
			return (int) (startX + (x - startX) * pos) + (centerLoc ? 0 : width / 2);
		}

		public int getCenterY()
		{
			return (int) (startY + (y - startY) * pos) + (centerLoc ? 0 : height / 2);
		}

		public int getId()
		{
			return id;
		}

		public JvPoint getLocation()
		{
			return new JvPoint(getX(), getY());
		}

		public int getObj()
		{
			return (flip && pos <= 0.5 ? startObj : obj);
		}

		/**
		 * Takes the shorter way round maxStep frames: 38 to 2 with 40 frames becomes 38 to 42, so
		 * halfway gives 40 % 40 = 0.
		 */
		public int getRotationStep(int from, int to, int maxStep)
		{
			if (pos != 1)
			{
				if (to < from)
					to += maxStep;

				if (to - from < maxStep / 2)
					to = ((int) ((to - from) * pos) + from) % maxStep;
				else
					to = (from + maxStep - (int) ((from + maxStep - to) * pos)) % maxStep;
			}
			return to;
		}

		@Override
		public int getX()
		{
			return (int) (startX + (x - startX) * pos) - (centerLoc ? width / 2 : 0);
		}

		@Override
		public int getY()
		{
			return (int) (startY + (y - startY) * pos) - (centerLoc ? height / 2 : 0);
		}

		public boolean isFlying()
		{
			return flying;
		}

		public boolean isRevers()
		{
			return revers;
		}

		@Override
		public void motionEvent(GeneralMotionEvent e)
		{
			int obj = this.obj & 0xFF;
			// Touching the next button ends the turn; touching a tooltip hides it.
			if (obj == OBJ_NEXT_BUTTON && e.lastAction == 0)
			{
				sendAction(SEND_WEITER, -1, -1);
			}
			if (obj == OBJ_PLAETTCHEN_TT)
			{
				getBoard().view.hideToolTip(this);
			}
		}

		public void setLocation(int x, int y, int h)
		{
			// With centerLoc, x and y are stored half a size further on, so getX and getY give the
			// top-left.
			this.x = (centerLoc ? width / 2 : 0) + x;
			this.y = y + (centerLoc ? height / 2 : 0);
			this.h = h;

			if (width != -1)
				setFrame(getX(), getY(), width, height);
		}

		public void setLocation(JvPoint p, int h)
		{
			setLocation(p.x, p.y, h);
		}

		public void setObj(int obj)
		{
			this.obj = obj;
		}

		public void setRevers(boolean revers)
		{
			this.revers = revers;
		}

		public void startSound()
		{
			switch (obj & 0xFF)
			{
				case OBJ_NEXT_BUTTON:
					playSound(SND_WEITER);
					break;
				case OBJ_KBKARTE:
					playSound(SND_SHOW_CARDS);
					break;
				case OBJ_SIEGPUNKT:
					playSound(SND_PLING1);
					break;
				case OBJ_KARTE:
					// Cards sound only when they move.
					if (startX != x || startY != y)
					{
						playSound(SND_CARD_DRAW);
					}
					break;
			}
		}

		@Override
		public String toString()
		{
			return (obj & 0xFF) == OBJ_WERTUNG ? "OBJ_WERTUNG z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_BACKBUTTON ? "OBJ_BACKBUTTON z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_FIGUR ? "OBJ_FIGUR z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_SIEGPUNKT ? "OBJ_SIEGPUNKT z="+getZ() + " " + super.toString()
							: (obj & 0xFF) == OBJ_ZAHL_FADE ? "OBJ_ZAHL_FADE z="+getZ() + " " + super.toString()
									: (obj & 0xFF) == OBJ_HEX_FADE ? "OBJ_HEX_FADE z="+getZ() + " " + super.toString()
											: (obj & 0xFF) == OBJ_ORTSPLAETTCHEN ? "OBJ_ORTSPLAETTCHEN z="+getZ() + " " + super.toString()
													: (obj & 0xFF) == OBJ_NEXT_BUTTON ? "OBJ_NEXT_BUTTON z="+getZ() + " " + super.toString()
															: (obj & 0xFF) == OBJ_KARTE ? "OBJ_KARTE z="+getZ() + " " + super.toString()
																	: (obj & 0xFF) == OBJ_PLAETTCHEN_TT ? "OBJ_PLAETTCHEN_TT z="+getZ() + " " + super.toString()
																			: super.toString();
		}
	}

	class CardView extends JavaView
	{
		int card;

		public CardView(int card)
		{
			super(new Rectangle(0, 0, 1024, 768));
			this.card = card;
			layout();
		}

		public void draw(Object g)
		{
			Nativ.setColor(g, 0, 180);
			Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
			if (getKartenView().karten[card] != null)
			{
				// The enlarged card is 206x328 dp centred and lifted when its bottom passes the
				// screen.
				Rectangle r = new Rectangle(getWidth() / 2 - coD(103), getHeight() / 2 - coD(164), coD(206), coD(328));
				if (r.y + coD(317) > getHeight())
					r.y -= (r.y + coD(317)) - getHeight();

				Nativ.drawImage(g, getKartenView().karten[card], r.x, r.y, r.width, r.height);
			}

			super.draw(g);

		}

		public void layout()
		{
			super.layout();
			setFrame(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
			repaint();
		}

		public void motionEvent(GeneralMotionEvent e)
		{
			removeView(this);
		}
	}

	class DialogView extends JavaView
	{
		public DialogView()
		{
			super(new Rectangle(0, 0, 400, 200));
			setCenter(1024 / 2, 768 / 2);
		}

		int dialogId = 0;

		@Override
		public void draw(Object g)
		{

			int width = getWidth(), height = getHeight();
			int i;
			boolean showButton = true;
			int bubblesPartsLength = getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280).length;
			Nativ.setColor(g, 1.0, 1.0, 0.9, 0.9);
			Nativ.fillRoundRect(g, 0, 0, width, height, 20);

			Nativ.setColor(g, 0);
			Nativ.drawString(g, "Helvetica", 24, getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280)[0],
					5, 5, width - 10, 100);

			for (i = 0; i < bubblesPartsLength - 1; i++)
				Nativ.drawString(g, "Helvetica", 12, getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280)[i
						+ 1], 5, i * 14 + 36, width - 10, 100);

			if (showButton)
			{
				Nativ.drawImage(g, "okay2.png", (width - 277) / 2 + 0, 0 + height - 69);
			}
		}

		@Override
		public void motionEvent(GeneralMotionEvent e)
		{
			if (e.lastAction == 0)
			{

				int x = e.lastX, y = e.lastY;

				// Touches in the lower band right of x 100 confirm the abort; other touches only
				// close the dialog.
				if (x > 100 && y > getHeight() - 60)
				{
					sendAction(SEND_ABBRUCH, -1, -1);
					setVisibleState(false);
					dialogView = null;

				}
				else
				{
					setVisibleState(false);
				}
			}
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
			Nativ.drawImage(g, kbSonst[WERTUNG_BG0], 0, 0);
			Nativ.drawImage(g, kbSonst[WERTUNG_BG0], 0, 250);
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
				// The border's top-left corner opens the cancel dialog during play or closes
				// scoring in phase 1.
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
					// Keeps the strip's current offset to the finger, so downSwipeY is unchanged
					// by the down event.
					downSwipeDownDelta = downSwipeY - event.lastScreenY + KB_KARTEN_MOUSEDELAT_Y;
					downSwipeY = event.lastScreenY - KB_KARTEN_MOUSEDELAT_Y + downSwipeDownDelta;
				}
			}
			else
			if(event.lastAction==2) {
				if(downSwipe>-1) {
					// A swipe starts after 0.12 of distance per density; the strip stays between
					// UP and DOWN.
					if(!downSwipeStarted && (getDistance(0,event.lastScreenY,0,downSwipe)/Nativ.getDensity())>0.12)
						downSwipeStarted = true;
					if(downSwipeStarted) {
						int dis;
						downSwipeDir = 0;
						if(downSwipe!=event.lastScreenY) {
							downSwipeSave = downSwipe;
							downSwipe = event.lastScreenY;
							dis = event.lastScreenY-KB_KARTEN_MOUSEDELAT_Y + downSwipeDownDelta;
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
				if(downSwipe>-1 && downSwipeY>=KB_KARTEN_UP_Y && downSwipeY<=KB_KARTEN_DOWN_Y ) {
					// A tap without a swipe opens the touched card; a swipe opens or shuts by the
					// last movement direction.
					if(!downSwipeStarted) {
						for(int i=0;i<3;i++) {
							if(karten[i]!=null && new Rectangle(80 + (i * 210), 60, 206, 328).contains(event.lastX, event.lastY)) {
								createCardView(i);
								break;
							}
						}
					}
					else {
						downSwipeAnimationY = downSwipeY;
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
		 * Shows the images of the first three cards by card type.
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

		public KbButton(int id, String s) {
			super(s, 0, 0, 180, 42);
			actionId = id;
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

			// Font size starts at 80% of the inner height and shrinks until the text fits, down to
			// 10; setText resets it.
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
			Nativ.drawImage(g,kbOrgImg[CHAT_OFF-(newText?1:0)],0,0);
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {

			// Online, buttons map to connections; offline, with no mapping, the seat's own chat is
			// used. Opening a chat shrinks the other open ones into their buttons.
			if(event.lastAction==0)
			{
				int mainPos = connectionMapping[pos];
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
			// Seats go to corners by getPX and getPY: 0 top left, 1 top right, 2 bottom right, 3
			// bottom left.
			setFrame(getPX(pos)*930+0+50,getPY(pos)*380+190,384,140);
			plaNr = pos;
		}

		/**
		 * On one's own panel with a tile active, touching slot 0 or its cancel icon deactivates
		 * the tile.
		 */
		public boolean click(int x, int y) {

			boolean processed = false;
			if(plaNr ==iAmId)
            {
                if(game.getActivePlaettchen()!=null)
                {
                	Rectangle r = playerQuadRect[0][0];
                	Rectangle r1 =  new Rectangle(r.x+r.width-40,r.y-20,45,45);

            		if(r.contains(x,y) || r1.contains(x,y))
            		{
            			KingdomBuilderBoard.this.sendAction(SEND_ACTIVATE_PLAETTCHEN,-1,-1);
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
			// Caches scale and angle for the position and hit-test math.
			super.setRotateScale(scalex, scaley, rotation);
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
			Nativ.drawImage(g,kbOrgImg[WERTUNG_VOR+typ],(getWidth()-kbOrgImg[WERTUNG_VOR+typ].getImgWidth())/2,(getHeight()-kbOrgImg[WERTUNG_VOR+typ].getImgHeight())/2);
		}

		@Override
		public void motionEvent(GeneralMotionEvent event)
		{
			// Sets flags that rundo reads on its next tick.
			if(event.lastAction==0)
			{
				switch(typ)
				{
					case TYPE_VOR:
					{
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
			// When closed, the bar collapses to a 25 px handle at the board's bottom edge.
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
			Nativ.drawImage(gcanvas, kbOrgImg[ZOOM_IMG], 0, 0);
			for(int i=0;i<buttons.length;i++)
				if(zoomMode!=i){
					Nativ.setClip(gcanvas, buttons[i].x-2, buttons[i].y-2, buttons[i].width+4, buttons[i].height+4);
					Nativ.drawImage(gcanvas, kbOrgImg[ZOOM_IMG_INACTIV], 20, 43);
					Nativ.clearClip(gcanvas);
				}
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			JvPoint move=null;
			if(open){
				// Touches on a button choose that zoom mode; OFF and AUTO zoom out at once, and
				// the choice is stored outside phase 1.
				if(!doOpen&&(event.lastAction==0||event.lastAction==2))
					for(int i=0;i<buttons.length;i++)
						if(buttons[i].contains(event.lastX, event.lastY)&&(i!=zoomMode)){
							zoomMode=i;
							if(i==ZOOM_OFF||i==ZOOM_AUTO)
								getBoard().scaleOut();
							getBoard().scaleInStart=0;
							repaint();
							if(!getGame().isPhase(1)){
								MenuData.zoomMode=zoomMode;
								MenuData.writeData();
							}
						}
				
				// doOpen makes the release of the opening touch keep the bar open; the next
				// release closes it.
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
				// Closed, only the middle of the handle, x 138..244, opens it.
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
		int co(float value){
			return (int) (scale*value);
		}
		@Override
		public void draw(Object gcanvas) {
			Rectangle rFrame = getFrame();
			int yOff = wertungsRect.height;
			// Nothing is drawn during the end animation, when hidden or outside phase 1.
			if(MenuMaster.tuning||gameEndAnimationRunning||hideWertung||!game.isPhase(1)) 
				return;
			if(gameEndHighlights==null) updateGameEndData();
			// Row height: the height over rows + 2.5, e.g. 697 px with 4 rows gives 107.
			int tempAbstandY = (int)(yOff/((float)gameEndHighlights.size()+2.5f));
			int yPos = wertungsRect.y;
			
			Nativ.drawImage(gcanvas, kbSonst[WERTUNG_BG1], 0, yPos, rFrame.width,  rFrame.height);
			yPos+=(tempAbstandY/2);
			for(int i=0;i<gameEndHighlights.size()+1;i++){
				Nativ.setClip(gcanvas, 0, yPos, rFrame.width, tempAbstandY);
				Nativ.drawImage(gcanvas, kbSonst[WERTUNG_BG0+(i%2)], 0, yPos, rFrame.width,  rFrame.height);
				yPos+=tempAbstandY;
				Nativ.clearClip(gcanvas);
			}
			Nativ.setClip(gcanvas, 0, yPos, rFrame.width, rFrame.height-yPos);
			Nativ.drawImage(gcanvas, kbSonst[WERTUNG_BG0+(((gameEndHighlights.size()%2)^1)%2)], 0, yPos, rFrame.width,  rFrame.height);
			Nativ.clearClip(gcanvas);
			yPos=wertungsRect.y; 
			int[] spielerPosX = new int[game.getAnzMitspieler()];
			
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
				wertungsZeilenInfo[i]=scoringInfoText[i==0?0:game.getKingdomBuilderKarten()[i-1].getType()+1];
				// Largest font from 20 down that fits the row text; the smallest across rows is
				// used for all.
				for(int j=20;j>=1;j--){
					if(Nativ.getStringWidth("Helvetica", j, wertungsZeilenInfo[i])> wertungsRect.width-co(140))continue;
					if(j<textScale) textScale=j;
					break;
				}
			}
			if(textScale>20) textScale=1;//kein Text wurde geladen
			float fS = (float)tempAbstandY/kbSonst[WERTUNG_BURG].getImgHeight();
			Dimension kartenDim = new Dimension((int) (kbSonst[WERTUNG_BURG].getImgWidth()*fS), (int) (kbSonst[WERTUNG_BURG].getImgHeight()*fS));
			for(int i=0;i<gameEndHighlights.size();i++){
				if(wertungsMouseRects==null||wertungsMouseRects.length!=gameEndHighlights.size())
					wertungsMouseRects = ObjArr.get2Rectangle(gameEndHighlights.size(), 4);
				yPos+=(tempAbstandY/(i==0?2:1));
				Nativ.drawImage(gcanvas, i==0?kbSonst[WERTUNG_BURG]:kbWertungFaces[game.getKingdomBuilderKarten()[i-1].getType()], 10, yPos, kartenDim.width, kartenDim.height);
				List<List<Integer>> li = gameEndPoints.get(i);
				for(int j=0;j<li.size();j++){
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
					// Cell rectangles are stored for the hit test in motionEvent.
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
					Nativ.drawImage(gcanvas, kbSonst[WERTUNG_INFO], wertungsMouseRects[i][j].x+wertungsMouseRects[i][j].width-38, wertungsMouseRects[i][j].y+wertungsMouseRects[i][j].height-co(38), co(kbSonst[WERTUNG_INFO].getImgWidth()), co(kbSonst[WERTUNG_INFO].getImgHeight()));
					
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
			
			if(kbOrgImg[BUTTON_WOOOD]!=null){
				Nativ.setColor(gcanvas, 0xffffff);
				int wBack=kbOrgImg[BUTTON_WOOOD].getImgWidth(), hBack=kbOrgImg[BUTTON_WOOOD].getImgHeight(),
					wX=kbOrgImg[WERTUNG_BACK_MENU].getImgWidth(), hX=kbOrgImg[WERTUNG_BACK_MENU].getImgHeight(), fsText=20, yText=30, hText=24, xTextOff=8;
				int xPos=0;
				if(tutorial) xPos=getWidth()/2-wBack/2;
				else{
					// Footer buttons shrink when two do not fit side by side with 15 px to spare.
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
				Nativ.drawImage(gcanvas, kbOrgImg[BUTTON_WOOOD], xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				Nativ.drawImage(gcanvas, kbOrgImg[WERTUNG_BACK_MENU], xPos, yPos+((tempAbstandY-hBack)/2), wX, hX);
				Nativ.drawString(gcanvas, "Helvetica", fsText, MenuMaster.getText("Menu"), xPos+wX, yPos+((tempAbstandY-hBack)/2)+(hBack-yText)/2, wBack-wX-xTextOff, hText);
				backRect = new Rectangle(xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				if(!tutorial){
					xPos=getWidth()/4*3-wBack/2;
					int wC=kbOrgImg[WERTUNG_CONTINUE].getImgWidth();
					Nativ.drawImage(gcanvas, kbOrgImg[BUTTON_WOOOD], xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
					Nativ.drawImage(gcanvas, kbOrgImg[WERTUNG_CONTINUE], xPos, yPos+((tempAbstandY-hBack)/2), wC, hX);
					Nativ.drawString(gcanvas, "Helvetica", fsText, MenuMaster.getText("Wiederholen"), xPos+wC, yPos+((tempAbstandY-hBack)/2)+(hBack-yText)/2, wBack-wC-xTextOff, hText);
					contRect = new Rectangle(xPos, yPos+((tempAbstandY-hBack)/2), wBack, hBack);
				}else contRect = null;
			}
			
			// restart state icons of the players in an online game
			if(MenuData.isOnline())
			for(int i=0;i<spielerPosX.length;i++){
				int x = spielerPosX[i]-25;
				// Online restart state per player: 1 or 3 shows the X sign, 2 the OK sign.
				if(restartState[i]==1||restartState[i]==3)
					Nativ.drawImage(gcanvas, kbOrgImg[WERTUNG_SIGN_X], x, 50);
				else if(restartState[i]==2)
					Nativ.drawImage(gcanvas, kbOrgImg[WERTUNG_SIGN_OK], x, 50);
			}
			return; 
		}
		@Override
		public void motionEvent(GeneralMotionEvent event){
			if(event.lastAction==0){
				wertungsMouseOver=null;
				if(!game.isPhase(1)) return;
				int x = event.lastX, y = event.lastY;
				// A touch on a cell selects it for the board highlight; touches left of seat 0's
				// panel field end there.
				if(!(wertungsMouseRects==null||gameEndAnimationRunning)){
					for(int i=0;i<wertungsMouseRects.length;i++)
						for(int j=0;j<wertungsMouseRects[i].length;j++)
							if(wertungsMouseRects[i][j].contains(x, y)){
								wertungsMouseOver=new int[]{i,j};
								board.repaint();
							}
					if(x<playerFieldRect[0].x) return;
				}
				if(backRect!=null&&backRect.contains(x, y)){
					if(MenuData.isOnline()){
						OnlinePage.gameEndBack();
						Vect v = new Vect();
						v.addElement("SpielEndeTool");
						v.addElement(1);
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
		/**
		 * Stores the players' restart state for the online icons.
		 */
		public void updateLineState(int lineNText, int[] restartState) {
			this.restartState=restartState;
			repaint();
		}
	}

}
