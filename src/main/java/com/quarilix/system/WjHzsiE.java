package com.quarilix.system;

/**
 * Listener chaining under the names used by classes from another build: WjHzsgY adds and WjHzsiA
 * removes, as {@link ExceptionListeners#combine} and {@link ExceptionListeners#remove}.
 */
public class WjHzsiE
{
    public static NdExceptionListener WjHzsgY(NdExceptionListener chain, NdExceptionListener listener)
    {
        return ExceptionListeners.combine(chain, listener);
    }

    public static NdExceptionListener WjHzsiA(NdExceptionListener chain, NdExceptionListener listener)
    {
        return ExceptionListeners.remove(chain, listener);
    }
}
