/*
 * Wraps a rules project load in a privileged call: run has the stored context doPrivileged an
 * NdAdvisorProjectCompilerProjectLoad, which reads projectLoader and classLoadingContext back from
 * this object.
 */
package com.quarilix.server.deploy.tools;

import com.quarilix.security.NdPrivilegedActionContext;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.util.NdClassLoadingContext;

import java.security.PrivilegedExceptionAction;

/**
 * Runs the project load inside context.doPrivileged. The captured fields are fixed at construction
 * and read by NdAdvisorProjectCompilerProjectLoad.
 */
class NdAdvisorProjectCompilerPrivilegedLoad
	implements PrivilegedExceptionAction
{
	final NdPrivilegedActionContext context;
	final NdRulesProjectLoader projectLoader;
	final NdClassLoadingContext classLoadingContext;
	final NdAdvisorProjectCompiler compiler;
	
	NdAdvisorProjectCompilerPrivilegedLoad(NdAdvisorProjectCompiler compiler, NdPrivilegedActionContext context,
			NdRulesProjectLoader loader, NdClassLoadingContext classLoadingContext)
	{
		this.compiler = compiler;
		this.context = context;
		this.projectLoader = loader;
		this.classLoadingContext = classLoadingContext;
	}
	
	@Override
	public Object run()
			throws Exception
	{
		// The inner action gets this object itself, so it reads the fields set in the constructor,
		// and run returns whatever doPrivileged returns.
		return this.context.doPrivileged(new NdAdvisorProjectCompilerProjectLoad(this));
	}
}
