package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {

	public static final int[] sonstImgPos;

	/**
	 * A game event recorded for later replay, together with its old and new data.
	 */
	class HistoryElement {
		int eventType = 0;
		Object[] oldData = null;
		Object[] newData = null;

		public HistoryElement(int eventType2, Object[] oldData2, Object[] newData2) {
			eventType = eventType2;
			oldData = oldData2;
			newData = newData2;
		}

	}

	private Image[] kbOrgImg;
	private Image[] kbSonst;
	private Image[] kbTool;
	private Image[] kbFiguren;

	int[] quadranten;

	MSpiel spiel;

	public KingdomBuilderGame game;
	double scale = 1;

	Board board;
	KartenView kartenView;
	BorderView borderView;
	Wertung wertungsView;
	int[] connectionMapping = new int[] { -1, -1, -1, -1 };
	int[] spielerFarbenOrig = new int[] { 0x327CE1, 0xD7294A, 0xEEEEEE, 0x79DB3D };

	String[] toolTips;
	int iAmId = -1;
	Vector<HistoryElement> history = new Vector<>();

	double pulse = 0;

	int mapXOff = 20;
	int mapYOff = 20;
	int tileHei = 38;
	int tWid = 21;
	int tileROff = 12;

	boolean wertungsMousePressed;

	float wertungsAlpha;

	HashMap<String, String[]> textArrayCache;

	JvPoint click = new JvPoint(0, 0);
	JvPoint mouseOver = null;

	GraphObject[] playerGelaendekarte = new GraphObject[4];

	boolean gameEndAnimationRunning = false;
	boolean hideWertung = false;
	int[] gameEndPointsStep = null;

	Rectangle[][] playerQuadRect;

	UIPlayer[] uips;
	UIWertungBtn[] wertungButtons;

	public void drawPlaettchenToolTip(Object g, int pos) {
		int bubbleWid = coD(220);
		int textStartPosX = coD(10);
		int fontSize = coD(12);
		int textHei = coD(14);
		int imageHei = coD(110);

		String[] text = getBubbleArray(toolTips[pos], "Helvetica", fontSize, bubbleWid-2*textStartPosX);
		// Example at scale 1: 5 lines give 5*14 - 20 = 50, and the image area adds 110, so the
		// bubble is 160 high.
		int bubbleHei = (int) (text.length*textHei-20*scale);

		Nativ.setColor(g, 1.0, 1.0, 0.8, 0.8);
		Nativ.fillRoundRect(g, 0, 0, bubbleWid, bubbleHei+imageHei, coD(20));
		Nativ.setColor(g, 0);
		
		// The first wrapped line is drawn as a title at double font size. The remaining lines go
		// below the divider.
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
		// Tooltip 0 has no quadrant image.
		if(pos>0) {
			Nativ.drawImage(g, kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]], coD(100), 0, coD(kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]].getImgWidth()), coD(kbOrgImg[sonstImgPos[toolType2QuadrantType(pos)]].getImgHeight()));
		}
	}

	public void drawPlayer(Object g, int pos) {
		int[] frame = new int[] { 10, 10, 350, 25 };
		JvPoint coinPos = 	new JvPoint(234, 36);
		JvPoint figPos = 	new JvPoint(278, 36);
		int[] figHandPos = 	new int[]{figPos.x-11, figPos.y+35};
		int[] name         =new int[]{frame[0] + 4, frame[1] + frame[3]-12};
		int[] coinHandPos = new int[]{coinPos.x-11, coinPos.y+37};

		Player p = (pos < game.getAnzMitspieler()) ? (game.getPlayerAt(pos)) : null;
		Nativ.drawImage(g, kbSonst[10], 0, 40, 384, 100);
		if (p != null) {
			Nativ.setColor(g, spielerFarbenOrig[pos] & 0x00FFFFFF, 128);
			Nativ.fillRect(g, frame[0] + 6, frame[1] + 40, frame[2], frame[3]);
			Nativ.drawImage(g, kbFiguren[pos + 5], figPos.x, figPos.y);
			Nativ.drawImage(g, kbSonst[14], coinPos.x, coinPos.y);
			Nativ.drawImage(g, p.getAvatar(), 320, 20, 50, 50);
			if(pos == game.getStartSpieler()) {
				Nativ.drawImage(g, "starter.png", 334, 45 );
			}
			Nativ.setColor(g, 0);
			Nativ.drawString(g, "Helvetica", 20 , p.getName(), name[0] + 6 + 40, name[1] + 40 - 14, 200, 30);
			Nativ.drawString(g, "Helvetica", 20 , p.getSiedlungenAufHand() + "", figHandPos[0], figHandPos[1]-30, 60, 30);
			// During the end animation the counted-up step values are shown instead of the final
			// points.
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
								// Negative quadrant values are stored as -(v+1). Example: -3 maps
								// to 2 and 2 stays 2, and adding 2 gives image index 4.
								quadrantColor = (quadranten[quadrant]<0?-(quadranten[quadrant]+1):quadranten[quadrant])+2; 
								borderColor = 0xff0000;
								fillRect = true;
								buttonRect = new Rectangle(borderRect.x+borderRect.width-20, borderRect.y-10, 30, 30);
							}
						}
					
			}
			// quadrantColor is only set in phase 0 for the local active player, so the glow frame
			// is only drawn then.
			if (borderRect !=null && quadrantColor>-1) {
				
				drawGlowRect(g, borderRect.x+1, borderRect.y+1, borderRect.width, borderRect.height,12, borderColor, borderColor, fillRect);
				Nativ.drawImage(g, kbSonst[1], playerQuadRect[pos][0].x, playerQuadRect[pos][0].y);
				Nativ.drawImage(g, kbSonst[quadrantColor], playerQuadRect[pos][0].x, playerQuadRect[pos][0].y);
				if(buttonRect !=null) {
					Nativ.drawImage(g, kbSonst[11], buttonRect.x, buttonRect.y, buttonRect.width, buttonRect.height);
				}
			}
		} else {
			// An empty seat is drawn with its own placeholder image.
			Nativ.drawImage(g, kbFiguren[pos + 9], 6, 40, 370, 100);
		}
	}

	
	/**
	 * Cubic curve with f(0)=b and f(d)=b+c. It rises fast, flattens at the end and never
	 * overshoots.
	 */
	public double ease(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (tc + -3 * ts + 3 * t);
	}

	/**
	 * 4t^3 - 9t^2 + 6t goes above 1 at mid-duration (t=0.5 gives 1.25) and comes back to exactly
	 * b+c at t=d.
	 */
	public double ease2(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (4 * tc + -9 * ts + 6 * t);
	}

	/**
	 * Quintic ease-in: the curve starts slowly and speeds up towards the end.
	 */
	public double ease3(double t, double b, double c, double d) {
		t /= d;
		double ts = t * t;
		double tc = ts * t;
		return b + c * (tc * ts);
	}

	/**
	 * Hides the rating buttons and resets the fade, then repaints the player panels so they show
	 * normal points again.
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
			if(eventType == 10) {
				hideWertung = true;
			}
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

	public String[] getBubbleArray(String text, String font, int size, int maxWid) {
		// Results are cached per width, font, size and text, so repeated tooltips are not measured
		// again.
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
				// A word that is wider than maxWid on its own still gets its own line and is never
				// split.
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

	public float getDensityScale() {
		// Example: a density of 264 gives a scale of 2.0.
		return Nativ.getDensity() / 132.0F;
	}

	float getDistance(int x1, int y1, int x2, int y2) {
		int x = x2 - x1;
		// The sign of y does not matter because it is squared.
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
		// When bits 8 to 15 of obj equal 1 the card sits 8 pixels further right, at 54 instead of
		// 46.
		return convertToScreenFromPlayer(pos,(((playerGelaendekarte[pos].obj>>8) & 0xff) == 1 ? 1 : 0)* 8+50-4, 90);
	}

	public JvPoint getHandLocationPlaettchen(Plaettchen p, boolean myKartenStapel) {
		if (p.getOwner() != null) {
			int dist = 40;
			// Tiles are spaced 40 apart. More than 6 squeeze into 200, e.g. 11 tiles are spaced 20
			// apart. Your own stack with more than one tile spreads across 80 instead.
			if (p.getOwner().getPlaettchen().size() > 6) {
				dist = 200 / (p.getOwner().getPlaettchen().size() - 1);
			}
			if (myKartenStapel && p.getOwner().getPlaettchen().size() > 1) {
				dist = 80/(p.getOwner().getPlaettchen().size()-1);
			}
			int index = 0;
			// If the tile is not found, index ends at the list size.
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
			// Board payloads start with the name tag, which is removed above, so tempobj holds
			// only the data fields.
			switch (datenTyp - 700) {
			case 0:
				iAmId = (Integer) tempobj[0];
				// The own slot takes this connection. Any other slot that held the same
				// connection, or whose selection is 2, is cleared to -1.
				for (int i = 0; i < connectionMapping.length; i++) {
					if (i == iAmId) {
						connectionMapping[i] = connectionId;

					} else if (connectionMapping[i] == connectionId || (spiel!=null && spiel.selection[i] == 2)) {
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
			case 3: {
				Figur oldFigur = PieceFactory.createFigur(game, null, (Integer) (tempobj[0]));
				// The old and new figure are packed back to back, and setComplete returns the
				// index where the next one begins.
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
			case 4:
				error = true;
				break;
			case 5: {
				int phase = (Integer) tempobj[0];
				// Phases 1 and 5 may differ from the local phase without counting as an error.
				// Receiving phase 1 advances the current player locally.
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
				// A negative action or start player skips the checks. Step 1 skips weiter but
				// still requires the current player to match startSpieler. weiter is only called
				// on the path where it changes game state.
				if (action >= game.getAnzMitspieler()) {
					error = true;
				} else if (action > -1 && startSpieler > -1
						&& (step != 1 && !game.weiter(game.getPlayerAt(action))
								|| game.getCurrentPlayer().getPos() != startSpieler)) {
					error = true;
				}
				if(startSpieler == iAmId) {
					playSound(0);
				}
			}
				break;
			case 7: {
				// A type of -1 means no tile. Failing to activate only counts as an error if a
				// tile was active locally or one was sent.
				Plaettchen p = (Integer) tempobj[0] == -1 ? null : PieceFactory.createPlaettchen(game, null, (Integer) tempobj[0], -1);
				if (p != null) {
					p.setComplete(tempobj, 0);
				}
				error = !game.activatePlaettchen(game.getCurrentPlayer(), p)
						&& (game.getActivePlaettchen() != null || p != null);
			}
				break;
			case 8:
				// With no active tile the update is ignored. A type mismatch is treated as an
				// error.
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
				// Passing null as the game marks this as a network event, so the online filter in
				// gameEvent accepts it.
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

			// Any mismatch asks the server to send the state again.
			if (error) {
				System.err.println("Fehler in getNioData() fuer Datentyp: " + (datenTyp - 700));
				sendAction(700, -1, -1);
			}

		}
	}
	}

	public JvPoint getPos(int tx, int hy) {
		return getPos(tx, hy, false);
	}

	public JvPoint getPos(int tx, int hy, boolean onScreen) {

		// Hex layout: odd rows shift right by half a tile, and columns or rows from 10 on get an
		// extra 4-pixel gap. Example: tx=3, hy=1 gives x = 38*3 + 19 + 20 = 153 and y = 33*1 + 20
		// = 53.
		int x = tileHei * tx + (hy % 2) * (tileHei / 2);
		x = mapXOff + x + (tx >= 10 ? 4 : 0);

		int y = (tWid + tileROff) * hy + mapYOff + (hy >= 10 ? 4 : 0);
		JvPoint p = new JvPoint(x, y);
		if (onScreen) {
			// Converts map coordinates to screen coordinates, using the board's scale and the
			// view's current centre.
			JvPoint p2 = board.view.getCenter();
			p.x = board.getX() + p2.x - board.co(board.view.getWidth() / 2) + board.co(p.x);
			p.y = board.getY() + p2.y - board.co(board.view.getHeight() / 2) + board.co(p.y);
		}
		return p;
	}

	public JvPoint getPos(Figur figur, boolean onScreen) {
		JvPoint co;
			// Only type 0 figures are positioned. The 23/24 offset moves them from the field
			// corner to its centre.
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
					Plaettchen p2 = (Plaettchen) game.getPlaettchen().get(i);
					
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
				// A tile with neither owner nor field is placed below the bottom edge.
				co = new JvPoint(getWidth() / 2, getHeight() + 50);
			}
		} else {
			co = getHandLocationPlaettchen(p, forHand);
		}

		return co;
	}

	public int getPulse(int min, int max) {
		// pulse counts in cycles. Example: 0 gives the midpoint, 0.25 gives max and 0.75 gives
		// min.
		return (int) (min + (max - min) * ((Math.sin(pulse * Math.PI * 2.0) + 1) / 2.0));
	}

}
