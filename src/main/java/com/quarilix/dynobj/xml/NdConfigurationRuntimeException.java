package com.quarilix.dynobj.xml;

/**
 * Unchecked form of {@link NdConfigurationException}, for configuration found wanting at run time.
 */
public class NdConfigurationRuntimeException extends RuntimeException
{
    public NdConfigurationRuntimeException(String message)
    {
        super(message);
    }
}
