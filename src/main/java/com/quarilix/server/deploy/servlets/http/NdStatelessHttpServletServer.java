package com.quarilix.server.deploy.servlets.http;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.servlets.NdDeployServletInputProcessor;
import com.quarilix.server.deploy.servlets.NdDeployServletOutputProcessor;
import com.quarilix.server.deploy.servlets.NdDeployServletServerConfigSupport;
import com.quarilix.server.local.NdLocalServerException;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP servlet that deploys a NdStatelessServer.
 *
 */
public class NdStatelessHttpServletServer extends HttpServlet {

    /**
     * Read from the server on the first request and used as the "already initialized" marker; it
     * stays null until then.
     */
    private NdServerConfig serverConfig;
    private String serviceName;
    /**
     * Created in bindToService. Every invoke path dereferences it, so requests must not arrive
     * before init has completed.
     */
    private NdStatelessServer server = null;
    /**
     * Both processors stay null when the server config does not implement
     * NdDeployServletServerConfigSupport. The invocation helpers then fall back to the
     * init-parameter service name and null ids.
     */
    private NdDeployServletInputProcessor inputProcessor;
    private NdDeployServletOutputProcessor outputProcessor;

    /**
     * Bind to a Service.
     * @param config  servlet config
     * @throws ServletException
     */
    protected synchronized void bindToService(ServletConfig config) throws ServletException {
        // A missing init parameter gives null, which is passed to createStatelessServer unchanged.
        String serverConfigFileName = config.getInitParameter(NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG);
        serviceName = config.getInitParameter(NdServerConfigLoader.DEF_SERVICE_NAME_TAG);
        try {
            server = NdStatelessServer.createStatelessServer(serverConfigFileName);
        } catch (NdLocalServerException e) {
            // The caller gets only the formatted message text; the exception is not attached as
            // the cause.
            throw new ServletException(NdStrings.formatWithOne("FailedToBindService", e));
        }
    }

    /**
     * Call a Service.
     * @param theServiceName  name of Service to call
     * @param clientId      user id
     * @param parameters    parameters to pass to the Service
     * @return              results of service call
     * @throws ServletException
     */
    public Object invoke(String theServiceName, String clientId, Object[] parameters)
            throws ServletException {
        // Same as the four-argument form with a null entry point id.
        return invoke(theServiceName, null, clientId, parameters);
    }

    /**
     * Call an Entry Point.
     * @param theServiceName  name of Service to call
     * @param entryPointId  entry point id
     * @param clientId      user id
     * @param parameters    parameters to pass to the Service
     * @return              results of service call
     * @throws ServletException
     */
    public Object invoke(String theServiceName, String entryPointId, String clientId, Object[] parameters)
            throws ServletException {
        Object result = null;
        try {
            // All three server exception types become a ServletException with the same message
            // key, service name and client id.
            result = server.invokeService(theServiceName, entryPointId, clientId, parameters);
        } catch (NdLocalServerException e) {
            throw new ServletException(NdStrings.formatWithThree("FailedInvokingService", theServiceName, clientId, e));
        } catch (NdServiceSessionException e) {
            throw new ServletException(NdStrings.formatWithThree("FailedInvokingService", theServiceName, clientId, e));
        } catch (NdServiceException e) {
            throw new ServletException(NdStrings.formatWithThree("FailedInvokingService", theServiceName, clientId, e));
        }
        return result;
    }

    /**
     * Initialize the servlet.
     * @param config  servlet config
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        // Only the server is bound here. The processors depend on the server config and are
        // resolved on the first request.
        bindToService(config);
    }

    /**
     * Call a Service with parameters HttpServletRequest, HttpServletResponse.
     * @param request       servlet request
     * @param response      servlet response
     * @throws ServletException
     * @throws java.io.IOException
     */
    protected void invoke(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Lazily obtain the server config and the input/output processors on first use.
        synchronized (this) {
            // The check and the assignments happen under the lock, so the processors are created
            // once even when the first requests arrive concurrently.
            if (serverConfig == null) {
                serverConfig = server.getServerConfig();
                if (serverConfig instanceof NdDeployServletServerConfigSupport) {
                    inputProcessor = ((NdDeployServletServerConfigSupport) serverConfig).getDeployServletInputProcessorFactory().newDeployServletInputProcessor();
                    outputProcessor = ((NdDeployServletServerConfigSupport) serverConfig).getDeployServletOutputProcessorFactory().newDeployServletOutputProcessor();
                }
            }
        }
        // These helpers test inputProcessor, so they must run after the initialization block
        // above.
        String invocationServiceName = getInvocationServiceName(request);
        String invocationServiceEntryPointId = getInvocationServiceEntryPointId(request);
        String invocationClientId = getInvocationClientId(request);
        Object[] invocationParameters;
        if (inputProcessor != null) {
            invocationParameters = inputProcessor.processInput(invocationServiceName, invocationServiceEntryPointId, invocationClientId, request, response);
        } else {
            // Without an input processor, the service receives the raw request as its only
            // parameter.
            invocationParameters = new Object[]{request};
        }
        Object nbResult = invoke(invocationServiceName, invocationServiceEntryPointId, invocationClientId, invocationParameters);
        // Has no effect unless an output processor exists, which reads the request at index 0 and
        // the response at index 1; the invocation parameters may hold only the request.
        setServiceResult(invocationServiceName, invocationServiceEntryPointId, invocationClientId, new Object[]{request, response}, nbResult);
    }

    /**
     * Implement the doGet method.
     * @param request       servlet request
     * @param response      servlet response
     * @throws ServletException
     * @throws java.io.IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST are handled identically.
        invoke(request, response);
    }

    /**
     * Implement the doPost method.
     * @param request       servlet request
     * @param response      servlet response
     * @throws ServletException
     * @throws java.io.IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        invoke(request, response);
    }

    /**
     * Destroy the servlet.
     */
    @Override
    public void destroy() {
        try {
            // destroy cannot declare checked exceptions, so a shutdown failure is rethrown
            // unchecked and super.destroy() is then skipped.
            server.shutdown();
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        }
        super.destroy();
    }

    /**
     * Get the invocation service name to use to do service invocation.
     * @param request       servlet request
     * @return              call service name
     * @throws java.io.IOException
     */
    protected String getInvocationServiceName(HttpServletRequest request) throws IOException {
        String theServiceName;
        if (inputProcessor != null) {
            theServiceName = inputProcessor.getServiceName(request);
        } else {
            // Falls back to the service name taken from the init parameters in bindToService.
            theServiceName = serviceName;
        }
        return theServiceName;
    }

    /**
     * Get the client id to use to do service invocation.
     * @param request       servlet request
     * @return              client id
     * @throws java.io.IOException
     */
    protected String getInvocationClientId(HttpServletRequest request) throws IOException {
        String theClientId;
        if (inputProcessor != null) {
            theClientId = inputProcessor.getClientId(request);
        } else {
            // Without an input processor, no client id is sent with the call.
            theClientId = null;
        }
        return theClientId;
    }

    /**
     * Get the entry point id to use to do service invocation.
     * @param request       servlet request
     * @return              entry point id
     * @throws java.io.IOException
     */
    protected String getInvocationServiceEntryPointId(HttpServletRequest request) throws IOException {
        String entryPointId;
        if (inputProcessor != null) {
            entryPointId = inputProcessor.getServiceEntryPointId(request);
        } else {
            // A null entry point id is passed through to the service invocation.
            entryPointId = null;
        }
        return entryPointId;
    }

    /**
     * Sets the service result on the output through the output processor, if any.
     * @param theServiceName      the service name for the call
     * @param entryPointId  the entry point id
     * @param clientId      the client id of the session
     * @param parameters    the request and the response of the call
     * @param result        the result of the call.
     */
    protected void setServiceResult(String theServiceName, String entryPointId,
                                    String clientId, Object[] parameters, Object result) {
        if (outputProcessor != null) {
            // invoke passes the request at index 0 and the response at index 1.
            outputProcessor.processOutput(theServiceName, entryPointId, clientId, result, (HttpServletRequest) parameters[0],
                    (HttpServletResponse) parameters[1]);
        }
    }

}
