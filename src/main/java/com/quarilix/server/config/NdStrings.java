/*
 * Looks up and formats message strings by id, passing every call to one shared loader built for
 * this class in the static initializer; the methods are package-private, so only code in this
 * package can use them.
 */
package com.quarilix.server.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{

  private static NdStringsLoader loader;

  static
  {
    loader = new NdStringsLoader(NdStrings.class);
  }


  static String getString(String aStringID)
  {
    return loader.get(aStringID);
  }


  static String formatWithArray(String aFormatID,Object[] anArgArray)
  {
    return loader.format(aFormatID,anArgArray);
  }


  static String formatWithArg(String aFormatID,Object anArg)
  {
    return loader.format(aFormatID,anArg);
  }


  /**
   * The session state loaders pass the config name first and then the file path or URL.
   */
  static String formatWithTwoArgs(String aFormatID,Object anArg1,Object anArg2)
  {
    return loader.format(aFormatID,anArg1,anArg2);
  }


  static String formatWithThreeArgs(String aFormatID,Object anArg1,Object anArg2,Object anArg3)
  {
    return loader.format(aFormatID,anArg1,anArg2,anArg3);
  }


  static String formatWithFourArgs(String aFormatID,Object anArg1,Object anArg2,Object anArg3,Object anArg4)
  {
    return loader.format(aFormatID,anArg1,anArg2,anArg3,anArg4);
  }


}
