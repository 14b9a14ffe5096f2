package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import de.daltatra.kingdombuilder.Phone;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.junit.Test;

/** A running game survives the activity being made anew and goes on; turning relays out. */
public class RecreateTest extends Phone {

	@Test
	public void theGameIsRestoredAndContinues() {
		start();
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		tap(785, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 6 && GameTest.myTurn(), 90000));
		KingdomBuilderBoard old = GameTest.b();
		Hexagon h = old.game.getPlayerAt(0).getValidFields().get(0);
		de.nornelin.gen.JvPoint p = old.getPos(h.x, h.y, true);
		tap(p.x + 19, p.y + 22);
		assertEquals(Player.ANZ_SIEDLUNGEN - 1, old.game.getPlayerAt(0).getSiedlungenAufHand());
		command("recreate");
		assertEquals(6, MenuMaster.curPage);
		assertNotSame(old, GameTest.b());
		Player me = GameTest.b().game.getPlayerAt(0);
		assertEquals(Player.ANZ_SIEDLUNGEN - 1, me.getSiedlungenAufHand());
		assertTrue(GameTest.b().game.getField()[h.y][h.x].getFigur() != null);
		// the restored game goes on: the next settlement is placed by a tap
		assertTrue(waitFor(GameTest::myTurn, 90000));
		int before = me.getSiedlungenAufHand();
		h = me.getValidFields().get(me.getValidFields().size() / 2);
		p = GameTest.b().getPos(h.x, h.y, true);
		tap(p.x + 19, p.y + 22);
		assertEquals(before - 1, me.getSiedlungenAufHand());
		// turning the phone lays the page out for 768x1024
		command("rotate");
		assertEquals(768, Nativ.screenDimensionWidth);
		assertEquals(6, MenuMaster.curPage);
		shot("/tmp/wt6-rotated.png");
	}
}
