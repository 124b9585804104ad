/*
 * Adapts a stateless server deployment to the EJB component contract: each lifecycle and service
 * method calls the matching inherited operation and rethrows any RemoteException wrapped in
 * NdWrappedEJBException, so callers see EJB-style failures instead of remote ones. Subclasses
 * install the container context with setEJBContext and initialize the deployment with create. They
 * serve requests through invokeService or resetService and tear down with remove or
 * invalidateTxContextAndRemove.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.deploy.ejb.NdWrappedEJBException;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;

import java.rmi.RemoteException;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;

public abstract class NdStatelessEjbServerEnterpriseBean extends NdStatelessEjbServer implements EnterpriseBean
{
	protected NdStatelessEjbServerEnterpriseBean()
	{
	}

	/**
	 * Runs the EJB deployment check, using the inherited class-loading setting, before the
	 * inherited validation; if the first check throws, the inherited validation never runs.
	 */
	@Override
	protected void validateServerConfiguration(NdServerConfig serverConfig) throws NdInvalidServerConfigurationException
	{
		try
		{
			NdEjbServerDeploymentUtil.validateServerConfiguration( this, serverConfig, getUseClassLoadingContext() );
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
		super.validateServerConfiguration( serverConfig );
	}

	protected void setEJBContext( EJBContext ejbContext ) throws EJBException
	{
		try
		{
			super.initContexts( ejbContext );
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

	protected void create() throws EJBException
	{
		try
		{
			super.initializeDeployment();
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

	/**
	 * Final, like invalidateTxContextAndRemove, so subclasses cannot replace teardown through
	 * removeServer.
	 */
	protected final void remove() throws EJBException
	{
		try
		{
			super.removeServer();
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

	protected final void invalidateTxContextAndRemove() throws EJBException
	{
		try
		{
			super.invalidateAndRemove();
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

	/**
	 * Passes a null service version, so the call ends in the four-argument form with both
	 * serviceVersion and clientVersion null.
	 */
	protected Object invokeService( String serviceName, Object params[] ) throws EJBException, NdLocalServerException,
	    NdServiceSessionException, NdServiceException
	{
		return invokeService( serviceName, null, params );
	}

	protected Object invokeService( String serviceName, String serviceVersion, Object params[] ) throws EJBException,
	    NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return invokeService( serviceName, serviceVersion, null, params );
	}

	/**
	 * All three overloads end here; a RemoteException from invokeServiceChecked surfaces as
	 * NdWrappedEJBException, while the service and session exceptions pass through unchanged.
	 */
	protected Object invokeService( String serviceName, String serviceVersion, String clientVersion, Object params[] )
		    throws EJBException, NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		try
		{
			return super.invokeServiceChecked( serviceName, serviceVersion, clientVersion, params );
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

	protected void resetService( String serviceName ) throws EJBException
	{
		try
		{
			super.resetDeploymentServiceSafely( serviceName );
		}
		catch( RemoteException x )
		{
			throw new NdWrappedEJBException( x );
		}
	}

}
