package com.quarilix.server.base;

import com.quarilix.system.NdDirectExecutor;

/**
 * NdSyncExecutor is a synchronous executor based on NdDirectExecutor.
 */
public class NdSyncExecutor extends NdDirectExecutor
{
}
