/*
 * Thread group base that records a server id and hands uncaught exceptions from its threads to
 * NdExceptionListeners, combined by ExceptionListeners.add and remove into one listener reference.
 * The constructors are package-private, so subclasses must sit in this package.
 */
package com.quarilix.server.base;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.ExceptionListeners;

public abstract class NdServerThreadGroupBase
  extends ThreadGroup
    {

    private NdServerId serverId;
      
    private NdExceptionListener exceptionListener;
    
    private boolean forwardUncaught;


    NdServerThreadGroupBase(String serverName, 
      NdServerId serverId)
        {
        super(serverName);
        initialize(serverId);
        }


    NdServerThreadGroupBase(ThreadGroup parent, String serverName, 
      NdServerId serverId)
        {
        super(parent, serverName);
        initialize(serverId);
        }

  public NdServerId getServerId()
    {
    return serverId;
    }

  
  /**
   * Synchronized with removal, so two concurrent updates of the combined listener cannot overwrite
   * each other.
   */
  public synchronized void addNdExceptionListener(
    NdExceptionListener listener)
      {
      exceptionListener = ExceptionListeners.add(exceptionListener, listener);
      }
   
   
  public synchronized void removeNdExceptionListener(
    NdExceptionListener listener)
      {
      exceptionListener = ExceptionListeners.remove(exceptionListener, 
        listener);
      }
   

  /**
   * The field is read once into a local, so a concurrent removal between the null check and the
   * call cannot leave a null to dereference. ThreadDeath is never reported to listeners.
   */
  public void uncaughtException(Thread t, Throwable e)
    {
    NdExceptionListener listener = exceptionListener;
    
    if (!(e instanceof ThreadDeath) && (listener != null))
      {
      listener.onException(new NdExceptionEvent(t , e));
      }
 
    //pass on to ThreadGroup's default handling only when enabled

    if (forwardUncaught)
      {
      // ThreadGroup's default handling passes the exception to the parent group or prints its
      // stack trace.
      super.uncaughtException(t, e);
      }
    } 

  private void initialize(NdServerId serverId)
    {        
    this.serverId = serverId;            

    //decide whether uncaughtException() is passed on to the parent 
    //implementation
    
    Class thisClass = this.getClass();
    // The test uses the runtime class: for NdServerThreadGroup the superclass is this class, not
    // ThreadGroup, so forwardUncaught becomes true and exceptions are forwarded.
    Class superClass = thisClass.getSuperclass();
    if (superClass.equals(ThreadGroup.class))
      {
      forwardUncaught = false;
      }
    else
      {
      forwardUncaught = true;
      }
    }                                         
  }
