package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentResetter;

/** Creates instances of service agent dispenser resetter factory using class
 * name and constructor signature as given by declaration of the factory.
 * The constructor signature for a given class is first argument is instance of
 * <code>NdServiceAgentDispenser</code>. The rest of arguments are equal to
 * values passed to <code>setJavaMethodArg</code> call. */
public class NdServiceAgentResetterFactory extends NdFactory {

	/** Constructs
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b>
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread"
	 * is set as class name. */
	public NdServiceAgentResetterFactory(String inClassName) {
		// Starts with no extra constructor arguments, so the resetter receives only the dispenser.
		this(inClassName, new Object[0]);
	}

	/** Constructs with default java class name set to
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread"
	 */
	public NdServiceAgentResetterFactory() {
		this(null);
	}

	/** Constructs with default java class name and given constructor
	 * arguments which are used in lookup of constructor and create of the
	 * java class instance.
	 * @param inClassName a default relized class name. If parameter is
	 * <b>null</b>
	 * "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread"
	 * is set as class name.
	 * @param inarrJavaMethodArg a list of arguments for java constructor which
	 * correspond to arguments of this constructor */
	public NdServiceAgentResetterFactory(String inClassName, Object[] inarrJavaMethodArg) {
		// A null class name falls back to the dispenser resetter thread class named here.
		super((inClassName != null) ? inClassName :
			"com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread", // $NON-NLS-1$
			inarrJavaMethodArg);
	}

	/** Creates a service agent resetter
	 * @param inServiceAgentDispenser the service agent dispenser for which a
	 * resetter is created
	 * @result service agent resetter */
	public synchronized NdServiceAgentResetter newServiceAgentResetter(
		NdServiceAgentDispenser inServiceAgentDispenser) {
		Object[] origArgs = getJavaMethodArg();
		Object[] args;
		//Copy
		args = new Object[origArgs.length + 1];
		//1st dispenser
		args[0] = inServiceAgentDispenser;
		//The rest:
		System.arraycopy(origArgs, 0, args, 1, origArgs.length);
		// The widened array holds only for this newInstance call and is restored in finally, even
		// when creation throws. Because the method is synchronized, two calls cannot interleave
		// their swap and restore.
		setJavaMethodArg(args);
		try {
			return (NdServiceAgentResetter)newInstance();
		}
		finally {
			setJavaMethodArg(origArgs);
		}
	}
}
