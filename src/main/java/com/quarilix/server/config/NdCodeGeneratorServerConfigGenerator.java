/*
 * Builds a deployable rules server configuration for one rules project and saves it to a file.
 * Callers first set the entry point, the functional entry point signature, the repository
 * connection arguments and any code generator options, then call createConfig, which reads that
 * state. createConfig wraps a stateless server and a local service manager around one rules
 * service built by createDeployRulesServiceConfig. That method opens a repository connection,
 * points the project loader at the project, describes the entry point, and copies the collected
 * options into a new option factory.
 */
package com.quarilix.server.config;

import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;

import java.util.Hashtable;
import java.util.Vector;

public class NdCodeGeneratorServerConfigGenerator
{

    public NdCodeGeneratorServerConfigGenerator()
    {
        // Options build up across calls and are never cleared, so a later createConfig includes
        // every option added so far.
        codeGeneratorOptions = new Vector();
    }


    /**
     * Only the last segment of projectPath names the server and the service. configFileName is
     * passed to save as the output destination.
     */
    public void createConfig(String projectPath, String configFileName)
        throws NdRepositoryFactoryException, NdServerException
    {
        NdDeployRulesServerConfig ndDeployRulesServerConfig = new NdDeployRulesServerConfig();
        // For example, "rules/Pricing" names the server "Pricing".
        ndDeployRulesServerConfig.setName(fileName(projectPath));
        NdServerFactory ndServerFactory = new NdServerFactory();
        ndServerFactory.setJavaName("com.quarilix.server.deploy.NdStatelessServer");
        ndDeployRulesServerConfig.setServerFactory(ndServerFactory);
        NdServiceManagerFactory ndServiceManagerFactory = new NdServiceManagerFactory();
        ndServiceManagerFactory.setJavaName("com.quarilix.server.local.NdLocalServiceManager");
        ndDeployRulesServerConfig.setServiceManagerFactory(ndServiceManagerFactory);
        NdDeployRulesServiceConfig ndDeployRulesServiceConfig = createDeployRulesServiceConfig(projectPath);
        // The server always gets exactly one service config.
        NdDeployRulesServiceConfig ndDeployRulesServiceConfigs[] = {
            ndDeployRulesServiceConfig
        };
        ndDeployRulesServerConfig.setDeployRulesServiceConfig(ndDeployRulesServiceConfigs);
        // The file is written only after the whole tree is built, so a failure earlier, such as in
        // the repository connection, never reaches the save.
        NdServerConfigWriter.getDefaultServerConfigWriter().save(configFileName, ndDeployRulesServerConfig);
    }


    /**
     * Each call appends a new option, even if the name repeats, and insertion order is kept.
     */
    public void addCodeGenOption(String name, String value, String type)
    {
        NdCodeGeneratorOption ndCodeGeneratorOption = new NdCodeGeneratorOption(name, value, type);
        codeGeneratorOptions.addElement(ndCodeGeneratorOption);
    }


    public void setEntryPointID(String s)
    {
        entryPointId = s;
    }


    public void setFunctionalEntryPoint(String s)
    {
        functionalEntryPoint = s;
    }


    public void setFunctionalEntryPointArgumentTypes(String argumentTypes[])
    {
        functionalEntryPointArgumentTypes = argumentTypes;
    }


    public void setFunctionalEntryPointReturnType(String s)
    {
        functionalEntryPointReturnType = s;
    }


    /**
     * Passed unchanged to NdRepositoryFactory.newRepositoryConnection during createConfig, so it
     * must be set before that call.
     */
    public void setRepositoryConnectionArgs(Hashtable hashtable)
    {
        repositoryConnectionArgs = hashtable;
    }


    private NdDeployRulesServiceConfig createDeployRulesServiceConfig(String projectPath)
        throws NdRepositoryFactoryException
    {
        NdDeployRulesServiceConfig ndDeployRulesServiceConfig = new NdDeployRulesServiceConfig();
        ndDeployRulesServiceConfig.setName(fileName(projectPath));
        NdRulesServiceAgentFactoryFactory ndRulesServiceAgentFactoryFactory = new NdRulesServiceAgentFactoryFactory();
        ndRulesServiceAgentFactoryFactory.setJavaName("com.quarilix.server.rules.NdScriptRulesServiceAgentFactory");
        NdRulesProjectInnovatorLoaderFactory ndRulesProjectInnovatorLoaderFactory = new NdRulesProjectInnovatorLoaderFactory();
        NdInnovatorRepositoryAccessorFactory ndInnovatorRepositoryAccessorFactory = new NdInnovatorRepositoryAccessorFactory();
        // The repository connection is opened here, while the configuration is generated. It is
        // cast to NdWorkspaceConnection, so a connection of another type throws
        // ClassCastException.
        ndInnovatorRepositoryAccessorFactory.setWorkspaceConnection((NdWorkspaceConnection)NdRepositoryFactory.newRepositoryConnection(repositoryConnectionArgs));
        ndRulesProjectInnovatorLoaderFactory.setInnovatorRepositoryAccessorFactory(ndInnovatorRepositoryAccessorFactory);
        // The project gets the full path, unlike the names, which use only its last segment.
        ndRulesProjectInnovatorLoaderFactory.setProject(projectPath);
        ndRulesServiceAgentFactoryFactory.setRulesProjectInnovatorLoaderFactory(ndRulesProjectInnovatorLoaderFactory);
        ndDeployRulesServiceConfig.setRulesServiceAgentFactoryFactory(ndRulesServiceAgentFactoryFactory);
        NdDeployRulesServiceClientContextFactory ndDeployRulesServiceClientContextFactory = new NdDeployRulesServiceClientContextFactory();
        ndDeployRulesServiceClientContextFactory.setJavaName("com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext");
        NdDeployRulesServiceEntryPointConfig ndDeployRulesServiceEntryPointConfig = new NdDeployRulesServiceEntryPointConfig();
        ndDeployRulesServiceEntryPointConfig.setEntryPointId(entryPointId);
        NdSrlInvocationFunctional ndSrlInvocationFunctional = new NdSrlInvocationFunctional();
        ndSrlInvocationFunctional.setSrlName(functionalEntryPoint);
        ndSrlInvocationFunctional.setSrlReturnType(functionalEntryPointReturnType);
        ndSrlInvocationFunctional.setSrlArgumentType(functionalEntryPointArgumentTypes);
        ndDeployRulesServiceEntryPointConfig.setSrlInvocationFunctional(ndSrlInvocationFunctional);
        // The single entry point goes into slot 0 of the client context factory.
        ndDeployRulesServiceClientContextFactory.setDeployRulesServiceEntryPointConfig(0, ndDeployRulesServiceEntryPointConfig);
        ndDeployRulesServiceConfig.setDeployRulesServiceClientContextFactory(ndDeployRulesServiceClientContextFactory);
        NdServiceAgentReloaderFactory ndServiceAgentReloaderFactory = new NdServiceAgentReloaderFactory();
        ndServiceAgentReloaderFactory.setJavaName("com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread");
        ndDeployRulesServiceConfig.setServiceAgentReloaderFactory(ndServiceAgentReloaderFactory);
        NdServiceAgentResetterFactory ndServiceAgentResetterFactory = new NdServiceAgentResetterFactory();
        ndServiceAgentResetterFactory.setJavaName("com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread");
        ndDeployRulesServiceConfig.setServiceAgentResetterFactory(ndServiceAgentResetterFactory);
        NdServiceCodeGeneratorConfig ndServiceCodeGeneratorConfig = new NdServiceCodeGeneratorConfig();
        // A new option factory with the default option class; its option array is filled below.
        ndServiceCodeGeneratorConfig.setCodeGeneratorOptionFactory(new NdCodeGeneratorOptionFactory());
        ndDeployRulesServiceConfig.setServiceCodeGeneratorConfig(ndServiceCodeGeneratorConfig);
        // copyInto keeps insertion order. With no options added, the array has length zero rather
        // than being null.
        NdCodeGeneratorOption ndCodeGeneratorOption[] = new NdCodeGeneratorOption[codeGeneratorOptions.size()];
        codeGeneratorOptions.copyInto(ndCodeGeneratorOption);
        ndServiceCodeGeneratorConfig.getCodeGeneratorOptionFactory().setCodeGeneratorOption(ndCodeGeneratorOption);
        // The agent count of 10 and the reinitialize recycle policy are fixed here and cannot be
        // changed through this class.
        ndDeployRulesServiceConfig.setNumAgents(10);
        ndDeployRulesServiceConfig.setRecyclePolicy(NdRulesServiceConfig.RECYCLE_REINITIALIZE);
        return ndDeployRulesServiceConfig;
    }


    // Returns the last path segment, accepting both '/' and '\' as separators.
    private String fileName(String s)
    {
        // Example: for "a\b/c\d", lastIndexOf("/") is 3 and lastIndexOf("\\") is 5, so i becomes 5
        // and the result is "d". With no separator, i stays -1 and the whole string is returned. A
        // trailing separator gives an empty name.
        int i = s.lastIndexOf("/");
        if(i < s.lastIndexOf("\\"))
            i = s.lastIndexOf("\\");
        return s.substring(i + 1);
    }

    /**
     * The entry point settings are copied into the configuration as they are, so any left unset go
     * in as null.
     */
    private String entryPointId;
    private String functionalEntryPoint;
    private String functionalEntryPointArgumentTypes[];
    private String functionalEntryPointReturnType;
    private Hashtable repositoryConnectionArgs;
    private Vector codeGeneratorOptions;
}
