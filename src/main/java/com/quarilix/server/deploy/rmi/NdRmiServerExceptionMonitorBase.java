/*
 * Relays server exception events to remote NdRmiServerExceptionListener objects. As a local
 * NdExceptionListener, onException queues each event on every listener's notifier thread through
 * onEvent, and dispatchEvent later delivers it on that thread. Listeners found by connect are
 * added through the same method as listeners added remotely.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

import java.rmi.RemoteException;

public class NdRmiServerExceptionMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServerExceptionMonitor, NdExceptionListener
{
  public NdRmiServerExceptionMonitorBase(NdServer server, String exportName)
    throws RemoteException
  {
    super(exportName);

    setThreadGroupName(NdStrings.getString("ServerExceptionMonitorBaseThreadGroup"));
  }

  public void addServerExceptionListener(NdRmiServerExceptionListener listener)
    throws RemoteException
  {
    addListener(listener);
  }

  public void removeServerExceptionListener(NdRmiServerExceptionListener listener)
    throws RemoteException
  {
    removeListener(listener);
  }

  public void onException(NdExceptionEvent event)
  {
    onEvent(event);
  }

  protected void registerLocatedListener(Object listener)
    throws RemoteException
  {
    addServerExceptionListener((NdRmiServerExceptionListener)listener);
  }

  protected void unregisterLocatedListener(Object listener)
    throws RemoteException
  {
    removeServerExceptionListener((NdRmiServerExceptionListener)listener);
  }

  /**
   * Casts both arguments, so a listener or event of any other type fails with ClassCastException
   * on the notifier thread, where that failure, like a RemoteException from the listener, is
   * wrapped unchecked.
   */
  protected void dispatchEvent(Object listener, Object event)
    throws RemoteException
  {
    ((NdRmiServerExceptionListener)listener).onException((NdExceptionEvent)event);
  }
}
