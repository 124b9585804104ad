package com.quarilix.server.base;

/** Provides an init image of the session.
  */
public interface NdServiceSessionInitialStateProvider {
 public byte[] getSessionInitialState();
 /** Cloning flag for new session creation... */
 public boolean isCloningEnabled();
 /**
  * The cloning methods hold one execution context that new sessions can be cloned from.
  */
 public boolean needsCloneableSession();
 public void setCloneableSession(NdServiceExecContext sessionToClone);
 public NdServiceExecContext getCloneableSession();
 public void release();
}
