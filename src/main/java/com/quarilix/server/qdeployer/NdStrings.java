/*
 * Gives package code access to localized strings through one NdStringsLoader, created when the
 * class loads and keyed to this class. Each method either looks up a key or formats the keyed
 * pattern with one to four arguments or an array of them.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.util.NdStringsLoader;

/******************************************************
 *
 *	This class is for getting resources from its corresponding
 *	properties file.
 *
 ******************************************************/

public class NdStrings
{

	/**
	 * Static, so every caller in the package shares one loader.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);

	static String getString(String aKey)
	{
		return stringsLoader.get(aKey);
	}

	static String formatWithArgs(String aKey, Object[] aArgs)
	{
		return stringsLoader.format(aKey, aArgs);
	}

	static String formatWithArg(String aKey, Object aArg)
	{
		return stringsLoader.format(aKey, aArg);
	}

	static String formatWithTwoArgs(String aKey, Object aArg1, Object aArg2)
	{
		return stringsLoader.format(aKey, aArg1, aArg2);
	}

	static String formatWithThreeArgs(String aKey, Object aArg1, Object aArg2, Object aArg3)
	{
		return stringsLoader.format(aKey, aArg1, aArg2, aArg3);
	}

	static String formatWithFourArgs(String aKey, Object aArg1, Object aArg2, Object aArg3, Object aArg4)
	{
		return stringsLoader.format(aKey, aArg1, aArg2, aArg3, aArg4);
	}

}
