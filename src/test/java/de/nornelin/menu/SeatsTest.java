package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.daltatra.kingdombuilder.Phone;

import org.junit.Test;

/** Page 1: the four seats, a new profile, deleting it, and the two refusals to start. */
public class SeatsTest extends Phone {

	boolean dialog(int nr) {
		return MenuMaster.modalDialog != null && MenuMaster.modalDialog.pNr == nr;
	}

	@Test
	public void seatsProfilesAndTheChecksBeforeAGame() {
		start();
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		// seat 3 becomes a KI (medium), a swipe on its picture makes it hard
		tap(579, 575);
		assertEquals(2, MenuData.spiel.selection[2]);
		assertEquals("KI mittel", MenuData.spiel.player[2]);
		drag(600, 380, 700, 380);
		assertTrue(waitFor(() -> "KI schwer".equals(MenuData.spiel.player[2]), 10000));
		// a new profile on seat 1: "+", avatar 2, name typed, okay
		tap(218, 486);
		drag(450, 170, 560, 170);
		idle(1000);
		tap(500, 310);
		type("Anna");
		tap(560, 382);
		assertTrue(waitFor(() -> MenuData.getUser("Anna") != null, 10000));
		assertEquals(2, MenuData.getUser("Anna").avatar);
		assertEquals("Anna", MenuData.spiel.player[0]);
		// delete it: dialog 108, okay; the seat becomes a KI
		tap(218, 302);
		assertTrue(waitFor(() -> dialog(108), 5000));
		tap(255, 271);
		assertNull(MenuData.getUser("Anna"));
		assertEquals(2, MenuData.spiel.selection[0]);
		// no human seat: dialog 101
		tap(785, 695);
		assertTrue(waitFor(() -> dialog(101), 5000));
		tap(255, 271);
		assertEquals(1, MenuMaster.curPage);
		// a human alone: dialog 102
		tap(149, 575);
		tap(719, 575);
		tap(469, 575);
		assertEquals(1, MenuData.spiel.selection[0]);
		assertEquals(0, MenuData.spiel.selection[1]);
		tap(785, 695);
		assertTrue(waitFor(() -> dialog(102), 5000));
		assertEquals(1, MenuMaster.curPage);
	}
}
