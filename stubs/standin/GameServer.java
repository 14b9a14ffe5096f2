package standin;

import de.nornelin.game.KingdomBuilderGame;
import de.nornelin.game.KingdomBuilderGameListener;
import de.nornelin.game.Plaettchen;
import de.nornelin.game.Player;
import de.nornelin.server.Vect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the game server, for runs and tests; it is not the real server. It listens on a
 * port of this machine and speaks what the app's BSWConnection, Nativ.connectClient,
 * MenuMaster.receiveVect, OnlinePage, ChatField and KingdomBuilderBoard send and read, in the
 * project's Vect frames: greeting and login, chat channels, the last-game query, the search, and
 * matches that it runs on the project's KingdomBuilderGame.
 * <p>
 * Accounts: a name it does not know yet is registered with its password at its first login (the
 * app's account dialog only keeps name and password on the phone); later logins of that name need
 * the same password. Accounts can also be given as NAME:PASSWORD arguments.
 * <p>
 * Start: {@code java -cp ... standin.GameServer PORT [NAME:PASSWORD ...]}; the system property
 * {@code standin.settlements} sets the settlements per player (40 as in the app; 3 gives a match of
 * one round).
 */
public class GameServer implements Runnable {

	static final String GATHER = "KingdomBuilderGather";

	final ServerSocket server;
	final int settlements;
	final Map<String, String> accounts = new HashMap<>();
	final List<Session> sessions = new ArrayList<>();
	final Map<String, Set<Session>> channels = new HashMap<>();
	int matchCount = 0;

	public static void main(String[] args) throws IOException {
		GameServer s = new GameServer(Integer.parseInt(args[0]), Integer.getInteger("standin.settlements", 40));
		for (int i = 1; i < args.length; i++)
			s.accounts.put(args[i].split(":", 2)[0], args[i].split(":", 2)[1]);
		System.out.println("stand-in game server on 127.0.0.1:" + s.getPort());
		s.run();
	}

	/** Listens on the port (0: a free one) of the loopback address. */
	public GameServer(int port, int settlements) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		this.settlements = settlements;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void addAccount(String name, String password) {
		accounts.put(name, password);
	}

	/** Accepts connections on a thread of its own. */
	public GameServer start() {
		Thread t = new Thread(this, "stand-in game server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Stops listening and drops every connection, as a server that goes away. */
	public void stop() throws IOException {
		server.close();
		synchronized (this) {
			for (Session s : new ArrayList<>(sessions))
				s.close();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Session s = new Session(server.accept());
				synchronized (this) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "stand-in session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by stop
		}
	}

	static Vect vect(Object... values) {
		Vect v = new Vect();
		v.addAll(Arrays.asList(values));
		return v;
	}

	/** One connection: one seat of a phone. */
	class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		String name, lang = "de";
		boolean searching;
		int wanted;
		String group;
		Match match;
		int seat = -1;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void send(int type, Vect v) {
			try {
				v.makeData(type);
				out.write(v.b, 0, v.bc);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/** Reads frames as BSWConnection writes them: three bytes of length, then the rest. */
		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					Vect v = new Vect();
					in.readFully(v.b, 0, 3);
					int length = ((v.b[0] & 0xff) << 16) | ((v.b[1] & 0xff) << 8) | (v.b[2] & 0xff);
					v.ensureCapacity(length);
					in.readFully(v.b, 3, length - 3);
					v.bc = length;
					int type = v.toVector();
					synchronized (GameServer.this) {
						receive(this, type, v);
					}
				}
			} catch (IOException | RuntimeException e) {
				synchronized (GameServer.this) {
					leave(this);
				}
				close();
			}
		}
	}

	void receive(Session s, int type, Vect v) {
		if (type == 2) {
			// greeting: protocol, "", language, "", platform
			s.lang = (String) v.elementAt(2);
			s.send(1, vect("Stand-in game server, protocol " + v.elementAt(0)));
		} else if (type == 20) {
			String name = (String) v.elementAt(2), password = (String) v.elementAt(3);
			String known = accounts.putIfAbsent(name, password);
			if (known != null && !known.equals(password)) {
				s.send(20, vect(s.lang.equals("de") ? "Falsches Passwort für " + name + "." : "Wrong password for " + name + "."));
			} else {
				s.name = name;
				s.send(20, vect(""));
			}
		} else if (s.name == null) {
			// nothing else before a login
		} else if (type == 1) {
			command(s, (String) v.elementAt(0));
		} else if (type == 20000 && "LastGameTool".equals(v.elementAt(0))) {
			// tag, 0, 0, room, place: 10019 is "no last game"
			s.send(10019, vect("LastGameTool", 0, 0, "", -1));
		} else if (type == 20001 && "GatherTool".equals(v.elementAt(0))) {
			// tag, 0, -3, players wanted (-1 any), -1, -1 [, id shared by the seats of one phone]
			if (s.match != null)
				s.match.endChoice(s, 1);
			s.searching = true;
			s.wanted = (Integer) v.elementAt(3);
			s.group = v.size() > 6 ? (String) v.elementAt(6) : null;
			gather();
		} else if (type == 20002 && "GatherTool".equals(v.elementAt(0))) {
			s.searching = false;
			gather();
		} else if (type == 20001 && "SpielEndeTool".equals(v.elementAt(0)) && s.match != null) {
			// 1: back to the menu, 2: play again
			s.match.endChoice(s, (Integer) v.elementAt(1));
		} else if (type >= 700 && type <= 703 && s.match != null) {
			s.match.move(s, type, (Integer) v.elementAt(0), (Integer) v.elementAt(1));
		}
	}

	void command(Session s, String line) {
		String[] w = line.split(" ", 3);
		if (line.startsWith("/channel ")) {
			String channel = line.substring(9).trim();
			Set<Session> members = channels.computeIfAbsent(channel, k -> new LinkedHashSet<>());
			if (members.add(s))
				for (Session m : members)
					if (m != s)
						m.send(6, vect(channel, 1, s.name));
			s.send(3, vect("", channel));
			Vect list = vect(channel, 0);
			for (Session m : members)
				list.add(m.name);
			s.send(6, list);
			if (channel.equals(GATHER))
				gather();
		} else if (w[0].equals("/gtell") && w.length == 3 && channels.containsKey(w[1])) {
			for (Session m : channels.get(w[1]))
				m.send(2, vect(s.name + ": " + w[2], "C #" + w[1], s.name));
		} else if (w[0].equals("/tell") && w.length == 3) {
			for (Session m : sessions)
				if (w[1].equals(m.name) || m == s)
					m.send(2, vect(s.name + ": " + w[2], "", m == s ? w[1] : s.name));
		} else if (s.match != null && (line.equals("/masterreset") || line.equals("/accept") || line.equals("/refuse"))) {
			s.match.resetVote(s, line);
		} else if (line.equals("/manager") || line.startsWith("/join ") || line.startsWith("/game ")) {
			// no tables to manage or join here
		} else if (line.startsWith("/")) {
			s.send(1, vect("Unknown command: " + w[0]));
		} else {
			// a plain line goes to the match, or else to the channels one is in
			Set<Session> to = new LinkedHashSet<>();
			if (s.match != null)
				to.addAll(s.match.seats);
			else
				for (Set<Session> members : channels.values())
					if (members.contains(s))
						to.addAll(members);
			to.add(s);
			for (Session m : to)
				m.send(1, vect(s.name + ": " + line));
		}
	}

	void leave(Session s) {
		sessions.remove(s);
		for (Map.Entry<String, Set<Session>> c : channels.entrySet())
			if (c.getValue().remove(s))
				for (Session m : c.getValue())
					m.send(6, vect(c.getKey(), 2, s.name));
		if (s.match != null)
			s.match.endChoice(s, 1);
		if (s.searching) {
			s.searching = false;
			gather();
		}
	}

	/**
	 * Sends who searches to everyone logged in, then starts a match when enough searchers fit
	 * together: the seats of one phone (same id) go together, a number wanted must be met exactly,
	 * and searchers who take any number start from two players on.
	 */
	void gather() {
		Map<String, List<Session>> units = new LinkedHashMap<>();
		List<String> entries = new ArrayList<>();
		for (Session s : sessions)
			if (s.searching) {
				units.computeIfAbsent(s.group != null ? s.group : "#" + s.hashCode(), k -> new ArrayList<>()).add(s);
				entries.add(s.name + " (" + (s.wanted > 0 ? s.wanted : "?") + ")");
			}
		for (Session s : sessions)
			if (s.name != null)
				s.send(10002, vect("GatherTool", 0, 0, 0, 0, entries.toArray(new String[0])));
		List<List<Session>> list = new ArrayList<>(units.values());
		for (int i = 0; i < list.size(); i++) {
			List<Session> picked = new ArrayList<>(list.get(i));
			int want = picked.get(0).wanted;
			for (int j = i + 1; j < list.size(); j++) {
				List<Session> o = list.get(j);
				int w = o.get(0).wanted;
				if ((w == -1 || want == -1 || w == want) && picked.size() + o.size() <= Math.max(want, w > 0 ? w : 4)) {
					picked.addAll(o);
					want = Math.max(want, w);
				}
			}
			if (want > 0 ? picked.size() == want : picked.size() >= 2) {
				new Match(picked);
				gather();
				return;
			}
		}
	}

	/** A match: its seats and its own game, whose changes go to the phones. */
	class Match implements KingdomBuilderGameListener {
		final List<Session> seats;
		final String table = "KingdomBuilder-" + (++matchCount);
		KingdomBuilderGame game;
		int[] endState;
		String request = "";
		final Set<Session> accepted = new LinkedHashSet<>();

		Match(List<Session> seats) {
			this.seats = seats;
			for (int i = 0; i < seats.size(); i++) {
				Session s = seats.get(i);
				s.searching = false;
				s.match = this;
				s.seat = i;
				s.send(94, vect("KingdomBuilderBoard"));
			}
			newGame();
		}

		/** A new game for the seats still in the match. */
		void newGame() {
			seats.removeIf(s -> s.match != this);
			for (int i = 0; i < seats.size(); i++)
				seats.get(i).seat = i;
			Player.ANZ_SIEDLUNGEN = settlements;
			game = new KingdomBuilderGame();
			for (Session s : seats)
				game.addPlayer().setName(s.name);
			game.initGame(new int[3], new int[4], 0, true);
			game.los();
			game.addKingdomBuilderGameListener(this);
			endState = new int[6];
			request = "";
			accepted.clear();
			for (Session s : seats)
				view(s);
			tableState();
		}

		/** The seat's own view of the game (700), as KingdomBuilderBoard.getNioData case 0 reads it. */
		void view(Session s) {
			Vect v = vect("KingdomBuilderBoard");
			v.addAll(game.getComplete(s.seat));
			s.send(700, v);
		}

		/** UserGameTool: table, seat names, the pending request and this seat, per seat. */
		void tableState() {
			for (Session s : phones(false)) {
				Vect v = vect("UserGameTool", 1, table, "KingdomBuilder", seats.size());
				for (Session m : seats)
					v.add(m.match == this ? m.name : "");
				v.addAll(Arrays.asList(request, 0, s.seat, 0, 0, false));
				s.send(10003, v);
			}
		}

		/** The seats still in the match; the game's changes go to one a phone, as its seats share one board. */
		List<Session> phones(boolean onePerPhone) {
			List<Session> r = new ArrayList<>();
			Set<String> groups = new LinkedHashSet<>();
			for (Session s : seats)
				if (s.match == this && (!onePerPhone || s.group == null || groups.add(s.group)))
					r.add(s);
			return r;
		}

		List<Session> phones() {
			return phones(true);
		}

		boolean samePhone(Session a, Session b) {
			return a == b || (a.group != null && a.group.equals(b.group));
		}

		void toPhones(int type, Object[]... parts) {
			for (Session s : phones()) {
				Vect v = vect("KingdomBuilderBoard");
				for (Object[] p : parts)
					v.addAll(Arrays.asList(p));
				s.send(type, v);
			}
		}

		/** A terrain card that only the phone of its owner sees. */
		void card(int pos, int card) {
			for (Session s : phones())
				s.send(711, vect("KingdomBuilderBoard", -1, -1, pos, samePhone(s, seats.get(pos)) ? card : -1));
		}

		@Override
		public void gameEvent(KingdomBuilderGame g, int type, Object[] o, Object[] n) {
			switch (type) {
			case PLAYER_ADDED:
			case PLAYER_CHANGED:
			case ACTIVE_PLAETTCHEN_CHANGED:
			case ACTIVE_PLAETTCHEN_STATE_CHANGED:
			case RESET_GAME:
				toPhones(700 + type, n);
				break;
			case FIGUR_CHANGED:
			case GELAENDEKARTENSTAPEL_CHANGED:
				toPhones(700 + type, o, n);
				break;
			case CURRENTPLAYER_CHANGED:
				toPhones(706, o, n);
				// the phones run the turn change on their own game and draw a card there: set the
				// card of the player who finished (the new player's comes with its turn, 711)
				if ((Integer) o[0] > -1)
					card((Integer) o[0], game.getPlayerAt((Integer) o[0]).getGelaendeKarte());
				break;
			case GELAENDEKARTE_CHANGED:
				// a card drawn at the end of a turn is sent as -1: only its owner sees it
				if ((Integer) n[0] > -1 && (Integer) n[1] == -1)
					card((Integer) n[0], game.getPlayerAt((Integer) n[0]).getGelaendeKarte());
				else
					toPhones(711, o, n);
				break;
			default:
				// the phase (5) goes once a move, as it stands after it; settlement tiles (4)
				// follow on the phones from the placed settlement; points (9) and the end (10)
				// they count themselves
				break;
			}
		}

		/** A move of KingdomBuilderBoard.sendAction; only the seat whose turn it is may move. */
		void move(Session s, int type, int first, int second) {
			if (type == 700) {
				view(s);
				return;
			}
			Player p = game.getPlayerAt(s.seat);
			if (!game.isRunningGame() || game.getCurrentPlayer() != p)
				return;
			int phase = game.getPhase();
			if (type == 701) {
				game.selectField(p, first, second);
			} else if (type == 702) {
				game.weiter(p);
			} else if (type == 703) {
				Plaettchen selected = null;
				for (Plaettchen c : game.getPlaettchen())
					if (first > -1 && c.getId() == second && c.getType() == first)
						selected = c;
				game.activatePlaettchen(p, selected);
			}
			// a phone runs a placed settlement on to the end of the turn itself; a phase that
			// passed meanwhile would not match its own
			if (game.getPhase() != phase)
				toPhones(705, new Object[] { game.getPhase() });
		}

		/** /masterreset asks the others; when all of them /accept, the game starts anew. */
		void resetVote(Session s, String line) {
			if (line.equals("/masterreset") && request.isEmpty() && !game.isPhase(KingdomBuilderGame.P_SPIELENDE)) {
				request = "%" + (s.seat + 1) + s.name;
				accepted.clear();
				accepted.add(s);
				tableState();
			} else if (line.equals("/accept") && !request.isEmpty()) {
				accepted.add(s);
				if (accepted.containsAll(phones(false))) {
					game.removeKingdomBuilderGameListener(this);
					for (Session m : phones())
						m.send(10017, vect("SpielEndeTool"));
					newGame();
				}
			} else if (line.equals("/refuse") && !request.isEmpty()) {
				request = "";
				tableState();
			}
		}

		/** SpielEndeTool: 1 leaves the match, 2 asks to play again; all asking starts a new game. */
		void endChoice(Session s, int choice) {
			endState[s.seat] = choice == 2 ? 2 : 3;
			if (choice != 2)
				s.match = null;
			boolean again = phones(false).size() > 1;
			for (Session m : phones(false))
				again &= endState[m.seat] == 2;
			if (again) {
				game.removeKingdomBuilderGameListener(this);
				for (Session m : phones())
					m.send(10017, vect("SpielEndeTool"));
				newGame();
			} else {
				for (Session m : phones())
					m.send(10016, vect("SpielEndeTool", false, 0, endState.clone()));
			}
		}
	}
}
