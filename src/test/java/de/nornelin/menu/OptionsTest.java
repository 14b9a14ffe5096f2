package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.kingdombuilder.Phone;

import org.junit.Test;

/** Page 3: quadrants in mode 8 and 16 and the scoring cards, used by the game started next. */
public class OptionsTest extends Phone {

	@Test
	public void quadrantsAndCardsGoIntoTheNextGame() {
		start();
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		tap(280, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 3, 10000));
		// mode 8: the second quadrant swiped to board 2
		drag(280, 400, 380, 400);
		idle(1000);
		drag(280, 400, 380, 400);
		assertTrue(waitFor(() -> MenuData.spiel.board[1] == 2, 10000));
		// mode 16 (each board as printed and turned): the first quadrant swiped to board 2 turned
		tap(312, 697);
		assertEquals(1, MenuData.spiel.boardSelMode);
		for (int i = 0; i < 3; i++) {
			drag(80, 400, 180, 400);
			idle(1000);
		}
		assertTrue(waitFor(() -> MenuData.spiel.board[0] == 4, 10000));
		// scoring cards: the first swiped to card 1, the third past it to card 3
		drag(500, 450, 600, 450);
		idle(1000);
		for (int i = 0; i < 2; i++) {
			drag(870, 450, 970, 450);
			idle(1000);
		}
		assertTrue(waitFor(() -> MenuData.spiel.cards[0] == 1 && MenuData.spiel.cards[2] == 3, 10000));
		tap(746, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 10000));
		tap(785, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 6, 30000));
		int[] q = MenuMaster.board.game.getQuadranten();
		// the game in mode 16: 4 is board 2 turned (-2), 2 is board 1 turned (-1)
		assertEquals(-2, q[0]);
		assertEquals(-1, q[1]);
		assertEquals(0, MenuMaster.board.game.getKingdomBuilderKarten()[0].getType());
		assertEquals(2, MenuMaster.board.game.getKingdomBuilderKarten()[2].getType());
	}
}
