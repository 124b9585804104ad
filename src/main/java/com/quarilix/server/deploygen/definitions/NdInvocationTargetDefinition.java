/*
 * Describes an invocation target. Its name, description, revision, serialized project location and
 * use-current-connection flag live in the inherited string-keyed store, while the entry point
 * config and repository connection are held as plain fields. The project location is kept only as
 * a string and is parsed back on each read. Instances are either loaded from configuration text
 * through create or filled from another definition through copyFrom.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;

import java.io.ByteArrayInputStream;

public class NdInvocationTargetDefinition extends NdDeploymentConfigDefinition {

    public static final String DESCRIPTION = "description";
    public static final String PROJECT_LOCATION = "projectLocation";
    public static final String SERIALIZED_PROJECT_LOCATION = "serializedProjectLocation";
    public static final String ENTRY_POINT = "entryPoint";
    public static final String REVISION = "revision";
    public static final String REPOSITORY_CONNECTION = "RepositoryConnection";
    public static final String USE_CURRENT_CONNECTION = "UsingCurrentConnection";

    public static final String HEAD = "HEAD";
    public static final String CURRENT = "CURRENT";


    private NdDeployRulesServiceEntryPointConfig entryPoint;
    private NdRepositoryConnection repositoryConnection;

    /**
     * Parses functionalCfg with the definition loader, set to the InvocationTargetDefinition root
     * suffix; the bytes come from the platform default charset. Any failure is rethrown as
     * NdDeploymentRuntimeException, including a loaded definition of another type that fails the
     * cast.
     */
    public static NdInvocationTargetDefinition create(NdDeploymentEnvironmentMgr envMgr, String functionalCfg) {
        final NdConfigDefinitionLoader loader = new NdConfigDefinitionLoader(envMgr);
        try {
            loader.setRootSuffixes(new String[]{"InvocationTargetDefinition"});
            return (NdInvocationTargetDefinition) loader.load(new ByteArrayInputStream(functionalCfg.getBytes()));
        } catch (Exception e) {
            throw new NdDeploymentRuntimeException(e);
        }
    }

    public NdInvocationTargetDefinition() {
        this(null, null);
    }

    protected NdInvocationTargetDefinition(NdDeploymentEnvironmentMgr envMgr, NdInvocationTargetDefinition delegate) {
        // Has no parent definition; a delegate, when given, is passed through to the superclass.
        super(envMgr, null, delegate);
        if(delegate == null) {
            entryPoint = null;
        }
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException {
        super.copyFrom(definition);
        // The source must be an NdInvocationTargetDefinition, or a ClassCastException follows the
        // base copy.
        NdInvocationTargetDefinition invocationTargetDefinition = (NdInvocationTargetDefinition)definition;
        this.setDescription(invocationTargetDefinition.getDescription());
        this.setProjectLocation(invocationTargetDefinition.getProjectLocation());
        // This overwrites what the previous line stored with the source's raw serialized string,
        // so the text is copied as is and not re-rendered from a parsed location.
        this.setSerializedProjectLocation(invocationTargetDefinition.getSerializedProjectLocation());
        // The entry point and repository connection are copied by reference, so both definitions
        // share those objects afterwards.
        this.setEntryPoint(invocationTargetDefinition.getEntryPoint());
        this.setRepositoryConnection(invocationTargetDefinition.getRepositoryConnection());
    }
    
    public void setName(final String name) {
        set("name", name);
    }

    @Override
    public String getName() {
        return get("name");
    }

    /**
     * Kept outside the property store, so no get/set key reaches it.
     */
    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
        this.repositoryConnection = repositoryConnection;
    }

    public Boolean getUseCurrentConnection() {
        return getBoolean(USE_CURRENT_CONNECTION);
    }

    public void setUseCurrentConnection(final Boolean usingCurrentConnection) {
        setBoolean(USE_CURRENT_CONNECTION, usingCurrentConnection);
    }

    public void setSerializedProjectLocation(String serializedProjectLocation) {
        set(SERIALIZED_PROJECT_LOCATION, serializedProjectLocation);

    }

    public String getSerializedProjectLocation() {
        return get(SERIALIZED_PROJECT_LOCATION);
    }

    public void setProjectLocation(NdLocation projectLocation) {
        // Stores the location's toString(); a null location passes null to the serialized setter.
        setSerializedProjectLocation(projectLocation == null ? null : projectLocation.toString());
    }

    public NdLocation getProjectLocation() {
        final String serializedProjectLocation = getSerializedProjectLocation();
        // Parses a new location from the stored string on every call; returns null when no string
        // is stored.
        return serializedProjectLocation == null ? null : NdLocationFactory.createLocation(serializedProjectLocation, true);
    }

    public String getDescription() {
        return get(DESCRIPTION);
    }

    public void setDescription(final String description) {
        set(DESCRIPTION, description);
    }

    public String getRevision() {
        return get(REVISION);
    }

    public void setRevision(final String revision) {
        set(REVISION, revision);
    }

    public NdDeployRulesServiceEntryPointConfig getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(NdDeployRulesServiceEntryPointConfig entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * Builds an entry point config with the given ID and an invocation functional that carries the
     * name, return type and argument types, then replaces the current entry point with it.
     */
    public void setEntryPoint(String functionalID, String functionalName, String returnType, String[] argumentType) {
        NdDeployRulesServiceEntryPointConfig epCfg = new NdDeployRulesServiceEntryPointConfig(functionalID);
        NdSrlInvocationFunctional functional = new NdSrlInvocationFunctional();
        functional.setSrlName(functionalName);
        functional.setSrlReturnType(returnType);
        functional.setSrlArgumentType(argumentType);
        epCfg.setSrlInvocationFunctional(functional);
        setEntryPoint(epCfg);
    }

    @Override
    public int getPromSubType() {
        return 46;
    }


    @Override
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean useInConfig(String key) {
        // Reports false for the projectLocation key; every other key follows the superclass rule.
        return !PROJECT_LOCATION.equals(key) && super.useInConfig(key);
    }
}
