package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.security.java.NdRuleExecutionSecurityManager;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the ND Stateless server to provide the necessary server capabilities
 * for DM on Demand in DMP and forward print messages and exceptions to a
 * logger for better logging in DM on Demand.
 */
public class NdDMPFunctionStatelessServer extends NdStatelessServer {
	/**
	 * The logger is named after NdStatelessServer, so output appears under the parent class's
	 * logger name.
	 */
	private final Logger logger5 = LoggerFactory.getLogger(NdStatelessServer.class);

	/**
     * Creates a NdDMPFunctionStatelessServer object.
     * @param config The configuration object which describes what resources (rule, engine, and resource services) will be running on the server, or within its server deployment.
     * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
     */
	public NdDMPFunctionStatelessServer(NdServerConfig config) throws NdLocalServerException {
		super(config);
		//don't route the messages if we are going to be ignoring them 
		if(logger5 != null) {
            // Server exceptions go to the logger at error level, with the exception attached for
            // the stack trace.
            addNdExceptionListener(new NdExceptionListener() {
    			@Override
    			public void onException(NdExceptionEvent exceptionEvent) {
    				logger5.error(exceptionEvent.toString(), exceptionEvent.getException());
    			}        	
            });
            // Print listeners are attached only to the services that exist when this constructor
            // runs. Each service is cast to NdLocalService, so a service of another type throws a
            // ClassCastException.
            String[] serviceNames = getServiceNames();
            for (int serviceNameIndex = 0; serviceNameIndex < serviceNames.length; serviceNameIndex++) {
            	((NdLocalService)getService(serviceNames[serviceNameIndex])).getManagedMonitoredServiceSession(null).addNdServicePrintListener(new NdServicePrintListener() {
        			@Override
        			public void onServicePrintEvent(NdServicePrintEvent printEvent) {
        				logger5.info(printEvent.getMessage());
        			}
                });
            }
        }
		// make sure that the execution security manager is installed
		NdRuleExecutionSecurityManager.getInstance().install();
	}
}
