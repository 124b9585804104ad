package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdType;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdNullValueMapper;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExecutor;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.config.NdServiceClientContextFactory;

/**
 * This implementation of <code>NdDeployRulesServiceClientContext</code>
 * supports deployed static entry points and acts as its own
 * service executor.
 */
public class NdDeployInvokerRulesServiceClientContext
    extends NdDeployRulesServiceClientContext
    implements NdServiceExecutor {
    /**
     * Class constructor.
     * 
     * @param factory service client context factory
     * @param context context of first invocation in class
     */
    public NdDeployInvokerRulesServiceClientContext(
        NdServiceClientContextFactory factory,
        String context) {
        super(factory, context);
    }

    /**
     * Gets an executor for a service request; this service client
     * context is its own executor.
     * 
     * @param exeContext service execution context
     * @return client service executor
     */
    @Override
    public NdServiceExecutor getServiceExecutor(
        NdServiceExecContext exeContext) {
        // Returning this means execute below runs on this same context.
        return this;
    }

    /**
     * Executes this service by invoking the service entry point.
     * 
     * @param exeContext service execution context
     * @throws NdExitException force the rules session to exit
     */
    @Override
    public void execute(NdServiceExecContext exeContext)
        throws NdExitException {
        try {
            // The entry point is invoked, its result is passed through the
            // createServiceInvocationResult hook, and the outcome is stored.
            setServiceResult(exeContext,
                createServiceInvocationResult(exeContext,
                    invokeService(exeContext, getFunctionalArgs ())));
        } catch (NdExitException ex) {
            // On an exit request the service still gets a result: the null value of the invoker's
            // SRL return type, in external form, is stored before the exception is rethrown.
            NdServiceAgent serviceAgent = exeContext.getServiceAgent();
            NdValueMapper valueMapper = serviceAgent
                .getServiceAgentValueMapper();
            Object result;

            try {
                NdType retType = getInvokerSrlReturnType(exeContext,
                    getFunctionalArgs ());

                // A null value mapper supplies its own external null for the return type's
                // descriptor. Any other mapper converts a null internal value of that type.
                if (valueMapper instanceof NdNullValueMapper) {
                    // Translate the return type to an external type descriptor.

                    NdExternalTypeDescriptor retTypeSpec = retType
                        .getExternalTypeDescriptor();

                    NdExecutionContext classContext = serviceAgent
                        .getServiceAgentExecutionContext();
                    result = ((NdNullValueMapper) valueMapper
                        ).getExternalNullValueForInternalType(
                            classContext, retTypeSpec);
                } else {
                    // Translate the null value for the internal return type
                    // to an external value.

                    result = getServiceResult(exeContext, null, retType);
                }
            } catch (NdServiceSessionException exe) {
                // If the fallback result cannot be computed, this runtime exception replaces the
                // exit exception.
                throw new NdServiceSessionRuntimeException(exeContext,
                    NdStrings.lookup("FailedToProcessExitRequest"),
                    exe);
            }

            // Set the result and rethrow the exception.

            setServiceResult(exeContext,
                createServiceInvocationResult(exeContext, result));
            // The exception is rethrown after the result is set, so the rules session still exits.
            throw ex;
        } catch (NdServiceSessionException ex) {
            // Checked session failures are wrapped because execute declares only NdExitException.
            throw new NdServiceSessionRuntimeException(exeContext, ex);
        }
    }

    /**
     * Creates the invocation result for this service invocation.
     * This method gives subclasses of this class the opportunity
     * to include more information in the service result than
     * the primary result returned by the service functional.
     * The default implementation in this class returns the service
     * result returned by the main SRL invocation.
     * 
     * @param exeContext service exeContext
     * @param functionalResult result from the main SRL invocation
     * @return invocation result
     */
    protected Object createServiceInvocationResult(
        NdServiceExecContext exeContext,
        Object functionalResult) {
        return functionalResult;
    }

    /**
     * Cleans up the results of all invocations in this class.
     * 
     * @param exeContext execution context
     */
    @Override
    public void cleanUpInvocation(NdServiceExecContext exeContext) {
        // All invocations are cleaned here. Subclasses that keep per-invocation state override
        // this to clean only the last one.
        cleanUpAllInvocations(exeContext);
    }
}
