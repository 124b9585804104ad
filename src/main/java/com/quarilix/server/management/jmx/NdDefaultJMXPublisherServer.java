package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdAbstractMgmtBeanPublisherServer;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Default implementation of the <code>NdJMXMBeanServerPublisherServer</code> interface.
 *
 */
public class NdDefaultJMXPublisherServer extends NdAbstractMgmtBeanPublisherServer implements NdJMXMBeanServerPublisherServer {

	/**
	 * Domain set by the constructor. getFullName puts the publication domain before the ":" of
	 * every object name, so changing it moves every MBean this server registers.
	 */
	public static final String DEFAULT_JMX_PUBLICATIONDOMAIN = "com.quarilix.server";

	/**
	 * Basic constructor.
	 */
	public NdDefaultJMXPublisherServer() {

		setPublicationDomain(DEFAULT_JMX_PUBLICATIONDOMAIN);

	}

	/**
	 * Registers an <code>NdJMXMgmtBean</code> with the <code>MBeanServer</code>.
	 * @param mbean the initialized object instance that is to be published.
	 * @param objectNameStr string representation of the MBean object name (fully-qualified with the default domain).
	 */
	@Override
	public void publish(Object mbean, String objectNameStr) {

		// All JMX checked exceptions are rethrown as NdWrappedRuntimeException with the object
		// name in the message, so callers need not declare JMX exceptions.
		try {

			javax.management.ObjectName objectName = new javax.management.ObjectName(objectNameStr);
			// The MBean server is resolved on the first publish if no earlier call resolved it.
			lazyMBeanServer().registerMBean(mbean, objectName);

		} catch (MalformedObjectNameException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("ObjectNameFailed", objectNameStr), ex);

		} catch (InstanceAlreadyExistsException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("RegisterFailed", objectNameStr), ex);

		} catch (MBeanRegistrationException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("RegisterFailed", objectNameStr), ex);

		} catch (NotCompliantMBeanException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("RegisterFailed", objectNameStr), ex);

		}

	}

	/**
	 * Unregisters an <code>NdJMXMgmtBean</code> from the <code>MBeanServer</code>.
	 * @param mbean the initialized object instance that is to be unpublished.
	 * @param objectNameStr string representation of the MBean object name (fully-qualified with the default domain).
	 */
	@Override
	public void unpublish(Object mbean, String objectNameStr) {

		try {

			javax.management.ObjectName objectName = new javax.management.ObjectName(objectNameStr);
			// Only the object name selects the MBean to remove; the mbean argument plays no part
			// in the lookup.
			lazyMBeanServer().unregisterMBean(objectName);

		} catch (MalformedObjectNameException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("ObjectNameFailed", objectNameStr), ex);

		} catch (InstanceNotFoundException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("RegisterFailed", objectNameStr), ex);

		} catch (MBeanRegistrationException ex) {

			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("RegisterFailed", objectNameStr), ex);

		}

	}

	/**
	 * Returns the MBeanServer that this publisher server is associated with.
	 */
	@Override
	public MBeanServer getMBeanServer() {

		return lazyMBeanServer();

	}
	
	/**
	 * Resolves the MBean server once and caches it. Setting mbeanServerURL after the first call
	 * has no effect. If the lookup throws, the field stays null and the next call tries again.
	 */
	private MBeanServer lazyMBeanServer() {
		
		if (mbeanServer == null) {
			
			// Any non-null lookup name is resolved through JNDI instead of the platform server.
			if (mbeanServerURL != null) {
				
				mbeanServer = lookupMBeanServer();
			
			} else {
				
				// No lookup name configured: use the platform MBean server.
				mbeanServer = ManagementFactory.getPlatformMBeanServer();
				
			}
			
		}
		
		return mbeanServer;
		
	}
	
	private MBeanServer lookupMBeanServer() {
		
		try {
			
			InitialContext ctx = new InitialContext();
			try {
			
			// Only NamingException is wrapped. A bound object that is not an MBeanServer fails the
			// cast with ClassCastException.
			return (MBeanServer)ctx.lookup(getMbeanServerURL());
			} finally {
				try {
					ctx.close();
				} catch (NamingException ignored) {
					// The lookup result or its own failure takes precedence.
				}
			}
			
		} catch (NamingException ex) {
			
			throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("GetBeanServerFailed", getMbeanServerURL()), ex);
			
		}
		
	}

	/**
	 * Returns the provided mbean server URL (lookup name).
	 * @return the value of the provided mbean server URL
	 */
	public String getMbeanServerURL() {
		return mbeanServerURL;
	}

	/**
	 * Assigns the provided mbean server URL (lookup name).
	 * @param mbeanServerURL the mbean server URL
	 */
	public void setMbeanServerURL(final String mbeanServerURL) {
		this.mbeanServerURL = mbeanServerURL;
	}

	private String mbeanServerURL = null;

	private MBeanServer mbeanServer;
		
}
