/*
 * Provides static helpers that look up or format message texts by key through one shared
 * NdStringsLoader bound to this class. The methods are package-private, so only this package uses
 * them, for example for the missing-folder error and the toString text.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

   static String lookup(String key) {
      return loader.get(key);
   }

   static String formatWithArgs(String key, Object[] args) {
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

   static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
      return loader.format(key, arg0, arg1, arg2, arg3);
   }
}
