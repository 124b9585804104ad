/*
 * Looks up externalized message text by id through one loader bound to this class, and formats it
 * with zero to four arguments; the helpers are package-private, so only code in this package uses
 * them.
 */
package com.quarilix.server.deploy.webservice;

import com.quarilix.util.NdStringsLoader;

/**
 * String externalization
 */
public class NdStrings {

  /**
   * Created once when the class initializes and shared by every helper below.
   */
  private static NdStringsLoader loader =
    new NdStringsLoader(NdStrings.class);

  static String getString(String id) {
    return loader.get(id);
  }

  static String formatWithArray(String id, Object[] args) {
    return loader.format(id, args);
  }

  /**
   * The deployment bases call this to build the error text for a server configuration resource
   * that cannot be found.
   */
  static String formatWithArg(String id, Object arg) {
    return loader.format(id, arg);
  }

  static String formatWithTwoArgs(String id, Object arg1, Object arg2) {
    return loader.format(id, arg1, arg2);
  }

   static String formatWithThreeArgs(String id, Object arg1, Object arg2, Object arg3) {
    return loader.format(id, arg1, arg2, arg3);
  }

   static String formatWithFourArgs(String id, Object arg1, Object arg2, Object arg3, Object arg4) {
    return loader.format(id, arg1, arg2, arg3, arg4);
  }

}
