/*
 * Tracks the live sessions of one service in a concurrent table keyed by session id and tells
 * registered listeners about each lifecycle step. createSession stores a session and fires
 * CREATED, sessionStartPending and sessionEndPending flip its pending flag and fire SUSPENDED and
 * EXECUTING, and releaseSession removes it and fires RELEASED. releaseStaleSessions and
 * abortSessions hand session ids to the service's abortServiceSession instead of editing the table
 * themselves. Events are built only while the listener vector is non-null, which holds exactly
 * when at least one listener is registered.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.concurrent.NdConcurrentHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdLocalServiceSessionManager
	implements NdServiceSessionManager, NdMonitoredServiceSessionManager
{
	/**
	 * Routes an exception to the client context of the session it belongs to; nothing happens when
	 * the exception carries no session id or when this manager no longer knows that session, for
	 * example after release.
	 */
	public static void notifyServiceSessionException(NdServiceSessionManager sessionManager, NdExceptionEvent exceptionEvent)
	{
		NdServiceSessionId serviceSessionId;

		serviceSessionId = NdServiceSessionException.getServiceSessionId(exceptionEvent.getException());

		if (serviceSessionId != null)
		{
			NdServiceExecContext execContext;

			execContext = sessionManager.getExecContext(serviceSessionId);

			if (execContext != null)
			{
				execContext.getServiceClientContext().onException(execContext, exceptionEvent);
			}
		}
	}

	public NdLocalServiceSessionManager(NdService service)
	{
		this.service = service;
		sessions = new NdConcurrentHashtable();
	}

	private NdLocalServiceSession getSession(NdServiceSessionId sessionId)
	{ 
		return (NdLocalServiceSession)sessions.get(sessionId); 
	}

	/**
	 * The assertion ties each manager to the single service it was built for. The session is
	 * stored before the event fires, so a listener can already resolve the new id through
	 * getExecContext.
	 */
	public NdServiceSessionId createSession(NdServiceExecContext execContext, long creationTime)
	{
		NdServiceSessionId sessionId;
		NdLocalServiceSession serviceSession;

		NdBaseObject.advAssert(execContext.getService().equals(service));

		sessionId = new NdServiceSessionId();
		serviceSession = new NdLocalServiceSession(sessionId, execContext, creationTime);
		sessions.put(sessionId, serviceSession);

		if (listeners != null)
		{
			NdLocalServiceSessionEvent sessionEvent;
			
			sessionEvent = 
				new NdLocalServiceSessionEvent(
					this, 
					NdServiceSessionEvent.TYPE_SESSION_CREATED,
					sessionId, 
					execContext.getServiceClientContext().getClientContextId());
			notifySessionEvent(sessionEvent);
		}

		return sessionId;
	}

	/**
	 * Returns null for an unknown or already released id instead of throwing.
	 */
	public NdServiceExecContext getExecContext(NdServiceSessionId sessionId)
	{
		NdLocalServiceSession serviceSession;
		NdServiceExecContext execContext;

		execContext = null;
		serviceSession = getSession(sessionId);

		if (serviceSession != null)
		{
			execContext = serviceSession.getServiceExecContext();
		}

		return execContext;
	}

	public void releaseSession(NdServiceSessionId sessionId)
	{
		NdLocalServiceSession serviceSession;

		// Removing first and notifying only when something was removed means a repeated release of
		// the same id finds nothing and fires no event.
		serviceSession = (NdLocalServiceSession)sessions.remove(sessionId);

		if (serviceSession != null && 
			listeners != null)
		{
			NdLocalServiceSessionEvent sessionEvent;

			sessionEvent = 
				new NdLocalServiceSessionEvent(
					this, 
					NdServiceSessionEvent.TYPE_SESSION_RELEASED,
					sessionId, 
					serviceSession.getServiceExecContext().getServiceClientContext().getClientContextId());
			notifySessionEvent(sessionEvent);
		}
	}

	/**
	 * The start time is later compared with System.currentTimeMillis in releaseStaleSessions, so
	 * callers must pass a value on that clock; an unknown id is ignored and fires nothing.
	 */
	public void sessionStartPending(NdServiceSessionId sessionId, long pendingStartTime)
	{
		NdLocalServiceSession serviceSession;
		boolean eventHappened;

		eventHappened = false;
		serviceSession = getSession(sessionId);

		if (serviceSession != null)
		{
			serviceSession.setPending(true, pendingStartTime);
			eventHappened = true;
		}

		if (eventHappened && 
			listeners != null)
		{
			NdLocalServiceSessionEvent sessionEvent;

			sessionEvent = 
				new NdLocalServiceSessionEvent(
					this, 
					NdServiceSessionEvent.TYPE_SESSION_SUSPENDED,
					sessionId, 
					serviceSession.getServiceExecContext().getServiceClientContext().getClientContextId());
			notifySessionEvent(sessionEvent);
		}
	}

	/**
	 * Clears the pending flag and fires EXECUTING; pendingEndTime is not stored because setPending
	 * keeps a time only when pending is true.
	 */
	public void sessionEndPending(NdServiceSessionId sessionId, long pendingEndTime)
	{
		NdLocalServiceSession serviceSession;
		boolean eventHappened;

		eventHappened = false;
		serviceSession = getSession(sessionId);

		if (serviceSession != null)
		{
			serviceSession.setPending(false, pendingEndTime);
			eventHappened = true;
		}

		if (eventHappened && 
			listeners != null)
		{
			NdLocalServiceSessionEvent sessionEvent;

			sessionEvent = 
				new NdLocalServiceSessionEvent(
					this, 
					NdServiceSessionEvent.TYPE_SESSION_EXECUTING,
					sessionId, 
					serviceSession.getServiceExecContext().getServiceClientContext().getClientContextId());
			notifySessionEvent(sessionEvent);
		}
	}

	/**
	 * A timeout of 0 turns stale collection off. Example: with a timeout of 30000, a session that
	 * went pending at 1000 is aborted by a pass whose clock reads 31001 or later, and a session
	 * that is not pending is never aborted however old it is. The first abort failure is rethrown
	 * as NdServerRuntimeException and ends the pass, leaving the remaining sessions for the next
	 * call.
	 */
	public void releaseStaleSessions(long staleSessionTimeout)
	{
		if (staleSessionTimeout == 0) return;

		// Both this pass and abortSessions hold the manager's lock, so the two never overlap and
		// two passes never run at once.
		synchronized (this)
		{
			long currentTime;
			Enumeration elements;
			NdServiceSessionId sessionId;

			currentTime = System.currentTimeMillis();
			elements = sessions.elements();

			while (elements.hasMoreElements())
			{
				NdLocalServiceSession serviceSession;

				serviceSession = (NdLocalServiceSession)elements.nextElement();

				if (serviceSession.isPending() && 
					(currentTime - serviceSession.getStartPendingTime()) > staleSessionTimeout)
				{
					try
					{
						sessionId = serviceSession.getId();
						service.abortServiceSession(sessionId);
					}
					catch (NdServiceSessionException e)
					{
						throw new NdServerRuntimeException(e);
					}
					catch (NdServiceException e)
					{
						throw new NdServerRuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Asks the service to abort every session in the table whatever its pending state; as in the
	 * stale pass, the first failure is rethrown and stops the loop.
	 */
	public void abortSessions()
	{
		synchronized (this)
		{
			Enumeration elements;
			NdServiceSessionId sessionId;

			elements = sessions.elements();

			while (elements.hasMoreElements())
			{
				NdLocalServiceSession serviceSession;

				serviceSession = (NdLocalServiceSession)elements.nextElement();

				try
				{
					sessionId = serviceSession.getId();
					service.abortServiceSession(sessionId);
				}
				catch (NdServiceSessionException e)
				{
					throw new NdServerRuntimeException(e);
				}
				catch (NdServiceException e)
				{
					throw new NdServerRuntimeException(e);
				}
			}
		}
	}

	/**
	 * The vector is created on first registration; a listener added twice is stored twice and
	 * notified twice per event.
	 */
	public synchronized void addNdServiceSessionListener(NdServiceSessionListener listener)
	{
		if (listeners == null)
		{
			listeners = new Vector();
		}

		listeners.addElement(listener);
	}

	/**
	 * Removes one occurrence; dropping the vector once it is empty lets the event-firing methods
	 * skip building events with a simple null test.
	 */
	public synchronized void removeNdServiceSessionListener(NdServiceSessionListener listener)
	{
		listeners.removeElement(listener); 

		if (listeners.size() == 0) 
		{
			listeners = null;
		}
	}

	/**
	 * The field is read once into l so a concurrent removal that nulls it cannot cause a
	 * NullPointerException here. Listeners are copied under the vector's lock and called after it
	 * is released, so a callback may add or remove listeners without disturbing this loop, and a
	 * listener removed meanwhile still receives the event in progress.
	 */
	protected void notifySessionEvent(NdServiceSessionEvent e)
	{
		Vector l;
		NdServiceSessionListener[] listenerArray;
		int count, i;

		l = listeners;
		if (l == null) return;
		synchronized (l)
		{
			count = l.size();
			listenerArray = new NdServiceSessionListener[count];
			l.copyInto(listenerArray);
		}

		for (i = 0; i < listenerArray.length; i++)
		{
			listenerArray[i].onSessionEvent(e);
		}
	}

	public void setPropertyValue(NdServiceSessionId sessionId, Object name, Object value)
	{
		NdLocalServiceSession serviceSession;

		serviceSession = getSession(sessionId);

		serviceSession.setPropertyValue(name, value);
	}

	/**
	 * Returns null both for a missing property and for an unknown or released session, so callers
	 * cannot tell the two apart.
	 */
	public Object getPropertyValue(NdServiceSessionId sessionId, Object name)
	{
		NdLocalServiceSession serviceSession;
		Object value;

		value = null;
		serviceSession = getSession(sessionId);

		if (serviceSession != null)
		{
			value = serviceSession.getPropertyValue(name);
		}

		return value;
	}

	private NdService service;
	/**
	 * Maps NdServiceSessionId to NdLocalServiceSession.
	 */
	private NdConcurrentHashtable sessions;
	private Hashtable propertyTable;
	/**
	 * Null whenever no listener is registered; see removeNdServiceSessionListener.
	 */
	private Vector listeners;
}
