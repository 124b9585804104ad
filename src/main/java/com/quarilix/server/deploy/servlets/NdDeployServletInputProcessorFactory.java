/*
 * Builds an input processor through the inherited newInstance and casts it to the interface.
 */
package com.quarilix.server.deploy.servlets;

import com.quarilix.server.config.NdFactory;

/**
 * Creates the configured input processor.
 */
public class NdDeployServletInputProcessorFactory extends NdFactory {

    public NdDeployServletInputProcessor newDeployServletInputProcessor() {
        // A ClassCastException results when the created instance does not implement this
        // interface.
        return (NdDeployServletInputProcessor) newInstance();
    }
}
