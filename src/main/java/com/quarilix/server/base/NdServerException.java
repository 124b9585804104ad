package com.quarilix.server.base;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;

/**
  An exception type thrown by servers.

  @see		NdServerRuntimeException
*/
public class NdServerException
  extends NdWrappedException
  implements NdLocatedException
    {

    private boolean consumed;

    /**
     * Transient, so it is null after deserialization; getSourceThread() then returns null unless
     * the source throwable is itself located.
     */
    private transient Thread sourceThread;

/** 
 Constructs a ServerException with no detail message.
*/
		public NdServerException()
		    {
		    // Each constructor records the thread that built the exception, which may differ from
		    // the thread that later throws or catches it.
		    sourceThread = Thread.currentThread();
		    }

/**
 Constructs a ServerException with another Throwable as the source.
*/
		public NdServerException(Throwable sourceThrowable)
		    {
		    super(sourceThrowable);
		    sourceThread = Thread.currentThread();
		    }

/**
 Constructs a ServerException with a detail message.

 @param s the detail message.
*/
		public NdServerException(String s)
		    {
		    super(s);
		    sourceThread = Thread.currentThread();
		    }

/**
 Constructs a ServerException with a detail message and another
   Throwable as the source.

 @param s the detail message.
*/
		public NdServerException(String s, Throwable sourceThrowable)
		    {
		    super(s, sourceThrowable);
		    sourceThread = Thread.currentThread();
		    }

/**
 Gets the source thread for an exception.  If the source throwable is
   itself located, its source thread is returned; otherwise the thread
   that constructed this exception.

 @return the source thread.
*/
      public Thread getSourceThread()
        {
        Thread thread;

        // Defers to a located source throwable, so a chain of located wrappers reports the thread
        // recorded by the innermost one.
        Throwable t = getSourceThrowable();
        if (t instanceof NdLocatedException)
          {
          thread = ((NdLocatedException)t).getSourceThread();
          }
        else
          {
          thread = sourceThread;
          }
        return thread;
        }

/**
 Indicate that the exception has been consumed.  If consume() returns
   true, the exception has not been consumed before.  Otherwise,
   consume() returns false.

 @return true if exception has not been consumed before.
*/
      public boolean consume()
	{

	boolean retval;

	// The consumed flag lives in the innermost server exception of the chain, checked or runtime.
	// Wrapping a consumed exception gives one that is already consumed, and consuming either one
	// marks both.
	Throwable t = NdWrappedExceptionSupport.getNextSourceThrowable(this);
	if (t instanceof NdServerRuntimeException)
	  {
	  retval = ((NdServerRuntimeException)t).consume();
	  }
	else if (t instanceof NdServerException)
	  {
	  retval = ((NdServerException)t).consume();
	  }
	else
	  {
          // Locked so two threads consuming the same exception cannot both get true.
          synchronized (this)
            {
	    if (consumed == false)
	      {
	      consumed = true;
	      retval = true;
              }
	    else
	      {
	      retval = false;
              }
            }
          }

	return retval;

	}


/** 
  Determines if an exception has been consumed.

  @return true if the exception has been consumed.
*/
      public boolean isConsumed()
	{

	boolean retval;

	// Follows the same chain as consume() so both methods see the same flag.
	Throwable t = NdWrappedExceptionSupport.getNextSourceThrowable(this);
	if (t instanceof NdServerRuntimeException)
	  {
	  retval = ((NdServerRuntimeException)t).isConsumed();
	  }
	else if (t instanceof NdServerException)
	  {
	  retval = ((NdServerException)t).isConsumed();
	  }
	else
	  {
	  retval = consumed;
	  }

	return retval;
	}

     }
