/* Stand-in for the rule engine's remote debugging proxies (not rebuilt here): the connection to a remote rule debugger's session factory; the stand-in has no debugger, so no session is available. */
package com.quarilix.proxy.rules;

import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRPCChannelFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import java.util.UUID;

public class NdRemoteRuleAgentDebugSessionFactoryClient
{
    private final String connectionName;
    private final String agentId = UUID.randomUUID().toString();
    private boolean closed;

    public NdRemoteRuleAgentDebugSessionFactoryClient(NdNativeRemoteObjectFactory objectFactory, NdNamingContext namingContext,
        String connectionName, NdRPCChannelFactory channelFactory)
    {
        this.connectionName = connectionName;
    }

    /** The id this client gives its agent. */
    public String getAgentId()
    {
        return agentId;
    }

    public NdRemoteRuleAgentDebugSessionClient createDebugSession(NdRemoteRuleAgentInfo info, NdScriptContext scriptContext)
        throws NdRuleAgentDebugSessionNotAvailableException, NdNamingException, NdRemoteException
    {
        throw new NdRuleAgentDebugSessionNotAvailableException("no rule debugger at " + connectionName + " (stand-in) for " + info);
    }

    /** Answers while the client is open. */
    public void ping() throws NdRemoteException
    {
        if (closed)
            throw new NdRemoteException(connectionName + " is closed", null);
    }

    public void close()
    {
        closed = true;
    }

    public void abort()
    {
        closed = true;
    }
}
