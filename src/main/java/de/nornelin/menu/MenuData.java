/*
 * Static hub of the menu: it builds each page's component list, saves players and the last game
 * setup to two line-based files, reacts to page events and launches local, tutorial or online
 * games. setupPage(0) calls startUp, which starts one background thread and then loads data
 * through readData. writeData does nothing until that load has set setupDone. Shared static state
 * links the pages: the pickers on page 3 write spiel, online logins fill loginDone, and sendGather
 * and startGame read both. The background thread calls the board's think step while page 6 shows
 * an offline game.
 */
package de.nornelin.menu;

import de.nornelin.game.KiBuChatField;
import de.nornelin.game.KingdomBuilderBoard;
import de.nornelin.game.KingdomBuilderTutorialBoard;
import de.nornelin.game.Player;
import de.nornelin.gen.IntVector;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.ArrayList;
import java.util.Vector;

public class MenuData implements Runnable
{
	public static CTable table;
	/**
	 * Web view for page 4; event 6 on page 0 resets its URL before switching to page 4.
	 */
	public static CWebView webv;
	public static CWebView webv2;
	/**
	 * startUp replaces this only when it is null or no longer alive, so at most one menu thread
	 * runs at a time.
	 */
	public static Thread menuDataThread = null;
	/**
	 * playSample plays only while toggle is -1; event 4 on page 0 flips it between -1 and 1.
	 */
	public static CPlainButton sound;
	/**
	 * A toggle of -1 selects "de" and any other value selects "en", as event 5 on page 0 applies
	 * it.
	 */
	public static CPlainButton lang;
	public static String[] imgNames = new String[] { "menubg.jpg", "menubg2.jpg", "button1.png", "selb0.png", "selb1.png", "selb2.png",
			"enter.png", "av1.png", "av2.png", "av3.png", "av4.png", "av5.png", "av6.png", "av7.png", "av8.png", "av9.png", "av10.png",
			"bot0.png", "bot1.png", "bot2.png", "b0.png", "b1.png", "b2.png", "b3.png", "b4.png", "b5.png", "b6.png", "b7.png", "b8.png",
			"bosel0.png", "bosel1.png", "bosel2.png", "bosel3.png", "bosel4.png", "bosel5.png", "bosel6.png", "bosel7.png", "bosel8.png",
			"brsel1.png", "brsel2.png", "brsel3.png", "brsel4.png", "brsel5.png", "brsel6.png", "brsel7.png", "brsel8.png", "brsel9.png",
			"brsel10.png", "brsel11.png", "brsel12.png", "brsel13.png", "brsel14.png", "brsel15.png", "brsel16.png", "fischer_??.png",
			"haendler_??.png", "entdecker_??.png", "einsiedler_??.png", "buerger_??.png", "bergleute_??.png", "arbeiter_??.png",
			"ritter_??.png", "lords_??.png", "bauern_??.png", "frage.png", "back.png", "SoundOn.png", "SoundOff.png", "dialog.png",
			"okay.png", "create.png", "none.png", "button_de.png", "button_en.png", "butOnl0.png", "butOnl1.png", "butOnl2.png",
			"butOnl3.png", "selbo0.png", "selbo1.png", "edit.png", "delete.png", "okay2.png", "register.png", "typeSel0.png",
			"typeSel1.png", "info.png", "demo.png", "starter.png" };
	public static String[] sndNames = new String[] { "click.wav" };
	public static String[] fontNames = new String[] { "fontb" };
	/**
	 * Set by startGame, true only for gameMode 2; while it is true the background thread does not
	 * call think.
	 */
	public static boolean online = false;
	public static final boolean demoMode = false;
	/**
	 * Only the length is read here: startGame takes MenuMaster.backGrounds at index 6, one past
	 * these six entries.
	 */
	public static String[] background = new String[] { "menubg.jpg", "menubg2.jpg", "menubg2.jpg", "menubg2.jpg", "menubg2.jpg",
			"menubg2.jpg" };
	/**
	 * Current setup: board has 4 entries, cards 3, player and selection 4 each for local slots,
	 * and onlinePlayer and onlineSelection 4 each for online slots. readData replaces the whole
	 * object.
	 */
	public static MSpiel spiel = new MSpiel();
	public static boolean setupDone = false;
	/**
	 * readData puts entries with bot == -1 here and all others into userKI.
	 */
	public static Vector<MUser> user = new Vector<MUser>();
	public static Vector<MUser> userKI = new Vector<MUser>();
	public static SpielPage normalSpiel = new SpielPage();
	public static OnlinePage onlineSpiel = new OnlinePage();
	/**
	 * Picker references are kept so that receiveEvent can recompute their value lists after each
	 * change.
	 */
	public static CharChoose[] boardChoose = new CharChoose[4];
	public static CharChoose[] cardChoose = new CharChoose[3];
	/**
	 * Per-slot login flag, set by loginMessage and cleared when the background changes to page 0.
	 */
	public static boolean[] loginDone = new boolean[4];
	public static final int CLICK = 0;
	public static final int SELECT = 1;
	public static int workOn = CLICK;
	public static int zoomMode = 0;
	static int onlineError = 0;
	static String onlineErrorText = "";

	static void backGroundChanged(int oldPage, int newPage)
	{
		// Returning to page 0 drops every login flag, so online slots must log in again.
		if (newPage == 0)
			loginDone = new boolean[4];
	}

	/**
	 * Builds a fresh list for each page: 0 is the main menu and also loads data, 1 and 5 come from
	 * the local and online page objects, 2 is a table, 3 the board and card pickers, 4 a local web
	 * view and 500 a remote one. Page 7 only runs finished and gets an empty list, as does any
	 * unknown number.
	 */
	static ArrayList<Comps> setupPage(int pNr)
	{
		// startUp always calls readData, so each setup of page 0 reloads both files.
		if (pNr == 0)
			startUp();
		if (pNr == 7)
			finished();

		ArrayList<Comps> list = new ArrayList<Comps>();

		if (pNr == 0)
		{
			CButton spielen = new CButton();
			spielen.setPos(475, 290, 491, 114);
			spielen.setText("Spielen");
			list.add(spielen);
			CButton champions = new CButton();
			champions.setPos(475, 400, 491, 114);
			champions.setText("Champions");
			champions.disabled = false;
			list.add(champions);
			CButton tut = new CButton();
			tut.setPos(475, 510, 491, 114);
			tut.setText("Tutorial");
			list.add(tut);
			CButton online = new CButton();
			online.setPos(475, 620, 491, 114);
			online.setText("Online Spielen");
			online.disabled = false;
			list.add(online);

			sound = new CPlainButton();
			sound.setImage("SoundOn.png");
			sound.setImageToggle("SoundOff.png");
			sound.setPos(10, -58);
			sound.layer = 0;
			list.add(sound);

			lang = new CPlainButton();
			lang.setImage("button_en.png");
			lang.setImageToggle("button_de.png");
			lang.setPos(68, -58);
			lang.layer = 0;
			list.add(lang);

			CPlainButton info = new CPlainButton();
			info.setImage("info.png");
			info.setPos(126, -58);
			info.layer = 0;
			list.add(info);
		}

		if (pNr == 1)
		{
			// Replaces the list instead of adding to it.
			list = normalSpiel.create(1);
		}
		else if (pNr == 2)
		{
			CPlainButton back = new CPlainButton();
			back.setImage("back.png");
			back.setPos(5, 5);
			back.layer = 0;
			list.add(back);

			CFrame endBg = new CFrame();
			endBg.setPos(20, 290, 984, 458);
			list.add(endBg);

			table = new CTable();
			table.setPos(30, 300, 964, 438);
			list.add(table);
		}
		if (pNr == 3)
		{
			// Copies the saved mode so that picker ranges match it.
			boardMode = spiel.boardSelMode;
			CPlainButton back = new CPlainButton();
			back.setImage("back.png");
			back.setPos(5, 5);
			back.layer = 0;
			list.add(back);

			CFrame frameA = new CFrame();
			frameA.setPos(20, 308, 424, 344);
			list.add(frameA);
			for (int i = 0; i < 4; i++)
			{
				// Two-by-two grid: i = 3 gives x = 36 + 200 = 236 and y = 324 + 160 = 484.
				int x = 36 + i % 2 * 200;
				int y = 324 + i / 2 * 160;
				CharChoose cc = new CharChoose();
				// Mode 0 initialises pickers with 1 and offers values 0 to 8; any other mode uses
				// 3 and 0 to 16.
				cc.init(boardMode == 0 ? 1 : 3);
				cc.setPos(x, y);
				cc.setWerte(werteBo(spiel.board, i, boardMode == 0 ? 8 : 16));
				cc.setSel(spiel.board[i]);
				list.add(cc);
				boardChoose[i] = cc;
			}

			for (int i = 0; i < 3; i++)
			{
				CharChoose cc = new CharChoose();
				cc.init(2);
				// Card pickers sit at x 466, 652 and 838.
				cc.setPos(466 + i * 186, 324);
				cc.setWerte(werteCh(spiel.cards, i));
				cc.setSel(spiel.cards[i]);
				list.add(cc);
				cardChoose[i] = cc;
			}
			CButton okay = new CButton();
			okay.setPos(500, 640, 491, 114);
			okay.setText("Okay");
			list.add(okay);

			SelButton typeSel = new SelButton();
			typeSel.setPos(260, 660);
			typeSel.setSelButton("typeSel", 2);
			// Event 10 on page 3 changes this selection and boardMode together.
			typeSel.setSelected(boardMode);
			list.add(typeSel);
		}
		if (pNr == 4)
		{
			webv = new CWebView("index", "html");
			webv.setPos(0, 0, 1024, 768);
			list.add(webv);

			CPlainButton back = new CPlainButton();
			back.setImage("back.png");
			back.setPos(5, 5);
			back.layer = 0;
			list.add(back);
		}
		if (pNr == 5)
			list = onlineSpiel.create(5);

		else if (pNr == 500)
		{
			webv2 = new CWebView("http://games-publisher.example/games.aspx?ProductId=45", "");
			webv2.setPos(0, 0, 1024, 768);
			list.add(webv2);

			CPlainButton back = new CPlainButton();
			back.setImage("back.png");
			back.setPos(5, 5);
			back.layer = 0;
			list.add(back);
		}
		return list;
	}

	static int boardMode = 0;

	/**
	 * Reads users2 and then game2, each as a vector of lines. A first line "V:n" in a file of more
	 * than two lines sends parsing to readDataN; otherwise the file is read as fixed 7-line
	 * records. Any exception while parsing empties both user lists. The method then makes sure one
	 * human and the three default bots exist, and rebuilds spiel, falling back to defaults if
	 * game2 is missing or names an unknown player.
	 */
	public static void readData()
	{
		int version = -1;

		Vector<String> text = Nativ.readFile("users2");
		// The tag is honoured only when the file has more than two lines; otherwise version stays
		// -1.
		if (text.size() > 2)
		{
			if (text.elementAt(0).startsWith("V:"))
				version = Nativ.toInt(text.elementAt(0).substring(2));
		}
		user.clear();
		userKI.clear();
		try
		{
			if (version > -1)
			{
				readDataN(text);
			}
			else if (text.size() > 6)
			{
				// Old format: records of exactly 7 lines holding name, avatar, games, wins, elo,
				// bot and points. A trailing partial record throws, and the catch then clears both
				// lists.
				for (int i = 0; i < text.size(); i += 7)
				{
					MUser u = new MUser();
					u.name = text.elementAt(i + 0);
					u.avatar = Nativ.toInt(text.elementAt(i + 1));
					u.anzSpiele = Nativ.toInt(text.elementAt(i + 2));
					u.anzSiege = Nativ.toInt(text.elementAt(i + 3));
					u.elo = Nativ.toInt(text.elementAt(i + 4));
					u.bot = Nativ.toInt(text.elementAt(i + 5));
					u.anzPunkte = Nativ.toInt(text.elementAt(i + 6));
					if (u.bot == -1)
					{
						user.add(u);
					}
					else
						userKI.add(u);
				}
			}
		}
		catch (Exception e)
		{
			user.removeAllElements();
			userKI.removeAllElements();
		}
		// Guarantees at least one human, named by the current language.
		if (user.size() == 0)
		{
			MUser u = new MUser();
			u.name = MenuMaster.language.equals("de") ? "Spieler" : "Player";
			u.avatar = 1;
			u.bot = -1;
			user.add(u);
		}
		// Each bot is added only if its name is not found. Level i gets avatar i and elo 1000 +
		// 300·i, so "KI schwer" starts at 1600.
		String[] levels = new String[] { "leicht", "mittel", "schwer" };
		for (int i = 0; i < 3; i++)
		{
			if (getUser("KI " + levels[i]) == null)
			{
				MUser u = new MUser();
				u.name = "KI " + levels[i];
				u.avatar = i;
				u.bot = i;
				u.elo = 1000 + i * 300;
				userKI.add(u);
			}
		}

		boolean reset = false;
		spiel = new MSpiel();
		text = Nativ.readFile("game2");
		if (text.size() > 2)
		{
			for (int i = 0; i < 4; i++)
			{
				spiel.board[i] = i < text.size() ? Nativ.toInt(text.elementAt(i)) : 0;
			}
			for (int i = 0; i < 3; i++)
			{
				spiel.cards[i] = i + 4 < text.size() ? Nativ.toInt(text.elementAt(i + 4)) : 0;
			}
			for (int i = 0; i < 4; i++)
			{
				String pl = i + 7 < text.size() ? text.elementAt(i + 7) : "---";
				// writeData stores an empty name as "-+-+-"; that value and "---" both become
				// "---".
				if (pl.equals("-+-+-"))
					pl = "---";
				spiel.player[i] = pl;
				spiel.selection[i] = i + 11 < text.size() ? Nativ.toInt(text.elementAt(i + 11)) : 0;
				// A slot with a selection above 0 whose name matches no known user forces a full
				// reset.
				if (!pl.equals("---") && spiel.selection[i] > 0)
				{
					if (getUser(spiel.player[i]) == null)
						reset = true;
				}
			}
			if (text.size() > 15)
			{
				for (int i = 0; i < 4; i++)
				{
					String pl = i + 15 < text.size() ? text.elementAt(i + 15) : "---";
					if (pl.equals("-+-+-"))
						pl = "---";
					spiel.onlinePlayer[i] = pl;
					spiel.onlineSelection[i] = i + 19 < text.size() ? Nativ.toInt(text.elementAt(i + 19)) : 0;
					if (!pl.equals("---") && spiel.onlineSelection[i] > 0)
					{
						if (getUser(spiel.onlinePlayer[i]) == null)
							reset = true;
					}
				}
			}
			if (text.size() > 23)
			{
				spiel.boardSelMode = Nativ.toInt(text.elementAt(23));
			}
			if (text.size() > 24)
			{
				zoomMode = Nativ.toInt(text.elementAt(24));
			}
			else
			{
				// Screen size divided by density; a diagonal of 8.0 or more gives zoomMode 2. For
				// example, 1280×800 at density 160 gives 8.0 by 5.0, a diagonal of about 9.43, so
				// 2.
				float displayWidth = Nativ.getScreenWidth() / Nativ.getDensity();
				float displayHeight = Nativ.getScreenHeight() / Nativ.getDensity();
				double diagonal = Math.sqrt(displayHeight * displayHeight + displayWidth * displayWidth);
				if (diagonal >= 8.0)
					zoomMode = 2;
				else
					zoomMode = 0;
			}
		}
		else
			reset = true;

		// Defaults: slot 0 is the human name with selection 1, and slot 1 is userKI element 1 with
		// selection 2. On a first run that element is "KI mittel", the second bot added above.
		if (reset)
		{
			for (int i = 0; i < 4; i++)
			{
				spiel.board[i] = 0;
			}
			for (int i = 0; i < 3; i++)
			{
				spiel.cards[i] = 0;
			}
			for (int i = 0; i < 4; i++)
			{
				spiel.player[i] = "---";
				spiel.selection[i] = 0;
			}
			spiel.player[0] = MenuMaster.language.equals("de") ? "Spieler" : "Player";
			spiel.selection[0] = 1;
			spiel.player[1] = userKI.elementAt(1).getName();
			spiel.selection[1] = 2;
		}
	}

	public static void readDataN(Vector<String> text)
	{
		if (text.size() > 6)
		{
			int j = 0;
			int i = 1;
			MUser u = null;

			while (j + i < text.size())
			{
				switch (j)
				{
					case 0:
						u = new MUser();
						u.name = text.elementAt(j + i);
						break;
					case 1:
						u.avatar = Nativ.toInt(text.elementAt(j + i));
						break;
					case 2:
						u.anzSpiele = Nativ.toInt(text.elementAt(j + i));
						break;
					case 3:
						u.anzSiege = Nativ.toInt(text.elementAt(j + i));
						break;
					case 4:
						u.elo = Nativ.toInt(text.elementAt(j + i));
						break;
					case 5:
						u.bot = Nativ.toInt(text.elementAt(j + i));
						break;
					case 6:
						u.anzPunkte = Nativ.toInt(text.elementAt(j + i));
						break;
					case 7:
						u.onlineName = text.elementAt(j + i);
						break;
					case 8:
						u.onlinePwd = text.elementAt(j + i);
						break;
				}

				j++;
				// Tests the line after the field just read. With writeData's layout the terminator
				// is the record's tenth line, so j is 9 here and i advances by 10.
				if (text.elementAt(j + i).startsWith("--------"))
				{
					if (u.bot == -1)
					{
						user.add(u);
					}
					else
						userKI.add(u);
					i += j + 1;
					j = 0;
				}
			}
		}
	}

	/**
	 * Lists the values from 0 to max that picker sel may offer: 0 always, plus any value no other
	 * slot holds. For example, board {3,0,5,0}, sel 0 and max 8 give 0,1,2,3,4,6,7,8; 3 stays
	 * because it is sel's own value, while 5 is removed.
	 */
	public static int[] werteBo(int[] board, int sel, int max)
	{
		IntVector liste = new IntVector();
		for (int i = 0; i < max + 1; i++)
		{
			boolean taken = false;
			for (int j = 0; j < board.length; j++)
			{
				if (sel != j && i == board[j])
					taken = true;
			}
			if (i == 0 || !taken)
				liste.addElement(i);
		}
		return liste.getArray();
	}

	/**
	 * Same rule as werteBo for the card pickers, over the fixed range 0 to 10.
	 */
	public static int[] werteCh(int[] cards, int sel)
	{
		IntVector liste = new IntVector();
		for (int i = 0; i < 11; i++)
		{

			boolean taken = false;
			for (int j = 0; j < cards.length; j++)
			{
				if (sel != j && i == cards[j])
					taken = true;
			}
			if (i == 0 || !taken)
				liste.addElement(i);
		}
		return liste.getArray();
	}

	/**
	 * Nothing is written before startUp has loaded data, so defaults do not overwrite saved files.
	 * game2 gets the 25-line layout readData expects. users2 gets "V:1" and then 10-line records,
	 * humans first and bots with blank online fields.
	 */
	public static void writeData()
	{
		if (setupDone)
		{
			Vector<String> text = new Vector<String>();

			for (int i = 0; i < 4; i++)
				text.add("" + spiel.board[i]);
			for (int i = 0; i < 3; i++)
				text.add("" + spiel.cards[i]);
			for (int i = 0; i < 4; i++)
				text.add(spiel.player[i].length() == 0 ? "-+-+-" : spiel.player[i]);
			for (int i = 0; i < 4; i++)
				text.add("" + spiel.selection[i]);

			for (int i = 0; i < 4; i++)
				text.add(spiel.onlinePlayer[i].length() == 0 ? "-+-+-" : spiel.onlinePlayer[i]);
			for (int i = 0; i < 4; i++)
				text.add("" + spiel.onlineSelection[i]);

			text.add("" + spiel.boardSelMode);
			text.add("" + zoomMode);

			Nativ.writeText("game2", text);

			text = new Vector<String>();

			text.add("V:1");
			for (int i = 0; i < user.size(); i++)
			{
				MUser u = user.elementAt(i);
				text.add(u.name);
				text.add("" + u.avatar);
				text.add("" + u.anzSpiele);
				text.add("" + u.anzSiege);
				text.add("" + u.elo);
				text.add("" + u.bot);
				text.add("" + u.anzPunkte);
				text.add("" + u.onlineName);
				text.add("" + u.onlinePwd);
				text.add("--------");
			}
			for (int i = 0; i < userKI.size(); i++)
			{
				MUser u = userKI.elementAt(i);
				text.add(u.name);
				text.add("" + u.avatar);
				text.add("" + u.anzSpiele);
				text.add("" + u.anzSiege);
				text.add("" + u.elo);
				text.add("" + u.bot);
				text.add("" + u.anzPunkte);
				text.add("");
				text.add("");
				text.add("--------");
			}
			Nativ.writeText("users2", text);
		}
	}

	public static void startUp()
	{
		// The thread is created only once; readData runs on every call.
		if (menuDataThread == null || !menuDataThread.isAlive())
		{
			menuDataThread = new Thread(new MenuData());
			menuDataThread.start();
		}
		readData();
		setupDone = true;
	}

	/**
	 * While page 6 shows an offline game it calls the board's think every 200 ms, and otherwise it
	 * idles in 1 s steps. Nothing sets end, so the loop does not exit.
	 */
	@Override
	public void run()
	{
		boolean end = false;
		while (!end)
		{

			if (MenuMaster.curPage == 6 && !online)
			{
				MenuMaster.board.think();
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e)
				{

				}
			}
			else
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * Only when every slot with onlineSelection 1 has logged in, and at least one such slot
	 * exists, it sends one GatherTool message to each index from 0 to anz - 1 on channel 20001.
	 */
	static void sendGather()
	{
		int anz = 0;
		boolean allLoggedIn = true;
		for (int i = 0; i < 4; i++)
		{
			if (spiel.onlineSelection[i] == 1)
			{
				anz++;
				if (!loginDone[i])
					allLoggedIn = false;
			}
		}
		if (allLoggedIn && anz != 0)
		{
			// The id is the same for every message sent in this call and is attached only when anz
			// > 1.
			String id = "" + anz + "-" + System.currentTimeMillis() + "-" + (int) (Math.random() * 10000);
			System.err.println("Send GatherTool for " + anz + " local players and "
					+ (onlineSpiel.selectionButton.getSelected() > 0 ? (4 - onlineSpiel.selectionButton.getSelected()) : -1)
					+ " remote player.");
			for (int i = 0; i < anz; i++)
			{
				Vect v = new Vect();
				v.addElement("GatherTool");
				v.addElement(0);
				v.addElement(-3);
				// With selection s > 0 this field is anz + 4 - s; for example, anz 2 and s 1 give
				// 5. Selection 0 gives -1. The log line above prints 4 - s.
				v.addElement(
						onlineSpiel.selectionButton.getSelected() > 0 ? (anz + 4 - onlineSpiel.selectionButton.getSelected()) : -1);
				v.addElement(-1);
				v.addElement(-1);
				if (anz > 1)
					v.addElement(id);
				Nativ.sendData(i, 20001, v);
			}
		}
		else
			System.err.println("Could not send GatherTool.");
	}

	/**
	 * A message of length 0 or 1 counts as success. It marks slot nr, closes dialog 104 if it is
	 * open, requests LastGameTool on channel 20000, and sets onlineState 1 once every selected
	 * online slot is done. A longer message is shown in dialog 200.
	 */
	static void loginMessage(int nr, String message)
	{

		if (message.length() <= 1)
		{
			loginDone[nr] = true;
			if (MenuMaster.modalDialog != null && MenuMaster.modalDialog.pNr == 104)
				MenuMaster.delModalDialog();
			Vect vl = new Vect();
			vl.putString("LastGameTool");
			Nativ.sendData(nr, 20000, vl);
			boolean allDone = true;
			for (int i = 0; i < 4; i++)
			{
				if (spiel.onlineSelection[i] == 1)
				{
					if (!loginDone[i])
						allDone = false;
				}
			}
			if (allDone)
				MenuMaster.onlineState = 1;
		}
		else
		{
			MenuMaster.addModalDialog(200, MenuMaster.getText("Anmelden"), message);
		}
	}

	public static void playSample(String name)
	{
		if (sound.toggle == -1)
		{
			Nativ.playSample(name);
		}
	}

	public static boolean isOnline()
	{
		return online;
	}

	/**
	 * Destroys any previous board. gameMode 2 starts online play, 0 the tutorial and any other
	 * value a local game, each built by createFramework, construct(spiel), localInit, layout and
	 * runs. It returns true only when the online path passes the login check; the local paths
	 * switch to page 6 unless tuning is set and return false.
	 */
	public static boolean startGame(int gameMode)
	{
		if (MenuMaster.board != null)
			MenuMaster.board.destruct();
		online = gameMode == 2;
		if (online)
		{
			onlineError = 0;
			int anz = 0;
			for (int i = 0; i < 4; i++)
			{
				if (spiel.onlineSelection[i] == 1)
				{
					anz++;
				}
			}
			// Refuses with false if a selected slot among the first anz is already logged in.
			for (int i = 0; i < anz; i++)
			{
				if (spiel.onlineSelection[i] == 1)
				{
					if (loginDone[i])
						return false;
				}
			}
			MenuMaster.clearChats();
			MenuMaster.clearLastGameTool();
			// The settlement count is set before each board is built.
			Player.ANZ_SIEDLUNGEN = 40;
			MenuMaster.board = new KingdomBuilderBoard();
			KingdomBuilderBoard board = MenuMaster.board;
			board.createFramework(MenuMaster.backGrounds[background.length]);
			board.construct(spiel);
			board.localInit();
			board.layout();
			// Unlike the local paths, the online board is not started here.
			board.runs();
			System.err.println("Open connections");

			MenuMaster.addModalDialog(104);
			// Z 1001 keeps the dialog above the chat views at Z 1000.
			MenuMaster.modalDialog.setZ(1001);
			int missing = 0;
			// Counts selected slots that have no online name; any such slot shows dialog 109
			// instead of connecting.
			for (int i = 0; i < anz; i++)
			{
				MUser user = getUser(spiel.onlinePlayer[i]);
				if (spiel.onlineSelection[i] == 1 && user.onlineName.length() == 0)
				{
					missing++;
				}
			}
			if (missing == 0)
			{
				for (int i = 0; i < anz; i++)
				{
					MUser user = getUser(spiel.onlinePlayer[i]);
					if (spiel.onlineSelection[i] == 1)
					{
						int ok = 0;
						if (user.onlineName.length() == 0)
						{
							MenuMaster.addModalDialog(104);
						}
						else
							ok = Nativ.connectClient(i, user.onlineName, user.onlinePwd, MenuMaster.language);

						// A nonzero result from connectClient sets onlineError and skips the
						// channel join and chat setup.
						if (ok != 0)
						{
							onlineError = 1;
							onlineErrorText = "Keine Netzwerkverbindung moeglich.";
						}
						else
						{
							// Joins the gather channel and adds a hidden chat view centred on the
							// board frame.
							MenuMaster.sendString(i, "/channel KingdomBuilderGather");
							KiBuChatField chat = MenuMaster.getChat(i);
							chat.setFont("Helvetica");
							chat.setFontSize(18);
							chat.setChatColor(0);
							chat.setCenter(board.frame.width / 2, board.frame.height / 2);
							board.addView(chat);
							chat.setVisibleState(false);
							chat.setZ(1000);
						}
					}
					System.err.println(" Platz: " + i + " -- " + spiel.selection[i] + " " + spiel.player[i]);
				}
				return true;
			}
			else
			{
				MenuMaster.addModalDialog(109);
				return true;
			}
		}
		else
		{
			int[] sel = new int[4];
			if (gameMode == 0)
			{
				for (int i = 0; i < 4; i++)
				{
					sel[i] = spiel.selection[i];
					spiel.selection[i] = 0;
				}
				Player.ANZ_SIEDLUNGEN = 40;
				MenuMaster.board = new KingdomBuilderTutorialBoard();

				KingdomBuilderBoard board1 = MenuMaster.board;
				board1.createFramework(MenuMaster.backGrounds[background.length]);
				board1.construct(spiel);
				board1.localInit();
				board1.layout();
				board1.runs();
				board1.start();
				for (int i = 0; i < 4; i++)
				{
					spiel.selection[i] = sel[i];
				}
			}
			else
			{
				Player.ANZ_SIEDLUNGEN = 40;
				MenuMaster.board = new KingdomBuilderBoard();
				KingdomBuilderBoard board1 = MenuMaster.board;
				board1.createFramework(MenuMaster.backGrounds[background.length]);
				board1.construct(spiel);
				board1.localInit();
				board1.layout();
				board1.runs();
				board1.start();
			}
			if (!MenuMaster.tuning)
				MenuMaster.setPage(6);
		}
		return false;
	}

	public static void receiveEvent(int pNr, int c, int x, int y)
	{
		System.err.println("TheEvent: page " + pNr + " " + c + " " + y);
		// Code 107 with y 1 opens a store page in the browser; this branch returns for any y.
		if (c == 107)
		{
			if (y == 1)
			{
				Nativ.openBrowser(
						"https://itunes.apple.com/us/app/kingdom-builder/id581197776?l=" + MenuMaster.language + "&ls=1&mt=8");
			}
			return;
		}
		else if (pNr == 6 && c >= 900)
		{
			for (int i = 0; i < spiel.anzSpieler; i++)
			{
				if (spiel.onlineSelection[i] == 1)
				{
					Nativ.close(i);
				}
			}
			MenuMaster.modalAfter = 106;
			MenuMaster.setPage(0);
			return;
		}
		if (pNr == 3)
		{
			// Codes 2–5 set boards and 6–8 set cards. After each change every picker's list is
			// recomputed, so no value repeats across slots.
			if (c >= 2 && c < 6)
			{
				spiel.board[c - 2] = y;
				for (int i = 0; i < 4; i++)
				{
					boardChoose[i].setWerte(werteBo(spiel.board, i, boardMode == 0 ? 8 : 16));
				}
			}
			if (c >= 6 && c < 9)
			{
				spiel.cards[c - 6] = y;
				for (int i = 0; i < 3; i++)
				{
					cardChoose[i].setWerte(werteCh(spiel.cards, i));
				}
			}
			// Codes 0 and 9 save and return to page 1.
			if (c == 0 || c == 9)
			{
				writeData();
				MenuMaster.setPage(1);
				return;
			}
			else if (c == 10)
			{
				boardMode = y;
				spiel.boardSelMode = y;
				for (int i = 0; i < 4; i++)
				{
					boardChoose[i].init(boardMode == 0 ? 1 : 3);
				}
				for (int i = 0; i < 4; i++)
				{
					boardChoose[i].setWerte(werteBo(spiel.board, i, boardMode == 0 ? 8 : 16));

				}
			}
		}
		if (pNr == 0)
		{
			if (c == 4 && x == 0)
			{
				sound.toggle = sound.toggle == -1 ? 1 : -1;
			}
			else if (c == 5 && x == 0)
			{
				lang.toggle = lang.toggle == -1 ? 1 : -1;
				String nlang = lang.toggle == -1 ? "de" : "en";
				MenuMaster.setLanguage(nlang);
				for (int i = 0; i < MenuMaster.comps.size(); i++)
				{
					MenuMaster.comps.get(i).langChange(nlang);
				}
			}
			else
			{
				if (c == 2)
				{
					startGame(CLICK);
				}

				else if (c == 6)
				{
					webv.setUrl("index", "html");
					MenuMaster.setPage(4);
				}
				else if (c < 100)
					MenuMaster.setPage(c < 2 ? c + 1 : c + 2);

				table.repaint();
				table.refresh();
			}
		}
		if (pNr == 1)
		{
			normalSpiel.event(pNr, c, x, y);
		}
		if (pNr == 5)
		{
			onlineSpiel.event(pNr, c, x, y);
		}
		else if (pNr >= 1 && c < 1)
		{
			writeData();
			MenuMaster.setPage(0);
		}
		if (pNr == 4 && c == 1)
		{
			MenuMaster.setPage(0);
		}
	}

	/**
	 * Returns the userKI index of the first bot whose level equals sel, or 0 if none matches.
	 */
	static int getKI(int sel)
	{
		int cnt = 0;
		for (int i = 0; i < userKI.size(); i++)
		{
			if (userKI.elementAt(i).bot > -1)
			{
				if (userKI.elementAt(i).bot == sel)
					return i;
				else
					cnt++;
			}
		}
		return 0;
	}

	/**
	 * Returns the userKI index of the sel-th bot, counting from 0, or -1.
	 */
	static int getKIAt(int sel)
	{
		int cnt = 0;
		for (int i = 0; i < userKI.size(); i++)
		{
			if (userKI.elementAt(i).bot > -1)
			{
				if (cnt == sel)
					return i;
				else
					cnt++;
			}
		}
		return -1;
	}

	/**
	 * Returns the user index of the sel-th human, counting from 0, or -1.
	 */
	static int getUserAt(int sel)
	{
		int cnt = 0;
		for (int i = 0; i < user.size(); i++)
		{
			if (user.elementAt(i).bot == -1)
			{
				if (cnt == sel)
					return i;
				else
					cnt++;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the first human with this name, or -1.
	 */
	static int getUserAt(String name)
	{
		for (int i = 0; i < user.size(); i++)
		{
			if (user.elementAt(i).bot == -1)
			{
				if (user.elementAt(i).name != null && user.elementAt(i).name.equals(name))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Searches humans and then bots, and the last match wins, so a bot sharing a human's name is
	 * the one returned; gives null if no name matches.
	 */
	public static MUser getUser(String name)
	{
		MUser user = null;
		for (int i = 0; i < MenuData.user.size(); i++)
		{
			if (MenuData.user != null && MenuData.user.elementAt(i).getName() != null
					&& MenuData.user.elementAt(i).getName().equals(name))
				user = MenuData.user.elementAt(i);
		}
		for (int i = 0; i < userKI.size(); i++)
		{
			if (userKI != null && userKI.elementAt(i).getName() != null && userKI.elementAt(i).getName().equals(name))
				user = userKI.elementAt(i);
		}
		return user;
	}

	/**
	 * Removes the last human with this name; bots are not searched.
	 */
	public static void deleteUser(String name)
	{
		MUser user = null;
		for (int i = 0; i < MenuData.user.size(); i++)
		{
			if (MenuData.user != null && MenuData.user.elementAt(i).getName() != null
					&& MenuData.user.elementAt(i).getName().equals(name))
				user = MenuData.user.elementAt(i);
		}
		if (user != null)
			MenuData.user.remove(user);
	}

	/**
	 * Pushes spiel's slot selections back into the local page's buttons and sets every online slot
	 * to 0. For human slots nr is the index in user, falling back to normalSpiel.getLastUser().
	 * For bot slots it is the index in userKI, falling back to 1; any other slot uses 1.
	 */
	static void finished()
	{
		MSpiel sp = spiel;

		for (int i = 0; i < 4; i++)
		{
			int sel = sp.selection[i];
			int nr = 1;
			if (sel == 1)
			{
				nr = getUserAt(sp.player[i]);
				if (nr == -1)
					nr = normalSpiel.getLastUser();
			}
			if (sel == 2)
			{
				nr = userKI.indexOf(getUser(sp.player[i]));
				if (nr == -1)
					nr = 1;
			}
			normalSpiel.slotSelect(sel, i, nr);
			normalSpiel.selBut[i].setSelected(sel);
			onlineSpiel.slotSelect(0, i, nr);
			onlineSpiel.selBut[i].setSelected(0);
		}
	}
}
