/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

/** Name helpers for Java classes. */
public class NdBeanInfo {
    /** The package of a class, e.g. "com.quarilix.objects.java". */
    public static String getPackageName(Class c) {
        return getPackageName(c.getName());
    }

    /** The part of a dotted class name before its last dot; "" for a class in no package. */
    public static String getPackageName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    /** The class name without its package, e.g. "NdBeanInfo" (nested classes keep "Outer$Inner"). */
    public static String getShortClassName(Class c) {
        String name = c.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
