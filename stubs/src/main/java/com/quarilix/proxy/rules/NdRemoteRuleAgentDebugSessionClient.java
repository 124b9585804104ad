/* Stand-in for the rule engine's remote debugging proxies (not rebuilt here): a rule agent's session with a remote rule debugger; the stand-in has no debugger, so none is ever made. */
package com.quarilix.proxy.rules;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRemoteException;

public interface NdRemoteRuleAgentDebugSessionClient
{
    void setDisconnectHandler(NdRemoteRuleAgentDebugSessionDisconnectHandler handler);

    /** Serves the debugger's pending requests. */
    void processDebugRequests() throws NdRemoteException;

    void endSession() throws NdRemoteException, NdNamingException;

    RemoteSession getRemoteSession();

    /** The debugger's side of the session. */
    interface RemoteSession
    {
        void notifyEndExecution() throws NdRemoteException;
    }
}
