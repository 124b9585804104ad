package com.quarilix.patterns;

/**
 * A regular expression could not be compiled.
 */
public class NdRegExSyntaxException extends Exception
{
    public NdRegExSyntaxException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
