/*
 * Decides which rule functionals may serve as entry points in the current deployment environment.
 * isAllowedFunctional gets the environment from NdDMPDeploymentDefinitionSupport, resolves the
 * return type and then each parameter type through getTypeDescriptor, and checks each of them with
 * isTypeAllowed, which subclasses can override. Any failure is sent to the project as an error
 * event and the functional is excluded.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.provider.NdPromFunctionalsProvider;

public class NdDMPEntryPointFunctionalsProvider extends NdPromFunctionalsProvider {

	/**
	 * A null generic type maps to the void descriptor. Otherwise the type is converted to a string
	 * and resolved through the BOM support.
	 */
	protected NdExternalTypeDescriptor getTypeDescriptor( NdPromBomSupport bomSupport, NdPromSrlGenericType srlGenericType, NdUnresolvedContentHandler unresHandler ) throws NdRomException {
		NdExternalTypeDescriptor typeDescriptor;
		if ( srlGenericType != null ) {
			String srlTypeStr = NdPromSrlGenericTypeContentUtil.convertToString( srlGenericType, unresHandler );
			typeDescriptor = bomSupport.getTypeDescriptor( srlTypeStr );
		}
		else {
			typeDescriptor = NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID;
		}
		return typeDescriptor;
	}

	/**
	 * Resolves the generic type first so that the descriptor overload, which subclasses may
	 * override, makes the decision.
	 */
	protected boolean isTypeAllowed( NdPromBomSupport bomSupport, NdPromSrlGenericType srlGenericType, String deploymentEnvironment, NdUnresolvedContentHandler unresHandler ) throws NdRomException {
		NdExternalTypeDescriptor typeDescriptor = getTypeDescriptor( bomSupport, srlGenericType, unresHandler );
		return isTypeAllowed( typeDescriptor, deploymentEnvironment );
	}

	/**
	 * Delegates to the rule service definition's per-environment rule for entry-point types.
	 */
	protected boolean isTypeAllowed( NdExternalTypeDescriptor typeDescriptor, String deploymentEnvironment ) {
		return NdRuleServiceDefinition.isSupportedEntryPointType( deploymentEnvironment, typeDescriptor );
	}

	protected boolean isAllowedFunctional( NdProviderContext context, NdPromBomSupport bomSupport,
			NdPromSrlFunctional functional, NdUnresolvedContentHandler unresHandler ) {
		boolean returnValue;

		try {
			// This throws when the project does not select exactly one deployment definition, and
			// the catch below handles it.
			String deploymentEnvironment = NdDMPDeploymentDefinitionSupport.getDeploymentEnvironment( context );
			NdExternalTypeDescriptor returnTypeDescriptor = getTypeDescriptor( bomSupport, functional.getSrlGenericType(), unresHandler );
			// A functional that returns nothing is never an entry point, and this early return
			// skips the parameter checks.
			if ( NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.equals( returnTypeDescriptor ) ) {
				return false;
			}
			returnValue = isTypeAllowed( returnTypeDescriptor, deploymentEnvironment );
			if ( returnValue ) {
				NdPromSrlParameter[] parameters = functional.getSrlParameters();
				// Stops at the first parameter that is not allowed. A functional with no
				// parameters passes on its return type alone.
				for ( int i = 0; i < parameters.length; i++ ) {
					returnValue = isTypeAllowed( bomSupport, parameters[i].getSrlGenericType(), deploymentEnvironment, unresHandler );
					if ( !returnValue ) {
						break;
					}
				}
			}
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
