/*
 * Provides defaults and allowed values for system definition attributes: server type, target
 * directories, deployment environment and vendor. The target directory default is built from the
 * context's working directory and the rule server name. The target source directory default simply
 * repeats the system definition's target directory. Vendor choices come from a fixed
 * environment-type table built in the constructor when the environment generates deployments in
 * memory, and from the templates manager otherwise. Both lookups cast the context to
 * NdDeploymentConfigDefaultsContext; unlisted attributes go to the superclass, and every attribute
 * counts as used.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentTemplatesMgr;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.util.Hashtable;

/**
 * <p>Title: NdSystemDefinitionCommonDefaults</p>
 * <p>Description: Define the default and allowed behaviors for base system deployment attributes.</p>
 */
public class NdSystemDefinitionCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
	//This is the common default class for the NdSystemDefinitionCommonDefaults attributes.
	private static final String currentDirectory = ".";
	private static final String j2eeVersion121 = "J2EE_1.2.1";
	private static final String javaType = "Java";
	private static final String javaEE6Version = "JavaEE_6_and_later";
	private static final String websphereEjb3Version = "WebSphere_7.0_and_later_EJB3";
	private static final String statelessServerType = NdDeploymentConstants.ServerType.STATELESS.toString();

	/**
	 * Maps a deployment environment type to its one vendor; it is filled in the constructor and
	 * afterwards only read by getVendorsForType.
	 */
	private Hashtable vendorsByType = new Hashtable();
	public NdSystemDefinitionCommonDefaults()
	{
		this.vendorsByType.put("EJBinline", j2eeVersion121);
		this.vendorsByType.put("POJO_webservice", javaEE6Version);
		this.vendorsByType.put("POJO_Restful_webservice", javaEE6Version);
		this.vendorsByType.put("Java", javaType);
		this.vendorsByType.put("MDB", websphereEjb3Version);
		this.vendorsByType.put("Provider_webservice", javaEE6Version);
	}

	/**
	 * Returns a one-element array with the mapped vendor, or an empty array for an unmapped type,
	 * so this path never yields null.
	 */
	private String[] getVendorsForType(String type)
	{
		String vendor = (String)this.vendorsByType.get(type);
		return vendor != null ? new String[] {vendor} : new String[] {};
	}

	@Override
	public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
	{
		String val = null;

		final NdDeploymentConfigDefaultsContext deploymentConfigDefaultsContext =
			(NdDeploymentConfigDefaultsContext)context;

        if("serverType".equals(attrName)) {
        	val = statelessServerType;
        }
        else if("targetDirectory".equals(attrName)){
            // With no working directory, the current directory "." is used as the base.
            File workingDir = deploymentConfigDefaultsContext.getWorkingDir();
            if (workingDir == null){
                workingDir = new File(currentDirectory);
            }
            final NdDeploymentDefinition deploymentDefinition = deploymentConfigDefaultsContext.getDeploymentDefinition();
            String ruleServerName = deploymentDefinition == null ? null : deploymentDefinition.getRuleServerName();
            // Example: working directory "build" and rule server "Claims" give "build/Claims",
            // with the separator set by the platform. With no rule server name, the working
            // directory alone is used.
            if (ruleServerName != null){
                workingDir = new File(workingDir, ruleServerName);
            }
            val = workingDir.getPath(); 
        }
        else if("targetSourceDirectory".equals(attrName)){
            NdSystemDefinition systemDef = deploymentConfigDefaultsContext.getSystemDefinition();
            // Returns directly, so a null target directory is returned as is rather than falling
            // back to the superclass; the system definition must be present.
            return systemDef.getTargetDirectory();
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);

		return val;
	}

	@Override
	public String[] getValidValues(String attrName, NdConfigDefaultsContext context) {
		String[] vals = null;

		final NdDeploymentConfigDefaultsContext deploymentConfigDefaultsContext =
			(NdDeploymentConfigDefaultsContext)context;

        if ("serverType".equals(attrName)) {
        	vals = NdDeploymentConstants.ServerType.ALL_SERVER_TYPES;
        }
        else if ("deploymentEnvironment".equals(attrName)) {
            // Returned directly, so the environment manager's list is never replaced by the
            // superclass list.
            return deploymentConfigDefaultsContext.getEnvironmentMgr().getSupportedEnvironments();
        }
        else if ("vendor".equals(attrName)){
            NdSystemDefinition nsd = deploymentConfigDefaultsContext.getSystemDefinition();
            if (nsd != null){
                try{
                    final NdDeploymentEnvironment deploymentEnvironment = nsd.getDeploymentEnvironmentEnum();
                    final NdDeploymentConstants.ServerType serverType = nsd.getServerTypeEnum();
                    if (deploymentEnvironment != null){
                        // In-memory generation looks up the constructor's table by environment
                        // type instead of asking the templates manager.
                        if (deploymentEnvironment.isInMemoryDeploymentGenerationEnabled()) {
                            return getVendorsForType(deploymentEnvironment.getType());
                        }
                        else{
                            // Without a server type no template lookup is made, so vals becomes
                            // null and is turned into an empty array below.
                            vals = serverType==null?null:NdDeploymentTemplatesMgr.getVendorList(deploymentEnvironment, serverType);
                        }
                    }else{
                        vals = new String[0];
                    }
                }
                catch(NdServerException se){
                    // The templates manager's checked exception is rethrown unchecked because this
                    // override declares no checked exceptions.
                    throw new NdWrappedRuntimeException(se);
                }
                // Once a system definition exists, the vendor result is never null: an empty array
                // means there are no choices, and the superclass is not asked. Only a missing
                // system definition leaves vals null.
                if (vals == null){
                    vals = new String[0];
                }
            }
        }

        //Call super() for any attributes not already set above
        if (vals == null) return super.getValidValues(attrName,context);

		return vals;
	}
    
    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        return Boolean.TRUE;
    }
}
