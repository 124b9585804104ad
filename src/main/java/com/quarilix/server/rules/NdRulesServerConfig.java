package com.quarilix.server.rules;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Encapsulates the configuration of a server that provides rules services.
 */
public class NdRulesServerConfig extends NdServerConfig {
    /**
     * Holds only NdRulesServiceConfig instances. The setServiceConfig overrides wrap any other
     * kind of service config.
     */
    private NdRulesServiceConfig[] rulesServiceConfigs;

    /**
     * Empty constructor. Will construct an NdRulesServerConfig
     * instance with the locale-dependent default server name, and no services.
     */
    public NdRulesServerConfig() {
        // Starts with an empty array rather than null, so getServiceConfig() can copy it.
        this(NdStrings.getString("DefaultRulesServerName"), new NdRulesServiceConfig[0]); //$NON-NLS-1$
    }

    /**
     * Constructs an NdRulesServerConfig with the given server name and
     * service configs.
     *
     * @param serverName          Name of the server.
     * @param rulesServiceConfigs The rule service configs.
     */
    public NdRulesServerConfig(String serverName, NdRulesServiceConfig[] rulesServiceConfigs) {
        this(serverName, null, null, rulesServiceConfigs);
    }

    /**
     * Constructs an NdRulesServerConfig with the given server name, host,
     * port and service configs.
     */
    public NdRulesServerConfig(String serverName, String host, String port, NdRulesServiceConfig[] rulesServiceConfigs) {
        this(serverName, null, host, port, rulesServiceConfigs);
    }

    public NdRulesServerConfig(String serverName, String serverType, String host, String port,
                               NdRulesServiceConfig[] rulesServiceConfigs) {
        // The superclass gets no services. The configs are kept in this class's own array.
        super(serverName, serverType, host, port, null);
        setRulesServiceConfig(rulesServiceConfigs);
    }

    /**
     * Returns the rule service config at the given index.
     *
     * @param serviceNumber Index of the service config
     * @return The service config at that index.
     */
    public NdRulesServiceConfig getRulesServiceConfig(int serviceNumber) {
        return rulesServiceConfigs[serviceNumber];
    }

    /**
     * Sets the rule service config at the given index.
     *
     * @param number The index number of the service configuration to set.
     */
    public void setRulesServiceConfig(int number, NdRulesServiceConfig rsc) {
        // Replaces an existing slot and never grows the array. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        rulesServiceConfigs[number] = rsc;
    }

    /**
     * Returns all rule service configs of this rule server config.
     */
    public NdRulesServiceConfig[] getRulesServiceConfig() {
        // Returns the internal array itself, so the caller's changes affect this config.
        return rulesServiceConfigs;
    }

    /**
     * Associates a set of rule service configs with this rule server config.
     *
     * @param rsc An array of rule service configs to associate with this rule server config.
     */
    public void setRulesServiceConfig(NdRulesServiceConfig[] rsc) {
        // Stores the given array without copying it.
        rulesServiceConfigs = rsc;
    }

    @Override
    public NdServiceConfig getServiceConfig(int serviceNumber) {
        return getRulesServiceConfig(serviceNumber);
    }

    /**
     * A service config that is not an <tt>NdRulesServiceConfig</tt> is wrapped in one;
     * <tt>null</tt> is ignored.
     */
    @Override
    public void setServiceConfig(int serviceNumber, NdServiceConfig sc) {
        // A null config is ignored, and the slot keeps its previous value.
        if (sc != null) {
            NdRulesServiceConfig rsc;
            if (!(sc instanceof NdRulesServiceConfig)) {
                rsc = new NdRulesServiceConfig(sc);
            } else {
                rsc = (NdRulesServiceConfig) sc;
            }
            setRulesServiceConfig(serviceNumber, rsc);
        }
    }

    @Override
    public NdServiceConfig[] getServiceConfig() {
        NdRulesServiceConfig[] rsca = getRulesServiceConfig();
        // Copies into an NdServiceConfig[] so callers get a separate array. Storing a non-rules
        // config in it cannot raise ArrayStoreException.
        NdServiceConfig[] sca = new NdServiceConfig[rsca.length];
        System.arraycopy(rsca, 0, sca, 0, rsca.length);
        return sca;
    }

    /**
     * Service configs that are not <tt>NdRulesServiceConfig</tt> instances are wrapped in one.
     */
    @Override
    public void setServiceConfig(NdServiceConfig[] serviceConfigs) {
        // A null array is ignored. Null elements stay null.
        if (serviceConfigs != null) {
            NdRulesServiceConfig[] rsca = new NdRulesServiceConfig[serviceConfigs.length];
            for (int i = 0; i < serviceConfigs.length; i++) {
                if (serviceConfigs[i] != null) {
                    NdRulesServiceConfig rserviceConfig;
                    if (!(serviceConfigs[i] instanceof NdRulesServiceConfig)) {
                        rserviceConfig = new NdRulesServiceConfig(serviceConfigs[i]);
                    } else {
                        rserviceConfig = (NdRulesServiceConfig) serviceConfigs[i];
                    }
                    rsca[i] = rserviceConfig;
                } else {
                    rsca[i] = null;
                }
            }
            setRulesServiceConfig(rsca);
        }
    }

    @Override
    public boolean useInConfig(String propertyName) {
        boolean b = super.useInConfig(propertyName);
        // This can only narrow the superclass answer. serviceConfig is dropped and nothing is
        // added.
        if (b && propertyName.equals("serviceConfig")) //$NON-NLS-1$
        {
            return false;
        } else {
            return b;
        }
    }

    /**
     * Serialization goes through the NdDotNETLib helpers. Keep writeObject and readObject paired.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(oos, this);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        NdDotNETLib.defaultReadObjectHelper(ois, this);
    }
}
