/*
 * Holds one board game session: a 20x20 Hexagon field assembled from four 10x10 layouts, the
 * players, three Card objects, a Gelaendekarten draw and discard pile, and the Plaettchen that lie
 * on the field or belong to players. initGame (also called by reset) builds the field, cards and
 * decks, and los then starts play at startSpieler in phase P_HAUPT. Each turn is driven by
 * selectField, activatePlaettchen and weiter, and weiter scores everyone once the final round
 * closes. Every state change goes out through fireGameEvent as old and new value arrays.
 * getComplete flattens the whole state into a list that setComplete reads back in the same order,
 * and clone relies on that pair.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Serializable, but the listener array is transient, so a deserialised game starts without
 * listeners until new ones are added.
 */
public class KingdomBuilderGame implements Serializable {

	/**
	 * Width and height of one quadrant layout; getField loops over these and places layouts at
	 * offsets of 10.
	 */
	static final int COLS = 10;
	/**
	 * Point types passed to updatePoints and carried in the PLAYER_POINTS_CHANGED event so
	 * listeners can tell the sources of points apart.
	 */
	public static final int PUNKTETYP_BURG = 1;
	public static final int PUNKTETYP_KARTE = 0;

	/**
	 * Phase values: initGame sets P_SPIELSTART, los sets P_HAUPT, selectField switches between
	 * P_HAUPT and P_PFLICHTAKTION, activatePlaettchen enters P_SONDERAKTION, and weiter passes
	 * through P_NEXT_PLAYER to P_HAUPT or P_SPIELENDE.
	 */
	public static final int P_HAUPT = 2;
	public static final int P_NEXT_PLAYER = 5;
	public static final int P_PFLICHTAKTION = 3;
	public static final int P_SONDERAKTION = 4;
	public static final int P_SPIELENDE = 1;

	public static final int P_SPIELSTART = 0;

	static final int ROWS = 10;

	private static final long serialVersionUID = -8796431309106809689L;
	/**
	 * Eight 10x10 layouts indexed [layout][y][x], chosen by getField. Each value becomes the type
	 * of its Hexagon. initField puts two start Plaettchen on every cell whose value lies between 8
	 * and 15.
	 */
	private final static int[][][] quadrantenA = new int[][][]{
			new int[][]{
					new int[]{1, 2, 2, 2, 2, 2, 2, 2, 2, 2},
					new int[]{1, 1, 1, 2, 2, 2, 2, 2, 1, 2},
					new int[]{7, 7, 7, 2, 7, 7, 14, 2, 2, 1},
					new int[]{1, 7, 7, 7, 7, 7, 3, 3, 1, 1},
					new int[]{1, 1, 1, 7, 7, 6, 3, 3, 3, 1},
					new int[]{0, 1, 1, 1, 7, 3, 3, 6, 4, 1},
					new int[]{0, 0, 14, 4, 3, 3, 6, 3, 3, 4},
					new int[]{0, 0, 4, 4, 3, 3, 0, 5, 4, 4},
					new int[]{0, 0, 0, 4, 4, 6, 0, 0, 4, 4},
					new int[]{0, 0, 0, 4, 6, 0, 0, 4, 4, 4}},
			new int[][]{
					new int[]{2, 2, 1, 6, 6, 4, 4, 4, 0, 0},
					new int[]{2, 5, 1, 6, 4, 4, 4, 9, 0, 0},
					new int[]{1, 1, 1, 3, 3, 3, 4, 1, 3, 3},
					new int[]{1, 1, 3, 3, 6, 2, 2, 1, 1, 3},
					new int[]{1, 0, 0, 6, 3, 3, 2, 2, 1, 1},
					new int[]{0, 0, 9, 3, 6, 3, 6, 2, 2, 1},
					new int[]{0, 0, 0, 4, 3, 3, 6, 6, 2, 2},
					new int[]{0, 0, 4, 4, 7, 6, 6, 6, 2, 6},
					new int[]{0, 7, 4, 4, 6, 6, 6, 6, 6, 6},
					new int[]{4, 4, 4, 6, 6, 6, 6, 6, 6, 6}},
			new int[][]{
					new int[]{0, 0, 0, 4, 4, 6, 0, 4, 4, 4},
					new int[]{0, 0, 0, 5, 4, 6, 0, 4, 4, 4},
					new int[]{0, 3, 3, 0, 4, 4, 6, 0, 0, 4},
					new int[]{3, 3, 1, 0, 4, 6, 3, 8, 4, 4},
					new int[]{3, 3, 3, 1, 1, 6, 3, 3, 6, 6},
					new int[]{7, 7, 1, 0, 0, 6, 6, 6, 2, 2},
					new int[]{1, 1, 1, 7, 0, 3, 3, 3, 2, 2},
					new int[]{1, 1, 5, 2, 7, 2, 3, 3, 1, 1},
					new int[]{6, 6, 6, 2, 2, 2, 2, 7, 1, 1},
					new int[]{6, 6, 6, 6, 2, 2, 2, 2, 2, 1}},
			new int[][]{
					new int[]{0, 0, 4, 4, 4, 6, 0, 4, 4, 3},
					new int[]{0, 3, 4, 4, 6, 0, 4, 4, 3, 3},
					new int[]{0, 3, 3, 4, 6, 0, 0, 3, 3, 3},
					new int[]{3, 3, 4, 4, 6, 0, 7, 3, 2, 2},
					new int[]{1, 3, 5, 4, 6, 0, 2, 2, 2, 2},
					new int[]{1, 1, 4, 6, 0, 0, 7, 7, 2, 2},
					new int[]{1, 1, 6, 6, 6, 0, 2, 2, 2, 1},
					new int[]{6, 6, 0, 0, 6, 6, 12, 1, 7, 1},
					new int[]{6, 2, 5, 0, 6, 7, 6, 1, 1, 1},
					new int[]{6, 2, 2, 6, 6, 6, 6, 1, 1, 1}},
			new int[][]{
					new int[]{4, 4, 4, 4, 7, 7, 0, 7, 1, 1},
					new int[]{4, 7, 4, 4, 3, 0, 7, 7, 7, 1},
					new int[]{3, 3, 4, 3, 3, 3, 0, 0, 6, 7},
					new int[]{2, 3, 3, 3, 6, 11, 0, 6, 7, 7},
					new int[]{2, 2, 2, 2, 3, 6, 0, 6, 1, 1},
					new int[]{2, 1, 2, 2, 2, 6, 6, 1, 0, 1},
					new int[]{2, 2, 1, 2, 2, 6, 3, 5, 0, 1},
					new int[]{1, 1, 11, 2, 6, 3, 3, 3, 0, 0},
					new int[]{2, 1, 6, 6, 6, 4, 4, 3, 0, 0},
					new int[]{2, 1, 1, 6, 4, 4, 4, 0, 0, 0}},
			new int[][]{
					new int[]{2, 2, 1, 6, 6, 4, 4, 0, 0, 0},
					new int[]{2, 1, 6, 3, 3, 4, 4, 4, 0, 0},
					new int[]{2, 2, 6, 3, 3, 4, 4, 15, 3, 0},
					new int[]{6, 6, 6, 3, 0, 4, 3, 3, 3, 3},
					new int[]{6, 6, 6, 6, 0, 0, 0, 0, 3, 3},
					new int[]{6, 4, 4, 6, 0, 0, 1, 1, 2, 1},
					new int[]{6, 4, 1, 4, 6, 0, 1, 1, 2, 1},
					new int[]{6, 5, 1, 3, 6, 15, 2, 2, 1, 6},
					new int[]{6, 6, 1, 3, 6, 6, 6, 2, 2, 6},
					new int[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6}},
			new int[][]{
					new int[]{1, 1, 1, 2, 2, 6, 2, 2, 2, 2},
					new int[]{7, 7, 1, 2, 2, 6, 2, 2, 2, 2},
					new int[]{7, 7, 1, 7, 7, 6, 2, 2, 13, 3},
					new int[]{7, 1, 7, 7, 6, 7, 2, 3, 3, 3},
					new int[]{1, 1, 4, 4, 6, 7, 7, 1, 3, 3},
					new int[]{1, 4, 4, 6, 1, 1, 1, 7, 3, 3},
					new int[]{1, 13, 4, 4, 6, 3, 3, 3, 3, 3},
					new int[]{0, 0, 4, 6, 0, 5, 0, 3, 0, 4},
					new int[]{0, 0, 4, 4, 6, 0, 0, 0, 0, 4},
					new int[]{0, 0, 4, 4, 6, 0, 0, 0, 4, 4}},
			new int[][]{
					new int[]{3, 2, 2, 7, 7, 2, 2, 1, 1, 1},
					new int[]{3, 3, 2, 2, 2, 7, 7, 1, 1, 1},
					new int[]{3, 3, 3, 3, 3, 3, 3, 7, 7, 7},
					new int[]{6, 6, 3, 5, 0, 0, 4, 4, 7, 7},
					new int[]{3, 3, 6, 6, 0, 0, 0, 4, 4, 1},
					new int[]{3, 1, 1, 6, 0, 4, 4, 1, 1, 1},
					new int[]{2, 3, 10, 1, 6, 4, 4, 10, 1, 0},
					new int[]{2, 2, 1, 6, 4, 4, 0, 0, 0, 0},
					new int[]{2, 2, 2, 6, 4, 4, 4, 0, 0, 0},
					new int[]{2, 2, 6, 6, 4, 4, 4, 0, 0, 0}}};
	/**
	 * Static, so every game instance in the JVM shares this generator for quadrant choice,
	 * shuffling and picking the start player.
	 */
	protected static Random randGen;

	static {
		randGen = new Random();
	}

	public static Random getRandGen() {
		return randGen;
	}

	/**
	 * Null is ignored, so randGen is never null. A seeded Random makes every later shuffle and
	 * choice repeatable.
	 */
	public static void setRandGen(Random random) {
		if (random != null)
			randGen = random;
	}

	/**
	 * Indexed [y][x]. It is null until initField or a setComplete with quadrants builds it.
	 */
	protected Hexagon[][] field;

	/**
	 * Transient, so it is null after deserialisation; the add and remove methods rebuild it, and
	 * fireGameEvent skips it while null.
	 */
	public transient KingdomBuilderGameListener[] gameListener = new KingdomBuilderGameListener[0];
	/**
	 * Set true only by los and set false only by reset. It blocks initGame and the start setters
	 * while true, and PHASE_CHANGED events are fired only while it is true.
	 */
	protected boolean runningGame = false;
	protected int phase = -1;
	/**
	 * Counts rounds. weiter increments it each time the turn passes back to startSpieler.
	 */
	protected int runde = -1;
	/**
	 * Becomes true once any player ends a turn with no free Siedlung, and stays true until the
	 * next initGame.
	 */
	protected boolean gameEndsThisRound = false;
	/**
	 * -1 means initGame picks a random start position.
	 */
	protected int startSpieler = -1;
	/**
	 * Number of used slots at the front of player; positions run from 0 to anzMitspieler-1.
	 */
	protected int anzMitspieler = 0;
	/**
	 * Starts with five slots; addPlayer grows the array by one when it is full.
	 */
	protected Player[] player = new Player[5];
	protected boolean[] isKiPlayer = new boolean[5];

	protected Player currentPlayer = null;

	/**
	 * Four signed layout indices for top-left, top-right, bottom-left and bottom-right. A value of
	 * -(k+1) means layout k turned 180 degrees. Null makes the next initField choose at random.
	 */
	protected int[] quadranten = null;
	/**
	 * Zero-based card types. Null makes the next initGame draw them at random.
	 */
	protected int[] startKarten = null;
	/**
	 * Empty slots are written as -1 by getComplete and are left null by setComplete.
	 */
	protected Card[] kingdomBuilderKarten = new Card[3];
	/**
	 * Draw pile. initGame puts all 25 cards onto the discard pile, so the first draw shuffles them
	 * into this pile.
	 */
	protected IntVector gelaendeKarten = new IntVector(25);
	protected IntVector gelaendeKartenAblage = new IntVector(25);
	/**
	 * Every Plaettchen in the game. Those without an owner are placed on the field at their
	 * coordinates.
	 */
	protected Vector<Plaettchen> plaettchen = new Vector<Plaettchen>();
	/**
	 * Non-null while the phase is P_SONDERAKTION. It refers to an entry in the active player's own
	 * Plaettchen list.
	 */
	protected Plaettchen activePlaettchen = null;
	boolean singleThread = true;

	public KingdomBuilderGame() {
	}

	/**
	 * Changes the active player's special action. In P_HAUPT, a Plaettchen matching an unused one
	 * the player owns becomes active and the phase moves to P_SONDERAKTION. In P_SONDERAKTION, any
	 * call other than reselecting the same one drops the active Plaettchen and returns to P_HAUPT,
	 * but only while that Plaettchen is in P_START or P_FINISH. The single-element {-1} arrays
	 * mark a side that was not replaced. When neither side was replaced, nothing is fired and
	 * false is returned.
	 */
	public boolean activatePlaettchen(Player player, Plaettchen plaettchen) {
		boolean result = true;
		if (player == null
				|| getActivePlayer() == null
				|| player.getPos() != getActivePlayer().getPos()) {
			result = false;
		} else {
			Object[] oldValues = new Object[] { -1 };
			Object[] newValues = new Object[] { -1 };
			int nextPhase = getPhase();
			IntVector hauptPhase = new IntVector();
			hauptPhase.addElement(P_HAUPT);
			IntVector sonderPhase = new IntVector();
			sonderPhase.addElement(P_SONDERAKTION);

			// Reselecting the active Plaettchen by type and id is a no-op that returns true.
			if (isPhase(sonderPhase)) {
				if (plaettchen != null &&
						activePlaettchen.getType() == plaettchen.getType()
						&& activePlaettchen.getId() == plaettchen.getId()) {
					return result;
				}
				// The action cannot be abandoned in the middle; only its start or finished state
				// allows leaving it.
				if (!activePlaettchen.isPhase(Plaettchen.P_START)
						&& !activePlaettchen.isPhase(Plaettchen.P_FINISH))
					return false;
				// The snapshot is taken before clearing, so the event still describes the
				// Plaettchen that was left.
				oldValues = activePlaettchen.getComplete().toArray();
				activePlaettchen = null;
				nextPhase = P_HAUPT;
			}

			// This is checked against the phase as it was on entry, so a call made during
			// P_SONDERAKTION never activates a second Plaettchen; it only returns to P_HAUPT.
			search: {
				if (plaettchen != null && isPhase(hauptPhase)) {
					// Searches the game's own player object at that position rather than the
					// passed instance, and takes the first unused match.
					for (Plaettchen p : this.player[player.getPos()].getPlaettchen()) {
						if (p.getType() == plaettchen.getType() &&
								p.getId() == plaettchen.getId() &&
								!p.isUsed()) {
							activePlaettchen = p;
							newValues = activePlaettchen.getComplete().toArray();
							nextPhase = P_SONDERAKTION;
							break search;
						}
					}
				}
			}
			if (oldValues.length <= 1 && newValues.length <= 1)
				result = false;
			else {
				fireGameEvent(KingdomBuilderGameListener.ACTIVE_PLAETTCHEN_CHANGED, oldValues, newValues);
				setPhase(nextPhase);
			}
		}
		return result;
	}

	/**
	 * Null and a listener that is already registered (compared by identity) are ignored. A new
	 * array replaces the old one, so a fireGameEvent loop already running over the old array is
	 * not affected.
	 */
	public void addKingdomBuilderGameListener(KingdomBuilderGameListener listener) {
		if (listener != null) {
			if (gameListener == null)
				gameListener = new KingdomBuilderGameListener[0];
			for (KingdomBuilderGameListener cur : gameListener)
				if (cur == listener)
					return;
			KingdomBuilderGameListener[] newListener = new KingdomBuilderGameListener[gameListener.length + 1];
			System.arraycopy(gameListener, 0, newListener, 0,
					gameListener.length);
			newListener[gameListener.length] = listener;
			gameListener = newListener;
		}
	}

	/**
	 * The new player takes position anzMitspieler. Example: with five slots full, the sixth player
	 * grows the array to length 6 and goes into index 5. The first player added also becomes
	 * currentPlayer.
	 */
	public Player addPlayer() {
		Player result = new Player(this, anzMitspieler);
		anzMitspieler++;
		if (anzMitspieler > player.length) {
			// Array erweitern
			Player[] newArray = new Player[anzMitspieler];
			System.arraycopy(player, 0, newArray, 0, player.length);
			player = newArray;
		}
		player[anzMitspieler - 1] = result;
		if (currentPlayer == null)
			currentPlayer = result;
		fireGameEvent(KingdomBuilderGameListener.PLAYER_ADDED, null, result.getComplete().toArray());
		return result;
	}

	/**
	 * Used after a successful selection so that the card a player holds can be played. Each
	 * replacement fires two GELAENDEKARTE_CHANGED events: {pos, card} to {-1,-1} for the removal,
	 * then {-1,-1} to {pos, newCard}.
	 */
	public void checkGelaendekarte(Player player) {
		// Keeps drawing until the card has a free field or the piles are empty; a draw of -1 ends
		// the loop. Each card replaced here goes to the discard pile.
		while (player.getGelaendeKarte() > -1 &&
				Player.getFieldsForGelaendeKarte(this, player,
						player.getGelaendeKarte()).size() == 0) {
			fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTE_CHANGED, new Object[] {
					player.getPos(), player.getGelaendeKarte() }, new Object[] {
					-1, -1 });
			dropGelaendeKarte(player.getGelaendeKarte());
			player.setGelaendeKarte(drawGelaendeKarte());
			fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTE_CHANGED, new Object[] { -1, -1 },
					new Object[] { player.getPos(), player.getGelaendeKarte() });
		}
	}

	/**
	 * When a type-0 Figur now stands next to an Ortsfeld holding a Plaettchen, that Plaettchen
	 * goes to the figure's owner. This happens only if no other neighbour of the Ortsfeld already
	 * has a type-0 Figur of the same owner. While this Figur is the active Plaettchen's
	 * activSiedlung, it also requires that the Plaettchen's selected field is not one of those
	 * neighbours. The Plaettchen is marked used, so activatePlaettchen will not offer it again
	 * until it is reset.
	 */
	public void checkPlaettchenForSiedlung(Figur siedlung) {
		if (siedlung != null && siedlung.getHexagon() != null
				&& siedlung.getOwner() != null
				&& siedlung.isType(0)) {
			Player p = siedlung.getOwner();
			Hexagon h = siedlung.getHexagon();
			for (Hexagon cur : h.getNeighbors()) { // Suche Plaettchen
				if (!cur.isOrtsfeld() || cur.getPlaettchen() == null) {
					continue;
				}
				boolean enthalten = true;
				boolean selekted = (activePlaettchen != null && activePlaettchen.activSiedlung == siedlung);
				for (Hexagon cur2 : cur.getNeighbors()) { // Check Nachbarn
					// The figure's own hexagon is skipped, because that figure is the one being
					// checked.
					if (cur2 == h)
						continue;
					Figur fig = cur2.getFigur();
					if (fig != null && fig.isType(0) && fig.getOwner() == siedlung.getOwner()) {
						enthalten = false;
						break;
					}
					if (selekted && activePlaettchen.selectedFieldX == cur2.getX()
							&& activePlaettchen.selectedFieldY == cur2.getY()) {
						enthalten = false;
						break;
					}
				}
				if (enthalten) {
					Plaettchen plaettchen = cur.removePlaettchen();
					Object[] oldValues = plaettchen.getComplete().toArray();
					plaettchen.setUsed(true);
					plaettchen.setOwner(p);
					// Location -1,-1 marks the Plaettchen as held rather than lying on the field.
					plaettchen.setLocation(-1, -1);
					p.addPlaettchen(plaettchen);
					fireGameEvent(KingdomBuilderGameListener.PLAETTCHEN_CHANGED, oldValues, plaettchen
							.getComplete().toArray());
				}
			}
		}
	}

	/**
	 * For each Plaettchen type the player holds, anz starts at the number held. It drops by one
	 * for each valid Ortsfeld of that type that still has a type-0 Figur of this player next to
	 * it. Whatever count remains is removed from the player and from the game. Example: the player
	 * holds two of a type and only one matching Ortsfeld is still adjacent, so one Plaettchen is
	 * removed. selectField calls this after a special action finishes.
	 */
	public void checkRemoveOrtsplaettchen(Player player) {
		// Works on a copy so that grouping by type can remove entries without touching the
		// player's real list.
		Vector<Plaettchen> plaettchenCopy = new Vector<Plaettchen>(player.getPlaettchen());
		while (plaettchenCopy.size() > 0) {
			Plaettchen plaettchen = plaettchenCopy.remove(0);
			int anz = 1;
			for (Iterator<Plaettchen> iter = plaettchenCopy.iterator(); iter.hasNext();) {
				Plaettchen p = iter.next();
				if (plaettchen.getType() == p.getType()) {
					anz++;
					iter.remove();
				}
			}
			for (int i = 0; i < field.length; i++) {
				for (int j = 0; j < field[i].length; j++) {
					if (field[i][j].isOrtsfeld()) {
						Hexagon option = field[i][j];
						if (option.isOrtsfeld() && option.isValidPlaettchen(plaettchen)) {
							boolean noSiedlung = true;
							for (Hexagon neighbor : option.getNeighbors()) {
								Figur f = neighbor.getFigur();
								if (f != null && f.isType(0) &&
										f.getOwner().getPos() == player.getPos()) {
									noSiedlung = false;
									break;
								}
							}
							if (!noSiedlung)
								anz--;
						}
					}
					// Once every held Plaettchen of the type is covered, the rest of this row is
					// skipped.
					if (anz == 0)
						break;
				}
			}
			while (anz-- > 0) {
				Plaettchen remove = null;
				Vector<Plaettchen> ownPlaettchen = player.getPlaettchen();
				// Picks the first used matching Plaettchen if one exists; otherwise it picks the
				// last matching one.
				for (int i = 0; i < ownPlaettchen.size(); i++) {
					if (ownPlaettchen.get(i).isType(plaettchen.getType())) {
						remove = ownPlaettchen.get(i);
						if (remove.isUsed())
							break;
					}
				}
				player.removePlaettchen(remove);
				this.plaettchen.remove(remove);
				Object[] oldValues = remove.getComplete().toArray();
				remove.setOwner(null);
				fireGameEvent(KingdomBuilderGameListener.PLAETTCHEN_CHANGED, oldValues, remove
						.getComplete().toArray());
			}
		}
	}

	/**
	 * Copies through the full -2 view, so the draw pile order is kept. The copy gets fresh Player
	 * objects and a rebuilt field and has no listeners.
	 */
	@Override
	public KingdomBuilderGame clone() {
		KingdomBuilderGame result = new KingdomBuilderGame();
		result.setComplete(getComplete(-2).toArray());
		return result;
	}

	/**
	 * Refills an empty draw pile from the discard pile and shuffles it. It returns -1 when both
	 * piles are empty. The event's old value is the size before refilling. Example: an empty pile
	 * with 25 cards discarded reports {0} to {24}.
	 */
	protected int drawGelaendeKarte() {
		int anz = gelaendeKarten.size();
		if (anz == 0) {
			while (gelaendeKartenAblage.size() > 0) {
				gelaendeKarten.addElement(gelaendeKartenAblage.removeFirst());
			}
			gelaendeKarten.mix(randGen);
		}
		int result = -1;
		if (gelaendeKarten.size() > 0)
			result = gelaendeKarten.removeFirst();
		fireGameEvent(KingdomBuilderGameListener.GELAENDEKARTENSTAPEL_CHANGED, new Object[] { anz },
				new Object[] { gelaendeKarten.size() });
		return result;
	}

	protected void dropGelaendeKarte(int gelaendeKarte) {
		gelaendeKartenAblage.addElement(gelaendeKarte);
	}

	/**
	 * Calls each listener synchronously in the order they were added. An exception from a listener
	 * stops the loop and propagates to the caller.
	 */
	public void fireGameEvent(int type, Object[] oldValue, Object[] newValue) {
		if (gameListener == null)
			return;
		for (KingdomBuilderGameListener cur : gameListener) {
			cur.gameEvent(this, type, oldValue, newValue);
		}
	}

	public Plaettchen getActivePlaettchen() {
		return activePlaettchen;
	}

	public Player getActivePlayer() {
		return currentPlayer;
	}

	public int getAnzGelaendekartenStapel() {
		return gelaendeKarten.size();
	}

	public int getAnzMitspieler() {
		return anzMitspieler;
	}

	/**
	 * pos -2 gives the full state. Any other pos is a viewer's position, and that view hides each
	 * other player's Gelaendekarte except the current player's, unless the phase is P_NEXT_PLAYER.
	 * The order is: pos, anzMitspieler, player data, runningGame, phase, runde, gameEndsThisRound,
	 * startSpieler, current position, quadrants, draw pile (a clone for -2, otherwise its size),
	 * discard clone, card count, each card's type or -1 plus its data, Plaettchen count and data,
	 * then the active Plaettchen index. setComplete reads in exactly this order.
	 */
	public Vector<Object> getComplete(int pos) {
		Vector<Object> result = new Vector<Object>();
		result.add(pos); // Spielerpos, von dem die Daten abgeholt werden
		result.add(anzMitspieler);
		int realActivePos = -1;
		IntVector noHide = new IntVector();
		noHide.addElement(P_NEXT_PLAYER);
		for (int i = 0; i < anzMitspieler; i++) {
			Player cur = player[i];
			int hiddenCard = cur.getGelaendeKarte();
			if (pos > -2 && !isPhase(noHide) && getCurrentPlayer() != null &&
					getCurrentPlayer().getPos() != i &&
					i != pos) { // Karte eines fremden Spielers wird unsichtbar
				// The card is blanked only while this player's data is written, and the next line
				// puts it back.
				cur.setGelaendeKarte(-1);
			}
			result.addAll(cur.getComplete());
			cur.setGelaendeKarte(hiddenCard);
		}
		result.add(runningGame);
		result.add(phase);
		result.add(runde);
		result.add(gameEndsThisRound);
		result.add(startSpieler);
		result.add(currentPlayer == null ? -1 : currentPlayer.getPos());
		// An empty array tells setComplete that no field exists.
		if (quadranten != null) {
			int[] quadrantenCopy = new int[quadranten.length];
			System.arraycopy(quadranten, 0, quadrantenCopy, 0,
					quadranten.length);
			result.add(quadrantenCopy);
		} else
			result.add(new int[0]);

		if (pos == -2) {
			result.add(gelaendeKarten.clone());
		} else {
			result.add(gelaendeKarten.size());
		}
		result.add(gelaendeKartenAblage.clone());
		result.add(kingdomBuilderKarten.length);

		for (int i = 0; i < kingdomBuilderKarten.length; i++) {
			if (kingdomBuilderKarten[i] == null) {
				result.add(-1);
			} else {
				result.add(kingdomBuilderKarten[i].getType());
				result.addAll(kingdomBuilderKarten[i].getComplete());
			}
		}
		result.add(plaettchen.size());
		for (int i = 0; i < plaettchen.size(); i++) {
			Plaettchen p = plaettchen.get(i);
			result.addAll(p.getComplete());
			if (p == activePlaettchen)
				realActivePos = i;
		}
		result.add(realActivePos);
		return result;
	}

	public Player getCurrentPlayer() {
		return currentPlayer;
	}

	public Hexagon[][] getField() {
		return field;
	}

	/**
	 * Builds a new 20x20 grid without touching instance state; refGame is handed to every Hexagon
	 * along with its quadrant index 0 to 3.
	 */
	public Hexagon[][] getField(KingdomBuilderGame refGame, int quadrant1,
			int quadrant2, int quadrant3, int quadrant4) {
		int[] quadranten = new int[] { quadrant1, quadrant2, quadrant3,
				quadrant4 };
		int[] quadrantXTrans = new int[] { 0, 10, 0, 10 };
		int[] quadrantYTrans = new int[] { 0, 0, 10, 10 };
		Hexagon[][] result = new Hexagon[20][20];
		for (int i = 0; i < quadranten.length; i++) {
			boolean mirror = false;
			if (quadranten[i] < 0) {
				mirror = true;
				// Maps -(k+1) back to k: -1 becomes 0 and -8 becomes 7.
				quadranten[i] = (quadranten[i] * -1) - 1;
			}
			int[][] newQuadrant = quadrantenA[quadranten[i]];
			for (int y = 0; y < ROWS; y++) {
				for (int x = 0; x < COLS; x++) {
					int xs, ys;
					// With the rotation, local cell (0,0) of the top-right quadrant lands at
					// (19,9), and (9,9) lands at (10,0).
					if (mirror) { // Quadrant um 180 Grad gedreht
						xs = 9 - x + quadrantXTrans[i];
						ys = 9 - y + quadrantYTrans[i];
					} else {
						xs = x + quadrantXTrans[i];
						ys = y + quadrantYTrans[i];
					}
					result[ys][xs] = new Hexagon(refGame, xs, ys,
							newQuadrant[y][x], i);
				}
			}
		}
		return result;
	}

	public boolean[] getIsKiPlayer() {
		return isKiPlayer;
	}

	public Card[] getKingdomBuilderKarten() {
		return kingdomBuilderKarten;
	}

	public int getPhase() {
		return phase;
	}

	public Vector<Plaettchen> getPlaettchen() {
		return plaettchen;
	}

	public Player[] getPlayer() {
		return player;
	}

	/**
	 * Only positions below anzMitspieler are accepted, even when a later array slot still holds a
	 * Player.
	 */
	public Player getPlayerAt(int pos) {
		if (pos < 0 || pos >= anzMitspieler)
			throw new IllegalArgumentException("Falscher Index " + pos);
		return player[pos];
	}

	public int[] getQuadranten() {
		return quadranten;
	}

	public int getRunde() {
		return runde;
	}

	public int getStartSpieler() {
		return startSpieler;
	}

	protected void initField() {
		// All four quadrants are random, with random orientation.
		initField(new int[4], 0, true);
	}

	/**
	 * quadrantIDs entries of 0 mean random, and other entries are 1-based. With typTransormTyp 0,
	 * id-1 is the layout and its orientation is random. With typTransormTyp 1, id-1 encodes
	 * layout*2 plus orientation. Layouts chosen explicitly are removed from the random pool in
	 * both orientations, so a random pick never repeats one of them. The field is then built and
	 * start Plaettchen are placed on it.
	 */
	protected void initField(int[] quadrantIDs, int typTransormTyp, boolean spiegelerlaubt) {
		if (quadranten == null) {
			IntVector availableQuadranten = new IntVector();
			for (int i = 0; i < TerrainFactory.getAnzQuadranten(); i++) {
				// r = nextInt(2) gives i - (2i+1)r, which is i for r=0 and -(i+1) for r=1.
				// Example: i=3, r=1 gives 3-7 = -4, which is layout 3 turned.
				availableQuadranten.addElement(i
						- ((i * 2 + 1) * randGen.nextInt(2)));
			}
			for (int i = 0; i < 4; i++) {
				if (quadrantIDs[i] != 0) {
					if (typTransormTyp == 0) {
						int typ = quadrantIDs[i] - 1;
						availableQuadranten.removeElement(typ);
						availableQuadranten.removeElement((typ * -1) - 1);
					}
					if (typTransormTyp == 1) { // Transformiere auf Quadrant-Typ
						int typ = quadrantIDs[i] - 1;
						// Example: id 6 gives 5, which is odd, so the result is -(5/2)-1 = -3,
						// layout 2 turned. Id 5 gives 4, layout 2 unturned.
						if (typ % 2 == 1)
							typ = (typ / 2) * -1 - 1;
						else
							typ = typ / 2;
						availableQuadranten.removeElement(typ);
						availableQuadranten.removeElement((typ * -1) - 1);
					}
				}
			}
			availableQuadranten.mix(randGen);
			quadranten = new int[4];
			for (int i = 0; i < 4; i++) {
				if (quadrantIDs[i] == 0) {
					quadranten[i] = availableQuadranten.removeFirst();
				} else {
					if (typTransormTyp == 0) {
						int typ = quadrantIDs[i] - 1;

						// typ becomes 0 or 2k+1, so the next line yields k or -(k+1). Example: id
						// 4 gives k=3, and the result is 3 or -4.
						typ = (typ * 2 + 1) * randGen.nextInt(2);

						quadranten[i] = quadrantIDs[i] - 1 - typ;
					}
					if (typTransormTyp == 1) { // Transformiere auf Quadrant-Typ
						int typ = quadrantIDs[i] - 1;
						if (typ % 2 == 1)
							typ = (typ / 2) * -1 - 1;
						else
							typ = typ / 2;
						quadranten[i] = typ;
					}
				}
			}
		}
		// When quadranten was already set, whether by setStartQuadranten or by an earlier game,
		// only the field is rebuilt.
		field = getField(this, quadranten[0], quadranten[1], quadranten[2],
				quadranten[3]);
		/* alle Startplaettchen auf Feld platzieren */
		for (int i = 0; i < field.length; i++) {
			for (int j = 0; j < field[i].length; j++) {
				int startPlaettchenType = -1;
				// Cell types 8 to 15 map to start Plaettchen types 1 to 8, which is the cell type
				// minus 7.
				switch (field[i][j].getType()) {
				case 8:
					startPlaettchenType = 1;
					break;
				case 9:
					startPlaettchenType = 2;
					break;
				case 10:
					startPlaettchenType = 3;
					break;
				case 11:
					startPlaettchenType = 4;
					break;
				case 12:
					startPlaettchenType = 5;
					break;
				case 13:
					startPlaettchenType = 6;
					break;
				case 14:
					startPlaettchenType = 7;
					break;
				case 15:
					startPlaettchenType = 8;
					break;
				}
				if (startPlaettchenType > -1) {
					for (int k = 0; k < 2; k++) {
						// j is the column and i is the row. Example: row 12, column 4 gives 0 +
						// 1*2 = 2, the bottom-left quadrant.
						int quadrant = j / COLS + i / ROWS * 2;
						Plaettchen startPlaettchen = PieceFactory.createPlaettchen(this, null, startPlaettchenType, quadrant);
						plaettchen.add(startPlaettchen);
						field[i][j].placePlaettchen(startPlaettchen);
					}

				}
			}
		}
	}

	public boolean initGame() {
		// Draws all three cards and all four quadrants at random, using transform type 0.
		return initGame(new int[3], new int[4], 0, true);
	}

	/**
	 * Works only while no game is running. Card ids are 1-based, and 0 means random. Because
	 * runningGame is false, setPhase fires nothing here, and listeners get a single
	 * COMPLETE_CHANGED built from two full views.
	 */
	public boolean initGame(int[] kingdomBuilderKartenIDs, int[] quadrantenIDs, int typTransormType, boolean spiegelerlaubt) {
		boolean result = false;
		if (!runningGame) {
			Object[] oldValues = getComplete(-2).toArray();
			// The old Plaettchen are cleared before initField adds the new start Plaettchen.
			plaettchen.clear();
			initField(quadrantenIDs, typTransormType, spiegelerlaubt);
			runde = 0;
			gameEndsThisRound = false;
			setPhase(P_SPIELSTART);
			// Once startKarten is set, repeated initGame calls keep the same cards until reset
			// clears it.
			if (startKarten == null) {
				IntVector availableKarten = new IntVector();
				for (int i = 0; i < CardFactory.getAnzCards(); i++) {
					availableKarten.addElement(i);
				}
				for (int i = 0; i < 3; i++) {
					if (kingdomBuilderKartenIDs[i] != 0) {
						availableKarten.removeElement(kingdomBuilderKartenIDs[i] - 1);
					}
				}
				availableKarten.mix(randGen);
				startKarten = new int[3];
				for (int i = 0; i < 3; i++) {
					if (kingdomBuilderKartenIDs[i] == 0) {
						startKarten[i] = availableKarten.removeFirst();
					} else {
						startKarten[i] = kingdomBuilderKartenIDs[i] - 1;
					}
				}
			}
			for (int i = 0; i < 3; i++) {
				kingdomBuilderKarten[i] = CardFactory.createCard(startKarten[i]);
			}

			gelaendeKarten.removeAllElements();
			gelaendeKartenAblage.removeAllElements();
			// Fills the discard pile with 25 cards, the values 0 to 4 five times each, so the
			// first draw shuffles them all into the draw pile.
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j <= 4; j++) {
					gelaendeKartenAblage.addElement(j);
				}
			}

			for (int i = 0; i < anzMitspieler; i++) {
				player[i].init();
			}
			// Only picked when no start player was set and at least one player exists; otherwise
			// los could not index player.
			if (startSpieler == -1 && anzMitspieler > 0) {
				startSpieler = randGen.nextInt(anzMitspieler);
			}
			fireGameEvent(KingdomBuilderGameListener.COMPLETE_CHANGED, oldValues, getComplete(-2).toArray());
			result = true;
		}
		return result;
	}

	public boolean isActivePlayer(int id) {
		return (getActivePlayer() != null
				&& getActivePlayer().getPos() == id);
	}

	public boolean isKiPlayerAt(int pos) {
		return isKiPlayer[pos];
	}

	public boolean isPhase(int phase) {
		return phase == this.phase;
	}

	public boolean isPhase(IntVector phases) {
		return phases.contains(phase);
	}

	public boolean isRunningGame() {
		return runningGame;
	}

	/**
	 * Needs initGame to have set a valid startSpieler. runningGame is set before setPhase so that
	 * PHASE_CHANGED fires. Clearing currentPlayer first makes sure CURRENTPLAYER_CHANGED fires
	 * even if the start player was already current.
	 */
	public boolean los() {
		boolean result = true;
		if (runningGame || anzMitspieler == 0) {
			result = false;
		} else {
			runningGame = true;
			currentPlayer = null;
			setCurrentPlayer(player[startSpieler]);
			currentPlayer.initTurn();
			setPhase(P_HAUPT);
		}
		return result;
	}

	/**
	 * Removal is by identity and builds a shorter copy of the array, as adding does.
	 */
	public void removeKingdomBuilderGameListener(KingdomBuilderGameListener listener) {
		if (listener != null) {
			if (gameListener == null) {
				gameListener = new KingdomBuilderGameListener[0];
			}
			for (int i = 0; i < gameListener.length; i++) {
				if (gameListener[i] == listener) {
					KingdomBuilderGameListener[] newListener = new KingdomBuilderGameListener[gameListener.length - 1];
					if (i > 0) {
						System.arraycopy(gameListener, 0, newListener, 0, i);
					}
					if (i < gameListener.length - 1) {
						System.arraycopy(gameListener, i + 1, newListener, i,
								(gameListener.length - 1) - i);
					}
					gameListener = newListener;
				}
			}
		}
	}

	/**
	 * Only the player with the highest position can be removed; the call returns null when there
	 * are no players.
	 */
	public Player removePlayer() {
		Player result = null;
		if (anzMitspieler == 0)
			result = null;
		else {
			anzMitspieler--;
			result = player[anzMitspieler];
			if (result != null) {
				Object[] oldValues = result.getComplete().toArray();
				player[anzMitspieler] = null;
				fireGameEvent(KingdomBuilderGameListener.PLAYER_REMOVED, oldValues, null);
			}
		}
		return result;
	}

	/**
	 * field is indexed [y][x]. After a type-0 Figur is removed, each neighbouring Ortsfeld that no
	 * longer has another Figur of that owner next to it gets back one matching Plaettchen from the
	 * owner. No game event is fired here.
	 */
	public boolean removeSiedlung(int x, int y) {
		boolean result = false;
		Hexagon cur = getField()[y][x];
		if (cur != null && cur.getFigur() != null) {
			Figur siedlung = cur.getFigur();
			if (siedlung.isType(0)) {
				cur.removeFigur(true);
				result = true;
				Player p = siedlung.getOwner();
				for (int i = 0; i < 6; i++) { // Freie Plaettchen ejecten?
					Hexagon nachbar = cur.getNeighborAt(i);
					if (nachbar != null && nachbar.isOrtsfeld()) {
						boolean connected = false;
						for (int j = 0; j < 6; j++) {
							Hexagon nachbar2 = nachbar.getNeighborAt(j);
							if (nachbar2 == null)
								continue;
							Figur nachbarSiedlung = nachbar2.getFigur();
							if (nachbarSiedlung != null
									&& nachbarSiedlung.isType(0) &&
									nachbarSiedlung.getOwner() == siedlung.getOwner()) {
								connected = true;
								break;
							}
						}
						if (!connected) {
							Vector<Plaettchen> plaettchenVec = p.getPlaettchen();
							int remove = -1;
							/* Rueckwaerts suchen - benutzte Plaettchen bevorzugen */
							for (int j = plaettchenVec.size() - 1; j >= 0; j--) {
								Plaettchen cur3 = plaettchenVec.elementAt(j);
								if (nachbar.isValidPlaettchen(cur3) &&
										(cur3.isUsed() ||
												remove == -1)) {
									remove = j;
								}
							}
							if (remove > -1) {
								Plaettchen rem = plaettchenVec.elementAt(remove);
								p.removePlaettchen(rem);
								nachbar.placePlaettchen(rem);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Clears the setup choices so that initGame picks new quadrants, cards and start player.
	 * Setting anzMitspieler to 0 means initGame initialises no players. RESET_GAME is fired before
	 * initGame's COMPLETE_CHANGED.
	 */
	public void reset() {
		runningGame = false;
		quadranten = null;
		startKarten = null;
		startSpieler = -1;
		anzMitspieler = 0;
		currentPlayer = null;
		fireGameEvent(KingdomBuilderGameListener.RESET_GAME, new Object[0], new Object[0]);
		initGame();
	}

	/**
	 * Sends a field selection by the active player either to the active Plaettchen
	 * (P_SONDERAKTION) or to the player's own selectField (P_HAUPT or P_PFLICHTAKTION). After a
	 * successful selection, an unplayable Gelaendekarte is replaced. Once the mandatory move is
	 * done and no unused Plaettchen has a valid field, the turn ends automatically through weiter
	 * with skipException true.
	 */
	public boolean selectField(Player player, int x, int y) {
		boolean result;
		if (player == null
				|| getActivePlayer() == null
				|| player.getPos() != getActivePlayer().getPos()) {
			result = false;
		} else {
			result = false;
			Player p = this.player[player.getPos()];
			IntVector hauptAndPflicht = new IntVector();
			hauptAndPflicht.addElement(P_HAUPT);
			hauptAndPflicht.addElement(P_PFLICHTAKTION);
			IntVector sonderPhase = new IntVector();
			sonderPhase.addElement(P_SONDERAKTION);
			if (isPhase(sonderPhase)) {
				Object[] oldValues = activePlaettchen.getComplete().toArray();
				if (activePlaettchen.selectField(this, player, x, y)) {
					fireGameEvent(KingdomBuilderGameListener.ACTIVE_PLAETTCHEN_STATE_CHANGED,
							oldValues, activePlaettchen.getComplete().toArray());
					// A finished action first returns to P_HAUPT and then drops Plaettchen that
					// the player no longer earns.
					if (activePlaettchen.getPhase() == Plaettchen.P_FINISH) {
						activatePlaettchen(p, null);
						checkRemoveOrtsplaettchen(p);
					}
					result = true;
				}
			} else if (isPhase(hauptAndPflicht)) {
				if (p.selectField(x, y)) {
					// The phase stays P_PFLICHTAKTION until the Player reports the mandatory move
					// complete.
					if (p.pflichtzugDone()) {
						setPhase(P_HAUPT);
					} else {
						setPhase(P_PFLICHTAKTION);
					}
					result = true;
				}
			}
			if (result) {

				checkGelaendekarte(p);
				if (p.pflichtzugDone()) {
					boolean mustSkip = true;
					for (Plaettchen cur : p.getPlaettchen()) {
						if (!cur.isUsed()
								&& cur.getValidFields(this, p).size() > 0) {
							mustSkip = false;
							break;
						}
					}
					if (p.getPlaettchen().size() == 0 || mustSkip)
						weiter(p, true);
				}
			}
		}
		return result;
	}

	/**
	 * Reads the getComplete layout starting at pos and returns the index just after the last value
	 * consumed, so the state can sit inside a larger array. Existing Player objects are reused and
	 * reset with init before their data is read. Slots beyond the new count are set to null.
	 */
	public int setComplete(Object[] complete, int pos) {
		int localPos = pos;
		int viewPos = (Integer) complete[localPos++];
		Object[] oldValues = getComplete(viewPos).toArray();
		anzMitspieler = (Integer) complete[localPos++];
		if (player.length < anzMitspieler) {
			player = new Player[anzMitspieler];
		}
		for (int i = 0; i < player.length; i++) {
			if (i < anzMitspieler) {
				// getPlayerAt already uses the new count, and a freshly enlarged array yields
				// null, which creates a new Player.
				Player p = getPlayerAt(i);
				if (p == null)
					p = new Player(this, i);
				p.init();
				player[i] = p;
				localPos = p.setComplete(complete, localPos);
			} else {
				player[i] = null;
			}
		}
		runningGame = (Boolean) complete[localPos++];
		phase = (Integer) complete[localPos++];
		runde = (Integer) complete[localPos++];
		gameEndsThisRound = (Boolean) complete[localPos++];
		startSpieler = (Integer) complete[localPos++];
		int currentPos = (Integer) complete[localPos++];
		currentPlayer = currentPos > -1 ? player[currentPos] : null;
		quadranten = (int[]) complete[localPos++];

		// Only a -2 view carries the real draw pile; other views carry only its size, so the card
		// order cannot be restored from them.
		if (viewPos == -2) {
			gelaendeKarten = (IntVector) complete[localPos++];
		} else {
			int gelaendeSize = (Integer) complete[localPos++];
			gelaendeKarten = new IntVector(gelaendeSize, 5);
		}
		gelaendeKartenAblage = (IntVector) complete[localPos++];
		int anzKarten = (Integer) complete[localPos++];
		kingdomBuilderKarten = new Card[anzKarten];
		for (int i = 0; i < anzKarten; i++) {
			int type;
			if ((type = (Integer) complete[localPos++]) > -1) {
				kingdomBuilderKarten[i] = CardFactory.createCard(type);
				localPos = kingdomBuilderKarten[i].setComplete(complete, localPos);
			}

		}
		int anzplaettchen = (Integer) complete[localPos++];
		plaettchen.clear();
		for (int i = 0; i < anzplaettchen; i++) {
			// The type is read without advancing, so Plaettchen.setComplete starts at the same
			// index and reads the type again.
			Plaettchen p = PieceFactory.createPlaettchen(this, null, (Integer) complete[localPos], -1);
			localPos = p.setComplete(complete, localPos);
			plaettchen.add(p);
			// Players were just reset with init, so owned Plaettchen are linked back into their
			// owners' lists here.
			if (p.getOwner() != null)
				p.getOwner().addPlaettchen(p);
		}
		int activePlaettchenPos = (Integer) complete[localPos++];

		activePlaettchen = activePlaettchenPos > -1 ? plaettchen.get(activePlaettchenPos) : null;
		// An empty quadrant array leaves the field as it is. Otherwise a fresh field receives the
		// unowned Plaettchen at their coordinates and every placed Siedlung.
		if (quadranten.length > 0) {
			field = getField(this, quadranten[0], quadranten[1], quadranten[2],
					quadranten[3]);
			for (Plaettchen cur : plaettchen) {
				if (cur.getOwner() == null)
					field[cur.getY()][cur.getX()].placePlaettchen(cur);
			}
			for (Player cur : player) {
				if (cur == null)
					continue;
				for (Figur siedlung : cur.getLocatedSiedlungen()) {
					siedlung.getHexagon().addFigur(siedlung);
				}
			}
		}
		// The event's new value is the raw input array, not a fresh getComplete result.
		fireGameEvent(KingdomBuilderGameListener.COMPLETE_CHANGED, oldValues, complete);
		return localPos;
	}

	public void setComplete(Object[] complete) {
		setComplete(complete, 0);
	}

	public void setCurrentPlayer(Player player) {
		setCurrentPlayer(player, false);
	}

	/**
	 * Fires only on a real change. The values are {pos, skipFlag} or {-1} when there is no player,
	 * so listeners can tell an automatic turn end from a normal one.
	 */
	protected void setCurrentPlayer(Player player, boolean skipException) {
		if (this.currentPlayer != player) {
			Object[] oldValues = null;
			if (this.currentPlayer != null)
				oldValues = new Object[] { this.currentPlayer.getPos(),
						skipException ? 1 : 0 };
			else
				oldValues = new Object[] { -1 };
			this.currentPlayer = player;
			Object[] newValues = null;
			if (this.currentPlayer != null)
				newValues = new Object[] { this.currentPlayer.getPos(),
						skipException ? 1 : 0 };
			else
				newValues = new Object[] { -1 };
			fireGameEvent(KingdomBuilderGameListener.CURRENTPLAYER_CHANGED, oldValues, newValues);
		}
	}

	public void setIsKiPlayer(boolean[] isKiPlayer) {
		this.isKiPlayer = isKiPlayer;
	}

	public void setIsKiPlayerAt(boolean isKiPlayer, int pos) {
		this.isKiPlayer[pos] = isKiPlayer;
	}

	/**
	 * While no game is running, phase changes are silent.
	 */
	public void setPhase(int newPhase) {
		if (phase != newPhase) {
			Object[] oldValue = new Object[] { phase };
			phase = newPhase;
			if (runningGame)
				fireGameEvent(KingdomBuilderGameListener.PHASE_CHANGED, oldValue, new Object[] { newPhase });
		}
	}

	/**
	 * Replaces the player at that object's own position; the old snapshot is taken before
	 * replacing.
	 */
	public void setPlayer(Player player) {
		if (player != null) {
			Object[] oldValues = this.player[player.getPos()].getComplete().toArray();
			this.player[player.getPos()] = player;
			fireGameEvent(KingdomBuilderGameListener.PLAYER_CHANGED, oldValues, player
					.getComplete().toArray());
		}
	}

	public void setPlayer(Player[] player) {
		this.player = player;
	}

	/**
	 * Keeps currentPlayer pointing at the new object when it takes the current position.
	 */
	public void setPlayerAt(Player player, int pos) {
		this.player[pos] = player;
		if (currentPlayer != null && currentPlayer.getPos() == player.getPos()) {
			currentPlayer = player;
		}
	}

	protected void setRunde(int newRunde) {
		runde = newRunde;
	}

	/**
	 * Values are zero-based card types that initGame uses directly without shifting. Null makes
	 * the next initGame draw the cards.
	 */
	public void setStartKingdomBuilderKarten(int[] kingdomBuilderKartenIDs) {
		if (runningGame)
			throw new IllegalStateException("KingdomBuilder-Karten koennen waerend dem Spiel nicht geaendert werden.");
		if (kingdomBuilderKartenIDs != null && kingdomBuilderKartenIDs.length != 3)
			throw new IllegalArgumentException("Ungueltige Anzahl von KingdomBuilder-Karten: " + kingdomBuilderKartenIDs.length);
		startKarten = kingdomBuilderKartenIDs;
	}

	/**
	 * Values use the signed encoding of quadranten. Null makes the next initField choose.
	 */
	public void setStartQuadranten(int[] quadrantenIDs) {
		if (runningGame)
			throw new IllegalStateException("Quadranten koennen waerend dem Spiel nicht geaendert werden.");
		if (quadrantenIDs != null && quadrantenIDs.length != 4)
			throw new IllegalArgumentException("Ungueltige Anzahl von Quadranten: " + quadrantenIDs.length);
		quadranten = quadrantenIDs;
	}

	/**
	 * -1 is accepted and makes initGame pick the start player at random.
	 */
	public void setStartSpieler(int pos) {
		if (runningGame)
			throw new IllegalStateException("Startspieler kann waerend dem Spiel nicht geaendert werden.");
		if (pos < -1 || pos >= anzMitspieler)
			throw new IllegalArgumentException("Ungueltiger Wert fuer den Startspieler: " + pos);
		startSpieler = pos;
	}

	/**
	 * Changes no state; it only reports whether a game is not running.
	 */
	public boolean start() {
		boolean result = false;
		if (!runningGame) {
			result = true;
		}
		return result;
	}

	/**
	 * Calls stop on each cell of a TerrainFactory.FIELDROWS by FIELDCOLS grid, so the field must
	 * exist. It then detaches every Plaettchen, both in the game list and in each player's list,
	 * from its owner and game, and empties those lists.
	 */
	public void stop() {
		for (int i = 0; i < TerrainFactory.FIELDROWS; i++) {
			for (int j = 0; j < TerrainFactory.FIELDCOLS; j++) {
				field[i][j].stop();
			}
		}
		if (plaettchen != null) {
			for (int i = 0; i < plaettchen.size(); i++) {
				plaettchen.elementAt(i).setOwner(null);
				plaettchen.elementAt(i).setGame(null);
			}
			plaettchen.removeAllElements();
		}

		for (int i = 0; i < player.length; i++) {
			if (player[i] != null) {
				for (int j = 0; j < player[i].plaettchen.size(); j++) {
					player[i].plaettchen.elementAt(j).setOwner(null);
					player[i].plaettchen.elementAt(j).setGame(null);
				}
				player[i].plaettchen.removeAllElements();
			}
		}
	}

	/**
	 * The event carries the old total as its old value and {pos, type, id, new total} as its new
	 * value.
	 */
	protected void updatePoints(Player player, int pointType, int pointsID,
			int pointValue) {
		Object[] oldValues = new Object[] { player.getPunkte() };
		player.setPunkte(player.getPunkte() + pointValue);
		fireGameEvent(KingdomBuilderGameListener.PLAYER_POINTS_CHANGED, oldValues, new Object[] {
				player.getPos(), pointType, pointsID, player.getPunkte() });
	}

	public boolean weiter(Player player) {
		// A manual turn end, so the flag in the current-player event is 0.
		return weiter(player, false);
	}

	/**
	 * Only the current player can end a turn, and only after the mandatory move. The game ends
	 * when the turn would wrap back to startSpieler after the flag was set, so every player gets
	 * the same number of turns. Example: with three players starting at 1, player 2 sets the flag,
	 * player 0 still plays, and when player 0 finishes the next position is 1, so scoring runs.
	 */
	protected boolean weiter(Player player, boolean skipException) {
		boolean result;
		if (player == null || player.getPos() != currentPlayer.getPos() ||
				!currentPlayer.pflichtzugDone()) {
			result = false;
		} else {
			// P_NEXT_PLAYER is also the phase in which getComplete reveals every player's card.
			setPhase(P_NEXT_PLAYER);
			currentPlayer.finishTurn();
			gameEndsThisRound = currentPlayer.getFreeSiedlung() == null | gameEndsThisRound;
			int nextPos = currentPlayer.getPos() + 1;
			if (nextPos == anzMitspieler)
				nextPos = 0;
			if (nextPos == startSpieler && gameEndsThisRound) {
				setPhase(P_SPIELENDE);
				for (int i = 0; i < anzMitspieler; i++) {
					for (Vector<Object> hexList : this.player[i].getPointDetaills(this, this.player[i])) {
						int points = (Integer) hexList.get(0);
						Hexagon cur = (Hexagon) hexList.get(1);
						// The hexagon coordinates are packed into one id. Example: x=3, y=7 gives
						// 3*65536 + 7 = 196615.
						updatePoints(this.player[i], PUNKTETYP_BURG, (cur.getX() << 16)
								| cur.getY(), points);
					}
					for (Card karte : kingdomBuilderKarten) {
						updatePoints(this.player[i], PUNKTETYP_KARTE, karte.getType(), karte.calcPoints(this, this.player[i]));
					}
				}
				fireGameEvent(KingdomBuilderGameListener.GAME_FINISHED, new Object[0], new Object[0]);
			} else {
				// A new round starts whenever the turn returns to the start player.
				if (nextPos == startSpieler)
					runde++;
				setCurrentPlayer(this.player[nextPos], skipException);
				currentPlayer.initTurn();
				setPhase(P_HAUPT);
			}
			result = true;
		}
		return result;
	}
}
