package com.quarilix.util;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Extensible context over a URL class loader: classes and resources come from the parent loader
 * first, then from the added classpath entries.
 */
public class NdJavaExtensibleClassLoadingContext implements NdNativeExtensibleClassLoadingContext {

    private static class EntriesLoader extends URLClassLoader {
        EntriesLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        void add(URL url) {
            addURL(url);
        }
    }

    private final EntriesLoader loader;

    /** A context whose parent is the context class loader of the calling thread. */
    public NdJavaExtensibleClassLoadingContext() {
        this(Thread.currentThread().getContextClassLoader());
    }

    public NdJavaExtensibleClassLoadingContext(ClassLoader parent) {
        loader = new EntriesLoader(parent != null ? parent : NdJavaExtensibleClassLoadingContext.class.getClassLoader());
    }

    public static NdExtensibleClassLoadingContext tryNewJavaExtensibleClassLoadingContext(ClassLoader parent) {
        return new NdJavaExtensibleClassLoadingContext(parent);
    }

    public void addClasspathEntries(String[] entries) {
        for (String entry : entries) {
            try {
                loader.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    public Class classForName(String className) throws ClassNotFoundException {
        return Class.forName(className, true, loader);
    }

    public InputStream getResourceAsStream(String name) {
        return loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }
}
