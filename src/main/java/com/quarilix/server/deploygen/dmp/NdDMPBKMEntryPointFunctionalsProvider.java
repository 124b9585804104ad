/*
 * Narrows the base entry-point functional filter: a functional must take at least one parameter,
 * and every type it uses must be one of the two accepted Java descriptor kinds and be neither void
 * nor an array, whatever the deployment environment. The type checks reach isTypeAllowed through
 * the base class's isAllowedFunctional.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;

public class NdDMPBKMEntryPointFunctionalsProvider extends NdDMPEntryPointFunctionalsProvider {

	/**
	 * Replaces the environment-based check of the base class, and deploymentEnvironment is
	 * ignored. Only the two descriptor kinds tested by instanceof pass the first step.
	 */
	protected boolean isTypeAllowed( NdExternalTypeDescriptor typeDescriptor, String deploymentEnvironment ) {
		boolean isAllowed = typeDescriptor instanceof NdAdvisorExternalJavaTypeDescriptor || typeDescriptor instanceof NdPrimitiveJavaTypeDescriptor;

		if ( isAllowed ) {
			// Void is rejected here too because the base class resolves a parameter with no
			// generic type to the void descriptor.
			if ( NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.equals( typeDescriptor ) ) {
				isAllowed = false;
			}
			else if ( ( (NdExternalJavaType)typeDescriptor ).getJavaClass().isArray() ) {
				isAllowed = false;
			}
		}
		
		return isAllowed;
	}

	protected boolean isAllowedFunctional( NdProviderContext context, NdPromBomSupport bomSupport,
			NdPromSrlFunctional functional, NdUnresolvedContentHandler unresHandler ) {
		boolean returnValue;

		try {
			// Functionals without parameters are rejected before any type resolution. With one or
			// more parameters, the base class checks the return type and the parameter types.
			if ( functional.getSrlParameters().length < 1 ) {
				returnValue = false;
			}
			else {
				returnValue = super.isAllowedFunctional( context, bomSupport, functional, unresHandler );
			}
		}
		catch ( Exception e ) {
			NdPromProject project = context.getTemplateManager().getProject();
			NdRomException romException =
					e instanceof NdRomException ? (NdRomException)e : new NdRomException( e );
			project.sendProjectErrorEvent( new NdPromProjectErrorEvent( project, 0, romException ) );
			returnValue = false;
		}
		return returnValue;
	}

}
