package com.quarilix.server.deploy.ejb;

import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedThrowable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;

/**
 * Wrapped RemoteException, derived from RemoteException, but also
 * adds additional support for nested source throwables.
 */
public class NdWrappedRemoteException extends RemoteException
  implements NdWrappedThrowable
{
  /** The wrapped exception support. */
  private NdWrappedExceptionSupport exceptionSupport;

  /** Constructor. */
  public NdWrappedRemoteException()
  {
    // The cast picks the Throwable constructor, because a bare null would be ambiguous with the
    // String one.
    this((Throwable)null);
  }


  public NdWrappedRemoteException(String message)
  {
    // Resolves to the (String, Throwable) constructor with no cause.
    this(message, null);
  }

  public NdWrappedRemoteException(Throwable chain)
  {
    // Passes an empty message rather than null when only a cause is given.
    this("", chain);
  }

  public NdWrappedRemoteException(String message, Throwable chain)
  {
    // RemoteException keeps the chain as its detail, and the support object below tracks the same
    // throwable.
    super(message, chain);
    this.exceptionSupport = new NdWrappedExceptionSupport(chain);
  }

  /**
   * Returns the message describing this exception.
   */
  public String getMessage()
  {
    // The support object combines this exception's own message with the nested source.
    return this.exceptionSupport.getMessage(this, super.getMessage());
  }

  /**
   * Prints this exception's stack trace to standard error.
   */
  public void printStackTrace()
  {
    // The support object prints only when there is a nested source. Otherwise the standard trace
    // is printed.
    if (getSourceThrowable() != null)
    {
      NdWrappedExceptionSupport.printStackTrace(this);
    }
    else
    {
      super.printStackTrace();
    }
  }

  /**
   * Prints this exception's stack trace to the print stream.
   */
  public void printStackTrace(PrintStream ps)
  {
    if (getSourceThrowable() != null)
    {
      NdWrappedExceptionSupport.printStackTrace(this, ps);
    }
    else
    {
      super.printStackTrace(ps);
    }
  }

  /**
   * Prints this exception's stack trace to the print writer.
   */
  public void printStackTrace(PrintWriter pw)
  {
    if (getSourceThrowable() != null)
    {
      NdWrappedExceptionSupport.printStackTrace(this, pw);
    }
    else
    {
      super.printStackTrace(pw);
    }
  }

  /**
   * Does not include the internal wrapper exception. Note that you would never
   * want to use this method except for debugging purposes.
   */
  public void printOuterStackTrace()
  {
    // Prints through the superclass, skipping the nested-source printing of the overrides above.
    super.printStackTrace();
  }

  /**
   * Does not include the internal wrapper exception. Note that you would never
   * want to use this method except for debugging purposes.
   */
  public void printOuterStackTrace(PrintStream ps)
  {
    super.printStackTrace(ps);
  }

  /**
   * Does not include the internal wrapper exception. Note that you would never
   * want to use this method except for debugging purposes.
   */
  public void printOuterStackTrace(PrintWriter pw)
  {
    super.printStackTrace(pw);
  }

  /**
   * Returns the nested source throwable. Returns <CODE>null</CODE> if none.
   */
  public Throwable getSourceThrowable()
  {
    return this.exceptionSupport.getSourceThrowable();
  }

  /**
   * Sets the internal throwable used as a stop point when printing the
   * exception's stack trace.
   * @param t the throwable to define the stop point.
   */
  public synchronized void setStopThrowable(Throwable t)
  {
    // Synchronized because the stop point can be set from another thread while the trace is being
    // printed.
    this.exceptionSupport.setStopThrowable(t);
  }
}
