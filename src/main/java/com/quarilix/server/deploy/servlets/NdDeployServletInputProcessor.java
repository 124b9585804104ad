package com.quarilix.server.deploy.servlets;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Maps a servlet request to a service invocation: the service name, entry point id and client id
 * it names, and the arguments passed to the service.
 */
public interface NdDeployServletInputProcessor {

    String getServiceName(ServletRequest servletRequest) throws IOException;

    String getServiceEntryPointId(ServletRequest servletRequest) throws IOException;

    String getClientId(ServletRequest servletRequest) throws IOException;

    Object[] processInput(String serviceName,
                          String serviceEntryPointId,
                          String clientId,
                          ServletRequest servletRequest,
                          ServletResponse servletResponse) throws IOException;
}
