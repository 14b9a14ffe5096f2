/*
 * Runs the Kingdom Builder board from a scripted tutorial. Each rundo call compares currentStep
 * with the tutorial game's step, and moves on once any animation the next row waits for has
 * finished; the move updates the zoom view, the card panel, the highlighted tile and the tutorial
 * window. The window (tgo) is sized by getTgoHeight from its wrapped text, optional image and okay
 * button, and placed by getTgoPos, which falls back on getBestTgoPos to find a free side next to a
 * target. localInit must load the bubble strings before the window is drawn, and rundo creates tgo
 * on its first call.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Tutorial board driven by the rows of Tutorial.flow, one row per step. Columns read here: [0]
 * bubble text (-1 means no window), [1]/[2] FRAME_X/FRAME_Y, the window's top-left corner (also
 * read as a target: a hex column/row below 20, -2 for a screen corner, 20+player for a player
 * panel with [2] as a tile index), [5] open the cards, [7] object whose animation must finish
 * first, [8] image, [9] forced zoom mode, [9..] (FIELDS) hex pairs to highlight.
 */
public class KingdomBuilderTutorialBoard extends KingdomBuilderBoard {

	/**
	 * Bubble texts indexed by column 0 of a flow row, filled by localInit from keys t0 to t37;
	 * tutBubblesHelper holds the single h0 string drawn as the heading of every bubble.
	 */
	String[] tutBubbles;
	String[] tutBubblesHelper;
	
	/**
	 * Animation that a held step change waits for; waitForFound turns true when rundo starts
	 * nothing or when animationFinished reports this very animation, and rundo then lets the step
	 * advance.
	 */
	NativAnimation waitFor = null;
	boolean waitForFound = false;
	
	TutorialGraphObject tgo;
	Image[] tutImages;
	
	/**
	 * firstZoomDone limits the automatic zoom to the first step with a hex target; zoomWasOpen and
	 * resetZoom remember the zoom view's state before a row forced a zoom mode, so it can be
	 * restored when a later row forces none.
	 */
	boolean firstZoomDone = false;
	boolean zoomWasOpen = false;
	boolean resetZoom = false;
	
	/**
	 * Tile object highlighted for a player-panel target; it is cleared on every step change and
	 * repainted after each rundo call.
	 */
	GraphObject highlightPlaettchen = null;
	
	public static final int OBJ_TUTORIAL_WINDOW = 99;
	/**
	 * Index of the shown flow row, -1 until the first change; the step lookups in rundo and
	 * isTutWindowVisible check it against -1 or Tutorial.STEPS before indexing.
	 */
	public int currentStep = -1;

	/**
	 * Set while a row asks for the cards, so the first following row without that request closes
	 * them again.
	 */
	boolean kbKartenOpened = false;
	
	int maxWidth, maxHeight, prefTgoWidth;
	int tutFontSize = 12; 
	
	Vector<String> tutStrings;
	/**
	 * Zoom mode at construction, restored once forced zoom rows are over.
	 */
	int origZoom;
	
	public KingdomBuilderTutorialBoard() {
		super();
		tutorial = true;
		
		// Lines of the form key=value, in the file for the current menu language;
		// getTutStringsLocal picks them apart.
		tutStrings = Nativ.readResourceFile("strings_tutorial_"+MenuMaster.language);
		
		kartenMousePressed = false;
		origZoom = zoomMode;
	}
	
	public void construct(MSpiel spiel)
	{
		super.construct(spiel);
		// The listener is moved to the tutorial game so the old game no longer reports to this
		// board; rundo and the okay tap cast game to KingdomBuilderTutorialGame and depend on this
		// replacement.
		game.removeKingdomBuilderGameListener(this);
		game = null;
		game = new KingdomBuilderTutorialGame();
		game.addKingdomBuilderGameListener(this);
	}
	
	/**
	 * Moves a centre so that a half-width offset stays within 0..width, e.g. width 800, offset
	 * 110, x 750 gives 690; if the offset is larger than half the width, only the right edge is
	 * kept.
	 */
	protected void correctX(JvPoint p, int width, int offset) {
		if (p.x + offset > width) {
			p.x = width - offset;
		} else if (p.x - offset < 0) {
			p.x = offset;
		} 
	}
	
	/**
	 * Same clamp as correctX on the vertical axis.
	 */
	protected void correctY(JvPoint p, int height, int offset) {
		if (p.y + offset > height) {
			p.y = height - offset;
		} else if (p.y - offset < 0) {
			p.y = offset;
		} 
	}
	
	public void createFramework(JavaView authView)
	{
		super.createFramework(authView);
		// Swaps in TutorialZoomView, which ignores touches while a row forces a zoom mode; the new
		// view is set to z 101 and then added.
		zoomView.removeView(zoomView);
		zoomView = new TutorialZoomView();
		zoomView.setZ(101);
		addView(zoomView);
	}
	
	GraphObject createGraphObject(int obj, int id)
	{
		// Every object this board creates is a TutorialGraphObject, so any of them can report the
		// awaited animation through animationFinished.
		return new TutorialGraphObject(obj, id);
	}
	
	void doBoardScroll(JvPoint p) {
		super.doBoardScroll(p);
		// Only hex targets move with the board; corner, frame and panel positions stay where they
		// are.
		if (isTutWindowVisible() && Tutorial.flow[currentStep][1] > -1 && Tutorial.flow[currentStep][1] < 20) {
			tgo.setCenter(getTgoPos(p));
		}
	}
	
	/**
	 * When the row lists fields, the caller's list is replaced; the pairs are read as column then
	 * row into getField()[row][column]. For example, values 3,5,4,5,-1 from FIELDS on highlight
	 * field[5][3] and field[5][4], and reading stops at the first -1 or the row's end.
	 */
	public void drawHighlighteHexagonGroup(Object g, List<Hexagon> list, int color) {
		if (currentStep > -1 && currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][Tutorial.FIELDS] > -1) {
			// the step lists the hexagons to highlight as pairs starting at index FIELDS
			int idx = Tutorial.FIELDS;
			list = new ArrayList<Hexagon>();
			while (idx < Tutorial.flow[currentStep].length && Tutorial.flow[currentStep][idx] > -1) {
				list.add(game.getField()[Tutorial.flow[currentStep][idx+1]][Tutorial.flow[currentStep][idx]]);
				idx += 2;
			}
		}
		super.drawHighlighteHexagonGroup(g, list, color);
	}
	
	/**
	 * Each call first settles a pending step change, then handles the history entries that this
	 * tutorial treats in its own way; anything not handled here goes on to super.rundo.
	 */
	public void rundo()
	{
		boolean rep = false;
		boolean handledHere = false;
		// With abgebrochen set, the spielEnde call in the game-end branch below is skipped.
		abgebrochen = true;
		try {
			KingdomBuilderTutorialGame kbtg = (KingdomBuilderTutorialGame)game;
			if (tgo == null) {
				// Created on the first call and then reused; ignoreEvent false lets the window
				// receive the okay tap.
				tgo = new TutorialGraphObject(OBJ_TUTORIAL_WINDOW, Integer.MAX_VALUE);
				tgo.setZ(199);
				addView(tgo);
				tgo.ignoreEvent = false;
			}
			
			boolean stepChanged = currentStep != kbtg.getTutorialStep();
			// newStep is only used to look ahead at column 7; currentStep itself is later copied
			// from the game, so it can jump more than one row.
			int newStep = currentStep;
			if (currentStep != kbtg.getTutorialStep()) {
				newStep ++;
			}
			
			if (stepChanged) {

				// If the next row names an object in column 7, the change is held until the
				// game-end animation list gea has played up to that object; with no gea yet, it is
				// held outright.
				if (newStep < Tutorial.flow.length && Tutorial.flow[newStep][7] != -1) {
					if (gea == null) {
						stepChanged = false;
					} else if (waitFor == null) {
						waitForFound = true;
						NativAnimation waitAnim = null;
						long firstDelay = 0;
						// start the pending animations up to the object the next step waits for
						for (NativAnimation nativAnimation : gea) {
							if (Tutorial.flow[newStep][7] == ((GraphObject)nativAnimation.view).getObj()) {
								break;
							}
							if (waitAnim != null || Tutorial.flow[currentStep][7] == -1 || Tutorial.flow[currentStep][7] == ((GraphObject)nativAnimation.view).getObj()) {
								waitForFound = false;
								waitAnim = nativAnimation;
								if (firstDelay == 0) firstDelay = nativAnimation.getDelay();
								nativAnimation.setDelay(nativAnimation.getDelay()-firstDelay);
								locAdd((GraphObject)nativAnimation.view);
								nativAnimation.view.addAnimation(nativAnimation);
							}
						}
						// The last started animation becomes waitFor; if none was started,
						// waitForFound stays true and the change goes ahead.
						if (waitAnim != null) {
							waitFor = waitAnim;
							waitForFound = false;
						}
					}
					
				}
				
				// The change is released only when nothing is awaited or the awaited animation has
				// finished; otherwise it is held for a later call.
				if ( (waitForFound || waitFor == null) ) {
					waitFor = null;
				} else {
					stepChanged = false;
				}
			}
			
			if (stepChanged && currentStep != kbtg.getTutorialStep()) {
				currentStep = kbtg.getTutorialStep();
				
				// Undoes a forced zoom once a row has no mode in column 9; if the view was closed
				// before, it is reset to 381x156 at scale 1, rescaled, placed at centerTop and
				// animated to centerBottom, the reverse of the opening below.
				if (resetZoom && currentStep < Tutorial.STEPS) {
					if (Tutorial.flow[currentStep][9] < 0) {
	
						zoomMode = origZoom;
						zoomView.repaint();
						resetZoom = false;
						
						if (!zoomWasOpen) {
							JvPoint start = zoomView.centerBottom;
							zoomView.setRotateScale(1, 1, 0);
							zoomView.setFrame(0, 0, 381, 156);
							zoomView.setRotateScale(zoomView.scale,zoomView.scale, 0);
							zoomView.setCenter(zoomView.centerTop);
							zoomView.open = false;
							zoomView.doOpen = false;
							NativAnimation na = new NativAnimation(zoomView);
							na.setCenter(start);
							na.setDuration(4);
							na.setCurve(2);
							zoomView.addAnimation(na);
						}
					}
				} 
				
				if ( currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][9] > -1) {
					zoomMode = Tutorial.flow[currentStep][9];
					zoomView.repaint();
					// The previous state is recorded only on the change from an unforced row, so
					// consecutive forced rows keep the first recorded state.
					if (Tutorial.flow[currentStep-1][9] == -1) {
						zoomWasOpen = zoomView.open;
						resetZoom = true; 
					}
		
					if (!zoomView.open) {
						
						JvPoint start = zoomView.centerTop;
						zoomView.setRotateScale(1, 1, 0);
						zoomView.setFrame(0, 0, 381, 156);
						zoomView.setRotateScale(zoomView.scale,zoomView.scale, 0);
						zoomView.setCenter(zoomView.centerBottom);
						zoomView.open = true;
						zoomView.doOpen = true;
						NativAnimation na = new NativAnimation(zoomView);
						na.setCenter(start);
						na.setDuration(4);
						na.setCurve(2);
						zoomView.addAnimation(na);
					}
					
				}
				
				if (highlightPlaettchen != null) {
					highlightPlaettchen.highlight = false;
					highlightPlaettchen.repaint();
					highlightPlaettchen = null;
				}
				
				rep = true; //refresh in any case
				
				// Column 5 asks for the cards: downSwipeDir 1 opens them and -1 closes them, and a
				// negative downSwipe gets a start value of 0 or 380 first.
				if (currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][5] > -1) {
					//Open kbkarten wenn noetig
					if (!kartenOpen) {
						if (downSwipe < 0) downSwipe = 0;
						downSwipeDir = 1;
					} 
					kbKartenOpened = true;
					
				} else if (kbKartenOpened) {
					//close kbKarten
					
					if (kartenOpen) {
						if (downSwipe < 0) downSwipe = 380;
						downSwipeDir = -1;
					} 
					kbKartenOpened = false;
					
				}
				
				
				if (isTutWindowVisible()) {
					// The window is laid out before it is shown, so its size matches the new
					// bubble.
					layoutTgo();
					tgo.setVisibleState(true);
				} else {
					tgo.setVisibleState(false);
				}
				
				if (!firstZoomDone && zoomMode != ZOOM_OFF && currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][1] > -1 && Tutorial.flow[currentStep][1] < 20) {
					JvPoint c = getPos(Tutorial.flow[currentStep][1], Tutorial.flow[currentStep][2]);
					// Centres the board area between the corner pieces on the target hex, offset
					// from the map point (412, 357) scaled by prefScale; checkScrollPos may then
					// adjust the centre before the animated scale.
					JvPoint newCenter = new JvPoint(board.topLeft.width + ((board.getWidth()-board.topLeft.width-board.bottomReight.width)/2) + (int)( (412-c.x) * board.prefScale),
							board.topLeft.height + ((board.getHeight()-board.topLeft.height-board.bottomReight.height)/2) + (int)( (357-c.y) * board.prefScale));
					board.view.checkScrollPos(newCenter, board.prefScale);
					
					startBoardScale(board.prefScale, newCenter, null, true);
					firstZoomDone = true;
				}
			}
			
			if (!history.isEmpty() && !handled && !gameEndAnimationRunning) {
				HistoryElement he = history.get(0);
				if (game.isRunningGame()) {
					// For history type 6 in a running game, iAmId follows the active player's
					// position, or 0 when there is none.
					if (he.eventType == 6) {
						iAmId = game.getActivePlayer() != null ? game.getActivePlayer().getPos() : 0;
					} 
				}
			}
			
			if (!history.isEmpty() && history.get(0).eventType  == 10) {
				boolean waitForScale = false;
				
				// A type 10 entry waits until the board has scaled fully out; scaleOut is started
				// once and the entry stays queued until a later call finds minScale.
				if (!history.isEmpty() && history.get(0).eventType  == 10 && (board.scale != board.minScale || board.scalingOut)) {
					
					if (!board.scalingOut) {
						board.scaleOut();
					}
					waitForScale = true;
				}
				
				if (!waitForScale) {
					history.remove(0);
					// handledHere keeps super.rundo from handling the same entry in this call.
					handledHere = true;
					repaint();
					if (!abgebrochen) MenuData.spiel.spielEnde(game);
					
					updateGameEndData();
					
					gea = createGameEndAnimation();
					
					if (gea.size() > 0) {
						gameEndAnimationLast = (GraphObject)gea.get(gea.size()-1).view;
						gameEndAnimationRunning = true;
						//fenster ausblenden
						for (int i=0; i < wertungButtons.length; i++) {
							// Since tutorial is true, every scoring button is hidden.
							wertungButtons[i].setVisibleState(!tutorial);
						}
						hideWertung = false;
						gameEndPointsStep = new int[game.getAnzMitspieler()];
						for (int i=0; i == gameEndPointsStep.length; i++) {
							gameEndPointsStep[i] = game.getPlayerAt(i).getPunkte();
						}

					} else {
						gameEndAnimationRunning = false;
						for (int i=0; i < wertungButtons.length; i++) {
							wertungButtons[i].setVisibleState(false);
						}
						hideWertung = false;
					}
				
				}
			}
		
		} catch (Exception e) {
			// Failures are only printed, so super.rundo and the repaints below still run.
			e.printStackTrace();
		}

		if (!handledHere) {	
			super.rundo();
		}
		
		// Repainted on every call so the tile highlight is kept on screen.
		if (highlightPlaettchen != null) {
			highlightPlaettchen.repaint();
		}
		
		// The board is repainted only after a step change.
		if (rep)
		try {
			board.repaint();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void initPics() {
		super.initPics();
		// The array order is what column 8 indexes, e.g. value 8 selects starter.png.
		String[] names = {"tut_0.png", "tut_1.png", "tut_2.png", "tut_3.png", "tut_4.png", "tut_5.png", "tut_6.png",
				"tut_7.png", "starter.png", "weiter.png", "wertung_info.png"};
		tutImages = new Image[names.length];
		for (int i=0; i < names.length; i++) {
			tutImages[i] = MenuMaster.getImageLocal(names[i]);
		}
	}
	
	public void layout() {
		super.layout();
		// maxWidth and maxHeight are three quarters of the screen, and prefTgoWidth is coD(220)
		// capped at maxWidth.
		maxWidth = (int)(Nativ.getScreenWidth() * 0.75);
		maxHeight = (int)(Nativ.getScreenHeight() * 0.75);
		prefTgoWidth = coD(220);
		if (prefTgoWidth > maxWidth) {
			prefTgoWidth = maxWidth;
		}
		layoutTgo();
	}
	
	/**
	 * Font size and window width depend on the screen diagonal divided by density: at 8 or more
	 * they are coD(12) and coD(300), below that coD(10) and coD(220); the height follows from
	 * getTgoHeight, and the centre from getTgoPos around the board view's centre.
	 */
	protected void layoutTgo() {
		
		if (Tutorial.flow.length > currentStep) {
			Dimension d = MenuMaster.getScreenSize();
			float diag = getDistance(0, 0, d.width, d.height) / Nativ.getDensity();
			tutFontSize = coD(diag >= 8 ? 12 : 10);
			
			int relevantWidth = coD(diag >= 8 ? 300 : 220);
			int newTgoHeight = getTgoHeight(relevantWidth);
			
			if (tgo != null) {
				tgo.setFrame(0, 0, relevantWidth, newTgoHeight);
				tgo.setCenter(getTgoPos(board.view.getCenter()));
			}
		}
	}
	
	/**
	 * Tries, in order, right of r, left, above and below, returning the window centre for the
	 * first side that fits. If none fits, it takes the side whose overflow (a negative space) is
	 * smallest, with ties going to above. Example: fw 1000, r.x 600, r.width 40, w 300 fits on the
	 * right, since 940 ≤ 1000, giving x 790.
	 */
	protected JvPoint getBestTgoPos(Rectangle r) {

		
		int fw = getWidth();
		int fh = getHeight();
		
		int w = tgo.getWidth();
		int h = tgo.getHeight();
		
		int w2 = w/2;
		int h2 = h/2;
		
		int bestSpaceRight = 0;
		int bestSpaceLeft = 0;
		int bestSpaceTop = 0;
		
		//Try right of r:
		JvPoint ret = null;
		if (r.x+r.width+w <= fw) {
			ret = new JvPoint(r.x+r.width+w2, r.y+(r.height/2));
			if (ret.x+w2+board.co(5) < fw) {
				r.x += board.co(5);
			}
		} else {
			bestSpaceRight = fw - (r.x+r.width+w); 
		}
		
		if (ret == null && r.x-w > 0) {
			ret = new JvPoint(r.x-w2, r.y+(r.height/2));
			if (ret.x-w2-board.co(5) > 0) {
				r.x -= board.co(5);
			}
		} else {
			bestSpaceLeft = r.x-w; 
		}
		
		// A side position only needs vertical clamping, while positions above or below only need
		// horizontal clamping.
		if (ret != null) {
			correctY(ret, fh, h2);
		} else {
			//try above
			if (r.y-h > 0) {
				ret = new JvPoint(r.x+(r.width/2), r.y-h2);
				if (ret.y-h2-board.co(5) > 0) {
					r.y -= board.co(5);
				}
			} else {
				bestSpaceTop = r.y-h; 
			}
			
			if (ret == null && r.y+r.height+h <= fh) {
				ret = new JvPoint(r.x+(r.width/2), r.y+r.height+h2);
				if (ret.y+h2+board.co(5) < fh) {
					r.y += board.co(5);
				}
			}
			
			if (ret != null) {
				correctX(ret, fw, w2);
			} else if (bestSpaceRight > bestSpaceLeft && bestSpaceRight > bestSpaceTop) {
				ret = new JvPoint(r.x+r.width+w2, r.y+(r.height/2));
				correctY(ret, fh, h2);
				
			} else if (bestSpaceLeft > bestSpaceRight && bestSpaceLeft > bestSpaceTop) {
				ret = new JvPoint(r.x-w2, r.y+(r.height/2));
				correctY(ret, fh, h2);
				
			} else {
				ret = new JvPoint(r.x+(r.width/2), r.y-h2);
				correctX(ret, fw, w2);
				
			}
		}
		
		return ret;
	}
	
	/**
	 * Precedence: forced zoom, then the frame columns, then a -2 corner, then a hex target, then a
	 * player panel; with none of these the window stays centred. pp is the board-view centre used
	 * to project a hex.
	 */
	protected JvPoint getTgoPos(JvPoint pp) {
		JvPoint ret = new JvPoint(getWidth()/2, getHeight()/2);
		int sw2 = tgo.getWidth() / 2;
		int sh2 = tgo.getHeight() / 2;
		
		if (Tutorial.flow[currentStep][9] > -1) {
			ret.x = zoomView.centerTop.x;
			// Places the window 10 units above the top edge of the zoom view at its top position.
			ret.y = zoomView.centerTop.y - (zoomView.getHeight()/2) - sh2 - 10;
			
		} else if (Tutorial.flow[currentStep][Tutorial.FRAME_X] > -1 || Tutorial.flow[currentStep][Tutorial.FRAME_Y] > -1) {
			// FRAME_X and FRAME_Y place the window's top-left corner; -1 keeps it centred that way
			if (Tutorial.flow[currentStep][Tutorial.FRAME_X] > -1) ret.x = coD(Tutorial.flow[currentStep][Tutorial.FRAME_X]) + sw2;
			if (Tutorial.flow[currentStep][Tutorial.FRAME_Y] > -1) ret.y = coD(Tutorial.flow[currentStep][Tutorial.FRAME_Y]) + sh2;
			
		} else if (Tutorial.flow[currentStep][1] == -2) {
			// Column 2 at -2 picks bottom left, coD(80) from the edge; any other value picks
			// bottom right, with a coD(80) margin in landscape and coD(5) in portrait.
			if (Tutorial.flow[currentStep][2] == -2) {
				ret.x = coD(80)+sw2;
				ret.y = getHeight()-sh2-coD(5);
			} else {
				ret.x = getWidth()-sw2 - coD(getWidth() > getHeight() ? 80 : 5);
				ret.y = getHeight()-sh2-coD(5);
			}
			
		} else if (Tutorial.flow[currentStep][1] > -1 && Tutorial.flow[currentStep][1] < 20) {
			
			JvPoint myCenter = getPos(pp, Tutorial.flow[currentStep][1], Tutorial.flow[currentStep][2]);
			// The hex point is used as the rectangle's corner, with a tile size of 38x44 at board
			// scale.
			ret = getBestTgoPos(new Rectangle(myCenter.x, myCenter.y, board.co(38), board.co(44)));
			
		} else if (Tutorial.flow[currentStep][1] >= 20) {
	
			if (Tutorial.flow[currentStep][2]>=0) {
				// Column 2 picks one of the player's plaettchen, and the located object with the
				// same id gives its on-screen bounds scaled by the panel; if several match, the
				// last one wins. The highlight is set here, as a side effect of positioning.
				Plaettchen p = game.getPlayerAt(Tutorial.flow[currentStep][1]-20).plaettchen.elementAt(Tutorial.flow[currentStep][2]);
				GraphObject myPlane = null;
				for (GraphObject obj : locatedObjects) {
					if (obj.getId() == p.getId()) {
						myPlane = obj;
					}
				}
				
				double panelScale = uips[Tutorial.flow[currentStep][1]-20].scale;
				
				JvPoint myCenter = myPlane.getCenter();
				
				ret = getBestTgoPos(new Rectangle( myCenter.x-(int)(myPlane.getWidth()*panelScale/2.), myCenter.y-(int)(myPlane.getHeight()* panelScale/2.), (int)(myPlane.getWidth()*panelScale), (int)(myPlane.getHeight()*panelScale)));
							
				highlightPlaettchen = myPlane;
				highlightPlaettchen.highlight = true;
				highlightPlaettchen.repaint();
				
			} else {
				
				UIPlayer p = uips[Tutorial.flow[currentStep][1]-20];
				
				JvPoint myCenter = p.getCenter();
				
				Rectangle r = new Rectangle(p.getFrame());
				// Panel bounds are scaled, and their width and height swapped for rotations other
				// than 0 and 180.
				r.width *= p.scale;
				r.height *= p.scale;
				//TODO: get rotation matrix
				if (p.rotation != 0 && p.rotation != 180) {
					int swap = r.width;
					r.width = r.height;
					r.height = swap;
				}
				
				r.x = myCenter.x-( r.width/2);
				r.y = myCenter.y-( r.height/2);
				ret = getBestTgoPos(r);
				
			}
			
		}
		return ret;
	}
	
	public boolean isTutWindowVisible() {
		return currentStep > -1 && currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][0] > -1;
	}
	
	/**
	 * Must mirror draw(): 3×font for the heading, font+coD(2) per wrapped line, coD(15) plus the
	 * scaled image, coD(5) plus the okay button, and a bottom margin of one font size unless an
	 * image or button exists. Example with coD as identity: font 12, width 300, 4 lines, okay
	 * button, no image gives 36+56+5+67+5 = 169.
	 */
	protected int getTgoHeight(int tgoWidth) {
		int ret;
		
		if (isTutWindowVisible()) {
			ret = tutFontSize*3;
			String[] strs = getBubbleArray(tutBubbles[Tutorial.flow[currentStep][0]], "Helvetica",tutFontSize, tgoWidth-coD(20));
			
			ret += (tutFontSize+coD(2)) * strs.length;
			
			int heightAfterBorder = tutFontSize; //okay height
			
			float factor = (float)(tgoWidth) / coD(300);
			
			Image img;
			if (Tutorial.flow[currentStep][8] < 0) {
				img = null;
			} else {
				img = tutImages[Tutorial.flow[currentStep][8]];
			}
			
			if (img != null) {
				ret += coD(15) + coD((int)(img.getImgHeight() * factor));
				heightAfterBorder = 0;
			}
			
			// The okay button appears only for rows without fields and with column 3 negative;
			// draw and motionEvent test the same condition.
			if (Tutorial.flow[currentStep][Tutorial.FIELDS] < 0 && Tutorial.flow[currentStep][3] < 0) {
				// room for the okay button
				int hh = coD((int)(67 * factor));
				heightAfterBorder = coD(5);
				ret += coD(5) + hh; 
			}
			
			ret += heightAfterBorder;
		} else {
			ret = 0; 
		}
		
		return ret; 
	}
		
	public TutorialGraphObject getTgo() {
		return tgo;
	}

	/**
	 * Fills ret in key order: count advances only on a line starting with prefix+count, so keys
	 * must appear in ascending order, and a missing key leaves that slot and later ones null.
	 * Since the test is startsWith, a line t12 would also match while t1 is expected.
	 */
	protected String[] getTutStringsLocal(String prefix, int length) {
		
		String[] ret = new String[length];
		int count = 0;
		for (String tutStr : tutStrings) {
			if (tutStr.startsWith(prefix+count) && count < length) {
				int i = tutStr.indexOf("=")+1;
				System.err.println("TutLocal: "+tutStr+" -"+i+"- "+tutStr.substring(i));
				ret[count] = tutStr.substring(tutStr.indexOf("=")+1);
				count++;
			}
		}
		return ret;
	}
	
	public boolean localInit(){
		tutBubbles = getTutStringsLocal("t", 38);
		tutBubblesHelper = getTutStringsLocal("h",1);;
       
		return super.localInit();
	}
	
	public void start()
	{

		
		// Sets up only a game that is not yet running: two players, zeroed scoring arrays, and the
		// fixed cards, quadrants and start player from Tutorial.
		if (!game.isRunningGame()) {
			int i = 0;
			
			locatedObjects.clear();
			for (i = 0; i < 2; i++)
			{
				// A player is added only when the count equals i, so existing players are reused.
				if (game.getAnzMitspieler() == i)
					 game.addPlayer();
				if(i==0)
					game.getPlayerAt(i).setName("Spieler");
				else
					game.getPlayerAt(i).setName("Tutorial");
				game.getPlayerAt(i).setNameId(spiel.player[i]);
                game.getPlayerAt(i).setAvatar(spiel.getAvatarImgName(i));
			}

			int[] wertungsplaetchentypen = new int[3];
			int[] wertungsplaetchenwerte = new int[3];
			game.setStartKingdomBuilderKarten(Tutorial.startKarten);
			game.setStartQuadranten(Tutorial.startQuadranten);
			game.setStartSpieler(Tutorial.startSpieler);
			
			game.initGame(wertungsplaetchentypen, wertungsplaetchenwerte,0,false);
			game.los();
			iAmId = game.getActivePlayer() != null ? game.getActivePlayer().getPos() : 0;
		}
		
	}
	
	public void refresh() {
		tgo.refresh();
		super.refresh();
	}

	public void sendAction(int action, int pos, int info) {
		
		// Only player 0's actions are sent during the tutorial steps; the other player's are
		// dropped, except an abort.
		iAmId = game.getActivePlayer() != null ? game.getActivePlayer().getPos() : 0;
		if (iAmId == 0 || currentStep >= Tutorial.STEPS || action == SEND_ABBRUCH) {
			super.sendAction(action, pos, info);
		}
	}

	void startBoardScale(float scale, JvPoint newPos, String property, boolean withAnimation) {

		// Returns quietly while the board or its view is not built yet.
		if (board == null || board.view == null) {
			return;
		}
		super.startBoardScale(scale, newPos, property, withAnimation);
		
		if (isTutWindowVisible() && Tutorial.flow[currentStep][1] > -1 && Tutorial.flow[currentStep][1] < 20) {
			
			// With animation, the window glides to its new spot over duration 5; otherwise it
			// jumps there.
			if (withAnimation) {
				NativAnimation na = new NativAnimation(tgo);
				na.setType(1);
				na.setCenter(getTgoPos(newPos));
				na.setDuration(5);
					
				tgo.addAnimation(na);
				
			} else {
				tgo.setCenter(getTgoPos(newPos));
			}
		}
	}

	/**
	 * Game objects of this board. The tutorial window draws its bubble and takes the okay tap,
	 * while other objects keep the inherited drawing and report when the awaited animation
	 * finishes.
	 */
	class TutorialGraphObject extends GraphObject {
		
		public TutorialGraphObject(int art, int id) {
			super(art, id);
			// Only the window gets the 220-wide starting frame; layoutTgo resizes it later.
			if (art == OBJ_TUTORIAL_WINDOW) {
				width = 220;
				height = 0;
				setFrame(10*10, 10*10, width, height+110); 
			}
		}
		
		public void animationFinished(NativAnimation na) {
			super.animationFinished(na);
			
			if (currentStep < Tutorial.STEPS && waitFor != null) {
				
				for (int i=0; i < locatedObjects.size(); i++) {
					// waitForFound is set only when the finished animation is waitFor and located
					// objects exist.
					if (na == waitFor) {
						waitForFound = true;
					}
				}
				
			} 
		}
		
		public void draw(Object g) {
			if (obj == OBJ_TUTORIAL_WINDOW) {
				
				if (isTutWindowVisible() && tgo.isVisible()) {
				
					int w = getWidth();
					int h = getHeight();

					// Wrapped to the window width less coD(20), exactly as getTgoHeight measures
					// it.
					String[] strs = getBubbleArray(tutBubbles[Tutorial.flow[currentStep][0]], "Helvetica",tutFontSize, w-coD(20));
						
					int l = strs.length;
					
					Nativ.setColor(g, 1, 1, 0.9, 0.9);
					Nativ.fillRoundRect(g, 1, 1, w-2, h-2, 20);
					Nativ.setColor(g, 0);
					Nativ.setLineStyle(g, 0, 2.0);
					Nativ.drawRoundRect(g, 1,1, w-2, h-2, 20);
					
					Nativ.drawString(g,"Helvetica", tutFontSize*2,tutBubblesHelper[0], x+coD(5),this.y+coD(5),w-coD(10),coD(100));
					
					int y = tutFontSize*3;
					
					for (int i=0; i < l; i++) {
						Nativ.drawString(g,"Helvetica",tutFontSize, strs[i], x+5,y,w-coD(10),coD(100));
						y += tutFontSize+coD(2); 
					}
					
					// Image and button scale with the window width against coD(300).
					float factor = (float)(w) / coD(300);
					
					Image img;
					if (Tutorial.flow[currentStep][8] < 0) {
						img = null;
					} else {
						img = tutImages[Tutorial.flow[currentStep][8]];
					}
					
					if (img != null) {
						int ww = coD((int)(img.getImgWidth() * factor));
						int hh = coD((int)(img.getImgHeight() * factor));
						Nativ.drawImage(g, img, (w-ww)/2, y+coD(10), ww, hh);
					}
					
					if (Tutorial.flow[currentStep][Tutorial.FIELDS] < 0 && Tutorial.flow[currentStep][3] < 0) {
						int ww = coD((int)(277 * factor));
						int hh = coD((int)(67 * factor));
						Nativ.drawImage(g, "okay.png", x+(w-ww)/2, this.y+h-hh-coD(5), ww, hh);
					}
				}
				
			} else {
				super.draw(g);
			}
		}
		
		public void motionEvent(GeneralMotionEvent event) {
			
			// The low byte of obj selects the window type 99.
			switch (obj & 0xff) {
				case OBJ_TUTORIAL_WINDOW:
					if (event.lastAction == 1) {
						// only steps with an okay button are closed by a tap on it
						boolean okay = false;
						if (Tutorial.flow[currentStep][Tutorial.FIELDS] < 0 && Tutorial.flow[currentStep][3] < 0) {
							okay = true;
						}
						if (okay) {
							// A release within the bottom coD(70) of the window counts as the okay
							// tap; it hides both the view and its native view, and then asks the
							// game for the next step.
							if (event.lastY > frame.getHeight()-coD(70)) {
								getTgo().setVisibleState(false);
								Nativ.setHidden(getTgo().nativUIView, true);
								((KingdomBuilderTutorialGame)game).doTutorialStep();
							}
						} 
					}
				break;
			
			}
			
			super.motionEvent(event);
		}
	}
	
	class TutorialZoomView extends ZoomView {
		
		public void motionEvent(GeneralMotionEvent event) {
			// Touches are ignored while a row forces a zoom mode.
			if (currentStep < Tutorial.STEPS && Tutorial.flow[currentStep][9] > -1) {
				//Ignore in tutorial 
			} else {
				super.motionEvent(event);
			}
		}
	}

	/**
	 * Converts a hex column and row to screen space. Odd rows shift half a tile right, and columns
	 * or rows from 10 up get 4 extra units; the map point is then scaled by the board around pos
	 * as the view centre. Example: tileHei 36, x 2, y 3 gives rx 72+18 = 90.
	 */
	public JvPoint getPos(JvPoint pos, int x, int y) {
		int rx =tileHei*x +(tileHei/2)*(y % 2);
		if (x >= 10) rx +=4;
		JvPoint ret = new JvPoint((mapXOff+rx), (mapYOff +(tWid+tileROff)*y));
		
		if (y >= 10) ret.y +=4;
		
		ret.x = board.getX()+pos.x - board.co(board.view.getWidth()/2 )+board.co(ret.x);
		ret.y = board.getY()+pos.y - board.co(board.view.getHeight()/2)+board.co(ret.y);
		return ret;
	}
}
