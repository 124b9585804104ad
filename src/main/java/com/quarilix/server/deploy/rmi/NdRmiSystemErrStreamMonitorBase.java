package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;

import java.rmi.RemoteException;

/**
 * The <code>NdRmiSystemErrStreamMonitorBase</code> class is the base implementation of the
 * <code>NdRmiSystemErrStreamMonitor</code> interface.
 * </p>
 *
 * <p>
 * This implementation manages a collection of <code>NdRmiStringWriterListener</code> objects, which are
 * used to communicate buffer flushes from the server system's standard error stream.
 * </p>
 */
public class NdRmiSystemErrStreamMonitorBase extends NdRmiAsyncMulticaster
  implements NdRmiSystemErrStreamMonitor, NdStringWriterListener
{
  /**
   * <p>
   * Constructor - Creates an NdRmiAsyncMulticaster thread object to supervise asynchronous notification
   * of listeners on dispatch of an event.
   *
   * @param server             The server.
   * @param monitorFactoryName The name used to locate this class via RMI.
   *
   * @exception RemoteException Thrown on a networking error.
   * </p>
   */
  public
  NdRmiSystemErrStreamMonitorBase(NdServer server, String monitorFactoryName)
  throws RemoteException
  {
    // Only the name reaches the multicaster; it is used to locate this monitor via RMI.
    super(monitorFactoryName);

    // Names the thread group for the worker threads that call listeners, so a flush of standard
    // error does not wait on remote listeners.
    setThreadGroupName(NdStrings.getString("SystemErrStreamMonitorBaseThreadGroup"));
  }

  /**
   * <p>
   * Adds a listener to the collection of listeners notified on flush.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  addErrStreamListener(NdRmiStringWriterListener listener)
  throws RemoteException
  {
    addListener(listener);
  }

  /**
   * <p>
   * Removes a listener from the collection of listeners notified on flush.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  removeErrStreamListener(NdRmiStringWriterListener listener)
  throws RemoteException
  {
    removeListener(listener);
  }

  /**
   * <p>
   * Called on flush of the contents of the writable stream buffer which drives the writer.
   * </p>
   *
   * <p>
   * This delegates the event to the base class onEvent implementation.
   * </p>
   *
   * @param event The event.
   */
  public void onFlush(NdStringWriterEvent event)
  {
    // Each flush is handed to the base class as one event. dispatchEvent casts it back to
    // NdStringWriterEvent, so only that type may reach onEvent here.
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
    addErrStreamListener((NdRmiStringWriterListener)listener);
  }

  protected void
  unregisterLocatedListener(Object listener)
  throws RemoteException
  {
    // Same cast rule as registration; the base class removes by identity.
    removeErrStreamListener((NdRmiStringWriterListener)listener);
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
    ((NdRmiStringWriterListener)listener).onFlush((NdStringWriterEvent)event);
  }
}
