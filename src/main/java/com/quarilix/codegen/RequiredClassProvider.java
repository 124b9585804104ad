package com.quarilix.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads, through a class loader, the class files of the classes a compilation needs; a class whose
 * class file the loader does not have is left out.
 */
public class RequiredClassProvider
{
    private final ClassLoader classLoader;
    private String[] classNames = new String[0];

    public RequiredClassProvider(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    public void setClassNames(String[] classNames)
    {
        this.classNames = classNames;
    }

    /**
     * Returns the class files by binary class name.
     */
    public Map<String, byte[]> getClassFiles() throws IOException
    {
        Map<String, byte[]> classFiles = new LinkedHashMap<String, byte[]>();
        for (String className : classNames)
        {
            try (InputStream in = classLoader.getResourceAsStream(className.replace('.', '/') + ".class"))
            {
                if (in != null)
                {
                    classFiles.put(className, in.readAllBytes());
                }
            }
        }
        return classFiles;
    }
}
