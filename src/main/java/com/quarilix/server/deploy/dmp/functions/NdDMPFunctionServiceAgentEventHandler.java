package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.engines.rules.NdRuleEngineEvent;
import com.quarilix.engines.rules.NdRuleEvent;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.deploy.dmp.NdDMPServiceAgentEventHandler;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.rest.NdRulesServiceAgentRuleEvent;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.functions.DMPEntity;

/**
 * Forwards end-of-rule-fire events to the entity held in the session's user client context, and
 * echoes them to the console in debug DMP mode. init() must run before any event arrives. Until
 * then localService is null and onServiceAgentEvent throws a NullPointerException.
 */
public class NdDMPFunctionServiceAgentEventHandler implements NdDMPServiceAgentEventHandler
{
    /**
     * Used to determine whether logging is enabled.
     */
    private boolean loggingEnabled=false;

    /**
     * Used to store a reference to the original local service.
     */
    private NdLocalService localService=null;

    /**
     * Initializes the service agent event handler. This allows the
     * event handler to obtain any needed configuration data and
     * a reference to the service to which it is attached. 
     *
     * @param server the server that the agent is running on
     * @param service the original service to which this handler is attached
     */
    @Override
    public void init(NdServer server, NdService service){
        // The debug flag is read once here. Later changes to debug DMP mode are not seen until
        // init() is called again.
        loggingEnabled=NdDMPUtil.isDebugDmp();
        localService=(NdLocalService)service;
    }

    /**
     * Handles the NdRulesServiceAgent end rule fire event.
     */
    @Override
    public void onServiceAgentEvent(final NdServiceAgentEvent event){
        // This cast assumes the handler is attached to a rules service agent. Any other event type
        // throws a ClassCastException.
        NdRulesServiceAgentEvent _event=(NdRulesServiceAgentEvent)event;
        NdRuleEngineEvent _ruleEngineEvent=_event.getRuleEngineEvent();
        if (!(_ruleEngineEvent instanceof NdRuleEvent)) return; // only care about rule events
        if (_event.getEventCode()!=3) return; // only care about end of rule fire
        // create a rules agent rule event to use in logging dmp event
        NdRulesServiceAgentRuleEvent dmpEvent=new NdRulesServiceAgentRuleEvent(_event);
        // get the user client context from the service session (if any) and log an event to the ADM if and only if there is a user client context
        DMPEntity dmpEntity=(DMPEntity)localService.
                getServiceSessionManager().getExecContext(event.getServiceSessionId()).
                getServiceClientContext().getUserClientContext();
        // log the event to the console, but only if requested via enabling of debug dmp mode
        if(loggingEnabled){
            // The console text depends on whether an entity was found, so the lookup above must
            // stay ahead of this block.
            try{
                String message=NdRESTUtil.toJSON(dmpEvent);
                if(dmpEntity!=null){
                    System.out.println("Logging end rule fire event to ADM: "+message);
                }else{
                    System.out.println("Logging end rule fire event to console only (not running in DMP): "+message);
                }
            }catch(JsonProcessingException e){
                // A JSON failure only prints a stack trace. It does not stop the entity logging
                // below, which receives the event object, not this string.
                NdWrappedRuntimeException we=new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogRuleFiredEvent",_ruleEngineEvent.getFormattedMessage()),e);
                we.printStackTrace();
            }
        }
        // log the event to the ADM if there is a user client context
        if(dmpEntity!=null){
            try{
                // Unlike the user defined event listener, this is not gated on isInDmpComponent().
                // A non-null entity is enough.
                dmpEntity.logEvent("com.fico.blaze.RuleFiredEvent",dmpEvent);
            }catch(RuntimeException re){
                NdWrappedRuntimeException wre=new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogRuleFiredEvent",_ruleEngineEvent.getFormattedMessage()),re);
                // The failure is reported through notifyException instead of being rethrown, so
                // event handling returns normally.
                localService.notifyException(wre);
                if(loggingEnabled){
                    re.printStackTrace();
                }
            }
        }
    }
}
