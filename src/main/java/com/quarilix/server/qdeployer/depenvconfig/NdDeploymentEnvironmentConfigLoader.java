/*
 * Builds NdDeploymentEnvironmentConfig objects from XML. A load call parses a resource name or a
 * stream into a dynamic-object model with the default XML factory. createConfigFromModel then
 * builds the config, through the inherited create, from the first model object whose class name
 * ends in DeploymentEnvironmentConfig. The constructor appends this package's class prefix to the
 * inherited search prefixes and registers the tag table. Callers without a class-loading context
 * share one lazily created loader, while each call with a context gets a new loader.
 */
package com.quarilix.server.qdeployer.depenvconfig;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdDeploymentEnvironmentConfigLoader extends NdDynObjConfigLoader {

  /**
   * Each row pairs a fully qualified class name with a tag name; the helper turns the rows into
   * the table passed to setClassSearchPrefixes.
   */
  private static final Hashtable tagToClassNameTable = NdDynObjConfigLoader.createTagToClassNameTable(new String[][] {
    {"com.quarilix.server.qdeployer.depenvconfig.NdDeploymentEnvironmentConfig", "DeploymentEnvironmentConfig"},
    {"com.quarilix.server.qdeployer.depenvconfig.NdFieldConfig", "FieldConfig"},
  });

  private static final Hashtable extraTagTable = null;

  protected NdDeploymentEnvironmentConfigLoader() {
    this(null);
  }

  protected NdDeploymentEnvironmentConfigLoader(NdClassLoadingContext loadingContext) {
    super(loadingContext);
    // Copies the inherited prefixes into an array one element longer and puts this package's
    // prefix last. For example, two base prefixes give a three-element array with this package at
    // index 2.
    String[] baseSearchPrefixes = getClassSearchPrefixes();
    String[] searchPrefixes = new String[baseSearchPrefixes.length + 1];
    System.arraycopy(baseSearchPrefixes, 0, searchPrefixes, 0, baseSearchPrefixes.length);
    searchPrefixes[baseSearchPrefixes.length] = "com.quarilix.server.qdeployer.depenvconfig.Nd";
    setClassSearchPrefixes(searchPrefixes, tagToClassNameTable, extraTagTable);
  }
  
  private NdDeploymentEnvironmentConfig createConfigFromModel(NdDynObjModel model) {
    NdDeploymentEnvironmentConfig config = null;
    try {
      NdDynObjObject[] objects = model.getDynObjObjects();
      // Only the first matching object is created. If no object matches, the method returns null.
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].getDynObjClass().getName().endsWith("DeploymentEnvironmentConfig")) {
          config = (NdDeploymentEnvironmentConfig)create(objects[i]);
          break;
        }
      }
    } catch (InvocationTargetException e) {
      throw new NdWrappedRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new NdWrappedRuntimeException(e);
    } catch (InstantiationException e) {
      throw new NdWrappedRuntimeException(e);
    } catch (IntrospectionException e) {
      throw new NdWrappedRuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new NdWrappedRuntimeException(e);
    }        
    return(config);
  }
  
  public synchronized NdDeploymentEnvironmentConfig load(String resource) {
    NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
    NdDynObjModel model = null;
    try {
      model = factory.newDynObjectModelFromXML(resource);
    } catch (NdDynObjModelXMLException e) {
      throw new NdWrappedRuntimeException(e);
    }
    return(createConfigFromModel(model));
  }

  public synchronized NdDeploymentEnvironmentConfig load(InputStream is) {
    try {
      NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
      NdDynObjModel model = factory.newDynObjectModelFromXML(is);
      return(createConfigFromModel(model));
    } catch (NdDynObjModelXMLException e) {
      throw new NdWrappedRuntimeException(e);
    } catch (RuntimeException e) {
      throw new NdWrappedRuntimeException(e);
    }
  }
  
  private static NdDeploymentEnvironmentConfigLoader defaultLoader;

  public static NdDeploymentEnvironmentConfigLoader getDefaultDepEnvConfigLoader() {
    return (getDefaultDepEnvConfigLoader(null));
  }

  public static NdDeploymentEnvironmentConfigLoader getDefaultDepEnvConfigLoader(NdClassLoadingContext loadingContext) {
    if (loadingContext == null) {
      // Locking on the class makes the null check and the creation atomic, so concurrent callers
      // get the same default loader.
      synchronized (NdDeploymentEnvironmentConfigLoader.class) {
        if (defaultLoader == null) {
          defaultLoader = new NdDeploymentEnvironmentConfigLoader();
        }
        return (defaultLoader);
      }
    }
    else {
      return (new NdDeploymentEnvironmentConfigLoader(loadingContext));
    }
  }

}
