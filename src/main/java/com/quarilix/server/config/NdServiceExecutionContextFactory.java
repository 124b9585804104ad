package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceExecContext;

/**
 * <p> Factory used to instantiate <code>NdServiceExecContext</code>
 * objects. </p>
 *
 * @see com.quarilix.server.base.NdServiceExecContext
 */
public class NdServiceExecutionContextFactory extends NdFactory {

  /**
   * <p> Constructs service execution context factory using default execution
   * context type.</p>
   *
   */
  public NdServiceExecutionContextFactory() {

    // Null falls through to the local execution context class.
    this(null);

  }

  /**
   * <p> Constructs service execution context factory using given execution 
   * context type.</p>
   *
   * @param className name of service execution context type
   */
  public NdServiceExecutionContextFactory(String className) {

    this(className, new Object[0]);

  }

  /**
   * <p> Constructs service execution context factory using given execution 
   * context type and parameters. </p>
   *
   * @param className name of service execution context type
   *
   * @param params parameters passed to the service execution context object
   */
  public NdServiceExecutionContextFactory(String className, Object[] params) {

    // A null class name selects the local execution context implementation.
    super(className != null ?
          className :
          "com.quarilix.server.local.NdLocalServiceExecContext",
          params);

  }

  /**
   * <p> Constructs new service execution context that can be used to execute
   * service using this factory's class and parameters.</p>
   *
   * @return newly constructed service execution context
   *
   * @exception NdServerRuntimeException if problem occurs during construction
   */
  public NdServiceExecContext newServiceExecutionContext() {

		// The configured parameters are passed unchanged, with no per-call values prepended.
		return (NdServiceExecContext) newInstance();

  }

} // class NdServiceExecutionContextFactory
