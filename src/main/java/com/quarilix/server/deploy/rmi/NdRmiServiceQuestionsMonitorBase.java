package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.util.NdWrappedRuntimeException;

import java.rmi.RemoteException;

/**
 * The <code>NdRmiServiceQuestionsMonitorBase</code> class is the base implementation of the
 * <code>NdRmiServiceQuestionsMonitor</code> interface.
 * </p>
 *
 * <p>
 * This implementation manages a collection of <code>NdRmiServiceQuestionsListener</code> objects
 * which are notified on receipt of <code>NdServiceQuestionsEvent</code> objects.
 * </p>
 */
public class NdRmiServiceQuestionsMonitorBase extends NdRmiSyncMulticaster
  implements NdRmiServiceQuestionsMonitor, NdServiceQuestionsListener
{
  /**
   * <p>
   * Constructor - Creates an NdRmiSyncMulticaster object for the specified service.
   *
   * @param server             The server.
   * @param service            The service.
   * @param monitorFactoryName The name used to locate this class via RMI.
   *
   * @exception RemoteException Thrown on a networking error.
   * </p>
   */
  public NdRmiServiceQuestionsMonitorBase(NdServer server,
      NdService service, String monitorFactoryName)
      throws RemoteException
  {
    // Extending the sync multicaster means every listener call below runs on the thread that
    // raised the service event, and that thread waits until all remote calls return.
    super(monitorFactoryName);
  }

  /**
   * <p>
   * Adds a listener to the collection of listeners notified when a question is queued.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  addServiceQuestionsListener(NdRmiServiceQuestionsListener listener)
  throws RemoteException
  {
    addListener(listener);
  }

  /**
   * <p>
   * Removes a listener from the collection of listeners notified when a question is queued.
   * </p>
   *
   * @param listener The listener.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void
  removeServiceQuestionsListener(NdRmiServiceQuestionsListener listener)
  throws RemoteException
  {
    removeListener(listener);
  }

  /**
   * <p>
   * Converts a local <code>NdServiceQuestionsEvent</code> object to an
   * <code>NdRmiServiceQuestionsEvent</code> object.
   * </p>
   */
  private NdRmiServiceQuestionsEvent
  toRmiQuestionsEvent(NdServiceQuestionsEvent event)
  {
    return new NdRmiServiceQuestionsEvent(event);
  }

  /**
   * <p>
   * Removes a listener whose remote call failed, so that later events are not sent to it.
   * </p>
   */
  private void discardListener(Object listener)
  {
    try
    {
      removeServiceQuestionsListener((NdRmiServiceQuestionsListener)listener);
    }
    catch (RemoteException e)
    {
      // Removal is local; if it fails the listener simply stays registered.
    }
  }

  /**
   * <p>
   * Called on receipt of the notification that one or more questions are queued by a service.
   * </p>
   *
   * <p>
   * This will convert the NdServiceQuestionsEvent to an NdRmiServiceQuestionsEvent, before
   * notifying all listeners of the event.
   * </p>
   *
   * @param event The event.
   */
  public void onServiceQuestionsEvent(NdServiceQuestionsEvent event)
  {
    Object[]  listeners = getListeners();

    // getListeners() takes a synchronized copy of the listeners;
    // convert local svc q event to rmi svc q event and forward to listeners.
    if (listeners != null)
    {
      // One converted event is built per notification and shared by every listener in the copy.
      NdRmiServiceQuestionsEvent  rmiEvent = toRmiQuestionsEvent(event);

      // A listener whose remote call fails is removed, and the loop goes on to the remaining
      // listeners.
      for (int i = 0; i < listeners.length; i++)
      {
        try
        {
          ((NdRmiServiceQuestionsListener)listeners[i]).onServiceQuestionsEvent(rmiEvent);
        }
        catch (RemoteException e)
        {
          discardListener(listeners[i]);
        }
      }
    }
  }

  /**
   * <p>
   * Converts a local <code>NdServiceUnansweredQuestionsEvent</code> object to an
   * <code>NdRmiServiceUnansweredQuestionsEvent</code> object.
   * </p>
   */
  private NdRmiServiceUnansweredQuestionsEvent
  toRmiUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent event)
  throws RemoteException
  {
    return new NdRmiServiceUnansweredQuestionsEventBase(event);
  }

  /**
   * <p>
   * Called on receipt of an event which indicates the set of questions which are unanswered.
   * </p>
   *
   * <p>
   * Converts the local NdServiceUnansweredQuestionsEvent to an
   * NdRmiServiceUnansweredQuestionsEvent and then notifies all listeners of the event.
   * </p>
   *
   * @param event The event.
   */
  public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent event)
  {
    Object[]  listeners = getListeners();

    if (listeners != null)
    {
      try
      {
        // This is built once, before any listener is called. Its constructor exports a remote
        // object, so listeners get a callback into this server through which answers come back. If
        // the export fails, no listener is notified.
        NdRmiServiceUnansweredQuestionsEvent
          rmiEvent = toRmiUnansweredQuestionsEvent(event);

        // As in the loop above, a failing listener is removed and the rest are still notified.
        for (int i = 0; i < listeners.length; i++)
        {
          try
          {
            ((NdRmiServiceQuestionsListener)listeners[i]).onServiceUnansweredQuestionsEvent(rmiEvent);
          }
          catch (RemoteException e)
          {
            discardListener(listeners[i]);
          }
        }
      }
      catch (RemoteException e)
      {
        throw new NdWrappedRuntimeException(e);
      }
    }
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
    // The cast throws ClassCastException for an object of any other listener type, before anything
    // is added.
    addServiceQuestionsListener((NdRmiServiceQuestionsListener)listener);
  }

  protected void
  unregisterLocatedListener(Object listener)
  throws RemoteException
  {
    // The cast fails the same way for another type. Removal matches by identity, so the exact
    // registered object must be passed.
    removeServiceQuestionsListener((NdRmiServiceQuestionsListener)listener);
  }
}
