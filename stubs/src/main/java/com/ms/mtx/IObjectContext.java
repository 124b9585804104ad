/* Stand-in for the MTS object context interface (com.ms.mtx.IObjectContext). */
package com.ms.mtx;

public interface IObjectContext
{
    /** Votes to abort the current transaction. */
    void SetAbort();

    /** Votes to commit: the object's work is done. */
    void SetComplete();
}
