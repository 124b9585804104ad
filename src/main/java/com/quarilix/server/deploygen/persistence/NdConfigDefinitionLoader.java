/*
 * Maps the Ad-Hoc Deployer XML vocabulary onto definition classes and turns XML text into
 * NdConfigDefinition objects through the inherited XML configuration loader. Before any load can
 * run, the constructor registers a class-name prefix, an explicit tag-to-class table, a table of
 * classes lacking the compatibility read method, and the accepted root suffixes. Each public load
 * method funnels into loadFromString, which parses the text and then either returns the new object
 * or copies it into a definition the caller supplied. Checked parsing and template exceptions are
 * rethrown as NdDeploymentRuntimeException, so callers only ever see unchecked failures from these
 * methods.
 */
package com.quarilix.server.deploygen.persistence;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.dynobj.xml.NdXmlConfigurationLoader;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

import java.util.Hashtable;

/**
 * An object for loading the contents of an Ad-Hoc Deployer XML file into
 * corresponding objects. This is done effectively by
 * NdXmlConfigurationLoader.load. What this class does is to set up the class
 * search prefixes, tag tables and root suffixes that are specific to the
 * Ad-Hoc Deployer.
 * */
public class NdConfigDefinitionLoader
    extends NdXmlConfigurationLoader
{

    /**
     * Package prefix shared by most entries of the tag table below, so each of those entries only
     * appends ".Nd" plus the class's simple name.
     */
    private static final String      DEFINITIONS_PACKAGE              =
                                         "com.quarilix.server.deploygen.definitions";
    /**
     * Single prefix passed to setClassSearchPrefixes; it covers classes inside DEFINITIONS_PACKAGE
     * whose simple name starts with "Nd". It does not cover the RMA and DSA definitions, which
     * live in other packages and so appear in the tag table with their full names.
     */
    private static final String[]    DEFAULT_CLASS_PREFIXES           =
                                         new String[] {
    "com.quarilix.server.deploygen.definitions.Nd" };

    /**
     * Seven root suffixes handed to setRootSuffixes in the constructor; each one also appears as a
     * tag in TAG_TO_CLASS_NAME, which pairs a full class name with the tag it handles.
     */
    private static final String[]    ROOT_SUFFIXES                    =
                                         new String[] {
            "RuleServiceDefinition",
            "DeploymentDefinition",
            "SystemDefinition",
            "InvocationTargetDefinition",
            "RMADefinition",
            "DSADefinition",
            "RuleServiceReportDefinition" };
    /**
     * The table mapping tag names known in XML to the full Java class names
     * that handles them.
     */
    private static final Hashtable   TAG_TO_CLASS_NAME                =
                                         NdDynObjConfigLoader.createTagToClassNameTable(new String[][] {
            {
                    DEFINITIONS_PACKAGE + ".NdInvocationTargetDefinition",
                    "InvocationTargetDefinition" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdDeploymentManagerOptionsWithDefaults",
                    "DeploymentManagerOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdValueMapperOptionsWithDefaults",
                    "ValueMapperOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdDeploymentDefinition",
                    "DeploymentDefinition" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdDeploymentDefinitionWithDefaults",
                    "DeploymentDefinitionWithDefaults" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdSystemEnvironmentSettingsWithDefaults",
                    "SystemEnvironmentSettingsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdRemoteDebuggingOptionsWithDefaults",
                    "RemoteDebuggingOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdDeploymentManagerSystemOptions",
                    "DeploymentManagerSystemOptions" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdRemoteDebuggingSystemOptionsWithDefaults",
                    "RemoteDebuggingSystemOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdEditableDynamicConfig",
                    "EditableDynamicConfig" },
            {
                    DEFINITIONS_PACKAGE + ".NdConfigDefinition",
                    "ConfigDefinition" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdCodeGenerationOptionsWithDefaults",
                    "CodeGenerationOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdRuleServiceDefinitionWithDefaults",
                    "RuleServiceDefinitionWithDefaults" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdRuleServiceReportDefinitionWithDefaults",
                    "RuleServiceReportDefinitionWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdRemoteDebuggingOptions",
                    "RemoteDebuggingOptions" },
            {
                    DEFINITIONS_PACKAGE + ".NdRuleServiceDefinition",
                    "RuleServiceDefinition" },
            {
                    DEFINITIONS_PACKAGE + ".NdRuleServiceReportDefinition",
                    "RuleServiceReportDefinition" },
            {
                    DEFINITIONS_PACKAGE + ".NdSystemEnvironmentSettings",
                    "SystemEnvironmentSettings" },
            {
                    DEFINITIONS_PACKAGE + ".NdDeploymentManagerOptions",
                    "DeploymentManagerOptions" },
            {
                    DEFINITIONS_PACKAGE + ".NdRemoteDebuggingSystemOptions",
                    "RemoteDebuggingSystemOptions" },
            {
                    DEFINITIONS_PACKAGE + ".NdSystemDefinition",
                    "SystemDefinition" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdSystemDefinitionWithDefaults",
                    "SystemDefinitionWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdValueMapperOptions",
                    "ValueMapperOptions" },
            {
                    DEFINITIONS_PACKAGE
                            + ".NdDeploymentManagerSystemOptionsWithDefaults",
                    "DeploymentManagerSystemOptionsWithDefaults" },
            {
                    DEFINITIONS_PACKAGE + ".NdCodeGenerationOptions",
                    "CodeGenerationOptions" },
            { "com.quarilix.rmad.NdRMADefinition", "RMADefinition" },
            { "com.quarilix.simulator.dsad.NdDSADefinition",
                    "DSADefinition" } });

    /**
     * The dynobj helper records the classes named here as having no compatibility read-resource
     * method. The list mixes enums nested in NdDeploymentConstants, written in the $ binary-name
     * form that class loading expects, with repository, classpath and environment types.
     */
    private static final Hashtable   CLASSES_WITHOUT_COMPAT_READ      =
                                         NdDynObjConfigLoader.createClassHasNoCompatReadResourceMethodTable(new String[] {
            "com.quarilix.server.deploygen.NdDeploymentConstants$ServerManagerType",
            "com.quarilix.server.deploygen.NdDeploymentConstants$ServerType",
            "com.quarilix.server.deploygen.NdDeploymentConstants$RuleAgentPoolingPolicy",
            "com.quarilix.repository.base.NdRepositoryConnection",
            "com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults",
            "com.quarilix.server.deploygen.NdDeploymentConstants$TargetLanguage",
            "com.quarilix.repository.base.NdCredentials",
            "com.quarilix.dynobj.NdClasspathConfig",
            "com.quarilix.dynobj.NdReferencedAssemblyConfig",
            "com.quarilix.dynobj.NdAssemblyConfig",
            "com.quarilix.server.deploygen.NdDeploymentConstants$FailedConnectionPolicy",
            "com.quarilix.repository.naming.NdLocation",
            "com.quarilix.repository.config.NdCredentialsFactory",
            "com.quarilix.server.deploygen.environments.NdDeploymentEnvironment",
            "com.quarilix.server.deploygen.NdDeploymentConstants$RecyclePolicy" });

    /**
     * Only getEnvironmentMgr reads this field; the constructor uses the manager's class loading
     * context before storing it.
     */
    private final NdDeploymentEnvironmentMgr environmentMgr;

    /**
     * Create a new ConfigDefinitionLoader.
     *
     * @param environmentMgr Manager of deployment environments.
     */
    public NdConfigDefinitionLoader(
            NdDeploymentEnvironmentMgr environmentMgr ) {
        // The super call must come first, so a null environmentMgr fails here with a
        // NullPointerException before any field is set.
        super( environmentMgr.getClassLoadingContext() );
        this.environmentMgr = environmentMgr;
        // Setting prefixes, tags and roots in the constructor guarantees they are in place before
        // load is ever called on this instance. All three tables are static and shared by every
        // loader.
        setClassSearchPrefixes( DEFAULT_CLASS_PREFIXES, TAG_TO_CLASS_NAME,
                CLASSES_WITHOUT_COMPAT_READ );
        setRootSuffixes( ROOT_SUFFIXES );
    }

    /**
     * Load an Ad-Hoc Deployer XML file into a new object of the appropriate
     * type (a descendent of NdConfigDefinition).
     *
     * @param xmlEntity XML file to load.
     * @return        Corresponding Java object.
     */
    public NdConfigDefinition
            loadConfigDefinition( NdPromXmlEntity xmlEntity ) {
        // Passing a null template makes loadFromString return the freshly parsed object rather
        // than copying it into an existing one.
        return loadConfigDefinition( xmlEntity, null );
    }

    /**
     * Load an Ad-Hoc Deployer XML file into the given definition, or into a
     * new object of the appropriate type (a descendent of NdConfigDefinition)
     * if none is given.
     *
     * @param xmlEntity XML file to load.
     * @param template Definition to copy the loaded XML into, or null
     * @return        Corresponding Java object.
     */
    public NdConfigDefinition loadConfigDefinition( NdPromXmlEntity xmlEntity,
            NdConfigDefinition template ) {
        // Any NdTemplateException from this block is rethrown as NdDeploymentRuntimeException;
        // parse failures arrive already wrapped by loadFromString.
        try {
            NdConfigDefinition definition =
                    loadFromString( xmlEntity.getXmlContentSection()
                            .generate(), template );
            // An entity with no backing item gets no promItemLocation. Otherwise the item's
            // location string is stored on the result, which is the template itself when one was
            // supplied.
            if ( xmlEntity.getItem() != null ) {
                definition.set( "promItemLocation",
                        xmlEntity.getItem().getLocation().toString() );
            }
            return definition;
        } catch ( NdTemplateException e ) {
            throw new NdDeploymentRuntimeException( e );
        }
    }

    /**
     * Load Ad-Hoc Deployer XML into a new object of the appropriate
     * type (a descendent of NdConfigDefinition).
     *
     * @param xmlString XML to load.
     * @return        Corresponding Java object.
     */
    public NdConfigDefinition loadConfigDefinition( String xmlString ) {
        // Unlike the entity overload, this one sets no promItemLocation, since a bare string has
        // no item to take it from.
        return loadFromString( xmlString, null );
    }

    private NdConfigDefinition loadFromString( String xmlString,
            NdConfigDefinition template ) {
        try {
            // The root object is cast to NdConfigDefinition; XML whose root maps to another type
            // fails here with a ClassCastException, which the catch below does not intercept.
            NdConfigDefinition newDef =
                    (NdConfigDefinition) load( new StringBuffer( xmlString ) );
            // With a template, the parsed values are copied into it and the template object is
            // returned, so the caller keeps its own instance; without one, the new object is
            // returned directly.
            if ( template != null ) {
                template.copyFrom( newDef );
            } else {
                template = newDef;
            }
            return template;
        } catch ( NdConfigurationException exception ) {
            throw new NdDeploymentRuntimeException( exception );
        }
    }

    /**
     * Returns the manager given to the constructor.
     */
    public NdDeploymentEnvironmentMgr getEnvironmentMgr() {
        return environmentMgr;
    }
}
