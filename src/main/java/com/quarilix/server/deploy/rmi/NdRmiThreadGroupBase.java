package com.quarilix.server.deploy.rmi;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.ExceptionListeners;

/**
 * The <code>NdRmiThreadGroupBase</code> class extends ThreadGroup to provide an interface through
 * which listeners can register for notification of uncaught exceptions raised on threads in the
 * group.
 * </p>
 */
public class NdRmiThreadGroupBase extends ThreadGroup
{
  /** The exception listener. */
  private NdExceptionListener exceptionListener;

  /**
   * <p>
   * Constructor.
   *
   * @param groupName The thread group's name.
   * </p>
   */
  NdRmiThreadGroupBase(String groupName)
  {
    super(groupName);
  }

  /**
   * <p>
   * Constructor.
   *
   * @param parentGroup The parent thread group.
   * @param groupName   The thread group's name.
   * </p>
   */
  NdRmiThreadGroupBase(ThreadGroup parentGroup, String groupName)
  {
    super(parentGroup, groupName);
  }

  /**
   * <p>
   * Adds a listener to the collection of listeners notified on receipt of an uncaught exception.
   * </p>
   *
   * @param listener The listener.
   */
  public synchronized void addNdExceptionListener(NdExceptionListener listener)
  {
    // Add and remove both synchronize on this group, so concurrent updates do not lose a listener.
    exceptionListener = ExceptionListeners.add(exceptionListener, listener);
  }

  /**
   * <p>
   * Removes a listener from the collection of listeners notified on receipt of an uncaught exception.
   * </p>
   *
   * @param listener The listener.
   */
  public synchronized void removeNdExceptionListener(NdExceptionListener listener)
  {
    exceptionListener = ExceptionListeners.remove(exceptionListener, listener);
  }

  /**
   * <p>
   * This is called when an uncaught exception occurs on a thread belonging to the thread group.
   * </p>
   *
   * <p>
   * This will notify all registered exception listeners of the exception.
   * </p>
   *
   * @param thread    The affected thread.
   * @param throwable The throwable.
   */
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // Read once, so the null check and the call use the same value even if a listener is added or
    // removed meanwhile. With no listener registered, the superclass handling reports the exception.
    NdExceptionListener listener = exceptionListener;

    // ThreadDeath is not reported to the listeners
    if (listener == null)
      super.uncaughtException(thread, throwable);
    else if (!(throwable instanceof ThreadDeath))
      listener.onException(new NdExceptionEvent(thread, throwable));
  }
}
