/*
 * Looks up and formats the deploy tools' localized messages by name through one NdStringsLoader
 * keyed on this class and created when the class is initialized. The methods are package-private,
 * so only classes in this package call them, and they differ only in how many format arguments
 * they pass on.
 */
package com.quarilix.server.deploy.tools;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
  private static	NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  static String getMessage(String messageName) {
    return loader.get(messageName);
  }

  static String formatMessageWithArray(String messageName, Object parameters[]) {
    return loader.format( messageName, parameters ) ;
  }

  static String formatMessageWith1Arg(String messageName, Object parameter) {
    return loader.format(messageName,parameter);
  }

  static String formatMessageWith2Args(String messageName, Object parameter1, Object parameter2) {
    return loader.format(messageName,parameter1,parameter2);
  }

  static String formatMessageWith3Args(String messageName, Object parameter1, Object parameter2, Object parameter3) {
    return loader.format(messageName,parameter1,parameter2,parameter3);
  }

  static String formatMessageWith4Args(String messageName, Object parameter1, Object parameter2, Object parameter3, Object parameter4) {
    return loader.format(messageName,parameter1,parameter2,parameter3,parameter4);
  }
}
