package com.quarilix.server.deploy.tools;

import com.quarilix.security.NdPrivilegedExceptionAction;

/**
 * Loads the rules project with the class loading context held by the enclosing action.
 */
class NdAdvisorProjectCompiler$1$1 implements NdPrivilegedExceptionAction
{
	final NdAdvisorProjectCompiler$1 outer;
	
	NdAdvisorProjectCompiler$1$1(NdAdvisorProjectCompiler$1 outerAction)
	{
		this.outer = outerAction;
	}
	
	/**
	 * The result is returned as is, with no null check.
	 */
	public Object run()
	{
		return this.outer.projectLoader.getRulesProject(this.outer.classLoadingContext);
	}
}
