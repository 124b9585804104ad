package com.quarilix.codegen;

import java.io.File;

/**
 * A Java source file to compile. The compiler takes the name and package of the class it declares
 * from the source itself.
 */
public class SourceUnit
{
    private final File sourceFile;

    public SourceUnit(String className, String packageName, File sourceFile)
    {
        this.sourceFile = sourceFile;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }
}
