package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.functions.DMPEntity;

/**
 * Echoes user defined events to the console in debug DMP mode. When running inside a DMP
 * component, it also forwards them to the entity in the session's user client context. Both flags
 * are fixed at construction.
 */
public class NdDMPFunctionUserDefinedEventListener implements NdServiceUserDefinedEventListener {

	/**
	 * Used to determine whether console logging is enabled.
	 */
	private final boolean consoleLoggingEnabled;
	
	/**
	 * Used to determine whether logging to the ADM (via calling the framework manager entity) is enabled.
	 */
	private final boolean dmpLoggingEnabled;
	
	/**
	 * Used to store a reference to the original local service.
	 */
	private final NdLocalService localService;
   
	/**
	 * Creates a new listener.
	 */
	public NdDMPFunctionUserDefinedEventListener(NdServer server, NdService service){
		consoleLoggingEnabled=NdDMPUtil.isDebugDmp();
        dmpLoggingEnabled=NdDMPUtil.isInDmpComponent();
		// The service must be an NdLocalService, or this cast throws.
		localService=(NdLocalService)service;
	}

	@Override
	public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent event) {
		// get the event proxy and convert it to a valid JSON string to log the event
		com.quarilix.server.management.rest.NdServiceUserDefinedEvent dmpEvent=new com.quarilix.server.management.rest.NdServiceUserDefinedEvent(event);
		// log the event in JSON format to the console, but only if requested via enabling of debug dmp mode
		if(consoleLoggingEnabled){
			// Console output comes before the entity lookup, so the event is printed even if the
			// lookup throws.
			try{
				String message=NdRESTUtil.toJSON(dmpEvent);
				System.out.println("Logging user defined event: "+message);
			}catch(JsonProcessingException e){
				NdWrappedRuntimeException we=new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogUserDefinedEvent",event),e);
		        we.printStackTrace();
			}
		}
		// get the user client context from the service session (if any) and log an event to the ADM if and only if there is a user client context
		DMPEntity dmpEntity=(DMPEntity)localService.
				getServiceSessionManager().getExecContext(event.getServiceSessionId()).
				getServiceClientContext().getUserClientContext();
		if(dmpLoggingEnabled){
			if(dmpEntity!=null){
				try{
					dmpEntity.logEvent("com.fico.blaze.UserDefinedEvent",dmpEvent);
				}catch(RuntimeException re){
					NdWrappedRuntimeException wre=new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogUserDefinedEvent",event),re);
					localService.notifyException(wre);
					if(consoleLoggingEnabled){
						re.printStackTrace();
					}
				}
			}else{
				// Inside a DMP component a missing entity is reported as an error. The rule event
				// handler silently skips that case instead.
				RuntimeException re=new RuntimeException(NdStrings.formatMessage("FailedToLogUserDefinedEventNullEntity",event));
				localService.notifyException(re);
				if(consoleLoggingEnabled){
					re.printStackTrace();
				}
			}
		}
	}
	
}
