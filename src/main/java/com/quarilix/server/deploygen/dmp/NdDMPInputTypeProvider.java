/*
 * Filters the classes offered by the base SRL classes provider down to those whose implementation
 * class is a supported entry-point type for the current deployment environment.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.provider.NdPromSrlClassesProvider;

public class NdDMPInputTypeProvider extends NdPromSrlClassesProvider {

	/**
	 * Looks up the cached environment and tests the class against it. Any exception, including an
	 * environment that cannot be determined, is reported as a project error event with code 0, and
	 * the class is excluded.
	 */
	protected boolean isClassAllowed( NdProviderContext context, NdExternalClass externalClass ) {
		boolean returnValue;
		try {
			String deploymentEnv = NdDMPDeploymentDefinitionSupport.getDeploymentEnvironment( context );
			returnValue = NdRuleServiceDefinition.isSupportedEntryPointType( deploymentEnv, externalClass.getImplementationClass() );
		}
		catch ( Exception e ) {
			NdPromProject project = context.getTemplateManager().getProject();
			NdRomException romException = 
				e instanceof NdRomException ? (NdRomException) e : new NdRomException( e );
			project.sendProjectErrorEvent( new NdPromProjectErrorEvent( project, 0, romException ) );
			returnValue = false;
		}
		return returnValue;
	}

}
