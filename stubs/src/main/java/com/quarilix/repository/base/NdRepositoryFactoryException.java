/* Stand-in for the rules repository (not rebuilt here): a repository connection could not be created. */
package com.quarilix.repository.base;

public class NdRepositoryFactoryException extends NdRepositoryException
{
    public NdRepositoryFactoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
