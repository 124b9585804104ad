package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceDispenserStrategy;

/**
 * <p> Factory used to instantiate <code>NdServiceDispenserStrategy</code>
 * objects. </p>
 *
 * @see com.quarilix.server.base.NdServiceDispenserStrategy
 */
public class NdServiceDispenserStrategyFactory extends NdFactory {

  /**
   * <p> Constructs service dispenser strategy factory for stock service
   * dispenser strategy. </p>
   *
   */
  public NdServiceDispenserStrategyFactory() {

    // Null falls through to the three-argument constructor, which supplies the local dispenser
    // strategy.
    this(null);

  }

  /**
   * <p> Constructs service dispenser strategy factory for given service
   * dispenser strategy type. </p>
   *
   * @param className name of service dispenser strategy class
   */
  public NdServiceDispenserStrategyFactory(String className) {

    // An empty array means no extra constructor parameters.
    this(className, new Object[0]);

  }

  /**
   * <p> Constructs service dispenser strategy factory for given service
   * dispenser strategy type. </p>
   *
   * @param className name of service dispenser strategy class
   *
   * @param params additional parameters to pass to service dispenser strategy
   */
  public NdServiceDispenserStrategyFactory(String className, Object[] params) {

    super(className != null ?
          className :
          "com.quarilix.server.local.NdLocalServiceDispenserStrategy",
          params);

  }

  /**
   * <p> Constructs new service dispenser strategy using class and parameters
   * given for this service dispenser strategy factory. </p>
   *
   * @return newly constructed strategy
   *
   * @exception NdServerRuntimeException if a problem occurs during
   *     instantiation
   */
  public NdServiceDispenserStrategy newServiceDispenserStrategy() {

    // The configured parameters are passed unchanged. Nothing is prepended, unlike the factories
    // that pass a server or service.
    return (NdServiceDispenserStrategy) newInstance();

  }

} // class NdServiceDispenserStrategyFactory
