package com.quarilix.server.config;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NdServiceSessionStateURLLoader reads the session state of a
 <code>Service</code> from a URL.
 */

public class NdServiceSessionStateURLLoader implements NdServiceSessionStateLoader
{

  private String url;
  private String configName;



  /**
   * Building a new session state loader that uses a URL.
   @param aNdServiceConfig Configuration describing the initial service state.
   @param aURL URL from which the session state is loaded.
   */
  public NdServiceSessionStateURLLoader(NdServiceConfig aNdServiceConfig,String aURL)
  {
    // Only the raw string is kept. It is parsed on each call to getSessionState, so a malformed
    // URL surfaces there rather than at construction.
    url = aURL;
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
    URL serviceURL;
    byte[] result;

    try
    {
      // Parsed in its own try block so that a malformed URL is reported under its own message key,
      // apart from read failures.
      serviceURL = new URL(url);
    }

    catch (MalformedURLException e)
    {
      throw new NdServerRuntimeException(NdStrings.formatWithTwoArgs("ErrorLoadingSessionStateFromURL",configName,url),e);
    }

    try
    {
      InputStream xStream = serviceURL.openStream();
      try
      {
        result = NdIOUtil.readAllBytes(xStream);
      }
      finally
      {
        xStream.close();
      }
    }

    catch (IOException e)
    {
      throw new NdServerRuntimeException(NdStrings.formatWithTwoArgs("ErrorLoadingSessionStateFromFile",configName,url),e);
    }

    return result;
  }



} // NdServiceSessionStateURLLoader
