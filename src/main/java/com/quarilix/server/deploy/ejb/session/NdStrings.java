/*
 * Looks up localized messages for this package through one static NdStringsLoader bound to this
 * class. The formatWith methods forward a fixed count of arguments to the loader's format, and
 * formatArgs passes them as an array.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class );

	/**
	 * Package-private, so only classes in this package use these lookups.
	 */
	static String get( String name )
	{
		return loader.get( name );
	}

	static String formatArgs( String format, Object [] args )
	{
		return loader.format( format, args );
	}

	static String formatWithOne( String format, Object arg )
	{
		return loader.format( format, arg );
	}

	static String formatWithTwo( String format, Object arg1, Object arg2 )
	{
		return loader.format( format, arg1, arg2 );
	}

	static String formatWithThree( String format, Object arg1, Object arg2, Object arg3 )
	{
		return loader.format( format, arg1, arg2, arg3 );
	}

	static String formatWithFour( String format, Object arg1, Object arg2, Object arg3, Object arg4 )
	{
		return loader.format( format, arg1, arg2, arg3, arg4 );
	}
}
