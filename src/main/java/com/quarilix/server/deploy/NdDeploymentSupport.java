/*
 * Static deployment helpers: one renders the system properties as the text Properties.list prints,
 * the others get array classes by reflectively building throwaway empty arrays.
 */
package com.quarilix.server.deploy;

import com.quarilix.util.NdSystemProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Properties;

public class NdDeploymentSupport {
  public static String getSystemPropertiesList() {
    Properties systemProperties = NdSystemProperties.getSystemProperties();
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    systemProperties.list(printWriter);
    printWriter.flush();
    return stringWriter.getBuffer().toString();
  }
  
  public static Class getArrayClass(Class componentType) {
    return Array.newInstance(componentType, 0).getClass();
  }
  /**
   * Every dimension gets length zero, so String.class with 2 yields String[][].class;
   * Array.newInstance rejects a numDimensions of zero.
   */
  public static Class getArrayClass(Class componentType, int numDimensions) {
    return Array.newInstance(componentType, new int[numDimensions]).getClass();
  }
}
