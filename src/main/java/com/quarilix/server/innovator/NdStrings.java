/*
 * Gives classes in this package localized message text through a single NdStringsLoader built when
 * the class is initialized; each static helper passes its key, and any arguments, straight to that
 * loader's get or format call.
 */
package com.quarilix.server.innovator;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
   private static NdStringsLoader loader = new NdStringsLoader (NdStrings.class);

   static String getString (String key)
   {
      return loader.get (key);
   }

   /**
    * Takes the arguments as an array, for messages needing more values than the one to four that
    * the fixed helpers accept.
    */
   static String formatArray (String key, Object [] args)
   {
       return loader.format (key,args);
   }

   static String formatOne (String key, Object arg)
   {
      return loader.format (key, arg);
   }

   static String formatTwo (String key,
      Object arg1, Object arg2)
   {
      return loader.format (key, arg1, arg2);
   }


   static String formatThree (String key,
      Object arg1, Object arg2, Object arg3)
   {
      return loader.format (key, arg1, arg2, arg3);
   }


   static String formatFour (String key,
      Object arg1, Object arg2, Object arg3, Object arg4)
   {
      return loader.format(key, arg1, arg2, arg3, arg4);
   }


}
