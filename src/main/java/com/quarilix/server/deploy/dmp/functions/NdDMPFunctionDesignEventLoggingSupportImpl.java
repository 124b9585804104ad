/*
 * When the environment value is set, it decides; otherwise enablement for the given event id is
 * looked up for the current DMP environment through AdmEventLoggingUtil.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.web.NdHttpLoggingContext;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.adm.AdmEventLoggingUtil;

public class NdDMPFunctionDesignEventLoggingSupportImpl
	extends NdDMPFunctionDesignEventLoggingSupportBase
{
	@Override
	public boolean isFunctionEventLoggingEnabled(String eventId, NdHttpLoggingContext loggingContext)
	{
		Boolean 	enabled = getFunctionEventLoggingSetting(eventId);
		if (enabled == null)
		  {
		    final String dmpEnv = DMPContext.getDmpEnvironment();
			try
			  {
			    enabled = AdmEventLoggingUtil.isAdmLogEnabled(eventId, dmpEnv);
			  }
			catch(Exception e)
			  {
			    /* if the enablement can't be looked up, event logging is treated as disabled
			     */
			    enabled = false;
			    // A failed lookup yields false; without a logging context the method throws the
			    // formatted message wrapped instead of returning, and with a context it logs the
			    // message and returns false.
			    final String msg = NdStrings.formatMessage("FailedToGetEnablementForEventId", eventId);
			    if (loggingContext == null)
			      throw(new NdWrappedRuntimeException(msg, e));
				loggingContext.log(msg, e);
			  }
		  }
		return(enabled);
	}
}
