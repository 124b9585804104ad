/* Stand-in for the rules repository (not rebuilt here): a repository connection could not be made. */
package com.quarilix.template.repository;

public class NdRomConnectionException extends NdRomException
{
    public NdRomConnectionException(String message)
    {
        super(message);
    }

    public NdRomConnectionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
