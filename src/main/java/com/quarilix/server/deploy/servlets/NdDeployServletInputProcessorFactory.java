package com.quarilix.server.deploy.servlets;

import com.quarilix.server.config.NdFactory;

/**
 * Creates the configured input processor; by default an NdDeployServletInputProcessorBase.
 */
public class NdDeployServletInputProcessorFactory extends NdFactory {

    public NdDeployServletInputProcessorFactory() {
        super(NdDeployServletInputProcessorBase.class.getName());
    }

    public NdDeployServletInputProcessor newDeployServletInputProcessor() {
        return (NdDeployServletInputProcessor) newInstance();
    }
}
