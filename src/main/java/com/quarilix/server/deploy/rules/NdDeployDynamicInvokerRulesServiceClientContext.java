package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.rules.NdRulesServiceAgent;

/**
 * This implementation of <code>NdDeployRulesServiceClientContext</code>
 * supports deployed dynamic entry points.
 * A service client context for services that specify an entry point
 * using an ordinal index.
 */
public class NdDeployDynamicInvokerRulesServiceClientContext extends
    NdDeployInvokerRulesServiceClientContext {

    /**
     * Class constructor.
     * 
     * @param factory service client context factory
     * @param context context of first invocation in class
     */
    public NdDeployDynamicInvokerRulesServiceClientContext(
        NdServiceClientContextFactory factory,
        String context) {
        super(factory, context);
    }

    /**
     * Gets the service entry point configuration for this invocation.
     * 
     * @param factory deployment service factory
     * @param exeContext execution context
     * @return deployed entry point configuration
     * @throws NdServiceSessionException service session problem
     */
    @Override
    protected NdDeployRulesServiceEntryPointConfig getServiceEntryPointConfig(
        NdDeployRulesServiceClientContextFactory factory,
        NdServiceExecContext exeContext) throws NdServiceSessionException {
        // Index 0 is always requested, so this context only ever uses the first deployed entry
        // point configuration.
        NdDeployRulesServiceEntryPointConfig config = factory
            .getDeployRulesServiceEntryPointConfig(0);

        // A missing configuration is raised as a session exception, so this method never returns
        // null.
        if (config == null) {
            throw new NdServiceSessionException (exeContext,
                NdStrings.formatArgs ("NoSuchEntryPoint", null));
        }

        return config;
    }

    /**
     * Initializes the object that invokes the service entry point.
     * 
     * <p>The entry point is first looked up as an SRL rule set and,
     * failing that, as an SRL function.
     * 
     * @param context service execution context
     * @param serviceController string representation of service's controller
     *            name; may be <code>null</code> if there is no controller
     *            associated with the service
     * @param args arguments supplied to the entry point; may be
     *            <code>null</code>
     * @return service invoker, or <code>null</code> if there is no
     *             entry point id
     * @throws NdServiceSessionException the invoker could not be created
     */
    @Override
    protected NdDeployRulesServiceSrlInvoker createServiceSrlInvoker(
        NdServiceExecContext context,
        String serviceController,
        Object [] args)
        throws NdServiceSessionException {
        NdDeployRulesServiceSrlInvoker invoker = null;
        String invokerSpec = getServiceEntryPointId ();

        // With no entry point id, no invoker is created and null is returned rather than an
        // exception being thrown.
        if (invokerSpec == null) {
            return invoker;
        }

        NdExternalTypeDescriptor[] argTypes = null;

        // When args is null, argTypes stays null and the lookups below proceed without argument
        // types.
        if (args != null) {
            NdRulesServiceAgent agent  = (NdRulesServiceAgent)
                context.getServiceAgent();
            argTypes = new NdExternalTypeDescriptor [args.length];

            // Each argument's type comes from its runtime value through the agent's value mapper.
            // It must pass the accessibility check before any lookup is attempted, and argTypes[i]
            // always matches args[i].
            for (int xx = 0; xx < args.length; xx++) {
                argTypes [xx] = agent.getServiceAgentValueMapper()
                    .getInternalTypeDescriptor(
                        agent.getServiceAgentExecutionContext(),
                        args [xx]);
                ensureTypeIsAccessible (context, argTypes [xx]);
            }
        }

        try {
            invoker = createServiceSrlFunctionalInvoker(
                context, invokerSpec, NdRuleSet.class, argTypes, args);

            // The rule set lookup takes precedence, and the function is tried only if no rule set
            // matched. If neither matches, the invoker is still null.
            if (invoker == null) {
                invoker = createServiceSrlFunctionalInvoker(
                    context, invokerSpec, NdFunction.class, argTypes, args);
            }
        } catch (RuntimeException ex) {
            // Runtime failures from either lookup are wrapped, so callers only see
            // NdServiceSessionException.
            throw new NdServiceSessionException(context, ex);            
        }

        return invoker;
    }
}
