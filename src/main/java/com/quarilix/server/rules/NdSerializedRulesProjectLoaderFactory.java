/*
 * Builds serialized rules project loaders in one of two ways. Until specifyRulesProjectLoaderInfo
 * has stored Deployment Manager loader info, createLoader instantiates the configured class by
 * reflection, passing config, project, serialization mode and id ahead of any user-supplied
 * constructor arguments. Once that info is stored, the loader comes from the info instead, and the
 * factory pushes its serialization mode and stream flag onto it. createLoader and hasChanged are
 * synchronized on the factory, because the reflection path temporarily replaces the shared
 * constructor arguments.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

public class NdSerializedRulesProjectLoaderFactory extends NdFactory
{
  private String project;
  /**
   * Valid modes are SERIALIZATION_JAVA to SERIALIZATION_BLAZE_COMPRESSED. SERIALIZATION_JAVA is
   * the default and the fallback for anything else.
   */
  private int serializationMode = NdServerRulesAgent.SERIALIZATION_JAVA;
  /**
   * When true, a loader obtained from Deployment Manager info is switched to stream use; when
   * false, that loader's own setting is left untouched.
   */
  private boolean useStream;

  private String id;

  private String serverManagerName;

  /**
   * In Deployment Manager, this field stores the loader info set by
   * specifyRulesProjectLoaderInfo
   */
  private transient NdRulesProjectLoaderFactoryServiceLoaderInfo rulesProjectLoaderInfo;

  private NdDeploymentManagerServiceInfoFactory deploymentManagerServiceInfoFactory;

  public NdSerializedRulesProjectLoaderFactory()
  {
    this(null);
  }

  public NdSerializedRulesProjectLoaderFactory(String className)
  {
    // A null class name selects the file loader class with an empty extra-argument array.
    this(className != null ? className : "com.quarilix.server.rules.NdSerializedRulesProjectFileLoader", new Object[0]);
  }

  public NdSerializedRulesProjectLoaderFactory(String className, Object[] arg)
  {
    super(className, arg);

  }

  public String getId()
  {
    return id;
  }

  public void setId(String defKey)
  {
    this.id = defKey;
  }

  public String getProject()
  {
    return project;
  }

  public void setProject(String project)
  {
    this.project = project;
  }

  public int getSerializationMode()
  {
    return serializationMode;
  }

  public void setSerializationMode(int loadMode)
  {
    switch (loadMode)
    {
      case NdServerRulesAgent.SERIALIZATION_JAVA:
      case NdServerRulesAgent.SERIALIZATION_JAVA_COMPRESSED:
      case NdServerRulesAgent.SERIALIZATION_BLAZE:
      case NdServerRulesAgent.SERIALIZATION_BLAZE_COMPRESSED:
        serializationMode = loadMode;
        break;
      // Out-of-range values such as 0 or 5 fall back to SERIALIZATION_JAVA silently instead of
      // failing.
      default:
        serializationMode = NdServerRulesAgent.SERIALIZATION_JAVA;
        break;
    }
  }

  public boolean getUseStream()
  {
    return useStream;
  }

  public void setUseStream(boolean loadStream)
  {
    useStream = loadStream;
  }

  public String getServerManagerName()
  {
    return this.serverManagerName;
  }

  public void setServerManagerName(String sName)
  {
    this.serverManagerName = sName;
  }

  public NdDeploymentManagerServiceInfoFactory getDeploymentManagerServiceInfoFactory()
  {
    return deploymentManagerServiceInfoFactory;
  }

  public void setDeploymentManagerServiceInfoFactory(NdDeploymentManagerServiceInfoFactory manaServiceInfoFactory)
  {
    this.deploymentManagerServiceInfoFactory = manaServiceInfoFactory;
  }

  /**
   * Wraps the checked NdDeploymentManagerException in an unchecked NdServerRuntimeException. Once
   * this succeeds, createLoader ignores the class name and constructor arguments.
   */
  public void specifyRulesProjectLoaderInfo(NdDeploymentManagerServerManager serverManager,
      NdServerId serverId, NdDeploymentManagerServiceInfo serviceInfo)
  {
    try
    {
      rulesProjectLoaderInfo = new NdRulesProjectLoaderFactoryServiceLoaderInfo(
          serverManager, serverId, serviceInfo);
    }
    catch (NdDeploymentManagerException e)
    {
      throw new NdServerRuntimeException(e);
    }
  }
  
  /**
   * Returns null when no loader info was specified, so callers must handle the case outside
   * Deployment Manager.
   */
  public NdDeploymentManagerServiceProjectLoaderInfo retrieveRulesProjectLoaderInfo()
  {
    if (rulesProjectLoaderInfo != null)
    {
      try
      {
        return rulesProjectLoaderInfo.getDeploymentManagerLoaderInfo();
      }
      catch (NdDeploymentManagerException e)
      {
        throw new NdServerRuntimeException(e);
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Without loader info this always reports false, so only the Deployment Manager path can signal
   * a change through the factory.
   */
  protected synchronized boolean hasChanged()
  {
    boolean changed = false;
    if (rulesProjectLoaderInfo != null)
    {
      changed = rulesProjectLoaderInfo.hasChanged();
    }

    return changed;
  }

  private synchronized NdSerializedRulesProjectLoader createLoader(NdConfigItem config)
  {
    NdSerializedRulesProjectLoader rulesProjectLoader = null;
    if (rulesProjectLoaderInfo == null)
    {
      // Keeps the user arguments so that the finally block below can restore them.
      Object[] userArgs = getJavaMethodArg();

      // Prepend config, project, mode and id to the constructor arguments
      Object[] reflectArg = new Object[userArgs.length + 4];
      // A config of any other type leaves slot 0 null.
      if (config instanceof NdServiceConfig)
      {
        reflectArg[0] = (NdServiceConfig) config;
      }
      else if (config instanceof NdDeploymentManagerConfig)
      {
        reflectArg[0] = (NdDeploymentManagerConfig) config;
      }
      reflectArg[1] = project;
      // The mode is boxed so that it fits the Object array. For example, with two user arguments
      // the array holds six entries, and the user arguments sit at indexes 4 and 5.
      reflectArg[2] = new Integer(serializationMode);
      reflectArg[3] = id;

      System.arraycopy(userArgs, 0, reflectArg, 4, userArgs.length);
      // The combined array is only in place for the newInstance call. The finally block restores
      // the user arguments even if construction throws, so later calls do not prepend the four
      // values a second time.
      setJavaMethodArg(reflectArg);
      try
      {
        rulesProjectLoader = (NdSerializedRulesProjectLoader) newInstance();
      }
      finally
      {
        setJavaMethodArg(userArgs);
      }
    }
    else
    {
      try
      {
        rulesProjectLoader = rulesProjectLoaderInfo.getDeploymentManagerLoaderInfo()
            .getSerializedProjectLoader();
      }
      catch (NdDeploymentManagerException e)
      {
        throw new NdServerRuntimeException(e);
      }
      // Only Deployment Manager loaders receive the factory's serialization mode; other loader
      // types keep whatever mode they already have.
      if (rulesProjectLoader instanceof NdDeploymentManagerRulesProjectLoader)
      {
        ((NdDeploymentManagerRulesProjectLoader) rulesProjectLoader)
            .setLoadMode(serializationMode);
      }
      // The stream flag is applied only when it is true and the loader extends the abstract base
      // class.
      if (useStream && rulesProjectLoader instanceof NdAbstractBaseSerializedRulesProjectLoader)
      {
        ((NdAbstractBaseSerializedRulesProjectLoader) rulesProjectLoader)
            .setUseStream(useStream);
      }
    }
    return rulesProjectLoader;
  }

  public NdSerializedRulesProjectLoader newSerializedRulesProjectLoader(NdServiceConfig config)
  {
    return createLoader(config);
  }

  public NdSerializedRulesProjectLoader newSerializedRulesProjectLoader(NdDeploymentManagerConfig config)
  {
    return createLoader(config);
  }
}
