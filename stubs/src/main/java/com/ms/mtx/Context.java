/* Stand-in for the MTS context access (com.ms.mtx.Context): this VM runs no MTS activation, so there is no object context. */
package com.ms.mtx;

import com.ms.com.ComFailException;

public class Context
{
    private static final int E_NOINTERFACE = 0x80004002;

    /** Outside an MTS activation MTS answers E_NOINTERFACE; that is always the case here. */
    public static IObjectContext getObjectContext()
    {
        throw new ComFailException(E_NOINTERFACE, "No MTS object context");
    }
}
