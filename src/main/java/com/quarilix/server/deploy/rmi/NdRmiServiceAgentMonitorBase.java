/*
 * Relays service agent events to remote NdRmiServiceAgentListener objects. onServiceAgentEvent is
 * the local callback; it queues each event per listener through onEvent, and dispatchEvent later
 * makes the remote call on that listener's notifier thread. Objects found by connect are
 * registered through addServiceAgentListener like any other listener.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;

import java.rmi.RemoteException;

public class NdRmiServiceAgentMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServiceAgentMonitor, NdServiceAgentListener
{
  public NdRmiServiceAgentMonitorBase(NdServer server, NdService service, String exportName)
    throws RemoteException
  {
    super(exportName);

    setThreadGroupName(NdStrings.getString("ServiceAgentMonitorBaseThreadGroup"));
  }

  public void addServiceAgentListener(NdRmiServiceAgentListener listener)
    throws RemoteException
  {
    addListener(listener);
  }

  public void removeServiceAgentListener(NdRmiServiceAgentListener listener)
    throws RemoteException
  {
    removeListener(listener);
  }

  public void onServiceAgentEvent(NdServiceAgentEvent event)
  {
    onEvent(event);
  }

  /**
   * If a name given to connect resolves to some other remote type, the cast fails, and connect
   * reports that as a registration failure.
   */
  protected void registerLocatedListener(Object listener)
    throws RemoteException
  {
    addServiceAgentListener((NdRmiServiceAgentListener)listener);
  }

  protected void unregisterLocatedListener(Object listener)
    throws RemoteException
  {
    removeServiceAgentListener((NdRmiServiceAgentListener)listener);
  }

  /**
   * Runs on the listener's notifier thread, never on the thread that raised the event.
   */
  protected void dispatchEvent(Object listener, Object event)
    throws RemoteException
  {
    ((NdRmiServiceAgentListener)listener).onServiceAgentEvent((NdServiceAgentEvent)event);
  }
}
