/*
 * Service agent listener that forwards end-of-rule-firing events from a local rules service to the
 * session's DMP entity as ADM events. For each matching event it builds a rule event, finds the
 * entity through the session's exec context, prints JSON to standard output in debug mode, and
 * logs the event to the entity. Logging failures go to the service through notifyException instead
 * of being thrown, so rule execution continues.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.engines.rules.NdRuleEngineEvent;
import com.quarilix.engines.rules.NdRuleEvent;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.rest.NdRulesServiceAgentRuleEvent;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.functions.DMPEntity;

public class NdDMPFunctionRuleFiredListener
    implements NdServiceAgentListener
{
    /**
     * Read once, when the listener is constructed.
     */
    private final boolean debugEnabled = NdDMPUtil.isDebugDmp();

    /**
     * Constructor
     *
     * @param server The server.
     * @param service The service whose rule fired events are logged.
     */
    public NdDMPFunctionRuleFiredListener(NdServer server, NdService service)
    {
        // The server argument is not used; the service must be an NdLocalService or the cast
        // fails.
        localService = (NdLocalService) service;
    }


    public void onServiceAgentEvent(NdServiceAgentEvent event)
    {
        // The cast assumes every delivered event is a rules service agent event.
        final NdRulesServiceAgentEvent rulesEvent = (NdRulesServiceAgentEvent) event;
        final NdRuleEngineEvent ruleEngineEvent = rulesEvent.getRuleEngineEvent();
        // event code 3: end of rule firing
        if ((ruleEngineEvent instanceof NdRuleEvent)
                && (rulesEvent.getEventCode() == 3)) {
            final NdRulesServiceAgentRuleEvent ruleFiredEvent = new NdRulesServiceAgentRuleEvent(rulesEvent);
            // The entity is the session's user client context; null means the service is not
            // running in DMP, and the event then only reaches the debug console.
            final DMPEntity dmpEntity = (DMPEntity) localService.getServiceSessionManager()
                    .getExecContext(event.getServiceSessionId())
                    .getServiceClientContext().getUserClientContext();
            if (debugEnabled)
            {
                try {
                    final String json = NdRESTUtil.toJSON(ruleFiredEvent);
                    if (dmpEntity != null) {
                        System.out.println("Logging end rule fire event to ADM: " + json);
                    } else {
                        System.out.println("Logging end rule fire event to console only (not running in DMP): " + json);
                    }
                } catch (JsonProcessingException e) {
                    // In debug mode a serialization failure is only printed and never thrown, so
                    // the ADM logging below still runs.
                    new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogRuleFiredEvent", ruleEngineEvent.getFormattedMessage()), e).printStackTrace();
                }
            }
            if (dmpEntity != null) {
                try {
                    // Uses the same id as FUNCTION_EVENT_ID_RULE_FIRED but passes the event
                    // object, not a JSON string.
                    dmpEntity.logEvent("com.fico.blaze.RuleFiredEvent", ruleFiredEvent);
                } catch (RuntimeException e) {
                    final NdWrappedRuntimeException wre = new NdWrappedRuntimeException(NdStrings.formatMessage("FailedToLogRuleFiredEvent", ruleEngineEvent.getFormattedMessage()), e);
                    // Failures are reported to the service rather than thrown, so rule firing
                    // continues.
                    localService.notifyException(wre);
                    if (debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private final NdLocalService  localService;
}
