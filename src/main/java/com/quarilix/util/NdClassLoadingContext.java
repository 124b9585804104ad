package com.quarilix.util;

import java.io.InputStream;

/**
 * Where classes and resources of a project or deployment are loaded from.
 */
public interface NdClassLoadingContext {

    Class classForName(String className) throws ClassNotFoundException;

    /** The resource, or null when there is none. */
    InputStream getResourceAsStream(String name);
}
