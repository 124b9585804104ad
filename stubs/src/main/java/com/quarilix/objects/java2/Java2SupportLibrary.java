/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.NdSupportLibraries;

/** Java 2 platform support: context class loaders. */
public class Java2SupportLibrary {
    private static final Java2SupportLibrary INSTANCE = new Java2SupportLibrary();

    public static Java2SupportLibrary getInstance() {
        return INSTANCE;
    }

    /** The Java 2 support is part of every JVM this runs on: nothing to load. */
    public static void preload(NdSupportLibraries libraries) {
    }

    /** The thread's context class loader, or the given default when it has none. */
    public ClassLoader getContextClassLoader(Thread thread, ClassLoader defaultLoader) throws NdJava2SupportException {
        try {
            ClassLoader loader = thread.getContextClassLoader();
            return loader != null ? loader : defaultLoader;
        } catch (SecurityException e) {
            throw new NdJava2SupportException(e.getMessage(), e);
        }
    }
}
