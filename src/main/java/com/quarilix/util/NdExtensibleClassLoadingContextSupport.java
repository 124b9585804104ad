package com.quarilix.util;

/**
 * Makes extensible contexts over existing ones.
 */
public class NdExtensibleClassLoadingContextSupport {

    /**
     * An extensible context that loads from parent first (or from the calling thread's context
     * class loader when parent is null). The engine information is not needed by the Java one.
     */
    public static NdClassLoadingContext newExtensibleClassLoadingContext(Object engineInfo, NdClassLoadingContext parent) {
        ClassLoader parentLoader = (parent != null)
            ? NdClassLoadingContextClassLoader.createInstance(parent)
            : Thread.currentThread().getContextClassLoader();
        return new NdJavaExtensibleClassLoadingContext(parentLoader);
    }

    /** As {@link #newExtensibleClassLoadingContext}, but keeps parent when it is already extensible. */
    public static NdClassLoadingContext tryNewExtensibleClassLoadingContext(Object engineInfo, NdClassLoadingContext parent) {
        if (parent instanceof NdExtensibleClassLoadingContext) {
            return parent;
        }
        return newExtensibleClassLoadingContext(engineInfo, parent);
    }
}
