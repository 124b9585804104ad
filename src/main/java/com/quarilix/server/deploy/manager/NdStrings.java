package com.quarilix.server.deploy.manager;

import com.quarilix.util.NdStringsLoader;

/**
 * Package-private access to the localized message texts, loaded for this class by NdStringsLoader.
 * Each method takes a resource key; the format variants only differ in how many arguments they
 * pass on.
 */
public class NdStrings
{

	/**
	 * Created once when the class is loaded and shared by every lookup.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class );

	/**
	 * Get the string
	 * @param key String
	 * @return String
	 */
    static String getString(String key)
    {
        return loader.get(key);
    }

	/**
	 * Format the string with the given objects
	 * @param key String The resource key
	 * @param args Object[]
	 * @return String
	 */
	static String getFormattedWithArray(String key, Object[] args)
	{
		return loader.format(key, args);
	}

	/**
	 * Format the message using the given argument
	 * @param key String The resource key
	 * @param arg Object
	 * @return String
	 */
	static String formatWithOneArg(String key, Object arg)
	{
		return loader.format(key, arg);
	}

	/**
	 * Format the message using the given arguments
	 * @param key String The resource key
	 * @param arg0 Object
	 * @param arg1 Object
	 * @return String
	 */
	static String formatWithTwoArgs(String key, Object arg0, Object arg1)
	{
		return loader.format(key, arg0, arg1);
	}

	/**
	 * Format the message using the given arguments
	 * @param key String The resource key
	 * @param arg0 Object
	 * @param arg1 Object
	 * @param arg2 Object
	 * @return String
	 */
	static String formatWithThreeArgs(String key, Object arg0, Object arg1, Object arg2)
	{
		return loader.format(key, arg0, arg1, arg2);
	}

	/**
	 * Format the message using the given arguments
	 * @param key String The resource key
	 * @param arg0 Object
	 * @param arg1 Object
	 * @param arg2 Object
	 * @param arg3 Object
	 * @return String
	 */
	static String formatWithFourArgs(String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(key, arg0, arg1, arg2, arg3);
	}
}
