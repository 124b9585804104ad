/*
 * Keeps, for one deployment definition, the set of files that deployment generation will write,
 * cached at two levels: an unresolved map keyed by template or role name, and a resolved map of
 * copies with canonical paths and the user's selection flags. The constructor registers listeners
 * on the definition, its option objects and the optional system definition; these clear one or
 * both caches, or the file generator, when a relevant property changes, so the next
 * getResolvedFiles call rebuilds them lazily. Building collects the configuration files, the
 * generator's templates and one result class per qualifying rule entry point. dispose detaches the
 * listeners.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangeListener;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangedEvent;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.qdeployer.NdQDeployerDeploymentFileTypes;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaExtractor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class manages files for deployment generation on behalf of the QDeployerModel.
 */
public class NdDeploymentFileMgr {

    /**
     * Created lazily by getFileGenerator from the definition's deployment environment; cleared
     * when that environment changes so the next call builds one for the new environment.
     */
    private NdQDeployerFileGeneratorImpl fileGenerator = null;
    private NdQDeployerModel model;
    private NdDeploymentDefinition deploymentDefinition;
    /**
     * Unresolved file information keyed by template name or by a fixed key such as
     * "Prefix.server"; null means it must be rebuilt by buildFileInfos.
     */
    private HashMap fileInfos;
    /**
     * Resolved copies under the same keys as fileInfos; null means the next getResolvedFiles call
     * rebuilds it.
     */
    private Map resolvedFiles;
    private NdConfigPropertyChangeListener codeGenOptionsListener;
    private NdConfigPropertyChangeListener deploymentManagerListener;
    private NdConfigPropertyChangeListener remoteDebuggingListener;
    private NdConfigPropertyChangeListener deploymentDefinitionListener;
    private NdConfigPropertyChangeListener systemDefinitionListener;
    private NdSystemDefinition systemDefinition;
    /**
     * Also used in isTemplateExcluded, where any template path starting with this directory plus a
     * separator is dropped unless the deployment manager is enabled and remote.
     */
    public static final String DM_SUB_DIR = "dmanager";
    public static final String SERVER_SUB_DIR = "server";
    public static final String CLIENT_SUB_DIR = "client";
    public static final String SRC_SUB_DIR = "src";
    public static final String PROVIDER_CLASS_NAME = "PrefixTitleProvider.java";
    /**
     * User selections keyed by template name; kept across cache rebuilds and applied to each
     * rebuilt resolved copy.
     */
    private Map selectedFlags;

    /** Creates a new instance of NdDeploymentFileMgr */
    public NdDeploymentFileMgr(NdQDeployerModel model, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition) {
        this.model = model;
        this.deploymentDefinition = deploymentDefinition;
        this.systemDefinition = systemDefinition;
        fileInfos = null;
        resolvedFiles = null;
        selectedFlags = new HashMap();

        // Two caches are kept. fileInfos is the unresolved set of files, and resolvedFiles holds
        // resolved copies built from it. Changes that can alter which files exist clear both
        // caches. Changes that only alter resolved paths clear resolvedFiles alone.
        codeGenOptionsListener = new NdConfigPropertyChangeListener() {
            public void propertyChanged(NdConfigPropertyChangedEvent evt) {
                String propName = evt.getPropName();
                // The class name prefix is substituted into file names by replacePrefixTokens, so
                // the unresolved set itself goes stale.
                if ("classNamePrefix".equals(propName)) {
                    fileInfos = null;
                    resolvedFiles = null;
                } else if ("sourcePackageName".equals(propName)) {
                    resolvedFiles = null;
                } else if ("dllName".equals(propName)) {
                    fileInfos = null;
                    resolvedFiles = null;
                }
            }

            public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
            }
        };
        deploymentDefinition.getCodeGenerationOptions().
                addPropertyChangeListener(codeGenOptionsListener);

        // The system definition is optional; when it is null no listener is registered and dispose
        // skips removal.
        if (systemDefinition != null) {
            systemDefinitionListener = new NdConfigPropertyChangeListener() {
                public void propertyChanged(NdConfigPropertyChangedEvent evt) {
                    if ("targetDirectory".equals(evt.getPropName())) {
                        fileInfos = null;
                        resolvedFiles = null;
                    } else if ("targetSourceDirectory".equals(evt.getPropName())) {
                        resolvedFiles = null;
                    }
                }

                public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
                }
            };
            systemDefinition.addPropertyChangeListener(systemDefinitionListener);
        }

        deploymentManagerListener = new NdConfigPropertyChangeListener() {
            public void propertyChanged(NdConfigPropertyChangedEvent evt) {
                if ("enabled".equals(evt.getPropName())) {
                    fileInfos = null;
                    resolvedFiles = null;
                } else if ("configFileName".equals(evt.getPropName())) {
                    fileInfos = null;
                    resolvedFiles = null;
                }
            }

            public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
            }
        };
        deploymentDefinition.getDeploymentManagerOptions().
                addPropertyChangeListener(deploymentManagerListener);

        remoteDebuggingListener = new NdConfigPropertyChangeListener() {
            public void propertyChanged(NdConfigPropertyChangedEvent evt) {
                if ("debug.enabled".equals(evt.getPropName())) {
                    fileInfos = null;
                    resolvedFiles = null;
                }
            }

            public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
            }
        };
        deploymentDefinition.getRemoteDebuggingOptions().
                addPropertyChangeListener(remoteDebuggingListener);

        deploymentDefinitionListener = new NdConfigPropertyChangeListener() {
            public void propertyChanged(NdConfigPropertyChangedEvent evt) {
                String propName = evt.getPropName();
                if ("ruleServerName".equals(propName)) {
                    // They changed the title in the model.
                    fileInfos = null;
                    resolvedFiles = null;
                } else if ("usingSourceCodeConfig".equals(propName)) {
                    fileInfos = null;
                    resolvedFiles = null;
                } else if ("usingAbsolutePath".equals(propName)) {
                    fileInfos = null;
                    resolvedFiles = null;
                } else if ("deploymentEnvironment".equals(propName)) {
                    // The generator was created from the old environment, and its templates decide
                    // which files exist, so it is dropped along with both caches.
                    fileGenerator = null;
                    fileInfos = null;
                    resolvedFiles = null;
                }
            }

            public void propertyAboutToChange(NdConfigPropertyChangedEvent event) {
            }
        };
        deploymentDefinition.addPropertyChangeListener(deploymentDefinitionListener);
    }

    /**
     * Undoes every registration made by the constructor; after this the caches are no longer
     * cleared on property changes.
     */
    public void dispose() {
        deploymentDefinition.removePropertyChangeListener(deploymentDefinitionListener);
        deploymentDefinitionListener = null;
        deploymentDefinition.getCodeGenerationOptions().
                removePropertyChangeListener(codeGenOptionsListener);
        codeGenOptionsListener = null;
        deploymentDefinition.getRemoteDebuggingOptions().
                removePropertyChangeListener(remoteDebuggingListener);
        remoteDebuggingListener = null;
        deploymentDefinition.getDeploymentManagerOptions().
                removePropertyChangeListener(deploymentManagerListener);
        deploymentManagerListener = null;
        if (systemDefinition != null) {
            systemDefinition.removePropertyChangeListener(systemDefinitionListener);
        }
        systemDefinitionListener = null;
    }

    /**
     * Gets the FileGenerator that was created from the deployment environment.
     */
    public NdQDeployerFileGeneratorImpl getFileGenerator() {
        // Built on first use; buildFileInfos reaches the generator through this method, so a
        // cleared generator is recreated before templates are read.
        if (fileGenerator == null) {
            fileGenerator = deploymentDefinition.getDeploymentEnvironmentEnum().
                    createFileGenerator();
        }
        return fileGenerator;
    }
    
    /**
     * @param targetDir The directory in which non-Java files are placed.
     * @param targetSrcDir The directory from which the Java source path is derived.
     *
     * @exception NdInvalidConfigPropertyException Thrown if a file path could not be resolved.
     */
    public Map getResolvedFiles(String targetDir, String targetSrcDir)
    throws NdInvalidConfigPropertyException, NdServerException, NdDeploymentGenerationException {
        
        // The directories are used only when rebuilding; while the cache is valid, a call with
        // different directories returns the map resolved with the earlier ones.
        if (resolvedFiles == null) {
            buildResolvedFiles(targetDir, targetSrcDir);
        }
        return resolvedFiles;
    }
    
    /**
     * @exception NdInvalidConfigPropertyException Thrown if a file path
     *   could not be resolved.
     */
    private void buildResolvedFiles(String targetDir, String targetSrcDir)
    throws NdInvalidConfigPropertyException, NdServerException, NdDeploymentGenerationException {
        // Resolution always starts from the unresolved set, so that set is rebuilt first if a
        // listener cleared it.
        if (fileInfos == null) {
            buildFileInfos();
        }
        
        resolvedFiles = new HashMap();

        Set fileInfosSet = fileInfos.entrySet();
        Iterator iter = fileInfosSet.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            // Each resolved entry is a new NdQDeployerFileInfo built from the cached one, so
            // selection flags set below go on the new object.
            NdQDeployerFileInfo fileInfo = new NdQDeployerFileInfo((NdQDeployerFileInfo) entry.getValue());

            // Apply fileInfo.selected flag from selectedFlags
            Boolean bool = (Boolean) selectedFlags.get(key);
            // A file with no recorded user selection keeps whatever selected state the constructor
            // of NdQDeployerFileInfo gives it.
            if (bool != null) {
                fileInfo.setSelected(bool.booleanValue());
            }

            // Fully resolve file path & names

            resolveFileInfoPaths(fileInfo, targetDir, targetSrcDir);

            // Save it
            resolvedFiles.put(key, fileInfo);
        }
    } 

    /**
     * Extends both directories by the file's sub-path, then resolves every listed file name in
     * place in the array returned by getFileList.
     */
    private void resolveFileInfoPaths(NdQDeployerFileInfo fi, String targetDir, String targetSrcDir)
    throws NdInvalidConfigPropertyException {
        String subPath = fi.getSubPath(); // always relative
        if (subPath != null && subPath.length() != 0) {
            // Example: targetDir "/out", targetSrcDir "/gen" and subPath "server" become
            // "/out/server" and "/gen/server/src".
            targetDir = targetDir + File.separator + subPath;
            targetSrcDir = targetSrcDir + File.separator + subPath + File.separator + "src";
        }

        String[] fileList = fi.getFileList();
        if (fileList != null && fileList.length > 0) {
            for (int i=0; i<fileList.length; i++) {
                fileList[i] = resolveFilePath(fileList[i], targetDir, targetSrcDir);     
            }
        }

        // Intermediate files are resolved recursively with the already extended directories, so
        // their own sub-paths nest below this file's.
        if (fi.getIntermediateFiles() != null) {
            // Resolve the names of the intermediate files.
            Hashtable ht1 = fi.getIntermediateFiles();
            Enumeration e1 = ht1.keys();
            while (e1.hasMoreElements()) {
                String intermediateFileTemplate = (String) e1.nextElement();

                NdQDeployerFileInfo intermediateFI = (NdQDeployerFileInfo) ht1.get(intermediateFileTemplate);
                resolveFileInfoPaths(intermediateFI, targetDir, targetSrcDir);

            }
        } // if (fi.getIntermediateFiles() != null)
    }
    
    /**
     * Picks a base directory by file type, joins the name to it and returns the canonical absolute
     * path.
     */
    private String resolveFilePath(String fileName, String targetDir, String targetSrcDir )
    throws NdInvalidConfigPropertyException {
        String basePath;

        // Java sources go under the code path that the code generation options derive from the
        // source directory; every other file goes directly under targetDir.
        if ( fileName.endsWith(".java") ) {
            basePath = deploymentDefinition.getCodeGenerationOptions().getCodePath(targetSrcDir);
        } else {
            // treat all others the same
            basePath = targetDir;
        }
        // Example: "a.bat" with targetDir "/out/server" gives "/out/server/a.bat"; the canonical
        // form then collapses any "." or ".." segments.
        String absPath = new File(basePath, fileName).getAbsolutePath();
        String canonicalFilePath;
        try {
            canonicalFilePath = (new File(absPath)).getCanonicalPath();
        } catch (IOException e) {
            // The IOException from canonicalisation is reported together with the base path and
            // file name that could not be resolved.
            throw new NdInvalidConfigPropertyException(basePath, fileName, e);
        }
        return canonicalFilePath;
    }

    /**
     * When the model reports the new web service layout, files are split into the "server" and
     * "dmanager" sub-directories.
     */
    private boolean usesNewWebService() {
        return model.isNewWebService();
    }
    
    /**
     * Builds the unresolved file information for all files to generate.
     */
    private void buildFileInfos() throws NdServerException, NdDeploymentGenerationException {
        // Order matters: fixed configuration files first, then generator templates (which can
        // replace entries with equal keys), then display suppression, and last the entry point
        // result entry, which therefore gets no display flag from applyDisplaySuppression.
        fileInfos = new HashMap();
        NdQDeployerFileInfo fileInfo;
        String name;

        // Server configuration file
        name = deploymentDefinition.getCodeGenerationOptions().getServerConfigFileName();
        fileInfo = new NdQDeployerFileInfo(name);
        if (usesNewWebService()) {
            fileInfo.setSubPath(SERVER_SUB_DIR);
        }
        // Keyed by a fixed name rather than the configured file name, so renaming the file
        // replaces the entry instead of adding one.
        fileInfos.put("Prefix.server", fileInfo);
        
        // DeploymentManager configuration file (only when enabled)
        if (deploymentDefinition.getDeploymentManagerOptions() != null &&
                deploymentDefinition.getDeploymentManagerOptions().getEnabled() == true) {
            NdDeploymentManagerOptions deploymentManagerOptions = deploymentDefinition.getDeploymentManagerOptions();
            name = deploymentManagerOptions.getConfigFileName();
            fileInfo = new NdQDeployerFileInfo(name);
            if (usesNewWebService()) {
                if (deploymentManagerOptions.isRemote()) {
                    fileInfo.setSubPath(DM_SUB_DIR);
                } else {
                    fileInfo.setSubPath(SERVER_SUB_DIR);
                }
            }
            fileInfos.put("Prefix.dmanager", fileInfo);
        }

        // WSDL files for webservices only
        name = (systemDefinition != null ? systemDefinition.getDeploymentEnvironmentEnum()
                : deploymentDefinition.getDeploymentEnvironmentEnum()).getName();
        if (name == "Provider_webservice" ||
                name == "RMA_webservice") {

            String wsdlFileName = deploymentDefinition.getCodeGenerationOptions().getWsdlFileName();
            fileInfo = new NdQDeployerFileInfo(wsdlFileName);
            if (usesNewWebService()) {
                fileInfo.setSubPath(SERVER_SUB_DIR);
            }
            fileInfos.put("PrefixTitleService.wsdl", fileInfo);
        }
        
        // Each template name returned by the generator becomes its own key.
        addTemplateFiles(getFileGenerator().getTemplates(model));
        
        applyDisplaySuppression();
        
        // buildFileInfos does not declare NdRomException, so it is rethrown wrapped in an
        // unchecked exception.
        try {
            registerEntryPointResults();
        } catch (NdRomException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Applies only when the first rule service config uses the invoker mapper client context; for
     * each of its entry points the result info is registered with the model, and the generated
     * result class names are gathered under one file entry.
     */
    private void registerEntryPointResults() throws NdRomException,
            NdServerException, NdDeploymentGenerationException {
        NdDeployRulesServiceConfig[] deployRulesServiceConfigs = getServerConfig().
                getDeployRulesServiceConfig();
        // Is this one of our config types?
        if (deployRulesServiceConfigs == null || deployRulesServiceConfigs.length == 0) { return; }

        // Only the first service config is consulted; the others are ignored here.
        NdServiceClientContextFactory scxFactory =
                deployRulesServiceConfigs[0].getServiceClientContextFactory();
        if (!scxFactory.getJavaName().equals(
                "com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext")) {
            return;
        }

        NdServiceEntryPointConfig[] sepcs = scxFactory.getServiceEntryPointConfig();
        if (sepcs == null || sepcs.length == 0) { return; }

        List entryPointResults = new ArrayList(8);
        for (int i = 0; i < sepcs.length; i++) {
            NdDeployRulesServiceEntryPointConfig entryPointConfig = (NdDeployRulesServiceEntryPointConfig) sepcs[i];

            NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor) getExtractor();
            NdDeployRulesServiceConfig serviceConfig = getService();
            boolean hasMappingArguments = extractor.hasMappingArguments(serviceConfig, entryPointConfig);

            // Register it now without contents; it is registered again below
            // if a result class is generated.
            model.registerEntryPointResultInfo(entryPointConfig, null, null);

            if (hasMappingArguments) {
                // All objects are boxed. If the object is a primitive type, it gets turned into its wrapper type.
                boolean isBoxedNoReturn = "void".equalsIgnoreCase(
                        extractor.extractFunctionalBoxedReturnType(getService(), entryPointConfig, true));
                // An entry point whose boxed return type is "void" has nothing to return, so no
                // result class is generated for it.
                if (!isBoxedNoReturn) {
                    // Compute the class name from the entry point ID
                    String templateClassName = replacePrefixTokens(model.getInvokerMapperEntryPointResultTemplate());
                    String name = makeEntryPointClassName(templateClassName, sepcs[i].getEntryPointId());

                    entryPointResults.add(name);
                    String pkgAndClassName = stripExtension(name);
                    model.registerEntryPointResultInfo(entryPointConfig, name, pkgAndClassName);
                }
            }
        }
        // All result class names share a single entry keyed by the result template, one
        // NdQDeployerFileInfo listing several files; isTemplateExcluded excludes that template
        // from the ordinary per-template path.
        if (entryPointResults.size() > 0) {
            String[] entryPointArray = (String[]) entryPointResults.toArray(new String[entryPointResults.size()]);
            fileInfos.put(model.getInvokerMapperEntryPointResultTemplate(),
                    new NdQDeployerFileInfo(entryPointArray));
        }
    }

    /**
     * Example: "GetRateResult.java" gives "GetRateResult"; a name without a dot makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private String stripExtension(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }
    
    /**
     * Example: template "EntryPointResult.java" and entry point "getRate" give
     * "getRateResult.java", then "GetRateResult.java" after the first letter is upper-cased,
     * assuming makeFileNameValid leaves "getRate" unchanged; an empty name makes charAt throw.
     */
    private String makeEntryPointClassName(String templateClassName, String entryPointId) {
        String name = NdDeploymentUtil.replaceSubstring(templateClassName, "EntryPoint",
                NdDeploymentUtil.makeFileNameValid(entryPointId));
        
        char firstLetter = name.charAt(0);
        firstLetter = Character.toUpperCase(firstLetter);
        String className = "" + firstLetter;
        if (name.length() > 1) {
            className += name.substring(1);
        }
        
        return className;
    }
    
    /**
     * Return the service config compatible with this deployment file manager.
     * @return the service associated with the model
     * @throws NdDeploymentGenerationException
     */
    public NdDeployRulesServiceConfig getService() throws NdDeploymentGenerationException {
        // Returns null when the server config has no rule service configs; otherwise the one at
        // index 0.
        NdDeployRulesServiceConfig service = null;
        if (getServerConfig().getDeployRulesServiceConfig()!=null && getServerConfig().getDeployRulesServiceConfig().length > 0) {
          service = getServerConfig().getDeployRulesServiceConfig(0);
        }
        return service;
    }

    private NdQDeployerExtractor getExtractor() throws NdRomException {
        return model.getExtractor();
    }

    /**
     * A NdDeploymentGenerationException carried inside the runtime exception is unwrapped and
     * rethrown as the checked type; any other cause propagates as the original runtime exception.
     */
    private NdDeployRulesServerConfig getServerConfig() throws NdDeploymentGenerationException {
        try {
            return model.getServerConfig();
        } catch (NdDeploymentRuntimeException e) {
            if (e.getSourceThrowable() instanceof NdDeploymentGenerationException) {
                throw (NdDeploymentGenerationException) e.getSourceThrowable();
            }
            throw e;
        }
    }
    
    /**
     * Adds the provided templates to the file information.
     * @param templates filenames of templates to be added
     */
    private void addTemplateFiles(String[] templates) {
        // Every template file records the system definition's target directory, or null when there
        // is no system definition.
        String targetDir = systemDefinition != null ? systemDefinition.getTargetDirectory() : null;
        for (int i = 0; i < templates.length; i++) {
            NdQDeployerFileInfo fileInfo;
            // Under the new web service layout the deployment manager source gets the manager's
            // own sub-directory instead of one parsed from the template path.
            if ("PrefixDManager.java".equals(templates[i]) &&
                    usesNewWebService()) {
                fileInfo = createDManagerFileInfo(templates[i]);
            } else {
                fileInfo = createFileInfo(templates[i]);
            }
              fileInfo.setTargetDir(targetDir);
            fileInfos.put(templates[i], fileInfo);
        }
    }
    
    /**
     * Splits the template at the last platform separator into sub-path and name; on Unix
     * "server/PrefixFoo.java" gives sub-path "server" and name "PrefixFoo.java" before prefix
     * substitution.
     */
    private NdQDeployerFileInfo createFileInfo(String template) {
        String subDir = "";
        String fileName = template;
        int index = fileName.lastIndexOf(File.separator);
        if (index >= 0) {
            subDir = fileName.substring(0, index);
            fileName = fileName.substring(index+1);
        }
        fileName = replacePrefixTokens(fileName);
        
        // OS validity is checked on the full template path, before the prefix is replaced.
        boolean isValidForOS = NdQDeployerDeploymentFileTypes.typeValidForOS(template);
        NdQDeployerFileInfo fileInfo = new NdQDeployerFileInfo(fileName, isValidForOS);
        fileInfo.setSubPath(subDir);
        return fileInfo;
    }
    
    /**
     * Returns null when the deployment manager is disabled; otherwise a file placed in "dmanager"
     * for a remote manager or "server" for a local one.
     */
    private NdQDeployerFileInfo createDManagerFileInfo(String template) {
        NdDeploymentManagerOptions deploymentManagerOptions = deploymentDefinition.getDeploymentManagerOptions();
        if (!deploymentManagerOptions.getEnabled()) {
            // Not enabled. Do not return file info.
            return null;
        }
        
          String dmSubDir;
          if (deploymentManagerOptions.isRemote()) {
              dmSubDir = DM_SUB_DIR;
          } else {
              dmSubDir = SERVER_SUB_DIR;
          }
                String dmTemplate = replacePrefixTokens(template);
                NdQDeployerFileInfo fileInfo = new NdQDeployerFileInfo(dmTemplate, true); // template file is valid for OS
                fileInfo.setSubPath(dmSubDir);
                return fileInfo;

    }
    
    /**
     * Only names starting with "Prefix" are changed; "PrefixTitle" is replaced before "Prefix",
     * because the reverse order would leave "Title" behind.
     */
    private String replacePrefixTokens(String fileName) {
        if (fileName.startsWith("Prefix")) { 
            // Example: prefix "Ab" and rule server "Rates" turn "PrefixTitleService.wsdl" into
            // "AbRatesService.wsdl" and "PrefixDManager.java" into "AbDManager.java", assuming
            // makeFileNameValid leaves those values unchanged.
            fileName = NdDeploymentUtil.replaceSubstring(fileName, "PrefixTitle",
                    NdDeploymentUtil.makeFileNameValid(deploymentDefinition.getCodeGenerationOptions().getClassNamePrefix() +
                    deploymentDefinition.getRuleServerName()));
            fileName = NdDeploymentUtil.replaceSubstring(fileName, "Prefix",
                    NdDeploymentUtil.makeFileNameValid(deploymentDefinition.getCodeGenerationOptions().getClassNamePrefix()));
        }        
        return fileName;
    }
    
    /**
     * Upper-cases only the first character: "abc" gives "Abc"; null or empty gives "".
     */
    private String capitalize(String value) {
        if (value != null && value.length() != 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(value.toUpperCase().substring(0, 1));
            if (value.length() > 1) {
                buf.append(value.substring(1));
            }
            return buf.toString();
        }
        return "";
    }
    
    /**
     * Apply the display suppression flag.
     */
    private void applyDisplaySuppression() {
        // Sets the flag on every current entry, true for the key "_ND_PostGenerate.bat" and false
        // for all others.
        Set fileInfosSet = fileInfos.entrySet();
        Iterator iter = fileInfosSet.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String template = (String) entry.getKey();
            NdQDeployerFileInfo fileInfo = (NdQDeployerFileInfo) entry.getValue();
            boolean displaySuppressed = isDisplaySuppressed(template);
            fileInfo.setDisplaySuppressed(displaySuppressed);            
        }
    }
    
    /*
     * Return true if the file identified by template should not be displayed
     * in the list of files. Currently only "_ND_PostGenerate.bat" is
     * suppressed.
     */
    private boolean isDisplaySuppressed(String template) {
        return template.equals("_ND_PostGenerate.bat");
    }

    /**
     * True only if an enabled deployment manager has at least one of its source templates, plus,
     * with remote debugging and .NET support on, one of its project files, and the deployment
     * environment (when set) also accepts the list.
     */
    public boolean hasRequiredTemplates(Vector templateFiles) {

        boolean result = true;

        if (isTrue(deploymentDefinition.getDeploymentManagerOptions().getEnabled())) {
            if (!templateFiles.contains("PrefixDManager.java") &&
                    !templateFiles.contains("PrefixDManager.jsl") &&
                    !templateFiles.contains("PrefixDManager.cs") &&
                    !templateFiles.contains("PrefixDManager.vb")) {
                result = false;
            }
            if ( isTrue(deploymentDefinition.getRemoteDebuggingOptions().getEnabled()) && 
                    NdDotNETLib.isDotNETSupportEnabled() ) {
                if (!templateFiles.contains("PrefixDManager.vjsproj") &&
                        !templateFiles.contains("PrefixDManager.csproj") &&
                        !templateFiles.contains("PrefixDManager.vbproj") &&
                        !templateFiles.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_JSHARP_PROJ_USER) &&
                        !templateFiles.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_CSHARP_PROJ_USER) &&
                        !templateFiles.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_VISUALBASIC_PROJ_USER)) {
                    result = false;
                }
            }
        }

        // The environment is asked only if the deployment manager checks passed, so it is never
        // consulted after a failure.
        if (result) {
            NdDeploymentEnvironment de = deploymentDefinition.getDeploymentEnvironmentEnum();
            if (de != null) {
                result = de.hasRequiredTemplates(this.model, templateFiles);
            }
        }
        return result;
    }
      
    /**
     * Treats a null Boolean as false.
     */
    private boolean isTrue(Boolean a) {
        return a != null && a.booleanValue();
    }
    
    
    /**
     * Applies the exclusion rules in order and returns true at the first match; a template
     * matching none is generated.
     */
    public boolean isTemplateExcluded(String template) {

        if (model.getInvokerMapperEntryPointResultTemplate().equals(template)) {
            // This file is only created if its entry point requires arguments.
            return true;
        }

        if (template.equals("PrefixDManager.dotNET")) {
            return true;
        }

        // The deployment manager class is not generated unless the deployment manager is enabled.
        NdDeploymentManagerOptions deploymentManagerOptions = deploymentDefinition.getDeploymentManagerOptions();
        // Also true when the deployment manager options are null, since the enabled check then
        // fails.
        if ( (!(deploymentManagerOptions != null && deploymentManagerOptions.getEnabled())) &&
            (template.equals("PrefixDManager.java") || template.equals("PrefixDManager.jsl") ||
            template.equals("PrefixDManager.cs") ||    template.equals("PrefixDManager.vb"))) {
            return true;
        }

        // do not generate remote 2nd server files if local
        if (deploymentManagerOptions == null || !deploymentManagerOptions.getEnabled() || !deploymentManagerOptions.isRemote()) {
          if (template.equals("PrefixDManager.vjsproj") ||
                template.equals("PrefixDManager.csproj") ||
                template.equals("PrefixDManager.vbproj") ||
                template.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_JSHARP_PROJ_USER) ||
                template.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_CSHARP_PROJ_USER) ||
                template.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_VISUALBASIC_PROJ_USER)) {
              return true;
          }
          if (template.equals("PrefixDManager.sln") ||
                template.equals("PrefixDManager.sln") ||
                template.equals("PrefixDManager.sln")) {
            return true;
          }
          if (template.startsWith(DM_SUB_DIR + File.separator)) {
            return true;
          }
        }

        // copy assemblies only required for imp assemblies outside GAC
        if (template.equals("PrefixCopyAssemblies.bat") &&
                model.getAssemblyManager().getImpAssembliesNotInGAC().size() <= 0) {
            return true;
        }


        // XXX: dependent upon the "usingSourceCodeConfig" property.
        if (!deploymentDefinition.getUsingSourceCodeConfig()) {
            // Both '/' and '\\' are stripped so the bare name matches whichever separator the
            // template path uses.
            int index = template.lastIndexOf('/');
            if (index >= 0) {
                template = template.substring(index + 1);
            }
            index = template.lastIndexOf('\\');
            if (index >= 0) {
                template = template.substring(index + 1);
            }
            if (template.equals("PrefixServerConfigFactory.java") ||
                    template.equals("PrefixServerConfigFactory.jsl") ||
                    template.equals("PrefixServerConfigFactory.cs") ||
                    template.equals("PrefixServerConfigFactory.vb") ||
                    template.equals("PrefixNdServerConfigSerializer.bat") ||
                    template.equals("PrefixNdServerConfigSerializer.sh")) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Records the choice for future rebuilds and also updates the current resolved copy, if one
     * exists, so the change shows without a rebuild; unknown names are still recorded.
     */
    public void setFileSelected(String templateName, boolean selected) {
        Boolean bool = selected ? Boolean.TRUE : Boolean.FALSE;
        selectedFlags.put(templateName, bool);

        if (resolvedFiles != null) {
            NdQDeployerFileInfo fi = (NdQDeployerFileInfo) resolvedFiles.get(templateName);
            if (fi != null) {
                fi.setSelected(selected);
            }
        }
    }
    
}
