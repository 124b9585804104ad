package com.quarilix.server.qdeployer;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.deploy.NdServiceExceptionEventsEnabler;
import com.quarilix.server.deploy.NdServiceQuestionsEventsEnabler;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromEntityExtractor;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RomProjectPathUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdObjectOutputStream;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that provides the details needed to generate a deployment directory.
 * It encapsulates the server and service configurations, details about the
 * deployment environment and deployment code to be generated, and the
 * generated deployment files as well as the generator objects used to generate
 * those files.
 */
public abstract class NdQDeployerDetails extends NdAbstractQDeployerModel implements NdQDeployerConstants {
    
    /**
     * This field is static, so one instance is shared by every NdQDeployerDetails. It is created
     * on the first call made while .NET support is enabled, and stays null otherwise.
     */
    private static NdQDeployerDotNETAssemblyCopy assemblyCopyObject;
    
    private String repositoryFolder = null;
    
    private String virtualDirectory;
    
    private NdQDeployerTemplateLoader templateLoader;
    
    private NdDeployRulesServerConfig serverConfig;
    private NdDeploymentManagerConfig deploymentManagerConfig;
    private NdRulesServiceDebugConfig remoteDebugConfig;
    private NdQDeployerSubConfig      subConfig;

    private boolean dManagerConfigUsed;
    private boolean dManagerConfigEditable;
    private boolean usingQuestionHandling;
    private boolean usingInCodeConfig;
    private boolean rDebugConfigUsed;
    private boolean isAbsolute;
    private boolean isDebugLogger;
    private boolean isInitializer;
    private boolean newServerConfig;
    
    private NdDeploymentCodeDetails    deploymentCode;
    private NdDeploymentEnvironmentDetails deploymentEnvironment;
    private Hashtable deploymentFiles;
    
    private NdQDeployerExtractor               extractor;
    private NdQDeployerDeploymentGenerator     deploymentGenerator;
    
    private String projectName;
    private String projectAccessType=ACCESS_FILE;
    private byte[] serializedServerConfig;
    private String serverFileName;
    private String repositoryRoot;
    private NdPromRulesProject project;
    private String projectLocation;
    private NdRepositoryConnection repositoryConnection;
    private NdRomSchemaSupport schemaSupport;
    private NdPromEntityExtractor entityExtractor;
    
    private final NdDotNetAssemblyManager assemblyManager;

    /**
     * Creates a new empty <code>NdQDeployerDetails</code>.
     * @throws NdRomException
     */
    public NdQDeployerDetails() throws NdRomException {
        // The files table is set before createSubConfig and createExtractor. Those two are
        // abstract and run here, before any subclass field initializers, so their implementations
        // must not rely on the subclass's own initialized fields. assemblyManager is assigned
        // last, so it is still null during both calls.
        setDeploymentFiles(new Hashtable());
        setCanEditDManagerConfig(true);
        setUsingQuestionHandling(false);
        createSubConfig();
        createExtractor();
        assemblyManager = new NdDotNetAssemblyManager();
    }
    
    /**
     * Checks the server's {@link NdDeployRulesServerConfig} to see if the name
     * of any current server manager factories match the name passed in.
     * 
     * @param name
     * @return
     */
    private boolean hasServerManagerNamed(String name) {
	boolean hasServer = false;
	NdDeploymentManagerServerManagerFactory[] serverFactories =
	    getServerConfig().getDeploymentManagerServerManagerFactory();
	
	if(serverFactories != null && serverFactories.length > 0) {
	    // name must not be null; entries whose name is null never match.
	    for(int i = 0; i < serverFactories.length; i++) {
		if(name.equals(serverFactories[i].getServerManagerName())) {
		    hasServer = true;
		    break;
		}
	    }
	}
	return(hasServer);
    }
    
    
    /**
     * Adds the server manager factory passed in to the server's 
     * NdDeployRulesServerConfig.
     * @param serverFactory
     */
    private void appendServerManagerFactory(NdDeploymentManagerServerManagerFactory serverFactory) {
	NdDeployRulesServerConfig config = getServerConfig();
	NdDeploymentManagerServerManagerFactory[] newList;
	
	// For example, one existing factory gives a two-element array with the new factory last.
	if(config.getDeploymentManagerServerManagerFactory() != null) {
	    newList = new NdDeploymentManagerServerManagerFactory[
		config.getDeploymentManagerServerManagerFactory().length + 1];
	    System.arraycopy(config.getDeploymentManagerServerManagerFactory(),
		0, newList, 0, config.getDeploymentManagerServerManagerFactory().length);
	    newList[newList.length - 1] = serverFactory;
	} else {
	    newList = new NdDeploymentManagerServerManagerFactory[1];
	    newList[0] = serverFactory;
	}
	config.setDeploymentManagerServerManagerFactory(newList);
    }
    
    
    /**
     * Looks through a list of {@link NdRulesProjectLoaderFactory}s and 
     * replaces one that has the same Id as the one passed in.
     * 
     * @param rplFactories List of installed RulesProjectLoaderFactories
     * @param newFactory New RulesProjectLoader Factory to use to replace existing one.
     * @return
     */
    private boolean replaceRulesProjectLoaderFactory(NdRulesProjectLoaderFactory[] rplFactories, 
	    NdRulesProjectLoaderFactory newFactory) {
	boolean replaced = false;
	
	if(rplFactories != null && rplFactories.length > 0) {
	    for(int i = 0; i < rplFactories.length; i++) {
		String ruleSourceId = rplFactories[i].getId();
		
		// Only the first entry with an equal id is replaced, and the replacement happens in the
		// array passed in. Entries with a null id are skipped. A false result tells the caller to
		// append instead.
		if(ruleSourceId != null && ruleSourceId.equals(newFactory.getId())) {
		    replaced = true;
		    // The replacement inherits the replaced factory's map-all-properties setting, so that
		    // choice survives the swap. The serialized variant below carries nothing over.
		    newFactory.setMapAllPropertiesEnabled(rplFactories[i].isMapAllPropertiesEnabled());
		    // replace the old RulesProjectLoaderFactory.
		    rplFactories[i] = newFactory;
		    break;
		}
	    }
	}
	return(replaced);
    }
    
    
    /**
     * Looks through a list of {@link NdSerializedRulesProjectLoaderFactory}s and 
     * replaces one with the same Id. 
     * 
     * @param srplFactories List of installed SerializedRulesProjectLoader Factories.
     * @param newFactory New SerializedRulesProjectLoader Factory to use as replacement.
     * @return
     */
    private boolean replaceSerializedRulesProjectLoaderFactory(NdSerializedRulesProjectLoaderFactory[] srplFactories,  
	    NdSerializedRulesProjectLoaderFactory newFactory) {
	boolean replaced = false;
	
	if(srplFactories != null && srplFactories.length > 0) {
	    for(int i = 0; i < srplFactories.length; i++) {
		String ruleSourceId = srplFactories[i].getId();
		
		if(ruleSourceId != null && ruleSourceId.equals(newFactory.getId())) {
		    replaced = true;
		    // replace the old SerializedRulesProjectLoaderFactory.
		    srplFactories[i] = newFactory;
		    break;
		}
	    }
	}
	return(replaced);
    }
    
    
    /**
     * Appends an object to an array of objects.
     * 
     * @param list List of objects to append to.
     * @param newObject Object to append to list.
     * @return New list that contains the old objects along with the new object
     * added. 
     */
    private Object[] appendToArray(Object[] list, Object newObject) {
	// For example, a list of 2 gives newLength 3: two elements are copied and the new object goes
	// at index 2. A null list gives a one-element array.
	int newLength = ((list != null) ? list.length + 1 : 1);
	// The new array's component type is the runtime class of newObject, not of list, which is what
	// lets callers cast the result to the concrete array type. newObject must not be null. Every
	// existing element must be an instance of newObject's class, or arraycopy throws
	// ArrayStoreException.
	Object[] newList = (Object[])
	    Array.newInstance(newObject.getClass(), newLength);
	int oldLength = newLength - 1;
	
	if(oldLength > 0) {
	    System.arraycopy(list, 0, newList, 0, oldLength);
	}
	newList[newList.length - 1] = newObject;
	return(newList);
    }
    
    
    /**
     * Adds a new service session config to the service passed in.
     * 
     * @param service Service to add service session config to.
     */
    private void addServiceSessionConfig(NdDeployRulesServiceConfig service) {
	NdDeployServiceSessionConfig deployServiceSessionConfig =
	    new NdDeployServiceSessionConfig();
	
	// Any existing session config on the service is replaced. The exception enabler is always
	// present; the question enabler only when question handling is on.
	if(isUsingQuestionHandling()) {
	    deployServiceSessionConfig.setServiceQuestionsEventsEnabler(
		new NdServiceQuestionsEventsEnabler());
	}
	deployServiceSessionConfig.setServiceExceptionEventsEnabler(
	    new NdServiceExceptionEventsEnabler());
	service.setDeployServiceSessionConfig(deployServiceSessionConfig);
    }
    
    
    /**
     * Loads the service session config from the service config and updates
     * it to work with changes in the service. 
     * 
     * @param service Service that has a session config needing update.
     */
    private void updateServiceSessionConfig(NdDeployRulesServiceConfig service) {
	// Expects a non-null session config; updateService checks this before calling. The question
	// enabler follows the question-handling flag in both directions, while the exception enabler
	// is only ever added.
	NdDeployServiceSessionConfig deployServiceSessionConfig =
	    service.getDeployServiceSessionConfig();
	
	// If UsingQuestionHandling has been enabled but the service doesn't
	// have an NdServiceQuestionEnabler, then add one.
	if(isUsingQuestionHandling() &&
	   deployServiceSessionConfig.getServiceQuestionsEventsEnabler() == null) {
	    deployServiceSessionConfig.setServiceQuestionsEventsEnabler(
		new NdServiceQuestionsEventsEnabler());
	}
	
	// If UsingQuestionHandling has been unchecked but the service has an
	// NdServiceQuestionsEnabler in its config, then remove the Enabler.
	if((!isUsingQuestionHandling()) && 
	   deployServiceSessionConfig.getServiceQuestionsEventsEnabler() != null) {
	    deployServiceSessionConfig.setServiceQuestionsEventsEnabler(null);
	}
	
	// If there is no NdServiceExceptionEnabler object attached to the
	// service, then add one.
	if(deployServiceSessionConfig.getServiceExceptionEventsEnabler() == null) {
	    deployServiceSessionConfig.setServiceExceptionEventsEnabler(
		new NdServiceExceptionEventsEnabler());
	}
	
	// Update the service with the new config information.
	service.setDeployServiceSessionConfig(deployServiceSessionConfig);
    }
    
    
    /**
     * Looks through a {@link NdDeploymentManagerConfig} and renames the first
     * project loader factory whose id matches the old name passed in.
     * 
     * @param deployConfig DeploymentManagerConfig to check for the old 
     *     RulesProjectLoaderFactory's id.
     * @param oldName Name of the old RulesProjectLoader Factory.
     * @param newName Name of the new RulesProjectLoaderFactory
     */
    private void renameProjectLoaderId(NdDeploymentManagerConfig deployConfig,
    					String oldName, String newName) {
	NdRulesProjectLoaderFactory rulesFactList[] = 
	    deployConfig.getRulesProjectLoaderFactory();
        boolean foundMatch = false;
	int i;
        
	if(rulesFactList != null) {
	    for(i = 0; i < rulesFactList.length; i++) {
		// Every entry must have a non-null id, since getId() is dereferenced directly. The three
		// lists are searched in this order, and the search stops at the first match across all of
		// them. An id present in two lists is therefore renamed only in the first. If nothing
		// matches, the config is left unchanged.
		if(rulesFactList[i].getId().equals(oldName)) {
		    rulesFactList[i].setId(newName);
		    foundMatch = true;
		    break;
		}
	    }
	}

        if(!foundMatch) {
            NdRulesProjectInnovatorLoaderFactory innovatorRulesFactList[] = 
        	deployConfig.getRulesProjectInnovatorLoaderFactory();
        
	    if(innovatorRulesFactList != null) {
		for(i = 0; i < innovatorRulesFactList.length; i++) {
		    if(innovatorRulesFactList[i].getId().equals(oldName)) {
			innovatorRulesFactList[i].setId(newName);
			foundMatch = true;
			break;
		    }
		}
	    }
        }
        if(!foundMatch) {
	    NdSerializedRulesProjectLoaderFactory serRulesFactList[] = 
        	deployConfig.getSerializedRulesProjectLoaderFactory();
        
	    if(serRulesFactList != null) {
		for(i = 0; i < serRulesFactList.length; i++) {
		    if(serRulesFactList[i].getId().equals(oldName)) {
			serRulesFactList[i].setId(newName);
			foundMatch = true;
			break;
		    }
		}
	    }
        }
    }
    
    
    /**
     * Converts the template name passed in to a name that will be used for 
     * the generated deployment code file that gets created from the 
     * template.
     * 
     * @param templateName Deployment code template name.
     * @return
     */
    protected String _createFileNameFromTemplateName(String templateName) {
	// "PrefixTitle" must be replaced before "Prefix", because "Prefix" is a substring of it. In
	// the other order, "PrefixTitle" would become the prefix followed by "Title". For example,
	// with prefix "Loan App" and server name "Main", "PrefixTitle.java" becomes
	// "Loan_AppMain.java" and "PrefixService.java" becomes "Loan_AppService.java". Names that do
	// not start with "Prefix" are returned unchanged.
	if(templateName.startsWith("Prefix")) {
	    templateName = _replaceSubstring(templateName, "PrefixTitle",
		    makeFileNameValid(getDeploymentCode().getPrefix() + getServerConfig().getName()));
	    templateName = _replaceSubstring(templateName, "Prefix",
		    makeFileNameValid(getDeploymentCode().getPrefix()));
	}
	return(templateName);
    }
    
    
    /**
     * Substitutes the new substring for the old substring in the source
     * string passed in.
     * 
     * @param source Source string whose substring needs to be replaced.
     * @param oldString Substring to replace.
     * @param newString New substring.
     * @return New string with the new substring replacing the old one.
     */
    protected String _replaceSubstring(String source, String oldString,
                                             String newString) {
        // An empty source or an empty search string returns the source as is. An empty search
        // string would otherwise match at the same position on every pass, and the loop would
        // never advance.
        if(source.length() == 0 || oldString.length() == 0) {
            return(source);
        }

        StringBuffer replaceResult = new StringBuffer(source.length());
        int sourceStartPos = 0;
        // Matches are found left to right and never overlap. The inserted text is not rescanned,
        // so a newString that contains oldString cannot cause repeated replacement. For example,
        // replacing "aa" in "aaa" with "b" gives "ba".
        int foundPos = source.indexOf(oldString);
        while(foundPos != -1) {
            replaceResult.append(source.substring(sourceStartPos, foundPos));
            replaceResult.append(newString);
            sourceStartPos = foundPos + oldString.length();
            foundPos = source.indexOf(oldString, sourceStartPos);
        }
        replaceResult.append(source.substring(sourceStartPos));
        return(replaceResult.toString());
    }
    
    
    /**
     * Places file information about a deployment file in the 
     * <code>Hashtable</code> of deployment files to generate with the 
     * deployment directory.
     * 
     * @param deploymentFiles Hashtable of deployment files.
     * @param templateName Deployment file template name like PrefixService.java.
     * @param fileInfo Information about the file including it's type, project
     *     name and naming type.
     */
    private void putFileInfo(Hashtable deploymentFiles, String templateName,
                             NdQDeployerFileInfo fileInfo) {
	// Any entry under the same template name is replaced, so the last file info put for a name is
	// the one kept.
	if(deploymentFiles.containsKey(templateName)) {
	    deploymentFiles.remove(templateName);
	}
	deploymentFiles.put(templateName, fileInfo);
    }
    
    /**
     * Overridden by subclasses to set up server defaults for the deployment
     * environment.
     */
    protected void setServerDefaultsForDepEnv() {}
    
    /**
     * Overridden by subclasses to set up service defaults for the deployment 
     * environment.
     */
    protected void setServiceDefaultsForDepEnv() {}
    
    /**
     * Adds a deployment code template into the <code>Hashtable</code> of
     * deployment files that are in a subdirectory.
     * 
     * @param deploymentFiles <code>Hashtable</code> of deployment files.
     * @param templateName Template name like PrefixClient.java.
     * @param fileInfo Information about the file.
     */
    protected void addDepCodeTemplateToSubList(Hashtable deploymentFiles,
                                               String templateName,
                                               NdQDeployerFileInfo fileInfo) {
	putFileInfo(deploymentFiles, templateName, fileInfo);
    }
    
    /**
     * Add a file represented by the filename and type information to the 
     * deployment files Hashtable.
     * 
     * @param   fileName    Name of the file being added, used as the key.
     * @param   typeInfo    Information about the file.
     */
    protected void addDepCodeTemplateToList(String fileName, NdQDeployerFileInfo typeInfo) {
        putFileInfo(getDeploymentFiles(), fileName, typeInfo);
    }
    
    /**
     * Adds a deployment code file to list of deployment files.
     * 
     * @param fileNames Names of the deployment files to generate from the
     *     deployment file templates.
     */
    protected void addDepCodeTemplatesToList(String[] fileNames) {
        if((fileNames == null) || (fileNames.length <= 0)) {
            return;
        }
        for(int i = 0; i < fileNames.length; i++) {
            // Keys are template names with the directory removed. Two templates with the same file
            // name in different directories share one key, and the later one wins. Both the
            // generated file name and the OS check use the stripped name.
            String fileName = stripDirectoryPrefix(fileNames[i]);
            NdQDeployerFileInfo fileInfo = new NdQDeployerFileInfo(_createFileNameFromTemplateName(fileName), NdQDeployerDeploymentFileTypes.typeValidForOS(fileName));
            addDepCodeTemplateToList(fileName, fileInfo);
        }
    }

    
   /* 
    * This method removes the directory prefix from the template name.
    *
    * @param novName            The fully qualified template name
    * @return					The short file name        
    */
	private String stripDirectoryPrefix(String novName) {
		// Only File.separator is recognised, so on Windows a "/"-separated name is returned whole.
		// Where the separator is "/", "env/java/PrefixClient.java" becomes "PrefixClient.java".
		int sepPosition = novName.lastIndexOf(File.separator);
		if (sepPosition >= 0){
			novName = novName.substring(sepPosition + 1);
		}
		return(novName);
	}
    
    /**
     * Updates the list of deployment files to generate to set the 
     * displaySuppressed property for those templates whose generate command 
     * should not be shown to the user.
     */
    protected void setDisplaySuppressionTemplatesInList() {
	// Every value in the table must be an NdQDeployerFileInfo. Only the display flag changes; the
	// keys are not touched.
	for(Enumeration templateNames = getDeploymentFiles().keys(); templateNames.hasMoreElements();) {
	    String templateName = (String)templateNames.nextElement();
	    NdQDeployerFileInfo info = (NdQDeployerFileInfo)getDeploymentFiles().get(templateName);
	    info.setDisplaySuppressed(isTemplateDisplaySuppressed(templateName));
	}
    }
    
    /**
     * Gets the name of the virtual directory to use. A virtual directory
     * is a mapping for a full path to a short name used to access either a
     * project workspace or a directory on a web server.
     * 
     * @return
     */
    public String getVirtualDirectory() {
	return(virtualDirectory);
    }
    
    
    /**
     * Sets the name of the virtual directory to use. A virtual directory is
     * a mapping of a short name to an actual path other code for a deployment
     * can use to access repositories and directories.
     * 
     * @param virtualDirectory Name of the virtual directory.
     */
    public void setVirtualDirectory(String virtualDirectory) {
	this.virtualDirectory = virtualDirectory;
    }
    
    
    /**
     * Tells whether the deployment being generated is for a new server 
     * configuration or an existing server configuration.
     * 
     * @return
     */
    public boolean isNewServerConfig() {
	return newServerConfig;
    }

    
    /**
     * Specifies whether the deployment being generated is for a new server
     * configuration or an existing one. 
     * 
     * @param newServerConfig True for a new service; False to deploy an 
     *    existing service.
     */
    public void setNewServerConfig(boolean newServerConfig) {
	this.newServerConfig = newServerConfig;
    }
    
    
    /**
     * Gets the type of access to the project is configured to use.
     * 
     * @return access type
     */
    public String getProjectAccessType() {
	return(projectAccessType);
    }
    
    
    /**
     * Specifies the access type on how to access the rules project.
     * 
     * @param projectAccessType access type the rules project should be 
     *     accessed by.
     */
    public void setProjectAccessType(String projectAccessType) {
	this.projectAccessType = projectAccessType;
    }
    
    /**
     * Gets the {@link NdDeployRulesServerConfig} for the server being 
     * configured or deployed.
     * 
     * @return {@link NdDeployRulesServerConfig} configuration.
     * @see NdDeployRulesServerConfig
     */
    @Override
    public NdDeployRulesServerConfig getServerConfig() {
	return(serverConfig);
    }
    
    
    /**
     * Sets the {@link NdDeployRulesServerConfig} for the server being 
     * configured or deployed.
     *  @param serverConfig {@link NdDeployRulesServerConfig} configuration. 
     * @see NdDeployRulesServerConfig
     */
    public void setServerConfig(NdDeployRulesServerConfig serverConfig) {
	this.serverConfig = serverConfig;
    }
    
    
    /**
     * Gets the subConfig service configuration used to configure remote
     * servers using deployment managers and sometimes remote debugging.
     * 
     * @return
     * @see NdQDeployerSubConfig
     */
    @Override
    public NdQDeployerSubConfig getSubConfig() {
	return(subConfig);
    }
    
    /**
     * Sets the subConfig service configuration used to configure remote
     * servers using deployment managers and sometimes remote debugging.
     * 
     * @param subConfig
     * @see NdQDeployerSubConfig
     */
    public void setSubConfig(NdQDeployerSubConfig subConfig) {
	this.subConfig = subConfig;
    }
    
    
    /**
     * Determines whether the server being created handles questions.
     * Questionnaires are a means of passing data back and forth between the
     * client and the server easily.
     *
     * @return true if the server will help handle questions; false if not.
     */
    public boolean isUsingQuestionHandling() {
	return(usingQuestionHandling);
    }

    
    /**
     * Sets whether the server being created will be handling questions or not.
     * 
     * @param usingQuestionHandling true if questions will be handled for the
     *     server being created; false otherwise.
     */
    public void setUsingQuestionHandling(boolean usingQuestionHandling) {
	this.usingQuestionHandling = usingQuestionHandling;
    }
    
    
    /**
     * Checks to see that the service configuration is set to handle server
     * configurations in-code versus using an XML descriptor.
     * 
     * @return
     */
    @Override
    public boolean isUsingInCodeConfig() {
	return(usingInCodeConfig);
    }

    /**
     * If set to true, the server configuration will be generated into the
     * ServerConfigFactory file as code.
     * 
     * @param usingInCodeConfig
     */
    public void setUsingInCodeConfig(boolean usingInCodeConfig) {
	this.usingInCodeConfig = usingInCodeConfig;
    }

    
    /**
     * Specifies the deployment code information for the documents about to be
     * generated.
     * 
     * @param deploymentCodeDetails <code>NdDeploymentCodeDetails</code>
     *    defining deployment file information like software vendor, class
     *    names, and file naming conventions.
     */
    public void setDeploymentCode(NdDeploymentCodeDetails deploymentCodeDetails) {
	this.deploymentCode = deploymentCodeDetails;
    }
    
    
    /**
     * Returns the <code>NdDeploymentCodeDetails</code> associated with the
     * deployment files about to be generated.
     * 
     * @return <code>NdDeploymentCodeDetails</code> containing information
     *    about the deployment files being generated.
     */
    @Override
    public NdDeploymentCodeDetails getDeploymentCode() {
	return(deploymentCode);
    }
    
    
    /**
     * Gets the {@link NdDeploymentManagerConfig} if the deployment will be
     * using XML configurations for servers managed by DeploymentManagers.
     * 
     * @return {@link NdDeploymentManagerConfig} containing server connection
     *     information and which classes to use as a protocol.
     * @see NdDeploymentManagerConfig
     */
    @Override
    public NdDeploymentManagerConfig getDeploymentManagerConfig() {
	return(deploymentManagerConfig);
    }
    
    
    /**
     * Sets the {@link NdDeploymentManagerConfig} if the deployment will be
     * using XML configurations for servers managed by DeploymentManagers.
     * 
     * @param deploymentManagerConfig {@link NdDeploymentManagerConfig} 
     *     containing server connection information and which classes to 
     *     use as a protocol.
     * @see NdDeploymentManagerConfig
     */
    public void setDeploymentManagerConfig(NdDeploymentManagerConfig deploymentManagerConfig) {
	this.deploymentManagerConfig = deploymentManagerConfig;
    }
    
    
    /**
     * Gets the Remote Debug Config information attached to the service for
     * the purpose of debugging the server remotely.
     * 
     * @return {@link NdRulesServiceDebugConfig} containing debug information
     *     such as port number and factory names needed to debug the service
     *     remotely.
     * @see NdRulesServiceDebugConfig
     */
    public NdRulesServiceDebugConfig getRemoteDebugConfig() {
	return(remoteDebugConfig);
    }
    
    
    /**
     * Sets the Remote Debug Config information attached to the service for
     * the purpose of debugging the server remotely.
     * 
     * @param remoteDebugConfig {@link NdRulesServiceDebugConfig} containing 
     *     debug information such as port number and factory names needed to 
     *     debug the service remotely.
     * @see NdRulesServiceDebugConfig
     */
    public void setRemoteDebugConfig(NdRulesServiceDebugConfig remoteDebugConfig) {
	this.remoteDebugConfig = remoteDebugConfig;
    }
    
    
    /**
     * Gets the <code>NdQDeployerDotNETAssemblyCopy</code> object used to 
     * determine the list of assemblies that have to be in the global
     * assembly cache (gac). Returns null unless .NET support is enabled.
     * 
     * @return <code>NdQDeployerDotNETAssemblyCopy</code> used to deteremine
     *         GAC list.
     * @see NdQDeployerDotNETAssemblyCopy
     */    
    public NdQDeployerDotNETAssemblyCopy getAssemblyCopyObject() {
        // The class is loaded by name through reflection, so it only has to be present when .NET
        // support is enabled. Each reflection failure is rethrown as an unchecked
        // NdWrappedRuntimeException.
        if(NdDotNETLib.isDotNETSupportEnabled() && (assemblyCopyObject == null)) {
            try {
                assemblyCopyObject = (NdQDeployerDotNETAssemblyCopy)Class.forName("com.quarilix.server.qdeployer.netonly.NdQDeployerDotNETAssemblyCopyImpl").newInstance();
            } catch(ClassNotFoundException cnfEx) {
                throw(new NdWrappedRuntimeException(cnfEx));
            } catch(InstantiationException instEx) {
                throw(new NdWrappedRuntimeException(instEx));
            } catch(IllegalAccessException iaEx) {
                throw(new NdWrappedRuntimeException(iaEx));
            }
        }
        return(assemblyCopyObject);
    }
    
    /**
     * Checks to see whether a DeploymentManager has been configured to
     * connect to the server.
     * 
     * @return true if the user has selected to use a DeploymentManager with
     *     the server. False is returned otherwise.
     */
    @Override
    public boolean usesDManagerConfig() {
	return(dManagerConfigUsed);
    }


    /**
     * Checks to see whether the server being deployed uses a remote 
     * DeploymentManager to connect to servers managed by configuration 
     * files/descriptors on another remote server.
     * 
     * @return true if a remote deployment manager is to be used.
     */
    public boolean usesRemoteDManagerConfig() {
	boolean retVal = false;
	
	// Only the deployment manager config's server managers are examined, not those in the server
	// config. The RMI and generic manager types count as remote; the Java types do not. The result
	// is false when DeploymentManager use is off or no config is set.
	if(usesDManagerConfig() && (deploymentManagerConfig != null)) {
	    NdDeploymentManagerServerManagerFactory sFactories[] = 
		deploymentManagerConfig.getDeploymentManagerServerManagerFactory();
	    int numSFactories = ((sFactories != null) ? sFactories.length : 0);
	    for(int i = 0; i < numSFactories; i++) {
		String javaName = sFactories[i].getJavaName();
		retVal = (("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager".equals(javaName)) ||
			("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager".equals(javaName)));
		if(retVal) {
		    break;
		}
	    }
	}
	return(retVal);
    }
    
    
    /**
     * Checks to see whether the server being deployed uses remote debugging
     * for development purposes.
     * 
     * @return true if remote debugging will be performed; false if not.
     */
    @Override
    public boolean usesRDebugConfig() {
	return(rDebugConfigUsed);
    }
    
    
    /**
     * Checks to see whether the deployment path will be absolute or not.
     * 
     * @return true if the repository path will be absolute, false if it will
     *     be relative.
     */
    public boolean isAbsolute() {
	return(isAbsolute);
    }
    
    
    /**
     * Checks to see whether the logger information will be put into the server
     * as code.
     * 
     * @return true of the server's logging information should be coded into the
     *     server; false otherwise.
     */
    @Override
    public boolean isDebugLogger() {
	return(isDebugLogger);
    }
    
    
    /**
     * Returns true if the server being deployed uses
     * an initializer to initialize server resources.
     * 
     * @return true if server uses initializer to initialize server resources;
     *     False otherwise.
     */
    @Override
    public boolean isInitializer() {
	return(isInitializer);
    }
    
    /**
     * Indicates whether the deployment uses and absolute or relative path for
     * its repositories. 
     * 
     * @param isAbsolute true if the repository path will be an absolute path
     *     as opposed to a relative path.
     */
    public void setUsesAbsolute(boolean isAbsolute) {
	this.isAbsolute = isAbsolute;
    }
    
    
    /**
     * Sets whether the logger information will be put into the server code.
     * 
     * @param isDebugLogger set to true to use hard-coded logger information.
     */
    public void setUsesDebugLogger(boolean isDebugLogger) {
	this.isDebugLogger = isDebugLogger;
    }
    
    
    /**
     * Sets whether the server will be using an initializer to 
     * initialize the server in other classes.
     * 
     * @param isInitializer set to true if server uses initializer to
     *     initialize server resources.
     */
    public void setUsesInitializer(boolean isInitializer) {
	this.isInitializer = isInitializer;
    }


    /**
     * Sets whether a DeploymentManager will be used to connect to the server 
     * or not.
     * 
     * @param useConfig set to true to use a DeploymentManager; set to false
     *     if not using a DeploymentManager.
     */
    public void setUsesDManagerConfig(boolean useConfig) {
	this.dManagerConfigUsed = useConfig;
    }
    
    
    /**
     * Specifies whether the server being deployed uses remote debugging
     * or not.
     * 
     * @param useDebugging
     */
    public void setUsesRDebugConfig(boolean useDebugging) {
	this.rDebugConfigUsed = useDebugging;
    }


    /**
     * Checks to see whether the user can also modify or edit the DeploymentManager
     * configuration for this service configuration.
     * 
     * @return true if the DeploymentManager configuration can be viewed and edited
     *     by the user, false if not.
     */
    public boolean canEditDManagerConfig() {
	return(dManagerConfigEditable);
    }
    
    
    /**
     * Sets the ability to edit the DeploymentManager configuration settings
     * for the server being deployed.
     * 
     * @param canEdit set to true to allow the user to edit/set DeploymentManager
     *     configuration information; set to false to disallow.
     */
    public void setCanEditDManagerConfig(boolean canEdit) {
	this.dManagerConfigEditable = canEdit;
    }
    
    
    /**
     * Gets the {@link NdDeploymentEnvironmentDetails} for the 
     *  server being deployed.
     * @return {@link NdDeploymentEnvironmentDetails} information
     *     set for the server being deployed.
     * @see NdDeploymentEnvironmentDetails
     */
    @Override
    public NdDeploymentEnvironmentDetails getDeploymentEnvironment() {
	return(deploymentEnvironment);
    }

    
    /**
     * Sets information about the server being deployed into which deployment
     * environement it is being deployed into.
     * 
     * @param deploymentEnvironment deployment environment details.
     * @see NdDeploymentEnvironmentDetails
     */
    public void setDeploymentEnvironment(NdDeploymentEnvironmentDetails deploymentEnvironment) {
	this.deploymentEnvironment = deploymentEnvironment;
    }
    
    
    /**
     * Gets the <code>Hashtable</code> of files that will be generated during
     * the deployment.
     * 
     * @return <code>Hashtable</code> containing information about the files to
     *     to generate such as the file type, naming type, project type, and
     *     filename.
     */
    @Override
    public Hashtable getDeploymentFiles() {
	return(deploymentFiles);
    }
    
    /**
     * Sets the <code>Hashtable</code> of files that will be generated during
     * the deployment.
     * 
     * @param deploymentFiles <code>Hashtable</code> containing information
     *     about the files to generate such as the file type, naming type,
     *     project type, and filename.
     */
    public void setDeploymentFiles(Hashtable deploymentFiles) {
	this.deploymentFiles = deploymentFiles;
    }


    /**
     * Gets the <code>NdQDeployerExtractor</code> used by the deployment files
     * generator to extract information about the server, service, and 
     * DeploymentManager configuration 
     * 
     * @return <code>NdQDeployerExtractor</code> object used to extract information
     *     from the configuration.
     * @throws NdRomException
     * @see NdQDeployerExtractor
     */
    @Override
    public NdQDeployerExtractor getExtractor() throws NdRomException {
	// The extractor is created again if it was cleared through setExtractor(null).
	if(extractor == null) {
	    createExtractor();
	}
	return(extractor);
    }
    
    
    /**
     * Sets the <code>NdQDeployerExtractor</code> used by the deployment files
     * generator to extract information about the server, service, and 
     * DeploymentManager configuration.
     * 
     * @param extractor <code>NdQDeployerExtractor</code> object used to extract
     *     information from the configuration.
     * @see NdQDeployerExtractor
     */
    @Override
    public void setExtractor(NdQDeployerExtractor extractor) {
	this.extractor = extractor;
    }
    
    
    /**
     * Sets the generator used to generate the files that comprce the
     * deployment directory.
     * 
     * @param deploymentGenerator NdQDeployerDeploymentGenerator used
     *     to generate the deployment code and service configuration files.
     */
    public void setDeploymentGenerator(NdQDeployerDeploymentGenerator deploymentGenerator) {
	this.deploymentGenerator = deploymentGenerator;
    }
    
    
    /**
     * Gets the generator used to generate the files that comprce the
     * deployment directory.
     * 
     * @return NdQDeployerDeploymentGenerator used to generate the deployment
     *     code and service configuration files.
     */
    public NdQDeployerDeploymentGenerator getDeploymentGenerator() {
	return(deploymentGenerator);
    }
    
    
    /**
     * Gets the generator used to generate deployment files from templates.
     * 
     * @return
     * @see NdQDeployerFileGeneratorImpl
     */
    @Override
    public NdQDeployerFileGeneratorImpl getFileGenerator() {
	// Requires setDeploymentGenerator to have been called.
	return(getDeploymentGenerator().getFileGenerator());
    }
    
    
    /**
     * Gets the DotNetAssemblyManager that is used to help get information
     * about the assemblies imported for the rules project to be deployed.
     * @return
     */
    @Override
    public NdDotNetAssemblyManager getAssemblyManager() {
	return(assemblyManager);
    }
    
    
    /**
     * Returns true if the rules project being deployed is not an in-memory
     * Advisor project.
     * 
     * @return true unless an Advisor project is being deployed.
     */
    @Override
    public boolean isInnovatorDeployment() {
	return(!isAdvisorProjectDeployment());
    }
    
    
    /**
     * Gets the name of the rules project being deployed. If there has not been
     * a name set, then the display name from the rules project is queried and
     * returned.
     * 
     * @return
     */
    public String getProjectName() {
        try {
    	    // Once a project is set, its display name is cached on the first read, and a later
    	    // setProject does not refresh it. NdRomException is rethrown unchecked.
    	    if	((projectName == null) &&
    		 (project != null)) {
    		    projectName = project.getDisplayName();
    	    }
    	    return(projectName);
        } catch(NdRomException romEx) {
            throw(new NdWrappedRuntimeException(romEx));
        }
    }
    
    
    /**
     * Gets the full path and name of the project for displaying in the UI.
     * 
     * @return
     */
    public String getProjectDisplayPath() {
    	try {
            return RomProjectPathUtil.getDisplayPath(project);
	} catch (NdRomException e) {
	    throw new NdWrappedRuntimeException(e);
	}
    }
    
    
    /**
     * Checks whether the repository connection is an in-memory repository
     * holding an Advisor project.
     * 
     * @return true if this deployment is based on an in-memory Advisor
     *     project repository; False otherwise.
     * @see NdMemoryRepositoryConnection
     */
    public boolean isAdvisorProjectDeployment() {
	return(NdMemoryRepositoryConnection.isInMemoryAdvisorProjectRepository(getRepositoryConnection()));
    }
    
    
    /**
     * Gets the location of the {@link NdPromRulesProject} being deployed.
     * For Advisor projects, the original Advisor project attribute is used.
     * 
     * @return
     */
    public String getProjectLocation()  {
	String locString = projectLocation;
	
	try {
	    // The location is computed once and then cached. Advisor deployments read the first value
	    // of the "originalAdvisorProject" entry attribute instead of the project's location. A
	    // null project throws NullPointerException here.
	    if	(locString == null) {
		if	(isAdvisorProjectDeployment()) {
                        String[] attrNames = new String[1];
                        attrNames[0] = "originalAdvisorProject";
                        locString = project.getEntryAttributes(attrNames)[0].getAttbValue();
		} else {
		    locString = project.getLocation().toString();
		}
		projectLocation = locString;
	    }
	} catch(NdRomException romEx) {
	    throw(new NdWrappedRuntimeException(romEx));
	}
	return(locString);
    }
    
    
    /**
     * Gets a byte array representing the server's
     * {@link NdDeployRulesServerConfig} that has been serialized.
     * 
     * @return
     * @throws NdServerException
     */
    @Override
    public byte[] getSerializedServerConfig() throws NdServerException {
	ObjectOutputStream out;
	try	{
	    // The bytes are computed once and cached, so later changes to the server config are not
	    // reflected in the returned array. flush() comes before toByteArray() so that data still
	    // buffered in the object stream is included.
	    if	(serializedServerConfig == null) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		out = new NdObjectOutputStream(bout);
                NdDotNETLib.writeObjectHelper(out, getServerConfig());
                out.flush();
		serializedServerConfig = bout.toByteArray();
		out.close();
	    }
	} catch(IOException ioEx) {
	    throw(new NdServerException(NdStrings.getString("ErrorSerializingConfig"), ioEx));
	}
	return(serializedServerConfig);
    }
    
    
    
    /**
     * This is responsible for keeping the AllowMultipleThreads
     * (NdServer.usesThreads()) and DeployRulesService.usesThreads() property 
     * in sync with the server conversion utility property "isThreaded()".
     * 
     * @return true if AllowMultipleThreads for the server and the service are
     *     both set to true.
     */
    public boolean isThreaded() {
	boolean isThreaded = false;
	// Requires a service to exist. The result is true only when the server and its first service
	// both allow threads.
	if(getServerConfig().usesThreads() && getService().usesThreads()) {
	    isThreaded = true;
	}
	return(isThreaded);
    }


    /**
     * Sets the server's async exception multicaster factory for the
     * threading mode.
     * 
     * @param isThreaded true to set server in threaded mode; False to set for
     *     non-threaded mode.
     * @see NdDeployRulesServerConfig
     */
    public void setServerThreaded(boolean isThreaded) {
	String serverAsyncExceptionMulticasterFactoryName =
	    "com.quarilix.system.NdAsyncExceptionMulticaster";
	if(!isThreaded) {
	    serverAsyncExceptionMulticasterFactoryName =
		"com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster";
	}
	// Each call installs a new multicaster factory, replacing the previous one.
	getServerConfig().setServerAsyncExceptionMulticasterFactory(new
		NdServerAsyncExceptionMulticasterFactory(serverAsyncExceptionMulticasterFactoryName));
    }
    
    
    /**
     * Updates the service's factory java names to reflect the threading
     * option set.
     * 
     * @param isThreaded true to use the threaded factory classes; false to
     *     use the non-threaded ones.
     * @see NdDeployRulesServerConfig
     */
    public void setServiceThreaded(boolean isThreaded) {
	String scriptRulesServiceAgentFactoryName=
	    "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
	String serviceAgentResetterFactoryName=
	    "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread";
	String serviceAgentReloaderFactoryName=
	    "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread";
	String serviceRuntimeExceptionMulticasterFactoryName=
	    "com.quarilix.server.local.NdServiceExceptionMulticaster";
	String serviceThreadGroupsExceptionMulticasterFactoryName=
	    "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster";

	if(!isThreaded) {
	    scriptRulesServiceAgentFactoryName="com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory";
	    serviceAgentResetterFactoryName="com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase";
	    serviceAgentReloaderFactoryName="com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase";
	    serviceRuntimeExceptionMulticasterFactoryName="com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster";
	    serviceThreadGroupsExceptionMulticasterFactoryName="com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster";
	} 

	// The agent factory factory is updated in place when present, which keeps its other settings.
	// The resetter, reloader and both multicaster factories are always replaced with new objects.
	if(getService().getServiceAgentFactoryFactory() != null) {
	    getService().getServiceAgentFactoryFactory().setJavaName(scriptRulesServiceAgentFactoryName);
	} else {
	    getService().setServiceAgentFactoryFactory(
		new NdServiceAgentFactoryFactory(scriptRulesServiceAgentFactoryName));
	}
	getService().setServiceAgentResetterFactory(
	    new NdServiceAgentResetterFactory(serviceAgentResetterFactoryName));
	getService().setServiceAgentReloaderFactory(
	    new NdServiceAgentReloaderFactory(serviceAgentReloaderFactoryName));
	getService().setServiceRuntimeExceptionMulticasterFactory(
	    new NdServiceRuntimeExceptionMulticasterFactory(serviceRuntimeExceptionMulticasterFactoryName));
	getService().setServiceThreadGroupsExceptionMulticasterFactory(
	    new NdServiceThreadGroupsExceptionMulticasterFactory(serviceThreadGroupsExceptionMulticasterFactoryName));
    }
    
    
    /**
     * Convenience method to maintain the threading options between 
     * for a ServerConfig and its ServiceConfig.<br>
     * <br>
     * Call this method involves calling: 
     * <code>
     * setServerThreaded(threaded);
     * setServiceThreaded(threaded);
     * </code>
     * 
     * @param threaded true if the server and its service are to be threaded.
     */
    public void setThreaded(boolean threaded) {
	// Server first, then service; setServiceThreaded needs a service to exist.
	setServerThreaded(threaded);
	setServiceThreaded(threaded);
    }
    

    /**
     * Gets the first service associated with the server. 
     * If no service exists, then null is returned.
     * 
     * @return
     */
    @Override
    public NdDeployRulesServiceConfig getService() {
	NdDeployRulesServiceConfig service = null;
	// Only the first service is considered. The result is null when the server has none, as right
	// after initializeServerConfig.
	if((getServerConfig().getDeployRulesServiceConfig() != null) && (getServerConfig().getDeployRulesServiceConfig().length > 0)) {
	    service = (getServerConfig().getDeployRulesServiceConfig(0));
	}
	return(service);
    }
    
    
    /**
     * Sets the first service ({@link NdDeployRulesServiceConfig}) that 
     * is managed by the server being deployed.
     * 
     * @param service {@link NdDeployRulesServiceConfig} to be managed by the server.
     * @see NdDeployRulesServiceConfig
     */
    public void setService(NdDeployRulesServiceConfig service) {
        // This replaces the whole service array, so any services beyond the first are dropped.
        NdDeployRulesServiceConfig[] serviceConfigArray = new NdDeployRulesServiceConfig[1];
        serviceConfigArray[0] = service;
        getServerConfig().setDeployRulesServiceConfig(serviceConfigArray);
    }
    
    
    /**
     * Gets a list of the client types used by the server based on the 
     * deployment environment directory, the server class directory and the
     * clients directory.
     * 
     * @return list of the clients used with the server defined by the deployment
     *     environment.
     * @throws NdServerException
     */
    public String[] getClientTypeList() throws NdServerException {
	return(NdQDeployerTemplateLoader.getClientTypeList(
	    getDeploymentEnvironmentDirectory(), getDeploymentCode().getDirFromServerClass(), 
	    getClientsDirectory()));
    }
    
    
    /**
     * Gets a list of the vendors for which this DeploymentEnvironment is being
     * generated. Although most environments use a single vendor, some can
     * hanlde multiple vendors. Environments that can handle multiple vendors
     * have their directories set up based on the vendor type.
     * 
     * @return - list of the vendors by server class.
     * @throws NdServerException
     */
    public String[] getVendorList() throws NdServerException {
	// With .NET support enabled, the vendor list ignores any subtype directory.
	if(NdDotNETLib.isDotNETSupportEnabled()) {
            return(_getVendorList_legacy());
        }
        return(getVendorListForEnvironment());
    }
    
    /**
     * Gets the vendors for the specific environment type, including its
     * sub type directory if there is one.
     * 
     * @return
     * @throws NdServerException
     */
    private String[] getVendorListForEnvironment() throws NdServerException {
        String deploymentEnvironmentRoot = getDeploymentEnvironmentDirectory();
        String serverClassDir = getDeploymentCode().getDirFromServerClass();
        String subTypeDir = getDeploymentEnvironmentSubTypeSubDirectory();
        
        // The subtype directory is added with File.separator only when it is non-empty. Root
        // "envs" with subtype "web" gives "envs", the separator, then "web".
        if((subTypeDir != null) && (subTypeDir.length() != 0)) {
            deploymentEnvironmentRoot += File.separator + subTypeDir;
        }
	return(NdQDeployerTemplateLoader.getVendorList(
	    deploymentEnvironmentRoot, serverClassDir));
    }
    
    /**
     * Gets a list of vendors based on the deployment environment directory
     * and the server class directory. 
     * 
     * @return List of vendors found in the associated deployment
     *     environment's directory.
     * @throws NdServerException
     */
    public String[] _getVendorList_legacy() throws NdServerException {
	return(NdQDeployerTemplateLoader.getVendorList(
	    getDeploymentEnvironmentDirectory(), getDeploymentCode().getDirFromServerClass()));
    }
    
    
    /**
     * The directories are relative to the root directory where the deployment
     * template files are located. It is up to the code creating the directory
     * to use the correct separators for the environment being used.
     * 
     * @return path to the environment directory.
     */
    @Override
    public abstract String getDeploymentEnvironmentDirectory();
    
    /**
     * Gets the name of the directory underneath the deployment environment's
     * directory where clients are found, "clients", prefixed by the sub type
     * directory if there is one.
     * 
     * @return
     */
    @Override
    public String getClientsDirectory() {
	String clientsDir = "clients";
	if(getDeploymentEnvironmentSubTypeSubDirectory() != null) {
	    // A non-null subtype is joined with "/" whatever the platform; subtype "web" gives
	    // "web/clients". Unlike getVendorListForEnvironment, an empty subtype is not skipped here
	    // and gives "/clients".
	    clientsDir = getDeploymentEnvironmentSubTypeSubDirectory() + "/" + clientsDir;
	}
	return(clientsDir);
    }
    
    
    /**
     * Gets the subtype of a deployment environent.
     * By default null is returned.
     * 
     * @return
     */
    public String getDeploymentEnvironmentSubType() {
	return(null);
    }
    
    /**
     * Returns the sub type directory of the environment.
     * By default null is returned.
     */
     @Override
     public String getDeploymentEnvironmentSubTypeSubDirectory() {
     	return(null);
     }


    /**
     * Gets a list of the file descriptions that will be generated during the
     * deployment of the server.
     * 
     * @return
     */
    public Hashtable getFileDescriptions() throws NdServerException {
        // Requires a deployment generator; the template loader is obtained for this deployment on
        // each call.
        return(getDeploymentGenerator().getFileGenerator().getTemplateLoader(this).getFileDescriptions());
    }


    /**
     * Creates a new server configuration with no services for the
     * deployment environment passed in.
     * 
     * @param serverName Name of the server.
     * @param deploymentEnvironment Deployment environment of the server.
     */
    public void initializeServerConfig(String serverName, String deploymentEnvironment) {
	// The service array is empty rather than null, so getService returns null and
	// serviceNameIsUnique can loop without a null check. The environment defaults run only after
	// the environment name has been set on the config.
	setServerConfig(new NdDeployRulesServerConfig(serverName, new NdDeployRulesServiceConfig[0]));
	getServerConfig().setDeploymentEnvironment(deploymentEnvironment);
	setServerDefaultsForDepEnv();
    }


    /**
     * Adds a server manager factory to the server configuration unless one
     * with the same name is already there.
     * 
     * @param serverManagerName Name of the server manager.
     * @param serverManagerType Java name of the server manager type.
     * @param protocol Connection protocol.
     * @param host Connection host.
     * @param port Connection port, may be null.
     * @param initContextFactory Initial context factory, may be null.
     * @param securityPrincipal Security principal, may be null.
     * @param securityCredentials Security credentials, may be null.
     */
    public void updateServersServerManagers(String serverManagerName, String serverManagerType,
	    String protocol, String host, String port, String initContextFactory,
	    String securityPrincipal, String securityCredentials) {
	// An existing factory with the same name is left untouched, and none of the connection
	// arguments are applied to it.
	if(!hasServerManagerNamed(serverManagerName)) {
	    NdDeploymentManagerServerManagerFactory serverFactory =
		new NdDeploymentManagerServerManagerFactory();
	    serverFactory.setServerManagerName(serverManagerName);
	    
	    // Java server managers keep their own class name and are tied to the deployment manager by
	    // its name, which requires a deployment manager config. The RMI and generic types are
	    // stored under their adapter class names, together with the connection details. Any other
	    // type is appended with only a name. serverManagerType must not be null past this first
	    // test.
	    if("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager".equals(serverManagerType) ||
	       "com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager".equals(serverManagerType)) {
		serverFactory.setJavaName(serverManagerType);
		serverFactory.setDeploymentManagerName(getDeploymentManagerConfig().getName());
	    } else if(serverManagerType.equals("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager")) {
		serverFactory.setJavaName("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManagerAdapter");
		serverFactory.setConnectionProtocol(protocol);
		serverFactory.setConnectionHost(host);
		if(port != null) {
		    serverFactory.setConnectionPort(port);
		}
		if(initContextFactory != null) {
		    serverFactory.setInitContextFactory(initContextFactory);
		}
		if(securityPrincipal != null) {
		    serverFactory.setSecurityPrincipal(securityPrincipal);
		}
		if(securityCredentials != null) {
		    serverFactory.setSecurityCredentials(securityCredentials);
		}
	    } else if(serverManagerType.equals("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager")) {
		serverFactory.setJavaName("com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter");
		serverFactory.setConnectionProtocol(protocol);
		serverFactory.setConnectionHost(host);
		if(port != null) {
		    serverFactory.setConnectionPort(port);
		}
		// Context factory and security settings are only set without .NET support.
		if(!NdDotNETLib.isDotNETSupportEnabled()) {
		    if(initContextFactory != null) {
			serverFactory.setInitContextFactory(initContextFactory);
		    }
		    if(securityPrincipal != null) {
			serverFactory.setSecurityPrincipal(securityPrincipal);
		    }
		    if(securityCredentials != null) {
			serverFactory.setSecurityCredentials(securityCredentials);
		    }
		}
	    }
	    appendServerManagerFactory(serverFactory);
	}
    }


    /**
     * Creates a new service and makes it the server's only service.
     * 
     * @param serviceName Name of the service.
     * @param clientContextFactoryName Java name of the client context factory.
     * @param numAgents Number of agents.
     * @param entryPoints Entry points of the service, may be null.
     */
    public void initializeNewService(String serviceName, String clientContextFactoryName, int numAgents,
	    NdDeployRulesServiceEntryPointConfig[] entryPoints) {
	setService(new NdDeployRulesServiceConfig(serviceName,
		"com.quarilix.server.rules.NdScriptRulesServiceAgentFactory", null,
		clientContextFactoryName, null, null, numAgents, null, 0));
	// Entry points are written after the environment defaults, so the ones passed in are the last
	// written.
	setServiceDefaultsForDepEnv();
	if(entryPoints != null) {
	    getService().getDeployRulesServiceClientContextFactory().setDeployRulesServiceEntryPointConfig(entryPoints);
	}
	// A session config is added only when the server superclass is NdAsynchronousStatefulServer.
	// Deployment code must be set before this call.
	if(getDeploymentCode().getServerSuperClass().equals("com.quarilix.server.deploy.NdAsynchronousStatefulServer")) {
	    addServiceSessionConfig(getService());
	}
    }


    /**
     * Creates a new service without entry points.
     * 
     * @param serviceName Name of the service.
     * @param clientContextFactoryName Java name of the client context factory.
     * @param numAgents Number of agents.
     */
    public void initializeNewService(String serviceName, String clientContextFactoryName, int numAgents) {
	initializeNewService(serviceName, clientContextFactoryName, numAgents, null);
    }


    /**
     * Updates the name, client context factory, number of agents and entry
     * points of the server's service.
     * 
     * @param serviceName Name of the service.
     * @param clientContextFactoryName Java name of the client context factory.
     * @param numAgents Number of agents.
     * @param entryPoints Entry points of the service, may be null.
     */
    public void updateService(String serviceName, String clientContextFactoryName, int numAgents,
	    NdDeployRulesServiceEntryPointConfig[] entryPoints) {
	getService().setName(serviceName);
	getService().getDeployRulesServiceClientContextFactory().setJavaName(clientContextFactoryName);
	getService().setNumAgents(numAgents);
	setServiceDefaultsForDepEnv();
	if(entryPoints != null) {
	    getService().getDeployRulesServiceClientContextFactory().setDeployRulesServiceEntryPointConfig(entryPoints);
	}
	if(getDeploymentCode().getServerSuperClass().equals("com.quarilix.server.deploy.NdAsynchronousStatefulServer")) {
	    // An existing session config is brought in line with the question-handling flag rather
	    // than replaced.
	    if(getService().getDeployServiceSessionConfig() == null) {
		addServiceSessionConfig(getService());
	    } else {
		updateServiceSessionConfig(getService());
	    }
	}
    }


    /**
     * Updates the server's service without changing its entry points.
     * 
     * @param serviceName Name of the service.
     * @param clientContextFactoryName Java name of the client context factory.
     * @param numAgents Number of agents.
     */
    public void updateService(String serviceName, String clientContextFactoryName, int numAgents) {
	updateService(serviceName, clientContextFactoryName, numAgents, null);
    }


    /**
     * Replaces the service's project loader factory with a serialized
     * project loader factory that uses the server manager passed in.
     * 
     * @param ruleSourceId Rule source id of the new loader factory.
     * @param serverManagerName Name of the server manager.
     * @param serverManagerType Java name of the server manager type.
     */
    public void convertServicesProjectLoaderToDelagated(String ruleSourceId, String serverManagerName,
	    String serverManagerType) {
	NdDeployRulesServiceConfig service = getService();
	
	// Only the first non-null of the three loader kinds is cleared. The serialized loader set
	// below always replaces any serialized one that remains.
	if(service.getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory() != null) {
	    service.getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(null);
	} else if(service.getRulesServiceAgentFactoryFactory().getRulesProjectInnovatorLoaderFactory() != null) {
	    service.getRulesServiceAgentFactoryFactory().setRulesProjectInnovatorLoaderFactory(null);
	} else if(service.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory() != null) {
	    service.getRulesServiceAgentFactoryFactory().setSerializedRulesProjectLoaderFactory(null);
	}
	
	NdSerializedRulesProjectLoaderFactory loaderFactory = new NdSerializedRulesProjectLoaderFactory();
	loaderFactory.setId(ruleSourceId);
	loaderFactory.setServerManagerName(serverManagerName);
	
	NdDeploymentManagerServiceInfoFactory serviceInfoFactory = new NdDeploymentManagerServiceInfoFactory();
	// A server manager type matching neither branch leaves the service info factory without a Java
	// name.
	if("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager".equals(serverManagerType) ||
	   "com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager".equals(serverManagerType)) {
	    serviceInfoFactory.setJavaName("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServiceInfo");
	} else if(serverManagerType.equals("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager") ||
		  serverManagerType.equals("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager")) {
	    serviceInfoFactory.setJavaName("com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfoImpl");
	}
	// When the service has an agent factory change monitor, the callback resetter is turned off on
	// the service info factory.
	if(service.getServiceAgentFactoryChangeMonitorFactory() != null) {
	    serviceInfoFactory.setUseCallbackResetter("false");
	}
	loaderFactory.setDeploymentManagerServiceInfoFactory(serviceInfoFactory);
	service.getRulesServiceAgentFactoryFactory().setSerializedRulesProjectLoaderFactory(loaderFactory);
    }


    /**
     * Appends a server manager factory to the deployment manager
     * configuration.
     * 
     * @param serverFactory Server manager factory to add.
     */
    public void addServerManagerToDeploymentManager(NdDeploymentManagerServerManagerFactory serverFactory) {
	NdDeploymentManagerServerManagerFactory[] existingFactories =
	    getDeploymentManagerConfig().getDeploymentManagerServerManagerFactory();
	// Appends in the same way as appendServerManagerFactory; a deployment manager config must be
	// set.
	int newLength = ((existingFactories != null) ? existingFactories.length + 1 : 1);
	NdDeploymentManagerServerManagerFactory[] newList =
	    new NdDeploymentManagerServerManagerFactory[newLength];
	
	if(newLength > 1) {
	    System.arraycopy(existingFactories, 0, newList, 0, newLength - 1);
	}
	newList[newLength - 1] = serverFactory;
	getDeploymentManagerConfig().setDeploymentManagerServerManagerFactory(newList);
    }


    /**
     * Gives the service's project loader factory the rule source id passed in
     * and adds it to, or updates it in, the deployment manager configuration.
     * 
     * @param ruleSourceId New rule source id.
     */
    public void updateDeploymentManagerProjectLoader(String ruleSourceId) {
	NdDeploymentManagerConfig deployConfig = getDeploymentManagerConfig();
	NdDeployRulesServiceConfig service = getService();
	// The service's loader is the first non-null of plain, innovator and serialized, the same
	// order convertServicesProjectLoaderToDelagated uses when clearing them. If none is set,
	// nothing changes. This requires both a service and a deployment manager config.
	NdFactory loaderFactory = service.getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory();
	
	if(loaderFactory == null) {
	    loaderFactory = service.getRulesServiceAgentFactoryFactory().getRulesProjectInnovatorLoaderFactory();
	}
	if(loaderFactory == null) {
	    loaderFactory = service.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory();
	}
	
	// The innovator test must come first. An NdRulesProjectInnovatorLoaderFactory is also an
	// NdRulesProjectLoaderFactory, since it is passed where that type is expected. With the
	// branches swapped, innovator factories would be filed in the plain loader list.
	if(loaderFactory instanceof NdRulesProjectInnovatorLoaderFactory) {
	    NdRulesProjectInnovatorLoaderFactory innovatorFactory = (NdRulesProjectInnovatorLoaderFactory)loaderFactory;
	    innovatorFactory.setId(ruleSourceId);
	    if(!replaceRulesProjectLoaderFactory(deployConfig.getRulesProjectInnovatorLoaderFactory(), innovatorFactory)) {
		deployConfig.setRulesProjectInnovatorLoaderFactory((NdRulesProjectInnovatorLoaderFactory[])
		    appendToArray(deployConfig.getRulesProjectInnovatorLoaderFactory(), innovatorFactory));
	    }
	} else if(loaderFactory instanceof NdRulesProjectLoaderFactory) {
	    ((NdRulesProjectLoaderFactory)loaderFactory).setId(ruleSourceId);
	    if(!replaceRulesProjectLoaderFactory(deployConfig.getRulesProjectLoaderFactory(),
		    (NdRulesProjectLoaderFactory)loaderFactory)) {
		deployConfig.setRulesProjectLoaderFactory((NdRulesProjectLoaderFactory[])
		    appendToArray(deployConfig.getRulesProjectLoaderFactory(), loaderFactory));
	    }
	} else if(loaderFactory instanceof NdSerializedRulesProjectLoaderFactory) {
	    String oldId = ((NdSerializedRulesProjectLoaderFactory)loaderFactory).getId();
	    // A serialized loader that already has an id matches an entry in the deployment manager
	    // config under that old id. That entry is renamed in place rather than a second one being
	    // added. With no prior id, the loader is matched by the new id, or appended if no entry
	    // has it.
	    if((oldId != null) && (oldId.length() > 0)) {
		((NdSerializedRulesProjectLoaderFactory)loaderFactory).setId(ruleSourceId);
		renameProjectLoaderId(deployConfig, oldId, ruleSourceId);
	    } else {
		((NdSerializedRulesProjectLoaderFactory)loaderFactory).setId(ruleSourceId);
		if(!replaceSerializedRulesProjectLoaderFactory(deployConfig.getSerializedRulesProjectLoaderFactory(),
			(NdSerializedRulesProjectLoaderFactory)loaderFactory)) {
		    deployConfig.setSerializedRulesProjectLoaderFactory((NdSerializedRulesProjectLoaderFactory[])
			appendToArray(deployConfig.getSerializedRulesProjectLoaderFactory(), loaderFactory));
		}
	    }
	}
    }


    /**
     * Gets the file name of the server deployment descriptor.
     * 
     * @return
     */
    public String getServerFileName() {
	return(serverFileName);
    }


    /**
     * Adds the server deployment descriptor to the list of deployment files.
     * 
     * @param serverFileName File name of the server deployment descriptor.
     */
    public void addServerDeploymentDescriptor(String serverFileName) {
	// "Prefix.server" and "Prefix.dmanager" are fixed keys, and cleanOldDepCodeFromList keeps
	// exactly these two. Renaming a key here means renaming it there as well. A second call
	// replaces the earlier entry.
	getDeploymentFiles().put("Prefix.server", new NdQDeployerFileInfo(serverFileName));
	this.serverFileName = serverFileName;
    }


    /**
     * Adds the deployment manager descriptor to the list of deployment files.
     * 
     * @param dManagerFileName File name of the deployment manager descriptor.
     */
    public void addDManagerDeploymentDescriptor(String dManagerFileName) {
	getDeploymentFiles().put("Prefix.dmanager", new NdQDeployerFileInfo(dManagerFileName));
    }


    /**
     * Removes all deployment files from the list except the server and
     * deployment manager descriptors.
     */
    public void cleanOldDepCodeFromList() {
	Hashtable files = getDeploymentFiles();
	// Hashtable key Enumerations are not fail-fast, so removing entries while walking the keys
	// raises no ConcurrentModificationException. Only the two descriptor keys added by
	// addServerDeploymentDescriptor and addDManagerDeploymentDescriptor survive.
	for(Enumeration templateNames = files.keys(); templateNames.hasMoreElements();) {
	    String templateName = (String)templateNames.nextElement();
	    if(!templateName.equals("Prefix.server") && !templateName.equals("Prefix.dmanager")) {
		files.remove(templateName);
	    }
	}
    }


    /**
     * Adds the deployment code files for this deployment environment to the
     * list of deployment files.
     * 
     * @throws NdServerException
     */
    public abstract void addDeploymentCode() throws NdServerException;

    
    /**
     * Creates the <code>NdQDeployerExtractor</code> for this deployment.
     * Implemented by subclasses for the various environments.
     * 
     * @throws NdRomException
     * @see NdQDeployerExtractor
     */
    public abstract void createExtractor() throws NdRomException;


    /**
     * Creates the sub configuration for this deployment.
     */
    public abstract void createSubConfig();
    
    
    /**
    * Copy the imported assemblies to specified destination directory only when the source file exists,
    * otherwise throws an NdServerException.
    * @param sourceFilePath fully qualified name of source file to be copied
    * @param destinationDirectoryPath fully qualified name of destination file 
    */
    protected void copyImportedAssembliesToDestinationDir(String sourceFilePath,
	    final String destinationDirectoryPath) throws NdServerException {

	File sourceFile = new File(sourceFilePath);
	// Existence is checked first, so a missing source is reported under its own message rather
	// than as a copy failure. Runtime exceptions from the copy are wrapped as NdServerException
	// too.
	if (!sourceFile.exists()) {
	    throw (new NdServerException(NdStrings.formatWithArg("FileDoesNotExist", sourceFilePath)));
	}
	try {
	    NdIOUtil.copyFile(sourceFilePath, destinationDirectoryPath);
	} catch (IOException ioEx) {
	    throw (new NdServerException(NdStrings.formatWithArg("CannotCreateFile",
		    destinationDirectoryPath), ioEx));
	} catch (RuntimeException runEx) {
	    throw (new NdServerException(NdStrings.formatWithArg("ErrorWhileCreatingFile",
		    destinationDirectoryPath), runEx));
	}
    }
    
    
    /**
     * Checks whether the template name passed in should be excluded from
     * this type of server deployment.
     * 
     * @param fileName
     * @return true if no file is to be generated for the template; 
     *     false to generate the file.
     */
    @Override
    public boolean isTemplateExcluded(String fileName) {
	boolean retVal = false;
	// Conditions are tested in order, and the first match decides. The DManager .dotNET and .sln
	// templates are always excluded. The copy batch file is excluded only when no imported
	// assembly is missing from the GAC.
	if(fileName.equals("PrefixDManager.dotNET")) {
	    retVal = true;
	} else if((fileName.equals("PrefixDManager.java") ||
		   fileName.equals("PrefixDManager.jsl") ||
		   fileName.equals("PrefixDManager.cs") ||
		   fileName.equals("PrefixDManager.vb")) &&
		   !usesDManagerConfig()) {
	    retVal = true;
	} else if((fileName.equals("PrefixDManager.vjsproj") ||
		   fileName.equals("PrefixDManager.csproj") ||
		   fileName.equals("PrefixDManager.vbproj") ||
		   fileName.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_JSHARP_PROJ_USER) ||
		   fileName.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_CSHARP_PROJ_USER) ||
		   fileName.equals(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_VISUALBASIC_PROJ_USER)) &&
		   !usesRemoteDManagerConfig()) {
	    retVal = true;
	} else if((fileName.equals("PrefixDManager.sln") ||
		 (fileName.equals("PrefixDManager.sln")) ||
		 (fileName.equals("PrefixDManager.sln")))) {
	    retVal = true;
	} else if((fileName.equals("PrefixCopyAssemblies.bat")) &&
		  (assemblyManager.getImpAssembliesNotInGAC().size() <= 0)) {
	    // No imported assemblies, then the file should not be generated.
	    retVal = true;
	} else if(((fileName.equals("PrefixServerConfigFactory.java")) ||
		   (fileName.equals("PrefixServerConfigFactory.jsl")) ||
		   (fileName.equals("PrefixServerConfigFactory.cs")) ||
		   (fileName.equals("PrefixServerConfigFactory.vb")) ||
		   (fileName.equals("PrefixNdServerConfigSerializer.bat")) ||
		   (fileName.equals("PrefixNdServerConfigSerializer.sh"))) &&
		   !isUsingInCodeConfig()) {
	    // In-code configuration files are only needed when the configuration is generated as code.
	    retVal = true;
	}
	return(retVal);
    }
    
    
    /**
     * Checks to see that the deployment for this server presently has all of 
     * the required deployment files in its Hashtable for all that will be
     * generated.<br>
     * <br>
     * Checks added for j#, c#, and vb.<br>
     * <br>
     * @param templateNamesFromPage List of templates which are included in this html page.
     * @return true if all required files are available for generation; False otherwise.
     */
    @Override
    public boolean hasRequiredTemplates(Vector templateNamesFromPage) {
	boolean retVal = true;
	// With no DeploymentManager in use, every page passes. Otherwise, one language variant of the
	// DManager source must be present. For a remote manager with .NET support, one project or
	// project-user file must also be present.
	if((getDeploymentManagerConfig() != null) && usesDManagerConfig()) {
            if(!(templateNamesFromPage.contains("PrefixDManager.java") ||
        	 templateNamesFromPage.contains("PrefixDManager.jsl") ||
        	 templateNamesFromPage.contains("PrefixDManager.cs") ||
        	 templateNamesFromPage.contains("PrefixDManager.vb"))) {
                retVal = false;
            }
            if(usesRemoteDManagerConfig() && NdDotNETLib.isDotNETSupportEnabled()) {
        	if(!(templateNamesFromPage.contains("PrefixDManager.vjsproj") ||
        	     (templateNamesFromPage.contains("PrefixDManager.csproj")) ||
                     templateNamesFromPage.contains("PrefixDManager.vbproj") ||
                     (templateNamesFromPage.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_JSHARP_PROJ_USER)) ||
		     (templateNamesFromPage.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_CSHARP_PROJ_USER)) ||
                     templateNamesFromPage.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_DMANAGER_VISUALBASIC_PROJ_USER))) {
                    retVal = false;
        	}
            } 
	}
	return(retVal);
    }
    
    
    /**
     * Checks to see that the name of the service passed in is a unique name
     * for the server being deployed.
     * 
     * @param serviceName
     * @return true if the name is unique; False if not.
     */
    public boolean serviceNameIsUnique(String serviceName) {
	// The server must have a non-null service array. Entries with a null name are fine, because
	// equals is called on serviceName.
	NdDeployRulesServiceConfig serviceConfigs[] = getServerConfig().getDeployRulesServiceConfig();
	boolean foundDuplicate = false;
	
	for(int i = 0; i < serviceConfigs.length; i++) {
	    if(serviceName.equals(serviceConfigs[i].getName())) {
		foundDuplicate = true;
		break;
	    }
	}
	return(!foundDuplicate);
    }
    
    
    /**
     * Creates a unique service name by checking existing service names for
     * matches, then creating the name appending a counter to the name. The
     * counter is incremented until the new service name is unique. <br>
     * <br>
     * For example, <br>
     * newServiceName = newServiceName + "<i>i</i>" // i=number<br>
     * <br>
     * until a name is created that's unique.
     * 
     * @return new service name with a counter appended to the end of it to
     *     make it unique.
     */
    public String createUniqueServiceName() {
	String baseServName = null;
	String uniqueServName = null;
	
	if((getDeploymentCode() != null) && (getDeploymentCode().getPrefix() != null) &&
	   (getDeploymentCode().getPrefix().length() > 0)) {
	    baseServName = getDeploymentCode().getPrefix() + " " + NdStrings.getString("Service");
	} else {
	    baseServName = getProjectName() + " " + NdStrings.getString("Service");
	}
	
	// Counting starts at 0, and the prefix and the localized word are separated by a space. If
	// "<base>0" is taken, the result is "<base>1". Without a prefix, the project name is the base.
	// The loop ends because the service array is finite.
	for(int i=0; uniqueServName == null; i++) {
	    if(serviceNameIsUnique(baseServName + i)) {
		uniqueServName = baseServName + i;
	    }
	}
	
	return(uniqueServName);
    }
    
    
    /**
     * Checks to see whether the name passed in is unique.
     * 
     * @param serverName
     * @return true if the server manager name is unique for the server.
     */
    public boolean isServerManagerNameUnique(String serverName) {
	// Requires a deployment manager config; serverName must not be null.
	NdDeploymentManagerServerManagerFactory existingsManagers[] = 
	    getDeploymentManagerConfig().getDeploymentManagerServerManagerFactory();
	boolean foundDuplicate = false;
	
	if(existingsManagers != null) {
	    for(int i = 0; i < existingsManagers.length; i++) {
		if(serverName.equals(existingsManagers[i].getServerManagerName())) {
		    foundDuplicate = true;
		    break;
		}
	    }
	}
	
	return(!foundDuplicate);
    }
    
    /**
     * Creates a unique server manager name for the deployment manager
     * configuration.<br>
     * <br>
     * Checks the existing names and appends a counter to the name until a
     * unique name is created.
     * 
     * @return
     */
    public String createUniqueServerManagerName() {
	String baseServName = null;
	String uniqueServerManagerName = null;
	
	if((getDeploymentCode() != null) && (getDeploymentCode().getPrefix() != null) &&
	   (getDeploymentCode().getPrefix().length() > 0)) {
	    baseServName = getDeploymentCode().getPrefix() + " " + NdStrings.getString("ServerManager");
	} else {
	    baseServName = getProjectName() + " " + NdStrings.getString("ServerManager");
	}
	
	// Uses the same counter scheme as createUniqueServiceName, checked against the deployment
	// manager's server managers. A deployment manager config must be set.
	for(int i = 0; uniqueServerManagerName == null; i++) {
	    if(isServerManagerNameUnique(baseServName + i)) {
		uniqueServerManagerName = baseServName + i;
	    }
	}
	
	return(uniqueServerManagerName);
    }
    
    
    /**
     * Checks whether the rule source id passed in is not used by any project
     * loader factory in the deployment manager configuration.
     * 
     * @param serviceName
     * @return true if the id is unique.
     */
    public boolean isRuleSourceIdUnique(String serviceName) {
	// The argument is a rule source id. It is compared with the plain, innovator and serialized
	// loader ids in turn, stopping at the first match.
	NdRulesProjectLoaderFactory existingFactories[] = 
	    getDeploymentManagerConfig().getRulesProjectLoaderFactory();
	NdRulesProjectInnovatorLoaderFactory existingAdvisorFactories[] = 
	    getDeploymentManagerConfig().getRulesProjectInnovatorLoaderFactory();
	NdSerializedRulesProjectLoaderFactory serializedFactories[] = 
	    getDeploymentManagerConfig().getSerializedRulesProjectLoaderFactory();
	boolean foundDuplicate = false;
	
	if(existingFactories != null) {
	    for(int i = 0; i < existingFactories.length; i++) {
		if(serviceName.equals(existingFactories[i].getId())) {
		    foundDuplicate = true;
		    break;
		}
	    }
	}
	if((!foundDuplicate) && (existingAdvisorFactories != null)) {
	    for(int i = 0; i < existingAdvisorFactories.length; i++) {
		if(serviceName.equals(existingAdvisorFactories[i].getId())) {
		    foundDuplicate = true;
		    break;
		}
	    }
	}
	if((!foundDuplicate) && (serializedFactories != null)) {
	    for(int i = 0; i < serializedFactories.length; i++) {
		if(serviceName.equals(serializedFactories[i].getId())) {
		    foundDuplicate = true;
		    break;
		}
	    }
	}
	return(!foundDuplicate);
    }
    
    
    /**
     * Creates a unique rule source Id for a RPLoader factory using the project
     * name and tries to append an integer to it to make it unique. 
     * 
     * @return new rule source Id that is not being used in any existing rule
     *     source Ids in the deployment manager configuration.
     */
    public String createUniqueRuleSourceId() {
	String uniqueServName = null;
	String baseServName = getProjectName();
	int i = 1;
	
	// Rule source ids start at 1 and have no separator. A project named "Loan" gives "Loan1", or
	// "Loan2" if "Loan1" is used in any of the three loader lists.
	for(i = 1; uniqueServName == null; i++) {
	    if(isRuleSourceIdUnique(baseServName + i)) {
		uniqueServName = baseServName + i;
	    }
	}
	return(uniqueServName);
    }
    
    
    /**
     * Generates the deployment directory.
     * 
     * @throws NdServerException
     */
    public void finish() throws NdServerException {
	getDeploymentGenerator().generateDeployment(this);
    }

    
    /**
     * Sets the template loader that has been used to load deployment code
     * templates.
     * 
     * @param loader
     */
    @Override
    public void setTemplateLoader(NdQDeployerTemplateLoader loader) {
	templateLoader = loader;
    }
    
    
    /**
     * Gets the template loader that has been used to load deployment code
     * templates.
     * 
     * @return
     */
    @Override
    public NdQDeployerTemplateLoader getTemplateLoader() {
	return(templateLoader);
    }
    
    
    /**
     * Checks to see whether the template name passed in should be displayed
     * or not.<br>
     * <br>
     * All templates except the post generate batch file are displayed.
     * Subclasses may extend this method for templates that should not be
     * shown as generating when finish is clicked.
     *  
     * @param templateFileName
     * @return true to suppress the template from being displayed; false if
     *     the template should be displayed.
     */
    public boolean isTemplateDisplaySuppressed(String templateFileName) {
	boolean shouldSupressTemplate = false;
	
	// This is an exact, case-sensitive match on the template file name.
	if(templateFileName.equals("_ND_PostGenerate.bat")) {
	    shouldSupressTemplate = true;
	}
	return(shouldSupressTemplate);
    }
    
    
    /**
     * Gets the {@link NdPromRulesProject} that is to be converted or configured.
     * 
     * @return {@link NdPromRulesProject} that is being configured or deployed
     *     to a remote server.
     * @see NdPromRulesProject
     */
    public NdPromRulesProject getProject() {
        return (project);
    }

    
    /**
     * Sets the {@link NdPromRulesProject} that will be configured or deployed
     * to a remote server.
     * 
     * @param project {@link NdPromRulesProject} that is being configured or 
     *     deployed to a remote server.
     * @see NdPromRulesProject
     */
    public void setProject(NdPromRulesProject project) {
        this.project = project;
    }

    
    /**
     * Gets the repository connection being used to publish the rules project
     * to the server.
     * 
     * @return
     * @see NdRepositoryConnection
     */
    public NdRepositoryConnection getRepositoryConnection() {
	return(repositoryConnection);
    }

    
    /**
     * Sets the repository connection used to publish the rules project to the
     * server.
     * 
     * @param repositoryConnection
     * @see NdRepositoryConnection
     */
    public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
	this.repositoryConnection = repositoryConnection;
    }
    
    
    /**
     * Gets the name of the repository root. If none is set, the repository
     * name of the connection is returned.
     * 
     * @return
     */
    public String getRepositoryRoot() {
    	// The connection's repository name is used as the fallback on every call and is not
    	// cached. The result is null when neither is set.
    	if ((repositoryRoot == null) && (repositoryConnection != null)) {
    	    return(repositoryConnection.getRepositoryName());
    	}
    	return(repositoryRoot);
    }
    
    
    /**
     * Sets the name of the repository root.
     * 
     * @param repositoryRoot
     */
    public void setRepositoryRoot(String repositoryRoot) {
	this.repositoryRoot = repositoryRoot;
    }

    
    /**
     * Gets the path of the repository used for the deployment.
     * 
     * @return
     */
    public String getRepositoryPath() {
        if (!isAdvisorProjectDeployment()) {
            if (repositoryConnection instanceof NdFileRepositoryConnection) {
                // The folder read on the first call is cached. It is then written back to the
                // current file connection on every call. Even after setRepositoryConnection, the
                // first folder is returned and pushed onto the new connection.
                if (repositoryFolder == null) { 
                    repositoryFolder = ((NdFileRepositoryConnection)repositoryConnection).getRepositoryFolder();
                }
                // Set the cached folder back on the connection.
                ((NdFileRepositoryConnection)repositoryConnection).setRepositoryFolder(repositoryFolder);
                return repositoryFolder;
            } else {
                return(repositoryConnection.getRepositoryName());
            }
	} else {
	    // For an Advisor project the path is the parent directory of the project location; for
	    // example, "/work/rules/loan" gives "/work/rules". A location with no parent gives null.
	    return(new File(getProjectLocation()).getParent());
	}
    }


    /**
     * Gets the {@link NdRomSchemaSupport} extracted for the rules project
     * being deployed from the repository.
     * 
     * @return {@link NdRomSchemaSupport} containing schema and class information
     *     for the rules project being deployed.
     * @see NdRomSchemaSupport
     */
    public NdRomSchemaSupport getSchemaSupport() {
	return(schemaSupport);
    }

    
    /**
     * Sets the {@link NdRomSchemaSupport} for the rules project being
     * deployed.
     * 
     * @param schemaSupport
     * @see NdRomSchemaSupport
     */
    public void setSchemaSupport(NdRomSchemaSupport schemaSupport) {
	this.schemaSupport = schemaSupport;
    }

    
    /**
     * Gets the vendor-specific entity extractor for the vendor whose code is 
     * being deployed.
     * 
     * @return
     */
    public NdPromEntityExtractor getEntityExtractor() {
	return(entityExtractor);
    }

    
    /**
     * Removes any illegal characters from a filename String and 
     * return a legal filename String.
     * 
     * @param filename String that may or may not be a legal filename String.
     * @return String that is a legal filename.
     */
    public String makeFileNameValid(String filename) {
	StringBuffer newFilenameSB = new StringBuffer("");
	char[] charArray = filename.toCharArray();
	// Java identifier characters are kept, each run of whitespace becomes
	// a single "_", and all other characters are dropped.
	boolean skipExtraWhiteSpace = false; // Skip consecutive spaces.
	
	for(int i=0; i<charArray.length; i++) {
	    if(Character.isJavaIdentifierPart(charArray[i])) {
		skipExtraWhiteSpace = false;
		newFilenameSB.append(charArray[i]);
	    } else if(Character.isWhitespace(charArray[i]) && !skipExtraWhiteSpace) {
		skipExtraWhiteSpace = true;
		newFilenameSB.append("_");
	    }
	}
	return(newFilenameSB.toString());
    }
    
    
    /**
     * Sets the {@link NdPromEntityExtractor} based on the vendor whose
     * class will be deployed.
     * 
     * @param entityExtractor
     * @see NdPromEntityExtractor
     */
    public void setEntityExtractor(NdPromEntityExtractor entityExtractor) {
	this.entityExtractor = entityExtractor;
    }
}
