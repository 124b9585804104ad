package com.quarilix.proxy;

/**
 * A bind found the name already bound.
 */
public class NdNameAlreadyBoundException extends NdNamingException
{
    public NdNameAlreadyBoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
