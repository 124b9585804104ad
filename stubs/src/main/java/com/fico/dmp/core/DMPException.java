/* Stand-in for the DMP hosting platform's error (com.fico.dmp.core.DMPException). */
package com.fico.dmp.core;

public class DMPException extends Exception
{
    public DMPException(String message)
    {
        super(message);
    }
}
