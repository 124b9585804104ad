package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisherBase;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.management.ManagementFactory;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * JMX Base class for publishing bean descriptors through the JMX framework.
 * <BR>
 * Represents the JMX implementation <code>NdMgmtBeanPublisher</code>.
 *
 */
public abstract class NdJMXMgmtBeanPublisher extends NdMgmtBeanPublisherBase {

	/**
	 * Separator character for key-value pair elements.
	 */
	public static final String PROPERTY_SEPARATOR = ",";

	/**
	 * Separator character between the JMX domain and the key properties.
	 */
	public static final String DOMAIN_SEPARATOR = ":";

	/**
	 * Constructor.
	 * @param mgmtBean the wrapped <code>NdMgmtBean</code>.
	 */
	public NdJMXMgmtBeanPublisher(NdMgmtBean mgmtBean) {
		super(mgmtBean);

	}

	/**
	 * Constructor.
	 * @param mgmtBean the wrapped <code>NdMgmtBean</code>.
	 * @param jmxMgmtBean the JMX wrapper/mgmtbean for the NdMgmtBean.
	 */
	public NdJMXMgmtBeanPublisher(NdMgmtBean mgmtBean, NdJMXMgmtBean jmxMgmtBean) {
		super(mgmtBean);
		// The one-argument constructor leaves jmxMgmt null, and publish needs it set.
		this.jmxMgmt = jmxMgmtBean;

	}

	/**
	 * Returns the Fully Qualified name: domain:Type="Type",Name="Name",InstanceId="X",JVMName="Y".
	 * <BR>
	 * The Name property is left out when the bean name is empty.
	 *
	 * @return the fully-qualified name of the <code>MBean</code> instance.
	 */
	@Override
	public String getFullName() {

		// Values are quoted so commas, colons and equals signs in a bean name do not break
		// ObjectName parsing. Example with a blank name:
		// com.quarilix.server:Type="RuleServiceSessionManagement",InstanceId="X",JVMName="Y".
		String quote = "\"";

		StringBuffer buffer = new StringBuffer();

		buffer.append(this.getNdMgmtBean().getPublisherServer().getPublicationDomain() + DOMAIN_SEPARATOR);
		buffer.append("Type" + "=" + quote + getBeanTypeName() + quote + PROPERTY_SEPARATOR);

		// A null name or a whitespace-only name leaves out the Name key entirely.
		if (this.getBeanName() != null && this.getBeanName().trim().length() != 0) {
			buffer.append("Name" + "=" + quote + this.getBeanName() + quote + PROPERTY_SEPARATOR);
		}

		buffer.append("InstanceId" + "=" + quote + getInstanceId() + quote + PROPERTY_SEPARATOR);
		
		buffer.append("JVMName" + "=" + quote + getJvmName() + quote);
		
		return (buffer.toString());

	}

	private String getJvmName() {
		
		return ManagementFactory.getRuntimeMXBean().getName();
		
	}
	
	/**
	 * Registers the JMX Mbean with the JMX MBeanServer.
	 */
	@Override
	public void publish() {

		getNdMgmtBean().getPublisherServer().publish(jmxMgmt, getFullName());
		
		// The wrapper is linked only after registration succeeds. A wrapper that already has a
		// publisher keeps it.
		if (jmxMgmt.getPublisher() == null) {
			jmxMgmt.setPublisher(this);			
		}		
		
	}

	/**
	 * Unregisters the JMX Mbean from the JMX MBeanServer.
	 */
	@Override
	public void unpublish() {

		getNdMgmtBean().getPublisherServer().unpublish(jmxMgmt, getFullName());

	}

	/**
	 * Returns the JMX object name.
	 * <BR>
	 * Used by JMX publication.
	 */
	public ObjectName getObjectName() {

		// Built once and cached. getFullName is recomputed on each publish and unpublish, but this
		// name keeps the values from its first call.
		if (objectName == null) {
			
			try {
				
				objectName = new ObjectName(getFullName());
				
			} catch (MalformedObjectNameException ex) {
				
				throw new NdWrappedRuntimeException(NdStrings.formatWith1Arg("ObjectNameFailed", getFullName()), ex);
				
			}
			
		}
			
		return objectName;
		
	}
	
	/**
	 * Returns the JMX mgmt wrapper managed by this publisher.
	 * @return the JMX mgmt wrapper managed by this publisher.
	 */
	public NdJMXMgmtBean getJmxMgmt() {
		return jmxMgmt;
	}

	/**
	 * Assigns the JMX mgmt wrapper managed by this publisher.
	 * @param jmxMgmt the JMX mgmt wrapper managed by this publisher.
	 */
	public void setJmxMgmt(NdJMXMgmtBean jmxMgmt) {
		this.jmxMgmt = jmxMgmt;
	}

	// The JMX object name that refers to the JMX wrapper implementation.
	private ObjectName objectName;

	// The JMX-Managed implementation of the Nd management bean.
	private NdJMXMgmtBean jmxMgmt;


}
