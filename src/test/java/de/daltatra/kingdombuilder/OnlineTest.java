package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.nornelin.game.Hexagon;
import de.nornelin.game.KingdomBuilderBoard;
import de.nornelin.game.KingdomBuilderGame;
import de.nornelin.game.Player;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.menu.CDialog;
import de.nornelin.menu.Comps;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.NativNetworking;
import de.nornelin.server.Vect;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import standin.GameServer;

/**
 * Online play with two human seats on one phone against the stand-in game server: accounts,
 * login, search, a match of one round (3 settlements each) to its end and back; then the server
 * goes away (lost connection), and a new one refuses one seat's password.
 */
public class OnlineTest extends Phone {

	static boolean dialog(int nr) {
		try {
			for (Comps c : new ArrayList<>(MenuMaster.comps))
				if (c instanceof CDialog && c.pNr == nr && c.page == MenuMaster.curPage)
					return true;
		} catch (RuntimeException e) {
			// the menu thread changed the list meanwhile
		}
		return false;
	}

	/** The scoring has slid in: its beige sides and the brown Menu button are on the screen. */
	boolean scoresShown() {
		View decor = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		return (b.getPixel(160, 660) & 0xffffff) == 0xe0cda5 && (b.getPixel(880, 660) & 0xffffff) == 0xe0cda5
				&& (b.getPixel(300, 700) & 0xffffff) == 0x785028;
	}

	/** The account dialog of a seat (its Edit button): name and password, OK. */
	void account(int seat, String name, String password) {
		tap(217 + seat * 250, 484);
		tap(500, 160);
		type(name);
		tap(500, 210);
		type(password);
		tap(558, 381);
	}

	/** Where a field's centre is on the screen, as the board maps its map coordinates. */
	JvPoint screen(KingdomBuilderBoard b, int x, int y) {
		JvPoint s0 = b.getPos(0, 0, true), m0 = b.getPos(0, 0, false);
		double sx = (b.getPos(2, 0, true).x - s0.x) / (double) (b.getPos(2, 0, false).x - m0.x);
		double sy = (b.getPos(0, 2, true).y - s0.y) / (double) (b.getPos(0, 2, false).y - m0.y);
		JvPoint m = b.getPos(x, y, false);
		return new JvPoint((int) (s0.x + sx * (m.x + 23 - m0.x)), (int) (s0.y + sy * (m.y + 24 - m0.y)));
	}

	/** The current player places one settlement on a field its card allows (a first tap may zoom). */
	void placeOne() {
		KingdomBuilderGame game = MenuMaster.board.getGame();
		Player p = game.getCurrentPlayer();
		int placed = p.getLocatedSiedlungen().size();
		for (int i = 0; i < 5 && p.getLocatedSiedlungen().size() == placed; i++) {
			Hexagon h = p.getValidFields().get(0);
			JvPoint s = screen(MenuMaster.board, h.getX(), h.getY());
			tap(s.x, s.y);
			waitFor(() -> p.getLocatedSiedlungen().size() > placed, 3000);
		}
		assertEquals(placed + 1, p.getLocatedSiedlungen().size());
	}

	@Test
	public void matchOnOnePhoneThenLostConnectionThenRefusedLogin() throws Exception {
		GameServer server = new GameServer(0, 3).start();
		System.setProperty("gameserver.host", "127.0.0.1");
		System.setProperty("gameserver.port", "" + server.getPort());
		start();
		// a second player profile (page 1, "+" of seat 1), then both seats human on page 5
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 10000));
		tap(218, 484);
		tap(503, 310);
		type("Dana");
		tap(558, 381);
		tap(28, 28);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 10000));
		tap(720, 675);
		assertTrue(waitFor(() -> MenuMaster.curPage == 5, 10000));
		tap(97, 575);
		tap(347, 575);
		account(0, "carol", "right");
		account(1, "dana", "pw");
		tap(780, 695);
		assertTrue(waitFor(() -> MenuData.loginDone[0] && MenuData.loginDone[1], 20000));
		// search: the two seats of this phone ask for any number of players and make the match
		tap(812, 528);
		assertTrue(waitFor(() -> MenuMaster.curPage == 6 && MenuMaster.board.getGame().isRunningGame(), 20000));
		KingdomBuilderGame game = MenuMaster.board.getGame();
		assertEquals(2, game.getAnzMitspieler());
		int first = game.getCurrentPlayer().getPos();
		for (int i = 0; i < 3; i++)
			placeOne();
		// the server took the last move, ended the turn and the other seat moves now
		assertTrue(waitFor(() -> game.getCurrentPlayer().getPos() != first, 10000));
		for (int i = 0; i < 3; i++)
			placeOne();
		assertTrue(waitFor(() -> game.isPhase(KingdomBuilderGame.P_SPIELENDE), 10000));
		// the scoring shows its Menu button once the end has been counted up; it leads back
		assertTrue(waitFor(this::scoresShown, 60000));
		tap(307, 710);
		assertTrue(waitFor(() -> MenuMaster.curPage == 5, 10000));

		// the server goes away: connection lost, back on the main menu
		server.stop();
		assertTrue(waitFor(() -> MenuMaster.curPage == 0 && dialog(106), 20000));
		idle(1500);
		tap(255, 271);
		assertFalse(dialog(106));

		// a new server knows dana with another password: her login is refused, carol's not
		GameServer second = new GameServer(0, 3);
		second.addAccount("dana", "other");
		second.start();
		System.setProperty("gameserver.port", "" + second.getPort());
		tap(720, 675);
		assertTrue(waitFor(() -> MenuMaster.curPage == 5, 10000));
		tap(780, 695);
		assertTrue(waitFor(() -> dialog(200) && MenuData.loginDone[0], 20000));
		assertFalse(MenuData.loginDone[1]);
		tap(255, 271);
		tap(28, 28);
		tap(28, 28);
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 10000));
		second.stop();
	}

	/**
	 * NativNetworking on loopback (its port 9999): a client made while no server listens stays
	 * unconnected and is made again later; a server made anew after disconnect sends to a client
	 * from its connect callback.
	 */
	@Test
	public void nativNetworkingReconnectsAndSendsOnConnect() {
		List<String> got = new CopyOnWriteArrayList<>();
		NetClientListener client = (co, peerId, data) -> got.add(new String(data, 12, 2));
		NativNetworking c = new NativNetworking(), s = new NativNetworking();
		c.create(client);
		assertEquals("", c.getPeerId());
		c.send("", new byte[0]);
		NetServerListener server = new NetServerListener() {
			public void receiveData(Object co, String peerId, byte[] data) {
			}

			public void clientDidConnect(Object sv, String peerId) {
				Vect v = new Vect();
				v.putString("hi");
				v.makeData(1);
				s.send(peerId, Arrays.copyOf(v.b, v.bc));
			}
		};
		s.createServer(server);
		s.disconnect();
		// the old server's socket lets go of the port only once its accept thread has ended
		assertTrue(waitFor(() -> {
			try (ServerSocket free = new ServerSocket(9999)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 5000));
		s.createServer(server);
		c.create(client);
		assertTrue(waitFor(() -> got.size() == 1, 5000));
		assertEquals("hi", got.get(0));
		c.disconnect();
		s.disconnect();
	}
}
