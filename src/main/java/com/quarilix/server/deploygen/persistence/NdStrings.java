/*
 * Static facade over an NdStringsLoader bound to this class. It gives the package localized
 * messages by key, either plain or formatted with one to four arguments or an argument array.
 */
package com.quarilix.server.deploygen.persistence;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    private static NdStringsLoader loader;

    static {
        // Created once in the static initializer, so every method shares the same loader.
        loader = new NdStringsLoader( NdStrings.class );
    };

    static String getString( String key ) {
        return loader.get( key );
    }

    static String formatWithArray( String key, Object[] argArray ) {
        return loader.format( key, argArray );
    }

    static String formatOne( String key, Object arg ) {
        return loader.format( key, arg );
    }

    static String formatTwo( String key, Object arg1, Object arg2 ) {
        return loader.format( key, arg1, arg2 );
    }

    static String formatThree( String key, Object arg1, Object arg2, Object arg3 ) {
        return loader.format( key, arg1, arg2, arg3 );
    }

    static String formatFour( String key, Object arg1, Object arg2, Object arg3, Object arg4 ) {
        return loader.format( key, arg1, arg2, arg3, arg4 );
    }

}
