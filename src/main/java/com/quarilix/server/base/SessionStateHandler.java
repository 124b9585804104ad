/*
 * Restores a service session's state from a byte buffer into an exec context, or copies state
 * between two exec contexts.
 */
package com.quarilix.server.base;

import com.quarilix.util.NdCloneException;

import java.io.IOException;

public interface SessionStateHandler {
    public void readState(byte buffer[], NdServiceExecContext exec)
            throws IOException, ClassNotFoundException;
    
    public void cloneState(NdServiceExecContext fromExec, NdServiceExecContext toExec)
            throws NdCloneException;
}
