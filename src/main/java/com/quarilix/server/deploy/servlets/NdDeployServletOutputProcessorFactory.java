package com.quarilix.server.deploy.servlets;

import com.quarilix.server.config.NdFactory;

/**
 * Creates the configured output processor; by default an NdDeployServletOutputProcessorBase.
 */
public class NdDeployServletOutputProcessorFactory extends NdFactory {

    public NdDeployServletOutputProcessorFactory() {
        super(NdDeployServletOutputProcessorBase.class.getName());
    }

    public NdDeployServletOutputProcessor newDeployServletOutputProcessor() {
        return (NdDeployServletOutputProcessor) newInstance();
    }
}
