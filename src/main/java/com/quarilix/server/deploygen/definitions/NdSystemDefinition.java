/*
 * Holds project-wide deployment attributes as named string values and keeps a derived
 * environment-settings object in step with three of them. Changing the vendor, deployment
 * environment or server type through internalSet marks the settings dirty, and the next
 * getEnvironmentSettings call rebuilds them through _updateSystemEnvironment. The rebuild reads
 * those three values through a defaults view from createWithDefaults, so unset values are filled
 * from environment or common defaults before the environment creates the settings. readResource
 * and copyFrom both rebuild the settings first and then copy read or source values onto the fresh
 * object. Two option sub-objects, created in initResource, are copied along with the definition.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.io.File;

/**
 * Data structure that contains "global" project deployment options such as the target directory.
 */
public class NdSystemDefinition extends NdDeploymentConfigDefinition {
    /**
     * Attribute keys passed to the inherited get and set; each accessor below reads or writes one
     * string value under its key.
     */
    public static final String TARGET_DIRECTORY = "targetDirectory";
    public static final String TARGET_SOURCE_DIRECTORY = "targetSourceDirectory";
    public static final String BUILD_OUTPUT_DIRECTORY = "buildOutputdirectory";
    public static final String DESCRIPTION = "description";
    public static final String VIRTUAL_DIRECTORY = "virtualDirectory";
    public static final String DEPLOYMENT_ENVIRONMENT = "deploymentEnvironment";
    public static final String SERVER_TYPE = "serverType";
    public static final String VENDOR = "vendor";
    public static final String ENVIRONMENT_SETTINGS = "environmentSettings";
    public static final String ISECLIPSE_PROJECT = "isEclipseProject";

    /**
     * Derived from vendor, environment and server type; it is null when any of those cannot be
     * resolved during a rebuild, and initResource starts it out empty.
     */
    private NdSystemEnvironmentSettings environmentSettings;
    /**
     * Set by internalSet when vendor, deployment environment or server type changes, and cleared
     * by initResource, _updateSystemEnvironment and readResource. getEnvironmentSettings rebuilds
     * only while it is set.
     */
    private boolean environmentSettingsDirty;
	/**
	 * Both option objects are created in initResource with this definition passed to them.
	 */
	private NdDeploymentManagerSystemOptions deploymentManagerSystemOptions;
    private NdRemoteDebuggingSystemOptions remoteDebuggingSystemOptions;

    /**
     * Constructs a new system definition.
     */
    public NdSystemDefinition() {
    }

    /**
     * Creates a new system definition.
     *
     * @param environmentMgr Environment manager.
     * @param original       Original definition that the new definition derives from - maybe <code>null</code>.
     */
    protected NdSystemDefinition(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition original) {
        // With an original, initResource is not called here, so this constructor creates no
        // sub-objects; the defaults subclass, which passes its raw definition here, overrides the
        // getters that read them.
        super(environmentMgr, null, original);
        if (original == null) {
            initResource(environmentMgr);
        }
    }

    /**
     * Resets to a blank state after the base initialisation: no environment settings, flag clear,
     * and new option objects bound to this definition.
     */
    protected void initResource(NdDeploymentEnvironmentMgr environmentMgr) {
        super.initResource(environmentMgr);

        // Initialize sub-objects
        setEnvironmentSettings(null);
        environmentSettingsDirty = false;
        deploymentManagerSystemOptions = new NdDeploymentManagerSystemOptions(environmentMgr, this);
        remoteDebuggingSystemOptions = new NdRemoteDebuggingSystemOptions(environmentMgr, this);
    }

	/**
	 * Reads the base attributes, then, when any template external resource directory exists,
	 * replaces the settings read from the resource with freshly created ones and copies the read
	 * values back onto them.
	 */
	public void readResource(NdDynObjConfigLoader configLoader, NdDynObjObject dynObj) {
		super.readResource(configLoader, dynObj);
		
		//Get default values from target server and apply to current system undef settings only when
		//template resource directories are accessible
		boolean isResourceDirReady = false;
		String[] templateResDirs = NdQDeployerTemplateLoader.getTemplateExternalResourceDirs();
		// Stops at the first existing directory; an empty directory array leaves the flag false.
		for (int i=0; i < templateResDirs.length; i++){
			File baseDir = new File(templateResDirs[i]);
			if (baseDir.exists()){
				isResourceDirReady=true;
				break;
			}
		}
		
		if (isResourceDirReady){
			NdSystemEnvironmentSettings origEnvSettings = environmentSettings;
			
			// Nothing is rebuilt when the resource carried no settings.
			if(origEnvSettings != null){
				try{
					// The rebuild replaces environmentSettings, or sets it to null when vendor,
					// environment or server type cannot be resolved; in that case an empty
					// settings object receives the read values instead.
					_updateSystemEnvironment();
					if (environmentSettings == null) {
						environmentSettings = new NdSystemEnvironmentSettings();
					}
					// NdSystemEnvironmentSettings.copyFrom matches vendor configs by name, so read
					// values for names the new settings lack are dropped, unless the new settings
					// have no configs at all, in which case the read array is taken over whole.
					environmentSettings.copyFrom(origEnvSettings);
					environmentSettingsDirty = false;
				} catch (NdConfigurationException e) {
					// Configuration errors are rethrown unchecked because readResource declares no
					// checked exception.
					throw new NdDeploymentRuntimeException(e);
				}
			}
		} else
			environmentSettingsDirty = false;
	}
    /**
     * The argument must be an NdSystemDefinition or the cast throws ClassCastException. Plain
     * attributes are set first so the rebuild sees the new vendor, environment and server type;
     * the source's settings are then copied onto the rebuilt object. A source without settings
     * leaves this definition with none. Reading source.getEnvironmentSettings() may itself rebuild
     * the source's settings if the source is dirty.
     */
    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException {
        super.copyFrom(definition);
        final NdSystemDefinition source = (NdSystemDefinition) definition;
        setTargetDirectory(source.getTargetDirectory());
        setDescription(source.getDescription());
        setVirtualDirectory(source.getVirtualDirectory());
        setEnumDeploymentEnvironment(source.getDeploymentEnvironmentEnum());
        setEnumServerType(source.getServerTypeEnum());
        setVendor(source.getVendor());

        // Ensure environment settings are properly initialized before copying values
        _updateSystemEnvironment();
        if (source.getEnvironmentSettings() != null) {
            if (environmentSettings == null) {
                environmentSettings = new NdSystemEnvironmentSettings();
            }
            environmentSettings.copyFrom(source.getEnvironmentSettings());
        } else {
            environmentSettings = null;
        }
        // The option objects must already exist, so this relies on initResource having run on this
        // instance, as it does for copies made by createCopy.
        deploymentManagerSystemOptions.copyFrom(source.getDeploymentManagerSystemOptions());
        remoteDebuggingSystemOptions.copyFrom(source.getRemoteDebuggingSystemOptions());
    }

    /**
     * Builds a fresh definition with no original, so initResource gives it its own option objects,
     * sets the name, then pulls the copied attributes through copyFrom with this as the source.
     */
    @Override
    public NdConfigDefinition createCopy() throws NdConfigurationException {
        final NdSystemDefinition systemDef = new NdSystemDefinition(getEnvironmentMgr(), null);
        systemDef.setName(getName());
        systemDef.copyFrom(this);
        return systemDef;
    }

    /**
     * Returns a view wrapping this definition that fills unset attributes from defaults; ddContext
     * may be null, in which case the view builds its own context.
     */
    public NdSystemDefinition createWithDefaults(NdConfigDefaultsContext ddContext) {
        return new NdSystemDefinitionWithDefaults(getEnvironmentMgr(), this, ddContext);
    }

    public void setName(String newName) {
        set("name", newName);
    }

    public String getName() {
        return get("name");
    }

    public int getPromSubType() {
        return 45;
    }

    public void accept(NdConfigDefinitionVisitor visitor) throws NdConfigurationException {
        visitor.visit(this);
    }
    
    public String getDescription() {
        return get(DESCRIPTION);
    }

    public void setDescription(String description) {
        set(DESCRIPTION, description);
    }

    public String getTargetDirectory() {
        return get(TARGET_DIRECTORY);
    }

    public void setTargetDirectory(String newTargetDirectory) {
        set(TARGET_DIRECTORY, newTargetDirectory);
    }

    public String getTargetSourceDirectory() {
        return get(TARGET_SOURCE_DIRECTORY);
    }

    public void setTargetSourceDirectory(String newTargetSourceDirectory) {
        set(TARGET_SOURCE_DIRECTORY, newTargetSourceDirectory);
    }

    /**
     * Never returns null: an unset build output directory reads as an empty string.
     */
    public String getBuildOutputDirectory() {
        final String directory = get(BUILD_OUTPUT_DIRECTORY);
        return directory == null ? "" : directory;
    }

    public void setBuildOutputDirectory(String newBuildOutputDirectory) {
        set(BUILD_OUTPUT_DIRECTORY, newBuildOutputDirectory);
    }

    /**
     * Returns the deployment-manager-specific options for this system definition. 
     */
	public NdDeploymentManagerSystemOptions getDeploymentManagerSystemOptions() {
		return deploymentManagerSystemOptions;
	}

    /**
     * Sets the deployment-manager-specific options for this system definition. 
     */
	public void setDeploymentManagerSystemOptions(NdDeploymentManagerSystemOptions deploymentManagerSystemOptions) {
		this.deploymentManagerSystemOptions = (NdDeploymentManagerSystemOptions) adopt(deploymentManagerSystemOptions);
	}

    /**
     * Returns the remote-debugger-specific options for this system definition. 
     */
    public NdRemoteDebuggingSystemOptions getRemoteDebuggingSystemOptions() {
        return remoteDebuggingSystemOptions;
    }

    /**
     * Sets the remote-debugger-specific options for this system definition. 
     */
    public void setRemoteDebuggingSystemOptions(NdRemoteDebuggingSystemOptions remoteDebuggingSystemOptions) {
        this.remoteDebuggingSystemOptions = (NdRemoteDebuggingSystemOptions) adopt(remoteDebuggingSystemOptions);
    }

    public String getVirtualDirectory() {
        return get(VIRTUAL_DIRECTORY);
    }

    public void setVirtualDirectory(String newVirtualDirectory) {
        set(VIRTUAL_DIRECTORY, newVirtualDirectory);
    }

    public String getVendor() {
        return get(VENDOR);
    }

    public void setVendor(String vendor) {
        set(VENDOR, vendor);
    }
    
    /**
     * Treats the vendor as deprecated when a list of valid vendor values exists and the current
     * vendor is null or matches none of them exactly, case included. With no list, or an empty
     * one, nothing is deprecated. Example: valid values X and Y with vendor Z gives true; vendor Y
     * gives false.
     */
    private boolean isVendorDeprecated(){
    	String[] validVendors= getValidValues(NdSystemDefinition.VENDOR);
    	boolean isVendorDeprecated=false;		
		String vendorName= getVendor();
		
    	if (validVendors==null || validVendors.length ==0)
    		isVendorDeprecated=false;
    	else if (vendorName==null)
    		isVendorDeprecated=true;
    	else{
    		isVendorDeprecated=true;
    		// The loop does not stop on a match, but only a match can clear the flag, so the
    		// outcome is the same.
    		for (int i=0; i<validVendors.length; i++){
    			if (vendorName.equals(validVendors[i]))
    				isVendorDeprecated=false;
    		}
    	}
    	
    	return isVendorDeprecated;
    }
    
    /**
     * Returns null when the vendor is acceptable; otherwise a message from the
     * VendorIsDeprecatedUsage resource formatted with the vendor name, using the text null for a
     * missing vendor.
     */
    public String checkObsoleteVendorUsage(){
    	String errMsg=null;
    	
    	if (isVendorDeprecated()){
    		String vendorName=getVendor();
    		errMsg= NdStrings.formatWithOne("VendorIsDeprecatedUsage",vendorName==null?"null":vendorName);
    	}
    	
    	return errMsg;
    }
    
    /**
     * Returns false only for the vendor attribute, so it is the one attribute excluded from reset
     * to a default; all others return true.
     */
    protected boolean resetToDefault(String attrName) {
   	 	if (VENDOR.equals(attrName)){
   	 		return false;
   	 	}
   		return true;
    }
    
    /**
     * Every attribute write passes through here; writes to the three attributes that decide the
     * environment settings mark them stale, even when the new value equals the old one.
     */
    protected void internalSet(String name, String value) {
        super.internalSet(name, value);
        if (VENDOR.equals(name) || DEPLOYMENT_ENVIRONMENT.equals(name) || SERVER_TYPE.equals(name)) {
            environmentSettingsDirty = true;
        }
    }

    /**
     * Resolves the stored environment name through the environment manager; an unset attribute
     * gives null without consulting the manager.
     */
    public NdDeploymentEnvironment getDeploymentEnvironmentEnum() {
        final String envName = get(DEPLOYMENT_ENVIRONMENT);
        return envName == null ? null : getEnvironmentMgr().getEnvironment(envName);
    }

    public void setEnumDeploymentEnvironment(NdDeploymentEnvironment environment) {
        set(DEPLOYMENT_ENVIRONMENT, environment == null ? null : environment.getName());
    }

    public String getDeploymentEnvironment() {
        return get(DEPLOYMENT_ENVIRONMENT);
    }

    /**
     * Looks the name up first and stores the found environment's own name, so if the manager
     * returns null the attribute is cleared rather than set to the given text.
     */
    public void setDeploymentEnvironment(String name) {
        setEnumDeploymentEnvironment(getEnvironmentMgr().getEnvironment(name));
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a ServerType constant
     * name.
     */
    public NdDeploymentConstants.ServerType getServerTypeEnum() {
        final String type = get(SERVER_TYPE);
        return type == null ? null : NdDeploymentConstants.ServerType.valueOf(type);
    }

    public String getServerType() {
        return get(SERVER_TYPE);
    }

    public void setEnumServerType(NdDeploymentConstants.ServerType type) {
        set(SERVER_TYPE, type == null ? null : type.toString());
    }
    
    /**
     * A null type clears the attribute; any other text must name a ServerType constant or valueOf
     * throws.
     */
    public void setServerType(String type) {
        setEnumServerType(null == type ? null : NdDeploymentConstants.ServerType.valueOf(type));
    }

    /**
     * Rebuilds only while the dirty flag is set, so repeated calls after one change rebuild once.
     * The result may be null.
     */
    public NdSystemEnvironmentSettings getEnvironmentSettings() throws NdConfigurationException {
        final boolean dirty = isEnvironmentSettingsDirty();
        if (dirty) {
            _updateSystemEnvironment();
        }
        return environmentSettings;
    }
    
    
    protected boolean isEnvironmentSettingsDirty(){
    	return environmentSettingsDirty;
    }
    
    public void setEnvironmentSettings(NdSystemEnvironmentSettings value) {
        environmentSettings = (NdSystemEnvironmentSettings) adopt(value);
    }

    /**
     * When in-memory deployment generation is enabled, skips the rebuild and only clears the dirty
     * flag, keeping the current settings. Otherwise reads server type, environment and vendor
     * through a defaults view, so defaulted values count; if any of the three is null the settings
     * become null, else the environment creates new ones. The flag is cleared in both branches.
     */
    protected void _updateSystemEnvironment() throws NdConfigurationException {
        if (!getEnvironmentMgr().isInMemoryDeploymentGenerationEnabled()) {
            final NdSystemDefinition sysDef = createWithDefaults(null);
            NdDeploymentConstants.ServerType serverType = sysDef.getServerTypeEnum();
            final NdDeploymentEnvironment environment = sysDef.getDeploymentEnvironmentEnum();
            final String vendorName = sysDef.getVendor();
            final NdSystemEnvironmentSettings env =
                    environment == null || serverType == null || vendorName == null
                    ? null : environment.createSystemEnvironmentSettings(getEnvironmentMgr(), serverType, vendorName);
            setEnvironmentSettings(env);
            
            // A mapped vendor name from the environment is written to the defaults view sysDef,
            // after the settings were created, so the settings above used the unmapped vendor.
            final String mappedVendorName= environment == null ? null : environment.getVendorMappedName();
            if (mappedVendorName!=null){
            	sysDef.setVendor(mappedVendorName);
            } 
        }
        environmentSettingsDirty = false;
    }

    /**
     * Returns this; the defaults subclass returns its wrapped raw definition instead.
     */
    NdSystemDefinition getUnderlyingDefinition(){
        return this;
    }

    /**
     * Order is environment settings, then deployment manager options, then remote debugging
     * options; entries can be null, for example when no settings have been built.
     */
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[]{ environmentSettings, deploymentManagerSystemOptions, remoteDebuggingSystemOptions };
    }

    public void setEclipseProject(boolean isEclipseProject) {
        set(ISECLIPSE_PROJECT, String.valueOf(isEclipseProject));
    }

    /**
     * Unset or empty reads as false; otherwise Boolean.valueOf gives true only for the text true
     * in any letter case.
     */
    public boolean isEclipseProject() {
        String value = get(ISECLIPSE_PROJECT);
        if (null == value || 0 == value.length()) {
            return false;
        }
        return Boolean.valueOf(value);
    }
}
