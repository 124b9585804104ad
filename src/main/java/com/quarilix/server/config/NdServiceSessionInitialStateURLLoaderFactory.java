package com.quarilix.server.config;

/**
 * Factory for session state loaders that read the initial session state of a
 <code>Service</code> from a URL.  The default loader class is
 <code>com.quarilix.server.config.NdServiceSessionStateURLLoader</code>.
 */

public class NdServiceSessionInitialStateURLLoaderFactory extends NdServiceSessionInitialStateLoaderFactory
{

  /**
   * Passed unchanged as the second constructor argument of each created loader; it is not parsed
   * or checked here.
   */
  private String url;



  /**
   * Build NdServiceSessionInitialStateURLLoaderFactory with the default loader class
   <code>com.quarilix.server.config.NdServiceSessionStateURLLoader</code>.
   */
  public NdServiceSessionInitialStateURLLoaderFactory()
  {
    // The cast selects the String constructor; a bare null would be ambiguous with the copy
    // constructor.
    this((String)null);
  }



  /**
   * Build NdServiceSessionInitialStateURLLoaderFactory with a loader class name, or the default
   <code>com.quarilix.server.config.NdServiceSessionStateURLLoader</code> if it is null.
   @param aServiceSessionStateURLLoaderClass Optional Java class name of the session state loader
   */
  public NdServiceSessionInitialStateURLLoaderFactory(String aServiceSessionStateURLLoaderClass)
  {
    this(aServiceSessionStateURLLoaderClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionInitialStateURLLoaderFactory with a loader class name, or the default
   <code>com.quarilix.server.config.NdServiceSessionStateURLLoader</code> if it is null.
   @param aServiceSessionStateURLLoaderClass Optional Java class name of the session state loader
   @param aArguments Arguments to use when instantiating the session state loader
   */
  public NdServiceSessionInitialStateURLLoaderFactory(String aServiceSessionStateURLLoaderClass,Object[] aArguments)
  {
    super((aServiceSessionStateURLLoaderClass != null) ? aServiceSessionStateURLLoaderClass : "com.quarilix.server.config.NdServiceSessionStateURLLoader",aArguments);
  }



  /**
   * Constructor that uses a NdServiceSessionInitialStateURLLoaderFactory instance
   * as a prototype for configuration.
   * <p>
   * @param aServiceSessionStateURLLoaderFactory
   * the NdServiceSessionInitialStateURLLoaderFactory instance to use as a prototype
   * to configure the new NdServiceSessionInitialStateURLLoaderFactory instance.
   */
  public NdServiceSessionInitialStateURLLoaderFactory(NdServiceSessionInitialStateURLLoaderFactory aServiceSessionStateURLLoaderFactory)
  {
    // The superclass constructor copies the cloning flag; only the URL is copied here.
    super(aServiceSessionStateURLLoaderFactory);
    setURL(aServiceSessionStateURLLoaderFactory.getURL());
  }



  /**
   * Set the URL containing the session state.
   @param aURL URL of the session state
   */
  public void setURL(String aURL)
  {
    url = aURL;
  }



  /**
   * Get the URL containing the session state.
   */
  public String getURL()
  {
    return url;
  }



  /**
   * Create a new session loader.
   @param aNdServiceConfig Configuration describing the initial service state.
   @return A session state loader.
   */
  @Override
  public synchronized NdServiceSessionStateLoader newServiceSessionStateLoader(NdServiceConfig aNdServiceConfig)
  {
    // The order becomes [config, url, args...] instead of the base [config, args...]. With no
    // configured arguments this matches the NdServiceSessionStateURLLoader(NdServiceConfig,
    // String) constructor. Synchronized because the argument array is swapped during creation.
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 2];

    realMethodArgs[0] = aNdServiceConfig;
    realMethodArgs[1] = url;

    System.arraycopy(originalMethodArgs,0,realMethodArgs,2,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object result = null;

    try
    {
      result = (NdServiceSessionStateLoader)newInstance();
    }

    finally
    {
      // Restoring in finally keeps the configured arguments intact if creation throws, so the next
      // call does not build on an extended array.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionStateLoader)result;
  }



} // NdServiceSessionInitialStateURLLoaderFactory
