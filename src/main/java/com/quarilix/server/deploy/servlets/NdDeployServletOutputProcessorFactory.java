/*
 * Builds an output processor through the inherited newInstance and casts it to the interface.
 */
package com.quarilix.server.deploy.servlets;

import com.quarilix.server.config.NdFactory;

/**
 * Creates the configured output processor.
 */
public class NdDeployServletOutputProcessorFactory extends NdFactory {

    public NdDeployServletOutputProcessor newDeployServletOutputProcessor() {
        // A ClassCastException results when the created instance does not implement this
        // interface.
        return (NdDeployServletOutputProcessor) newInstance();
    }
}
