/*
 * Delivers events to listeners without blocking the caller. Each registered listener gets its own
 * NotifierThread, and onEvent only queues the event with each thread; that thread's processRequest
 * later passes it to the subclass's dispatchEvent. This object's monitor guards the notifier list,
 * and onEvent copies the list under the lock but posts outside it. All notifier threads share one
 * daemon thread group, which is created on the first add and recreated once it has been destroyed.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.util.NdWrappedRuntimeException;

import java.rmi.RemoteException;
import java.util.Vector;

public abstract class NdRmiAsyncMulticaster extends NdRmiMulticaster
{
  /**
   * Holds one notifier per registration, in registration order; it stays null until the first
   * addListener, and a listener added twice gets two notifiers.
   */
  private Vector notifiers;
  private NdRmiThreadGroupBase threadGroup;
  private String threadGroupName;

  protected NdRmiAsyncMulticaster(String exportName)
    throws RemoteException
  {
    super(exportName);
  }

  public String getThreadGroupName() {
    return threadGroupName;
  }

  /**
   * The name and priority are read only when addListener builds a new thread group, so changing
   * them does not affect a group that already exists.
   */
  public void setThreadGroupName(String threadGroupName) {
    this.threadGroupName = threadGroupName;
  }

  public int getThreadGroupMaxPriority() {
    return threadGroupMaxPriority;
  }

  public void setThreadGroupMaxPriority(int threadGroupMaxPriority) {
    this.threadGroupMaxPriority = threadGroupMaxPriority;
  }

  protected void addListener(Object listener)
    throws RemoteException
  {
    try
    {
      synchronized (this)
      {
        if (threadGroup == null || threadGroup.isDestroyed()) {
          threadGroup = new NdRmiThreadGroupBase(getThreadGroupName());
          threadGroup.setMaxPriority(getThreadGroupMaxPriority());
          threadGroup.setDaemon(true);
        }

        // The thread is listed and started while the lock is held, so the next onEvent snapshot
        // includes it.
        NotifierThread notifier = new NotifierThread(this, threadGroup, NdStrings.formatSingle("ListenerNotifier", listener), listener);

        if (notifiers == null) {
          notifiers = new Vector();
        }

        notifiers.addElement(notifier);

        notifier.start();
      }
    } catch (Exception ex) {
      throw new RemoteException(NdStrings.formatSingle("FailedRegisteringListener", listener), ex);
    }
  }

  /**
   * Matches by identity, removes only the first match and stops its thread. If nothing matches, or
   * nothing was ever added, the exception raised inside the try is caught below and becomes the
   * cause of the RemoteException that is thrown.
   */
  protected void removeListener(Object listener)
    throws RemoteException
  {
    try
    {
      synchronized (this)
      {
        NotifierThread match = null;
        NotifierThread notifier = null;
        for (int index = 0; index < notifiers.size(); index++) {
          notifier = (NotifierThread)notifiers.elementAt(index);
          if (notifier.getListener() == listener) {
            match = notifier;
            break;
          }
        }

        if (match != null)
        {
          notifiers.removeElement(match);

          match.stopRunning();
        }
        else throw new RemoteException(NdStrings.formatSingle("FailedUnregisteringListener", listener));
      }
    }
    catch (Exception ex) {
      throw new RemoteException(NdStrings.formatSingle("FailedUnregisteringListener", listener), ex);
    }
  }

  /**
   * Returns null if no listener was ever added, and an empty array once every listener has been
   * removed.
   */
  protected Object[] getListeners() {
    Object[] listeners = null;
    synchronized (this) {
      if (notifiers != null) {
        listeners = new Object[notifiers.size()];
        for (int i = 0; i < listeners.length; i++) {
          listeners[i] = ((NotifierThread)notifiers.elementAt(i)).getListener();
        }
      }
    }
    return listeners;
  }

  protected abstract void dispatchEvent(Object listener, Object event)
    throws RemoteException;

  /**
   * If posting is interrupted, the loop stops, so notifiers later in the snapshot miss this event,
   * and the interrupt is rethrown unchecked.
   */
  protected void onEvent(Object event)
  {
    NotifierThread[] notifierArray = null;
    synchronized (this)
    {
      if (notifiers != null) {
        notifierArray = new NotifierThread[notifiers.size()];
        notifiers.copyInto(notifierArray);
      }
    }

    if (notifierArray != null)
      for (int i = 0; i < notifierArray.length; i++)
        try
        {
          notifierArray[i].postRequest(event);
        }
        catch (InterruptedException ex)
        {
          throw new NdWrappedRuntimeException(ex);
        }
  }

  /**
   * The default of 5 equals Thread.NORM_PRIORITY.
   */
  private int threadGroupMaxPriority = 5;

  private static class NotifierThread extends NdAsyncRequestHandlerThread
  {
    private NdRmiAsyncMulticaster multicaster;
    private Object listener;

    NotifierThread(NdRmiAsyncMulticaster multicaster, ThreadGroup threadGroup, String threadName, Object listener)
    {
      super(threadGroup, threadName);
      this.multicaster = multicaster;
      this.listener = listener;
    }

    Object getListener() {
      return listener;
    }

    /**
     * Runs on the notifier's own thread. Because processRequest declares no checked exceptions, a
     * failed dispatch is rethrown wrapped.
     */
    public void processRequest(Object request)
    {
      try
      {
        multicaster.dispatchEvent(listener, request);
      }
      catch (Exception ex)
      {
        throw new NdWrappedRuntimeException(ex);
      }
    }
  }
}
