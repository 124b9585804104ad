/*
 * Gives the package's code its message texts by keyword: every method delegates to one
 * NdStringsLoader bound to this class and either returns the plain text or formats it with an
 * argument array or with one to four arguments.
 */
package com.quarilix.server.local;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	static String lookup(String keyword)
	{
		return loader.get(keyword);
	}

	static String formatWithArgs(String keyword, Object[] args)
	{
		return loader.format(keyword, args);
	}

	static String formatOne(String keyword, Object arg)
	{
		return loader.format(keyword, arg);
	}

	static String formatTwo(String keyword, Object arg1, Object arg2)
	{
		return loader.format(keyword, arg1, arg2);
	}

	static String formatThree(String keyword, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(keyword, arg1, arg2, arg3);
	}

	static String formatFour(String keyword, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format(keyword, arg1, arg2, arg3, arg4);
	}

	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
