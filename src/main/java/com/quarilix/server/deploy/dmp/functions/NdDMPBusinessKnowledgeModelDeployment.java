/*
 * Adapts a DMP business knowledge model to a locally configured server deployment. init must run
 * first: it wraps the DMP function context, creates an NdDMPFunctionServerDeployment keyed by the
 * concrete subclass and configured from a classpath file named after it, initializes it, and
 * selects its first service. eval appends the wrapped context as a trailing argument, invokes that
 * service with the DMP entity, unwraps invocation results, and rethrows value and server errors as
 * NdWrappedRuntimeException. shutdown releases the deployment if one was created.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.config.NdClasspathServerConfigFactory;
import com.quarilix.server.deploy.rules.NdServiceInvocationResult;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdValueException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.dmp.functions.BusinessKnowledgeModel;
import com.fico.dmp.functions.DMPEntity;
import com.fico.dmp.functions.DMPFunctionContext;

import java.util.List;

public abstract class NdDMPBusinessKnowledgeModelDeployment
        implements BusinessKnowledgeModel
{
    private String id;
    private NdDMPFunctionServerDeployment serverDeployment;
    private NdService service;

    private NdDMPFunctionContext functionContext;


    protected NdDMPBusinessKnowledgeModelDeployment()
    {
    }


    public String getId()
    {
        return(this.id);
    }


    public void setId(String value)
    {
        this.id = value;
    }

    /**
     * Returns null until init has created the deployment; after that it returns the first service
     * name, the same one init selects.
     */
    public String getName()
    {
        String name = null;
        if ((this.serverDeployment != null))
            name = this.serverDeployment.getServiceNames()[0];
        return(name);
    }


    public Object eval(DMPEntity dmpEntity, List<Object> args)
    {
        /*
         *  Delegate to ND BKM Server deployment
         */

        try
        {
            // The arguments are copied into an array one slot longer, and the context goes in the
            // last slot; for args [a, b] the service receives [a, b, ctx]. A trailing
            // NdDMPFunctionContext is the form that
            // NdDMPFunctionDeployInvokerMapperRulesServiceClientContext.setServiceArgs strips off
            // and keeps.
            Object[] argsArray = args.toArray(new Object[args.size()]);
            Object[] argsArrayWithContext = new Object[args.size()+1];
            System.arraycopy(argsArray, 0, argsArrayWithContext, 0, args.size());
            argsArrayWithContext[args.size()] = this.functionContext;
            Object result = this.serverDeployment.invokeDeployment(this.service,
                                                                   null,
                                                                   null,
                                                                   argsArrayWithContext,
                                                                   null,
                                                                   dmpEntity);
            // An invocation result wrapper is replaced by its boxed functional result before the
            // error check.
            if (result instanceof NdServiceInvocationResult) {
                    result = ((NdServiceInvocationResult)result).getBoxedFunctionalResult();
            }
            // A returned NdValueException is thrown, wrapped, instead of being handed back as a
            // value.
            if (result instanceof NdValueException)
              throw(new NdWrappedRuntimeException((NdValueException)result));
            return(result);
        } catch (NdLocalServerException lse)
        {
            throw(new NdWrappedRuntimeException(lse));
        } catch (NdServiceException se)
        {
            throw(new NdWrappedRuntimeException(se));
        }
    }


    public void init(DMPFunctionContext functionContext)
    {
        try
        {
            this.functionContext = new NdDMPFunctionContext();
            this.functionContext.setDMPFunctionContext(functionContext);
            this.serverDeployment = new NdDMPFunctionServerDeployment(getServerKey(),
                                                                      new NdClasspathServerConfigFactory(getServerConfigFilePath()));
            this.serverDeployment.initialize();
            this.service = this.serverDeployment.getService(this.serverDeployment.getServiceNames()[0]);
        } catch (NdLocalServerException lse)
        {
            throw(new NdWrappedRuntimeException(lse));
        }
    }


    public void shutdown()
    {
        try
        {
            if (this.serverDeployment != null)
                this.serverDeployment.shutdown();
        } catch (NdServerException se)
        {
            throw(new NdWrappedRuntimeException(se));
        }
    }


    /**
     * Keys the deployment by the concrete subclass.
     */
    protected Object getServerKey()
    {
        return(getClass());
    }


    protected String getServerConfigFilePath()
    {
        // Derives a classpath resource from the class name; for class a.b.Pricing the result is
        // "a/b/Pricing_ser.server".
        return(getClass().getName().replace('.', '/') + "_ser.server");
    }
}
