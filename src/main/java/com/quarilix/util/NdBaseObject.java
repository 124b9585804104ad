package com.quarilix.util;

/**
 * Static helpers for assertions, comparisons and class tests.
 */
public class NdBaseObject {

    /** Fails with an AssertionError when condition is false. */
    public static void advAssert(boolean condition) {
        if (!condition) {
            throw new AssertionError(NdStrings.get("AssertionFailed"));
        }
    }

    public static void advAssertNonNull(Object o) {
        advAssert(o != null);
    }

    /** Null-safe equals. */
    public static boolean areEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /** Equal and of the same class. */
    public static boolean areIdentical(Object a, Object b) {
        return (a == b) || (a != null && b != null && a.getClass() == b.getClass() && a.equals(b));
    }

    /** Whether b is a subtype of a; false when either is null. */
    public static boolean isAssignableFrom(Class a, Class b) {
        return a != null && b != null && a.isAssignableFrom(b);
    }

    /**
     * The binary name of the array type with the given element type and dimensions, e.g.
     * ("java.lang.String", 1) gives "[Ljava.lang.String;" and ("int", 2) gives "[[I".
     */
    public static String getArrayClassName(String elementClassName, int dimensions) {
        String[] primitives = {"boolean", "Z", "byte", "B", "char", "C", "short", "S", "int", "I",
            "long", "J", "float", "F", "double", "D"};
        String element = elementClassName.startsWith("[") ? elementClassName : "L" + elementClassName + ";";
        for (int i = 0; i < primitives.length; i += 2) {
            if (primitives[i].equals(elementClassName)) {
                element = primitives[i + 1];
            }
        }
        return "[".repeat(dimensions) + element;
    }
}
