/*
 * Draws a ranking table of users. Every draw rebuilds a shared sorted list from MenuData's human
 * and bot users, then paints a header row and zeilen data rows with columns placed by percentage
 * widths.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * Tabelle mit Userdaten e.g. in der Highscoreliste
 */

public class CTable extends Comps {

	/**
	 * Column widths in percent of the table width, summing to 100; column 0 holds the avatar.
	 */
	static int[] spalten = { 2, 50, 12, 12, 12, 12 };
	/**
	 * Static, so all tables share and rebuild the same list.
	 */
	static Vector<MUser> user = new Vector<MUser>(); // Aktuelle User für die Side
	Vector<Vector<String>> tab = new Vector<Vector<String>>();
	int zeilen = 10;
	/**
	 * Untranslated header keys; heads holds their current translations, refreshed in the
	 * constructor and in langChange.
	 */
	String[] headsO = { "", "Name", "Spiele", "Siege", "Punkte", "ELO" };
	String[] heads = { "", "Name", "Spiele", "Siege", "Punkte", "ELO" };

	public CTable() {

		for (int i = 0; i < heads.length; i++) {

			heads[i] = MenuMaster.getText(headsO[i]);

		}
	}

	/**
	 * Insertion sort: each user goes before the first entry it compares greater than (compareTo
	 * must return exactly 1), otherwise at the end. Ties therefore keep input order, and humans
	 * precede equal bots.
	 */
	public void calcTable() {
		user.clear();
		for (int cnt = 0; cnt < MenuData.user.size(); cnt++) {
			int index = -1;
			MUser u = MenuData.user.elementAt(cnt);
			for (int i = 0; i < user.size(); i++) {
				MUser u1 = user.elementAt(i);
				int vgl = u.compareTo(u1);
				if (vgl == 1) {
					// größer
					index = i;
					break;
				}
			}
			if (index == -1) {
				user.addElement(u);
			} else {
				user.insertElementAt(u, index);
			}

		}

		for (int cnt = 0; cnt < MenuData.userKI.size(); cnt++) {
			int index = -1;
			MUser u = MenuData.userKI.elementAt(cnt);
			for (int i = 0; i < user.size(); i++) {
				MUser u1 = user.elementAt(i);
				int vgl = u.compareTo(u1);
				if (vgl == 1) {
					// größer
					index = i;
					break;
				}
			}
			if (index == -1) {
				user.addElement(u);
			} else {
				user.insertElementAt(u, index);
			}

		}
	}

	public void draw(Object g) {
		calcTable();
		// The header and the zeilen rows share the height, e.g. h 440 gives rows of 40.
		int ht = h / (zeilen + 1);
		int x = 0;

		Nativ.setColor(g, 0, 0, 0, 0.5);
		Nativ.fillRect(g, 0, 0, w, ht);
		Nativ.setColor(g, 1.0, 1.0, 1.0, 1.0);
		for (int i = 0; i < spalten.length; i++) {
			// x sums the preceding widths, so with w 800 the Name column starts at 16 and Spiele
			// at 416, plus a 4 pixel inset.
			Nativ.drawString(g, "Helvetica", 24, heads[i], 0 + w * x / 100 + 4, 5, w * spalten[i] / 100, ht);
			x += spalten[i];
		}

		for (int n = 1; n <= zeilen; n++) {
			Nativ.setColor(g, 1, 1, 1, 0.25);
			if (n % 2 == 0) {
				Nativ.setColor(g, 1, 1, 1, 0.5);
			}
			Nativ.fillRect(g, 0, 0 + ht * n, w, ht);
			x = 0;

			Nativ.setColor(g, 0.0, 0.0, 0.0, 1.0);
			// Rows past the end of the list stay as empty stripes.
			if (n - 1 < user.size()) {
				MUser u = user.elementAt(n - 1);
				for (int i = 0; i < spalten.length; i++) {
					String tx = "";
					if (i == 1)
						tx = "" + (u.bot > -1 ? MenuMaster.getText(u.name) : u.name);
					if (i == 2)
						tx = u.anzSpiele + "";
					if (i == 3)
						tx = u.anzSiege + "";
					if (i == 4)
						tx = u.anzPunkte + "";
					if (i == 5)
						tx = u.elo + "";
					if (i == 0) {
						Nativ.drawImage(g, u.getAvatarImg(), 0 + w * x / 100 + 4, 0 + ht * n, ht, ht);
					} else {
						Nativ.drawString(g, "Helvetica", 20, tx, 0 + w * x / 100 + 4, 0 + ht * n + 5, w * spalten[i] / 100,
								ht);
					}
					x += spalten[i];
				}

			}

		}

	}

	public void langChange(String lang) {
		for (int i = 0; i < heads.length; i++) {

			heads[i] = MenuMaster.getText(headsO[i]);

		}
		super.langChange(lang);
	}

}
