/* Stand-in for the rules repository (not rebuilt here): a project's stored files are missing or unreadable. */
package com.quarilix.template.repository;

public class NdPromProjectInvalidDirectoryException extends NdRomException
{
    public NdPromProjectInvalidDirectoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
