/* Stand-in for the rules repository (not rebuilt here): a repository configuration file could not be read. */
package com.quarilix.repository.config;

public class NdRepositoryConfigException extends Exception
{
    public NdRepositoryConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
