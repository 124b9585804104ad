package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionListener;

import java.rmi.RemoteException;

/**
 * The <code>NdRmiServiceSessionManagerMonitorBase</code> class is the base implementation of the
 * <code>NdRmiServiceSessionManagerMonitor</code> interface.
 * </p>
 *
 * <p>
 * This implementation manages a collection of <code>NdRmiServiceSessionManagerListener</code> objects
 * which are notified on receipt of <code>NdServiceSessionEvent</code> objects.
 * </p>
 */
public class NdRmiServiceSessionManagerMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServiceSessionManagerMonitor, NdServiceSessionListener
{
  /**
   * <p>
   * Constructor - Creates an NdRmiAsyncMulticaster thread object to supervise asynchronous notification
   * of listeners on dispatch of an event.
   *
   * @param server             The server.
   * @param service            The service.
   * @param monitorFactoryName The name used to locate this class via RMI.
   *
   * @exception RemoteException Thrown on a networking error.
   * </p>
   */
  public
  NdRmiServiceSessionManagerMonitorBase(NdServer server,
      NdService service, String monitorFactoryName)
  throws RemoteException
  {
    // Only the name reaches the multicaster; it is used to locate this monitor via RMI.
    super(monitorFactoryName);

    // Names the thread group for the worker threads that call listeners, so listener calls do not
    // run on the thread raising the session event.
    setThreadGroupName(NdStrings.getString("ServiceSessionManagerMonitorBaseThreadGroup"));
  }

  /**
   * <p>
   * Adds a listener to the collection of listeners notified of <code>NdServiceSessionEvent</code> events
   * raised against the server.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  addServiceSessionManagerListener(NdRmiServiceSessionManagerListener listener)
  throws RemoteException
  {
    addListener(listener);
  }

  /**
   * <p>
   * Removes a listener from the collection of listeners notified of <code>NdServiceSessionEvent</code>
   * events raised against the server.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  removeServiceSessionManagerListener(NdRmiServiceSessionManagerListener listener)
  throws RemoteException
  {
    removeListener(listener);
  }

  /**
   * <p>
   * Handler called on receipt of a service session event from the wrapped server.
   * </p>
   *
   * <p>
   * This delegates the event to the base class onEvent implementation.
   * </p>
   *
   * @param event The service session event.
   */
  public void onSessionEvent(NdServiceSessionEvent  event)
  {
    // The event is handed to the base class unchanged. dispatchEvent later casts it back, so only
    // NdServiceSessionEvent objects may reach onEvent on this monitor.
    onEvent(event);
  }

  // Methods from base class

  /**
   * <p>
   * Name lookup callback methods.
   * </p>
   */

  protected void
  registerLocatedListener(Object listener)
  throws RemoteException
  {
    // The cast throws ClassCastException for an object of any other listener type.
    addServiceSessionManagerListener((NdRmiServiceSessionManagerListener)listener);
  }

  protected void
  unregisterLocatedListener(Object listener)
  throws RemoteException
  {
    // Same cast rule as registration; the base class removes by identity.
    removeServiceSessionManagerListener((NdRmiServiceSessionManagerListener)listener);
  }

  /**
   * <p>
   * Invoked on the worker thread to dispatch the event to a listener registered against the monitor.
   * </p>
   *
   * @param listener The listener.
   * @param event    The event.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  protected void dispatchEvent(Object listener, Object event)
  throws RemoteException
  {
    ((NdRmiServiceSessionManagerListener)listener).onServiceSessionManagerEvent((NdServiceSessionEvent)event);
  }
}
