package com.quarilix.server.base;

import com.quarilix.system.NdLockedExecutor;
import com.quarilix.system.NdSemaphore;

/**
 * <P>A <CODE>NdLockedSyncExecutor</CODE> is an <CODE>NdLockedExecutor</CODE>
 * built on a semaphore with no initial permits.
 */
public class NdLockedSyncExecutor extends NdLockedExecutor
{
    public NdLockedSyncExecutor()
    {
        // Each executor gets its own semaphore, so no two instances share one.
        super(new NdSemaphore(0));
    }
}
