package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManagementListener;

/** Creates instances of <code>NdServerManagementListener</code> interface
 * using class name and constructor signature as given by declaration of
 * the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdServer</code> and the rest of arguments are equal to values
 * passed to <code>setJavaMethodArg</code> call. */
public class NdServerManagementMonitorFactory extends NdFactory {

	/** Kept from before the create methods were synchronized, so stored configurations still load. */
	private static final long serialVersionUID = -149062080929010779L;

	/** Constructs
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to
	 * "com.quarilix.server.logging.NdServerManagementLoggingMonitor". */
	public NdServerManagementMonitorFactory(String inClassName) {
		// Starts with no extra constructor arguments, so the created listener receives only the
		// server.
		this(inClassName, new Object[0]);
	}

	/** Constructs with default class name
	 * "com.quarilix.server.logging.NdServerManagementLoggingMonitor" */
	public NdServerManagementMonitorFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to
	 * "com.quarilix.server.logging.NdServerManagementLoggingMonitor"
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServerManagementMonitorFactory(String inClassName, Object[] inarrJavaMethodArg) {
		// A null class name falls back to the logging monitor class named here.
		super((inClassName != null) ? inClassName :
			"com.quarilix.server.logging.NdServerManagementLoggingMonitor", inarrJavaMethodArg); //$NON-NLS-1$
	}

	/** Creates a new NdServerManagementListener object of default method
	 * provider class by invoking constructor with inServer equel to the
	 * parameter
	 * @param inServer the server object
	 * @return new NdServerManagementListener object */
	public synchronized NdServerManagementListener newServerManagementMonitor(NdServer inServer) {
		Object[] origArgs = getJavaMethodArg();
		// The server goes before the stored arguments, so stored {a, b} gives {inServer, a, b}.
		Object[] args = new Object[origArgs.length + 1];
		//1st server:
		args[0] = inServer;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array is set only for this newInstance call. The finally block restores the
		// stored arguments even when creation throws.
		setJavaMethodArg(args);
		try {
			return (NdServerManagementListener)newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
