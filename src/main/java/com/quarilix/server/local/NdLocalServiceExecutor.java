/*
 * Provides an executor whose execute method returns without acting on the given context.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExecutor;

public class NdLocalServiceExecutor implements NdServiceExecutor {

	public void execute(NdServiceExecContext ctx) {
	}

}
