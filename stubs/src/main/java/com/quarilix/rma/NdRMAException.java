/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): a failure of an RMA operation. */
package com.quarilix.rma;

public class NdRMAException extends Exception
{
    public NdRMAException(String message)
    {
        super(message);
    }

    public NdRMAException(Throwable cause)
    {
        super(cause);
    }
}
