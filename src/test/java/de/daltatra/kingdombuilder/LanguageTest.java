package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.menu.CButton;
import de.nornelin.menu.Comps;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 2, language: the button switches German and English for the menu, the dialogs, the board's
 * texts and the card images, and the choice holds across pages. A text without a key stays itself.
 */
public class LanguageTest extends Phone {

	@Test
	public void languageButtonSwitchesMenuDialogsBoardAndCards() throws Exception {
		start();
		assertEquals("en", MenuMaster.language);
		assertEquals("Play|Champions|Tutorial|Play online|", labels(0));
		// options: the first card for the first slot, the second for the second
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		tap(280, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 3, 20000));
		drag(500, 450, 560, 450);
		assertTrue(waitFor(() -> MenuData.spiel.cards[0] == 1, 10000));
		drag(690, 450, 750, 450);
		assertTrue(waitFor(() -> MenuData.spiel.cards[1] == 2, 10000));
		tap(745, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		command("back");
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));

		tap(92, 734);
		assertEquals("de", MenuMaster.language);
		assertEquals("Spielen|Champions|Tutorial|Online spielen|", labels(0));
		assertEquals("haendler_de.png", card(1));
		assertEquals("fischer_de.png", card(0));
		// a text whose key has no entry is shown as it is
		assertEquals("Neuling", MenuMaster.getText("Neuling"));

		// the seats in German, the dialog for too few players, then the game
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
		assertEquals("Optionen|Spielen|", labels(1));
		tap(469, 575); // the second seat empty
		tap(780, 695);
		Object dialog = get(MenuMaster.class, null, "modalDialog");
		assertEquals("Zu wenige Spieler", get(dialog.getClass(), dialog, "head"));
		tap(255, 270);
		tap(329, 575); // the second seat a KI again
		tap(780, 695);
		assertTrue(waitFor(() -> MenuMaster.curPage == 6, 30000));
		String[] bubbles = (String[]) get(MenuMaster.board.getClass(), MenuMaster.board, "dialogBubbles");
		assertTrue(bubbles[0].startsWith("Spiel abbrechen?"));
		assertTrue(MenuMaster.board.game.getPlayerAt(1).getName().startsWith("KI "));
		Object cardsView = MenuMaster.board.getKartenView();
		assertTrue(waitFor(() -> ((de.nornelin.gen.Image[]) get(cardsView.getClass(), cardsView, "karten"))[2] != null, 10000));
		for (de.nornelin.gen.Image img : (de.nornelin.gen.Image[]) get(cardsView.getClass(), cardsView, "karten"))
			assertTrue(img.name, img.name.endsWith("_de.png"));
		// leaving is taken in the human's turn (sendAction drops actions in a KI turn)
		assertTrue(waitFor(() -> !MenuMaster.board.game.getActivePlayer().isKI(), 60000));
		command("back");
		tap(567, 418);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));

		assertEquals("de", MenuMaster.language);
		assertEquals("Spielen|Champions|Tutorial|Online spielen|", labels(0));
		tap(92, 734);
		assertEquals("en", MenuMaster.language);
		assertEquals("Play|Champions|Tutorial|Play online|", labels(0));
		assertEquals("haendler_en.png", card(1));
	}

	/** On a screen narrower than 480 the buttons at the bottom shrink towards the left corner. */
	@Test
	@Config(qualifiers = "w320dp-h480dp-port-mdpi")
	public void languageButtonOnANarrowScreen() {
		try {
			start();
			assertEquals("en", MenuMaster.language);
			tap(61, 458); // the 48x48 button at 68, -58 scaled by 320/480
			assertEquals("de", MenuMaster.language);
		} finally {
			controller.pause().stop().destroy();
			MenuMaster.comps.clear(); // a later start in this fork builds the pages anew
		}
	}

	/** The labels of the page's buttons. */
	private String labels(int page) {
		StringBuilder sb = new StringBuilder();
		for (Comps c : MenuMaster.comps)
			if (c.page == page && c instanceof CButton)
				sb.append(get(CButton.class, c, "text")).append('|');
		return sb.toString();
	}

	/** The image the card slot shows. */
	private String card(int slot) {
		return (String) ((List<?>) get(MenuData.cardChoose[slot].getClass(), MenuData.cardChoose[slot], "imgs"))
				.get(MenuData.cardChoose[slot].getSelected());
	}

	/** Reads a field the app keeps to its package. */
	private static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
