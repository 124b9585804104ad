/*
 * Wraps each runtime exception this handler receives in an NdLocalServerRuntimeException tagged
 * with this server's id, then passes it to the inherited handling.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServerId;
import com.quarilix.system.DefaultRuntimeExceptionHandler;
import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdExceptionListener;

public class LocalServerExceptionHandler extends DefaultRuntimeExceptionHandler
{
	public LocalServerExceptionHandler(NdServerId serverId)
	{
		this(serverId, new NdDefaultExceptionListener());
	}

	public LocalServerExceptionHandler(NdServerId serverId, NdExceptionListener listener)
	{
		super(listener);
		this.serverId = serverId;
	}

	/**
	 * An exception that is already an NdLocalServerRuntimeException passes through unchanged and
	 * keeps its own server id, so an exception rethrown through several handlers is never wrapped
	 * twice.
	 */
	public void handleRuntimeException(RuntimeException e, Runnable runnable)
	{
		NdLocalServerRuntimeException ex;

		if (e instanceof NdLocalServerRuntimeException)
		{
			ex = (NdLocalServerRuntimeException)e;
		}
		else
		{
			ex = new NdLocalServerRuntimeException(serverId, e);
		}

		super.handleRuntimeException(ex, runnable);
	}

	private NdServerId serverId;
}
