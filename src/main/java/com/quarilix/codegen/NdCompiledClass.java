package com.quarilix.codegen;

/**
 * A compiled class: its binary name without the package (e.g. "Outer$Inner") and its class file.
 */
public class NdCompiledClass
{
    private final String className;
    private final byte[] classBytes;

    public NdCompiledClass(String className, byte[] classBytes)
    {
        this.className = className;
        this.classBytes = classBytes;
    }

    public String getClassName()
    {
        return className;
    }

    public byte[] getClassBytes()
    {
        return classBytes;
    }
}
