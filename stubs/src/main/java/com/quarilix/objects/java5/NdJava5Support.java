/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java5;

/** Java 5 language support (annotations, generics). */
public class NdJava5Support {
    /** Whether the running JVM is at least Java 5. */
    public static boolean isJava5Available() {
        return Runtime.version().feature() >= 5;
    }
}
