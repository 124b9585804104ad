package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.deploygen.NdDeploymentUtil;

/**
 * implements the logic for template variables used when generating the implementation code for the JSON restful variant.
 */

public class NdQDeployerJsonRestfulFileGeneratorImpl extends NdQDeployerWebServiceFileGeneratorImpl
{
	/**
	 * The flag asks for the full name. webServiceClassName passes false for the short form.
	 */
	public String webServiceClassFullName()
	{
		return getClassOrInterfaceName("PrefixTitle.java", true);
	}

	public String webServiceClassName()
	{
		return getClassOrInterfaceName("PrefixTitle.java", false);
	}
	
	/*
	 * Method name must obey naming rules
	 */
	@Override
	public String invokeMethodName()
	{
		// The inherited name is adjusted so it is valid as a web service proxy method name.
		return NdDeploymentUtil.makeValidWebServiceProxyMethodName( super.invokeMethodName() );
	}
}
