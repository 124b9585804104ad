package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentReloader;

/** Creates instances of <code>NdServiceAgentReloader</code> using class name
 * and constructor signature as given by declaration of the factory.
 * Constructor signature for a given class is first argument is instance of
 * <code>NdServiceAgentDispenser</code>. The rest of arguments are equal to
 * values passed to <code>setJavaMethodArg</code> call. */
public class NdServiceAgentReloaderFactory extends NdFactory {

	/** Constructs
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b>
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread"
	 * is set as class name */
	public NdServiceAgentReloaderFactory(String inClassName) {
		// Starts with no extra constructor arguments, so the reloader receives only the dispenser.
		this(inClassName, new Object[0]);
	}

	/** Constructs with default java class name
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread"
	 */
	public NdServiceAgentReloaderFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b>
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread"
	 * is set as class name
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServiceAgentReloaderFactory(String inClassName, Object[] inarrJavaMethodArg) {
		// A null class name falls back to the dispenser reloader thread class named here.
		super((inClassName != null) ? inClassName :
			"com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread", // $NON-NLS-1$
			inarrJavaMethodArg);
	}

	/** Creates a service agent reloader
	 * @param inServiceAgentDispenser the service agent dispenser for which
	 * reloader is created
	 * @return the new agent reloader */
	public synchronized NdServiceAgentReloader newServiceAgentReloader(
		NdServiceAgentDispenser inServiceAgentDispenser) {
		Object[] origArgs = getJavaMethodArg();
		Object[] args;
		//Copy:
		args = new Object[origArgs.length + 1];
		//1st dispenser:
		args[0] = inServiceAgentDispenser;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array holds only for this newInstance call and is restored in finally, even
		// when creation throws. Because the method is synchronized, two calls cannot interleave
		// their swap and restore.
		setJavaMethodArg(args);
		try {
			return (NdServiceAgentReloader)newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
