package com.quarilix.server.management.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

/**
 * Factory that creates {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instances.
 * The server supplies default implementations; however, you can write your own
 * implementations. The actual Java class to use is determined by {@link #getJavaName getJavaName}.
 * <p>
 * An {@code NdMgmtBeanPublisherFactory} set on this factory creates the publisher(s) for a bean.
 * See {@link NdMgmtBeanPublisherFactory} for more information.
 * <p>
 * This factory calls a constructor in a class that implements {@code NdLoggingMonitorMgmtBean} to
 * instantiate the associated bean instance.
 */
public class NdLoggingMonitorMgmtBeanFactory extends NdMgmtBeanFactory
{
	/**
	 * Creates an instance of this class with the default properties.  In particular, the
	 * class is "com.quarilix.server.management.logging.NdLoggingMonitorMgmtBeanBase".
	 */
	public NdLoggingMonitorMgmtBeanFactory()
	{
		this(null);
	}
	
	/**
	 * Creates an instance of this class with the default Java method arguments and the specified "javaName." The server distribution
	 * includes the implementation class {@code NdLoggingMonitorMgmtBeanBase}, which is used when {@code javaName} is {@code null}.
	 * However, other implementations may be appropriate.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdLoggingMonitorMgmtBean} instance
	 * @see NdLoggingMonitorMgmtBeanFactory#NdLoggingMonitorMgmtBeanFactory(String javaName, Object[] javaMethodArg)
	 */
	public NdLoggingMonitorMgmtBeanFactory(String javaName)
	{
		this(javaName, new Object [0]);
	}

	/**
	 * Creates an instance of this class with the given javaName and Java method arguments.  The server distribution includes the
	 * implementation class {@code NdLoggingMonitorMgmtBeanBase}, which is used when {@code javaName} is {@code null}.
	 *
	 * @param javaName the name of the Java class to use in creating an {@code NdLoggingMonitorMgmtBean} instance
	 * @param javaMethodArg an array of objects to pass to the constructor for the "javaName" class
	 * @see NdLoggingMonitorMgmtBeanFactory#NdLoggingMonitorMgmtBeanFactory(String javaName)
	 */
	public NdLoggingMonitorMgmtBeanFactory(String javaName, Object [] javaMethodArg)
	{
		// Unlike the other factories, no publisher factory is installed here. Unless
		// setMgmtBeanPublisherFactory is called, null is passed as the second constructor
		// argument, and useInConfig omits mgmtBeanPublisherFactory. The default flag is never set,
		// so obtainIsDefault always returns false.
		super(javaName != null ? javaName : "com.quarilix.server.management.logging.NdLoggingMonitorMgmtBeanBase", javaMethodArg);
	}

	/**
	 * Creates and returns a management-bean instance using the default "javaName" or the one set in this factory using {@link #setJavaName setJavaName}.
	 * <p>
	 * Calls the constructor of "javaName" with the given logging monitor as the first argument of the constructor, the {@link
	 * com.quarilix.server.management.config.NdMgmtBeanPublisherFactory NdMgmtBeanPublisherFactory} instance of this factory
	 * as the second argument, the specified {@link NdServer NdServer} instance as the third argument, the domain as the fourth
	 * argument, and any (optional) arguments specified for this method using {@link #setJavaMethodArg setJavaMethodArg} as the
	 * remaining constructor arguments.
	 * @param loggingMonitor the {@link NdLoggingMonitor NdLoggingMonitor} instance of the logging monitor to associate with the management-bean instance
	 * @param publisherServer the {@link NdServer NdServer} instance with which to associate this {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instance
	 * @param mgmtDomain the domain passed to the management-bean constructor
	 * @return a {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instance
	 */
	public NdLoggingMonitorMgmtBean newNdLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdServer publisherServer, String mgmtDomain)
	{
		Object [] oldJavaMethodArg = getJavaMethodArg();
		// Here the publisher factory comes second, not after the domain as in the
		// deployment-manager factories. Configured {x} gives (loggingMonitor, publisherFactory,
		// publisherServer, mgmtDomain, x).
		addJavaMethodArg(new Object [] {loggingMonitor, getMgmtBeanPublisherFactory(), publisherServer, mgmtDomain});
		try
		{
			return (NdLoggingMonitorMgmtBean) newInstance();
		}
		finally
		{
			// The factory's arguments are restored even when newInstance throws. Otherwise each
			// call would leave four more leading arguments.
			setJavaMethodArg(oldJavaMethodArg);
		}
	}

	/**
	 * Creates and returns a management-bean instance using the default "javaName" or the one set in this factory using {@link #setJavaName setJavaName}.
	 * <p>
	 * Calls the constructor of "javaName" with the given logging monitor as the first argument of the constructor, the {@link
	 * com.quarilix.server.management.config.NdMgmtBeanPublisherFactory NdMgmtBeanPublisherFactory} instance of this factory
	 * as the second argument, the specified {@link NdServer NdServer} instance as the third argument, the specified
	 * {@link NdService NdService} instance as the fourth argument, the domain as the fifth argument, and any
	 * (optional) arguments specified for this method using {@link #setJavaMethodArg setJavaMethodArg} as the
	 * remaining constructor arguments.
	 * @param loggingMonitor the {@link NdLoggingMonitor NdLoggingMonitor} instance of the logging monitor to associate with the management-bean instance
	 * @param publisherServer the {@link NdServer NdServer} instance with which to associate this {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instance
	 * @param publisherService the {@link NdService NdService} instance with which to associate this {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instance
	 * @param mgmtDomain the domain passed to the management-bean constructor
	 * @return a {@link com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean NdLoggingMonitorMgmtBean} instance
	 */
	public NdLoggingMonitorMgmtBean newNdLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdServer publisherServer, NdService publisherService, String mgmtDomain)
	{
		Object [] oldJavaMethodArg = getJavaMethodArg();
		// Five arguments are prepended, with the service placed between the server and the domain.
		// Configured {x} gives (loggingMonitor, publisherFactory, publisherServer,
		// publisherService, mgmtDomain, x).
		addJavaMethodArg(new Object [] {loggingMonitor, getMgmtBeanPublisherFactory(), publisherServer, publisherService, mgmtDomain});
		try
		{
			return (NdLoggingMonitorMgmtBean) newInstance();
		}
		finally
		{
			// Restoring in finally keeps the configured arguments unchanged, whichever overload
			// ran and whether or not construction failed.
			setJavaMethodArg(oldJavaMethodArg);
		}
	}
}
