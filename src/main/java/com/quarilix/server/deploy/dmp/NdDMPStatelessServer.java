/*
 * Stateless rules server that wraps each service call with timing, a rule-execution security flag
 * and, unless ADM is disabled, asynchronous ADM event logging. The instance invokeService goes
 * through the static invokeServiceWithADMEventLogging, which picks the logging or non-logging path
 * on each call and reaches the real call through an NdDMPServerDelegate. The default delegate
 * calls the base NdStatelessServer implementation. Construction registers logging listeners, loads
 * runtime properties, installs the security manager and starts the shared static ADM event logger,
 * and shutdown drains that logger before the base shutdown.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.security.java.NdRuleExecutionSecurityManager;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdClassLoadingContext;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fico.dmp.context.DMPContext;

import org.slf4j.Logger;

public class NdDMPStatelessServer extends NdStatelessServer
{
    /**
     * Configured service name, passed as serviceName2 to the event-logging support; the per-call
     * serviceName parameter is the one actually invoked.
     */
    private final String serviceName;
    private final boolean returnResult;
    private final NdDMPServerDelegate delegate;

    /**
     * Named after NdStatelessServer, not this class, and may be null, in which case no listeners
     * are registered.
     */
    private final Logger logger3 = NdDMPUtil.getLoggerFor(NdStatelessServer.class);

    /**
     * The static invoke methods reach the real service call only through this type, so they can
     * run against any NdLocalServer a subclass supplies; the package-private constructor limits
     * subclasses to this package.
     */
    public abstract static class NdDMPServerDelegate
    {
    	NdDMPServerDelegate(NdLocalServer server)
    	{
    		this.server = server;
    	}
    	    	
		public NdLocalServer getDelegateServer()
		{
			return this.server;
		}

		public abstract Object invokeService(String projectPath, String serviceName, 
				String clientUser, Object[] arguments,
				NdClassLoadingContext context) 
			throws NdLocalServerException, NdServiceSessionException, 
			NdServiceException;

		private final NdLocalServer server;
    }
    
    /**
     * Calls NdStatelessServer.super.invokeService, skipping this class's override; calling the
     * override instead would loop back into invokeServiceWithADMEventLogging endlessly.
     */
    private final class DefaultServerDelegate extends NdDMPServerDelegate
    {
    	DefaultServerDelegate()
    	{
    		super(NdDMPStatelessServer.this);
    	}    	    	
    	
	    @Override
	    @SuppressWarnings("synthetic-access")
	    public Object invokeService(String projectPath, String serviceName, String clientUser, Object[] arguments, NdClassLoadingContext classLoader) throws NdLocalServerException, NdServiceSessionException, NdServiceException
		{
			return NdDMPStatelessServer.super.invokeService(projectPath, serviceName, clientUser, arguments, classLoader);
		}    	
    }

    public NdDMPStatelessServer(NdServerConfig config, String svcName, String returnResult) throws NdLocalServerException
    {
        super(config);
        serviceName = svcName;
        // Boolean.valueOf yields true only for "true" in any letter case; null or any other text
        // gives false.
        this.returnResult = Boolean.valueOf(returnResult);
        this.delegate = new DefaultServerDelegate();

        if (logger3 != null)
        {
            //Register a NdExceptionEventListener that invokes component logging
            addNdExceptionListener(new NdExceptionListener()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void onException(NdExceptionEvent e)
                {
                    logger3.error(e.toString(), e.getException());
                }
            });

            //Register a NdServicePrintListener that invokes component logging
            String[] svcNames = getServiceNames();
            for (int i = 0; i < svcNames.length; i++)
            {
                ((NdLocalService) getService(svcNames[i])).getManagedMonitoredServiceSession(null).addNdServicePrintListener(new NdServicePrintListener()
                {
                    @Override
                    @SuppressWarnings("synthetic-access")
                    public void onServicePrintEvent(NdServicePrintEvent servicePrintEvent)
                    {
                        logger3.info(servicePrintEvent.getMessage());
                    }
                });
            }
        }

        // Runs after super(config) has finished, so these system properties are not yet set while
        // the base server is being built.
        NdDMPRuntimeProperties.loadRuntimeProperties(getClass().getClassLoader(), logger3);

        NdRuleExecutionSecurityManager.getInstance().install();
        // Static: each new server sets the project id on the shared logger again and starts
        // another monitoring thread.
        initializeAdmEventLogger(config);
    }

    public static Object invokeServiceWithADMEventLogging(String serviceName2, boolean returnResult2, NdDMPServerDelegate delegate2, String projectPath, String serviceName, String clientUser, Object[] arguments, NdClassLoadingContext loadingContext)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
        if (NdDMPUtil.isAdmDisabled())
        {
            return invokeServiceWithNoADMEventLogging(serviceName2, returnResult2, delegate2, projectPath, serviceName, clientUser, arguments, loadingContext);
        }
        else
        {
            return invokeServiceWithAsyncADMEventLogging(serviceName2, returnResult2, delegate2, projectPath, serviceName, clientUser, arguments, loadingContext);
        }
    }
    public static Object invokeServiceWithAsyncADMEventLogging(String serviceName2, boolean returnResult2, NdDMPServerDelegate delegate2, String projectPath, String serviceName, String clientUser, Object[] arguments, NdClassLoadingContext loadingContext)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
        Object retVal = null;
        // This timer measures only the creation of the support object, not the service call.
        Timer.Context timerContext = createSupportClassTimer.time();
        NdDMPEventLoggingSupport admEventLoggerSupport = NdDMPUtil.createEventLoggingSupport(delegate2.getDelegateServer(), projectPath, serviceName2);
        timerContext.close();
        admEventLoggerSupport.prepareEvalStartEvent(arguments, serviceName);
        timerContext = invokeServiceTimer.time();
        try
        {
        	NdRuleExecutionSecurityManager.getInstance().setRuleExecutionFlag(true);
            // The caller's clientUser is ignored; the client id from the event-logging support is
            // passed instead.
            retVal = delegate2.invokeService(projectPath, serviceName, admEventLoggerSupport.getClientId(), arguments, loadingContext);
        }
        catch (NdServiceSessionException se)
        {
            // Each of the three checked exceptions pushes an error event and is rethrown
            // unchanged; unchecked exceptions push no event, and no end event follows a failure.
            admEventLogger.pushAdmEventObjectToQueue(new NdAdmErrorEventObjectImpl(se, admEventLoggerSupport));
            throw se;
        }
        catch (NdServiceException sve)
        {
            admEventLogger.pushAdmEventObjectToQueue(new NdAdmErrorEventObjectImpl(sve, admEventLoggerSupport));
            throw sve;
        }
        catch (NdLocalServerException le)
        {
            admEventLogger.pushAdmEventObjectToQueue(new NdAdmErrorEventObjectImpl(le, admEventLoggerSupport));
            throw le;
        }
        finally
        {
        	// Cleared in finally so the flag never stays set after the call, whatever the outcome.
        	NdRuleExecutionSecurityManager.getInstance().setRuleExecutionFlag(false);
            timerContext.close();
        }
        // An end event is queued only after success, and it carries the result only when
        // returnResult2 is true, otherwise null.
        admEventLogger.pushAdmEventObjectToQueue(new NdAdmEndEventObjectImpl(returnResult2 ? retVal : null, admEventLoggerSupport));
        return retVal;
    }

    public static Object invokeServiceWithNoADMEventLogging(String serviceName2, boolean returnResult2, NdDMPServerDelegate delegate2, String projectPath, String serviceName, String clientUser, Object[] arguments, NdClassLoadingContext loadingContext)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
        Object retVal;
        Timer.Context timerContext = invokeServiceTimer.time();
        try
        {
        	NdRuleExecutionSecurityManager.getInstance().setRuleExecutionFlag(true);
            // No client user is passed on this path.
            retVal = delegate2.invokeService(projectPath, serviceName, null, arguments, loadingContext);
        }
        catch (NdServiceSessionException se)
        {
            throw se;
        }
        catch (NdServiceException se)
        {
            throw se;
        }
        catch (NdLocalServerException le)
        {
            throw le;
        }
        finally
        {
        	NdRuleExecutionSecurityManager.getInstance().setRuleExecutionFlag(false);
            timerContext.close();
        }
        return retVal;
    }

    @Override
    public Object invokeService(String projectPath, String serviceName, String clientUser, Object[] arguments, NdClassLoadingContext loadingContext) throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
        // Passes this.serviceName as serviceName2 next to the caller's serviceName, which is the
        // service actually invoked.
        return invokeServiceWithADMEventLogging(this.serviceName, returnResult, delegate, projectPath, serviceName, clientUser, arguments, loadingContext);
    }

    @Override
    public void shutdown() throws NdServerException
    {
        try
        {
            // Clears Jackson's shared type cache; the finally makes sure super.shutdown runs even
            // if this or the ADM drain throws.
            TypeFactory.defaultInstance().clearCache();
            shutdownAdmEventLogger();
        }
        finally
        {
            super.shutdown();
        }
    }

    protected static void initializeAdmEventLogger(NdServerConfig config)
    {
        if (!NdDMPUtil.isAdmDisabled())
        {
            admEventLogger = NdAdmEventLogger.getInstance();
            admEventLogger.setProjectId(NdDMPUtil.getSerializedRulesProjectLoaderId(config));
            // Core threads are started before the first event arrives, ahead of the monitoring
            // thread.
            admEventLogger.prestartAllCoreThreads();
            new NdAdmEventLoggerMonitoringThread().start();
        }
    }

    protected static void shutdownAdmEventLogger()
    {
        if (!NdDMPUtil.isAdmDisabled())
        {
            try
            {
                // Polls every 500 ms until the queue is empty and no worker is active, with no
                // time limit. An interrupt stops the wait and shuts down at once.
                while (!admEventLogger.getQueue().isEmpty() || admEventLogger.getActiveCount() > 0)
                {
                    Thread.sleep(500);
                }
                admEventLogger.shutdown();
            }
            catch (InterruptedException ie)
            {
                admEventLogger.shutdown();
                // Restores the interrupt status so code further up can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Both timers are static, looked up in the DMPContext metric registry when the class is
     * initialized and shared by every instance, so DMPContext.getContext() must be usable at that
     * point.
     */
    private static Timer invokeServiceTimer = DMPContext.getContext().getMetricRegistry().timer("blazeservice.invokeService");
    private static Timer createSupportClassTimer = DMPContext.getContext().getMetricRegistry().timer("blazeservice.createSupportClass");
    /**
     * Shared by all instances and the static methods; it stays null until initializeAdmEventLogger
     * runs while ADM is enabled.
     */
    private static NdAdmEventLogger admEventLogger;
}
