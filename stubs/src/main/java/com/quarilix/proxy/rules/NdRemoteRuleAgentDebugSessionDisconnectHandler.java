/* Stand-in for the rule engine's remote debugging proxies (not rebuilt here): told when the debugger ends a session. */
package com.quarilix.proxy.rules;

public interface NdRemoteRuleAgentDebugSessionDisconnectHandler
{
    void disconnectSession(NdRemoteRuleAgentDebugSessionClient session);
}
