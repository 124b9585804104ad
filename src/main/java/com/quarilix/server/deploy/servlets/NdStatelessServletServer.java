package com.quarilix.server.deploy.servlets;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServerException;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet that maps requests to a stateless server and uses that stateless server to invoke the desired service.
 */
public class NdStatelessServletServer extends GenericServlet {

    /**
     * Stays null until the first request arrives. service() uses it as the flag that the input and
     * output processors have been bound.
     */
    private NdServerConfig serverConfig;

    /**
     * Service name from the servlet init parameters. It is used for every request, but only when
     * no input processor is configured.
     */
    private String serviceName;

    private NdStatelessServer server = null;

    private NdDeployServletInputProcessor inputProcessor = null;

    private NdDeployServletOutputProcessor outputProcessor = null;

    public NdStatelessServletServer() {
        super();
    }

    /**
     * Creates the stateless server from the config file named in the init parameters. A failure is
     * raised as ServletException, so the container does not put the servlet into service.
     */
    protected synchronized void bindToService(ServletConfig config) throws ServletException {
        String configFileName = config.getInitParameter(NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG);
        serviceName = config.getInitParameter(NdServerConfigLoader.DEF_SERVICE_NAME_TAG);

        try {
            server = NdStatelessServer.createStatelessServer(configFileName);
        } catch(NdLocalServerException ex) {
            throw new ServletException(NdStrings.formatOne("FailedToBindService", ex));
        }
    }

    /**
     * Primary method that invokes a service locally using the default service entry point without the notion of a user
     * session.
     *
     * @param serviceName service name
     * @param clientId client identifier; may be null
     * @param arguments service arguments
     * @return service invocation result
     */
    public Object invoke(String serviceName,
                         String clientId,
                         Object[] arguments) throws ServletException {
        // A null entry point id selects the default service entry point.
        return invoke(serviceName,null,clientId,arguments);
    }

    public Object invoke(String serviceName,
                         String entryPointId,
                         String clientId,
                         Object[] arguments) throws ServletException {
        Object serviceResult = null;

        try {
            serviceResult = server.invokeService(serviceName,entryPointId,clientId,arguments);
        } catch (NdLocalServerException e) {
            // All three server exception types are wrapped the same way, with the service name and
            // client id in the message.
            throw new ServletException(NdStrings.formatThree("FailedInvokingService", serviceName, clientId, e));
        } catch (NdServiceSessionException e) {
            throw new ServletException(NdStrings.formatThree("FailedInvokingService", serviceName, clientId, e));
        } catch (NdServiceException e) {
            throw new ServletException(NdStrings.formatThree("FailedInvokingService", serviceName, clientId, e));
        }

        return serviceResult;
    }

    /**
     * Binds this servlet to the stateless server named by the servlet configuration.
     *
     * @param config servlet configuration
     */
    public void init(ServletConfig config) throws ServletException {
        bindToService(config);
    }

    /**
     * Primary service method that maps the servlet request to the service invoke() variant for execution.
     *
     * @param servletRequest servlet request.
     * @param servletResponse servlet response.
     */
    public void service(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException, IOException {

        // one time lazy bind to the configured input and output processors
        synchronized (this) {
            // Binding happens once per servlet instance, under the lock. Processors are created
            // only when the server config supports deploy-servlet processors; otherwise both stay
            // null and the defaults below apply.
            if (serverConfig == null) {
                serverConfig = server.getServerConfig();
                if (serverConfig instanceof NdDeployServletServerConfigSupport) {
                    inputProcessor = ((NdDeployServletServerConfigSupport)serverConfig).getDeployServletInputProcessorFactory().newDeployServletInputProcessor();
                    outputProcessor = ((NdDeployServletServerConfigSupport)serverConfig).getDeployServletOutputProcessorFactory().newDeployServletOutputProcessor();
                }
            }
        }

        // retrieve the service name, entry point id, client identifier, and arguments
        String serviceName = getInvocationServiceName(servletRequest);
        String serviceEntryPointId = getInvocationServiceEntryPointId(servletRequest);
        String clientId = getInvocationClientId(servletRequest);

        Object[] serviceInvocationInputArgs;
        // Without an input processor, the servlet request alone is passed as the single argument.
        if (inputProcessor != null) {
            serviceInvocationInputArgs = inputProcessor.processInput(serviceName,
                                                                     serviceEntryPointId,
                                                                     clientId,
                                                                     servletRequest,
                                                                     servletResponse);
        } else {
            serviceInvocationInputArgs = new Object[] { servletRequest };
        }
        Object serviceResult = invoke(serviceName,
                                      serviceEntryPointId,
                                      clientId,
                                      serviceInvocationInputArgs);

        // The output step reads the request and response from the first two elements of the
        // array it receives; the input array may hold only the request.
        setServiceResult(serviceName,
                         serviceEntryPointId,
                         clientId,
                         new Object[] { servletRequest, servletResponse },
                         serviceResult);
    }

    public void destroy() {
        try {
            // Shutdown failures are rethrown unchecked, so super.destroy() is skipped when
            // shutdown fails.
            server.shutdown();
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        }

        super.destroy();
    }

    /**
     * The name comes from the request only when an input processor exists. Otherwise the
     * init-parameter name is returned.
     */
    protected String getInvocationServiceName(ServletRequest servletRequest) throws IOException {
        String svcName;

        if (inputProcessor != null) {
            svcName = inputProcessor.getServiceName(servletRequest);
        } else {
            svcName = serviceName;
        }
        return svcName;
    }

    protected String getInvocationClientId(ServletRequest servletRequest) throws IOException {
        String clientId;

        if (inputProcessor != null) {
            clientId = inputProcessor.getClientId(servletRequest);
        } else {
            // Without an input processor there is no client id; the entry point id below is null
            // for the same reason.
            clientId = null;
        }
        return clientId;
    }
    
    protected String getInvocationServiceEntryPointId(ServletRequest servletRequest) throws IOException {
        String serviceEntryPointId;

        if (inputProcessor != null) {
            serviceEntryPointId = inputProcessor.getServiceEntryPointId(servletRequest);
        } else {
            serviceEntryPointId = null;
        }
        return serviceEntryPointId;
    }

    protected void setServiceResult(String serviceName,
                                    String serviceEntryPointId,
                                    String clientId,
                                    Object[] serviceInvocationInputArgs,
                                    Object serviceResult) {

        if (outputProcessor != null) {
            outputProcessor.processOutput(serviceName, serviceEntryPointId, clientId, serviceResult,
                                          (ServletRequest)serviceInvocationInputArgs[0],
                                          (ServletResponse)serviceInvocationInputArgs[1]);

        }
    }

    protected NdStatelessServer getServer() {
        return server;
    }
}
