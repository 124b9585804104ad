/* Stand-in for the Microsoft VM's COM failure (com.ms.com.ComFailException), carrying the HRESULT. */
package com.ms.com;

public class ComFailException extends RuntimeException
{
    private final int hr;

    public ComFailException(int hr, String description)
    {
        super(description);
        this.hr = hr;
    }

    public int getHResult()
    {
        return hr;
    }
}
