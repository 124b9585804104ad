package com.quarilix.server.config;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.IOException;

/**
 * NdServiceSessionStateFileLoader reads the session state of a
 <code>Service</code> from a file.  Relative file names are resolved against
 the base file path of the service configuration.
 */

public class NdServiceSessionStateFileLoader implements NdServiceSessionStateLoader
{

  private String fileName;
  private String baseFilePath;
  private String configName;



  /**
   * Create a new session state loader that uses a file.
   @param aNdServiceConfig Configuration describing the initial service state.
   @param aFileName File from which the session state is loaded.
   */
  public NdServiceSessionStateFileLoader(NdServiceConfig aNdServiceConfig,String aFileName)
  {
    // The base path and config name are captured now, so later changes to the configuration do not
    // reach this loader.
    baseFilePath = aNdServiceConfig.getBaseFilePath();
    fileName = aFileName;
    configName = aNdServiceConfig.getName();
  }



  /**
   * Get the session state.
   @return session state bytes
   @throws NdServerRuntimeException is thrown if errors are encountered when loading state.
   */
  @Override
  public byte[] getSessionState()
  {
    // A relative file name is resolved against the captured base path, and the file is read anew
    // on every call.
    String absoluteFileName = NdServiceConfig.createAbsoluteFileName(fileName,baseFilePath);
    byte[] result;

    try
    {
      File file = new File(absoluteFileName);
      result = NdIOUtil.readAllBytes(file);
    }

    catch (IOException e)
    {
      // Wraps the checked IOException in a runtime exception naming the configuration and the
      // resolved path.
      throw new NdServerRuntimeException(NdStrings.formatWithTwoArgs("ErrorLoadingSessionStateFromFile",configName,absoluteFileName),e);
    }

    return result;
  }



} // NdServiceSessionStateFileLoader
