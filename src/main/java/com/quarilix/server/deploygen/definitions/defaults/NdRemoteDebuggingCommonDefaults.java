/*
 * Defines defaults and allowed values for remote debugging attributes, all named with a "debug."
 * prefix. Debugging starts disabled, with a localized connection name and a local RMI connection.
 * The host and JNDI context factory defaults are given only when the system's deployment
 * environment is not .NET; otherwise those two attributes take the superclass default.
 * getValidValues limits the failed-connection policy and the protocol, and every attribute counts
 * as used.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentUtil;

public class NdRemoteDebuggingCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
	//This is the common default class for the NdRemoteDebuggingCommonDefaults attributes.
	
    private static final String debugConnectionName = NdStrings.getString("DebugConnectionName");
    /**
     * Fully qualified class name, held as a string, used as the default session debug filter.
     */
    private static final String defaultFilterClass = "com.quarilix.server.deploy.NdDefaultServiceSessionDebugFilter";
    
	public NdRemoteDebuggingCommonDefaults() {}
	
    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
    {
        String val = null;
        // The cast runs for every attribute, so callers must pass an
        // NdDeploymentConfigDefaultsContext even for names handled by the superclass.
        final NdDeploymentConfigDefaultsContext depConfigDefaultsContext = (NdDeploymentConfigDefaultsContext)context;
        if ("debug.enabled".equals(attrName)){
            val = Boolean.FALSE.toString();
        }
        else if ("debug.connectionName".equals(attrName)){
            val = debugConnectionName;
        }
        else if ("debug.failedConnectionPolicy".equals(attrName)){
            val = NdDeploymentConstants.FailedConnectionPolicy.FAILED_CONNECTION_POLICY_IGNORE.toString();
        }
        else if ("debug.usingMappedProperties".equals(attrName)) {
            val = Boolean.TRUE.toString();
        }
        else if ("debug.performanceDataIncluded".equals(attrName)){
            val = Boolean.FALSE.toString();
        }
        else if ("debug.usingSessionFilter".equals(attrName)) {
            val = Boolean.FALSE.toString();
        }
        else if("debug.connectionHost".equals(attrName) && !NdDeploymentUtil.isDotNetDeployment(depConfigDefaultsContext.getSystemDefinition().getDeploymentEnvironmentEnum())){
            val = "localhost";
        }
        else if("debug.connectionPort".equals(attrName)){
            val = Integer.toString(NdDeploymentConstants.RMI_PORT);
        }
        else if("debug.connectionProtocol".equals(attrName)){
            val = "rmi";
        }
        else if("debug.contextFactoryClass".equals(attrName) && !NdDeploymentUtil.isDotNetDeployment(depConfigDefaultsContext.getSystemDefinition().getDeploymentEnvironmentEnum())){
            // The default is the JDK's JNDI factory for RMI registry lookups, matching the "rmi"
            // protocol default above.
            val = "com.sun.jndi.rmi.registry.RegistryContextFactory";
        }
        else if ("debug.filterClass".equals(attrName)){
            val = defaultFilterClass;
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);
        
        return val;
    }
    
    @Override
    public String[] getValidValues(String attrName, NdConfigDefaultsContext context) {
        if ("debug.failedConnectionPolicy".equals(attrName)){
            return NdDeploymentConstants.FailedConnectionPolicy.ALL_POLICIES;
        }
        else if ("debug.connectionProtocol".equals(attrName)){
            // A new one-element array holding "rmi" is built on each call, matching the protocol
            // default.
            return new String[]{"rmi"};
        }
        //Call super() for any attributes not already set above
        return super.getValidValues(attrName,context);
    }
    
    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        return Boolean.TRUE;
    }


}
