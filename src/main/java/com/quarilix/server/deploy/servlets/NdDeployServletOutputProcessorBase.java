/*
 * Supplies an output step that leaves the response untouched: processOutput ignores the service
 * names, the client id, the result, the request and the response.
 */
package com.quarilix.server.deploy.servlets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Default implementation simply returns without producing any output.
 */
public class NdDeployServletOutputProcessorBase implements NdDeployServletOutputProcessor {

    public void processOutput(String serviceName,
                              String serviceEntryPointId,
                              String clientId,
                              Object result,
                              ServletRequest servletRequest,
                              ServletResponse servletResponse) {
        // no op
    }
}
