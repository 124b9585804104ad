package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;

/** Creates instances of util objects necessary to operation of server using
 * class name and constructor signature as given by declaration of the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdServer</code> and the rest of arguments are equal to values
 * passed to <code>setJavaMethodArg()</code> call. */
public class NdServerSupportFactory extends NdFactory {

	/** Constructs with <code>inClassName</code> equel to parent constructor
	 * with the same parameter and no constructor arguments.
	 * @param inClassName a default relized class name */
	public NdServerSupportFactory(String inClassName) {
		this(inClassName, new Object[0]);
	}

	/** Constructs with no default class name. */
	public NdServerSupportFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name.
	 * If parameter is <b>null</b> a default class name is set to null.
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServerSupportFactory(String inClassName, Object[] inarrJavaMethodArg) {
		// A null class name is passed through unchanged; there is no fallback class.
		super(inClassName, inarrJavaMethodArg);
	}

	/** Creates a new object of default class by invoking constructor with
	 * <code>inServer</code> equel to the parameter
	 * @param inServer the server object
	 * @return the new server support object */
	public synchronized Object newServerSupport(NdServer inServer) {
		Object[] origArgs = getJavaMethodArg();
		Object[] args;
		//Copy:
		args = new Object[origArgs.length + 1];
		//1st constructor argument:
		args[0] = inServer;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array holds only for this newInstance call and is restored in finally.
		// Because the method is synchronized, two calls cannot interleave their swap and restore.
		setJavaMethodArg(args);
		try {
			return newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
