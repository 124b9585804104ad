package com.quarilix.server.deploy.rules;

import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.config.NdServiceClientContextFactory;

/**
 * This implementation of <code>NdDeployRulesServiceClientContext</code>
 * supports deployed static entry points whose service arguments
 * are all passed to the mapper.
 */
public class NdDeployMapperRulesServiceClientContext
    extends NdDeployRulesServiceClientContext {
    /**
     * Class constructor.
     * 
     * @param factory service client context factory
     * @param context context of first invocation in class
     */
    public NdDeployMapperRulesServiceClientContext(
        NdServiceClientContextFactory factory,
        String context) {
        super(factory, context);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void startInvocation(NdServiceExecContext exeContext) {
        // Every service argument is mapped after the superclass has started the invocation, and
        // none go to an SRL functional.
        super.startInvocation(exeContext);

        // Map the arguments.

        mapArguments (exeContext);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected Object [] getMapperArgs() {
        return getServiceArgs ();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void terminateSession(NdServiceExecContext exeContext) {
        // Unmap the mapper arguments.

        unmapArguments (exeContext);
        super.terminateSession(exeContext);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object getServiceResult(NdServiceExecContext exeContext) {
        // Use the mapper result as the service result.

        Object result = extractMapperServiceResult (exeContext);

        // The mapper result is extracted again on each call and stored as the service result
        // before it is returned.
        setServiceResult(exeContext, result);

        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void cleanUpInvocation(NdServiceExecContext exeContext) {
        // Only the last invocation is cleaned up, not all invocations.
        cleanUpLastInvocation(exeContext);
    }
}
