/*
 * Looks up message text by key through one NdStringsLoader bound to this class. The
 * package-private helpers only pass a key, plus an array or one to four arguments, to the loader's
 * get or format.
 */
package com.quarilix.server.rules.rmi;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
   private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);


   static String getString(String key)
   {
      return stringsLoader.get(key);
   }


   static String formatWithArray(String key, Object[] args)
   {
      return stringsLoader.format(key, args);
   }

   static String formatOne(String key, Object arg)
   {
      return stringsLoader.format(key, arg);
   }

   static String formatTwo(String key, Object arg1, Object arg2)
   {
      return stringsLoader.format(key, arg1, arg2);
   }

   static String formatThree(String key, Object arg1, Object arg2, Object arg3)
   {
      return stringsLoader.format(key, arg1, arg2, arg3);
   }


   static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
   {
      return stringsLoader.format(key, arg1, arg2, arg3, arg4);
   }

}
