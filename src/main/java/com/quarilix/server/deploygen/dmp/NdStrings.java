/*
 * Gives package-local access to localized messages: one static loader bound to this class serves
 * plain lookups by key and formatting with one to four arguments or an argument array.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	/**
	 * Created once when the class loads and shared by every method below.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader( NdStrings.class );

	static String getMessage( String key ) {
		return stringsLoader.get( key );
	}

	static String formatMessageArray( String key, Object[] msgarg ) {
		return stringsLoader.format( key, msgarg );
	}

	static String formatMessage( String key, Object display ) {
		return stringsLoader.format( key, display );
	}

	static String formatMessage2( String key, Object msgarg1, Object msgarg2 ) {
		return stringsLoader.format( key, msgarg1, msgarg2 );
	}

	static String formatMessage3( String key, Object msgarg1, Object msgarg2, Object msgarg3 ) {
		return stringsLoader.format( key, msgarg1, msgarg2, msgarg3 );
	}

	static String formatMessage4( String key, Object msgarg1, Object msgarg2, Object msgarg3, Object msgarg4 ) {
		return stringsLoader.format( key, msgarg1, msgarg2, msgarg3, msgarg4 );
	}
}
