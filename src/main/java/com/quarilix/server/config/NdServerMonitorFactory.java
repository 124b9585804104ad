package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdExceptionListener;

/** Creates instances of <code>NdExceptionListener</code> interface using class
 * name and constructor signature as given by declaration of the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdServer</code> and the rest of arguments are equal to values
 * passed to <code>setJavaMethodArg</code> call. */
public class NdServerMonitorFactory extends NdFactory {

	/** Kept from before the create methods were synchronized, so stored configurations still load. */
	private static final long serialVersionUID = 4138791945434699903L;

	/**
	 * Takes a default class name, with no extra constructor arguments. A null name selects
	 * NdDefaultExceptionListener through the two-argument constructor.
	 */
	public NdServerMonitorFactory(String inClassName) {
		this(inClassName, new Object[0]);
	}

	/** Constructs with default class name
	 * "com.quarilix.system.NdDefaultExceptionListener". */
	public NdServerMonitorFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to
	 * "com.quarilix.system.NdDefaultExceptionListener"
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServerMonitorFactory(String inClassName, Object[] inarrJavaMethodArg) {
		super((inClassName != null) ? inClassName :
			"com.quarilix.system.NdDefaultExceptionListener", // $NON-NLS-1$
			inarrJavaMethodArg);
	}

	/** Creates a new NdExceptionListener object of default method provider
	 * class by invoking constructor with <code>inServer</code> equel to the
	 * parameter
	 * @param inServer the server object
	 * @return the new method provider object */
	public synchronized NdExceptionListener newExceptionListener(NdServer inServer) {
		Object[] origArgs = getJavaMethodArg();
		Object[] args;
		//Copy
		args = new Object[origArgs.length + 1];
		//1st server
		args[0] = inServer;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array holds only for this newInstance call. The finally block restores the
		// stored arguments even when creation throws.
		setJavaMethodArg(args);
		try {
			return (NdExceptionListener)newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
