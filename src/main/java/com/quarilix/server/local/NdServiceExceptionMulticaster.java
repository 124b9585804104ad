/*
 * Spreads exceptions raised inside a local service to its listeners, with part of the work on the
 * multicaster's request-processing path. onException runs the inherited handling and then calls
 * the primary listener directly; processRequest, for each event it receives, notifies the owning
 * session's client context, then the session listener for exceptions that carry a session id, then
 * the inherited processing. shutdown stops the multicaster and clears the references, after which
 * each step that reads them skips its target.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.system.NdAsyncExceptionMulticaster;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

public class NdServiceExceptionMulticaster extends NdAsyncExceptionMulticaster
{
	public NdServiceExceptionMulticaster(
		NdLocalService service, 
		NdExceptionListener primaryListener, 
		NdExceptionListener sessionListener)
	{
		super();
		this.service = service;
		this.primaryListener = primaryListener;
		this.sessionListener = sessionListener;
	}

	public void shutdown()
	{
		try
		{
			stopRunning();
		}
		catch (InterruptedException e)
		{
			// An interrupted stop is rethrown unchecked with the service id, and in that case the
			// references stay set.
			throw new NdServiceRuntimeException(service.getServiceId(), e);
		}

		service = null;
		primaryListener = null;
		sessionListener = null;
	}

	protected void defaultNotifyException(NdExceptionEvent exceptionEvent)
	{
		// Intentionally does nothing.
	}

	public void onException(NdExceptionEvent exceptionEvent)
	{
		NdExceptionListener primaryListener;

		super.onException(exceptionEvent);

		// Each field is read once into a local, so a concurrent shutdown that nulls it between the
		// check and the call cannot cause a NullPointerException.
		primaryListener = this.primaryListener;
		if (primaryListener != null)
		{
			primaryListener.onException(exceptionEvent);
		}
	}

	public void processRequest(Object request)
	{
		NdExceptionEvent exceptionEvent;
		NdServiceSessionManager sessionManager;
		NdLocalService service;
		NdExceptionListener sessionListener;

		exceptionEvent = (NdExceptionEvent)request;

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

			// Only exceptions that carry a session id reach the session listener; the others skip
			// it.
			if (serviceSessionId != null) 
			{
				sessionListener.onException(exceptionEvent);
			}
		}

		super.processRequest(request);
	}

	private NdLocalService service;
	private NdExceptionListener primaryListener;
	private NdExceptionListener sessionListener;
}
