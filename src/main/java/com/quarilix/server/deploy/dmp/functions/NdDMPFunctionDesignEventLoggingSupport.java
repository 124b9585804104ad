/*
 * Declares the DMP function event ids and a per-id check that reports whether logging is enabled.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.web.NdHttpLoggingContext;

public interface NdDMPFunctionDesignEventLoggingSupport
{
	public static final String	FUNCTION_EVENT_ID_RULE_FIRED = "com.fico.blaze.RuleFiredEvent";
	public static final String	FUNCTION_EVENT_ID_USER_DEFINED = "com.fico.blaze.UserDefinedEvent";


	public boolean isFunctionEventLoggingEnabled(String eventId, NdHttpLoggingContext loggingContext);
}
