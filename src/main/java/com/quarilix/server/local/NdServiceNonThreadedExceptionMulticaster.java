/*
 * Sends service exceptions to the same targets as NdServiceExceptionMulticaster, but all from
 * onException in the calling thread: after the inherited handling come the owning session's client
 * context, then the session listener for exceptions that carry a session id, then the primary
 * listener. No method here clears the fields, so the null checks only cover null constructor
 * arguments.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

public class NdServiceNonThreadedExceptionMulticaster extends NdAsyncNonThreadedExceptionMulticaster
{
	public NdServiceNonThreadedExceptionMulticaster(
		NdLocalService service, 
		NdExceptionListener primaryListener,
		NdExceptionListener sessionListener)
	{
		super();
		this.service = service;
		this.primaryListener = primaryListener;
		this.sessionListener = sessionListener;
	}

	protected void defaultNotifyException(NdExceptionEvent exceptionEvent)
	{
		// Intentionally does nothing.
	}

	public void onException(NdExceptionEvent exceptionEvent)
	{
		NdExceptionListener primaryListener;

		super.onException(exceptionEvent);
		// Session notification comes before the primary listener, so an exception thrown by the
		// client context or the session listener keeps the primary listener from being called.
		notifySessionException(exceptionEvent);

		primaryListener = this.primaryListener;
		if (primaryListener != null)
		{
			primaryListener.onException(exceptionEvent);
		}
	}

	/**
	 * Same order as NdServiceExceptionMulticaster.processRequest: the client-context lookup does
	 * nothing for exceptions without a session id or for released sessions, and the session
	 * listener is likewise called only for exceptions that carry a session id.
	 */
	private void notifySessionException(NdExceptionEvent exceptionEvent)
	{
		NdServiceSessionManager sessionManager;
		NdLocalService service;
		NdExceptionListener sessionListener;

		// Notify the session's client context before the session listener.
		service = this.service;
		if (service != null)
		{
			sessionManager = service.getServiceSessionManager();
			NdLocalServiceSessionManager.notifyServiceSessionException(sessionManager, exceptionEvent);
		}

		sessionListener = this.sessionListener;
		if (sessionListener != null)
		{
			Throwable exception;
			NdServiceSessionId serviceSessionId;

			exception = exceptionEvent.getException();
			serviceSessionId = NdServiceSessionException.getServiceSessionId(exception);

			if (serviceSessionId != null) 
			{
				sessionListener.onException(exceptionEvent);
			}
		}
	}

	private NdLocalService service;
	private NdExceptionListener primaryListener;
	private NdExceptionListener sessionListener;
}
