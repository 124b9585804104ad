package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.interf.NdSrlFunctional;

/**
 * The rule set, function or ruleflow that a service entry point invokes: its name, argument types
 * and return type.
 */
public class NdSrlInvocationFunctional extends NdSrlFunctional {

    /**
     * The number of declared argument types; 0 when none are declared.
     */
    public int getNumAdvisorArguments() {
        String[] argTypes = getSrlArgumentType();
        return (argTypes == null) ? 0 : argTypes.length;
    }

    public String getSrlArgumentType(int i) {
        return getSrlArgumentType()[i];
    }
}
