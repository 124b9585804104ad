/*
 * Builds new rule service, deployment and system definitions that share the environment manager
 * given at construction, and sets on each the one name it needs: the rule service name or the
 * deployment environment name. The overloads that take an environment only pass on its name, so
 * both paths give the same result.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

public class NdConfigDefinitionFactory
{
   private NdDeploymentEnvironmentMgr environmentMgr;

   public NdConfigDefinitionFactory(NdDeploymentEnvironmentMgr i_envMgr)
   {
      environmentMgr = i_envMgr;
   }

   public NdDeploymentEnvironmentMgr getEnvironmentMgr()
   {
      return environmentMgr;
   }

   public NdRuleServiceDefinition createRuleServiceDefinition(String i_sName)
   {
      NdRuleServiceDefinition v_defRS = new NdRuleServiceDefinition(environmentMgr,null);
      v_defRS.setRuleServiceName( i_sName );

      return v_defRS;
   }

   /**
    * Same as the string overload with the environment's name; a null environment throws
    * NullPointerException.
    */
   public NdDeploymentDefinition createDeploymentDefinition(NdDeploymentEnvironment i_environment)
   {
      return createDeploymentDefinition( i_environment.getName() );
   }

   public NdSystemDefinition createSystemDefinition(NdDeploymentEnvironment i_environment)
   {
      return createSystemDefinition( i_environment.getName() );
   }

   public NdDeploymentDefinition createDeploymentDefinition(String i_sEnvironmentName)
   {
      NdDeploymentDefinition v_defDeployment = new NdDeploymentDefinition(environmentMgr,null);
      v_defDeployment.setDeploymentEnvironment( i_sEnvironmentName );

      return v_defDeployment;
   }

   public NdSystemDefinition createSystemDefinition(String i_sEnvironmentName)
   {
      NdSystemDefinition v_defSystem = new NdSystemDefinition(environmentMgr,null);
      v_defSystem.setDeploymentEnvironment( i_sEnvironmentName );

      return v_defSystem;
   }
}
