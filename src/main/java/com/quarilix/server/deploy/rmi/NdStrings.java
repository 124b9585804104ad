package com.quarilix.server.deploy.rmi;

import com.quarilix.util.NdStringsLoader;

/**
 * The <code>NdStrings</code> class provides access to localized strings that match specified
 * keywords.
 * </p>
 */
public class NdStrings
{
  /** The strings loader. */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  /**
   * <p>
   * This method is used to get the localized text corresponding to the specified keyword.
   * </p>
   *
   * @param keyword The keyword.
   *
   * @return The localized text corresponding to the specified keyword.
   */
  static String getString(String keyword)
  {
    // The loader is created when this class initializes. If that fails, every message lookup in
    // this package fails with it.
    return loader.get(keyword);
  }

  /**
   * <p>
   * This method is used to get the formatted localized text corresponding to the specified
   * keyword and format arguments.
   * </p>
   *
   * @param keyword The keyword.
   * @param args    The format arguments.
   *
   * @return The formatted text.
   */
  static String formatArgs(String keyword, Object[] args)
  {
    // The values in args fill the keyword's pattern in array order.
    return loader.format(keyword, args);
  }

  /**
   * <p>
   * This method is used to get the formatted localized text corresponding to the specified
   * keyword and a single format argument.
   * </p>
   *
   * @param keyword The keyword.
   * @param arg     The format argument.
   *
   * @return The formatted text.
   */
  static String formatSingle(String keyword, Object arg)
  {
    // formatSingle through formatQuad pass a fixed number of arguments, in parameter order, for
    // the keyword's pattern. All of these methods are package-private.
    return loader.format(keyword, arg);
  }

  /**
   * <p>
   * This method is used to get the formatted localized text corresponding to the specified
   * keyword and two format arguments.
   * </p>
   *
   * @param keyword The keyword.
   * @param arg0    The first format argument.
   * @param arg1    The second format argument.
   *
   * @return The formatted text.
   */
  static String formatPair(String keyword, Object arg0, Object arg1)
  {
    return loader.format(keyword, arg0, arg1);
  }

  /**
   * <p>
   * This method is used to get the formatted localized text corresponding to the specified
   * keyword and three format arguments.
   * </p>
   *
   * @param keyword The keyword.
   * @param arg0    The first format argument.
   * @param arg1    The second format argument.
   * @param arg2    The third format argument.
   *
   * @return The formatted text.
   */
  static String formatTriple(String keyword, Object arg0, Object arg1, Object arg2)
  {
    return loader.format(keyword, arg0, arg1, arg2);
  }

  /**
   * <p>
   * This method is used to get the formatted localized text corresponding to the specified
   * keyword and four format arguments.
   * </p>
   *
   * @param keyword The keyword.
   * @param arg0    The first format argument.
   * @param arg1    The second format argument.
   * @param arg2    The third format argument.
   * @param arg3    The fourth format argument.
   *
   * @return The formatted text.
   */
  static String formatQuad(String keyword, Object arg0, Object arg1,
      Object arg2, Object arg3)
  {
    return loader.format(keyword, arg0, arg1, arg2, arg3);
  }
}
