/*
 * Callback contract for reacting to service agent events, with an init method that receives the
 * server and its owning service.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;

public interface NdDMPServiceAgentEventHandler
{
    public void init(NdServer server, NdService owningService);
    public void onServiceAgentEvent(NdServiceAgentEvent serviceAgentEvent);
}
