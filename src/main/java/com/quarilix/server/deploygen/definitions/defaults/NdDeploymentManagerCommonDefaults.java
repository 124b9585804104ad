/*
 * Computes default and allowed values for deployment manager attributes, most of them derived from
 * the rule server name. getDefaultValue resolves that name through resolveRuleServerName and
 * appends a fixed suffix for each name-like attribute. When no name can be found, those attributes
 * fall back to the superclass, as do any unlisted ones. Connection settings default to a local RMI
 * endpoint. getValidValues restricts the manager type and protocol to RMI, so those defaults stay
 * within their own allowed sets. Every attribute is reported as used.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploy.manager.NdDeploymentManagerChangeMonitor;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;

/**
 * <p>Title: NdDeploymentManagerCommonDefaults</p>
 * <p>Description: Define the default and allowed behaviors for base system deployment attributes.</p>
 */
public class NdDeploymentManagerCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
	//This is the common default class for the NdDeploymentManagerCommonDefaults attributes.
	
    private static final String[] rmiServerManagerTypes = new String[]{NdDeploymentConstants.ServerManagerType.RMI.toString()};
    private static final String[] rmiConnectionProtocols = new String[]{"rmi"};
    
    private static final String dManagerNameSuffix = "DManager";
    private static final String configFileNameSuffix = "Server.dmanager";
    
    /**
     * Being public, this suffix can be read outside the class; for a rule server named "Claims"
     * the serverManagerName default becomes "ClaimsServerManager0".
     */
    public static final String DEFAULT_SERVER_MANAGER_NAME_TRAILER = "ServerManager0";
    
	public NdDeploymentManagerCommonDefaults() {}
	
    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
    {
        String val = null;
        if ("name".equals(attrName)) {
            // With a rule server named "Claims" this gives "ClaimsDManager", and the config file
            // name below becomes "ClaimsServer.dmanager".
            String ruleServerName = resolveRuleServerName(context);
            if (ruleServerName != null){
                val = ruleServerName + dManagerNameSuffix;
            }
        }
        else if ("configFileName".equals(attrName)) {
            String ruleServerName = resolveRuleServerName(context);
            if (ruleServerName != null){
                val = ruleServerName + configFileNameSuffix;
            }
        }
        else if ("serverManagerType".equals(attrName)) {
            // The default is the single entry of the same array that getValidValues returns,
            // keeping the default and the allowed set in step.
            val = rmiServerManagerTypes[0];
        }
        else if ("enabled".equals(attrName)) {
            val = Boolean.FALSE.toString();
        }
        else if ("monitorChanges".equals(attrName)) {
            val = Boolean.FALSE.toString();
        }
        else if ("monitorRepositoryChanges".equals(attrName)) {
            val = Boolean.FALSE.toString();
        }
        else if ("dm.changeMonitorClass".equals(attrName)) {
            val = NdDeploymentManagerChangeMonitor.class.getName();
        }
        else if ("ruleSourceID".equals(attrName)) {
            String ruleServerName = resolveRuleServerName(context);
            if (ruleServerName != null){
                // The rule source ID is the server name plus "1", for example "Claims1".
                val = ruleServerName + "1";
            }
        }
        else if ("serverManagerName".equals(attrName)) {
            String ruleServerName = resolveRuleServerName(context);
            if (ruleServerName != null){
                val =  ruleServerName + DEFAULT_SERVER_MANAGER_NAME_TRAILER;
            }
        }
        else if ("connectionHost".equals(attrName)) {
            val = "localhost";
        }
        else if ("connectionPort".equals(attrName)) {
            // The port is the shared RMI_PORT constant written as a decimal string; the remote
            // debugging defaults use the same constant.
            val = String.valueOf(NdDeploymentConstants.RMI_PORT);
        }
        else if ("connectionProtocol".equals(attrName)) {
            val = "rmi";
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);
        
        return val;
    }
    
    /**
     * Prefers the rule service name from the context, then the deployment definition's rule server
     * name, and returns null when neither is present. The cast assumes an
     * NdDeploymentConfigDefaultsContext.
     */
    private String resolveRuleServerName(NdConfigDefaultsContext context){
        NdDeploymentConfigDefaultsContext depDefConfigContext = (NdDeploymentConfigDefaultsContext)context;
        NdRuleServiceDefinition ruleServiceDefinition = depDefConfigContext.getRuleServiceDefinition();
        if (ruleServiceDefinition != null && ruleServiceDefinition.getRuleServiceName() != null){
            return ruleServiceDefinition.getRuleServiceName();
        }
        else{
            NdDeploymentDefinition deployDef = depDefConfigContext.getDeploymentDefinition();
            if (deployDef != null && deployDef.getRuleServerName() != null){
                return deployDef.getRuleServerName();
            }
            else{
                return null;
            }
        }
    }

    @Override
    public String[] getValidValues(String attrName, NdConfigDefaultsContext context) {
        if ("serverManagerType".equals(attrName)) {
            return rmiServerManagerTypes;
        }
        else if ("connectionProtocol".equals(attrName)){
            return rmiConnectionProtocols;
        }
        //Call super() for any attributes not already set above
        return super.getValidValues(attrName,context);
    }

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        return Boolean.TRUE;
    }

    
}
