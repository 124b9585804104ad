/*
 * Looks up localized strings for this package through one loader created when the class is
 * initialized. The formatting helpers pass a key, plus one to four arguments or an array of them,
 * to that loader.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.util.NdStringsLoader;

/**
 * This class provides access to the localized strings of this package.
 */
public class NdStrings 
{   
   /**
    * One loader is shared by all the static methods and is built from this class.
    */
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
   
   /**
    * Package-private, like every helper here, so only classes in this package can use them.
    */
   static String getString(String key)
   {
      return loader.get(key);
   }
   
   /**
    * For more than four arguments; the fixed-count helpers cover one to four.
    */
   static String formatWithArray(String key, Object[] args)
   {
      return loader.format(key, args);
   }
   
   static String formatWithOne(String key, Object arg0)
   {
      return loader.format(key, arg0);
   }
   
   static String formatWithTwo(String key, Object arg0, Object arg1)
   {
      return loader.format(key, arg0, arg1);
   }
   
   static String formatWithThree(String key, Object arg0, Object arg1, Object arg2)
   {
      return loader.format(key, arg0, arg1, arg2);
   }
   
   static String formatWithFour(String key, Object arg0, Object arg1, Object arg2, Object arg3)
   {
      return loader.format(key, arg0, arg1, arg2, arg3);
   }
   
}
