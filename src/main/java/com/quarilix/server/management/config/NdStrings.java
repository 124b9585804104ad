package com.quarilix.server.management.config;

import com.quarilix.util.NdStringsLoader;

/**
 * Access to management configuration message properties.
 */
public class NdStrings
{

   /**
    * A single loader tied to this class is created when the class loads and shared by every
    * lookup.
    */
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

   /**
    * Get the message for the specified key.
    * 
    * @param key message key
    * @return localized message
    */
   public static String getMessage(String key) {
      // The key names an entry in this package's message properties.
      return loader.get(key);
   }

   /**
    * Get the message for the specified key formatted with the specified arguments.
    * 
    * @param key message key
    * @param args formatting arguments
    * @return localized, formatted message
    */
   public static String formatMessageWithArray(String key, Object[] args) {
      // Formatting is delegated to the loader. args are applied to the message found for key.
      return loader.format(key, args);
   }

   /**
    * Get the message for the specified key formatted with the specified argument.
    * 
    * @param key message key
    * @param arg1 first formatting argument
    * @return localized, formatted message
    */
   public static String formatMessageWith1(String key, Object arg1) {
      // The numbered variants differ only in how many formatting arguments they pass to the
      // loader.
      return loader.format(key, arg1);
   }

   /**
    * Get the message for the specified key formatted with the specified arguments.
    * 
    * @param key message key
    * @param arg1 first formatting argument
    * @param arg2 second formatting argument
    * @return localized, formatted message
    */
   public static String formatMessageWith2(String key, Object arg1, Object arg2) {
      return loader.format(key, arg1, arg2);
   }

   /**
    * Get the message for the specified key formatted with the specified arguments.
    * 
    * @param key message key
    * @param arg1 first formatting argument
    * @param arg2 second formatting argument
    * @param arg3 third formatting argument
    * @return localized, formatted message
    */
   public static String formatMessageWith3(String key, Object arg1, Object arg2, Object arg3) {
      return loader.format(key, arg1, arg2, arg3);
   }

   /**
    * Get the message for the specified key formatted with the specified arguments.
    * 
    * @param key message key
    * @param arg1 first formatting argument
    * @param arg2 second formatting argument
    * @param arg3 third formatting argument
    * @param arg4 fourth formatting argument
    * @return localized, formatted message
    */
   public static String formatMessageWith4(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
      return loader.format(key, arg1, arg2, arg3, arg4);
   }
}
