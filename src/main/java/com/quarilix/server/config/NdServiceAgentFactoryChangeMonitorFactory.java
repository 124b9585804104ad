package com.quarilix.server.config;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceAgentFactoryChangeMonitor;

/** Creates instances of <code>NdServiceAgentFactoryChangeMonitor</code> using
 * class name and constructor signature as given by declaration of the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdService</code> and the second instance of
 * <code>NdServiceAgentFactory</code>. The rest of arguments are equal to
 * values passed to <code>setJavaMethodArg</code> call. */
public class NdServiceAgentFactoryChangeMonitorFactory extends NdFactory{

	/** Constructs
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b> creation of constructor will not be possible. */
	public NdServiceAgentFactoryChangeMonitorFactory(String inClassName) {
		this(inClassName, new Object[0]);
	}

	/** Constructs with default java class name set to null. */
	public NdServiceAgentFactoryChangeMonitorFactory() {
		this((String)null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b> creation of constructor will not be possible.
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServiceAgentFactoryChangeMonitorFactory(String inClassName, Object[] inarrJavaMethodArg) {
		// A null class name is passed through unchanged; there is no fallback class.
		super(inClassName, inarrJavaMethodArg);
	}

	/** Creates a new object of default method provider class.
	 * @param inService the service object
	 * @param inServiceAgentFactory the service agent factory
	 * @return new service agent factory change monitor */
	public synchronized NdServiceAgentFactoryChangeMonitor newServiceAgentFactoryChangeMonitor(
		NdService inService, NdServiceAgentFactory inServiceAgentFactory) {
		Object[] origArgs = getJavaMethodArg();
		// Two leading arguments precede the stored ones, so stored {a} gives {inService,
		// inServiceAgentFactory, a}.
		Object[] args = new Object[origArgs.length + 2];
		//1st service:
		args[0] = inService;
		//2nd agent factory:
		args[1] = inServiceAgentFactory;
		//The rest:
		System.arraycopy(origArgs, 0, args, 2, origArgs.length);
		// The widened array holds only for this newInstance call and is restored in finally, even
		// when creation throws. Because the method is synchronized, two calls cannot interleave
		// their swap and restore.
		setJavaMethodArg(args);
		try {
			return (NdServiceAgentFactoryChangeMonitor)newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
