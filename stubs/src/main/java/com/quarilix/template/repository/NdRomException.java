/* Stand-in for the rules repository (not rebuilt here): a failure of the repository object model. */
package com.quarilix.template.repository;

public class NdRomException extends Exception
{
    public NdRomException(String message)
    {
        super(message);
    }

    public NdRomException(Throwable cause)
    {
        super(cause);
    }

    public NdRomException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
