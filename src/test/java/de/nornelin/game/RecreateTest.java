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
		GameTest.startGame(this, false);
		KingdomBuilderBoard old = GameTest.b();
		java.util.Vector<Hexagon> v = old.game.getPlayerAt(0).getValidFields();
		Hexagon h = v.get(v.size() / 2);
		assertTrue(GameTest.place(this, h));
		assertTrue(old.game.isKiPlayerAt(1));
		assertEquals("AI medium", old.game.getPlayerAt(1).getName());
		command("recreate");
		assertEquals(6, MenuMaster.curPage);
		assertNotSame(old, GameTest.b());
		Player me = GameTest.b().game.getPlayerAt(0);
		assertEquals(Player.ANZ_SIEDLUNGEN - 1, me.getSiedlungenAufHand());
		assertTrue(GameTest.b().game.getField()[h.y][h.x].getFigur() != null);
		// a KI seat keeps the name that it had, in English
		assertEquals("AI medium", GameTest.b().game.getPlayerAt(1).getName());
		// the restored game goes on: the next settlement is placed by a tap
		assertTrue(waitFor(GameTest::myTurn, 90000));
		idle(3000);
		assertTrue(GameTest.place(this, me.getValidFields().get(me.getValidFields().size() / 2)));
		// turning the phone lays the page out for 768x1024
		command("rotate");
		assertEquals(768, Nativ.screenDimensionWidth);
		assertEquals(6, MenuMaster.curPage);
	}
}
