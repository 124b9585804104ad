package com.quarilix.server.deploygen.validation;

import com.quarilix.util.NdStringsLoader;

/**
 * Utility class to simplify retrieving screened strings from the resource bundle.
 * This class is scoped only to the validation package.
 */
class NdStrings
{
  /**
   * The loader is bound to this class, so messages come from the strings for the validation
   * package.
   */
  private static NdStringsLoader _loader = new NdStringsLoader(NdStrings.class);

  static String getMessage(String key)
  {
    return _loader.get(key);
  }
  /**
   * The fixed-arity overloads below pass their arguments straight to the loader, with no array
   * needed.
   */
  static String formatMessage(String key, Object [] args)
  {
    return _loader.format(key, args);
  }

  static String formatMessage(String key, Object arg0)
  {
    return _loader.format(key, arg0);
  }

  static String formatMessage(String key, Object arg0, Object arg1)
  {
    return _loader.format(key, arg0, arg1);
  }

  static String formatMessage(String key, Object arg0, Object arg1, Object arg2)
  {
    return _loader.format(key, arg0, arg1, arg2);
  }

  static String formatMessage(String key, Object arg0, Object arg1, Object arg2, Object arg3)
  {
    return _loader.format(key, arg0, arg1, arg2, arg3);
  }
}
