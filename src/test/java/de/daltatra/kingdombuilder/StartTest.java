package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.menu.MenuMaster;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void opensOnTheMainMenuAndPlayLeadsToTheSeats() {
		start();
		assertEquals(0, MenuMaster.curPage);
		// the first of the four menu buttons, where page 0 draws it
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 10000));
	}
}
