/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.util.Map;

/** Java type helpers: boxing and unboxing of primitive classes. */
public class NdJavaTypes {
    public static final Class JAVA_THROWABLE_CLASS = Throwable.class;

    private static final Map<Class, Class> BOXED = Map.of(boolean.class, Boolean.class, byte.class, Byte.class,
            char.class, Character.class, short.class, Short.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class, void.class, Void.class);

    /** The wrapper class of a primitive class; any other class unchanged. */
    public static Class getBoxedType(Class c) {
        return BOXED.getOrDefault(c, c);
    }

    /** The primitive class of a wrapper class; any other class unchanged. */
    public static Class getUnboxedType(Class c) {
        for (Map.Entry<Class, Class> e : BOXED.entrySet()) {
            if (e.getValue() == c) {
                return e.getKey();
            }
        }
        return c;
    }

    public static boolean isBoxedJavaPrimitiveType(Class c) {
        return BOXED.containsValue(c);
    }
}
