package com.quarilix.dynobj.xml;

/**
 * A configuration that cannot be loaded, saved or used as it is.
 */
public class NdConfigurationException extends Exception
{
    public NdConfigurationException(String message)
    {
        super(message);
    }

    public NdConfigurationException(Throwable cause)
    {
        super(cause);
    }

    public NdConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
