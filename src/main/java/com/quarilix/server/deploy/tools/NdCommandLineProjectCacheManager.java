package com.quarilix.server.deploy.tools;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerProjectCompiler;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdMutexManager;
import com.quarilix.util.NdAdvancedCommandLineUtil;
import com.quarilix.util.NdCommandLineUtil;
import com.quarilix.util.NdSerializationException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * This command-line utility provides access to a
 * <code>NdProjectCacheManager</code>.
 * It can be used to list project IDs, compile a cache of project
 * artifacts for the services of a server configuration or delete the cache
 * for a particular project ID.
 */
public class NdCommandLineProjectCacheManager extends NdCommandLineUtil {

    /** Entry point.
     */
    public static void main(String[] args) throws Exception {
        NdCommandLineProjectCacheManager testRunner;

        testRunner = new NdCommandLineProjectCacheManager(args);
        testRunner.doExecute();
        
    }

    /** Constructor.
     * @param args the command-line arguments.
     */
    private NdCommandLineProjectCacheManager(String[] args) {
	super(args);
    } 


    /** Prints the command line usage for this command-line utility.
     */
    private void printUsage() {

        System.out.println(NdStrings.getMessage("NdCommandLineProjectCacheManagerUsage"));

        System.out.println();
		System.out.println(NdStrings.getMessage("NdCommandLineProjectCacheManagerArgs"));
		
    }

    
    
    /** Upon the execution of this code, we perform a specific series of 
     * operations.
     * The commandline arguments are parsed and the deployment manager
     * configuration is loaded.
     * Then the requested listing, deletion or compilation is performed
     * on the project cache.
     * @return Process error status. 0 for success.
     * */
    protected int execute() throws Exception {

        // check help request to print usage message
		if (hasArg("-help")) {
			// -help is checked before any other argument and exits with status 2, the same status
			// as the error paths.
			printUsage();
			System.exit(2);
		}

        //Obtain all command-line arguments into string[] to aid
        //parsing.
        String[] args = getArgs();

        //if no command line arguments have been specified,
        //the usage can be printed by default.
        if (args.length == 0) {
            printUsage();
            System.exit(2);
        }

        //Parse all arguments specified on command-line, into 
        //responding attributes for this class.
        parseArguments(args);
        
        //If -deploymentManager has not been specified, or the
        // argument for it is corrupt--print the usage message.
        if(deploymentManagerPath==null){
            printUsage();
            System.exit(2);
        }
				
        //If the deploymentManagerPath specified cannot be found, then
        //the process cannot continue, since we need its xml.
        if(!new File(deploymentManagerPath).exists()){
            // The file must exist before it is loaded. A missing file and an unloadable config
            // each end with status 2.
            printLine(NdStrings.getMessage("NoDMConfigFile"));
            System.exit(2);
        }

        //The deploymentManager config must be acquired from the
        //xml at the deploymentManagerPath location.
        deploymentManagerConfig =
            NdDeploymentManager.getConfig(deploymentManagerPath);
        
        //If the deploymentManagerConfig could not be derived from
        //the xml at the deploymentManagerPath,
        //then this process cannot continue.
        if(deploymentManagerConfig==null){
            printLine(NdStrings.getMessage("NoDMConfig"));
            System.exit(2);
        }
        
        //If Memory based project caching has not been enabled for 
        //the specified deploymentManagerConfig provided at 
        //deploymentManagerPath, then a cache store factory must exists.
        //If neither of these have been provided the 
        //process cannot continue.
        if (deploymentManagerConfig.getProjectCacheStoreFactory() == null
                && !deploymentManagerConfig.isMemoryProjectCacheEnabled()) {
            // Either a store factory or memory caching must be configured. With memory caching
            // only, the cache manager gets a null store factory; with several factories, only the
            // first one is used.
            printLine(NdStrings.getMessage("NoCacheStoreFactory"));
            System.exit(2);
        }

        //Generate an NdProjectCacheManager.
        NdProjectCacheManager cacheManager =
            new NdProjectCacheManager(
                deploymentManagerConfig.getProjectCacheStoreFactory() ==
                    null ? null :
                    deploymentManagerConfig.getProjectCacheStoreFactory()[0],
                deploymentManagerConfig.isMemoryProjectCacheEnabled(),
                new NdDefaultExceptionListener());

        //If a listing of all project IDs is requested within the command-line
        //arguments,
        //then create the listing through a special internal method.
        if(listRequested){
            listProjectIds(cacheManager);

        //If a deletion of the cached objects of a particular
        //project ID is requested within the command-line args,
        //then a deletion can be initiated.
        } else if(deleteRequested){
            deleteProjectCache(cacheManager);

        //Handle a compilation request for a server configuration.
        }else if(compileRequested){
            compileServices(cacheManager);
        } else {
            //Command-line arguments are not sufficient.
            //Print the usage message...
            printUsage();
            System.exit(2);
        }
        // The unknown-id, missing-server-file and no-config paths print a message and still return
        // 0 here.
        return 0;
    }
    
    
    /**
     * Parses the arguments supplied by the command line.
     * @param args an array of command line arguments.
     */
    private void parseArguments(String[] args){
        //Now extract the values from the args.
        advancedArgs =
            new NdAdvancedCommandLineUtil(args);

        deploymentManagerPath =
            advancedArgs.getArgValue("-deploymentManager");

        //The deployMentManager path must be provided.
        if (deploymentManagerPath == null || deploymentManagerPath.trim().length() ==
            0) {
            // A path made only of whitespace is rejected the same way as a missing one.
            printUsage();
            System.exit(2);
        }
        // Because each branch returns or exits, -list is tested before -delete and -delete before
        // -compile, so at most one request flag ends up true. If none is given, all stay false and
        // execute prints the usage.
        listRequested = advancedArgs.hasArg("-list");
        if (listRequested) {
            //Command list requests NdCommandLineProjectCacheManager accepts:
            // ( [-deploymentManager] <deploymentmanager path> [-list] )
            //A listing has been requested, these are the only valid arguments.
            //exactly 3 arguments are required
            if (args.length == 3){
                return ;
            }
            else{
                printUsage();
                System.exit(2);
            }
        }

        deleteRequested = advancedArgs.hasArg("-delete");
        deleteProjectId =
            advancedArgs.getArgValue("-delete");

        // Exactly four tokens are accepted, as in "-deploymentManager path -delete id". The id
        // must not be blank.
        if (deleteRequested) {
            //Command list requests NdCommandLineProjectCacheManager accepts:
            // ( [-deploymentManager] <deploymentmanager path> [-delete] <project_id> )
            //A deletion has been requested, these are the only valid arguments.
            //exactly 4 arguments are required
            if (args.length != 4 || deleteProjectId == null ||
                deleteProjectId.trim().length() == 0){
                printUsage();
                System.exit(2);
            }
            else
                return ;

        }

        compileRequested = advancedArgs.hasArg("-compile");
        // Exactly five tokens are accepted, as in "-deploymentManager path -compile -server path".
        // -compile takes no value, and the server path must not be blank.
        if (compileRequested) {
            //Command list requests NdCommandLineProjectCacheManager accepts:
            //( [-deploymentManager] <deploymentmanager path  [-compile] [-server] <server_path> )
            // A compilation have been requested.
            //exactly 5 arguments are required
            if (args.length != 5){
                printUsage();
                System.exit(2);}
            
            serverConfigPath = advancedArgs.getArgValue("-server");
            //Server path must be provided
            if (serverConfigPath == null || 
                serverConfigPath.trim().length() == 0){
                printUsage();
                System.exit(2);
            } 
            else{
                return ;
            }
        } 
    }

    /** List project Ids.
     */
    private void listProjectIds(NdProjectCacheManager cacheManager) {

        Iterator it;

        printBlankLine();
        printLine(NdStrings.getMessage("PIdsInCacheStore"));
        printBlankLine();
        
        // list the entries in the cache store
        it = cacheManager.getAllProjectIds();
        // Ids are printed in iterator order, one per line. An empty store prints only the heading
        // and blank lines.
        while (it.hasNext()){
            printLine((String) it.next());
        }
        printBlankLine();
    }


    /** Delete project cache.
     */
    private void deleteProjectCache(NdProjectCacheManager cacheManager)
        throws IOException {

        //Acquire the project ID whose cache is to be deleted.
        String selecId = deleteProjectId;

        //Make sure the selected project ID is valid.
        Iterator it = cacheManager.getAllProjectIds();
        // Ids are compared with equals, so the match is exact and case-sensitive. An unknown id
        // prints a message and deletes nothing.
        boolean validId = false;
        while(it.hasNext()){
            String id = (String) it.next();
            if(id.equals(selecId)){
                validId = true;
                break;
            }
        }
        
        if(!validId){
            printBlankLine();
            printText(NdStrings.getMessage("InvalidPId"));
            printBlankLine();
            return;
        }

        printBlankLine();
        printBlankLine();

        // delete an object from the cache store.
        cacheManager.deleteAllProjectCache(selecId);
        
        printBlankLine();
        printBlankLine();

    }

    
    /**
	 * Deletes and recompiles the cached project of each service defined
	 * in the server configuration.
	 * 
	 * @param cacheManager
	 *            the project cache manager to use.
	 */
    private void compileServices(NdProjectCacheManager cacheManager)
        throws IOException, NdServerException, NdDeploymentManagerException,
        NdResourceException, NdSerializationException, NdCompilationException,
        NoSuchMethodException, IllegalAccessException,
        InvocationTargetException, ClassNotFoundException,
        InstantiationException {

        // Retrieve the server to be cached.
        String serverXMLPath = serverConfigPath;
        // A missing server file prints a message and compiles nothing. An empty or absent service
        // list returns without any output.
        if (!new File(serverXMLPath).exists()) {
            printBlankLine();
            printLine(NdStrings.getMessage("NoServerConfigFile"));
            printBlankLine();
            return;
        }

        // A config of any other type makes this cast throw ClassCastException out of the method.
        NdDeployRulesServerConfig serverConfig =
            (NdDeployRulesServerConfig)
            NdLocalServer.getConfig(serverXMLPath);

        // if we can't get a config object, we can't continue
        if (serverConfig == null) {
            printBlankLine();
            printLine(NdStrings.getMessage("NoServerConfig"));
            printBlankLine();
            return;
        }

        // grab ALL the service configurations defined in the XML configuration.
        NdServiceConfig[] configs = serverConfig.getServiceConfig();

        // if we don't have any service configurations, we can't continue
        if (configs == null || configs.length == 0)
            return;

        // service by service
        for (int iconf = 0; iconf < configs.length; ++iconf) {
            // if this configuration contains a rules project loader factory
            // (or super), proceed. Otherwise, skip over it. A rules project
            // loader is the only way to obtain a project.
            NdRulesProjectLoaderFactory loaderFactory =
                findRulesProjectLoaderFactory(configs[iconf]);
            // A service with no usable loader factory is reported and skipped; the remaining
            // services are still compiled.
            if (loaderFactory == null) { // skip over!
                printText(NdStrings.getMessage("NoPLFactory"));
                printText(" ");
                printLine(configs[iconf].getName());
                printBlankLine();
            } else {
                // this is the project loader we will use to get the
                // serialized form of the project
                NdRulesProjectLoader loader =
                    loaderFactory.newRulesProjectLoader(deploymentManagerConfig);

                // get the project id for this loader, it is required for
                // both putting and getting
                String projectId = loader == null ? null : loader.getId();

                // project loader must be found for the compilation
                if (loader != null) {
                    printText(NdStrings.getMessage("DeletingService"));
                    printText(" ");
                    printLine(configs[iconf].getName());
                    printBlankLine();
                    // Each service's cache is deleted before that service is compiled. If the
                    // compile throws, that service is left without its cache entry and the
                    // remaining services are not processed.
                    cacheManager.deleteCache(projectId,
                                             configs[iconf]);

                    printBlankLine();
                    printBlankLine();

                    printText(NdStrings.getMessage("CompilingService"));
                    printText(" ");
                    printLine(configs[iconf].getName());
                    printBlankLine();

                    // The compiler takes this flag as an int: 1 when mapping all properties is
                    // enabled, otherwise 0.
                    int map = 0;
                    if (loaderFactory.isMapAllPropertiesEnabled() == true)
                        map = 1;

                    //Produce the relevant compilation.
                    NdDeploymentManagerProjectCompiler compiler =
                        new NdDeploymentManagerProjectCompiler();

                    // The compiler expects an array of cache managers; this one holds only the
                    // manager built in execute.
                    NdProjectCacheManager[] testProjectCacheManagerArray =
                        new NdProjectCacheManager[1];
                    testProjectCacheManagerArray[0] = cacheManager;
                    // All compilations share the static mutexManager.
                    compiler.getCompiledSerializedProject(map,
                                                          loader, configs[iconf],
                                                          serverConfig,
                                                          testProjectCacheManagerArray,
                                                          deploymentManagerConfig,
                                                          mutexManager,
                                                          null);

                    printBlankLine();
                    printBlankLine();

                } // if project loader exists for this service
            }
        } // for

        printBlankLine();
        printBlankLine();

    } // compile


    /*
     * Provide the rules project loader factory that corresponds to the
     * provided service configuration. If none can be found i.e. the service
     * doesn't provide any, or the factory itself provides none, return null.
     */
    private NdRulesProjectLoaderFactory findRulesProjectLoaderFactory(NdServiceConfig config)
        throws NdDeploymentManagerException {
        NdRulesProjectLoaderFactory loaderFactory;

        // Cannot handle non rules services
        if (!(config instanceof NdRulesServiceConfig)) {
            // Non-rules services yield null, and the caller reports and skips them.
            return null;
        }

        // if no rules service agent factory factory exists, can't do anything.
        NdRulesServiceAgentFactoryFactory agentFactoryFactory =
            ((NdRulesServiceConfig) config).getRulesServiceAgentFactoryFactory();
        if (agentFactoryFactory == null) {
            return null;
        }

        // if a rules project loader factory exists in the service
        // configuration, simply use that now.
        loaderFactory = agentFactoryFactory.getRulesProjectLoaderFactory();
        // Precedence is the service's own loader factory, then the innovator loader factory, then
        // a top-level factory matched by the serialized factory's id. The serialized factory
        // itself is never returned.
        if (loaderFactory != null) {
            return loaderFactory;
        }

        // still haven't got a loader factory, try the innovator
        // rules project loader.
        loaderFactory =
            agentFactoryFactory.getRulesProjectInnovatorLoaderFactory();
        if (loaderFactory != null) {
            return loaderFactory;
        }

        // if we haven't identified an appropriate project loader factory
        // from the service configuration, then try the serialized
        // rules project loader
        NdSerializedRulesProjectLoaderFactory serialFactory =
            agentFactoryFactory.getSerializedRulesProjectLoaderFactory();
        if (serialFactory == null) {
            return null;
        }

        // we got one. grab the id and try to find one with the same
        // id in the top level
        String id = serialFactory.getId();

        // The lookup uses deploymentManagerConfig, so execute must load it before compileServices
        // runs. The first top-level factory with an equal id wins.
        NdRulesProjectLoaderFactory[] loaderFactories =
            deploymentManagerConfig.getRulesProjectLoaderFactory();
        if (loaderFactories == null) {
            return null;
        }

        for (int i = 0; i < loaderFactories.length; i++) {
            if (id.equals(loaderFactories[i].getId())) {
                return loaderFactories[i];
            }
        }

        // failed to complete the full inheritance
        return null;
    }

    
    /**
     * The character string representing the Deployment Manager path
     */
    private String deploymentManagerPath;

    /**
     * The ND Deployment Manager configuration.
     */
    private NdDeploymentManagerConfig deploymentManagerConfig;

    /**
     * A listing of the project IDs in the cache store has been requested if this is true.
     */
    private boolean listRequested;
    
    /**
     * A deletion of the cached objects of a particular
     * project ID has been requested,
     * if this is true.
     */
    private boolean deleteRequested;

    /**
     * The project ID whose cache is to be deleted.
     */
    private String deleteProjectId;

    
    /**
     * A compilation of the projects of the server configuration's services
     * has been requested if this is true.
     */
    private boolean compileRequested;

    

    /**
     * XML server config path.
     */
    private String serverConfigPath;

    /**
     * The command-line argument utility used to parse the arguments.
     * */
    private NdAdvancedCommandLineUtil advancedArgs;
    
	/**
	 * One mutex manager exists per loaded class and is shared by every compilation in the process.
	 */
	private static final NdMutexManager mutexManager = new NdMutexManager();

}
