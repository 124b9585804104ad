/*
 * Describes one session lifecycle change: the manager that raised it is the EventObject source,
 * and the event carries a type code, the session id and the id of the client context that owns the
 * session. The static lookup turns a type code into a fixed name for logging without localization.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionManager;

import java.util.EventObject;

public class NdLocalServiceSessionEvent extends EventObject
	implements NdServiceSessionEvent
{
	public NdLocalServiceSessionEvent(
		NdServiceSessionManager source, 
		int type, 
		NdServiceSessionId serviceSessionId, 
		String clientContextId)
	{
		super(source);
		this.type = type;
		this.serviceSessionId = serviceSessionId;
		this.clientContextId = clientContextId;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Maps a type code to a fixed, non-localized name: each session type gives its own constant's
	 * name, and any other code yields TYPE_SESSION_UNKNOWN.
	 */
	public static String getUnlocalizedTypeString(int type)
	{
		String typeString;
		
		switch (type)
		{
			case TYPE_SESSION_CREATED :
				typeString = "TYPE_SESSION_CREATED";
				break;

			case TYPE_SESSION_RELEASED :
				typeString = "TYPE_SESSION_RELEASED";
				break;

			case TYPE_SESSION_SUSPENDED :
				typeString = "TYPE_SESSION_SUSPENDED";
				break;

			case TYPE_SESSION_EXECUTING :
				typeString = "TYPE_SESSION_EXECUTING";
				break;

			default :
				typeString = "TYPE_SESSION_UNKNOWN";
				break;
        }
        
        return typeString;
    }

	/**
	 * Applies the static lookup to this event's own type code.
	 */
	public String getUnlocalizedTypeString()
	{
		return getUnlocalizedTypeString(getType());
	}

	public NdServiceSessionId getServiceSessionId()
	{
		return serviceSessionId;
	}

	public String getClientContextId()
	{
		return clientContextId;
	}

	/**
	 * Normally one of the TYPE_SESSION_* codes from NdServiceSessionEvent; other values are not
	 * rejected here and map to TYPE_SESSION_UNKNOWN.
	 */
	private int type;
	private NdServiceSessionId serviceSessionId;
	private String clientContextId;
}
