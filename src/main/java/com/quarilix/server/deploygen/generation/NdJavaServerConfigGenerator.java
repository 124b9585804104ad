/*
 * Sets the server factory class name for Java client deployments after the base server
 * configuration is built. For every server type except synchronous stateful, the name is the class
 * name prefix plus "Server", qualified by the source package when one is set. For one specific
 * client type, stateless and stateful servers instead get fixed platform classes. When the system
 * definition names either of two vendor values, the name is then overwritten with a bean class
 * built from the prefix, the config name and "Bean".
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * Subclass of NdServerConfigGenerator to override specialized aspects
 * for Java client deployment.
 * 
 */

public class NdJavaServerConfigGenerator extends NdServerConfigGenerator
{

    public NdJavaServerConfigGenerator(NdPromProject project, 
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, 
            NdSystemDefinition systemDefinition)
    {
        super( project, ruleServiceDefinition, deploymentDefinition, systemDefinition );
    } // end constructor
    
    /**
     * Performs Java client specific configuration.
     */
    @Override
    protected void initConfig(NdDeployRulesServerConfig config, NdDeploymentManagerConfig deploymentManagerConfig) throws
        NdDeploymentGenerationException 
    {   
        // Base configuration is built first; the code below only replaces the server factory's
        // class name.
        super.initConfig(config, deploymentManagerConfig);
        
        NdDeploymentDefinition deploymentDefinition = getDeploymentDefinition();
        // Synchronous stateful servers keep the name the base assigned at this step.
        if( deploymentDefinition.getServerTypeEnum() != NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL )
        {
            String prefix = deploymentDefinition.getCodeGenerationOptions().getClassNamePrefix()+"Server";
            String targetPackageName = deploymentDefinition.getCodeGenerationOptions().getSourcePackageName();
            if( (targetPackageName != null) && ( targetPackageName.length() > 0 )) 
            {
                // Example: prefix "Loan" and package "app.gen" give "app.gen.LoanServer"; an empty
                // or null package leaves "LoanServer".
                prefix = targetPackageName + "." + prefix;
            }
            
            // For this client type, stateless and stateful map to fixed server classes, and any
            // other type leaves the base value. Every other client type gets the generated prefix
            // name.
            if ( deploymentDefinition.getClientType().equals("Spring_5_3_9"))
            {
                NdDeploymentConstants.ServerType serverTypeEnum = deploymentDefinition.getServerTypeEnum();
                if (serverTypeEnum == NdDeploymentConstants.ServerType.STATELESS)
                    config.getServerFactory().setJavaName("com.quarilix.server.deploy.NdStatelessServer" );
                else if (serverTypeEnum == NdDeploymentConstants.ServerType.STATEFUL)
                    config.getServerFactory().setJavaName("com.quarilix.server.deploy.NdAsynchronousStatefulServer" );
                else if( serverTypeEnum == NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL)
                    config.getServerFactory().setJavaName(prefix);
            }
            else
            {
                config.getServerFactory().setJavaName(prefix);
            }
        } // end if

        NdSystemDefinition systemDefinition = getSystemDefinition();
        // Runs after the block above and overrides its result for any server type, synchronous
        // stateful included.
        if(systemDefinition != null && ("Spring_2_5_6".equals(
                systemDefinition.getVendor()) ||
                "Spring_3_0_2".equals(
                        systemDefinition.getVendor())))
        {
            String offering = deploymentDefinition.getCodeGenerationOptions().getClassNamePrefix();
            String name = config.getName();
            String beanName = name+"Bean";
            beanName = offering + beanName;
            
            // Example: prefix "Loan" and config name "Quote" give "LoanQuoteBean". That name is
            // made file-name valid before the package is prepended, giving
            // "app.gen.LoanQuoteBean".
            beanName = NdDeploymentUtil.makeFileNameValid(beanName);
            String targetPackageName = deploymentDefinition.getCodeGenerationOptions().getSourcePackageName();
            if( (targetPackageName != null) && ( targetPackageName.length() > 0 )) 
            {
                beanName = targetPackageName + "." + beanName;
            }
        	config.getServerFactory().setJavaName(beanName);
        }
        
    } // end initConfig
    
} // end class NdJavaServerConfigGenerator
