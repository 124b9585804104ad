package com.quarilix.server.config;

import com.quarilix.util.NdStringsLoader;

/**
 * Resolves message ids for this package through a single loader tied to this class; every lookup
 * method is package-private.
 */
public class NdStrings
{

  private static NdStringsLoader loader;

  static
  {
    // Created once during class initialization, so all lookups share the same loader.
    loader = new NdStringsLoader(NdStrings.class);
  }


  static String getString(String aStringID)
  {
    String result = loader.get(aStringID);
    return result;
  }


  static String formatWithArray(String aFormatID,Object[] anArgArray)
  {
    String result = loader.format(aFormatID,anArgArray);
    return result;
  }


  static String formatWithArg(String aFormatID,Object anArg)
  {
    String result = loader.format(aFormatID,anArg);
    return result;
  }


  static String formatWithTwoArgs(String aFormatID,Object anArg1,Object anArg2)
  {
    String result = loader.format(aFormatID,anArg1,anArg2);
    return result;
  }


  static String formatWithThreeArgs(String aFormatID,Object anArg1,Object anArg2,Object anArg3)
  {
    String result = loader.format(aFormatID,anArg1,anArg2,anArg3);
    return result;
  }


  static String formatWithFourArgs(String aFormatID,Object anArg1,Object anArg2,Object anArg3,Object anArg4)
  {
    String result = loader.format(aFormatID,anArg1,anArg2,anArg3,anArg4);
    return result;
  }


}
