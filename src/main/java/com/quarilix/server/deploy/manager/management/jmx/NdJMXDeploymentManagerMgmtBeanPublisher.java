/*
 * Publishes a deployment manager bean over JMX with notifications: the constructor builds the JMX
 * wrapper around the bean and this publisher, and the two send methods turn deployment manager and
 * exception events into notifications through the inherited emitter.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.management.NdDeploymentManagerMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDeploymentManagerNotificationPublisher;
import com.quarilix.server.management.jmx.NdJMXMgmtBeanNotificationPublisher;
import com.quarilix.system.NdExceptionEvent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * 
 * NdJMXDeploymentManagerMgmtBeanPublisher is the publisher provided
 * to an NdDeploymentManagerMgmtBean instance that wants to use JMX. It is responsible
 * for creating the JMX and JMX notification/reporting wrapper for the deployment manager.
 *
 */
public class NdJMXDeploymentManagerMgmtBeanPublisher extends
		NdJMXMgmtBeanNotificationPublisher implements
		NdDeploymentManagerNotificationPublisher {

	static final String deploymentManagerTypeName = "DeploymentManagerManagement";
	
	public NdJMXDeploymentManagerMgmtBeanPublisher(
			NdDeploymentManagerMgmtBean deploymentManagerMgmtBean) {
		super((com.quarilix.server.management.NdMgmtBean) deploymentManagerMgmtBean);
		// The wrapper needs this publisher as its argument, so it can only be created after the
		// superclass constructor has run and is then installed with setJmxMgmt.
		this.setJmxMgmt(new NdJMXDeploymentManagerMgmt(deploymentManagerMgmtBean,this));
	}

	protected String getDefaultBeanTypeName() {
		return deploymentManagerTypeName;
	}
	/**
	 * Get notification names
	 * 
	 * @return notification information; will not be <code>null</code>
	 */
	public MBeanNotificationInfo[] getNotificationInfo() {
		// Builds a one-element array holding a single notification type, with the standard JMX
		// Notification class as the notification class name.
		String[] types = new String[] {
				"Deployment Manager Event" };
		String name = Notification.class.getName();
		String description = "Deployment Manager Event";
		MBeanNotificationInfo deploymentManagerInfo = new MBeanNotificationInfo(
				types, name, description);
		return new MBeanNotificationInfo[] { deploymentManagerInfo };
	}

	public void sendExceptionNotification(String aGeneratorName,
			NdExceptionEvent anEvent) {
		// Passes a fixed type string with the generator name and event to the inherited
		// emitNotification.
		this.emitNotification("Deployment Manager Exception Event", aGeneratorName, anEvent);
	}
	
	public void sendDeploymentManagerNotification(String aGeneratorName,
			NdDeploymentManagerEvent anEvent) {
		this.emitNotification("Deployment Manager Event", aGeneratorName, anEvent);
	}

}
