package com.quarilix.server.config;

/**
 * Factory for session state loaders that read the initial session state of a
 <code>Service</code> from a file.  The default loader class is
 <code>com.quarilix.server.config.NdServiceSessionStateFileLoader</code>.
 */

public class NdServiceSessionInitialStateFileLoaderFactory extends NdServiceSessionInitialStateLoaderFactory
{

  /**
   * Passed unchanged, null included, as the second constructor argument of each created loader.
   */
  private String fileName;



  /**
   * Build NdServiceSessionInitialStateFileLoaderFactory with Java class name of "com.quarilix.server.config.NdServiceSessionStateFileLoader".
   */
  public NdServiceSessionInitialStateFileLoaderFactory()
  {
    // The cast selects the String constructor; a bare null would be ambiguous with the copy
    // constructor below.
    this((String)null);
  }



  /**
   * Build NdServiceSessionInitialStateFileLoaderFactory with a loader class name, or the default
   <code>com.quarilix.server.config.NdServiceSessionStateFileLoader</code> if it is null.
   @param aFileSessionStateLoaderClass Optional Java class name of the session state loader
   */
  public NdServiceSessionInitialStateFileLoaderFactory(String aFileSessionStateLoaderClass)
  {
    this(aFileSessionStateLoaderClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionInitialStateFileLoaderFactory with a loader class name, or the default
   <code>com.quarilix.server.config.NdServiceSessionStateFileLoader</code> if it is null.
   @param aFileSessionStateLoaderClass Optional Java class name of the session state loader
   @param aArguments Arguments to use when instantiating the session state loader
   */
  public NdServiceSessionInitialStateFileLoaderFactory(String aFileSessionStateLoaderClass,Object[] aArguments)
  {
    super((aFileSessionStateLoaderClass != null) ? aFileSessionStateLoaderClass : "com.quarilix.server.config.NdServiceSessionStateFileLoader",
          aArguments
         );
  }



  /**
   * Constructor that uses a NdServiceSessionInitialStateFileLoaderFactory instance
   * as a prototype for configuration.
   * <p>
   * @param aServiceSessionStateFileLoaderFactory
   * the NdServiceSessionInitialStateFileLoaderFactory instance to use as a prototype
   * to configure the new NdServiceSessionInitialStateFileLoaderFactory instance.
   */
  public NdServiceSessionInitialStateFileLoaderFactory(NdServiceSessionInitialStateFileLoaderFactory aServiceSessionStateFileLoaderFactory)
  {
    // Java requires the superclass copy to come first. The superclass copies the cloning flag, and
    // only the file name is copied here.
    super(aServiceSessionStateFileLoaderFactory);
    setFileName(aServiceSessionStateFileLoaderFactory.getFileName());
  }



  /**
   * Set the path of the file containing the session state.
   @param aFileName Path of the file to be loaded
   */
  public void setFileName(String aFileName)
  {
    fileName = aFileName;
  }



  /**
   * Get the path of the file containing the session state.
   */
  public String getFileName()
  {
    return fileName;
  }



  /**
   * Create a new session loader.
   @param aNdServiceConfig Configuration describing the initial service state.
   @return A session state loader.
   */
  @Override
  public synchronized NdServiceSessionStateLoader newServiceSessionStateLoader(NdServiceConfig aNdServiceConfig)
  {
    // Synchronized, like the base method, because the argument array is swapped during creation.
    // The order becomes [config, fileName, args...] instead of the base [config, args...]. With no
    // configured arguments this matches the NdServiceSessionStateFileLoader(NdServiceConfig,
    // String) constructor.
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 2];

    realMethodArgs[0] = aNdServiceConfig;
    realMethodArgs[1] = fileName;

    System.arraycopy(originalMethodArgs,0,realMethodArgs,2,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object result = null;

    try
    {
      result = (NdServiceSessionStateLoader)newInstance();
    }

    finally
    {
      // Restoring in finally keeps the configured arguments intact if loader creation throws.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionStateLoader)result;
  }



} // NdServiceSessionInitialStateFileLoaderFactory
