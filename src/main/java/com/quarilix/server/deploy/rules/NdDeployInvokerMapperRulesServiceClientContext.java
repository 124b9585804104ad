package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.rules.NdRulesServiceAgent;

/**
 * This implementation of <code>NdDeployRulesServiceClientContext</code>
 * supports deployed static entry points whose service arguments are
 * split into SRL functional arguments and mapper arguments.
 */
public class NdDeployInvokerMapperRulesServiceClientContext
    extends NdDeployInvokerRulesServiceClientContext {
    /**
     * External type descriptor for service results.
     */
    private static final NdExternalTypeDescriptor
        serviceInvocationResultType = NdAdvisorExternalJavaTypeDescriptor
        .createInstance (NdServiceInvocationResult.class);

    /**
     * Arguments passed to functional entry point invoker.
     */
    private Object [] functionalArgs;

    /**
     * Arguments passed to the mapper.
     */
    private Object [] mapperArgs;

    /**
     * Result extracted from the mapper.
     */
    private Object mapperServiceResult;

    /**
     * Result resulting from invoking the SRL functional function.
     */
    private Object functionalResult;
        
    /**
     * Class constructor.
     * 
     * @param factory service client context factory
     * @param context context of first invocation in class
     */
    public NdDeployInvokerMapperRulesServiceClientContext(
        NdServiceClientContextFactory factory,
        String context) {
        super(factory, context);
    }

    /**
     * Counts the number of SRL arguments for an object mapping function
     * declared in the specified entry point configuration.
     * 
     * @param config entry point configuration
     * @return number of SRL arguments 
     */
    private int countSrlArguments (NdDeployRulesServiceEntryPointConfig
        config) {
        // The SRL argument count is taken from the factory's initializer functional if present,
        // otherwise from its constructor argument types. With no factory, it comes from the
        // invocation functional.
        NdSrlArgumentsObjectFactory factory = config
            .getSrlArgumentsObjectFactory();
        String [] types = null;

        if (factory == null) {
            if (config.getSrlInvocationFunctional() != null) {
                types = config.getSrlInvocationFunctional()
                    .getSrlArgumentType ();
            }
        } else {
            NdSrlFunctional functional = factory
                .getSrlObjectInitializerFunctional();

            if (functional == null) {
                types = factory.getSrlConstructorArgumentType ();
            } else {
                types = functional.getSrlArgumentType ();
            }
        }

        // If no argument types are declared, the count is zero, which sends every service argument
        // to the mapper.
        if (types == null) {
            return 0;
        }

        return types.length;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void startInvocation(NdServiceExecContext exeContext) {
        super.startInvocation(exeContext);
        NdDeployRulesServiceEntryPointConfig config = null;

        try {
            // The checked exception is rethrown unchecked because startInvocation declares none.
            config = getServiceEntryPointConfig (exeContext);
        } catch (NdServiceSessionException ex) {
            throw new NdServiceSessionRuntimeException(exeContext, ex);
        }

        int numSrlArgs = countSrlArguments (config);
        Object [] serviceArgs = getServiceArgs ();

        // Service arguments are split by position, with the first numSrlArgs going to the
        // functional and the rest to the mapper. For example, 5 service arguments with 2 SRL
        // arguments give functionalArgs = args 0 to 1 and mapperArgs = args 2 to 4. On an exact
        // match the array is reused, mapperArgs stays null and no mapping is done.
        if (numSrlArgs == serviceArgs.length) {
            functionalArgs = serviceArgs;
            mapperArgs = null;
        } else if (numSrlArgs > serviceArgs.length) {
            throw new NdServiceSessionRuntimeException(exeContext,
                NdStrings.formatTwo ("InvalidNumberOfServiceArguments",
                    Integer.toString (numSrlArgs),
                    Integer.toString (serviceArgs.length)));
        } else {
            functionalArgs = new Object [numSrlArgs];

            for (int xx = 0; xx < numSrlArgs; xx++) {
                functionalArgs [xx] = serviceArgs [xx];
            }

            mapperArgs = new Object [serviceArgs.length - numSrlArgs];

            for (int xx = 0; xx < mapperArgs.length; xx++) {
                mapperArgs [xx] = serviceArgs [xx + numSrlArgs];
            }

            // Mapping runs only when at least one mapper argument exists.
            mapArguments (exeContext);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void terminateSession(NdServiceExecContext exeContext) {
        // Unmap the mapper arguments.

        unmapArguments (exeContext);
        if (mapperServiceResult != null) {
            releaseObject (exeContext, mapperServiceResult);
            mapperServiceResult = null;
        }
        if (functionalResult != null) {
            releaseObject (exeContext, functionalResult);
            functionalResult = null;
        }
        super.terminateSession(exeContext);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void cleanUpInvocation(NdServiceExecContext exeContext) {
        // Per-invocation fields are cleared so that nothing carries into the next invocation.
        // Unlike the superclass, only the last invocation is cleaned up. The mapper and functional
        // results stay, as the returned result may refer to them: the next
        // createServiceInvocationResult, or terminateSession, releases them.
        functionalArgs = null;
        mapperArgs = null;

        cleanUpLastInvocation(exeContext);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected Object [] getMapperArgs() {
        return mapperArgs;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected Object [] getFunctionalArgs() {
        return functionalArgs;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected Object createServiceInvocationResult(
        NdServiceExecContext exeContext,
        Object functionalResult) {
        Object retVal;

        // Results kept from the previous call are released before new ones are stored, so this
        // context holds at most one of each.
        if (mapperServiceResult != null) {
            releaseObject (exeContext, mapperServiceResult);
            mapperServiceResult = null;
        }

        if (this.functionalResult != null) {
            releaseObject (exeContext, this.functionalResult);
            this.functionalResult = null;
        }


        // When there are mapper arguments, the caller receives a structure combining the
        // functional result and the mapper result. Otherwise the functional result is returned
        // unchanged.
        if (mapperArgs != null) {
            // Extract the mapper result.

            mapperServiceResult = extractMapperServiceResult (exeContext);
            // The functional result is retained only on this path, so it is released on the next
            // call. In the else branch it is not retained.
            this.functionalResult = functionalResult;

            // Initialize a structure that contains the functional result
            // and the mapper result.

            NdServiceInvocationResult r = new NdServiceInvocationResult(
                this.functionalResult, mapperServiceResult);
            NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent)
                exeContext.getServiceAgent();
            NdExecutionContext context = serviceAgent
                .getServiceAgentExecutionContext();
            NdValueMapper mapper = serviceAgent
                .getServiceAgentValueMapper();
            // The type stays null unless the mapper is a deployment value mapper, in which case
            // the default deployment type for the result structure is used.
            Object type = null;

            // Be sure to accommodate deployment type descriptors.

            if (mapper instanceof NdDeploymentValueMapper) {
                type = ((NdDeploymentValueMapper) mapper)
                    .getDefaultDeploymentType (context.getClassLoadingContext(),
                        serviceInvocationResultType);
            }

            // Map the invocation result to an external value.

            boolean shouldEndNativeMappingContext = context
                .beginNativeMappingContext();

            // The native mapping context is ended in finally, passing back the flag from begin, so
            // a failed conversion cannot leave it open.
            try {
                retVal = mapper.internalValueToExternalValue(
                        context, r, type);
            } finally {
                context.endNativeMappingContext(shouldEndNativeMappingContext);
            }
        } else {
            retVal = functionalResult;
        }

        return retVal;
    }

    /**
     * Creates a mapping from Java type in a service agent's specified value
     * space to Java type in the service agent's internal value space.
     * 
     * @param exeContext execution context
     * @param inputs input arguments
     * @return mapping from Java type in a service agent's specified value
     *             space to Java type in the service agent's internal value space
     * @throws NdServiceSessionException problem retrieving type used in
     *             mapping
     */
    @Override
    protected Object getServiceMappingArgsInputObject (
        NdServiceExecContext exeContext,
        Object [] inputs)
        throws NdServiceSessionException {
        return getServiceObject (exeContext, inputs, true);
    }

    /**
     * Gets the Java type in the service agent's internal value space for the
     * input object mapping.
     * 
     * @param exeContext execution context
     * @param inputs input arguments
     * @return Java class mapping for input objects
     * @throws NdServiceSessionException problem retrieving type used in
     *             mapping
     */
    @Override
    protected String getServiceMappingArgsInputObjectMappingClass (
        NdServiceExecContext exeContext,
        Object [] inputs)
        throws NdServiceSessionException {
        return getServiceObjectMappingClass (exeContext, inputs,
            true);
    }
}
