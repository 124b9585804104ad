/*
 * Concrete message-driven bean that exposes the protected base operations publicly. The container
 * callbacks ejbCreate, setMessageDrivenContext and ejbRemove forward to create, setEJBContext and
 * remove, and the service, reset and reply methods are widened to public without changing
 * behavior.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.local.NdLocalServerException;

import javax.ejb.MessageDrivenContext;
import javax.jms.Message;

public class NdStatelessEjbServerMessageDrivenBeanDelegate extends NdStatelessEjbServerMessageDrivenBeanBase
{
	public NdStatelessEjbServerMessageDrivenBeanDelegate()
	{
	}

	public void ejbCreate()
	{
		super.create();
	}

	public void setMessageDrivenContext( MessageDrivenContext ejbContext )
	{
		super.setEJBContext( ejbContext );
	}

	public void ejbRemove()
	{
		super.remove();
	}

	/**
	 * These overrides omit EJBException from throws, which is allowed because it is unchecked;
	 * wrapped remote failures still propagate.
	 */
	@Override
	public Object invokeService( String serviceName, Object params[] ) throws NdLocalServerException,
	    NdServiceSessionException, NdServiceException
	{
		return super.invokeService( serviceName, params );
	}

	@Override
	public Object invokeService( String serviceName, String serviceVersion, Object params[]) throws NdLocalServerException,
	    NdServiceSessionException, NdServiceException
	{
		return super.invokeService( serviceName, serviceVersion, params );
	}

	@Override
	public Object invokeService( String serviceName, String serviceVersion, String clientVersion, Object params[] )
		    throws NdLocalServerException, NdServiceSessionException, NdServiceException
	{
		return super.invokeService( serviceName, serviceVersion, clientVersion, params );
	}

	@Override
	public void resetService( String serviceName )
	{
		super.resetService( serviceName );
	}

	/**
	 * Widened so a caller holding the delegate can reply to the incoming message's JMSReplyTo
	 * destination.
	 */
	@Override
	public void putReplyMessage(Message message, Object replyObject) throws NdLocalServerException
	{
		super.putReplyMessage(message, replyObject);
	}	
}
