/*
 * Swipeable picker showing one image per page, for avatars, bots, character cards or users. off is
 * the horizontal scroll offset in pixels, and off / w is the page. down and move drag it; up sets
 * a target offset ziel and arms snap. ticker eases off toward ziel and, on arrival, stores the
 * page in selected and sends event 1 with that page's value, so it must be called repeatedly for a
 * swipe to settle.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * Steuert die Charakterauswahl, Boteauswahl oder Avatarauswahl
 */

public class CharChoose extends Comps {

	/**
	 * With mode 2, werte holds user indices and avatare holds the image index per page; otherwise
	 * werte indexes imgs directly.
	 */
	private int charMode;

	public CharChoose() {

	}

	int drag = 0;
	int start = 0;
	int off = 0;
	int startOff = 0;
	int ziel = 0;
	Vector<String> imgs = new Vector<String>();
	/**
	 * -1 when idle; up sets it non-negative so the next arrival in ticker reports the selection.
	 */
	int snap = -1;
	int type = 0;
	int selected = 0;
	int[] werte = new int[0];
	int[] avatare = new int[0];

	public void down(int x, int y, int pointer, int button) {
		startOff = off;
		drag = x;
		start = y;
	}

	public void draw(Object g) {
		// x is the position within the page and v is the page. For example, w 210 and off 250 give
		// v 1 and x 40, so page 2 is drawn at -170 and page 1 at 40.
		int x = off % w;
		long v = off / w;

		if ((int) v + 1 < werte.length) {
			if (x >= 0) {
				Nativ.drawImage(g, charMode == 2 ? imgs.get(avatare[(int) v + 1]) : (imgs.get(werte[(int) v + 1])), 0
						- w + x, 0, w, h);
			}
		}
		if (v >= 0 && v < werte.length) {
			if (x >= 0) {
				Nativ.drawImage(g, charMode == 2 ? imgs.get(avatare[(int) v]) : (imgs.get(werte[(int) v])), 0 + x, 0,
						w, h);
			} else {
				Nativ.drawImage(g, charMode == 2 ? imgs.get(avatare[(int) v]) : (imgs.get(werte[(int) v])), 0 + x, 0,
						w, h);
			}
		}

	}

	/**
	 * Quintic ease-out: returns b + b2 * (1 - (1 - f/d)^5), e.g. f at half of d with b 0 and b2
	 * 100 gives 96.
	 */
	int ease(double f, double b, double b2, double d) {
		f /= d;
		double e2 = f * f * f * f * f;
		double res = e2 + -5 * f * f * f * f + 10 * f * f * f + -10 * f * f + 5 * f;
		return (int) (b + res * b2);
	}

	public int getAvatar() {
		return avatare[selected];
	}

	public int getIndex() {
		return selected;
	}

	public int getSelected() {
		// Clamps an index left stale after werte shrank, e.g. index 5 with three values becomes 2.
		if (selected >= werte.length)
			selected = werte.length - 1;
		return werte[selected];
	}

	/**
	 * Resets off to page 0 but leaves selected unchanged.
	 */
	public void init(int type) {

		this.type = type;

		if (type == 0) {
			this.imgs.add("none.png");
			for (int i = 1; i <= 10; i++) {
				this.imgs.add("av" + i + ".png");
			}
			werte = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		}
		if (type == 1) {

			{
				this.imgs.clear();
				this.imgs.add("bosel0.png");
				this.imgs.add("bosel1.png");
				this.imgs.add("bosel2.png");
				this.imgs.add("bosel3.png");
				this.imgs.add("bosel4.png");
				this.imgs.add("bosel5.png");
				this.imgs.add("bosel6.png");
				this.imgs.add("bosel7.png");
				this.imgs.add("bosel8.png");
				werte = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
			}
		}
		if (type == 2) {
			{
				this.imgs.clear();
				this.imgs.add("frage.png");
				this.imgs.add("fischer_" + MenuMaster.language + ".png");
				this.imgs.add("haendler_" + MenuMaster.language + ".png");
				this.imgs.add("entdecker_" + MenuMaster.language + ".png");
				this.imgs.add("einsiedler_" + MenuMaster.language + ".png");
				this.imgs.add("buerger_" + MenuMaster.language + ".png");
				this.imgs.add("bergleute_" + MenuMaster.language + ".png");
				this.imgs.add("arbeiter_" + MenuMaster.language + ".png");
				this.imgs.add("ritter_" + MenuMaster.language + ".png");
				this.imgs.add("lords_" + MenuMaster.language + ".png");
				this.imgs.add("bauern_" + MenuMaster.language + ".png");
				werte = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
			}
		}
		if (type == 3) {
			{
				this.imgs.clear();
				this.imgs.add("bosel0.png");
				this.imgs.add("brsel1.png");
				this.imgs.add("brsel2.png");
				this.imgs.add("brsel3.png");
				this.imgs.add("brsel4.png");
				this.imgs.add("brsel5.png");
				this.imgs.add("brsel6.png");
				this.imgs.add("brsel7.png");
				this.imgs.add("brsel8.png");
				this.imgs.add("brsel9.png");
				this.imgs.add("brsel10.png");
				this.imgs.add("brsel11.png");
				this.imgs.add("brsel12.png");
				this.imgs.add("brsel13.png");
				this.imgs.add("brsel14.png");
				this.imgs.add("brsel15.png");
				this.imgs.add("brsel16.png");
				werte = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,16 };
			}
		}
		off = 0;

	}

	@Override
	public void langChange(String lang) {

		if (type < 1) {

			MenuMaster.triggerEvent(this, 1, werte[selected]);

		}
		super.langChange(lang);
	}

	public void move(int x, int y, int pointer, int button) {
		off = startOff + (x - drag);
		System.err.println("MoveIt: " + off);
		repaint();
	}

	public void setCharMode(int mode, int char1) {

		charMode = mode;

		// Mode -1 gives one blank page, mode 0 three bot pages, mode 1 pages for avatars 1 to 10,
		// and mode 2 one page per stored user, or a single page when there are none.
		if (mode == -1) {
			this.imgs.removeAllElements();
			this.imgs.add("none.png");
			werte = new int[1];
		}
		if (mode == 0) {
			this.imgs.removeAllElements();
			this.imgs.add("bot0.png");
			this.imgs.add("bot1.png");
			this.imgs.add("bot2.png");
			werte = new int[] { 0, 1, 2 };
		}
		if (mode == 1) {
			this.imgs.removeAllElements();
			this.imgs.add("none.png");
			for (int i = 1; i <= 10; i++) {
				this.imgs.add("av" + i + ".png");
			}
			werte = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		}
		if (mode == 2) {
			this.imgs.removeAllElements();
			this.imgs.add("none.png");
			for (int i = 1; i <= 10; i++) {
				this.imgs.add("av" + i + ".png");
			}
			if (MenuData.user.size() == 0) {
				werte = new int[1];
			} else {
				werte = new int[MenuData.user.size()];
				avatare = new int[MenuData.user.size()];
				for (int i = 0; i < MenuData.user.size(); i++) {
					werte[i] = i;
					avatare[i] = MenuData.user.elementAt(i).avatar;
				}
			}
		}

		setSel(char1);

	}

	public void setPos(int x, int y) {
		// The size depends on type, so init must run first: type 0 is 210x210, type 1 190x153,
		// type 3 175x153, and others 175x290.
		super.setPos(x, y, type == 0 ? 210 : (type == 1 ? 190 : 175), type == 0 ? 210 : (type == 1 ? 153
				: (type == 3 ? 153 : 290)));
	}

	public void setSel(int charSelected) {

		int ind = 0;
		// Keeps the last page whose value matches; with no match, selected stays as before.
		for (int i = 0; i < werte.length; i++) {
			if (charSelected == werte[i]) {
				ind = i;

				selected = ind;
			}

		}

		// Jumps without animation, e.g. page 3 at w 210 sets off and ziel to 630.
		ziel = selected * w;
		off = ziel;
		repaint();
	}

	public void setWerte(int[] u) {
		// Remembers the selected value so the new pages reselect it by value rather than by index.
		int selectedValue = getSelected();
		werte = new int[u.length];
		if (charMode == 2)
			avatare = new int[u.length];
		for (int i = 0; i < u.length; i++) {
			werte[i] = u[i];
			if (charMode == 2)
				avatare[i] = MenuData.user.elementAt(u[i]).avatar;
		}

		setSel(selectedValue);
	}

	public void ticker() {

		int old = off;
		// Integer division makes this true within 3 pixels of ziel on either side; snap then takes
		// the page from off, not from up.
		if ((off - ziel) / 4 == 0) {
			// Wenn angekommen
			off = ziel;

			if (snap > -1) {
				snap = off / w;
				selected = snap;
				MenuMaster.triggerEvent(this, 1, werte[snap]);
				snap = -1;
			}

		}
		if (off > ziel) {
			// Otherwise off moves a quarter of the remaining gap per tick, e.g. off 0 toward ziel
			// 210 goes 52, 91, 120.
			off -= (off - ziel) / 4;
		}
		if (off < ziel) {
			off += (ziel - off) / 4;
		}

		if (old != off) {
			repaint();
		}

	}

	public void up(int x, int y, int pointer, int button) {

		int dropPage = (startOff + (x - drag)) / w;

		System.err.println("v: " + dropPage + " das" + (startOff + (x - drag)));

		// A release left of page 0 keeps the old ziel and arms no snap, so ticker slides back
		// without an event.
		if (dropPage > 0 || startOff + (x - drag) >= 0) {

			// Keeps dropPage + 1 a valid page for a right drag.
			if (dropPage >= werte.length - 1) {
				dropPage = werte.length - 1 - 1;
			}

			// Nach links oder nach rechts
			if (x - drag < 0) {
				// Left drag settles on page dropPage, right on dropPage + 1; e.g. w 210, start 210: +50 gives
				// 420, -50 gives 0.
				ziel = w * dropPage;
			}
			if (x - drag >= 0) {
				ziel = (dropPage + 1) * w;
			}

			snap = dropPage;
		}

	}

}
