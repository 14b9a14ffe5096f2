package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.kingdombuilder.Phone;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MenuMaster;

import org.junit.Test;

/** The tutorial from the menu through every step, tapping what each step waits for, back to the menu. */
public class TutorialTest extends Phone {

	static KingdomBuilderTutorialBoard board() {
		return (KingdomBuilderTutorialBoard) MenuMaster.board;
	}

	static int step() {
		return board().currentStep;
	}

	/** Taps the centre of a hex, where the board draws it. */
	void tapHex(int x, int y) {
		JvPoint p = board().getPos(x, y, true);
		tap(p.x + board().board.co(23), p.y + board().board.co(24));
	}

	/** Taps the centre of the located object of that kind (2 tile, 4 next button) and id. */
	void tapObject(int kind, int id) {
		for (KingdomBuilderBoard.GraphObject o : board().locatedObjects)
			if ((o.getObj() & 0xff) == kind && (kind != 2 || o.getId() == id)) {
				tap(o.getCenter().x, o.getCenter().y);
				return;
			}
	}

	void openTutorial() {
		KingdomBuilderBoard before = MenuMaster.board;
		tap(720, 565); // Tutorial, the third menu button
		assertTrue(waitFor(() -> MenuMaster.curPage == 6 && MenuMaster.board != before && MenuMaster.board instanceof KingdomBuilderTutorialBoard
				&& step() == 0 && board().tgo.isVisible(), 60000));
	}

	/** Back, then a tap in the cancel dialog: left of x 100 it only closes, right of it on the bottom row it confirms. */
	void backAndTap(boolean confirm) {
		command("back");
		KingdomBuilderBoard.DialogView d = board().dialogView;
		assertTrue(d != null && d.isVisible());
		JvPoint c = d.getCenter();
		tap(c.x - d.getWidth() / 2 + (confirm ? 200 : 50), c.y + d.getHeight() / 2 - 30);
	}

	@Test
	public void runsThroughAllStepsAndBackToTheMenu() {
		start();
		openTutorial();
		backAndTap(false);
		assertEquals(6, MenuMaster.curPage);
		// a tap on the board beside the bubble is not its OK
		tap(200, 650);
		assertEquals(0, step());
		boolean sawLast = false;
		while (step() < Tutorial.STEPS) {
			final int s = step();
			int[] row = Tutorial.flow[s];
			KingdomBuilderTutorialGame game = (KingdomBuilderTutorialGame) board().game;
			sawLast |= s == Tutorial.STEPS - 1;
			if (row[Tutorial.FIELDS] >= 0) {
				if (s == 12) {
					// the next step's field is free for the player's terrain here, but not the marked one
					int x = Tutorial.flow[13][Tutorial.FIELDS], y = Tutorial.flow[13][Tutorial.FIELDS + 1];
					assertTrue(game.getPlayerAt(0).getValidFields().contains(game.getField()[y][x]));
					tapHex(x, y);
					assertEquals(12, step());
					assertEquals(KingdomBuilderGame.P_HAUPT, game.getPhase());
				}
				tapHex(row[Tutorial.FIELDS], row[Tutorial.FIELDS + 1]);
			} else if (row[Tutorial.PLAETTCHEN] >= 0) {
				tapObject(2, game.getPlayerAt(0).getPlaettchen().get(row[Tutorial.PLAETTCHEN]).getId());
			} else if (row[Tutorial.FIELDS] == -2) {
				// a step without bubble: the phone turned and back lays the board out anew
				command("rotate");
				command("rotate");
				tapObject(4, 0);
			} else {
				assertTrue("bubble of step " + s, waitFor(() -> board().tgo.isVisible(), 20000));
				JvPoint c = board().tgo.getCenter();
				tap(c.x, c.y + board().tgo.getHeight() / 2 - 25); // its OK button
			}
			assertTrue("step " + s + " waits", waitFor(() -> step() != s, 30000));
			idle(300);
		}
		assertTrue(sawLast);
		assertEquals(Tutorial.STEPS, step());
		// the score's Menu button leads back to the menu
		KingdomBuilderBoard.Wertung w = board().wertungsView;
		JvPoint c = w.getCenter();
		shot("target/tutorial-end.png"); // the screen is drawn, and with it the score's buttons
		assertTrue(w.backRect != null);
		tap(c.x + (int) ((w.backRect.x + w.backRect.width / 2 - w.getWidth() / 2) * w.scale),
				c.y + (int) ((w.backRect.y + w.backRect.height / 2 - w.getHeight() / 2) * w.scale));
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
		// a second tutorial, left with back and the dialog's OK
		openTutorial();
		backAndTap(true);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
	}
}
