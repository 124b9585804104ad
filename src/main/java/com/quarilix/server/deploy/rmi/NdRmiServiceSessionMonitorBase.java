package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;

import java.rmi.RemoteException;

/**
 * The <code>NdRmiServiceSessionMonitorBase</code> class is the base implementation of the
 * <code>NdRmiServiceSessionMonitor</code> interface.
 * </p>
 *
 * <p>
 * This implementation manages a collection of <code>NdRmiServiceSessionListener</code> objects which are
 * notified on receipt of <code>NdServicePrintEvent</code> objects.
 * </p>
 */
public class NdRmiServiceSessionMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiServiceSessionMonitor, NdServicePrintListener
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
  NdRmiServiceSessionMonitorBase(NdServer server, NdService service,
      String monitorFactoryName)
  throws RemoteException
  {
    super(monitorFactoryName);

    // Names the thread group for the worker threads that call listeners, so a print from the
    // service does not wait on remote listeners.
    setThreadGroupName(NdStrings.getString("ServiceSessionMonitorBaseThreadGroup"));
  }

  /**
   * <p>
   * Adds a listener to the collection of listeners notified of <code>NdServicePrintEvent</code> events
   * raised against the service.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  addServiceSessionListener(NdRmiServiceSessionListener listener)
  throws RemoteException
  {
    addListener(listener);
  }

  /**
   * <p>
   * Removes a listener from the collection of listeners notified of <code>NdServicePrintEvent</code> events
   * raised against the service.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  removeServiceSessionListener(NdRmiServiceSessionListener  listener)
  throws RemoteException
  {
    removeListener(listener);
  }

  /**
   * <p>
   * This handler is called on receipt of a print event from the service.
   * </p>
   *
   * <p>
   * This delegates the event to the base class onEvent implementation.
   * </p>
   *
   * @param event The event to be dispatched.
   */
  public void onServicePrintEvent(NdServicePrintEvent event)
  {
    // Print events reach listeners through onServiceSessionEvent. dispatchEvent casts back to
    // NdServicePrintEvent, so only that type may be passed to onEvent here.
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
    addServiceSessionListener((NdRmiServiceSessionListener)listener);
  }

  protected void
  unregisterLocatedListener(Object listener)
  throws RemoteException
  {
    // Same cast rule as registration; the base class removes by identity.
    removeServiceSessionListener((NdRmiServiceSessionListener)listener);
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
    ((NdRmiServiceSessionListener)listener).onServiceSessionEvent((NdServicePrintEvent)event);
  }
}
