/* Stand-in for the rules repository (not rebuilt here): a failure of the repository layer. */
package com.quarilix.repository.base;

public class NdRepositoryException extends Exception
{
    public NdRepositoryException(String message)
    {
        super(message);
    }

    public NdRepositoryException(Throwable cause)
    {
        super(cause);
    }

    public NdRepositoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
