package de.nornelin.server;

import de.nornelin.gen.IntVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A message: a list of values plus its wire bytes. A frame is three bytes of big-endian length
 * (the whole frame, these three included), the message type as an int, then each value as a
 * one-byte tag and its data.
 */
public class Vect extends Vector<Object> {

	private static final long serialVersionUID = 1L;

	private static final int NULL = 0, INT = 1, STRING = 2, BOOLEAN = 3, INTS = 4, STRINGS = 5,
			INT_VECTOR = 6, INTS2 = 7, ARRAY = 8, LIST = 9;

	/** The frame's bytes; only the first bc of them are valid. */
	public byte[] b = new byte[256];
	public int bc;

	public void putString(String s) {
		addElement(s);
	}

	public void putInt(int i) {
		addElement(i);
	}

	/**
	 * Makes room for minCapacity bytes in b, keeping its content. (It grows the byte buffer, not
	 * the list: the readers call it before they read a frame into b.)
	 */
	@Override
	public synchronized void ensureCapacity(int minCapacity) {
		if (b.length < minCapacity) {
			byte[] n = new byte[minCapacity];
			System.arraycopy(b, 0, n, 0, bc);
			b = n;
		}
	}

	/**
	 * Writes the frame of this message with the given type into b and bc.
	 */
	public synchronized void makeData(int type) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.write(new byte[3]);
			out.writeInt(type);
			for (Object o : this)
				write(out, o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		b = bytes.toByteArray();
		bc = b.length;
		// 0xffffff is what the readers take for a broken frame
		if (bc >= 0xffffff)
			throw new IllegalStateException("message too long: " + bc);
		b[0] = (byte) (bc >> 16);
		b[1] = (byte) (bc >> 8);
		b[2] = (byte) bc;
	}

	/**
	 * Reads the values of the frame in b (bc bytes) into this list, replacing its elements, and
	 * returns the message type.
	 */
	public synchronized int toVector() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 3, bc - 3));
		removeAllElements();
		int type = in.readInt();
		while (in.available() > 0)
			addElement(read(in));
		return type;
	}

	private static void write(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeByte(NULL);
		} else if (o instanceof Integer) {
			out.writeByte(INT);
			out.writeInt((Integer) o);
		} else if (o instanceof String) {
			out.writeByte(STRING);
			writeString(out, (String) o);
		} else if (o instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) o);
		} else if (o instanceof int[]) {
			out.writeByte(INTS);
			writeInts(out, (int[]) o);
		} else if (o instanceof String[]) {
			String[] a = (String[]) o;
			out.writeByte(STRINGS);
			out.writeInt(a.length);
			for (String s : a)
				write(out, s);
		} else if (o instanceof IntVector) {
			IntVector v = (IntVector) o;
			int[] a = new int[v.size()];
			for (int i = 0; i < a.length; i++)
				a[i] = v.elementAt(i);
			out.writeByte(INT_VECTOR);
			writeInts(out, a);
		} else if (o instanceof int[][]) {
			int[][] a = (int[][]) o;
			out.writeByte(INTS2);
			out.writeInt(a.length);
			for (int[] row : a)
				write(out, row);
		} else if (o instanceof Object[] || o instanceof List) {
			Object[] a = o instanceof List ? ((List<?>) o).toArray() : (Object[]) o;
			out.writeByte(o instanceof List ? LIST : ARRAY);
			out.writeInt(a.length);
			for (Object e : a)
				write(out, e);
		} else {
			throw new IllegalArgumentException("no wire form for " + o.getClass().getName());
		}
	}

	private static Object read(DataInputStream in) throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case NULL:
			return null;
		case INT:
			return in.readInt();
		case STRING:
			return readString(in);
		case BOOLEAN:
			return in.readBoolean();
		case INTS:
			return readInts(in);
		case INT_VECTOR:
			return new IntVector(readInts(in), 0);
		}
		Object[] a;
		switch (tag) {
		case STRINGS:
			a = new String[in.readInt()];
			break;
		case INTS2:
			a = new int[in.readInt()][];
			break;
		case ARRAY:
		case LIST:
			a = new Object[in.readInt()];
			break;
		default:
			throw new IOException("unknown value tag " + tag);
		}
		for (int i = 0; i < a.length; i++)
			a[i] = read(in);
		return tag == LIST ? new Vector<Object>(Arrays.asList(a)) : a;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] u = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(u.length);
		out.write(u);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] u = new byte[in.readInt()];
		in.readFully(u);
		return new String(u, StandardCharsets.UTF_8);
	}

	private static void writeInts(DataOutputStream out, int[] a) throws IOException {
		out.writeInt(a.length);
		for (int i : a)
			out.writeInt(i);
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = in.readInt();
		return a;
	}
}
