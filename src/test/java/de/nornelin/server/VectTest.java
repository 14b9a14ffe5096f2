/*
 * Tests the Vect wire format. Values written into a frame by makeData are read back by readFrame,
 * which mirrors the connection's read loop. Broken frames and values of an unknown kind must be
 * refused. A game state from getComplete must survive the round trip and rebuild an equal game
 * through setComplete. The game test first drives three KI seats, on a seeded random generator,
 * until a location tile is in use.
 */
package de.nornelin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

import de.nornelin.game.Hexagon;
import de.nornelin.game.KIPlayer;
import de.nornelin.game.KingdomBuilderGame;
import de.nornelin.game.Player;
import de.nornelin.gen.IntVector;

public class VectTest {

	/** Reads one frame as BSWConnection.run does and returns the message type. */
	private static int readFrame(InputStream in, Vect datahdl) throws IOException {
		datahdl.b[0] = (byte) in.read();
		datahdl.b[1] = (byte) in.read();
		datahdl.b[2] = (byte) in.read();
		// The three header bytes form a big-endian length; bytes 0x00 0x01 0x02 give 258.
		int length = ((datahdl.b[0] & 0xff) << 16) | ((datahdl.b[1] & 0xff) << 8) | (datahdl.b[2] & 0xff);
		// The length counts its own three header bytes, so anything below three cannot be a frame.
		assertTrue(length != 0x00ffffff && length >= 3);
		datahdl.bc = 3;
		datahdl.ensureCapacity(length + 3);
		// A single read may return fewer bytes than asked, so the loop continues until the whole
		// body after the header is in the buffer.
		for (int ptr = 0; ptr < length - 3;) {
			int n = in.read(datahdl.b, ptr + 3, length - 3 - ptr);
			if (n < 0)
				throw new EOFException();
			ptr += n;
		}
		// bc covers the whole frame so that toVector parses all of it and returns its type.
		datahdl.bc = length;
		return datahdl.toVector();
	}

	/** Sends v as BSWConnection.send does and reads it back from the bytes. */
	private static Vect roundTrip(int type, Vect v) throws IOException {
		v.makeData(type);
		Vect got = new Vect();
		// The stream is limited to bc because the buffer may be longer than the frame.
		assertEquals(type, readFrame(new ByteArrayInputStream(v.b, 0, v.bc), got));
		return got;
	}

	private static Vect vect(Vector<Object> values) {
		Vect v = new Vect();
		v.addAll(values);
		return v;
	}

	@Test
	public void everyKindOfValueComesBackFromTheStream() throws IOException {
		Vect v = new Vect();
		v.putString("GatherTool");
		v.putString("Grüße ünd §1");
		v.putString("");
		v.putInt(-3);
		v.addElement(Integer.MAX_VALUE);
		v.addElement(true);
		v.addElement(null);
		v.addElement(new int[] { 1, -2, 3 });
		v.addElement(new String[] { "a", null, "" });
		v.addElement(new IntVector(new int[] { 4, 0, 7 }, 5));
		v.addElement(new int[][] { { 1, 2 }, null, {} });
		v.addElement(new Object[] { 1, "x", new int[] { 9 }, null });
		Vector<Object> nested = new Vector<>(Arrays.asList(2, "y", false));
		v.addElement(nested);

		// two frames back to back on one stream, the same Vect sent twice as MenuMaster does
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The second makeData on the same Vect must again give a complete frame of the same
		// elements; both frames are checked against v below.
		v.makeData(20002);
		stream.write(v.b, 0, v.bc);
		v.makeData(7);
		stream.write(v.b, 0, v.bc);
		InputStream in = new ByteArrayInputStream(stream.toByteArray());
		Vect first = new Vect(), second = new Vect();
		assertEquals(20002, readFrame(in, first));
		assertEquals(7, readFrame(in, second));
		// No bytes may be left after the two frames.
		assertEquals(-1, in.read());

		assertTrue(Arrays.deepEquals(v.toArray(), first.toArray()));
		assertTrue(Arrays.deepEquals(v.toArray(), second.toArray()));
		// Array and vector kinds must come back as their own types, not only with equal contents.
		assertTrue(first.elementAt(8) instanceof String[]);
		assertTrue(first.elementAt(10) instanceof int[][]);
		assertEquals(nested, first.elementAt(12));
	}

	@Test
	public void malformedFramesAndValuesAreRefused() throws IOException {
		Vect v = new Vect();
		v.putString("cut short");
		v.makeData(1);
		Vect cut = new Vect(), badTag = new Vect();
		cut.b = v.b.clone();
		// The last two bytes are cut off, so decoding runs past the end and must throw
		// IOException.
		cut.bc = v.bc - 2;
		badTag.b = v.b.clone();
		badTag.bc = v.bc;
		badTag.b[7] = 99; // the first value's tag
		for (Vect r : new Vect[] { cut, badTag })
			try {
				r.toVector();
				fail();
			} catch (IOException expected) {
			}
		// Random is no kind of value the encoding knows, so makeData throws
		// IllegalArgumentException.
		v.setElementAt(new Random(), 0);
		try {
			v.makeData(1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gameStateSentOverTheWireRestoresTheGame() throws IOException {
		// A fixed seed makes the KI moves and the drawn state repeat on every run.
		KingdomBuilderGame.setRandGen(new Random(11));
		KingdomBuilderGame game = new KingdomBuilderGame();
		// joined as KingdomBuilderBoard.start joins seats, all three KI seats
		for (int i = 0; i < 3; i++) {
			Player p = game.addPlayer();
			p.setName("P" + i);
			p.setNameId("P" + i);
			p.setAvatar("av" + i);
		}
		game.initGame(new int[3], new int[4], 0, true);
		for (int i = 0; i < 3; i++) {
			game.setPlayerAt(new KIPlayer(game.getPlayerAt(i), i, i), i);
			game.setIsKiPlayerAt(true, i);
		}
		assertTrue(game.los());
		// driven as KingdomBuilderBoard.think drives KI seats, until a location tile is in use
		for (int step = 0; step < 3000 && game.getActivePlaettchen() == null; step++)
			for (int i = 0; i < 3; i++)
				((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(game, 6);
		// The cap of 3000 rounds bounds the loop; if no tile ever comes into use, this assertion
		// fails.
		assertTrue(game.getActivePlaettchen() != null);

		// the full state, and the view of a seat whose turn it is not (other cards hidden)
		for (int view : new int[] { -2, (game.getCurrentPlayer().getPos() + 1) % 3 }) {
			Vect sent = vect(game.getComplete(view));
			Vect got = roundTrip(700, sent);
			assertTrue(Arrays.deepEquals(sent.toArray(), got.toArray()));

			KingdomBuilderGame restored = new KingdomBuilderGame();
			restored.setComplete(got.toArray());
			// Serializing the restored game again must give the same array, so setComplete keeps
			// everything that getComplete writes.
			assertArrayEquals(game.getComplete(view).toArray(), restored.getComplete(view).toArray());
			// the board rebuilt from it: the same settlements and tiles where they were
			for (int y = 0; y < 20; y++)
				for (int x = 0; x < 20; x++) {
					Hexagon h = game.getField()[y][x], r = restored.getField()[y][x];
					// -1 stands for an empty hex, so that empty and occupied hexes compare without
					// a null check.
					assertEquals(h.getFigur() == null ? -1 : h.getFigur().getOwner().getPos(),
							r.getFigur() == null ? -1 : r.getFigur().getOwner().getPos());
					assertEquals(h.getPlaettchen() == null ? -1 : h.getPlaettchen().getId(),
							r.getPlaettchen() == null ? -1 : r.getPlaettchen().getId());
				}
			for (int i = 0; i < 3; i++)
				assertEquals(game.getPlayerAt(i).getPlaettchen().size(), restored.getPlayerAt(i).getPlaettchen().size());
		}
	}
}
