/* Stand-in for the rule engine's remote debugging proxies (not rebuilt here): no debug session can be had for a rule agent. */
package com.quarilix.proxy.rules;

public class NdRuleAgentDebugSessionNotAvailableException extends Exception
{
    public NdRuleAgentDebugSessionNotAvailableException(String message)
    {
        super(message);
    }
}
