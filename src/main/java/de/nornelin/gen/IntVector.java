package de.nornelin.gen;

import java.io.Serializable;
import java.util.Random;

/**
 * A growable list of ints; part of the serializable game state.
 */
public class IntVector implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int[] data;
	private int count;
	private int capacityIncrement;

	public IntVector() {
		this(10);
	}

	public IntVector(int capacity) {
		data = new int[Math.max(capacity, 1)];
	}

	/**
	 * A list of size elements whose values are not known (0), growing by capacityIncrement.
	 */
	public IntVector(int size, int capacityIncrement) {
		this(size);
		count = size;
		this.capacityIncrement = capacityIncrement;
	}

	/**
	 * A list holding a copy of values, growing by capacityIncrement.
	 */
	public IntVector(int[] values, int capacityIncrement) {
		this(values.length);
		System.arraycopy(values, 0, data, 0, values.length);
		count = values.length;
		this.capacityIncrement = capacityIncrement;
	}

	public int size() {
		return count;
	}

	/** A copy of the elements as an array of length size(). */
	public int[] getArray() {
		int[] ret = new int[count];
		System.arraycopy(data, 0, ret, 0, count);
		return ret;
	}

	public int elementAt(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return data[index];
	}

	public void addElement(int value) {
		if (count == data.length) {
			int[] n = new int[data.length + (capacityIncrement > 0 ? capacityIncrement : data.length)];
			System.arraycopy(data, 0, n, 0, count);
			data = n;
		}
		data[count++] = value;
	}

	public boolean contains(int value) {
		for (int i = 0; i < count; i++)
			if (data[i] == value)
				return true;
		return false;
	}

	/**
	 * Removes the first element equal to value; false when there is none.
	 */
	public boolean removeElement(int value) {
		for (int i = 0; i < count; i++)
			if (data[i] == value) {
				System.arraycopy(data, i + 1, data, i, --count - i);
				return true;
			}
		return false;
	}

	public int removeFirst() {
		int ret = elementAt(0);
		System.arraycopy(data, 1, data, 0, --count);
		return ret;
	}

	public void removeAllElements() {
		count = 0;
	}

	/**
	 * Shuffles the elements with the given random generator.
	 */
	public void mix(Random rand) {
		for (int i = count - 1; i > 0; i--) {
			int j = rand.nextInt(i + 1);
			int t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}

	public void mix() {
		mix(new Random());
	}

	@Override
	public IntVector clone() {
		IntVector ret = new IntVector(data.length);
		System.arraycopy(data, 0, ret.data, 0, count);
		ret.count = count;
		ret.capacityIncrement = capacityIncrement;
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntVector))
			return false;
		IntVector v = (IntVector) o;
		if (v.count != count)
			return false;
		for (int i = 0; i < count; i++)
			if (v.data[i] != data[i])
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < count; i++)
			h = 31 * h + data[i];
		return h;
	}
}
