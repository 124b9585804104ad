/*
 * Inner action for the privileged load: it fetches the rules project from the outer action's
 * projectLoader, using that action's classLoadingContext, and returns it.
 */
package com.quarilix.server.deploy.tools;

import com.quarilix.security.NdPrivilegedExceptionAction;

class NdAdvisorProjectCompilerProjectLoad implements NdPrivilegedExceptionAction
{
	final NdAdvisorProjectCompilerPrivilegedLoad outer;
	
	NdAdvisorProjectCompilerProjectLoad(NdAdvisorProjectCompilerPrivilegedLoad outerAction)
	{
		this.outer = outerAction;
	}
	
	public Object run()
	{
		return this.outer.projectLoader.getRulesProject(this.outer.classLoadingContext);
	}
}
