/*
 * Relays service manager events to remote NdRmiServiceManagerListener objects. The local
 * onServiceManagerEvent callback queues the event for each listener through onEvent, and
 * dispatchEvent later performs the remote call on that listener's own thread. Listeners located by
 * connect go through addServiceManagerListener like remote registrations.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;

import java.rmi.RemoteException;

public class NdRmiServiceManagerMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServiceManagerMonitor, NdServiceManagerListener
{
  public NdRmiServiceManagerMonitorBase(NdServer server, String exportName)
    throws RemoteException
  {
    super(exportName);

    setThreadGroupName(NdStrings.getString("ServiceManagerMonitorBaseThreadGroup"));
  }

  public void addServiceManagerListener(NdRmiServiceManagerListener listener)
    throws RemoteException
  {
    addListener(listener);
  }

  public void removeServiceManagerListener(NdRmiServiceManagerListener listener)
    throws RemoteException
  {
    removeListener(listener);
  }

  public void onServiceManagerEvent(NdServiceManagerEvent event)
  {
    onEvent(event);
  }

  /**
   * The cast throws ClassCastException for a located object of another type, and connect turns
   * that into an NdServerRuntimeException.
   */
  protected void registerLocatedListener(Object listener)
    throws RemoteException
  {
    addServiceManagerListener((NdRmiServiceManagerListener)listener);
  }

  protected void unregisterLocatedListener(Object listener)
    throws RemoteException
  {
    removeServiceManagerListener((NdRmiServiceManagerListener)listener);
  }

  /**
   * Both casts assume the posted event came through onServiceManagerEvent.
   */
  protected void dispatchEvent(Object listener, Object event)
    throws RemoteException
  {
    ((NdRmiServiceManagerListener)listener).onServiceManagerEvent((NdServiceManagerEvent)event);
  }
}
