/*
 * Runtime exception for deployment manager management failures that can report the thread where
 * the failure arose.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Deployment Manager Management runtime exceptions.
 * 
 */
public class NdDMManagementRuntimeException extends NdWrappedRuntimeException implements NdLocatedException {

  public NdDMManagementRuntimeException() {
  }

  public NdDMManagementRuntimeException( Throwable t ) {
    super( t );
  }

  public NdDMManagementRuntimeException( String msg ) {
    super( msg );
  }

  public NdDMManagementRuntimeException( String msg, Throwable ex ) {
    super( msg, ex );
  }

  /**
   * Prefers the thread recorded by a wrapped located exception, so a wrapped failure reports its
   * own origin rather than the point where it was wrapped.
   */
  public Thread getSourceThread() {
    Throwable t = getSourceThrowable();
    if( t instanceof NdLocatedException ) {
      return ((NdLocatedException)t).getSourceThread();
    } else {
      return _creatingThread;
    }
  }
  
  /**
   * Captured at construction; because the field is transient, it is null after deserialization.
   */
  private transient Thread _creatingThread = Thread.currentThread();

}
