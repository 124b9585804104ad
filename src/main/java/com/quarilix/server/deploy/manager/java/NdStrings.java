/*
 * Thin static wrapper over an NdStringsLoader tied to this class, used to look up and format
 * localized messages by key, such as those thrown by the private Java server manager. Every
 * accessor is package-private, so only this package calls them.
 */
package com.quarilix.server.deploy.manager.java;

import com.quarilix.util.NdStringsLoader;

/**
 * Localized message lookup for this package.
 *
 */
public class NdStrings {
  
  /**
   * A single loader is created when the class initializes and is shared by every call.
   */
  private static NdStringsLoader s_loader = new NdStringsLoader( NdStrings.class );
  static String getString( String key ) {
    return s_loader.get( key );
  }
  static String formatWithArgs( String key, Object[] values ) {
    return s_loader.format( key, values );
  }
  static String formatWithArg( String key, Object value ) {
    return s_loader.format( key, value );
  }
  static String formatWithTwoArgs( String key, Object value1, Object value2 ) {
    return s_loader.format( key, value1, value2 );
  }
  static String formatWithThreeArgs( String key, Object value1, Object value2, Object value3 ) {
    return s_loader.format( key, value1, value2, value3 );
  }
  static String formatWithFourArgs( String key, Object value1, Object value2, Object value3, Object value4 ) {
    return s_loader.format( key, value1, value2, value3, value4 );
  }
  
  
}
