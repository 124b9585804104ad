/*
 * Runs work for a service execution context, possibly ending with NdExitException.
 */
package com.quarilix.server.base;

import com.quarilix.engines.rules.NdExitException;

public interface NdServiceExecutor {

    void execute(NdServiceExecContext serviceCtx) throws NdExitException;
}
