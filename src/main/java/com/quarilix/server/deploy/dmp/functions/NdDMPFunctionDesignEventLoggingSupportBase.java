/*
 * Decides function event logging only from the nd.functionEventLoggingEnabled environment value,
 * ignoring the event id, and treats an unset value as disabled.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.web.NdHttpLoggingContext;

public class NdDMPFunctionDesignEventLoggingSupportBase
	implements NdDMPFunctionDesignEventLoggingSupport
{
	/**
	 * Returns null when the value is unset so subclasses can fall back to another source;
	 * Boolean.valueOf yields true only for "true" in any case.
	 */
	protected Boolean getFunctionEventLoggingSetting(String eventId)
	{
		Boolean	enabled = null;
		String  currentEnabled = NdDMPUtil.getEnvValue("nd.functionEventLoggingEnabled");
        if (currentEnabled != null) {
            enabled = Boolean.valueOf(currentEnabled);
        }
		return(enabled);
	}


	public boolean isFunctionEventLoggingEnabled(String eventId, NdHttpLoggingContext loggingContext)
	{
		Boolean	enabled = getFunctionEventLoggingSetting(eventId);
		if (enabled == null)
		  enabled = false;
		return(enabled);
	}

}
