/* Stand-in for the Microsoft VM's registry error (com.ms.lang.RegKeyException). */
package com.ms.lang;

public class RegKeyException extends RuntimeException
{
    public RegKeyException(String message)
    {
        super(message);
    }
}
