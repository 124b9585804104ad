package com.quarilix.server.deploy;

import com.quarilix.server.config.NdServiceClientContextFactory;

/// A factory for creating instances of a ServiceClientContext for the
/// NdDeployServer.
///
/// You can subclass this in order to write custom
/// service client contexts for the server.
public class NdDeployServiceClientContextFactory extends NdServiceClientContextFactory
{
  // Constructs a NdDeployServiceClientContextFactory
  // for the default ServiceClientContext class.
  public NdDeployServiceClientContextFactory()
  {
    // The cast selects the String constructor. A bare null would be ambiguous with the
    // copy-constructor.
    this((String)null);
  }

  // Constructs a NdDeployServiceClientContextFactory.
  // A null class name selects the default ServiceClientContext class.
  // <param name="aClassName">The class name of the ServiceClientContext class.</param>
  public NdDeployServiceClientContextFactory(String aClassName)
  {
    this(aClassName, new Object[0]);
  }

  // Constructs a NdDeployServiceClientContextFactory.
  // A null class name selects the default ServiceClientContext class.
  // <param name="aClassName">The class name of the ServiceClientContext class.</param>
  // param name="constructorArguments">The constructor parameters.</param>
  public NdDeployServiceClientContextFactory(String aClassName, Object[] constructorArguments)
  {
    // A null class name falls back to NdDeployServiceClientContext.
    super(aClassName != null ? 
          aClassName
          // If no class name is specified, this is the default.
          : "com.quarilix.server.deploy.NdDeployServiceClientContext"
,
          constructorArguments);
  }

  // Copy-constructor. (Or create instance of derived class with same state.)
  /// <param name="factory">The NdServiceClientContextFactory instance to copy.</param>
  public NdDeployServiceClientContextFactory(NdServiceClientContextFactory factory)
  {
    // Only state kept by the base class is copied. maxServiceInvocationCount starts at 1 here
    // whatever the source factory holds.
    super(factory);
  }

    /**
     * NdDeployServiceClientContext reads this value when it is constructed, so a change affects
     * only contexts created afterwards.
     */
    public int getMaxServiceInvocationCount()
    {
        return maxServiceInvocationCount;
    }

    public void setMaxServiceInvocationCount(int aMaxServiceInvocationCount)
    {
        maxServiceInvocationCount = aMaxServiceInvocationCount;
    }

    private int maxServiceInvocationCount = 1;
}
