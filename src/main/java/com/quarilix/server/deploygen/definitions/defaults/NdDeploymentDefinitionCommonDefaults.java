/*
 * Supplies default values, allowed-value lists and applicability flags for deployment definition
 * attributes, keyed by attribute name. Each of the three overrides walks an if/else chain on the
 * name. When no branch yields a value, it hands the request to the superclass, so unlisted
 * attributes keep their inherited behavior. getValidValues casts the context to
 * NdDeploymentConfigDefaultsContext for every attribute, while the other two methods cast it only
 * for attributes that read from it, so callers must pass that subtype. The pooling-policy default
 * and uses() work together: numRuleAgents applies only once the deployment definition's pooling
 * policy is FIXED.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentTemplatesMgr;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * <p>Title: NdDeploymentDefinitionCommonDefaults</p>
 * <p>Description: Define the default and allowed behaviors for base system deployment attributes.</p>
 */
public class NdDeploymentDefinitionCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
	//This is the common default class for the NdDeploymentDefinitionCommonDefaults attributes.
    
    private static final String defaultRuleAgentCount = "10";
    private static final String fixedRuleAgentPoolingPolicy = NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED.toString();
    private static final String statelessServerType = NdDeploymentConstants.ServerType.STATELESS.toString();
    
    /**
     * Boolean defaults are kept in their string form, "false", because every value this class
     * hands back is a String.
     */
    private static final String defaultThreaded = Boolean.FALSE.toString();
    private static final String defaultUsingAbsolutePath = Boolean.FALSE.toString();
    private static final String defaultPreserveVariableReferences = Boolean.FALSE.toString();
    private static final String defaultUsingSourceCodeConfig = Boolean.FALSE.toString();
    private static final String reinitializeRecyclePolicy = NdDeploymentConstants.RecyclePolicy.REINITIALIZE.toString();
    /**
     * Only "false" is allowed for threaded, which matches defaultThreaded, so the default passes
     * its own valid-value check.
     */
    private static final String[] threadedValidValues = new String[]{String.valueOf(false)};
    private static final String[] targetLanguageValidValues = new String[]{NdDeploymentConstants.TargetLanguage.JAVA.getName()};

	public NdDeploymentDefinitionCommonDefaults() {}
	
    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
    {
        // A null val after the chain means either no branch matched or a matched branch found
        // nothing; either way the lookup goes to the superclass.
        String val = null;
        if ("deploymentEnvironment".equals(attrName)) {
        	val = "Java";
        }
        else if ("recyclePolicy".equals(attrName)) {
            val = reinitializeRecyclePolicy;
        }
        else if ("ruleServerName".equals(attrName)) {
            // The rule server name defaults to the name of the rule service in the context. If
            // there is no rule service, or it has no name, val stays null and the superclass
            // default is used instead.
            NdRuleServiceDefinition ruleServiceDefinition = ((NdDeploymentConfigDefaultsContext) context).getRuleServiceDefinition();
            if (ruleServiceDefinition != null && ruleServiceDefinition.getRuleServiceName() != null) {
                val = ruleServiceDefinition.getRuleServiceName();
            }
        }
        else if ("targetLanguage".equals(attrName)) {
            val = NdDeploymentConstants.TargetLanguage.JAVA.toString();
        }
        else if ("clientType".equals(attrName)) {
        	val = "Java";
        }
        else if ("ruleAgentPoolingPolicy".equals(attrName)) {
            // The first matching branch wins, so the pooling default is DYNAMIC. With that
            // default, uses() reports numRuleAgents as not applicable until the policy is changed
            // to FIXED.
            val = NdDeploymentConstants.RuleAgentPoolingPolicy.DYNAMIC.toString();
        }
        else if ("usingSourceCodeConfig".equals(attrName)) {
        	val = defaultUsingSourceCodeConfig;
        }
        else if ("usingAbsolutePath".equals(attrName)) {
        	val = defaultUsingAbsolutePath;
        }
        else if ("isPreserveVariableReferencesEnabled".equals(attrName)) {
            val = defaultPreserveVariableReferences;
        }
        else if ("threaded".equals(attrName)) {
        	val = defaultThreaded;
        }
        else if("serverType".equals(attrName)) {
        	val = statelessServerType;
        }
        else if("recyclePolicy".equals(attrName)) {
        	val = NdDeploymentConstants.RecyclePolicy.REINITIALIZE.toString();
        }
        else if("ruleAgentPoolingPolicy".equals(attrName)) {
        	val = fixedRuleAgentPoolingPolicy;
        }
        else if("numRuleAgents".equals(attrName)) {
        	
        	// The agent count default of "10" is returned under any policy; whether it matters is
        	// decided separately by uses().
        	val = defaultRuleAgentCount;
        	
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);
        
        return val;
    }
    

    @Override
    public String[] getValidValues(String attrName, NdConfigDefaultsContext context) {
        String[] vals = null;
        // The cast runs before any branch, so even attributes handled by the superclass require an
        // NdDeploymentConfigDefaultsContext here.
        final NdDeploymentConfigDefaultsContext deploymentConfigDefaultsContext = (NdDeploymentConfigDefaultsContext) context;
        if ("serverType".equals(attrName)) {
        	vals = NdDeploymentConstants.ServerType.ALL_SERVER_TYPES;
        }
        else if ("threaded".equals(attrName)) {
          vals = threadedValidValues;
        }
        else if("ruleAgentPoolingPolicy".equals(attrName)){
            vals = NdDeploymentConstants.RuleAgentPoolingPolicy.ALL_POLICIES;
        }
        else if ("recyclePolicy".equals(attrName)) {
            vals = NdDeploymentConstants.RecyclePolicy.ALL_POLICIES;
        }
        else if ("targetLanguage".equals(attrName)) {
            vals = targetLanguageValidValues;
        }
        else if ("clientType".equals(attrName)) {
            // Client types come from the templates manager for the current deployment definition.
            // Its checked NdServerException is rethrown unchecked because the overridden signature
            // declares no checked exceptions.
            try{
                return NdDeploymentTemplatesMgr.getClientTypeList(deploymentConfigDefaultsContext.getDeploymentDefinition());
            }
            catch(NdServerException se){
                throw new NdWrappedRuntimeException(se);
            }
        }
        else if ("deploymentEnvironment".equals(attrName)) {
            // This branch returns directly, so whatever the environment manager reports, even
            // null, is not replaced by the superclass list.
            return deploymentConfigDefaultsContext.getEnvironmentMgr().getSupportedEnvironments();
        }
        
        //Call super() for any attributes not already set above
        if (vals == null) return super.getValidValues(attrName,context);
        
        return vals;
    }

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        // numRuleAgents is used only when the deployment definition's pooling policy is FIXED.
        // With no deployment definition it falls through and counts as used, like every other
        // attribute.
        if ("numRuleAgents".equals(attrName)){
            NdDeploymentDefinition deployDef = ((NdDeploymentConfigDefaultsContext)context).getDeploymentDefinition();
            if (deployDef != null){
                return NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED.equals(deployDef.getRuleAgentPoolingPolicyEnum()) ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

}
