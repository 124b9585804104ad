/*
 * Chooses a service agent event handler according to whether a DMP component listener class can be
 * loaded.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.dmp.functions.NdDMPFunctionServiceAgentEventHandler;

public class NdDMPServiceAgentEventHandlerFactory
{
    public static NdDMPServiceAgentEventHandler getServiceAgentEventHandler()
    {
        boolean dmpComponentPresent = true;

        NdDMPServiceAgentEventHandler handler = null;

        try
        {
            // Only loadability matters: the class is looked up but never used, and each call
            // returns a new handler instance.
            Class.forName("com.fico.dmp.comp.blazedmp.event.RuleFiredListener");
        }
        catch (ClassNotFoundException e)
        {
            dmpComponentPresent = false;
        }

        if (dmpComponentPresent)
        {
            handler = new NdDMPComponentServiceAgentEventHandler();
        }
        else
        {
            handler = new NdDMPFunctionServiceAgentEventHandler();
        }

        return handler;
    }
}
