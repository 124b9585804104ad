package com.quarilix.server.rules;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdIOUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The NdSerializedRulesProjectUrlLoader loads an NdServerRulesAgent from a serialized rules Project at a URL.
 *
 */
public class NdSerializedRulesProjectUrlLoader
    extends NdAbstractBaseSerializedRulesProjectLoader
    implements ModifiableResource
{

  /**
   * Sentinel for "no time recorded yet". URLConnection.getLastModified returns 0 when the header
   * is absent, so -1 stays distinct from that.
   */
  protected static final long _UNSET_MOD_TIME = -1;

  private long lastModTime = _UNSET_MOD_TIME;

  /**
   * Creates a loader for the serialized rules project at the given URL.
   *
   * <p/>@param config Service config
   * @param projectLocationName URL of serialized rules project
   * @param serializationMode Desired value for Java serialization transient fields
   */
  public NdSerializedRulesProjectUrlLoader(NdServiceConfig config, String projectLocationName,
      int serializationMode)
  {
    super(config, projectLocationName, serializationMode);
  }

  /**
   * Creates a loader for the serialized rules project at the given URL.
   *
   * <p/>@param config Service config
   * @param projectLocationName URL of serialized rules project
   * @param serializationMode Desired value for Java serialization transient fields
   * @param id Rules project id
   */
  public NdSerializedRulesProjectUrlLoader(NdServiceConfig config, String projectLocationName,
      int serializationMode, String id)
  {
    super(config, projectLocationName, serializationMode,id);
  }

  /**
   * Creates a loader for the serialized rules project at the given URL.
   *
   * <p/>@param config Deployment Manager service config
   * @param projectLocationName URL of serialized rules project
   * @param serializationMode Desired value for Java serialization transient fields
   */
  public NdSerializedRulesProjectUrlLoader(NdDeploymentManagerConfig config, String projectLocationName,
      int serializationMode)
  {
    super(config, projectLocationName, serializationMode);
  }

  /**
   * Creates a loader for the serialized rules project at the given URL.
   *
   * <p/>@param config Deployment Manager service config
   * @param projectLocationName URL of serialized rules project
   * @param serializationMode Desired value for Java serialization transient fields
   * @param id Rules project id
   */
  public NdSerializedRulesProjectUrlLoader(NdDeploymentManagerConfig config, String projectLocationName,
      int serializationMode, String id)
  {
    super(config, projectLocationName, serializationMode, id);
  }

  private void initModTime()
    throws IOException
  {
    if (lastModTime == _UNSET_MOD_TIME)
    {
      // The location is used as given. Unlike the file loader, there is no environment expansion
      // and no base path. This opens a separate connection only to read the header.
      URL url = new URL(getProjectLocationName());
      URLConnection urlConnection = url.openConnection();
      lastModTime = urlConnection.getLastModified();
      NdIOUtil.closeSafely(urlConnection);
    }
  }

  /**
   * Method which returns an input stream on the serialized rules project contents.
   *
   * <p/>@return Stream of project contents
   */
  @Override
  public InputStream getSerializedProjectStream()
  {
    InputStream is = null;

    try
    {
      // The baseline is taken before the content is fetched, on its own connection. A failure here
      // also aborts the load.
      initModTime();

      // Load the serialized object file from the URL.
      URL url = new URL(getProjectLocationName());
      URLConnection urlConnection = url.openConnection();
      is = new BufferedInputStream(urlConnection.getInputStream());
    }
    // Throw an exception if the project file cannot be loaded.
    catch (Exception exc)
    {
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
          getProjectLocationName()), exc);
    }

    return is;
  }

  /**
   * Method which returns the byte array of serialized rules project contents.
   *
   * <p/>@return Byte array of project contents
   */
  @Override
  public byte[] getSerializedProjectFileContents()
  {
    byte[] ba = null;

    InputStream is = null;

    try
    {
      is = getSerializedProjectStream();
      // Exceptions from getSerializedProjectStream are already NdServerRuntimeException and get
      // wrapped once more here.
      ba = NdIOUtil.readAllBytes(is);
    }
    // Throw an exception if the project file cannot be loaded.
    catch (Exception exc)
    {
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
          getProjectLocationName()), exc);
    }
    finally
    {
      // A close failure also raises NdServerRuntimeException. Thrown from finally, it replaces any
      // exception from the read.
      if (is != null)
      {
        try
        {
          is.close();
        }
        // Throw an exception if the project stream cannot be closed.
        catch (Exception exc)
        {
          throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
              getProjectLocationName()), exc);
        }
      }
    }

    return ba;
  }

  /**
   * This method lets callers determine when a new serialized ruleset project file has been
   * deployed and a reset of the ruleset agent should be scheduled.
   */
  @Override
  public boolean hasChanged()
  {
    boolean changed = false;
    try
    {
      // The first call only records the baseline and returns false. Each later call opens a new
      // connection to read the header.
      if (lastModTime != _UNSET_MOD_TIME)
      {
        // If we previously loaded the serialized project, check to see if the
        // given serialized project name has been updated.
        URL url = new URL(getProjectLocationName());
        URLConnection conn = url.openConnection();
        long newLastModTime = conn.getLastModified();
        NdIOUtil.closeSafely(conn);
        // A server that sends no Last-Modified returns 0 every time, so it never reports a change.
        // Any differing value, even an earlier one, counts as one.
        if (newLastModTime != lastModTime)
        {
          lastModTime = newLastModTime;
          changed = true;
        }
      }
      else
      {
        // init lastModTime
        initModTime();
      }
    }
    catch (Exception exc)
    {
      // Unlike the file loader, an unreachable or malformed location throws here instead of
      // returning false.
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureCheckingProject",
          getProjectLocationName()), exc);
    }

    return changed;
  }

  /**
   * Returns the modification time of the serialized rules project.
   *
   * <p/>@return date of the last modification time of the serialized rules project
   */
  @Override
  public java.util.Date getLastModified()
  {
    try
    {
      URL url = new URL(getProjectLocationName());
      URLConnection conn = url.openConnection();
      // 0 when the header is absent, which gives the epoch date.
      long time = conn.getLastModified();
      NdIOUtil.closeSafely(conn);
      return new java.util.Date(time);
    }
    catch (Exception exc)
    {
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureCheckingProject",
          getProjectLocationName()), exc);
    }
  }

}
