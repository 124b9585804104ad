/*
 * Shares one initial-state byte array among the state providers made by createStateProvider and
 * counts how many are live. Each provider adds one to the count when built and gives it back once,
 * on its first release, whether called directly or from finalize. When cloning is enabled, only
 * the first call to needsCloneableSession, from whichever provider, returns true;
 * setCloneableSession then stores one session shared by all providers.
 */
package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

public class InitialStateHolder {

    void acquire() {
        synchronized (this) {
            refCount++;
        }
    }

    // drops the state when no provider is left, aborts the cloneable session when one is left
    void release2() {
        int count;
        synchronized (this) {
            // The count is changed under the lock but acted on outside it, so the abort call is
            // made without holding this object.
            count = --refCount;
        }
        if (0 == count) {
            initialState = null;
        } else if (1 == count && cloneableSession != null) {
            try {
                cloneableSession.getService().abortServiceSession(cloneableSession.getServiceSessionId());
            } catch (NdServiceSessionException ex) {
                throw new NdServerRuntimeException(ex);
            } catch (NdServiceException ex) {
                throw new NdServerRuntimeException(ex);
            }
            cloneableSession = null;
        }
    }

    public InitialStateHolder(byte initialState[], boolean cloningEnabled) {
        this.initialState = initialState;
        this.cloningEnabled = cloningEnabled;
        if (this.cloningEnabled) {
            this.cloneRequired = true;
        }
    }

    private class StateProvider implements NdServiceSessionInitialStateProvider {

        StateProvider() {
            acquire();
        }

        @Override
        public byte[] getSessionInitialState() {
            return initialState;
        }

        @Override
        public boolean isCloningEnabled() {
            return cloningEnabled;
        }

        @Override
        public boolean needsCloneableSession() {
            // The unlocked check lets later calls skip the lock once the flag is cleared; the
            // locked recheck makes sure only one caller gets true.
            boolean result = cloneRequired;
            if (result) {
                synchronized (InitialStateHolder.this) {
                    result = cloneRequired;
                    if (cloneRequired) {
                        cloneRequired = false;
                    }
                }
            }
            return result;
        }

        @Override
        public void setCloneableSession(NdServiceExecContext cloneable) {
            NdBaseObject.advAssert(cloneableSession == null);
            cloneableSession = cloneable;
        }

        @Override
        public NdServiceExecContext getCloneableSession() {
            return cloneableSession;
        }

        @Override
        public void release() {
            // Locks the provider, not the holder, so each provider gives back its count at most
            // once even if release and finalize race.
            synchronized (this) {
                if (!released) {
                    release2();
                    released = true;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            release();
            super.finalize();
        }
        private boolean released;
    }

    public NdServiceSessionInitialStateProvider createStateProvider() {
        return new StateProvider();
    }
    private byte initialState[];
    private int refCount;
    private NdServiceExecContext cloneableSession;
    private boolean cloningEnabled;
    private boolean cloneRequired;
}
