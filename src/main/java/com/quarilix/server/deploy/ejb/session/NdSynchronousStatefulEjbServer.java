/*
 * Runs a synchronous stateful service deployment inside an EJB container and produces
 * NdEjbServiceSession objects for new and reloaded sessions. Construction stores the class-loading
 * flag and the deployment context. Configuration validation runs the EJB deployment check with
 * that flag before the inherited check. The createSession and loadSession overloads delegate to
 * the inherited deployment methods and cast the result, and the shorter forms pass a null client
 * version.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.NdSynchronousStatefulServerDeployment;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdClassLoadingContext;

import java.io.ObjectInputStream;

public class NdSynchronousStatefulEjbServer extends NdSynchronousStatefulServerDeployment
{
	/**
	 * Factory hook that wraps each deployment session in an NdEjbServiceSession, the type that
	 * createSession and loadSession cast their results to.
	 */
	@Override
	protected NdPersistableServiceSession createPersistableServiceSession( NdServiceSessionDeployment serviceSession )
	    throws NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return new NdEjbServiceSession( serviceSession );
	}

	/**
	 * Leaves the class-loading flag at its initializer value of true and sets no deployment
	 * context.
	 */
	protected NdSynchronousStatefulEjbServer()
	{
	}

	protected boolean getUseClassLoadingContextDefault()
	{
		return m_useClassLoadingContext;
	}

	@Override
	protected void validateServerConfiguration( NdServerConfig serverConfig ) throws NdInvalidServerConfigurationException
	{
		// The EJB check runs first; if it throws, the inherited validation is skipped.
		NdEjbServerDeploymentUtil.validateServerConfiguration( this, serverConfig, getUseClassLoadingContextDefault() );
		super.validateServerConfiguration( serverConfig );
	}

	public NdSynchronousStatefulEjbServer( NdServerDeploymentContext serverContext ) throws NdLocalServerException
	{
		this( serverContext, true );
	}

	public NdSynchronousStatefulEjbServer( NdServerDeploymentContext serverContext, boolean useClassLoadingContext )
	    throws NdLocalServerException
	{
		// Chaining to the no-argument constructor runs the field initializer first, so the next
		// line replaces the default true with the caller's choice before the deployment context is
		// set.
		this();
		m_useClassLoadingContext = useClassLoadingContext;
		setServerDeploymentContext( serverContext );
	}

	public NdEjbServiceSession createSession( String serviceName, String clientVersion,
	    NdClassLoadingContext classLoadingContext ) throws NdLocalServerException, NdServiceSessionException,
	    NdServiceException
	{
		// A session of any type other than NdEjbServiceSession would fail this cast with
		// ClassCastException.
		return (NdEjbServiceSession)createDeploymentSession( serviceName, clientVersion, classLoadingContext );
	}

	public NdEjbServiceSession createSession( String serviceName, NdClassLoadingContext classLoadingContext )
	    throws NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return createSession( serviceName, null, classLoadingContext );
	}

	/**
	 * Restores a session from state read off the object stream, with the given class-loading
	 * context.
	 */
	public NdEjbServiceSession loadSession( String serviceName, ObjectInputStream objectInputStream,
	    String clientVersion, NdClassLoadingContext classLoadingContext ) throws NdLocalServerException,
	    NdServiceSessionException, NdServiceException
	{
		return (NdEjbServiceSession)loadDeploymentSession( serviceName, objectInputStream, clientVersion,
		    classLoadingContext );
	}

	public NdEjbServiceSession loadSession( String serviceName, ObjectInputStream objectInputStream,
	    NdClassLoadingContext classLoadingContext ) throws NdLocalServerException, NdServiceSessionException,
	    NdServiceException
	{
		return loadSession( serviceName, objectInputStream, null, classLoadingContext );
	}

	/**
	 * The same restore as the stream overload, taking the state as a byte array.
	 */
	public NdEjbServiceSession loadSession( String serviceName, byte[] streamContent, String clientVersion,
	    NdClassLoadingContext classLoadingContext ) throws NdLocalServerException, NdServiceSessionException,
	    NdServiceException
	{
		return (NdEjbServiceSession)loadDeploymentSession( serviceName, streamContent, clientVersion,
		    classLoadingContext );
	}

	public NdEjbServiceSession loadSession( String serviceName, byte[] streamContent,
	    NdClassLoadingContext classLoadingContext ) throws NdLocalServerException, NdServiceSessionException,
	    NdServiceException
	{
		return loadSession( serviceName, streamContent, null, classLoadingContext );
	}

	/**
	 * Takes an existing session object; unlike the stream and byte-array forms, it takes no
	 * class-loading context.
	 */
	public NdEjbServiceSession loadSession( String serviceName, NdPersistableServiceSession serviceSession, String clientVersion )
	    throws NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return (NdEjbServiceSession)loadDeploymentSession( serviceName, serviceSession, clientVersion );
	}

	/**
	 * Calls the two-argument inherited form instead of passing a null client version.
	 */
	public NdEjbServiceSession loadSession( String serviceName, NdPersistableServiceSession serviceSession )
	    throws NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return (NdEjbServiceSession)loadDeploymentSession( serviceName, serviceSession );
	}

	/**
	 * Read by getUseClassLoadingContextDefault during configuration validation.
	 */
	private boolean m_useClassLoadingContext = true;
}
