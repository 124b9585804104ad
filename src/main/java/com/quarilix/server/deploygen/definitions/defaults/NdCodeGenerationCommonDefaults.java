/*
 * Supplies the common code generation defaults. Some properties get fixed values, and file and
 * package names are built from the rule server name of the context's deployment definition, or
 * failing that from the rule service name. The COBOL options and serverConfigURL are marked as not
 * used, and serverConfigURL as not requiring a value. Properties it does not handle fall back to
 * the base behaviour, which yields null here because this class lists no valid values.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;

import java.util.Arrays;

public class NdCodeGenerationCommonDefaults extends NdConfigDefinitionDefaultsImpl {
	/**
	 * None of these constants is returned by getDefaultValue in this class.
	 */
	public static final String DEFAULT_PROGRAM_NAME = "CBLPGM";
	public static final String DEFAULT_MAX_STRING_LENGTH = "500";
	public static final String DEFAULT_SUBPROGRAM_PREFIX = "BA";
	public static final String DEFAULT_LINE_LIMIT = "100000";	
	public static final String DEFAULT_COPYBOOK_PREFIX = "CBL";
	private static final String emptyValue = "";
	private static final String sourcePackagePrefix = "qd";
	private static final String dotSeparator = ".";
	
	public NdCodeGenerationCommonDefaults()
	{
	}
	
	@Override
	public String getDefaultValue(String propertyName, NdConfigDefaultsContext ctx) {		
		if ("classNamePrefix".equals(propertyName)) {
			// No class name prefix by default
			return emptyValue;
		} else if ("serverConfigFileName".equals(propertyName)) {
			// When neither name is known this branch falls through to super, so the result is null
			// rather than a bare ".server".
			String ruleServerOrRuleServiceName = getRuleServerOrServiceName(ctx);
			if (ruleServerOrRuleServiceName != null)
				return NdDeploymentUtil.makeFileNameValid(ruleServerOrRuleServiceName) + dotSeparator + "server";
		} else if ("sourcePackageName".equals(propertyName)) {
			// Package name derived from the rule server or rule service name, prefixed with "qd"
			String ruleServerOrRuleServiceName = getRuleServerOrServiceName(ctx);
			// The prefix is joined with no separator, so the result is "qd" directly followed by
			// whatever makeNameValidForJava returns for the name.
			if (ruleServerOrRuleServiceName != null)
				return sourcePackagePrefix + NdDeploymentUtil.makeNameValidForJava(ruleServerOrRuleServiceName);
		} else if ("dllName".equals(propertyName)) {
	            String ruleServerOrRuleServiceName = getRuleServerOrServiceName(ctx);
	            // The name is passed through makeFileNameValid here; rule server "Loans" gives
	            // "Loans.dll".
	            if (ruleServerOrRuleServiceName != null)
	            	return NdDeploymentUtil.makeFileNameValid(ruleServerOrRuleServiceName) + dotSeparator + "dll";
	    } else if ("webServiceWsdlFileName".equals(propertyName)) {
		    String ruleServerOrRuleServiceName = getRuleServerOrServiceName(ctx);
		    if (ruleServerOrRuleServiceName != null)
		    	return NdDeploymentUtil.makeFileNameValid(ruleServerOrRuleServiceName) + dotSeparator + "wsdl";
        } else if ("keepGeneratedFiles".equals(propertyName)) {
        	// This defaults to false
        	return Boolean.FALSE.toString();
        } else if ("usingDebugLogger".equals(propertyName)) {
            // This defaults to false
            return Boolean.FALSE.toString();
        } else if ("appStartedOnInit".equals(propertyName)) {
            // This defaults to false
            return Boolean.FALSE.toString();
        }
      
		return super.getDefaultValue(propertyName, ctx);
	}
	
	/**
	 * The rule server name takes precedence. The rule service name is used only when there is no
	 * deployment definition or its rule server name is null. The context must be an
	 * NdDeploymentConfigDefaultsContext or the cast throws.
	 */
	private String getRuleServerOrServiceName(NdConfigDefaultsContext ctx) {
		String ruleServiceOrServerName = null;
		NdDeploymentConfigDefaultsContext deployCtx = (NdDeploymentConfigDefaultsContext) ctx;
		NdDeploymentDefinition deploymentDefinition = deployCtx.getDeploymentDefinition();
		if (deploymentDefinition != null)
			ruleServiceOrServerName = deploymentDefinition.getRuleServerName();
		if (ruleServiceOrServerName == null) {
			NdRuleServiceDefinition ruleServiceDefinition = deployCtx.getRuleServiceDefinition();
			if (ruleServiceDefinition != null)
				ruleServiceOrServerName = ruleServiceDefinition.getRuleServiceName();
		}
		
		return ruleServiceOrServerName;
	}
	
	@Override
	public Boolean uses(String key, NdConfigDefaultsContext context) {
	    // binarySearch gives a correct answer only if COBOL_OPTIONS is sorted in natural String
	    // order; an unsorted array can make a COBOL option count as used.
	    if (Arrays.binarySearch(NdCodeGenerationOptions.COBOL_OPTIONS, key) >= 0)
	            return Boolean.FALSE;
		if ("serverConfigURL".equals(key))
			return Boolean.FALSE;
		return Boolean.TRUE;
	}
	
	@Override
	public Boolean requiresValue(String key, NdConfigDefaultsContext context) {
		// Other keys return null from super, which leaves the decision to other sources; a chain
		// in which no source answers treats them as required.
		if ("serverConfigURL".equals(key))
			return Boolean.FALSE;
		return super.requiresValue(key, context);
	}
}
