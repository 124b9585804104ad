/*
 * Resolves message keys such as "AddLoggerFailed" to text for this package through one static
 * NdStringsLoader; getString looks up a key as is, while the formatString overloads pass one to
 * four arguments or an array to the loader's format.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
  static String getString(String key)
  {
    return loader.get(key);
  }

  static String formatString(String key, Object[] args)
  {
    return loader.format(key, args);
  }

  /**
   * A lone non-array argument, such as the logging monitor in the unknown-monitor error, binds to
   * this overload rather than the Object[] one.
   */
  static String formatString(String key, Object arg0)
  {
    return loader.format(key, arg0);
  }

  static String formatString(String key, Object arg0, Object arg1)
  {
    return loader.format(key, arg0, arg1);
  }

  static String formatString(String key, Object arg0, Object arg1, Object arg2)
  {
    return loader.format(key, arg0, arg1, arg2);
  }

  static String formatString(String key, Object arg0, Object arg1, Object arg2, Object arg3)
  {
    return loader.format(key, arg0, arg1, arg2, arg3);
  }

  /**
   * Built once when the class initializes, keyed by NdStrings.class, so all lookups share this one
   * loader.
   */
  private static NdStringsLoader loader =
      new NdStringsLoader(NdStrings.class);
}
