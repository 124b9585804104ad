package com.quarilix.server.deploy.mts;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentUtil;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.NdSynchronousStatefulServerDeployment;
import com.quarilix.server.deploy.com.ComServerFactory;
import com.quarilix.server.deploy.com.ComWrapperFactory;
import com.quarilix.server.deploy.com.NdComInteractiveServiceSession;
import com.quarilix.server.deploy.com.NdComServerMonitor;
import com.quarilix.server.deploy.com.NdComServiceAgentMonitor;
import com.quarilix.server.deploy.com.NdComServiceManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceMonitor;
import com.quarilix.server.deploy.com.NdComServiceQuestionsEvent;
import com.quarilix.server.deploy.com.NdComServiceSessionManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceSessionMonitor;
import com.quarilix.server.deploy.com.NdComSystemErrStreamMonitor;
import com.quarilix.server.deploy.com.NdComSystemOutStreamMonitor;
import com.quarilix.server.deploy.com.NdComWrapper;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.util.NdSessionStateSerializer;
import com.ms.com.Variant;
import com.ms.mtx.IObjectControl;

import java.io.FileOutputStream;
import java.io.IOException;

public class NdSynchronousStatefulMtsServerDeployment extends NdSynchronousStatefulServerDeployment
  implements IObjectControl
{
  static String toSessionId(NdPersistableServiceSession paramNdPersistableServiceSession)
  {
    return ((NdServiceSessionDeployment)paramNdPersistableServiceSession
      .getServiceSessionDeploymentInternal()).getSessionId();
  }

  @Override
  public void setServerDeploymentContext(NdServerDeploymentContext paramNdServerDeploymentContext)
    throws NdLocalServerException
  {
    super.setServerDeploymentContext(paramNdServerDeploymentContext);
  }

  @Override
  protected NdPersistableServiceSession createPersistableServiceSession(NdServiceSessionDeployment paramNdServiceSessionDeployment)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    if (!paramNdServiceSessionDeployment.isActivated()) {
      paramNdServiceSessionDeployment.activateSession();
    }
    return paramNdServiceSessionDeployment;
  }

  protected NdSynchronousStatefulMtsServerDeployment()
  {
  }

  @Override
  protected void validateServerConfiguration(NdServerConfig paramNdServerConfig)
    throws NdInvalidServerConfigurationException
  {
    ComServerFactory.validateConfig(this, paramNdServerConfig);
    paramNdServerConfig.useCallingContextDefault(true);
    if (!paramNdServerConfig.getUseCallingContext())
      throw new NdInvalidServerConfigurationException(getServerId(), 
        NdStrings.getMessage("ComStatefulServerMustSetUseCallingContextTrue"));
  }

  @Override
  protected boolean isReleaseServiceArgsEnabled()
  {
    return true;
  }

  // The transaction is marked for abort until the call completes successfully.
  @Override
  protected void prepareTxContext()
  {
    invalidateTxContext();
  }

  @Override
  protected void validateTxContext()
  {
    NdMtsContext.setComplete();
  }

  @Override
  protected void invalidateTxContext()
  {
    NdMtsContext.setAbort();
  }

  public String createSession(String paramString1, String paramString2)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(createDeploymentSession(paramString1, paramString2));
  }

  public String createSession(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(createDeploymentSession(paramString));
  }

  public String loadSession(String paramString1, byte[] paramArrayOfByte, String paramString2)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(loadDeploymentSession(paramString1, paramArrayOfByte, paramString2));
  }

  public String loadSession(String paramString, byte[] paramArrayOfByte)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(loadDeploymentSession(paramString, paramArrayOfByte));
  }

  public NdServiceSessionId getInternalSessionId(String paramString)
    throws NdLocalServerException
  {
    prepareTxContext();
    NdServiceSessionId localNdServiceSessionId1 = getExistingServiceSession(paramString)
      .getInternalSessionId();
    NdServiceSessionId localNdServiceSessionId2 = (NdServiceSessionId)ComServerFactory.getComRegistry()
      .wrap(localNdServiceSessionId1);
    validateTxContext();
    return localNdServiceSessionId2;
  }

  public String getPersistentSessionId(String paramString)
    throws NdLocalServerException
  {
    prepareTxContext();
    String str = getExistingServiceSession(paramString)
      .getPersistentSessionId();
    validateTxContext();
    return str;
  }

  public String getClientContextId(String paramString)
    throws NdLocalServerException
  {
    prepareTxContext();
    String str = getExistingServiceSession(paramString)
      .getClientContextId();
    validateTxContext();
    return str;
  }

  public NdService getServiceForSession(String paramString)
    throws NdLocalServerException
  {
    prepareTxContext();
    NdService localNdService = getExistingServiceSession(paramString)
      .getService();
    validateTxContext();
    return localNdService;
  }

  public String getDescription(String paramString)
    throws NdLocalServerException
  {
    prepareTxContext();
    String str = getExistingServiceSession(paramString)
      .getDescription();
    validateTxContext();
    return str;
  }

  public Variant invokeSessionN(String paramString1, String paramString2, Variant[] paramArrayOfVariant)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      Variant[] arrayOfVariant = 
        ComServerFactory.convertVariants(paramArrayOfVariant);
      Variant localVariant = (Variant)getExistingServiceSession(paramString1)
        .invokeSession(paramString2, arrayOfVariant);
      validateTxContext();
      return localVariant;
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", paramString1), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public Variant invokeSessionN(String paramString, Variant[] paramArrayOfVariant)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(paramArrayOfVariant);
      Variant localVariant = 
        (Variant)getExistingServiceSession(paramString)
        .invokeSession(paramArrayOfVariant);
      validateTxContext();
      return localVariant;
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public Variant invokeSessionWithAnswersN(String paramString1, String paramString2, Variant[] paramArrayOfVariant, NdComServiceQuestionsEvent[] paramArrayOfNdComServiceQuestionsEvent)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(paramArrayOfVariant);
      Variant localVariant = 
        (Variant)getExistingServiceSession(paramString1)
        .invokeSessionWithAnswers(paramString2, paramArrayOfVariant, 
        ComServerFactory.unwrapQuestionsEvents(paramArrayOfNdComServiceQuestionsEvent));
      validateTxContext();
      return localVariant;
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", paramString1), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public Variant invokeSessionWithAnswersN(String paramString, Variant[] paramArrayOfVariant, NdComServiceQuestionsEvent[] paramArrayOfNdComServiceQuestionsEvent)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(paramArrayOfVariant);
      Variant localVariant = 
        (Variant)getExistingServiceSession(paramString)
        .invokeSessionWithAnswers(paramArrayOfVariant, 
        ComServerFactory.unwrapQuestionsEvents(paramArrayOfNdComServiceQuestionsEvent));
      validateTxContext();
      return localVariant;
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public boolean hasPendingQuestions(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try {
      prepareTxContext();
      boolean bool = 
        getExistingServiceSession(paramString)
        .hasPendingQuestions();
      validateTxContext();
      return bool;
    }
    catch (RuntimeException localRuntimeException) {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedOperationOnSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public NdComServiceQuestionsEvent[] getPendingQuestions(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      NdServiceQuestionsEvent[] arrayOfNdServiceQuestionsEvent = 
        getExistingServiceSession(paramString)
        .getPendingQuestions();
      int i = arrayOfNdServiceQuestionsEvent.length;
      NdComServiceQuestionsEvent[] arrayOfNdComServiceQuestionsEvent = 
        new NdComServiceQuestionsEvent[i];
      ComWrapperFactory localComWrapperFactory = 
        ComServerFactory.getComRegistry();
      for (int j = 0; j < i; j++)
      {
        arrayOfNdComServiceQuestionsEvent[j] = ((NdComServiceQuestionsEvent)localComWrapperFactory.wrapAs(arrayOfNdServiceQuestionsEvent[j], 
          NdServiceQuestionsEvent.class));
      }
      validateTxContext();
      return arrayOfNdComServiceQuestionsEvent;
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedOperationOnSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException);
      throw localNdLocalServerException;
    }
  }

  public void terminateSession(String paramString)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException
  {
    try
    {
      prepareTxContext();
      NdServiceSessionDeployment localNdServiceSessionDeployment = getExistingServiceSession(paramString);
      localNdServiceSessionDeployment.terminateSession();
      localNdServiceSessionDeployment.destroySession();
      validateTxContext();
      return;
    }
    catch (NdServiceSessionException localNdServiceSessionException)
    {
      throw localNdServiceSessionException;
    }
    catch (NdServiceException localNdServiceException)
    {
      throw localNdServiceException;
    }
    catch (NdLocalServerException localNdLocalServerException1)
    {
      throw localNdLocalServerException1;
    }
    catch (NdServerException localNdServerException)
    {
      throw new NdLocalServerException(getServerId(), 
        localNdServerException);
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException2 = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToTerminateSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException2);
      throw localNdLocalServerException2;
    }
  }

  public void abortSession(String paramString)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException
  {
    try
    {
      prepareTxContext();
      NdServiceSessionDeployment localNdServiceSessionDeployment = getServiceSession(paramString);
      if (localNdServiceSessionDeployment != null)
      {
        localNdServiceSessionDeployment.abortSession();
        localNdServiceSessionDeployment.destroySession();
      }
      validateTxContext();
      return;
    }
    catch (NdServiceSessionException localNdServiceSessionException)
    {
      throw localNdServiceSessionException;
    }
    catch (NdServiceException localNdServiceException)
    {
      throw localNdServiceException;
    }
    catch (NdLocalServerException localNdLocalServerException1)
    {
      throw localNdLocalServerException1;
    }
    catch (NdServerException localNdServerException)
    {
      throw new NdLocalServerException(getServerId(), 
        localNdServerException);
    }
    catch (RuntimeException localRuntimeException)
    {
      NdLocalServerException localNdLocalServerException2 = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToAbortSession", paramString), 
        localRuntimeException);
      notifyException(localNdLocalServerException2);
      throw localNdLocalServerException2;
    }
  }

  public NdComServerMonitor getMonitoredServer()
  {
    prepareTxContext();
    ServerReference localServerReference = null;
    try {
      localServerReference = getServerHandle();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), localNdLocalServerException);
    }
    NdComServerMonitor localNdComServerMonitor = 
      ComServerFactory.createServerMonitor(getServerId(), localServerReference);
    validateTxContext();
    return localNdComServerMonitor;
  }

  public NdComSystemOutStreamMonitor getMonitoredSystemOutStream()
  {
    prepareTxContext();
    ServerReference localServerReference = null;
    try {
      localServerReference = getServerHandle();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), localNdLocalServerException);
    }
    NdComSystemOutStreamMonitor localNdComSystemOutStreamMonitor = 
      ComServerFactory.createSystemOutStreamMonitor(
      getServerId(), localServerReference);
    validateTxContext();
    return localNdComSystemOutStreamMonitor;
  }

  public NdComSystemErrStreamMonitor getMonitoredSystemErrStream()
  {
    prepareTxContext();
    ServerReference localServerReference = null;
    try {
      localServerReference = getServerHandle();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), localNdLocalServerException);
    }
    NdComSystemErrStreamMonitor localNdComSystemErrStreamMonitor = 
      ComServerFactory.createSystemErrStreamMonitor(
      getServerId(), localServerReference);
    validateTxContext();
    return localNdComSystemErrStreamMonitor;
  }

  public NdComServiceMonitor getMonitoredService(NdService paramNdService)
  {
    prepareTxContext();
    NdComServiceMonitor localNdComServiceMonitor = 
      ComServerFactory.createServiceMonitor(getServerId(), paramNdService);
    validateTxContext();
    return localNdComServiceMonitor;
  }

  public NdComServiceSessionManagerMonitor getMonitoredServiceSessionManager(NdService paramNdService)
  {
    prepareTxContext();
    NdComServiceSessionManagerMonitor localNdComServiceSessionManagerMonitor = 
      ComServerFactory.createServiceSessionManagerMonitor(
      getServerId(), paramNdService);
    validateTxContext();
    return localNdComServiceSessionManagerMonitor;
  }

  public NdComServiceManagerMonitor getMonitoredServiceManager(NdServiceManager paramNdServiceManager)
  {
    prepareTxContext();
    NdComServiceManagerMonitor localNdComServiceManagerMonitor = 
      ComServerFactory.createServiceManagerMonitor(getServerId(), paramNdServiceManager);
    validateTxContext();
    return localNdComServiceManagerMonitor;
  }

  public NdComServiceAgentMonitor getMonitoredServiceAgentForSession(String paramString)
  {
    prepareTxContext();
    NdServiceSessionDeployment localNdServiceSessionDeployment = null;
    NdService localNdService = null;
    try {
      localNdServiceSessionDeployment = getExistingServiceSession(paramString);
      localNdService = localNdServiceSessionDeployment.getService();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        localNdLocalServerException);
    }
    NdComServiceAgentMonitor localNdComServiceAgentMonitor = 
      ComServerFactory.createServiceAgentMonitor(getServerId(), localNdService, 
      localNdServiceSessionDeployment.getInternalSessionId());
    validateTxContext();
    return localNdComServiceAgentMonitor;
  }

  public NdComServiceAgentMonitor getMonitoredServiceAgent(NdService paramNdService, String paramString)
  {
    prepareTxContext();
    NdComServiceAgentMonitor localNdComServiceAgentMonitor = 
      ComServerFactory.createServiceAgentMonitor(getServerId(), 
      paramNdService, paramString);
    validateTxContext();
    return localNdComServiceAgentMonitor;
  }

  public NdComServiceSessionMonitor getMonitoredServiceSessionForSession(String paramString)
  {
    prepareTxContext();
    NdServiceSessionDeployment localNdServiceSessionDeployment = null;
    NdService localNdService = null;
    try {
      localNdServiceSessionDeployment = getServiceSession(paramString);
      localNdService = localNdServiceSessionDeployment.getService();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        localNdLocalServerException);
    }
    NdComServiceSessionMonitor localNdComServiceSessionMonitor = 
      ComServerFactory.createServiceSessionMonitor(getServerId(), localNdService, 
      localNdServiceSessionDeployment.getInternalSessionId());
    validateTxContext();
    return localNdComServiceSessionMonitor;
  }

  public NdComServiceSessionMonitor getMonitoredServiceSession(NdService paramNdService, String paramString)
  {
    prepareTxContext();
    NdComServiceSessionMonitor localNdComServiceSessionMonitor = 
      ComServerFactory.createServiceSessionMonitor(getServerId(), 
      paramNdService, paramString);
    validateTxContext();
    return localNdComServiceSessionMonitor;
  }

  public NdComInteractiveServiceSession getInteractiveServiceSession(String paramString)
  {
    prepareTxContext();
    NdServiceSessionDeployment localNdServiceSessionDeployment = null;
    NdService localNdService = null;
    try {
      localNdServiceSessionDeployment = getServiceSession(paramString);
      localNdService = localNdServiceSessionDeployment.getService();
    } catch (NdLocalServerException localNdLocalServerException) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        localNdLocalServerException);
    }
    NdComInteractiveServiceSession localNdComInteractiveServiceSession = 
      ComServerFactory.createInteractiveServiceSession(
      getServerId(), localNdService, localNdServiceSessionDeployment.getInternalSessionId());
    validateTxContext();
    return localNdComInteractiveServiceSession;
  }

  public NdComInteractiveServiceSession getInteractiveServiceSession(NdService paramNdService, String paramString)
  {
    prepareTxContext();
    NdComInteractiveServiceSession localNdComInteractiveServiceSession = 
      ComServerFactory.createInteractiveServiceSession(
      getServerId(), paramNdService, paramString);
    validateTxContext();
    return localNdComInteractiveServiceSession;
  }

  private byte[] serializeSessionState(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    NdServiceSessionDeployment localNdServiceSessionDeployment = getExistingServiceSession(paramString);
    byte[] arrayOfByte = (byte[])null;
    synchronized (localNdServiceSessionDeployment) {
      try {
        boolean bool = NdServerDeploymentUtil.passivateSession(localNdServiceSessionDeployment);
        arrayOfByte = NdSessionStateSerializer.serialize(localNdServiceSessionDeployment);
        if (bool) NdServerDeploymentUtil.activateSession(localNdServiceSessionDeployment);
      } catch (IOException localIOException) {
        NdServiceException localNdServiceException1 = 
          localNdServiceSessionDeployment.makeServiceException(localIOException);
        localNdServiceSessionDeployment.notifyServiceException(localNdServiceException1);
        localNdServiceSessionDeployment.abortSession();
        throw localNdServiceException1;
      } catch (RuntimeException localRuntimeException) {
        NdServiceException localNdServiceException2 = 
          localNdServiceSessionDeployment.makeServiceException(localRuntimeException);
        localNdServiceSessionDeployment.notifyServiceException(localNdServiceException2);
        localNdServiceSessionDeployment.abortSession();
        throw localNdServiceException2;
      }
    }
    validateTxContext();
    return arrayOfByte;
  }

  public byte[] getSessionState(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    byte[] arrayOfByte = serializeSessionState(paramString);
    validateTxContext();
    return arrayOfByte;
  }

  public void saveSessionState(String paramString1, String paramString2)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    byte[] arrayOfByte = serializeSessionState(paramString1);
    FileOutputStream localFileOutputStream = null;
    try {
      localFileOutputStream = new FileOutputStream(paramString2);
      localFileOutputStream.write(arrayOfByte);
    } catch (IOException localIOException) {
      NdLocalServerException localNdLocalServerException1 = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
        paramString1, paramString2), localIOException);
      notifyException(localNdLocalServerException1);
      throw localNdLocalServerException1;
    } catch (RuntimeException localRuntimeException) {
      NdLocalServerException localNdLocalServerException2 = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
        paramString1, paramString2), localRuntimeException);
      notifyException(localNdLocalServerException2);
      throw localNdLocalServerException2;
    } finally {
      try {
        if (localFileOutputStream != null) localFileOutputStream.close();
      } catch (IOException localIOException2) {
        NdLocalServerException localNdLocalServerException3 = 
          new NdLocalServerException(getServerId(), 
          NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
          paramString1, paramString2), localIOException2);
        notifyException(localNdLocalServerException3);
        throw localNdLocalServerException3;
      }
    }
    validateTxContext();
  }

  public String cloneSession(String paramString)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return cloneSession(paramString, getClientContextId(paramString));
  }

  public String cloneSession(String paramString1, String paramString2)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    NdServiceSessionDeployment localNdServiceSessionDeployment = getServiceSession(paramString1);
    String str = null;
    try {
      NdSynchronousStatefulMtsServerDeployment localNdSynchronousStatefulMtsServerDeployment = 
        (NdSynchronousStatefulMtsServerDeployment)localNdServiceSessionDeployment.getServer();

      str = toSessionId(localNdSynchronousStatefulMtsServerDeployment
        .loadDeploymentSession(localNdServiceSessionDeployment.getService().getServiceId().getServiceName(), 
        localNdServiceSessionDeployment, paramString2));
    }
    catch (RuntimeException localRuntimeException)
    {
      NdServiceException localNdServiceException = localNdServiceSessionDeployment.makeServiceException(localRuntimeException);
      localNdServiceSessionDeployment.notifyServiceException(localNdServiceException);
      localNdServiceSessionDeployment.abortSession();
      throw localNdServiceException;
    }
    validateTxContext();
    return str;
  }

  public void Activate()
  {
    activate();
  }

  public void Deactivate()
  {
    deactivate();
  }

  public boolean CanBePooled()
  {
    return true;
  }

  @Override
  public NdServerId getServerId()
  {
    NdServerId localNdServerId1 = super.getServerId();
    NdServerId localNdServerId2 = (NdServerId)ComServerFactory.getComRegistry().wrap(localNdServerId1);
    return localNdServerId2;
  }

  public NdComWrapper createComWrapper(Object paramObject)
  {
    prepareTxContext();
    NdComWrapper localNdComWrapper = ComServerFactory.getComRegistry().wrap(paramObject);
    validateTxContext();
    return localNdComWrapper;
  }
}
