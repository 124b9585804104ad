package com.quarilix.server.deploy.servlets;

/**
 * Implemented by a server configuration that names the input and output processors its servlets
 * use; the servlets fall back to their own defaults for a configuration that does not.
 */
public interface NdDeployServletServerConfigSupport {

    NdDeployServletInputProcessorFactory getDeployServletInputProcessorFactory();

    NdDeployServletOutputProcessorFactory getDeployServletOutputProcessorFactory();
}
