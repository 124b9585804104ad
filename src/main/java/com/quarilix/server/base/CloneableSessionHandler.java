package com.quarilix.server.base;

import com.quarilix.util.NdCloneException;

import java.io.IOException;

/**
 * The session handler root interface for supporting cloning
 */
public interface CloneableSessionHandler {
	
    /**
     * restore a session from its state
     * @param state session initial state data
     * @param newSession session exec context of the session to restore into
     */ 
    public void restoreSession (byte[] state, NdServiceExecContext newSession) throws IOException, ClassNotFoundException;
	
    /**
     * clone a session
     * @param oldSession NdServiceExecContext of session to be cloned
     * @param newSession NdServiceExecContext of the new session
     */
    public void cloneSession (NdServiceExecContext oldSession, NdServiceExecContext newSession) throws NdCloneException;
    
}
