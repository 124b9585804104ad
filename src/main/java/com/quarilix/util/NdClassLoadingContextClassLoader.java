/*
 * Adapts a class-loading context to the ClassLoader API, passing class lookups and resource reads
 * straight to the context.
 */
package com.quarilix.util;

import java.io.InputStream;

/**
 * A ClassLoader view of a class-loading context, for code that needs a ClassLoader.
 */
public class NdClassLoadingContextClassLoader extends ClassLoader {

    private final NdClassLoadingContext context;

    private NdClassLoadingContextClassLoader(NdClassLoadingContext context) {
        // With a null parent, loadClass asks the bootstrap loader before findClass, so classes it
        // holds are never requested from the context.
        super(null);
        this.context = context;
    }

    public static NdClassLoadingContextClassLoader createInstance(NdClassLoadingContext context) {
        return new NdClassLoadingContextClassLoader(context);
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        return context.classForName(name);
    }

    public InputStream getResourceAsStream(String name) {
        return context.getResourceAsStream(name);
    }
}
