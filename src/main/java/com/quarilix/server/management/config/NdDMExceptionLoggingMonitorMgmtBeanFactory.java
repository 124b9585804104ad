package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.deploy.manager.management.logger.NdDMExceptionLoggingMonitorMgmtBean;

/**
 * Factory that creates {@link NdDMExceptionLoggingMonitorMgmtBean NdDMExceptionLoggingMonitorMgmtBean} instances.
 * The server supplies default implementations; however, you can write your own implementations. The actual Java class to use
 * is determined by {@link #getJavaName getJavaName}.
 * <p>
 * Each instance of {@code NdDMExceptionLoggingMonitorMgmtBeanFactory} includes an {@code NdMgmtBeanPublisherFactory}
 * instance that creates the publisher(s) for a bean. See {@link NdMgmtBeanPublisherFactory} for more information.
 * <p>
 * This factory calls a constructor in a class that implements {@code NdDMExceptionLoggingMonitorMgmtBean} to
 * instantiate the associated bean instance.
 *
 */
public class NdDMExceptionLoggingMonitorMgmtBeanFactory extends NdMgmtBeanFactory
{
	/**
	 * Creates an instance of this class with the default properties.  In particular, the
	 * publisher class is {@code NdJMXExceptionLoggingMonitorMgmtBeanPublisher} when the server runs in Java mode and
	 * {@code NdWMIExceptionLoggingMonitorMgmtBeanPublisher} (a .NET class) when the server runs in .NET mode.  The
	 * publisher classes are implemented as JavaBeans.  For more information, see the {@code NdMgmtBeanPublisher} interface.
	 */
	public NdDMExceptionLoggingMonitorMgmtBeanFactory()
	{
		this(null);
	}
	
	/**
	 * Creates an instance of this class with the default Java method arguments and the specified "javaName."
	 * If {@code javaName} is {@code null}, the name
	 * {@code com.quarilix.server.deploy.manager.management.logger.NdDMExceptionLoggingMonitorMgmtBean} is used.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdDMExceptionLoggingMonitorMgmtBean} instance
	 * @see NdDMExceptionLoggingMonitorMgmtBeanFactory#NdDMExceptionLoggingMonitorMgmtBeanFactory(String javaName, Object[] javaMethodArg)
	 */
	public NdDMExceptionLoggingMonitorMgmtBeanFactory(String javaName)
	{
		this(javaName, new Object [0]);
	}

	/**
	 * Creates an instance of this class with the given "javaName" and Java method arguments.
	 * If {@code javaName} is {@code null}, the name
	 * {@code com.quarilix.server.deploy.manager.management.logger.NdDMExceptionLoggingMonitorMgmtBean} is used.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdDMExceptionLoggingMonitorMgmtBean} instance
	 * @param javaMethodArg an array of objects to pass to the constructor for the "javaName" class
	 * @see NdDMExceptionLoggingMonitorMgmtBeanFactory#NdDMExceptionLoggingMonitorMgmtBeanFactory(String javaName)
	 */
	public NdDMExceptionLoggingMonitorMgmtBeanFactory(String javaName, Object [] javaMethodArg)
	{
		// A null javaName is replaced before the super call. The default flag is never set in this
		// class, so obtainIsDefault returns false and useInConfig keeps javaName in the
		// configuration.
		super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.logger.NdDMExceptionLoggingMonitorMgmtBean", javaMethodArg);
		// The publisher factory is chosen once, at construction, from the .NET support setting.
		// The true flag marks it as the server default, so useInConfig leaves it out of the
		// configuration.
		if (!NdDotNETLib.isDotNETSupportEnabled())
		{
			setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.logger.NdJMXExceptionLoggingMonitorMgmtBeanPublisher", true));
		}
		else
		{
			setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.logger.NdWMIExceptionLoggingMonitorMgmtBeanPublisher", true));
		}
	}

	/**
	 * Creates and returns a management-bean instance using the default "javaName" or the one
	 * set in this factory using {@link #setJavaName setJavaName}.
	 * <p>
	 * The constructor is called with the deployment manager, the logging monitor, this factory's publisher factory and
	 * the publication domain as the first arguments, followed by any arguments
	 * specified using {@link #setJavaMethodArg setJavaMethodArg}.
	 * @param deploymentManager the {@link NdDeploymentManager NdDeploymentManager} instance to associate with the management-bean instance
	 * @param loggingMonitor the {@link NdDMLoggingMonitor NdDMLoggingMonitor} instance of the logging monitor to associate with the management-bean instance
	 * @param publicationDomain the domain (or context) in which the {@link NdMgmtBean} management bean is to be published (i.e., the JMX
	 *	MBeanServer within the same JVM or the WMI namespace)
	 */	
	public NdDMExceptionLoggingMonitorMgmtBean newLoggingMonitorMgmtBean(NdDeploymentManager deploymentManager, NdDMLoggingMonitor loggingMonitor, String publicationDomain)
	{
		Object [] oldJavaMethodArg = getJavaMethodArg();
		// This puts four arguments in front of the configured ones. For example, configured {x}
		// gives the constructor call (deploymentManager, loggingMonitor, publisherFactory,
		// publicationDomain, x).
		addJavaMethodArg(new Object [] {deploymentManager, loggingMonitor, getMgmtBeanPublisherFactory(), publicationDomain});
		try
		{
			return (NdDMExceptionLoggingMonitorMgmtBean) newInstance();
		}
		finally
		{
			// The argument list is factory state, so it is restored even when newInstance throws.
			// Without this, each call would leave another four leading arguments behind.
			setJavaMethodArg(oldJavaMethodArg);
		}
	}
}
