/*
 * Holds the record the local session manager keeps for one session: its id, the exec context it
 * was created for, its creation time, whether it is pending and since when, and a table of named
 * property values created on first write. The mutators are synchronized; the plain getters read
 * the fields directly.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionId;

import java.util.Hashtable;

public class NdLocalServiceSession
{
	public NdLocalServiceSession(
		NdServiceSessionId sessionId, 
		NdServiceExecContext execContext, 
		long creationTime)
	{
		this.sessionId = sessionId;
		this.execContext = execContext;
		this.creationTime = creationTime;
		startPendingTime = 0;
		propertyValues = null;
	}

	public NdServiceSessionId getId()
	{ 
		return sessionId; 
	}

	public NdServiceExecContext getServiceExecContext()
	{ 
		return execContext; 
	}

	/**
	 * Clearing the flag leaves startPendingTime at the last start value, and a time passed with
	 * pending false is ignored, so the stored time always belongs to the most recent start.
	 */
	public synchronized void setPending(
		boolean pending, 
		long startPendingTime)
	{ 
		this.pending = pending; 
		if (pending) this.startPendingTime = startPendingTime;
	}

	public boolean isPending()
	{ 
		return pending; 
	}

	public long getCreationTime()
	{ 
		return creationTime; 
	}

	public long getStartPendingTime()
	{ 
		return startPendingTime; 
	}

	public synchronized void setPropertyValue(Object name, Object value)
	{
		// Until the first write, getPropertyValue returns null for every name; Hashtable throws
		// NullPointerException for a null name or value.
		if (propertyValues == null) propertyValues = new Hashtable();
		propertyValues.put(name, value);
	}

	public synchronized Object getPropertyValue(Object name)
	{
		return (propertyValues != null) ? propertyValues.get(name) : null;
	}

	private NdServiceSessionId sessionId;
	private NdServiceExecContext execContext;
	private long creationTime;
	private long startPendingTime;
	private boolean pending;
	private Hashtable propertyValues;
}
