package com.quarilix.server.deploy.rmi;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The <code>NdRmiSyncMulticaster</code> class implements a base event multicaster which dispatches events on
 * the sender's thread.
 * </p>
 *
 * <p>
 * <code>NdRmiSyncMulticaster</code> can be used to dispatch event notifications on the sender's thread.
 * </p>
 */
public abstract class NdRmiSyncMulticaster extends NdRmiMulticaster
{
  // instance variables

  /** The collection of listeners. */
  private Vector  listeners;

  /**
   * <p>
   * Constructor
   * </p>
   *
   * @param multicasterName The name used by a remote caller to locate the multicaster via which it is
   *                        to receive events from the wrapped server or service.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  protected  NdRmiSyncMulticaster(String multicasterName)
  throws RemoteException
  {
    super(multicasterName);
  }

  /**
   * <p>
   * Called by the RMI multicasters - Adds the specified listener to a collection of listeners implementing
   * a specified listener type.
   * </p>
   *
   * @param listener The listener object.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  protected void addListener(Object listener)
  throws RemoteException
  {
    try
    {
      synchronized (this)
      {
        // Created lazily. Until the first add, getListeners returns null rather than an empty
        // array.
        if (listeners == null)
          listeners = new Vector();

        // this vector will tolerate multiple entries for the same listener
        listeners.addElement(listener);
      }
    }
    catch (Exception e)
    {
      // Every failure is reported as RemoteException naming the listener, with the original as
      // cause.
      throw new RemoteException(NdStrings.formatSingle("FailedRegisteringListener", listener), e);
    }
  }

  /**
   * <p>
   * Called by the RMI multicasters - Removes the specified listener from a collection of listeners
   * implementing a specified listener type.
   * </p>
   *
   * @param listener The listener object.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  protected void removeListener(Object listener)
  throws RemoteException
  {
    try
    {
      synchronized (this)
      {
        Object  removeMe = null;

        // see if listener is in list

        for (int i = 0; i < listeners.size(); i++)
        {
          Object  compareMe = listeners.elementAt(i);

          // Matched by identity, not equals. A listener added twice needs two removals, each
          // taking one entry.
          if (compareMe == listener)
          {
            removeMe = compareMe;
            break;
          }
        }

        // Not found: this RemoteException is caught below and wrapped in a second one with the
        // same message.
        if (removeMe == null)
          throw new RemoteException(NdStrings.formatSingle("FailedUnregisteringListener", listener));

        // removeElement drops the first element equal to removeMe, using Vector's equals-based
        // search.
        listeners.removeElement(removeMe);
      }
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedUnregisteringListener", listener), e);
    }
  }

  /**
   * <p>
   * Returns a copy of the current list of listeners.
   * </p>
   *
   * @return The copy of the list of listeners.
   */
  protected Object[] getListeners()
  {
    Object[]  copy = null;

    synchronized (this)
    {
      if (listeners != null)
      {
        // The copy is a snapshot, so adds and removals after this point do not affect a dispatch
        // already under way. If every listener has been removed, the result is an empty array, not
        // null.
        copy = new Object[listeners.size()];
        listeners.copyInto(copy);
      }
    }

    return copy;
  }
}
