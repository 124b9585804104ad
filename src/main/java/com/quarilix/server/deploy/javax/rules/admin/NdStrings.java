/*
 * Looks up this package's message texts by key, optionally filling in arguments, through a single
 * loader created for this class.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	/**
	 * Static initializers run in textual order, so ndStringsClass is still null here and
	 * classForName fills it in before the loader is built.
	 */
	private static NdStringsLoader loader = new NdStringsLoader( NdStrings.ndStringsClass != null ? NdStrings.ndStringsClass : ( NdStrings.ndStringsClass = NdStrings.classForName( "com.quarilix.server.deploy.javax.rules.admin.NdStrings" ) ) );
	static Class ndStringsClass;

	static String getString( String key )
	{
		return loader.get( key );
	}

	static String formatArgs( String key, Object[] args )
	{
		return loader.format( key, args );
	}

	static String format( String key, Object arg )
	{
		return loader.format( key, arg );
	}

	static String format( String key, Object arg0, Object arg1 )
	{
		return loader.format( key, arg0, arg1 );
	}

	static String format( String key, Object arg0, Object arg1, Object arg2 )
	{
		return loader.format( key, arg0, arg1, arg2 );
	}

	static String format( String key, Object arg0, Object arg1, Object arg2, Object arg3 )
	{
		return loader.format( key, arg0, arg1, arg2, arg3 );
	}

	static Class classForName( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			// A missing class becomes an error rather than a checked exception, because this runs
			// inside a static initializer.
			throw new NoClassDefFoundError( e.getMessage() );
		}

	}
}
