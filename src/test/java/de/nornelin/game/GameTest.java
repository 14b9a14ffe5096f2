package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.daltatra.kingdombuilder.Phone;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The offline game on page 6, from the menu to its end, the statistics and the champions. */
public class GameTest extends Phone {

	static KingdomBuilderBoard b() {
		return MenuMaster.board;
	}

	static boolean myTurn() {
		KingdomBuilderGame g = b().game;
		return g.getActivePlayer() != null && g.getActivePlayer().getPos() == 0 && g.getPhase() >= 2;
	}

	/** Taps the middle of field h (twice when the first tap zoomed in); true when a settlement left the hand. */
	static boolean place(Phone phone, Hexagon h) {
		Player me = b().game.getPlayerAt(0);
		int before = me.getSiedlungenAufHand();
		float scale = b().board.scale;
		for (int i = 0; i < 2 && me.getSiedlungenAufHand() == before; i++) {
			JvPoint p = b().getPos(h.x, h.y, true);
			phone.tap(p.x + (int) (19 * b().board.scale), p.y + (int) (22 * b().board.scale));
			phone.idle(1000);
			if (b().board.scale == scale)
				break;
		}
		return me.getSiedlungenAufHand() < before;
	}

	/** Taps at local (x, y) of view v drawn at scale s. */
	void tapIn(de.nornelin.gen.JavaView v, double s, int x, int y) {
		JvPoint c = v.getCenter();
		tap(c.x + (int) ((x - v.getWidth() / 2) * s), c.y + (int) ((y - v.getHeight() / 2) * s));
	}

	/** Of the fields v, one off the board's edge when there is one. */
	static Hexagon pick(Vector<Hexagon> v) {
		for (Hexagon h : v)
			if (h.x > 0 && h.y > 0 && h.x < 19 && h.y < 19)
				return h;
		return v.get(0);
	}

	/** A field inside the board that the terrain card does not allow. */
	static Hexagon refused(Player me) {
		Hexagon[][] f = b().game.getField();
		for (int y = 2; y < 18; y++)
			for (int x = 2; x < 18; x++)
				if (f[y][x].isGelaende() && f[y][x].getFigur() == null && f[y][x].getType() != me.getGelaendeKarte())
					return f[y][x];
		return null;
	}

	@Test
	public void playsFromTheMenuToTheChampions() {
		start();
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		tap(785, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 6 && myTurn(), 90000));
		Player me = b().game.getPlayerAt(0);
		assertTrue(me.getGelaendeKarte() >= 0 && me.getGelaendeKarte() <= 4);
		// cards view: swiped down, a card opened and closed, swiped up
		idle(3000);
		drag(500, 20, 500, 420);
		assertTrue(waitFor(() -> b().kartenOpen, 10000));
		tapIn(b().kartenView, b().borderView.getWidth() / 834f, 183, 224);
		assertTrue(waitFor(() -> b().childs.stream().anyMatch(v -> v instanceof KingdomBuilderBoard.CardView), 5000));
		tap(512, 384);
		assertTrue(waitFor(() -> b().childs.stream().noneMatch(v -> v instanceof KingdomBuilderBoard.CardView), 5000));
		drag(500, 300, 500, 10);
		assertTrue(waitFor(() -> !b().kartenOpen, 10000));
		// zoom: the bar at the bottom opens, "off" is chosen, it closes
		chooseZoom(309, 2);
		// a field the terrain card does not allow is refused
		assertFalse(place(this, refused(me)));
		boolean usedTile = false;
		for (int n = 0; n < 400 && !b().game.isPhase(1); n++) {
			assertTrue(waitFor(() -> myTurn() || b().game.isPhase(1), 120000));
			if (b().game.isPhase(1))
				break;
			if (b().game.isPhase(4)) {
				// a location tile in use: one of its fields, until its action is done
				Vector<Hexagon> v = b().game.getActivePlaettchen().getValidFields(b().game, me);
				place(this, v.get(n % v.size()));
				usedTile |= b().game.getActivePlaettchen() == null;
			} else if (me.getSiedlungenToPlace() > 0 && me.getFreeSiedlung() != null) {
				// none while the turn passes on (phase 5)
				Vector<Hexagon> v = me.getValidFields();
				if (v.isEmpty())
					idle(300);
				else {
					// a tap on a free edge field was seen to open the tooltip of a tile far from it,
					// and at times no field took a tap for a while: then the other fields, twice
					boolean placed = place(this, pick(v));
					for (int k = 0; !placed && k < 2 * v.size(); k++)
						placed = place(this, v.get(k % v.size()));
					assertTrue(placed);
				}
			} else {
				Plaettchen use = null;
				for (Plaettchen t : me.getPlaettchen())
					if (!t.isUsed() && t.getValidFields(b().game, me).size() > 0)
						use = t;
				if (use != null && !usedTile) {
					for (KingdomBuilderBoard.GraphObject g : b().locatedObjects)
						if ((g.getObj() & 0xFF) == 2 && g.getId() == use.getId())
							tap(g.getCenter().x, g.getCenter().y);
				} else {
					// next: the KI's turn
					waitFor(() -> !b().nextButton.isRevers() && !b().nextButton.isFlying(), 5000);
					tap(b().nextButton.getCenter().x, b().nextButton.getCenter().y);
				}
			}
		}
		assertTrue("phase " + b().game.getPhase() + " tile " + b().game.getActivePlaettchen(), b().game.isPhase(1));
		assertTrue(b().game.getPlayerAt(1).getSiedlungenAufHand() < 40);
		// the scoring animation runs, then the score sheet leads back to the menu
		assertTrue(waitFor(() -> b().gameEndAnimationRunning, 20000));
		assertTrue(waitFor(() -> !b().gameEndAnimationRunning, 120000));
		assertEquals(1, MenuData.getUser("Player").anzSpiele);
		assertEquals(me.getPunkte(), MenuData.getUser("Player").anzPunkte);
		// the score sheet places its buttons when drawn: the screen is drawn as a phone does
		idle(1000);
		shot("target/score.png");
		Rectangle back = b().wertungsView.backRect;
		tapIn(b().wertungsView, 1, back.x + back.width / 2, back.y + back.height / 2);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
		// champions
		tap(720, 457);
		assertTrue(waitFor(() -> MenuMaster.curPage == 2, 20000));
	}

	/** From the menu into an offline game (seat 3 a KI too when three), until it is my turn. */
	static void startGame(Phone phone, boolean three) {
		phone.start();
		phone.tap(720, 345);
		assertTrue(phone.waitFor(() -> MenuMaster.curPage == 1, 20000));
		if (three)
			phone.tap(579, 575);
		phone.tap(785, 695);
		assertTrue(phone.waitFor(() -> MenuMaster.curPage == 6 && myTurn(), 90000));
		phone.idle(3000);
	}

	/** Opens the zoom bar, taps the mode at x in it, and waits until the bar has closed. */
	void chooseZoom(int x, int mode) {
		KingdomBuilderBoard.ZoomView zoom = b().zoomView;
		tap(zoom.getCenter().x, zoom.getCenter().y);
		assertTrue(waitFor(() -> zoom.open, 5000));
		idle(500);
		tapIn(zoom, zoom.scale, x, 94);
		assertEquals(mode, b().zoomMode);
		assertTrue(waitFor(() -> !zoom.open, 5000));
	}

	/** Zoom mode 1 (pinch) chosen before the board was touched: the first tap on a field builds. */
	@Test
	public void pinchZoomModeTakesTheFirstTap() {
		startGame(this, false);
		chooseZoom(191, 1);
		Player me = b().game.getPlayerAt(0);
		int before = me.getSiedlungenAufHand();
		Hexagon h = pick(me.getValidFields());
		JvPoint p = b().getPos(h.x, h.y, true);
		tap(p.x + (int) (19 * b().board.scale), p.y + (int) (22 * b().board.scale));
		assertTrue(waitFor(() -> me.getSiedlungenAufHand() < before, 5000));
	}

	/**
	 * A small landscape screen with three players scrolls the side panels sideways: dragging my tile
	 * onto the board scrolls nothing, and a drag down the left panels keeps them on the left.
	 */
	@Test
	public void sidePanelsScrollSidewaysOnlyWhileScrolling() {
		startGame(this, true);
		Player me = b().game.getPlayerAt(0);
		// a tile: build next to a location until one is taken
		for (int n = 0; n < 20 && me.getPlaettchen().isEmpty(); n++) {
			assertTrue(waitFor(() -> myTurn(), 120000));
			if (me.getSiedlungenToPlace() > 0 && me.getFreeSiedlung() != null) {
				Vector<Hexagon> v = me.getValidFields();
				Hexagon at = pick(v);
				for (Hexagon h : v)
					for (Hexagon o : h.getNeighbors())
						if (o.isOrtsfeld() && o.getPlaettchen() != null
								&& o.getNeighbors().stream().noneMatch(m -> m.getFigur() != null && m.getFigur().getOwner() == me))
							at = h;
				place(this, at);
			} else {
				waitFor(() -> !b().nextButton.isRevers() && !b().nextButton.isFlying(), 5000);
				tap(b().nextButton.getCenter().x, b().nextButton.getCenter().y);
			}
		}
		assertTrue(waitFor(() -> myTurn() && !me.getPlaettchen().isEmpty(), 120000));
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
		controller.configurationChange();
		idle(3000);
		assertEquals(2, b().uipsScrollMode);
		for (KingdomBuilderBoard.GraphObject g : b().locatedObjects)
			if ((g.getObj() & 0xff) == 2 && g.getId() == me.getPlaettchen().get(0).getId()) {
				JvPoint c = g.getCenter();
				drag(c.x, c.y, 400, 240);
				assertEquals(b().uipsScroll[0], b().uipsScrollValue);
				int left = b().board.getX() - 40;
				drag(left, 100, left, 450);
				assertTrue(b().uipsScrollValue < 400);
				return;
			}
		fail("no tile of mine on the screen");
	}
}
