/*
 * Wraps a server-side session deployment as a Java-facing session object. Nearly every public
 * method forwards straight to the wrapped NdServiceSessionDeployment, while this class adds its
 * own serialization, state export, cloning and cleanup. The deployment field is transient and goes
 * through readState and writeState instead. A write passivates an active deployment and
 * reactivates it afterwards, and a read activates the deployment unless the stream carries session
 * input info. getSessionState and cloneSession turn failures into service exceptions and abort the
 * session before rethrowing. Finalization destroys the deployment unless
 * detachServiceSessionDeployment has already handed it to a caller.
 */
package com.quarilix.server.deploy.java;

import com.quarilix.objects.dotnet.NdCustomJavaSerializable;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.NdSynchronousStatefulServerDeployment;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.util.NdSessionStateSerializer;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A Java service session that delegates its work to the
 * {@link NdServiceSessionDeployment} it wraps. The session is destroyed
 * on finalization unless its deployment has been detached.
 */
public class NdJavaServiceSession
    implements NdPersistableServiceSession, NdInteractiveServiceSession, NdMonitoredServiceSession, NdMonitoredServiceAgent, NdCustomJavaSerializable
{

    // -----------------------------------------------------------------------

    private transient NdServiceSessionDeployment deployment;

    /**
     * Set only by detachServiceSessionDeployment. Once it is true, finalize no longer destroys the
     * deployment, so the caller that took the deployment owns its teardown.
     */
    private transient boolean detached;

    /**
     * Created in the constructor from this instance. Unlike deployment it is not transient, so the
     * default field read and write in readState and writeState carry it when their flag is true.
     */
    private Object serializationHelper;

    /**
     * Restores the session from a stream. With the flag true (the readObject path), the
     * non-transient fields are read first through the default helper, and then the transient
     * deployment is read as a separate object. The order must mirror writeState, which writes
     * default fields before the deployment. The readTransients entry point passes false and reads
     * only the deployment.
     */
    private void readState(
            java.io.ObjectInputStream inputStream, boolean readTransients)
            throws java.io.IOException, ClassNotFoundException
    {
        if (readTransients) {
            NdDotNETLib.defaultReadObjectHelper(inputStream, this);
        }
        deployment = (NdServiceSessionDeployment)
            NdDotNETLib.readObjectHelper(inputStream);
        // Activates the freshly read deployment only when getSessionInputStreamInfo returns null
        // for this stream; otherwise activation is not done here. A server error from activation
        // surfaces as NdWrappedIOException.
        if (NdServiceSessionDeployment.getSessionInputStreamInfo(inputStream) == null) {
            try {
                deployment.activateSession();
            } catch (NdServerException e) {
                throw new NdWrappedIOException(e);
            }
        }
    }

    /**
     * An active deployment is passivated before anything is written. The default fields (when the
     * flag is set) and the deployment are then written, and the finally block reactivates the
     * deployment whether or not the write succeeded. wasActivated records the prior state, so a
     * deployment that was already passive stays passive afterwards.
     */
    private void writeState(
            ObjectOutputStream outputStream, boolean writeTransients)
            throws java.io.IOException
    {
        boolean wasActivated;
        try {
            wasActivated =
                deployment.isActivated();
            if (wasActivated) {
                deployment.passivateSession();
            }
        } catch (NdServerException e) {
            throw new NdWrappedIOException(e);
        }
        try {
            if (writeTransients) {
                NdDotNETLib.defaultWriteObjectHelper(outputStream, this);
            }
            NdDotNETLib.writeObjectHelper(outputStream, deployment);
        } finally {
            if (wasActivated) {
                try {
                    deployment.activateSession();
                } catch (NdServerException e) {
                    throw new NdWrappedIOException(e);
                }
            }
        }
    }

    /**
     * Java serialization hook; passing true makes readState restore the default fields as well as
     * the deployment.
     */
    private void readObject(java.io.ObjectInputStream inputStream)
        throws java.io.IOException, ClassNotFoundException
    {
        readState(inputStream, true);
    }

    /**
     * Synchronized on this session, so two threads cannot run the passivate, write and reactivate
     * sequence of writeState on the same instance at once.
     */
    private synchronized void writeObject(ObjectOutputStream outputStream)
        throws java.io.IOException
    {
        writeState(outputStream, true);
    }

    /**
     * Entry for the NdCustomJavaSerializable path. Passing false skips default field handling and
     * reads only the deployment, under the same activation rule as readObject.
     */
    public void readTransients(
            ObjectInputStream inputStream)
            throws java.io.IOException, ClassNotFoundException
    {
        readState(inputStream, false);
    }

    /**
     * Counterpart of readTransients: it writes only the deployment, passivating and reactivating
     * it as writeObject does.
     */
    public void writeTransients(
            java.io.ObjectOutputStream outputStream) throws java.io.IOException
    {
        writeState(outputStream, false);
    }

    /**
     * Destroys the deployment when an undetached session is finalized. Only NdServerException is
     * caught, and its stack trace is printed only in debug mode, so cleanup failures are otherwise
     * silent. super.finalize runs in the finally block in every case.
     */
    protected void finalize() throws Throwable 
    {
        try {
            if (!detached) {
                destroySession();
            }
        } 
        catch (NdServerException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
            }
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Builds the serialization helper from this instance before any activation. It then activates
     * the deployment only if it is not already active, so a deployment passed in already active is
     * not activated a second time.
     */
    protected NdJavaServiceSession(NdServiceSessionDeployment deployment)
        throws NdLocalServerException,
               NdServiceSessionException,
               NdServiceException
    {
        this.deployment = deployment;
        serializationHelper =
            NdDotNETLib.newCustomJavaSerializationHelper(this);
        if (!this.deployment.isActivated()) {
            this.deployment.activateSession();
        }
    }
    
    // -----------------------------------------------------------------------
      
    /**
     * {@inheritDoc}
     */
    public NdServiceSessionId getInternalSessionId()
    {
        return deployment.getInternalSessionId();
    }

    /**
     * {@inheritDoc}
     */
    public String getPersistentSessionId()
    {
        return deployment.getPersistentSessionId();
    }

    public String getSessionId()
    {
        return deployment.getSessionId();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getClientContextId()
    {
        return deployment.getClientContextId();
    }

    /**
     * {@inheritDoc}
     */
    public NdServer getServer()
    {
        return deployment.getServer();
    }

    /**
     * {@inheritDoc}
     */
    public NdService getService()
            throws NdLocalServerException
    {
        return deployment.getService();
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return deployment.getDescription();
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return deployment.toString();
    }

    /**
     * {@inheritDoc}
     */
    public NdServiceSessionDeployment getServiceSessionDeployment()
    {
        return deployment;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object invokeSession(String functionName, Object inputs[])
        throws NdLocalServerException, 
               NdServiceSessionException,
               NdServiceException
    {
        return deployment.invokeSession(functionName, inputs);
    }

    /**
     * {@inheritDoc}
     */
    public Object invokeSession(Object inputs[])
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return deployment.invokeSession(inputs);
    }

    /**
     * {@inheritDoc}
     */
    public Object invokeSessionWithAnswers(
                      String functionName,
                      Object inputs[],
                      NdServiceQuestionsEvent answers[])
        throws NdLocalServerException, 
               NdServiceSessionException,
               NdServiceException
    {
        return deployment.invokeSessionWithAnswers(functionName,
                                                   inputs,
                                                   answers);
    }

    /**
     * {@inheritDoc}
     */
    public Object invokeSessionWithAnswers(Object inputs[],
                          NdServiceQuestionsEvent answers[])
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return deployment.invokeSessionWithAnswers(inputs, answers);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasPendingQuestions()
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return deployment.hasPendingQuestions();
    }

    /**
     * {@inheritDoc}
     */
    public NdServiceQuestionsEvent[] getPendingQuestions()
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return deployment.getPendingQuestions();
    }

    public void terminateSession()
            throws NdLocalServerException,
                   NdServiceException,
                   NdServiceSessionException
    {
        deployment.terminateSession();
    }

    public void abortSession()
        throws NdLocalServerException, 
               NdServiceException,
               NdServiceSessionException
    {
        deployment.abortSession();
    }

    /**
     * Casts the server to NdSynchronousStatefulServerDeployment and returns its local server. The
     * two stream getters below return that same object, so one local server serves as monitored
     * server, out stream and err stream.
     */
    public NdMonitoredServer getMonitoredServer()
    {
        return
            ((NdSynchronousStatefulServerDeployment)
                deployment.getServer())
                .getLocalServer();
    }
    
    public NdMonitoredSystemOutStream getMonitoredSystemOutStream()
    {
        return
            ((NdSynchronousStatefulServerDeployment)
                deployment.getServer())
                .getLocalServer();
    }

    public NdMonitoredSystemErrStream getMonitoredSystemErrStream()
    {
        return
            ((NdSynchronousStatefulServerDeployment)
                deployment.getServer())
                .getLocalServer();
    }

    /**
     * Listener registration is kept entirely on the deployment; this wrapper holds no listener
     * list of its own, and removeAllListeners below clears the deployment's lists.
     */
    public void addNdServiceQuestionsListener(NdServiceQuestionsListener l)
    {
        deployment.addNdServiceQuestionsListener(l);
    }
    
    public void removeNdServiceQuestionsListener(NdServiceQuestionsListener l)
    {
        deployment.removeNdServiceQuestionsListener(l);
    }

	public void addNdServicePrintListener(NdServicePrintListener l)
	{
		deployment.addNdServicePrintListener(l);
	}

	public void removeNdServicePrintListener(NdServicePrintListener l)
	{
		deployment.removeNdServicePrintListener(l);
	}

    public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l)
	{
		deployment.addNdServiceUserDefinedEventListener(l);
    }

    public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l)
	{
		deployment.removeNdServiceUserDefinedEventListener(l);
    }

    public void addNdExceptionListener(NdExceptionListener l)
	{
		deployment.addNdExceptionListener(l);
    }

	public void removeNdExceptionListener(NdExceptionListener l)
	{
		deployment.removeNdExceptionListener(l);
    }

	public void addNdServiceAgentListener(NdServiceAgentListener l)
	{
		deployment.addNdServiceAgentListener(l);
    }

    public void removeNdServiceAgentListener(NdServiceAgentListener l)
	{
		deployment.removeNdServiceAgentListener(l);
    }

	public void removeAllListeners()
	{
        deployment.removeAllListeners();
    }

    /**
     * SESSION_STATE_SERIALIZATION_METHOD_DOTNET uses .NET serialization and
     * SESSION_STATE_SERIALIZATION_METHOD_JAVA uses NdSessionStateSerializer; any other value is an
     * error. On every failure the exception is wrapped, passed to notifyServiceException,
     * and the session is aborted before the throw, so a failed call leaves no live session.
     */
    public byte[] getSessionState()
                      throws NdLocalServerException, 
                             NdServiceSessionException, 
                             NdServiceException
    {
        byte sessionState[];
        // The code comes from the deployment's configuration and selects the serializer; both
        // branches serialize this whole session object, not only the deployment.
        int method =
            deployment
                .getSessionStateSerializationMethod();
        switch (method) {
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_DOTNET: // .NET serialization support
            try {
                sessionState =
                    NdDotNETLib.getDotNETSerializationSupport()
                        .serializeToBytes(
                            this, null);
                // The break is inside the try and every catch throws, so the .NET case never
                // falls through into the Java case.
                break;
            } catch (NdDotNETSupportException e) {
                // Each catch runs the same sequence. It builds a service exception from the cause,
                // calls notifyServiceException before abortSession, and throws that same
                // exception, so the caller receives exactly the object that was notified.
                NdServiceException nubeanException =
                    deployment
                        .makeServiceException(e);
                deployment
                    .notifyServiceException(nubeanException);
                deployment.abortSession();
                throw nubeanException;
            } catch (IOException e) {
                NdServiceException nubeanException =
                    deployment
                        .makeServiceException(e);
                deployment
                    .notifyServiceException(nubeanException);
                deployment.abortSession();
                throw nubeanException;
            } catch (RuntimeException e) {
                NdServiceException nubeanException =
                    deployment
                        .makeServiceException(e);
                deployment
                        .notifyServiceException(nubeanException);
                deployment.abortSession();
                throw nubeanException;
            }
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_JAVA: // session state serializer
            try {
                // Only IOException and RuntimeException are caught in this branch, and each one
                // goes through the same notify-then-abort sequence as the .NET branch.
                sessionState =
                    NdSessionStateSerializer.toByteArray(
                        this);
            } catch (IOException e) {
                NdServiceException nubeanException =
                    deployment
                        .makeServiceException(e);
                deployment
                        .notifyServiceException(nubeanException);
                deployment.abortSession();
                throw nubeanException;
            } catch (RuntimeException e) {
                NdServiceException nubeanException =
                    deployment
                        .makeServiceException(e);
                deployment
                        .notifyServiceException(nubeanException);
                deployment.abortSession();
                throw nubeanException;
            }
            break;
        default:
            // Reached for any unknown code. For example, code 7 produces a message formatted from
            // the key UnsupportedSessionStateSerializationMethod with the argument "7", and the
            // session is aborted just as it is for a serializer failure.
            NdServiceException nubeanException =
                deployment
                    .makeServiceException(
                        NdStrings.formatString(
                            "UnsupportedSessionStateSerializationMethod",
                            Integer.toString(method)),
                        null
                     );
            deployment
                .notifyServiceException(nubeanException);
            deployment.abortSession();
            throw nubeanException;
        }
        return sessionState; 
    }        
    
    public NdJavaServiceSession cloneSession()
                  throws NdLocalServerException, 
                         NdServiceSessionException, 
                         NdServiceException
    {
        // Keeps the current client context id for the clone.
        return cloneSession(getClientContextId());
    }

   public NdJavaServiceSession cloneSession(String clientContextId)
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        try {
            // Asks the server, cast to NdSynchronousStatefulJavaServer, to load a new session
            // using this session as the persistable source, passing clientContextId as the third
            // argument. Only a RuntimeException leads to notify and abort, and that abort ends
            // this original session. Checked exceptions from getService or loadSession propagate
            // without aborting.
            return ((NdSynchronousStatefulJavaServer)
                   deployment.getServer())
                       .loadSession(
                           getService().getServiceId().getServiceName(),
                           this,
                           clientContextId);
        } catch (RuntimeException e) {
            NdServiceException nubeanException =
                deployment
                    .makeServiceException(e);
            deployment
                    .notifyServiceException(nubeanException);
            deployment.abortSession();
            throw nubeanException;
        }
    }

    /**
	 * {@inheritDoc}
	 */
    public void destroySession() throws NdServerException
	{
        // finalize also calls this method for sessions that have not been detached.
        deployment.destroySession();
	}

    // -----------------------------------------------------------------------
    
    public Object getServiceSessionDeploymentInternal()
    {
        // Unlike detachServiceSessionDeployment, this does not set the detached flag, so finalize
        // still destroys the deployment.
        return deployment;
    }
    
    public Object detachServiceSessionDeployment()
    {
        // The flag is set before the deployment is returned, so this wrapper's finalize leaves the
        // deployment alive and the caller becomes responsible for destroying it.
        detached = true;
        return deployment;
    }
}
