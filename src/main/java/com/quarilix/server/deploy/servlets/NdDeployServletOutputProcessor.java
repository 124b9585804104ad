package com.quarilix.server.deploy.servlets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Writes the result of a service invocation to the servlet response.
 */
public interface NdDeployServletOutputProcessor {

    void processOutput(String serviceName,
                       String serviceEntryPointId,
                       String clientId,
                       Object result,
                       ServletRequest servletRequest,
                       ServletResponse servletResponse);
}
