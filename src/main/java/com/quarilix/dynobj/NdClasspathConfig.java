/*
 * Keeps a factory's class path entries and turns them into a URL class loader that delegates to a
 * given parent.
 */
package com.quarilix.dynobj;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class path entries (jar files or class folders) searched for a factory's class when its class
 * loading context does not know it.
 */
public class NdClasspathConfig implements Serializable
{
    private String[] classpathEntry;

    public NdClasspathConfig()
    {
    }

    public NdClasspathConfig(String[] classpathEntry)
    {
        this.classpathEntry = classpathEntry;
    }

    public String[] getClasspathEntry()
    {
        return classpathEntry;
    }

    public void setClasspathEntry(String[] classpathEntry)
    {
        this.classpathEntry = classpathEntry;
    }

    /**
     * Each entry becomes a file URL, with relative paths resolved against the working folder, e.g.
     * "lib/a.jar" becomes file:/work/lib/a.jar. A null array gives a loader without URLs that only
     * delegates to the parent.
     */
    ClassLoader newClassLoader(ClassLoader parent)
    {
        String[] entries = (classpathEntry == null) ? new String[0] : classpathEntry;
        URL[] urls = new URL[entries.length];
        try
        {
            for (int i = 0; i < entries.length; i++)
            {
                urls[i] = new File(entries[i]).toURI().toURL();
            }
        }
        catch (MalformedURLException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        return new URLClassLoader(urls, parent);
    }
}
