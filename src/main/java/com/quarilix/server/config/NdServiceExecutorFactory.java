package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceExecutor;

/**
 * <p> Factory used to instantiate <code>NdServiceExecutor</code>
 * objects. </p>
 *
 * @see com.quarilix.server.base.NdServiceExecutor 
 */
public class NdServiceExecutorFactory extends NdFactory {

  /**
   * <p> Constructs service executor factory for default service executor.  </p>
   *
   */
  public NdServiceExecutorFactory() {

    this(null); // use default service executor class

  }

  /**
   * <p> Constructs service executor factory for service executors of given
   * class.  </p>
   *
   * @param className name of service executor type
   */
  public NdServiceExecutorFactory(String className) {

    // An empty array means the executor receives no extra constructor parameters.
    this(className, new Object[0]);

  }

  /**
   * <p> Constructs service executor factory for service executors of given
   * class and parameters. </p>
   *
   * @param className name of service executor type
   *
   * @param params parameters passed to the service executor
   */
  public NdServiceExecutorFactory(String className, Object[] params) {

    // A null class name selects the local executor implementation.
    super(className != null ?
          className :
          "com.quarilix.server.local.NdLocalServiceExecutor",
          params);

  }

  /**
   * <p> Constructs new executor with class and parameters specified by this
   * executor factory. </p>
   *
   * @return newly constructed service executor
   *
   * @exception NdServerRuntimeException if problem occurred while attempting to
   *     construct new executor
   */
  public NdServiceExecutor newServiceExecutor() {

    // The configured parameters are passed unchanged, with no per-call values prepended.
    return (NdServiceExecutor) newInstance();

  }

} // class NdServiceExecutorFactory
