/*
 * Extends the base web service provider so each service call goes through
 * NdDMPStatelessServer.invokeServiceWithADMEventLogging, together with the deployment name, the
 * logging flag and a delegate whose invokeService reaches the base provider's implementation
 * directly. The constructor attaches logging listeners when a logger is found, loads runtime
 * properties, installs the rule execution security manager and initializes the ADM event logger.
 * Shutdown resets the payload converter and stops that logger before the base shutdown.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.security.java.NdRuleExecutionSecurityManager;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.webservice.java.NdWebServiceProvider;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdClassLoadingContext;
import com.fico.dmp.core.PayloadConverter;

import org.slf4j.Logger;

/**
 * Web service provider that routes every <code>invokeService()</code> call through
 * <code>NdDMPStatelessServer</code> so that ADM events are logged, using a delegate that
 * forwards the actual call to the base provider.
 */
public class NdDMPWebServiceProvider extends NdWebServiceProvider {
    /**
     * Passed unchanged to invokeServiceWithADMEventLogging on every call.
     */
    private final String deploymentName;
    /**
     * Parsed once with Boolean.valueOf, so only a case-insensitive "true" enables logging; null or
     * any other text gives false.
     */
    private final boolean admEventLoggingEnabled;
    /**
     * Created once per provider and handed to every logged invocation so the logging wrapper can
     * reach the base implementation.
     */
    private final NdDMPStatelessServer.NdDMPServerDelegate serverDelegate;
    private final Logger logger4;

    public NdDMPWebServiceProvider(NdServerConfig serverConfig, String deploymentName, String admEventLoggingEnabledStr) throws NdLocalServerException {
        super(serverConfig);

        this.deploymentName = deploymentName;
        this.admEventLoggingEnabled = Boolean.valueOf(admEventLoggingEnabledStr);
        this.serverDelegate = new ServerDelegate();

        // The logger is assigned inside the condition: when none is found, no exception or print
        // listeners are attached, and the null logger is still passed to loadRuntimeProperties
        // below.
        if ((logger4 = NdDMPUtil.getLoggerFor(NdStatelessServer.class)) != null) {
            addNdExceptionListener(new NdExceptionListener() {
                @Override
                public void onException(NdExceptionEvent event) {
                    logger4.error(event.toString(), event.getException());
                }
            });


            // Adds one info-level print listener to the managed monitored session of each deployed
            // service, fetched with a null argument.
            for (String serviceName : getServiceNames()) {
                ((NdLocalService) getService(serviceName)).getManagedMonitoredServiceSession(null)
                        .addNdServicePrintListener(new NdServicePrintListener() {
                    @Override
                    public void onServicePrintEvent(NdServicePrintEvent event) {
                        logger4.info(event.getMessage());
                    }
                });
            }
        }

        NdDMPRuntimeProperties.loadRuntimeProperties(getClass().getClassLoader(), logger4);

        // Install security manager.
        NdRuleExecutionSecurityManager.getInstance().install();

        // Paired with shutdownAdmEventLogger in shutdown.
        NdDMPStatelessServer.initializeAdmEventLogger(serverConfig);
    }

    /**
     * Delegate that forwards invocations directly to the base provider's <code>invokeService()</code>.
     */
    private final class ServerDelegate extends NdDMPStatelessServer.NdDMPServerDelegate {
        ServerDelegate() {
            super(NdDMPWebServiceProvider.this);
        }

        @Override
        public Object invokeService(String serviceName, String callInterface, String scope, Object[] input, NdClassLoadingContext clc)
                throws NdLocalServerException, NdServiceSessionException, NdServiceException {
            // The qualified super call targets the base provider; calling this class's
            // invokeService instead would enter the logging wrapper again and recurse.
            return NdDMPWebServiceProvider.super.invokeService(serviceName, callInterface, scope, input, clc);
        }
    }

    @Override
    public Object invokeService(String entryPoint,
                                String entryScope,
                                String serviceInterface,
                                Object[] arguments,
                                NdClassLoadingContext context)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // The wrapper performs the real invocation through serverDelegate.
        return NdDMPStatelessServer.invokeServiceWithADMEventLogging(deploymentName,
                admEventLoggingEnabled,
                serverDelegate,
                entryPoint,
                entryScope,
                serviceInterface,
                arguments,
                context);
    }

    @Override
    public void shutdown() throws NdServerException {
        // The finally block makes the base shutdown run even when resetting the converter or
        // stopping the ADM event logger throws.
        try {
            PayloadConverter.reset();
            NdDMPStatelessServer.shutdownAdmEventLogger();
        } finally {
            super.shutdown();
        }
    }
}
