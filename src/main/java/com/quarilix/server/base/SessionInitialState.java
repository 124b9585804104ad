package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
 * purpose: standard utility class for managing the bytes of a service session initial state instance
 */
public class SessionInitialState {
	
    /**
     * add a reference to the initial state
     */
    void retain() {
        // Each InitialStateProvider adds one reference when created, and each release removes one.
        synchronized ( this ) {
            ++refCount;
        }
    }
    
    /**
     * remove a reference to the initial state
     */
    void releaseRef() {
        // The count is read inside the lock so each caller sees its own value. The follow-up work
        // then runs outside the lock.
        int current;
        synchronized ( this ) {
            --refCount;
            current = refCount;
        }
		
        // At zero no provider holds the state, so the bytes are dropped.
        if ( current == 0 ) {
            stateBytes = null;
        }
        else if ( current == 1 && cloneableSession != null ) {
            // Only one reference remains while a cloneable session exists; abort that session.
            try {
		// Service exceptions are rethrown unchecked because releaseRef declares none. The field is
		// cleared only if the abort succeeds.
		cloneableSession.getService().abortServiceSession(cloneableSession.getServiceSessionId());
            }
            catch( NdServiceSessionException err ) {
                throw new NdServerRuntimeException(err);
            }
            catch( NdServiceException err ) {
                throw new NdServerRuntimeException(err);
            }
            cloneableSession = null;
        }
    }
	
    private byte[] stateBytes;
    private int refCount;
    private NdServiceExecContext cloneableSession;
    private boolean cloningEnabled;
    private boolean needsCloneable;

    /**
     * construct
     * @param stateBytes bytes of the service session initial state instance
     * @param cloneable true if cloning is enabled
     */
    public SessionInitialState(byte[] stateBytes, boolean cloneable) {
        this.stateBytes = stateBytes;
        this.cloningEnabled = cloneable;
        // Only a cloning-enabled state ever asks for a cloneable session. Otherwise needsCloneable
        // stays false.
        if ( this.cloningEnabled ) {
            this.needsCloneable = true;
	}
    }	

    private class InitialStateProvider implements NdServiceSessionInitialStateProvider {
        /**
         * construct
         */
        InitialStateProvider() {
            // Each provider holds one reference until release() or finalization.
            SessionInitialState.this.retain();
        }
		
        /**
         * getter
         * @return initial state
         */
        public byte[] getSessionInitialState() { 
            return SessionInitialState.this.stateBytes;
        }

        /**
         * getter
         * @see NdServiceSessionInitialStateProvider#isCloningEnabled()
         */
	public boolean isCloningEnabled() {
            return SessionInitialState.this.cloningEnabled;
        }
		
        /**
         * getter; returns true only to the first caller while a cloneable session is needed
         * @see NdServiceSessionInitialStateProvider#needsCloneableSession()
         */
        public boolean needsCloneableSession() {
            // The unlocked read is a shortcut for the false case. The locked re-read and clear
            // make sure only one caller ever gets true.
            boolean test = SessionInitialState.this.needsCloneable;
            if ( test ) {
                synchronized ( SessionInitialState.this ) {
                    test = SessionInitialState.this.needsCloneable;
                    if ( SessionInitialState.this.needsCloneable ) {
			SessionInitialState.this.needsCloneable = false;
                    }
                }
            }
            return test;
        }
		
        /**
         * setter
         * @see NdServiceSessionInitialStateProvider#setCloneableSession(NdServiceExecContext)
         */
        public void setCloneableSession(NdServiceExecContext context) {
            // At most one cloneable session is allowed per initial state.
            NdBaseObject.advAssert ( SessionInitialState.this.cloneableSession == null );
            SessionInitialState.this.cloneableSession = context;
        }

        /**
         * accessor
         * @return cloneable session
         * @see NdServiceSessionInitialStateProvider#getCloneableSession()
         */
        public NdServiceExecContext getCloneableSession() { 
            return SessionInitialState.this.cloneableSession; 
        }

        /**
         * @see NdServiceSessionInitialStateProvider#release()
         */
	public void release() {
            // The released flag makes repeated calls, such as an explicit one and then finalize,
            // drop only one reference.
            synchronized ( this ) {
                if ( !released ) {
                    SessionInitialState.this.releaseRef();
                    released = true;
                }
            }
        }
		
        private boolean released;

        /**
         * Finalization releases a provider that was never released explicitly.
         */
        protected void finalize() throws Throwable {
            release();
            super.finalize();
        }
    }

    /**
     * accessor
     * @return initial state provider
     */
    public NdServiceSessionInitialStateProvider createProvider() {
        return new InitialStateProvider();
    }
}
