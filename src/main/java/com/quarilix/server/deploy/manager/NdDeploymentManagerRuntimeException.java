package com.quarilix.server.deploy.manager;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Runtime exception raised by the deployment manager. The consumed state is
 * delegated to a wrapped deployment manager exception when there is one.
 *
 * @see      NdDeploymentManagerException
 */
public class NdDeploymentManagerRuntimeException extends NdWrappedRuntimeException
{

	public NdDeploymentManagerRuntimeException() {}

	public NdDeploymentManagerRuntimeException( String message )
	{
		super(message);
	}

	public NdDeploymentManagerRuntimeException( Throwable cause )
	{
		super(cause);
	}

	public NdDeploymentManagerRuntimeException( String message, Throwable cause )
	{
		super(message, cause);
	}

	public NdDeploymentManagerRuntimeException( NdNonJavaException nonJavaException )
	{
		super(nonJavaException);
	}

	public NdDeploymentManagerRuntimeException( String message, NdNonJavaException cause )
	{
		super(message, cause);
	}

	/**
	 * Mark this exception to have already been delivered.
	 */
	public void consume()
	{
		// Consumed state lives on the deployment manager exception next in the cause chain,
		// recursing down the chain. This exception's own flag is set only when that next cause is
		// neither kind.
		Throwable cause = NdWrappedExceptionSupport.getNextSourceThrowable(this);

		if (cause instanceof NdDeploymentManagerRuntimeException)
		{
			((NdDeploymentManagerRuntimeException) cause).consume();
		}

		else if (cause instanceof NdDeploymentManagerException)
		{
			((NdDeploymentManagerException) cause).consume();
		}

		else
		{
			consumed = true;
		}
	}

	/**
	 * Ascertain whether this <code>Throwable</code> has been consumed.  If the wrapped
	 * cause is a deployment manager exception, the decision is deferred to that cause.
	 *
	 * @return	<code>true</code> if this <code>Throwable</code> has been
	 *			consumed.
	 */
	public boolean isConsumed()
	{
		// The checks must match consume(), in the same order, or a flag set there would not be the
		// one read here.
		Throwable cause = NdWrappedExceptionSupport.getNextSourceThrowable(this);

		if (cause instanceof NdDeploymentManagerRuntimeException)
		{
			return ((NdDeploymentManagerRuntimeException) cause).isConsumed();
		}

		if (cause instanceof NdDeploymentManagerException)
		{
			return ((NdDeploymentManagerException) cause).isConsumed();
		}

		// ELSE
		return consumed;
	}

	// F I E L D S
	private boolean consumed;
}
