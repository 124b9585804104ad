package com.quarilix.proxy;

/**
 * A naming context operation failed.
 */
public class NdNamingException extends Exception
{
    public NdNamingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
