/*
 * Holds one deployment's configuration and turns it into generated output. A defaults context
 * holds the rule service, deployment and system definitions; the getters and the validator read
 * from it. setContext stores the rules project and schema support. It then builds the QDeployer
 * model adapter, its extractor and the file manager. Until that has happened, every file and
 * generation method throws IllegalStateException through wrapUpModel. generateDeployment follows
 * one of two paths: COBOL and C use a code generator class loaded by reflection, and every other
 * environment uses the QDeployer generator over the model. A listener on the deployment definition
 * rebuilds the extractor whenever the environment or the target language changes.
 */
package com.quarilix.server.deploygen;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinitionFactory;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangeListener;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangedEvent;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.generation.NdDeploymentCodeGenerator;
import com.quarilix.server.deploygen.generation.NdDeploymentFileMgr;
import com.quarilix.server.deploygen.generation.NdDeploymentGenerationException;
import com.quarilix.server.deploygen.validation.NdDeploymentValidationException;
import com.quarilix.server.deploygen.validation.NdDeploymentValidator;
import com.quarilix.server.qdeployer.NdDeploymentFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * High level deployment API.
 */
public class NdDeploymentSession {
    /**
     * Used to build definitions, to look up the "Java" environment, to construct the validator and
     * to load the COBOL or C generator class.
     */
    private NdDeploymentEnvironmentMgr environmentMgr;
    private NdDeploymentConfigDefaultsContext defaultsContext;

    /**
     * The project and schema support stay null until setContext runs; the extractor is built from
     * both.
     */
    private NdPromRulesProject promRulesProject;
    private NdRomSchemaSupport schemaSupport;
    private NdDeploymentFileMgr fileMgr;

    /**
     * Stays null until applyContext has run with a project, so updateExtractor and wrapUpModel use
     * it as the "context set" flag.
     */
    private NdConfigDefinitionToQDeployerModelAdapter qDeployerModel;

    /**
     * Set only by the COBOL or C path of generateDeployment.
     */
    private NdDeploymentCodeGenerator codeGenerator;

    /**
     * Creates a session with a new defaults context for the given rule service,
     * using the Java environment.
     */
    public NdDeploymentSession(NdDeploymentEnvironmentMgr environmentMgr, String ruleServiceName) {
        this.environmentMgr = environmentMgr;
        // The context must exist before addDeploymentListener runs, because the listener attaches
        // to its deployment definition.
        defaultsContext = createDefaultsContext(ruleServiceName);
        addDeploymentListener();
    }

    /**
     * Creates a session that uses an existing defaults context.
     */
    public NdDeploymentSession(NdDeploymentEnvironmentMgr environmentMgr,
                               NdDeploymentConfigDefaultsContext defaultsContext) {
        this.environmentMgr = environmentMgr;
        this.defaultsContext = defaultsContext;
        addDeploymentListener();
    }

    /**
     * The deployment and system definitions are always created for the environment registered as
     * "Java"; a later change to deploymentEnvironment goes through the listener.
     */
    private NdDeploymentConfigDefaultsContext createDefaultsContext(String ruleServiceName) {
        NdConfigDefinitionFactory factory = new NdConfigDefinitionFactory(environmentMgr);
        NdDeploymentEnvironment environment = environmentMgr.getEnvironment("Java");
        return new NdConfigDefaultsContextImpl(environmentMgr,
                                              factory.createRuleServiceDefinition(ruleServiceName),
                                              factory.createDeploymentDefinition(environment),
                                              factory.createSystemDefinition(environment));
    }

    private void addDeploymentListener() {
        // A change to either watched property rebuilds the extractor so it matches the new
        // environment or language. The callback cannot throw checked exceptions, so a repository
        // failure is rethrown wrapped at runtime.
        defaultsContext.getDeploymentDefinition().addPropertyChangeListener(new NdConfigPropertyChangeListener() {
            public void propertyChanged(NdConfigPropertyChangedEvent event) {
                String propName = event.getPropName();
                if ("deploymentEnvironment".equals(propName) ||
                    "targetLanguage".equals(propName)) {
                    try {
                        updateExtractor();
                    } catch (NdRomException e) {
                        throw new NdWrappedRuntimeException(e);
                    }
                }
            }

            public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
            }
        });
    }

    /**
     * Sets the project and schema support for the session and builds the
     * deployment model from them.
     */
    public void setContext(NdPromRulesProject promRulesProject, NdRomSchemaSupport schemaSupport) {
        this.promRulesProject = promRulesProject;
        this.schemaSupport = schemaSupport;

        // When the project is null, applyContext returns at once and builds no model.
        applyContext();
    }

    private void applyContext() {
        if (promRulesProject == null)
            return;

        // A connection already present on the context, for example one passed in through the
        // second constructor, is kept; the project's connection only fills an empty slot.
        if (defaultsContext.getRepositoryConnection() == null)
            defaultsContext.setRepositoryConnection(promRulesProject.getRomConnectionContext().getRepositoryConnection());

        try {
            NdDeploymentDefinition deploymentDefinition = defaultsContext.getDeploymentDefinition().createWithDefaults(defaultsContext);
            // The system definition may be absent; in that case null is passed on to the file
            // manager.
            NdSystemDefinition systemDefinition = defaultsContext.getSystemDefinition() == null ? null :
                    defaultsContext.getSystemDefinition().createWithDefaults(defaultsContext);
            // With no rule server name configured, the project's display name is used instead.
            if (deploymentDefinition.getRuleServerName() == null)
                deploymentDefinition.setRuleServerName(promRulesProject.getDisplayName());

            // Order matters here. The adapter must exist before updateExtractor, which otherwise
            // returns early, and the file manager is built from the adapter and then linked back
            // into it.
            qDeployerModel = new NdConfigDefinitionToQDeployerModelAdapter(defaultsContext);
            updateExtractor();
            fileMgr = new NdDeploymentFileMgr(qDeployerModel, deploymentDefinition, systemDefinition);
            qDeployerModel.setFileMgr(fileMgr);
        } catch (NdRomException e1) {
            throw new NdWrappedRuntimeException(e1);
        }
    }

    /**
     * The definition is re-derived through createWithDefaults on every call, so the extractor
     * always reflects the current environment and target language. Before setContext, the call
     * does nothing.
     */
    final void updateExtractor() throws NdRomException {
        if (qDeployerModel == null)
            return;
        NdDeploymentDefinition definition = defaultsContext.getDeploymentDefinition().createWithDefaults(defaultsContext);
        NdDeploymentEnvironment deploymentEnvironmentEnum = definition.getDeploymentEnvironmentEnum();
        qDeployerModel.setExtractor(deploymentEnvironmentEnum.createExtractor(promRulesProject, schemaSupport,
                                                                              definition.getTargetLanguage()));
    }

    /**
     * Needs no context; it checks the three definitions held by the defaults context.
     */
    public void validate() throws NdDeploymentValidationException {
        NdDeploymentValidator validator = new NdDeploymentValidator(environmentMgr);
        validator.validate(getRuleServiceDefinition(), getDeploymentDefinition(), getSystemDefinition());
    }

    /**
     * Throws IllegalStateException if setContext has not supplied a project.
     */
    public void setFileSelected(String fileName, boolean selected) {
        wrapUpModel();
        fileMgr.setFileSelected(fileName, selected);
    }

    public Hashtable getDeploymentFileDescriptions() throws NdServerException {
        wrapUpModel();
        return fileMgr.getFileGenerator().getTemplateLoader(qDeployerModel).getFileDescriptions();
    }

    public Map getDeploymentFiles() throws NdDeploymentGenerationException {
        wrapUpModel();
        // COBOL and C produce source through generateDeployment's code generator and have no file
        // map, so this call is rejected with REASON_NOT_SUPPORTED.
        if ("COBOL".equals(getDeploymentDefinition().getDeploymentEnvironment()) || "C".equals(getDeploymentDefinition().getDeploymentEnvironment())) {
            // The extra COBOL and C check runs after wrapUpModel, so a missing context is still
            // reported first.
            throw new NdDeploymentGenerationException(NdDeploymentException.REASON_NOT_SUPPORTED);
        }
        // Config and server failures come out wrapped as NdDeploymentRuntimeException. A runtime
        // exception that carries an NdDeploymentGenerationException is unwrapped, so callers see
        // the declared checked type.
        try {
            return fileMgr.getResolvedFiles(getSystemDefinition().getTargetDirectory(),
                                            getSystemDefinition().getTargetSourceDirectory());
        } catch (NdInvalidConfigPropertyException e1) {
            throw new NdDeploymentRuntimeException(e1);
        } catch (NdServerException e2) {
            throw new NdDeploymentRuntimeException(e2);
        } catch (NdDeploymentRuntimeException e3) {
            if (e3.getSourceThrowable() instanceof NdDeploymentGenerationException)
                throw (NdDeploymentGenerationException) e3.getSourceThrowable();
            throw e3;
        }
    }

    /**
     * Called at the start of every file or generation operation, so wrapup runs again each time
     * against the stored project.
     */
    private void wrapUpModel() {
        if (qDeployerModel == null)
            throw new IllegalStateException(NdStrings.getString("MustSetContext"));
        qDeployerModel.wrapup(promRulesProject);
    }

    /**
     * Only top-level entries that are selected and not display-suppressed are included. Their
     * nested files are added without any check of their own flags, and the result is sorted so
     * that the Hashtable order does not matter.
     */
    public String[] getDeploymentFilePaths() throws NdDeploymentGenerationException {
        Map deploymentFiles = getDeploymentFiles();
        List fileList = new ArrayList();
        // The map values are assumed to be NdDeploymentFileInfo; any other type fails with
        // ClassCastException.
        for (NdDeploymentFileInfo fileInfo : (Collection<NdDeploymentFileInfo>) deploymentFiles.values()) {
            if (!fileInfo.isSelected() || fileInfo.isDisplaySuppressed())
                continue;

            collectFilePaths(fileList, fileInfo);
        }
        String[] filePaths = (String[]) fileList.toArray(new String[fileList.size()]);
        Arrays.sort(filePaths);
        return filePaths;
    }

    /**
     * Recurses through intermediate files; values that are not NdQDeployerFileInfo are skipped.
     */
    private void collectFilePaths(List fileList, NdDeploymentFileInfo fileInfo) {
        String[] list = fileInfo.getFileList();
        if (list != null)
            fileList.addAll(Arrays.asList(list));

        Hashtable intermediateFiles = fileInfo.getIntermediateFiles();
        if (intermediateFiles != null) {
            for (Enumeration enumeration = intermediateFiles.keys(); enumeration.hasMoreElements();) {
                Object key = enumeration.nextElement();
                Object o = intermediateFiles.get(key);
                if (o instanceof NdQDeployerFileInfo)
                    collectFilePaths(fileList, (NdQDeployerFileInfo) o);
            }
        }
    }

    public NdConfigDefinitionToQDeployerModelAdapter getQDeployerModel() {
        return qDeployerModel;
    }

    public NdDeploymentConfigDefaultsContext getDefaultsContext() {
        return defaultsContext;
    }

    public NdRuleServiceDefinition getRuleServiceDefinition() {
        return defaultsContext.getRuleServiceDefinition();
    }

    public NdDeploymentDefinition getDeploymentDefinition() {
        return defaultsContext.getDeploymentDefinition();
    }

    public NdSystemDefinition getSystemDefinition() {
        return defaultsContext.getSystemDefinition();
    }

    public void generateDeployment() throws NdServerException, NdDeploymentGenerationException {
        wrapUpModel();
        // A new generator is created on every call and kept for getDeploymentCodeGenerator. Any
        // exception from creating it or from generating, checked or runtime, is wrapped in
        // NdServerException.
        if ("COBOL".equals(getDeploymentDefinition().getDeploymentEnvironment()) || "C".equals(getDeploymentDefinition().getDeploymentEnvironment())) {
            try {
                codeGenerator = createCodeGenerator(promRulesProject);
                codeGenerator.generateCode(getRuleServiceDefinition(), getDeploymentDefinition(),
                                          defaultsContext.getTargetDirectory());
            } catch (Exception e) {
                throw new NdServerException(e);
            }
            return;
        }
        // Deployment generation for environments other than COBOL and C
        NdSystemEnvironmentSettings environmentSettings;
        try {
            // Reading the settings can fail with a configuration error, which is rethrown as
            // NdServerException.
            environmentSettings = getSystemDefinition().getEnvironmentSettings();
        } catch (NdConfigurationException e) {
            throw new NdServerException(e);
        }

        try {
            // The model serves as the substitutions provider only during generation. The finally
            // block clears it even on failure, so the settings never keep a reference to this
            // session's model.
            if (environmentSettings != null)
                environmentSettings.setSubstitutionsProvider(qDeployerModel);
            NdQDeployerDeploymentGenerator generator = new NdQDeployerDeploymentGenerator(fileMgr.getFileGenerator());
            generator.generateDeployment(qDeployerModel);
        } catch (NdDeploymentRuntimeException e1) {
            // Wrapped generation failures are unwrapped; other runtime failures are rethrown as is
            if (e1.getSourceThrowable() instanceof NdDeploymentGenerationException)
                throw (NdDeploymentGenerationException) e1.getSourceThrowable();
            throw e1;
        } finally {
            if (environmentSettings != null)
                environmentSettings.setSubstitutionsProvider(null);
        }
    }

    /**
     * Returns null until a COBOL or C generation has run.
     */
    public NdDeploymentCodeGenerator getDeploymentCodeGenerator() {
        return codeGenerator;
    }

    private NdDeploymentCodeGenerator createCodeGenerator(NdPromRulesProject promRulesProject)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException,
            InstantiationException {
        // COBOL is the default; only the environment name "C" picks the C generator. The class
        // must have a public constructor that takes NdPromRulesProject, because getConstructor
        // only finds public ones.
        String codeGeneratorClassName = "com.quarilix.server.deploygen.generation.NdCobolDeploymentGenerator";
        if ("C".equals(getDeploymentDefinition().getDeploymentEnvironment()))
            codeGeneratorClassName = "com.quarilix.server.deploygen.generation.NdCDeploymentGenerator";
        Class<?> generatorClass = environmentMgr.getClassLoadingContext().classForName(codeGeneratorClassName);
        Constructor<?> generatorConstrutor = generatorClass.getConstructor(new Class[]{NdPromRulesProject.class});
        return (NdDeploymentCodeGenerator) generatorConstrutor.newInstance(new Object[]{promRulesProject});
    }
}
