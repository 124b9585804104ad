package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.deploy.manager.management.logger.NdDMLoggingMonitorMgmtBean;

/**
 * Factory that creates {@link NdDMLoggingMonitorMgmtBean NdDMLoggingMonitorMgmtBean} instances.
 * The server supplies default implementations; however, you can write your own implementations. The actual Java class
 * to use is determined by {@link #getJavaName getJavaName}.
 * <p>
 * Each instance of {@code NdDMLoggingMonitorMgmtBeanFactory} includes an {@code NdMgmtBeanPublisherFactory}
 * instance that creates a publisher for the bean. See {@link NdMgmtBeanPublisherFactory} for more information.
 * <p>
 * This factory calls the constructor in a class that implements {@code NdDMLoggingMonitorMgmtBean} to
 * instantiate the bean instances.
 */
public class NdDMLoggingMonitorMgmtBeanFactory extends NdMgmtBeanFactory
{
	/**
	 * Creates an instance of this class with the default properties.  In particular, the
	 * publisher class is {@code NdJMXLoggingMonitorMgmtBeanPublisher} when the server runs in Java mode and
	 * {@code NdWMILoggingMonitorMgmtBeanPublisher} (a .NET class) when the server runs in .NET mode.  The
	 * publisher classes are implemented as JavaBeans.  For more information, see the {@code NdMgmtBeanPublisher} interface.
	 */
	public NdDMLoggingMonitorMgmtBeanFactory()
	{
		this(null);
	}
	
	/**
	 * Creates an instance of this class with the default Java method arguments and the specified "javaName."
	 * If {@code javaName} is {@code null}, the name
	 * "com.quarilix.server.deploy.manager.management.logger.NdDMLoggingMonitorMgmtBean" is used.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdDMLoggingMonitorMgmtBean} instance
	 * @see NdDMLoggingMonitorMgmtBeanFactory#NdDMLoggingMonitorMgmtBeanFactory(String javaName, Object[] javaMethodArg)
	 */
	public NdDMLoggingMonitorMgmtBeanFactory(String javaName)
	{
		this(javaName, new Object [0]);
	}

	/**
	 * Creates an instance of this class with the given "javaName" and Java method arguments. If {@code javaName} is {@code null},
	 * the name "com.quarilix.server.deploy.manager.management.logger.NdDMLoggingMonitorMgmtBean" is used.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdDMLoggingMonitorMgmtBean} instance
	 * @param javaMethodArg an array of objects to pass to the constructor for the "javaName" class
	 * @see NdDMLoggingMonitorMgmtBeanFactory#NdDMLoggingMonitorMgmtBeanFactory(String javaName)
	 */
	public NdDMLoggingMonitorMgmtBeanFactory(String javaName, Object [] javaMethodArg)
	{
		// A null javaName is replaced before the super call. This class never sets the default
		// flag, so obtainIsDefault returns false and javaName stays in the configuration.
		super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.logger.NdDMLoggingMonitorMgmtBean", javaMethodArg);
		// Exactly one publisher factory is installed, picked by the .NET support setting. Its true
		// flag makes useInConfig skip it when the configuration is written.
		if (!NdDotNETLib.isDotNETSupportEnabled())
		{
			setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.logger.NdJMXLoggingMonitorMgmtBeanPublisher", true));
		}
		else
		{
			setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.logger.NdWMILoggingMonitorMgmtBeanPublisher", true));
		}
	}

	/**
	 * Creates and returns a management-bean instance using the default "javaName" or the one
	 * set in this factory using {@link #setJavaName setJavaName}.
	 * <p>
	 * The Java method called is the constructor of "javaName" with the deployment manager, the logging monitor, this factory's
	 * publisher factory and the publication domain as the first arguments, and any (optional) arguments specified using
	 * {@link #setJavaMethodArg setJavaMethodArg} as the remaining constructor arguments.
	 * @param deploymentManager the {@link NdDeploymentManager NdDeploymentManager} instance to associate with the management-bean instance
	 * @param loggingMonitor the {@link NdDMLoggingMonitor NdDMLoggingMonitor} instance to associate with the management-bean instance
	 * @param publicationDomain the domain (or context) in which the {@link NdMgmtBean} management bean is to be published (i.e., the JMX
	 *	MBeanServer within the same JVM or the WMI namespace)
	 */	
	public NdDMLoggingMonitorMgmtBean newLoggingMonitorMgmtBean(NdDeploymentManager deploymentManager, NdDMLoggingMonitor loggingMonitor, String publicationDomain)
	{
		Object [] oldJavaMethodArg = getJavaMethodArg();
		// This prepends four arguments to the configured ones. Configured {x, y} yields
		// (deploymentManager, loggingMonitor, publisherFactory, publicationDomain, x, y).
		addJavaMethodArg(new Object [] {deploymentManager, loggingMonitor, getMgmtBeanPublisherFactory(), publicationDomain});
		try
		{
			return (NdDMLoggingMonitorMgmtBean) newInstance();
		}
		finally
		{
			// The original arguments are put back even if newInstance throws. Otherwise the next
			// call would start from an already extended list.
			setJavaMethodArg(oldJavaMethodArg);
		}
	}
}
