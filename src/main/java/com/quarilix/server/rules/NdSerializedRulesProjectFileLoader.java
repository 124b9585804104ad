package com.quarilix.server.rules;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The NdSerializedRulesProjectFileLoader loads an NdServerRulesAgent from a serialized rules project stored on
 * a file system.
 *
 */
public class NdSerializedRulesProjectFileLoader
        extends NdAbstractBaseSerializedRulesProjectLoader
        implements ModifiableResource
{

  /**
   * Sentinel for "no time recorded yet". File.lastModified returns 0 for a missing file, so -1
   * keeps "never checked" apart from "file absent".
   */
  protected static final long _UNSET_MOD_TIME = -1;

  private long lastModTime = _UNSET_MOD_TIME;

  private String baseFilePath;

  /**
   * Creates a loader for the serialized rules project at the given location.
   *
   * <p/>@param config Service config
   * @param projectLocationName Name of serialized rules project file name
   * @param serializationMode Desired value for Java serialization transient fields
   */
  public NdSerializedRulesProjectFileLoader(NdServiceConfig config, String projectLocationName,
      int serializationMode)
  {
    super(config, projectLocationName, serializationMode);

    baseFilePath = config.getBaseFilePath();
  }

  /**
   * Creates a loader for the serialized rules project at the given location.
   *
   * <p/>@param config Service config
   * @param projectLocationName Name of serialized rules project file name
   * @param serializationMode Desired value for Java serialization transient fields
   * @param id Rules project id
   */
  public NdSerializedRulesProjectFileLoader(NdServiceConfig config, String projectLocationName,
      int serializationMode, String id)
  {
    super(config, projectLocationName, serializationMode, id);

    baseFilePath = config.getBaseFilePath();
  }

  /**
   * Creates a loader for the serialized rules project at the given location.
   *
   * <p/>@param config Deployment Manager service config
   * @param projectLocationName Name of serialized rules project file name
   * @param serializationMode Desired value for Java serialization transient fields
   */
  public NdSerializedRulesProjectFileLoader(NdDeploymentManagerConfig config,
      String projectLocationName, int serializationMode)
  {
    super(config, projectLocationName, serializationMode);

    baseFilePath = config.getBaseFilePath();
  }

  /**
   * Creates a loader for the serialized rules project at the given location.
   *
   * <p/>@param config Deployment Manager service config
   * @param projectLocationName Name of serialized rules project file name
   * @param serializationMode Desired value for Java serialization transient fields
   * @param id Rules project id
   */
  public NdSerializedRulesProjectFileLoader(NdDeploymentManagerConfig config,
      String projectLocationName, int serializationMode, String id)
  {
    super(config, projectLocationName, serializationMode, id);

    baseFilePath = config.getBaseFilePath();
  }

  private void initModTime(File f)
  {
    // Only the first resolution records a time. Later calls leave it alone, so hasChanged compares
    // against the baseline taken on first access.
    if (lastModTime == _UNSET_MOD_TIME)
    {
      lastModTime = f.lastModified();
    }
  }

  private String resolveFileName()
  {
    String fileName = getAbsoluteLocation();

    // The override applies only when all three hold: DMP environment, inside a DMP component, and
    // not the design environment. The property value replaces the whole resolved path, and the
    // base path is not applied to it.
    if (NdDMPDeploymentUtil.isDMPEnv() && NdDMPUtil.isInDmpComponent() && !NdDMPUtil.isDesignEnvironment())
    {
      // This is a DMP deployment environment - check for system property to override
      // file name (if set) for staging and production ADB.
      String envProp = NdSystemProperties.getSystemProperty("nd.adbFileNameForDMPStagingAndProd");
      if (envProp != null)
      {
        fileName = envProp;
      }
    }

    File f = new File(fileName);

    // If using the file system, we also have a last modified time for caching
    // and checking purposes.
    initModTime(f);

    return fileName;
  }

  /**
   * Method which returns an input stream on the serialized rules project contents.
   *
   * <p/>@return Stream of project contents
   */
  @Override
  public InputStream getSerializedProjectStream()
  {
    String fileName = resolveFileName();

    InputStream is = null;
    try
    {
      // Load the serialized object file from the file system.
      is = new FileInputStream(fileName);
    }
    // Throw an exception if the project file cannot be loaded.
    catch (Exception exc)
    {
      // Any failure to open, including a missing file, surfaces as NdServerRuntimeException naming
      // the resolved path rather than the configured name.
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", fileName),
          exc);
    }

    // The caller owns this stream and must close it.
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

    String fileName = resolveFileName();

    try
    {
      // Load the serialized object file from the file system.
      ba = NdIOUtil.readFile(fileName);
    }
    // Throw an exception if the project file cannot be loaded.
    catch (Exception exc)
    {
      throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", fileName),
          exc);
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

    // The first call never reports a change. It only records the baseline.
    if (lastModTime != _UNSET_MOD_TIME)
    {
      // If we previously loaded the serialized project, check to see if the
      // given serialized project name has been updated.
      String fileName = resolveFileName();
      File f = new File(fileName);
      long newLastModTime = f.lastModified();
      // Any difference counts as a change, including an earlier time or 0 from a deleted file. The
      // baseline moves forward, so one update is reported once.
      if (newLastModTime != lastModTime)
      {
        lastModTime = newLastModTime;
        changed = true;
      }
    }
    else
    {
      // init lastModTime
      resolveFileName();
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
    String fileName = resolveFileName();
    File f = new File(fileName);
    // A missing file yields the epoch (time 0) rather than an exception.
    return new java.util.Date(f.lastModified());
  }

  private String getAbsoluteLocation()
  {
    String location = null;
    try
    {
      // Environment references in the name are expanded first. On IOException the raw name is
      // used. A relative result is resolved against baseFilePath.
      location = NdSystemProperties.replaceAllEnv(getProjectLocationName());
    }
    catch (IOException e)
    {
      // Fall back to the unexpanded location
      location = getProjectLocationName();
    }

    return NdServiceConfig.createAbsoluteFileName(location, baseFilePath);
  }

}
