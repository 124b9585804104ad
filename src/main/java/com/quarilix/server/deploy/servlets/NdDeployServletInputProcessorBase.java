/*
 * Reads the service name, entry point id and client id from servlet request parameters, and passes
 * the request itself as the sole argument to the advisor function. The three parameter names are
 * chosen at construction: the shorter constructors chain to the three-argument one and fill any
 * name not supplied with a default looked up from message resources. The three getters and
 * processInput read only these stored names and the request, so an instance holds no per-request
 * state.
 */
package com.quarilix.server.deploy.servlets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Default implementation of the NdDeployServletInputProcessor interface. The implementation supplies the servlet
 * request as the argument passed to the advisor function.
 */
public class NdDeployServletInputProcessorBase implements NdDeployServletInputProcessor {

    /**
     * The defaults are resolved from message resources when the class loads.
     */
    public static final String DEF_SERVICE_NAME_PARAMETER_NAME = NdStrings.lookup("DefServiceNameParameterName");
    public static final String DEF_ENTRY_POINT_ID_PARAMETER_NAME = NdStrings.lookup("DefEntryPointIdParameterName");
    public static final String DEF_CLIENT_ID_PARAMETER_NAME = NdStrings.lookup("DefClientIdParameterName");

    private String serviceNameParameterName = null;
    private String clientIdParameterName = null;
    private String entryPointIdParameterName = null;

    public NdDeployServletInputProcessorBase() {
        // Supplies the defaults in service, entry point, client order, matching the three-argument
        // constructor's parameter order.
        this(DEF_SERVICE_NAME_PARAMETER_NAME,DEF_ENTRY_POINT_ID_PARAMETER_NAME,DEF_CLIENT_ID_PARAMETER_NAME);
    }

    public NdDeployServletInputProcessorBase(String serviceNameParameterName) {
        // Only the service parameter name is custom; the client and, through the next constructor,
        // the entry point names fall back to their defaults.
        this(serviceNameParameterName,DEF_CLIENT_ID_PARAMETER_NAME);
    }

    public NdDeployServletInputProcessorBase(String serviceNameParameterName, String clientIdParameterName) {
        this(serviceNameParameterName,DEF_ENTRY_POINT_ID_PARAMETER_NAME,clientIdParameterName);
    }

    public NdDeployServletInputProcessorBase(String serviceNameParameterName,
                                             String entryPointIdParameterName,
                                             String clientIdParameterName) {
        this.serviceNameParameterName = serviceNameParameterName;
        this.entryPointIdParameterName = entryPointIdParameterName;
        this.clientIdParameterName = clientIdParameterName;
    }

    public String getServiceName(ServletRequest servletRequest) {
        // ServletRequest.getParameter returns null when the request has no such parameter, so each
        // getter can yield null.
        return servletRequest.getParameter(serviceNameParameterName);
    }

    public String getServiceEntryPointId(ServletRequest servletRequest) {
        return servletRequest.getParameter(entryPointIdParameterName);
    }

    public String getClientId(ServletRequest servletRequest) {
        return servletRequest.getParameter(clientIdParameterName);
    }

    /**
     * This implementation simply passes the servlet request object as the input argument to the advisor function.
     * @param servletRequest servlet request.
     * @param servletResponse servlet response
     */
    public Object[] processInput(String serviceName,
                                 String serviceEntryPointId,
                                 String clientId,
                                 ServletRequest servletRequest,
                                 ServletResponse servletResponse) {

        // Ignores the names and the response; the result is a one-element array holding the
        // request.
        return new Object[] { servletRequest };
    }
}
