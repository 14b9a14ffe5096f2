package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltatra.kingdombuilder.Phone;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;

import org.junit.Test;

/** Back during a game: refusing the cancel dialog keeps the game, confirming leaves it. */
public class CancelTest extends Phone {

	/** Taps the dialog's left (refuse) or right (confirm) button. */
	void answer(boolean confirm) {
		KingdomBuilderBoard.DialogView d = GameTest.b().dialogView;
		int x = d.getCenter().x + (confirm ? 70 : -100), y = d.getCenter().y + d.getHeight() / 2 - 30;
		tap(x, y);
	}

	@Test
	public void backAsksBeforeLeavingTheGame() {
		GameTest.startGame(this, false);
		command("back");
		assertTrue(waitFor(() -> GameTest.b().dialogView != null && GameTest.b().dialogView.isVisible(), 5000));
		answer(false);
		assertFalse(GameTest.b().dialogView.isVisible());
		idle(1000);
		assertEquals(6, MenuMaster.curPage);
		// the game goes on: a settlement is placed
		Player me = GameTest.b().game.getPlayerAt(0);
		assertTrue(GameTest.place(this, me.getValidFields().get(me.getValidFields().size() / 2)));
		command("back");
		assertTrue(waitFor(() -> GameTest.b().dialogView.isVisible(), 5000));
		answer(true);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 10000));
		// a cancelled game counts for nobody
		assertEquals(0, MenuData.getUser("Player").anzSpiele);
	}
}
