package com.quarilix.util;

/**
 * A class-loading context that more classpath entries can be added to.
 */
public interface NdExtensibleClassLoadingContext extends NdClassLoadingContext {

    /** Adds jar files or class directories. */
    void addClasspathEntries(String[] entries);
}
