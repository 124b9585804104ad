package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;

/** Creates instances of <code>NdServer</code> interface using class name and
 * constructor signature as given by declaration of the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdServerConfig</code> and the rest of arguments are equal to values
 * passed to <code>setJavaMethodArg</code> call. */
public class NdServerFactory extends NdFactory {

	/** Constructs
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to
	 * "com.quarilix.server.local.NdLocalServer". */
	public NdServerFactory(String inClassName) {
		// No extra constructor arguments, so newServer passes only the NdServerConfig.
		this(inClassName, new Object[0]);
	}

	/** Constructs with default class name
	 * "com.quarilix.server.local.NdLocalServer" */
	public NdServerFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to
	 * "com.quarilix.server.local.NdLocalServer"
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServerFactory(String inClassName, Object[] inarrJavaMethodArg) {
		super((inClassName != null) ? inClassName :
			"com.quarilix.server.local.NdLocalServer", inarrJavaMethodArg); //$NON-NLS-1$
	}

	/** Creates a new NdServer object of default method provider class by
	 * invoking constructor with <code>inServerConfig</code> equel to the parameter
	 * @param inServerConfig the configuration of the server
	 * @return server object */
	public synchronized NdServer newServer(NdServerConfig inServerConfig) {
		Object[] origArgs = getJavaMethodArg();
		// The configuration goes before the stored arguments, so stored {a, b} gives
		// {inServerConfig, a, b}.
		Object[] args = new Object[origArgs.length + 1];
		//1st server config:
		args[0] = inServerConfig;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array is set only for this newInstance call and restored in finally. That
		// keeps the stored arguments unchanged even when creation throws. The method is
		// synchronized, so two calls cannot interleave their swap and restore.
		setJavaMethodArg(args);
		try {
			return ((NdServer)newInstance());
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
