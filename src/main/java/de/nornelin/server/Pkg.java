/*
 * Fills text templates by plain substring replacement, mainly numbered markers §1, §2 and so on.
 * The f overloads pack their arguments into an array for the varargs format. GAMES is a shared
 * instance for calling f.
 */
package de.nornelin.server;

public class Pkg {

	public static String format(String string, String in, Object replacement)
	{
		// After each swap the search starts again from the beginning, so every occurrence is
		// replaced; for example ("a§1b§1", "§1", "X") gives "aXbX".
		for(int p;;)
		{
			p=string.indexOf(in);
			if(p>=0)
			{
				string=string.substring(0,p)+replacement+string.substring(p+in.length());
			}else break;
		}
		return string;
	}
	// replaces the numbered placeholders in1, in2, ... with the given replacements in order
	public static String format(String string, String in, Object... replacements)
	{
		String s=string;
		for(int i=0;i<replacements.length;i++)
		{
			// Markers are numbered from 1, so "§1 of §2" with (3, 5) becomes "3 of 5"; markers
			// beyond the replacement count are left untouched.
			s=format(s, in+(i+1), replacements[i]);
		}
		return s;
	}
	public String f(String string)
	{
		// With no arguments, no marker is replaced.
		return string;
	}
	public String f(String string, Object a)
	{
		return format(string, "§", new Object[]{a});
	}
	public String f(String string, Object a, Object b)
	{
		return format(string, "§", new Object[]{a, b});
	}
	public String f(String string, Object a, Object b,Object c)
	{
		return format(string, "§", new Object[]{a, b, c});
	}
	public String f(String string, Object a, Object b, Object c, Object d)
	{
		return format(string, "§", new Object[]{a, b, c, d});
	}
	public String f(String string, Object a, Object b, Object c, Object d, Object e)
	{
		return format(string, "§", new Object[]{a, b, c, d, e});
	}
	public String f(String string, Object a, Object b, Object c,
			Object d, Object e, Object f) {
		return format(string, "§", new Object[]{a, b, c, d, e, f});
	}
	public String f(String string, Object a, Object b, Object c,
			Object d, Object e, Object f, Object g) {
		return format(string, "§", new Object[]{a, b, c, d, e, f, g});
	}
	public String f(String string, Object a, Object b, Object c,
			Object d, Object e, Object f, Object g, Object h) {
		return format(string, "§", new Object[]{a, b, c, d, e, f, g, h});
	}
	public String f(String string, Object a, Object b, Object c,
			Object d, Object e, Object f, Object g, Object h, Object i) {
		return format(string, "§", new Object[]{a, b, c, d, e, f, g, h, i});
	}
	public static final Pkg GAMES=new Pkg();
}
