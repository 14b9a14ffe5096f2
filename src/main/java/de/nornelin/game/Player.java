/*
 * Holds one player's state: a vector of settlement figures, the tiles in hand, the current terrain
 * card, points and how many settlements are still to be placed this turn. getValidFields gates on
 * active player, phase, remaining count and a free figure. It then delegates to
 * getFieldsForGelaendeKarte, which prefers empty fields of the card's type next to own
 * settlements. selectField places a free figure on one of those fields, lowers the counter and
 * notifies the game. getComplete flattens the state into an Object list that setComplete reads
 * back in the same order, and clone relies on that round trip.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;

import java.io.Serializable;
import java.util.Vector;

public class Player implements Serializable {
	private static final long serialVersionUID = -144989903631879961L;
	/**
	 * init creates exactly this many figures, and it is also the initial capacity of siedlungen.
	 */
	public static int ANZ_SIEDLUNGEN = 40;
	@Weak
	KingdomBuilderGame game = null;
	/**
	 * Seat index; ownership of figures is decided everywhere by comparing an owner's getPos() with
	 * this value.
	 */
	int pos = -1;
	/**
	 * Excluded from Java serialization but carried in getComplete/setComplete; setName replaces
	 * null or empty input with " ".
	 */
	transient String name = " ";
	// nach init() immer ANZ_SIEDLUNGEN Eintraege
	Vector<Figur> siedlungen = new Vector<>(ANZ_SIEDLUNGEN);
	Vector<Plaettchen> plaettchen = new Vector<>();
	int gelaendeKarte = -1;
	int punkte = 0;
	/**
	 * Set to 3 by init and initTurn and decremented once per successful selectField; at 0
	 * getValidFields returns an empty vector.
	 */
	int siedlungenToPlace = 0;
	private String avatarId = "none.png";
	  
	/**
	 * Eleven slots; the constructor fills indices 0 to 9 and index 10 stays 0.
	 */
	int[] targetCardBaseValues = new int[10 + 1];
	
	private String nameKey;

	public Player(KingdomBuilderGame game, int pos) {
		super();
		this.game = game;
		this.pos = pos;
		targetCardBaseValues[0] = 1000;
		targetCardBaseValues[1] = 4000;
		targetCardBaseValues[2] = 1000;
		targetCardBaseValues[3] = 1000;
		targetCardBaseValues[4] = 500;
		targetCardBaseValues[5] = 1000;
		targetCardBaseValues[6] = 1000;
		targetCardBaseValues[7] = 2000;
		targetCardBaseValues[8] = 1000;
		targetCardBaseValues[9] = 3000;
	}

	/** liefert alle freien Nachbarfelder des Typs zu eigenen Siedlungen oder, wenn es keine gibt, alle freien Felder des Typs */
	public static Vector<Hexagon> getFieldsForGelaendeKarte(KingdomBuilderGame game, Player spieler, int gelaendeType) {
		Vector<Hexagon> result = new Vector<>();
		// Also walks figures still in hand; their hexagon is null and they are skipped.
		for (Figur siedlung : spieler.siedlungen) {
			Hexagon hx = siedlung.getHexagon();
			if (hx != null) {
				for (Hexagon nachbar : hx.getNeighbors()) {
					// The contains check keeps a field that borders two own settlements from being
					// added twice.
					if (!result.contains(nachbar) && nachbar.isType(gelaendeType) && nachbar.isEmpty()) {
						Plaettchen activePlaettchen = game.getActivePlaettchen();
						// While the active tile is in P_SET_ACTIVE_FIGUR, its selected field is
						// dropped here; the fallback scan below does not apply this exclusion.
						if(activePlaettchen != null && activePlaettchen.isPhase(Plaettchen.P_SET_ACTIVE_FIGUR)) {
							if(activePlaettchen.getSelectedFieldX() == nachbar.getX() && activePlaettchen.getSelectedFieldY() == nachbar.getY()) {
								// das vom aktiven Plaettchen gewaehlte Feld ist kein gueltiges Bauland
								continue;
							}
						}
						result.add(nachbar);
					}
				}
			}
		}
		// Reached when nothing is placed yet or every bordering field of the type is taken, for
		// example on the first move of the game.
		if (result.isEmpty()) {
			// kein angrenzendes Feld frei: alle freien Felder des Typs sind gueltig
			Hexagon[][] field = game.getField();
			for (int y = 0; y < field.length; y++) {
				for (int x = 0; x < field[y].length; x++) {
					if (field[y][x].isType(gelaendeType) && field[y][x].isEmpty()) {
						result.add(field[y][x]);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Depth-first flood fill over the six neighbours; board[y][x] true means already visited or
	 * not worth visiting. Marking before recursing adds each settlement once, and the depth is
	 * bounded by the size of the connected group.
	 */
	private void recursivSiedlungsgebiet(Vector<Figur> inGebiet, Hexagon hexagon, boolean board[][]) {
		for (int nachbarIndex = 0; nachbarIndex < 6; nachbarIndex++) {
			Hexagon nachbar = hexagon.getNeighborAt(nachbarIndex);
			if (nachbar != null && !board[nachbar.getY()][nachbar.getX()]) {
				Figur siedlung = nachbar.getFigur();
				if (siedlung != null && siedlung.isType(0) &&
						siedlung.getOwner().getPos() == getPos()) {
					// nur Siedlungsfeld gelten und nur die des Spielers
					inGebiet.add(siedlung);
					board[nachbar.getY()][nachbar.getX()] = true;
					recursivSiedlungsgebiet(inGebiet, nachbar, board);
				}
			}
		}
	}

	/**
	 * das Plaettchen wird auf die Hand des Spielers gesetzt
	 */
	public void addPlaettchen(Plaettchen plaettchen) {
		if (plaettchen != null) {
			this.plaettchen.add(plaettchen);
		}
	}

	@Override
	public Player clone() {
		// Only what getComplete carries is copied, so the copy starts without tiles, avatar or
		// name key.
		Player result = new Player(game, pos);
		result.setComplete(getComplete().toArray());
		return result;
	}

	public int countFreeSiedlung() {
		int result = 0;
		for (Figur siedlung : siedlungen) {
			if (siedlung.getHexagon()==null) {
				result++;
			}
		}
		return result;
	}

	/** Gelaendekarte abwerfen und neu ziehen */
	public void finishTurn() {
		// The first event reports the old card leaving this player. The second reports the slot
		// with card -1, so the newly drawn card is revealed only by the event in initTurn.
		game.dropGelaendeKarte(gelaendeKarte);
		game.fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTE_CHANGED, new Object[] { pos, gelaendeKarte }, new Object[] { -1, -1 });
		gelaendeKarte = game.drawGelaendeKarte();
		game.fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTE_CHANGED, new Object[] { -1, -1 }, new Object[] { pos, -1 });
	}

	public void firePlayerChanged(Object[] oldState) {
		game.fireGameEvent(KingdomBuilderGameListener.PLAYER_CHANGED, oldState, getComplete().toArray());
	}

	public String getAvatar() {
		return avatarId;
	}

	/**
	 * Layout: pos, name, gelaendeKarte, punkte, siedlungenToPlace, figure count, then each
	 * figure's own values; setComplete depends on this exact order.
	 */
	public Vector<Object> getComplete() {
		Vector<Object> result = new Vector<>();
		result.add(pos);
		result.add(name);
		result.add(gelaendeKarte);
		result.add(punkte);
		result.add(siedlungenToPlace);
		result.add(siedlungen.size());
		for (Figur siedlung : siedlungen) {
			result.addAll(siedlung.getComplete());
		}
		return result;
	}

	public Figur getFreeSiedlung() {
		for (Figur siedlung : siedlungen) {
			if (siedlung.getHexagon()==null) {
				return siedlung;
			}
		}
		return null;
	}

	public int getGelaendeKarte() {
		return gelaendeKarte;
	}

	public Vector<Figur> getLocatedSiedlungen() {
		Vector<Figur> result = new Vector<>();
		for (int i = 0; i < siedlungen.size(); i++) {
			Figur siedlung = siedlungen.get(i);
			if (siedlung.getHexagon() != null) {
				result.add(siedlung);
			}
		}
		return result;
	}
	
	public String getName() {
		return name;
	}

	public String getNameId() {
		return nameKey;
	}

	public Vector<Plaettchen> getPlaettchen() {
		return plaettchen;
	}

	public Plaettchen getPlaettchenInstance(Plaettchen plaettchen) {
		for (Plaettchen eigenesPlaettchen : this.plaettchen) {
			// Matches on type, board position and used flag, so an equal copy of a tile resolves
			// to the instance this player actually holds.
			if( eigenesPlaettchen.type == plaettchen.type && eigenesPlaettchen.getY() == plaettchen.getY() &&
					eigenesPlaettchen.getX() == plaettchen.getX() && eigenesPlaettchen.isUsed()==plaettchen.isUsed()) {
				return eigenesPlaettchen;
			}
			
		}
		return null;
	}

	/**
	 * Zugehoerig sind alle Felder vom Typ 5,
	 * die an eine Figur des uebergebenen Spielers grenzen
	 */
	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, final Player currentplayer) {
		// One entry per type-5 field that borders any figure of currentplayer, whatever the
		// figure's type, shaped as [3, that field, the bordering neighbour]. The game argument is
		// used for the board, not this.game.
		Vector<Vector<Object>> result = new Vector<>();
		Hexagon[][] field = game.getField();
		for (int y = 0; y < field.length; y++) {
			for (int x = 0; x < field[y].length; x++) {
				if (field[y][x].isType(5)) {
					for (Hexagon nachbar : field[y][x].getNeighbors()) {
						Figur siedlung = nachbar.getFigur();
						if (siedlung != null && siedlung.getOwner().getPos() == currentplayer.getPos()) {
							Vector<Object> detail = new Vector<>();
							detail.add(3);
							detail.add(field[y][x]);
							detail.add(nachbar);
							result.add(detail);
							// ein Eintrag je Feld
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public int getPos() {
		return pos;
	}
	
	public int getPunkte() {
		return punkte;
	}
	
	protected int getSettlementMaxSet() {
		// Base 3 plus each tile's anzNewSettlements; holding both tavern and tower, which each
		// return 1, gives 5.
		int result = 3;
		for (Plaettchen plaettchen : plaettchen) {
			result += plaettchen.anzNewSettlements();
		}
		return result;
	}
	
	protected int getSettlementMaxSetOthers() {
		// Highest value among the other non-null players, or 0 when there are none.
		int result = 0;
		for (Player spieler : game.player) {
			if(spieler != null && spieler.getPos() != pos) {
				int maxSet = spieler.getSettlementMaxSet();
				if (maxSet > result) {
					result = maxSet;
				}
			}
		}
		return result;
	}
	
	public Vector<Figur> getSiedlungen() {
		return siedlungen;
	}

	public int getSiedlungenAufHand() {
		// Total minus placed, for example 40 - 12 = 28 still in hand.
		return siedlungen.size()-getLocatedSiedlungen().size();
	}
	
	public int getSiedlungenToPlace() {
		return siedlungenToPlace;
	}
	
	public Vector<Vector<Figur>> getSiedlungsgebiete() {

		Vector<Vector<Figur>> result = new Vector<>();
		
		Vector<Figur> locatedSiedlungen = getLocatedSiedlungen();
		// Indexed [y][x] with the board's row and column counts; after the loops, false marks
		// exactly the own placed settlements not yet assigned to an area.
		boolean board[][] = ObjArr.get2Bool(TerrainFactory.FIELDROWS, TerrainFactory.FIELDCOLS);
		for (int y = 0; y < board.length; y++) {
			for (int x = 0; x < board[y].length; x++) {
				board[y][x] = true;
			}
		}
		// nur wichtige Felder auf false - Rest immer true
		for (Figur siedlung : locatedSiedlungen) {
			board[siedlung.getHexagon().getY()][siedlung.getHexagon().getX()] = false;
		}
		for (Figur siedlung : locatedSiedlungen) {
			// Each settlement still false starts a new area, so three connected settlements plus
			// one isolated one give two areas of sizes 3 and 1.
			if (!board[siedlung.getHexagon().getY()][siedlung.getHexagon().getX()]) {
				// bisher nicht betrachtetes Feld
				Vector<Figur> tmpGebiet = new Vector<>();
				tmpGebiet.add(siedlung);
				board[siedlung.getHexagon().getY()][siedlung.getHexagon().getX()] = true;
				recursivSiedlungsgebiet(tmpGebiet, siedlung.getHexagon(), board);
				
				result.add(tmpGebiet);
			}
		}
		return result;
	}

	/**
	 * Gueltige Felder fuer die Siedlungszuege mit der aktuellen Gelaendekarte
	 */
	public Vector<Hexagon> getValidFields() {
		IntVector phasen = new IntVector();
		phasen.addElement(KingdomBuilderGame.P_HAUPT);
		phasen.addElement(KingdomBuilderGame.P_PFLICHTAKTION);
		// Outside P_HAUPT and P_PFLICHTAKTION, or for an inactive player, a fresh empty vector is
		// returned rather than null.
		if (!game.isActivePlayer(pos) || !game.isPhase(phasen) || siedlungenToPlace <= 0 || getFreeSiedlung() == null) {
			return new Vector<>();
		} else {
			return getFieldsForGelaendeKarte(game, this, gelaendeKarte);
		}
	}

	public boolean hasPlaettchen(int typ) {
		for (Plaettchen dasPlaettchen : plaettchen) {
			if (dasPlaettchen.type == typ) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPlaettchen(Plaettchen dasPlaettchen) {
		return hasPlaettchen(dasPlaettchen.type);
	}

	public void init() {
		// Draws the starting card before the hand is cleared and refilled with fresh figures, so
		// earlier figures are discarded.
		gelaendeKarte = game.drawGelaendeKarte();
		plaettchen.clear();
		siedlungen.clear();
		for (int i = 0; i < ANZ_SIEDLUNGEN; i++) {
			siedlungen.add(PieceFactory.createFigur(game, this, Piece.SIEDLUNG));
		}
		siedlungenToPlace = 3;
		punkte = 0;
	}
	
	public void initTurn() {
		// Always 3 here; extra settlements from tiles are not added to this count.
		siedlungenToPlace = 3;
		for (Plaettchen plaettchen : plaettchen) {
			plaettchen.initTurn();
		}
		game.fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTE_CHANGED, new Object[] { pos, -1 }, new Object[] { pos, gelaendeKarte });
		// Runs after the event that reveals the card drawn in finishTurn.
		game.checkGelaendekarte(this);
	}
	
	public boolean isKI() {
		return false;
	}
	
	public boolean pflichtzugDone() {
		// True only for the current player, once the count is used up or no figure is left in
		// hand.
		return game.getCurrentPlayer().getPos() == getPos() && 
				(getSiedlungenToPlace() == 0 || getFreeSiedlung() == null);
	}

	public void removePlaettchen(Plaettchen plaettchen) {
		if (plaettchen != null) {
			this.plaettchen.remove(plaettchen);
		}
	}
	
	public boolean selectField(int x, int y) {
		boolean result = false;
		Figur siedlung = getFreeSiedlung();
		// nichts mehr zu setzen oder keine Siedlung auf der Hand -> keine Aktion
		if (siedlungenToPlace != 0 && siedlung != null) {	
			// x and y are not range-checked; indices outside the board throw
			// ArrayIndexOutOfBoundsException.
			Hexagon hx = game.getField()[y][x];
			// liegt an einer richtigen Stelle
			if (getValidFields().contains(hx)) {
				// If the hexagon refuses the figure, the counter stays unchanged and false is
				// returned.
				if (hx.addFigur(siedlung)) {
					// Siedlung auf dem Feld
					siedlungenToPlace--;
					game.checkPlaettchenForSiedlung(siedlung);
					result = true;
				}
			}
		}
		return result;
	}

	public void setAvatar(String avat) {
		this.avatarId = avat;
	}

	public int setComplete(Object[] aus, int pos) {
		// The parameter pos is the read cursor and shadows the field, so this.pos receives the
		// stored seat.
		this.pos = (int) aus[pos++];
		name = (String) aus[pos++];
		gelaendeKarte = (int) aus[pos++];
		punkte = (int) aus[pos++];
		siedlungenToPlace = (int) aus[pos++];
		siedlungen.clear();
		int siedlungenSize = (int) aus[pos++];
		for (int i = 0; i < siedlungenSize; i++) {
			// Reads the figure type without advancing, so the figure's own setComplete starts at
			// the same index; the returned value is the index just past the last value consumed.
			int figurTyp = (int) aus[pos];
			Figur siedlung = PieceFactory.createFigur(game, this, figurTyp);
			pos = siedlung.setComplete(aus, pos);
			siedlungen.add(siedlung);
		}
		return pos;
	}
	
	public void setComplete(Object[] objs) {
		setComplete(objs, 0);
	}
	
	public void setGelaendeKarte(int newGelaendeKarte) {
		gelaendeKarte = newGelaendeKarte;
	}

	public void setName(String newName) {
		if (newName == null || newName.length() == 0) {
			newName = " ";
		}
		if (!newName.equals(name)) {
			// The state is captured before the change so listeners receive both old and new
			// values; an unchanged name fires no event.
			Object[] vorVal = getComplete().toArray();
			name = newName;
			firePlayerChanged(vorVal);
		}
		
	}

	public void setNameId(String nameId) {
		nameKey = nameId;
	}

	public void setPunkte(int uPunkte) {
		punkte = uPunkte;
	}
}
