/* Stand-in for the rule engine (not rebuilt here): a project resource could not be read. */
package com.quarilix.engines.rules;

public class NdResourceException extends Exception
{
    public NdResourceException(String message) { super(message); }

    public NdResourceException(Throwable cause) { super(cause); }

    public NdResourceException(String message, Throwable cause) { super(message, cause); }
}
