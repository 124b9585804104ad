/*
 * One loader bound to this class serves every lookup. The methods are package-private and return a
 * stored string, or one formatted with one to four arguments or an array.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.quarilix.util.NdStringsLoader;

/**
* Loads and formats the localized text strings of this package.
*/
public class NdStrings {

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  static String get(String key) {
    return loader.get(key);
  }

  /**
   * Takes an array, for messages that need more than four arguments.
   */
  static String formatArray(String key, Object[] args) {
    return loader.format(key, args);
  }

  static String formatOne(String key, Object arg0) {
    return loader.format(key, arg0);
  }

  static String formatTwo(String key, Object arg0, Object arg1) {
    return loader.format(key, arg0, arg1);
  }
  
  static String formatThree(String key, Object arg0, Object arg1, Object arg2) {
	    return loader.format(key, arg0, arg1, arg2);
	  }

  static String formatFour(String key, Object arg0, Object arg1, Object arg2,Object arg3) {
	    return loader.format(key, arg0, arg1, arg2, arg3);
	  }
}
