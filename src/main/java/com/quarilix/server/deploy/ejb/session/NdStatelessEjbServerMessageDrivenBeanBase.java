/*
 * Sends reply objects for message-driven beans back over JMS. putReplyMessage reads the incoming
 * message's JMSReplyTo destination and picks queue or topic delivery from its type, or from the
 * string property ndconfig_replyDestinationType when the destination is both. It then hands off to
 * sendQueue or sendTopic. Those open a fresh connection from a factory found in the bean
 * environment under ndconfig.replyQueueConnectionFactory or ndconfig.replyTopicConnectionFactory,
 * send one non-transacted, auto-acknowledged ObjectMessage and close the connection. JMS, naming
 * and runtime failures reach the caller as NdLocalServerException carrying the server id.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.local.NdLocalServerException;

import java.io.Serializable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

public abstract class NdStatelessEjbServerMessageDrivenBeanBase extends NdStatelessEjbServerEnterpriseBean
{
	protected NdStatelessEjbServerMessageDrivenBeanBase()
	{

	}

	/**
	 * A new connection is created for each reply and closed in the finally block even if session
	 * creation or sending fails; the casts require a Queue destination and a Serializable reply,
	 * otherwise a ClassCastException is thrown.
	 */
	protected void sendQueue( Destination queue, Object replyObject ) throws JMSException, NamingException
	{
		QueueConnectionFactory qcFactory = getReplyQueueConnectionFactory();

		QueueConnection qConnection = qcFactory.createQueueConnection();

		try
		{
			QueueSession qSession = qConnection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );

			QueueSender sender = qSession.createSender( (Queue)queue );

			ObjectMessage msg = qSession.createObjectMessage( (Serializable)replyObject );

			sender.send( msg );
			qSession.close();
		}
		finally
		{
			qConnection.close();
		}
	}

	/**
	 * Topic counterpart of sendQueue, with the same per-call connection and the same cast
	 * requirements; the reply goes out through a publisher instead of a sender.
	 */
	protected void sendTopic( Destination topic, Object replyObject ) throws JMSException, NamingException
	{
		TopicConnectionFactory qcFactory = getReplyTopicConnectionFactory();

		TopicConnection tConnection = qcFactory.createTopicConnection();

		try
		{
			TopicSession tSession = tConnection.createTopicSession( false, Session.AUTO_ACKNOWLEDGE );

			TopicPublisher publisher = tSession.createPublisher( (Topic)topic );

			ObjectMessage msg = tSession.createObjectMessage( (Serializable)replyObject );

			publisher.publish( msg );
			tSession.close();
		}
		finally
		{
			tConnection.close();
		}
	}

	protected void putReplyMessage( Message message, Object replyObject ) throws NdLocalServerException
	{
		try
		{
			Destination replyDestination;

			try
			{
				replyDestination = message.getJMSReplyTo();
			}
			catch( JMSException ex )
			{
				throw new NdLocalServerException( getServerId(), ex );
			}

			if( replyDestination == null )
			{
				return; // No preference means they don't want a reply
			}

			// A destination implementing both Queue and Topic cannot be resolved by type alone, so
			// the sender's property decides; this test must come before the single-type branches,
			// which would otherwise send it as a queue.
			if( replyDestination instanceof Queue && replyDestination instanceof Topic )
			{
				String replyDestinationType = "";
				try
				{
					replyDestinationType = message.getStringProperty( "ndconfig_replyDestinationType" );
				}
				catch( JMSException jex )
				{
					throw new NdLocalServerException( getServerId(), NdStrings.get( "FailedToSetRetrieveReply" ) );
				}
				// A missing property is treated as not set
				if( replyDestinationType == null )
				{
					replyDestinationType = "";
				}

				// Only the exact strings Queue and Topic select a delivery; for example, queue in
				// lower case reaches the final else branch and fails.
				if( replyDestinationType.equals( "Queue" ) )
				{
					try
					{
						sendQueue( replyDestination, replyObject );
					}
					catch( JMSException ex )
					{
						throw new NdLocalServerException( getServerId(), ex );
					}
					catch( NamingException ne )
					{
						throw new NdLocalServerException( getServerId(), ne );
					}
				}
				else if( replyDestinationType.equals( "Topic" ) )
				{
					try
					{
						sendTopic( replyDestination, replyObject );
					}
					catch( JMSException ex )
					{
						throw new NdLocalServerException( getServerId(), ex );
					}
					catch( NamingException ne )
					{
						throw new NdLocalServerException( getServerId(), ne );
					}
				}
				else if( replyDestinationType.equals( "" ) )
				{
					// An absent or empty property leaves a dual-type destination with no choice,
					// and this is reported as an error rather than given a default.
					throw new NdLocalServerException( getServerId(), NdStrings.get( "ReplyNotSet" ) );
				}
				else
				{
					throw new NdLocalServerException( getServerId(), NdStrings.get( "InvalideReply" ) );
				}
			}
			else if( replyDestination instanceof Queue )
			{
				try
				{
					sendQueue( replyDestination, replyObject );
				}
				catch( JMSException ex )
				{
					throw new NdLocalServerException( getServerId(), ex );
				}
				catch( NamingException ne )
				{
					throw new NdLocalServerException( getServerId(), ne );
				}
			}
			else if( replyDestination instanceof Topic )
			{
				try
				{
					sendTopic( replyDestination, replyObject );
				}
				catch( JMSException ex )
				{
					throw new NdLocalServerException( getServerId(), ex );
				}
				catch( NamingException ne )
				{
					throw new NdLocalServerException( getServerId(), ne );
				}
			}
			else
			{
				// Reached for a destination that is neither a Queue nor a Topic; the message names
				// its concrete class.
				throw new NdLocalServerException( getServerId(), NdStrings.formatWithOne( "UnsupportedReplyDestinationType",
				    replyDestination.getClass().getName() ) );
			}
		}
		catch( RuntimeException e )
		{
			// Runtime failures, such as a ClassCastException from the casts in sendQueue or
			// sendTopic, are converted too, so callers handle a single exception type.
			throw new NdLocalServerException( getServerId(), e );
		}
	}

	/**
	 * Looked up on every call through the JNDI and EJB contexts; the cast fails with
	 * ClassCastException if the entry holds another type.
	 */
	protected QueueConnectionFactory getReplyQueueConnectionFactory() throws NamingException
	{
		return (QueueConnectionFactory)NdEjbServerDeploymentUtil.getEnvPropertyValue( getJNDIContext(), getEJBContext(),
		    "ndconfig.replyQueueConnectionFactory" );
	}

	protected TopicConnectionFactory getReplyTopicConnectionFactory() throws NamingException
	{
		return (TopicConnectionFactory)NdEjbServerDeploymentUtil.getEnvPropertyValue( getJNDIContext(), getEJBContext(),
		    "ndconfig.replyTopicConnectionFactory" );
	}

}
