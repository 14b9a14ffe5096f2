/*
 * Static helpers that build rectangular multi-dimensional arrays of fixed element types through
 * reflection; negative sizes throw NegativeArraySizeException.
 */
package de.nornelin.gen;

import java.lang.reflect.Array;

public class ObjArr {
	public static boolean[][] get2Bool(int x,int y) {
		return (boolean[][])Array.newInstance(boolean.class, x,y);
	}
	public static int[][] get2Int(int x,int y) {
		return (int[][])Array.newInstance(int.class, x,y);
	}
	public static Integer[][] get2Integer(int x,int y) {
		// Rows are allocated one by one; with x of zero the result is replaced by a reflective 0x0
		// array, which is still empty.
		Integer a[][]=new Integer[x][];
		for (int i=0;i<x;i++)
			a[i]=new Integer[y];
		if (x==0)
			a=(Integer[][])Array.newInstance(Integer.class, 0,0);
		return a;
	}
	public static Rectangle[][] get2Rectangle(int x,int y) {
		return (Rectangle[][])Array.newInstance(Rectangle.class, x,y);
	}
	public static String[][] get2String(int x,int y) {
		return (String[][])Array.newInstance(String.class, x, y);
	}
	public static int[][][] get3Int(int x,int y,int z) {
		return (int[][][])Array.newInstance(int.class, x,y,z);
	}
	public void test()
	{
	}
}
