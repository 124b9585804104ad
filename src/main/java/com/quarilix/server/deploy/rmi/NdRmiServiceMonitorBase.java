/*
 * Relays service events to remote NdRmiServiceListener objects. The local onServiceEvent callback
 * queues each event for every listener through onEvent, and dispatchEvent delivers it later on
 * that listener's notifier thread. Listeners located by connect are added through
 * addServiceListener.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceListener;

import java.rmi.RemoteException;

public class NdRmiServiceMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServiceMonitor, NdServiceListener
{
  public NdRmiServiceMonitorBase(NdServer server, NdService service, String exportName)
    throws RemoteException
  {
    super(exportName);

    setThreadGroupName(NdStrings.getString("ServiceMonitorBaseThreadGroup"));
  }

  public void addServiceListener(NdRmiServiceListener listener)
    throws RemoteException
  {
    addListener(listener);
  }

  public void removeServiceListener(NdRmiServiceListener listener)
    throws RemoteException
  {
    removeListener(listener);
  }

  public void onServiceEvent(NdServiceEvent event)
  {
    onEvent(event);
  }

  /**
   * A located object that is not an NdRmiServiceListener fails this cast, and connect reports the
   * failure.
   */
  protected void registerLocatedListener(Object listener)
    throws RemoteException
  {
    addServiceListener((NdRmiServiceListener)listener);
  }

  protected void unregisterLocatedListener(Object listener)
    throws RemoteException
  {
    removeServiceListener((NdRmiServiceListener)listener);
  }

  /**
   * A RemoteException from the listener reaches the notifier thread, which rethrows it unchecked.
   */
  protected void dispatchEvent(Object listener, Object event)
    throws RemoteException
  {
    ((NdRmiServiceListener)listener).onServiceEvent((NdServiceEvent)event);
  }
}
