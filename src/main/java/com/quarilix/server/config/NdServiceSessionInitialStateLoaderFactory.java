package com.quarilix.server.config;

/**
 * Factory for session state loaders that supply the initial session state of a
 <code>Service</code>.
 */

public class NdServiceSessionInitialStateLoaderFactory extends NdFactory
{

  /**
   * Defaults to false; the copy constructor carries it over from the prototype.
   */
  private boolean cloningEnabled;



  /**
   * Build NdServiceSessionInitialStateLoaderFactory with a loader class name.
   @param aSessionStateLoaderClass Java class name of the session state loader
   */
  public NdServiceSessionInitialStateLoaderFactory(String aSessionStateLoaderClass)
  {
    // No default class name is substituted here; the subclasses supply their own default before
    // calling up.
    this(aSessionStateLoaderClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionInitialStateLoaderFactory with a loader class name.
   @param aSessionStateLoaderClass Java class name of the session state loader
   @param aArguments Arguments to use when instantiating the session state loader
   */
  public NdServiceSessionInitialStateLoaderFactory(String aSessionStateLoaderClass,Object[] aArguments)
  {
    super(aSessionStateLoaderClass,aArguments);
  }



  /**
   * Constructor that uses a NdServiceSessionInitialStateLoaderFactory instance
   * as a prototype for configuration.
   * <p>
   * @param aServiceSessionStateLoaderFactory
   * the NdServiceSessionInitialStateLoaderFactory instance to use as a prototype
   * to configure the new NdServiceSessionInitialStateLoaderFactory instance.
   */
  public NdServiceSessionInitialStateLoaderFactory(NdServiceSessionInitialStateLoaderFactory aServiceSessionStateLoaderFactory)
  {
    // Java requires the superclass copy to come first. The cloning flag is the only state this
    // class adds.
    super(aServiceSessionStateLoaderFactory);
    setCloningEnabled(aServiceSessionStateLoaderFactory.isCloningEnabled());
  }



  /**
   * Whether object cloning is enabled or not during initial state loading.
   @param aCloningEnabled Whether to enable or disable object cloning
   */
  public void setCloningEnabled(boolean aCloningEnabled)
  {
    cloningEnabled = aCloningEnabled;
  }



  /**
   * Get Whether object cloning is enabled or not during initial state loading.
   */
  public boolean isCloningEnabled()
  {
    return cloningEnabled;
  }



  /**
   * Create a new session loader.
   @param aNdServiceConfig Configuration describing the initial service state.
   @return A session state loader.
   */
  public synchronized NdServiceSessionStateLoader newServiceSessionStateLoader(NdServiceConfig aNdServiceConfig)
  {
    // Synchronized because the stored argument array is temporarily replaced. Configured [a, b]
    // becomes [config, a, b] while the instance is created. The finally block then restores [a,
    // b], even if creation throws.
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 1];

    realMethodArgs[0] = aNdServiceConfig;

    System.arraycopy(originalMethodArgs,0,realMethodArgs,1,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object xLoader = null;

    try
    {
      xLoader = (NdServiceSessionStateLoader)newInstance();
    }

    finally
    {
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionStateLoader)xLoader;
  }



} // NdServiceSessionInitialStateLoaderFactory
