package com.quarilix.codegen;

import java.io.File;

/**
 * A Java source file to compile, with the name and package of the class it declares.
 */
public class SourceUnit
{
    private final String className;
    private final String packageName;
    private final File sourceFile;

    public SourceUnit(String className, String packageName, File sourceFile)
    {
        this.className = className;
        this.packageName = packageName;
        this.sourceFile = sourceFile;
    }

    public String getClassName()
    {
        return className;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }
}
