/*
 * Holds the environment-specific settings of a system definition: the MDB request domain type and
 * reply flag in ordinary attribute storage, and an array of vendor configs that takes over any
 * attribute whose name matches a config. internalSet and internalGet route reads and writes to the
 * matching config, falling back to the inherited storage otherwise. When a substitutions provider
 * is set, config values read singly or as arrays pass through it, and settings are returned as
 * substituted copies.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class NdSystemEnvironmentSettings extends NdDeploymentConfigDefinition {
    public static final String MDB_REQUEST_DOMAIN_TYPE = "requestDomainType";
    public static final String MDB_REPLY = "reply";
    /**
     * Shared empty array used in place of null, so the name loops in internalGet, internalSet and
     * getSubstitutedDefaultValue can run without a null check.
     */
    private static final NdEditableDynamicConfig[] NO_CONFIGS = new NdEditableDynamicConfig[0];
    /**
     * Optional; while null, configs and their values are returned unchanged.
     */
    private NdVendorSubstitutionsProvider substitutionsProvider;

    /**
     * Vendor configs whose names act as attribute names; values written through set are stored in
     * them.
     */
    private NdEditableDynamicConfig[] vendorConfigs;

    public NdSystemEnvironmentSettings() {
    }

    /**
     * Creates new environment settings.
     * @param environmentMgr Environment manager.
     * @param original Original definition that the new settings derive from - maybe <code>null</code>.
     */
    public NdSystemEnvironmentSettings(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition original) {
        this(environmentMgr, original, null);
    }

    public NdSystemEnvironmentSettings(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition original, NdSystemEnvironmentSettings copyFrom) {
        this(environmentMgr, original, copyFrom, NO_CONFIGS);
    }

    /**
     * A null configs array is replaced by the shared empty one.
     */
    public NdSystemEnvironmentSettings(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition original, NdSystemEnvironmentSettings copyFrom, NdEditableDynamicConfig[] configs) {
        super(environmentMgr, original, copyFrom);
        this.vendorConfigs = (configs == null) ? NO_CONFIGS : configs;
    }

    protected void initResource(NdDeploymentEnvironmentMgr environmentMgr) {
        super.initResource(environmentMgr);
        this.vendorConfigs = NO_CONFIGS;
    }

    /**
     * The argument must be of this type. Source configs are matched to this object's configs by
     * name and only value and target language are copied; names missing here are ignored. Example:
     * own configs a and b, source b and c gives b the source value, drops c and leaves a as it
     * was. With no own configs, the source array is taken over, so both objects share its entries
     * when the source has no provider.
     */
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException {
        super.copyFrom(definition);
        final NdSystemEnvironmentSettings source = (NdSystemEnvironmentSettings) definition;
        final NdEditableDynamicConfig[] srcConfigs = source.getVendorSetting();
        if (srcConfigs != null) {
            // Keyed by name; if the source holds two configs with the same name, the later one
            // wins.
            final Map srcConfigMap = new HashMap();
            for(int ix = 0; ix < srcConfigs.length; ix++) {
                final NdEditableDynamicConfig srcConfig = srcConfigs[ix];
                srcConfigMap.put(srcConfig.getName(), srcConfig);
            }
            if (vendorConfigs == null || vendorConfigs.length == 0) {
                this.vendorConfigs = srcConfigs;
            } else {
                for(int ix = 0; ix < vendorConfigs.length; ix++) {
                    final NdEditableDynamicConfig destConfig = vendorConfigs[ix];
                    final NdEditableDynamicConfig srcConfig = (NdEditableDynamicConfig) srcConfigMap.get(destConfig.getName());
                    if (srcConfig != null) {
                        destConfig.setValue(srcConfig.getValue());
                        destConfig.setTargetLanguage(srcConfig.getTargetLanguage());
                    }
                }
            }
        }
        // Also copy the MDB settings
		setMdbRequestDomainType(source.getMdbRequestDomainType());
		setGenerateReply(source.getGenerateReply());
    }

    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }
    
    /**
     * Wraps this object in a defaults view tied to the given system definition and context; a new
     * view is made on each call.
     */
    NdSystemEnvironmentSettings createSettingsWithDefaults(NdSystemDefinition sysDef, NdConfigDefaultsContext dCtx) {
        return new NdSystemEnvironmentSettingsWithDefaults(getEnvironmentMgr(), sysDef, this, dCtx);
    }
    
	/**
	 * Set the source for the substituion mapping.
	 * @param substitutionsProvider provider for the substition mappings.
	 */
	public void setSubstitutionsProvider(NdVendorSubstitutionsProvider substitutionsProvider) {
        this.substitutionsProvider = substitutionsProvider;
    }
	
	public Boolean getGenerateReply() {
		return getBoolean(MDB_REPLY);
	}
	public void setGenerateReply(Boolean generateReply) {
		setBoolean(MDB_REPLY, generateReply);
	}

	public String getMdbRequestDomainType() {
		return get(MDB_REQUEST_DOMAIN_TYPE);
	}
	public void setMdbRequestDomainType(String mdbRequestDomainType) {
		set(MDB_REQUEST_DOMAIN_TYPE, mdbRequestDomainType);
	}

	/**
	 * Stored as given, without copying.
	 */
	public void setVendorSetting(NdEditableDynamicConfig[] newVendorSetting) {
	    vendorConfigs = newVendorSetting;
	}
	
	/**
	 * Replaces one entry in place; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setVendorSetting(int settingIndex, NdEditableDynamicConfig newVendorSetting) {
		vendorConfigs[settingIndex] = newVendorSetting;
	}
	
	/**
	 * Without a provider this is the stored array itself, so edits to its entries change this
	 * object; with one it is a new array of substituted copies, and edits to those are not stored
	 * back.
	 */
	public NdEditableDynamicConfig[] getVendorSetting() {
	    NdEditableDynamicConfig[] substituedConfig = vendorConfigs;
	    
	    if (substitutionsProvider != null) {
	        substituedConfig = new NdEditableDynamicConfig[vendorConfigs.length];
	        for (int loop = 0; loop < vendorConfigs.length; ++loop) {
	            substituedConfig[loop] = substituteConfigValue(vendorConfigs[loop]);
	        }
	    }
        return substituedConfig;
	}
	
	/**
	 * Replace the settings with the substituted values.
	 * @param settings The setting with its non-substituted value.
	 * @return A copy of the setting with the substituted value.
	 */
    private NdEditableDynamicConfig substituteConfigValue(NdEditableDynamicConfig settings) {
        // Substitution starts from the current value, or from the default value when no value is
        // set.
        String nonSubvalue = settings.getValue() == null ? settings.getDefaultValue() : settings.getValue();
        String value = substitutionsProvider.substitute(settings.getName(), nonSubvalue);
        return new NdEditableDynamicConfig(settings.getName(), value,
                settings.isPassword(), settings.getLabel(), settings.getValue());
    }

    /**
     * Applies the same substitution rule as the array form, for a single entry.
     */
    public NdEditableDynamicConfig getVendorSetting(int settingIndex) {
        NdEditableDynamicConfig settings = vendorConfigs[settingIndex];
        if (substitutionsProvider != null) {
             settings = substituteConfigValue(settings);
        }
        return settings;
    }
	
	/**
	 * Maps each vendor setting name, with spaces normalised by NdDeploymentUtil, to the value get
	 * returns for it; settings with no value are left out, since Hashtable does not accept null
	 * values.
	 */
	public Hashtable getVendorTagList() {
		Hashtable<String,String> result = new Hashtable<String,String>();
		NdEditableDynamicConfig[] config = getVendorSetting();
		for(int loop=0; loop < config.length; ++loop) {
		    final NdEditableDynamicConfig setting = config[loop];
		    final String value = get(setting.getName());
			if (value != null) {
				result.put(NdDeploymentUtil.normalizeSpaceToUnderscore(setting.getName()), value);
			}
		}
		return result;
	}

    /**
     * The first config with this name takes the value and the inherited storage is not touched;
     * names matching no config go to the inherited storage.
     */
    protected void internalSet(String attrName, String attrValue) {
	    for(int ix = 0; ix < vendorConfigs.length; ix++) {
	        final NdEditableDynamicConfig config = vendorConfigs[ix];
	        if (attrName.equals(config.getName())) {
	            config.setValue(attrValue);
	            return;
	        }
	    }
	    super.internalSet(attrName, attrValue);
	}


    /**
     * Scans every config without stopping, so if names repeat, the last match supplies the value.
     * A config value is substituted when a provider is set; a null config value falls back to the
     * inherited storage.
     */
    protected String internalGet(final String attrName) {
	    String value = null;
	    for(int ix = 0; ix < vendorConfigs.length; ix++) {
	        final NdEditableDynamicConfig config = vendorConfigs[ix];
	        if (attrName.equals(config.getName())) {
	            value = config.getValue();
	        }
	    }
	    if (null != value && substitutionsProvider != null) {
	        value = substitutionsProvider.substitute(attrName, value);
	    }
	    return value == null ? super.internalGet(attrName) : value;
	}

    /**
     * Returns the first non-null default value among configs with this name, substituted when a
     * provider is set, or null when none matches.
     */
    String getSubstitutedDefaultValue(final String attrName) {
	    String value = null;
	    for(int ix = 0; ix < vendorConfigs.length && value == null; ix++) {
	        final NdEditableDynamicConfig config = vendorConfigs[ix];
	        if (attrName.equals(config.getName())) {
	            value = config.getDefaultValue();
	        }
	    }
	    if (null != value && substitutionsProvider != null) {
	        value = substitutionsProvider.substitute(attrName, value);
	    }
	    return value;
	}

}
