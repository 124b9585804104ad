/*
 * Service client context for rules services deployed as DMP functions. setServiceArgs removes a
 * trailing NdDMPFunctionContext before the base class sees the arguments. startInvocation then
 * publishes that context and its function id as rule agent properties and decides once whether
 * rule-fired info is captured. After the base run, execute logs the captured info to the DMP
 * entity as one JSON event. Call order matters: without setServiceArgs first the context is
 * absent, and execute reads the enablement flag that startInvocation sets.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRulesFiredInfo;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.server.rules.NdRulesServiceAgent;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.functions.DMPEntity;
import com.fico.dmp.manager.model.adm.AdmLogSetting;
import com.fico.dmp.manager.model.adm.AdmLogSettings;

public class NdDMPFunctionDeployInvokerMapperRulesServiceClientContext
    extends NdDeployInvokerMapperRulesServiceClientContext
{
    public NdDMPFunctionDeployInvokerMapperRulesServiceClientContext(NdServiceClientContextFactory serviceClientFactory,
                                                                     String serviceName)
    {
        super(serviceClientFactory,
              serviceName);
    }


    @Override
    public void startInvocation(NdServiceExecContext execContext)
    {
        super.startInvocation(execContext);
        // The service agent is cast to NdRulesServiceAgent, so this context only works with rules
        // service agents.
        final NdRulesServiceAgent rulesSessionAgent =
            (NdRulesServiceAgent)execContext.getServiceAgent();
        final NdRuleAgent rulesAgent = rulesSessionAgent.getSupportRulesAgent();
        if (this.functionContext != null) {
            // Both properties are set only when a function context arrived with the arguments.
            rulesAgent.setAgentPropertyValue("DMP_FUNCTION_CONTEXT",
                                             this.functionContext);
            rulesAgent.setAgentPropertyValue("DMP_FUNCTION_ID",
                                             getFunctionId());
        }

        // Runs on every invocation, but the enable decision is computed only on the first call and
        // reused afterwards.
        configureRuleFiredCapture(rulesAgent);
    }


    @Override
    public void setServiceArgs(Object[] serviceArgs)
    {
        /*
         *  A trailing NdDMPFunctionContext argument is stripped out of the
         *  service arguments and kept as per-execution data.
         */
        if ((serviceArgs != null) &&
            (serviceArgs.length > 0) &&
            (serviceArgs[serviceArgs.length-1] instanceof NdDMPFunctionContext))
        {
            // For arguments [x, y, ctx], the context is kept and the base receives [x, y]. When
            // the last argument is not a context, the arguments pass through unchanged and the
            // field keeps its earlier value.
            this.functionContext = (NdDMPFunctionContext)serviceArgs[serviceArgs.length-1];
            Object[] newServiceArgs = new Object[serviceArgs.length-1];
            System.arraycopy(serviceArgs, 0, newServiceArgs, 0, serviceArgs.length-1);
            serviceArgs = newServiceArgs;
        }

        super.setServiceArgs(serviceArgs);
    }


    @Override
    public void execute(NdServiceExecContext execContext)
        throws NdExitException
    {
        super.execute(execContext);
        // Logs only when capture is enabled and the user client context is a DMPEntity.
        if (isRulesFiredInfoEnabled() && execContext.getServiceClientContext().getUserClientContext() instanceof DMPEntity) {
            final DMPEntity dmpEntity = (DMPEntity)execContext.getServiceClientContext().getUserClientContext();
            NdRulesFiredInfo[] rulesFiredInfo = ((NdRulesServiceAgent)execContext.getServiceAgent()).getServiceAgentScriptContext().getRulesFiredInfos();
            if (rulesFiredInfo != null) {
                try {
                    dmpEntity.logEvent(NdDMPFunctionDesignEventLoggingSupport.FUNCTION_EVENT_ID_RULE_FIRED, buildRuleFiredEventJson(rulesFiredInfo));
                } catch (JsonProcessingException e) {
                   // A serialization failure is logged rather than thrown, so the service result
                   // is not affected.
                   logger.severe("Exception while logging event", e);
                }
            }
        }
    }

    private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());

    private NdDMPFunctionContext functionContext;

    /**
     * Key under which the function context's init parameters hold the ADM log settings.
     */
    private final String admLogSettingsKey = "admLogSettings";

    /**
     * Null means undecided; once set it holds for the life of this context.
     */
    private Boolean rulesFiredInfoEnabled;

    private void configureRuleFiredCapture(NdRuleAgent rulesAgent) {
        if (rulesFiredInfoEnabled == null) {
            // Precedence: the system property wins when true; otherwise the ADM settings decide;
            // if neither applies, the flag defaults to false.
            if (NdSystemProperties.getBooleanSystemProperty("nd.rulesFiredInfoEnabled")) {
                rulesFiredInfoEnabled = true;
            } else if (functionContext != null ) {
                AdmLogSettings settings = (AdmLogSettings) functionContext.getDMPFunctionContext().getInitParameters().get(admLogSettingsKey);
                if (settings != null && settings.getSettings() != null) {
                    // Every entry is scanned, so when several entries match the rule-fired id, the
                    // last one wins.
                    for (int i = 0; i < settings.getSettings().size(); i++) {
                        AdmLogSetting setting = settings.getSettings().get(i);
                        if (NdDMPFunctionDesignEventLoggingSupport.FUNCTION_EVENT_ID_RULE_FIRED.equals(setting.getEventId())) {
                            rulesFiredInfoEnabled = setting.getEnabled();
                        }
                    }
                }
            }

        }
        // If the first invocation has no function context and the property is off, the flag
        // becomes false and stays false for later invocations.
        if (rulesFiredInfoEnabled == null) {
            rulesFiredInfoEnabled = false;
        }
        if (rulesFiredInfoEnabled) {
            rulesAgent.captureRuleFiredInfo();
        }
    }


    /**
     * Event payload built by buildRuleFiredEventJson, holding the function id and the fired-rules
     * array.
     */
    public class RuleEvent {
        private String functionId;
        private NdRulesFiredInfo[] rulesFiredInfo;

        public void setRulesFiredInfo(NdRulesFiredInfo[] rulesFiredInfo) {
            this.rulesFiredInfo = rulesFiredInfo;
        }

        public NdRulesFiredInfo[] getRulesFiredInfo() {
            return rulesFiredInfo;
        }

        public void setFunctionId(String functionId) {
            this.functionId = functionId;
        }

        public String getFunctionId() {
            return functionId;
        }
    }

    private String buildRuleFiredEventJson(NdRulesFiredInfo[] rulesFiredInfo) throws JsonProcessingException {
        RuleEvent ruleEvent  = new RuleEvent();
        ruleEvent.setFunctionId(getFunctionId());
        ruleEvent.setRulesFiredInfo(rulesFiredInfo);
        return NdRESTUtil.toJSON(ruleEvent);
    }


    /**
     * Falls back to "unknown" when either the wrapper or the DMP context inside it is missing.
     */
    private String getFunctionId() {
        String functionId = "unknown";
        if (functionContext != null && functionContext.getDMPFunctionContext() != null) {
            functionId = functionContext.getDMPFunctionContext().getFunctionId();
        }
        return functionId;
    }

    private void setRulesFiredInfoEnabled(boolean b) {
        this.rulesFiredInfoEnabled = b;
    }

    /**
     * Unboxes the field, so it may only be read after configureRuleFiredCapture has set it.
     */
    private boolean isRulesFiredInfoEnabled() {
        return rulesFiredInfoEnabled;
    }


}
