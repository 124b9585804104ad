package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdRuleAgent;

/**
 * The NdScriptRulesServiceAgent is an implementation of {@link com.quarilix.server.base.NdServiceAgent} that runs
 * on a shared {@link NdServerRulesAgent} within a service session.<br>
 */
public class NdScriptRulesServiceAgent extends NdRulesServiceAgent {
    /**
     * This is the shared engine agent. Each service agent holds one acquired reference to it and
     * gives it back in releaseAgent.
     */
    private NdServerRulesAgent rulesAgent;

    /**
     * Default constructor.<br>
     */
    public NdScriptRulesServiceAgent() {
        this(null);
    }

    /**
     * Constructor.<br>
     * @param rulesAgent a NDM engine agent intended to be used with the created service agent
     */
    public NdScriptRulesServiceAgent(NdServerRulesAgent rulesAgent) {
        // A reference is taken so the shared agent stays held while this service agent uses it. A
        // null agent, as from the default constructor, is not acquired.
        this.rulesAgent = rulesAgent;
        if (rulesAgent != null) {
            rulesAgent.acquire();
        }
    }

    /**
     * Gets the local NDM rules engine agent supporting the specifically created script service session agent.<br>
     * @return the local NDM rules engine agent
     */
    @Override
    public NdRuleAgent getSupportRulesAgent() {
        return rulesAgent;
    }

    /**
     * Releases any resources associated with the service agent. This version also releases the reference to the
     * rules agent (acquired via {@link NdServerRulesAgent#acquire}) and drops it.<br>
     */
    @Override
    public void releaseAgent() {
        super.releaseAgent();
        if (rulesAgent != null) {
            // Clearing the field makes a second releaseAgent call skip the rules agent, so the
            // reference is released only once.
            rulesAgent.release();
            rulesAgent = null;
        }
    }

    /**
     * Gets the policy for what to do when a rule action throws an exception. The configured policy is used,
     * and a configured RULE_EXCEPTION_POLICY_UNSPECIFIED is replaced by RULE_EXCEPTION_POLICY_THROW.
     * @return the behavior for when there is an exception in a rule action
     */
    @Override
    protected int getRuleExceptionHandlingPolicy() {
        int ret = getConfig().getRuleExceptionHandlingPolicy();
        // A configured RULE_EXCEPTION_POLICY_UNSPECIFIED is mapped to RULE_EXCEPTION_POLICY_THROW,
        // so this agent never reports RULE_EXCEPTION_POLICY_UNSPECIFIED.
        if (ret == NdRulesServiceConfig.RULE_EXCEPTION_POLICY_UNSPECIFIED) {
            ret = NdRulesServiceConfig.RULE_EXCEPTION_POLICY_THROW;
        }

        return ret;
    }
}
