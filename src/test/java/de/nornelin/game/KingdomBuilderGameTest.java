package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class KingdomBuilderGameTest {

	private KingdomBuilderGame game;

	@Before
	public void seed() {
		KingdomBuilderGame.setRandGen(new Random(7));
		game = new KingdomBuilderGame();
	}

	/** Players joined and started as KingdomBuilderBoard.start does, without KI seats. */
	private void startHumans(int count, int[] cards) {
		for (int i = 0; i < count; i++)
			game.addPlayer().setName("P" + i);
		game.initGame(cards, new int[4], 0, true);
		assertTrue(game.los());
	}

	/** Places one settlement of the current player on the first field its card allows. */
	private void placeOne() {
		Player p = game.getCurrentPlayer();
		Hexagon h = p.getValidFields().get(0);
		assertTrue(game.selectField(p, h.getX(), h.getY()));
	}

	@Test
	public void kiPlayersPlayAWholeGame() {
		for (int i = 0; i < 3; i++)
			game.addPlayer().setName("KI" + i);
		game.initGame(new int[3], new int[4], 0, true);
		for (int i = 0; i < game.getAnzMitspieler(); i++) {
			KIPlayer ki = new KIPlayer(game.getPlayerAt(i), i, i);
			game.setPlayerAt(ki, i);
			game.setIsKiPlayerAt(true, i);
		}
		assertTrue(game.los());
		// driven as KingdomBuilderBoard.think drives the KI seats
		for (int step = 0; step < 20000 && !game.isPhase(KingdomBuilderGame.P_SPIELENDE); step++)
			for (int i = 0; i < game.getAnzMitspieler(); i++)
				((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(game, 6);
		assertTrue(game.isPhase(KingdomBuilderGame.P_SPIELENDE));

		boolean someoneEmpty = false;
		for (int i = 0; i < game.getAnzMitspieler(); i++) {
			Player p = game.getPlayerAt(i);
			someoneEmpty |= p.getFreeSiedlung() == null;
			int expected = 0;
			for (Vector<Object> castle : p.getPointDetaills(game, p))
				expected += (Integer) castle.get(0);
			for (Card card : game.getKingdomBuilderKarten())
				expected += card.calcPoints(game, p);
			assertEquals(expected, p.getPunkte());
		}
		assertTrue(someoneEmpty);
	}

	@Test
	public void settlementOnlyWhereTheTerrainCardAllows() {
		startHumans(2, new int[3]);
		Player p = game.getCurrentPlayer();
		int card = p.getGelaendeKarte();
		Hexagon wrong = null;
		for (Hexagon[] row : game.getField())
			for (Hexagon h : row)
				if (wrong == null && h.isEmpty() && !h.isType(card))
					wrong = h;
		assertFalse(game.selectField(p, wrong.getX(), wrong.getY()));
		// the other seat may not place during this turn
		Player other = game.getPlayerAt(1 - p.getPos());
		Hexagon right = p.getValidFields().get(0);
		assertFalse(game.selectField(other, right.getX(), right.getY()));

		assertTrue(game.selectField(p, right.getX(), right.getY()));
		assertEquals(p, right.getFigur().getOwner());
		// once a settlement stands, the next must be next to it where the card allows
		boolean besideFree = false;
		for (Hexagon n : right.getNeighbors())
			besideFree |= n.isType(card) && n.isEmpty();
		for (Hexagon h : p.getValidFields()) {
			assertTrue(h.isType(card) && h.isEmpty());
			assertTrue(!besideFree || right.getNeighbors().contains(h));
		}
		placeOne();
		placeOne();
		// three settlements done, no tile: the turn passed by itself
		assertEquals(1 - p.getPos(), game.getCurrentPlayer().getPos());
	}

	@Test
	public void locationTileIsTakenAndUsedNextTurn() {
		startHumans(2, new int[3]);
		Player p = game.getCurrentPlayer();
		Hexagon beside = null;
		Hexagon location = null;
		for (Hexagon[] row : game.getField())
			for (Hexagon h : row)
				if (location == null && h.isOrtsfeld() && h.getPlaettchen() != null)
					for (Hexagon n : h.getNeighbors())
						if (beside == null && n.isEmpty() && n.getType() <= 4) {
							beside = n;
							location = h;
						}
		p.setGelaendeKarte(beside.getType());
		assertTrue(game.selectField(p, beside.getX(), beside.getY()));
		assertEquals(1, p.getPlaettchen().size());
		Plaettchen tile = p.getPlaettchen().get(0);
		assertTrue(location.isValidPlaettchen(tile));
		// gained this turn: it cannot be used before the next one
		assertTrue(tile.isUsed());
		assertFalse(game.activatePlaettchen(p, tile));
		placeOne();
		placeOne();
		if (game.getCurrentPlayer() == p)
			assertTrue(game.weiter(p));
		placeOne();
		placeOne();
		placeOne();
		assertEquals(p, game.getCurrentPlayer());

		assertFalse(tile.isUsed());
		assertTrue(game.activatePlaettchen(p, tile));
		assertTrue(game.isPhase(KingdomBuilderGame.P_SONDERAKTION));
		for (int i = 0; i < 2 && !tile.isUsed(); i++) {
			Hexagon h = tile.getValidFields(game, p).get(0);
			assertTrue(game.selectField(p, h.getX(), h.getY()));
		}
		assertTrue(tile.isUsed());
		assertTrue(game.isPhase(KingdomBuilderGame.P_HAUPT));
	}

	@Test
	public void scoringCardsCountTheirSettlements() {
		// card IDs are 1-based: fishermen, miners, workers
		startHumans(2, new int[] { Card.FISCHER + 1, Card.BERGLEUTE + 1, Card.ARBEITER + 1 });
		Player p = game.getPlayerAt(0);
		int fischer = 0, bergleute = 0, arbeiter = 0;
		for (Hexagon[] row : game.getField())
			for (Hexagon h : row) {
				if (h.getType() > 4 || !h.isEmpty() || p.getFreeSiedlung() == null || (h.getX() + h.getY()) % 3 != 0)
					continue;
				boolean water = false, mountain = false, special = false;
				for (Hexagon n : h.getNeighbors()) {
					water |= n.isType(Hexagon.WASSER);
					mountain |= n.isType(Hexagon.BERG);
					special |= n.isType(Hexagon.BURG) || n.isOrtsfeld();
				}
				assertTrue(h.addFigur(p.getFreeSiedlung()));
				fischer += water ? 1 : 0;
				arbeiter += special ? 1 : 0;
				bergleute += mountain ? 1 : 0;
			}
		Card[] cards = game.getKingdomBuilderKarten();
		assertEquals(fischer, cards[0].calcPoints(game, p));
		assertEquals(bergleute, cards[1].calcPoints(game, p));
		assertEquals(arbeiter, cards[2].calcPoints(game, p));
		assertEquals(0, cards[0].calcPoints(game, game.getPlayerAt(1)));
	}

	@Test
	public void gameEndsWhenTheRoundOfAnEmptyHandIsOver() {
		startHumans(2, new int[3]);
		int start = game.getStartSpieler();
		Player first = game.getPlayerAt(start);
		Player second = game.getPlayerAt(1 - start);
		// the start player runs out of settlements in this turn
		while (first.getSiedlungen().size() > 1)
			first.getSiedlungen().remove(0);
		placeOne();
		assertNull(first.getFreeSiedlung());
		assertEquals(second, game.getCurrentPlayer());
		assertFalse(game.isPhase(KingdomBuilderGame.P_SPIELENDE));
		// the round is finished: the second seat still gets its turn
		while (game.getCurrentPlayer() == second && !second.pflichtzugDone())
			placeOne();
		// with a tile in hand the turn waits for the player to pass
		if (!game.isPhase(KingdomBuilderGame.P_SPIELENDE))
			assertTrue(game.weiter(second));
		assertTrue(game.isPhase(KingdomBuilderGame.P_SPIELENDE));
		for (int i = 0; i < 2; i++) {
			Player p = game.getPlayerAt(i);
			int castles = 0;
			for (Vector<Object> c : p.getPointDetaills(game, p))
				castles += (Integer) c.get(0);
			int cards = 0;
			for (Card card : game.getKingdomBuilderKarten())
				cards += card.calcPoints(game, p);
			assertEquals(castles + cards, p.getPunkte());
		}
		assertNotNull(game.getKingdomBuilderKarten()[2]);
	}

	@Test
	public void deserialisedGamePlaysWithoutListeners() throws Exception {
		startHumans(2, new int[3]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(game);
		}
		game = (KingdomBuilderGame) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		placeOne();
		assertEquals(2, game.getCurrentPlayer().getSiedlungenToPlace());
	}

	@Test
	public void lordsRatingCountsEveryMissingQuadrant() {
		startHumans(2, new int[] { Card.LORDS + 1, 0, 0 });
		Player p = game.getPlayerAt(0);
		// a settlement in the first quadrant, at the corner where the four quadrants meet
		Hexagon h = game.getField()[9][9];
		for (int i = 8; !h.isGelaende(); i--)
			h = game.getField()[i][i];
		assertEquals(0, h.getQuadrant());
		assertTrue(h.addFigur(p.getFreeSiedlung()));
		// without the card's own value only the distances to the three quadrants left are rated
		p.targetCardBaseValues[Card.LORDS] = 0;
		int rating = game.getKingdomBuilderKarten()[0].calcPoints(game, h, p, true, null);
		// the search reaches 10 fields, so each quadrant in reach adds at least 900 / 10
		assertTrue("" + rating, rating >= 3 * 90);
	}

	@Test
	public void hardKiRatesTheBestCompassArea() {
		for (int i = 0; i < 2; i++)
			game.addPlayer().setName("P" + i);
		// quadrants without the harbour location, so no second area layer
		game.initGame(new int[] { Card.EINSIEDLER + 1, Card.LORDS + 1, Card.BAUERN + 1 }, new int[] { 1, 2, 3, 5 }, 0, true);
		KIPlayer ki = new KIPlayer(game.getPlayerAt(0), 0, 2);
		int best = 0;
		for (int[] row : ki.startBonus)
			for (int v : row)
				best = Math.max(best, v);
		// 300 for the castles beside it, 600 from each compass card for all four quadrants, 400 for
		// being the best compass area
		assertEquals(300 + 2 * 600 + 400, best);
	}
}
