/*
 * Runs a daemon thread in the service's monitor thread group that wakes on each heartbeat and asks
 * the session manager to release stale sessions. getRequest waits on the request channel for up to
 * heartbeatTimeout; when nothing arrives, the null result reaches processRequest, which starts the
 * stale pass, and any real request is ignored.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.system.NdAsyncRequestHandlerThread;

public class NdLocalServiceStaleSessionsCollector extends NdAsyncRequestHandlerThread
{
	public NdLocalServiceStaleSessionsCollector(
		NdLocalService service, 
		String heartbeatTimeout,
		String staleSessionTimeout)
	{
		// Both timeouts arrive as decimal text, and a malformed value throws NumberFormatException
		// from Long.parseLong before any thread setup.
		this(service, Long.parseLong(heartbeatTimeout), Long.parseLong(staleSessionTimeout)); 
	}

	public NdLocalServiceStaleSessionsCollector(
		NdLocalService service, 
		long heartbeatTimeout,
		long staleSessionTimeout)
	{
		super(service.getServiceThreadGroup().getServiceMonitorThreadGroup(), NdStrings.formatOne("StaleSessionsCollectorThread", service.getServiceId().getIdentifierString()));

		setDaemon(true);
		setRuntimeExceptionHandler(service.getRuntimeExceptionHandler());

		sessionManager = service.getServiceSessionManager();

		// A zero heartbeat is rejected; a zero stale timeout is accepted and makes every pass of
		// the local session manager return at once.
		if (heartbeatTimeout == 0) throw new NdServiceRuntimeException(service.getServiceId(), NdStrings.formatOne("IncorrectHeartBeatSpecs", new Long(heartbeatTimeout)));
		this.heartbeatTimeout = heartbeatTimeout;
		this.staleSessionTimeout = staleSessionTimeout;
	}

	protected Object getRequest()
		throws InterruptedException
	{
		return getRequestsChannel().poll(heartbeatTimeout); 
	}

	public void processRequest(Object request)
	{
		// A null request means the poll timed out, so stale
		// sessions are processed now.
		if (request == null)
		{
			sessionManager.releaseStaleSessions(staleSessionTimeout);
		}
	}

	private NdServiceSessionManager sessionManager;
	private long heartbeatTimeout = Long.MAX_VALUE;
	private long staleSessionTimeout = Long.MAX_VALUE;
}
