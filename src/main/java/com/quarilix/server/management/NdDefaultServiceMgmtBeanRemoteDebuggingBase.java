package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;

/**
 * Abstract base class of a Ruleflow Service Management Bean providing the remote debugging settings. 
 */
public abstract class NdDefaultServiceMgmtBeanRemoteDebuggingBase extends NdDefaultServiceMgmtBeanPerformanceSessionBeanBase implements NdServiceMgmtBean {

	/* cached rules service and debugging config from {service}.config */
	NdRulesServiceConfig               rulesServiceConfig;
	NdRulesServiceDebugConfig          rulesServiceDebugConfig;

	/**
	 * Creates an NdDefaultServiceMgmtBeanRemoteDebuggingBase instance, sets the 
	 * current server, service and publisher factory reference and caches the
	 * rules service configuration of the service.
	 * @param server NdServer instance reference
	 * @param service NdService instance reference
	 * @param publisher NdMgmtBeanPublisherFactory instance reference
	 */
	public NdDefaultServiceMgmtBeanRemoteDebuggingBase(NdServer server, NdService service, NdMgmtBeanPublisherFactory publisher) {
		
		super(server, service, publisher);
		
		// The service must be an NdLocalService whose config is an NdRulesServiceConfig; any other
		// type fails here with a ClassCastException.
		rulesServiceConfig = (NdRulesServiceConfig) ((NdLocalService) service).getConfig();
	}
	
	/**
	 * Returns true if this Ruleflow Service is running in remote debugging mode.
	 * @return true if remote debugging is enabled, otherwise false
	 */
	public boolean isRemoteDebuggingEnabled() {

		// Reads as false both when there is no debug config and when it has debugging off.
		boolean isDebuggingEnabled = false;
		
		NdRulesServiceDebugConfig sdc = getDebugConfig();
		if (sdc != null)
	        isDebuggingEnabled = sdc.isDebuggingEnabled();
		
		return isDebuggingEnabled;
	}
	
	/**
	 * Enables/disables the remote debugging mode of this Ruleflow Service.
	 * Before setting the debugging option to true, the debugger connection name
	 * must have been set, otherwise an NdServiceRuntimeException is thrown.
	 * A changed mode is stored in the debug config and a reset of the service is requested.
	 *
	 * @param newDebugging the new debugging mode
	 */
	public void setRemoteDebuggingEnabled(boolean newDebugging) {

        final boolean oldDebugging = isRemoteDebuggingEnabled();
		final boolean isChanged    = !(newDebugging == oldDebugging);
		
		// if the new debugging mode is true, the debugger connection name
		// must have been set, otherwise the change is rejected.
		// You cannot run a rules service in remote debug mode without
		// setting the rules service connection name.
		if (isChanged) {
			if (newDebugging == true) {
		        final String debugConnectionName = getRemoteDebuggerConnectionName();
		        if (debugConnectionName == null) {
		        	throw new NdServiceRuntimeException(getService().getServiceId(), 
		  					NdStrings.getString("DEBUG_CONNECTION_NOT_SET"));
		        }
			}
		}
		
		if (isChanged) {
			// dc cannot be null here. With no debug config, debugging reads as false, so a change
			// can only mean enabling it. Enabling needs a non-null connection name, and that name
			// needs a debug config, so the throw above comes first.
			NdRulesServiceDebugConfig dc = getDebugConfig();
			dc.setDebuggingEnabled(newDebugging);
			setDebugConfig(dc);
			// Switching debugging on or off requests a service reset. Connection-setting changes
			// below only close the current debug session client.
			resetService();
	    }
	}

	/**
	 * Returns the remote debugger connection name.
	 * @return the name of the remote debugger connection
	 */
	public String getRemoteDebuggerConnectionName() {
         
		String connectionName = null;
		NdRulesServiceDebugConfig sdc = getDebugConfig();
		if (sdc != null)
	        connectionName = sdc.getConnectionName();
		
        return connectionName;
	}
	
	/**
	 * Sets the remote debugger connection name.
	 * @param connectionName the name of the remote debugger connection
	 */
	public void setRemoteDebuggerConnectionName(String connectionName) {
		
		// A null or blank name is ignored, so this setter can never clear the name. Once a name is
		// set, the precondition for enabling debugging stays met.
		if (connectionName == null || connectionName.trim().length() == 0)
			return;
		
		String oldConnectioName = getRemoteDebuggerConnectionName();
        if (!connectionName.equals(oldConnectioName)) {
        	
        	ensureDebugConfig().setConnectionName(connectionName);
            closeRemoteDebugSession();
        }
	}
	
	/**
	 * Returns the remote debugger connection host.
	 * @return the host name of the remote debugger connection
	 */
	public String getRemoteDebuggerHost() {
         
		String host = null;
		NdRulesServiceDebugConfig sdc = getDebugConfig();
		if (sdc != null)
	        host = sdc.getConnectionHost();
		
        return host;
	}
	
	/**
	 * Sets the remote debugger connection host.
	 * @param host the host name of the remote debugger connection
	 */
	public void setRemoteDebuggerHost(String host) {
		
		if (host == null || host.trim().length() == 0)
			return;
		
        final String oldHost = getRemoteDebuggerHost();
        // Only a different host closes the debug session; the same host again is a no-op.
        if (!host.equals(oldHost)) {
        	
        	ensureDebugConfig().setConnectionHost(host);
            closeRemoteDebugSession();
        }
	}
	
	/**
	 * Returns the remote debugger connection port.
	 * @return the port of the remote debugger connection
	 */
	public int getRemoteDebuggerConnectionPort() {
         
		// Returns -1 when there is no debug config at all.
		int port = -1;
        if (getDebugConfig() != null)
        	port = getDebugConfig().getConnectionPort();
		
        return port;
	}
	
	/**
	 * Sets the remote debugger connection port.
	 * @param connectionPort the port of the remote debugger connection
	 */
	public void setRemoteDebuggerConnectionPort(int connectionPort) {
		
		// The port is stored as given. The session is closed even when the value has not changed.
		ensureDebugConfig().setConnectionPort(connectionPort);
        closeRemoteDebugSession();
	}
	
	/**
	 * Returns the remote debugger connection protocol.
	 * @return the protocol of the remote debugger connection
	 */
	public String getRemoteDebuggerConnectionProtocol() {
         
		String protocol = null;
        if (getDebugConfig() != null)
        	protocol = getDebugConfig().getConnectionProtocol();
		
        return protocol;
	}
	
	/**
	 * Sets the remote debugger connection protocol.
	 * @param protocol the protocol of the remote debugger connection
	 */
	public void setRemoteDebuggerConnectionProtocol(String protocol) {
		
		// A blank protocol is stored as null, not as the blank string.
		if (protocol == null || protocol.trim().length() == 0)
			ensureDebugConfig().setConnectionProtocol(null);
		else
			ensureDebugConfig().setConnectionProtocol(protocol);
		
        closeRemoteDebugSession();
	}
	
	/**
	 * Returns the remote debugger connection context factory class.
	 * @return the context factory class of the remote debugger connection
	 */
	public String getRemoteDebuggerConnectionContextFactoryClass() {
         
		String contextFactoryClass = null;
        if (getDebugConfig() != null)
        	contextFactoryClass = getDebugConfig().getConnectionContextFactoryClass();
		
        return contextFactoryClass;
	}
	
	/**
	 * Sets the remote debugger connection context factory class.
	 * @param contextFactoryClass the context factory class of the remote debugger connection
	 */
	public void setRemoteDebuggerConnectionContextFactoryClass(String contextFactoryClass) {
		
		if (contextFactoryClass == null || contextFactoryClass.trim().length() == 0)
			ensureDebugConfig().setConnectionContextFactoryClass(null);
		else
			ensureDebugConfig().setConnectionContextFactoryClass(contextFactoryClass);
        closeRemoteDebugSession();
	}

	/**
	 * Returns the remote debugger failed connection policy.
	 * @return the failed connection policy of the remote debugger connection
	 */
	public int getRemoteDebuggerFailedConnectionPolicy() {
         
		// Returns 0 when there is no debug config.
		int policy = 0;
        if (getDebugConfig() != null)
        	policy = getDebugConfig().getFailedConnectionPolicy();
		
        return policy;
	}
	
	/**
	 * Sets the remote debugger failed connection policy.
	 * @param failedConnectionPolicy the failed connection policy of the remote debugger connection
	 */
	public void setRemoteDebuggerFailedConnectionPolicy(int failedConnectionPolicy) {
		
		ensureDebugConfig().setFailedConnectionPolicy(failedConnectionPolicy);
        closeRemoteDebugSession();
	}
	
	/* Returns the debug config, creating and storing a new one if none exists */
	private NdRulesServiceDebugConfig ensureDebugConfig() {
		
		// This lets any setter run before a debug config exists: a new empty config is created and
		// stored in the service config first.
		NdRulesServiceDebugConfig dc = getDebugConfig();
		if (dc == null) {
			dc = new NdRulesServiceDebugConfig();
			setDebugConfig(dc);
		}
		
		return dc;
	}
	
	/* Gets the Service debug config object from the rules service config */
	private NdRulesServiceDebugConfig getDebugConfig() {
		// Once found, the cached object is returned without reading rulesServiceConfig again.
		// While it is still null, each call reads it again.
		if (rulesServiceDebugConfig == null) {
		    rulesServiceDebugConfig = rulesServiceConfig.getRulesServiceDebugConfig();
		}
		
		return rulesServiceDebugConfig;
	}
	
	/* Sets the Service debug config object in the rules service config */
	private void setDebugConfig(NdRulesServiceDebugConfig dc) {
		rulesServiceDebugConfig = dc;
		// The cache and the rules service config are always updated together, so both refer to the
		// same debug config object.
		rulesServiceConfig.setRulesServiceDebugConfig(rulesServiceDebugConfig);
    }
	
	/**
	 * Requests a reset of the underlying NdService instance.
	 */
	private void resetService() {
		requestReset();
	}
	
	/*
	 * Close Debugger Client connection
	 */
	private void closeRemoteDebugSession() {
		
		NdLocalService localService = ((NdLocalService) getService());
		localService.closeRemoteDebugSessionClient();
	}
    
}
