package com.quarilix.codegen;

/**
 * Java sources that do not compile, or no Java compiler to compile them with.
 */
public class NdJavaCompilationException extends Exception
{
    public NdJavaCompilationException(String message)
    {
        super(message);
    }
}
