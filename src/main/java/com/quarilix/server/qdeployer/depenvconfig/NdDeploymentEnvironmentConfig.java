/*
 * Holds a deployment environment configuration: a flag for whether a package is required, and an
 * array of field configs. readResource fills this object's properties from a dynamic object by
 * handing both to the shared default loader. It rethrows each checked reflection or class-loading
 * exception as an NdWrappedRuntimeException. writeResource returns null, and useInConfig returns
 * true for every property name.
 */
package com.quarilix.server.qdeployer.depenvconfig;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdDeploymentEnvironmentConfig implements NdDynObjConfigItem {

  private NdFieldConfig[] fieldConfigs;
  private boolean requiresPackage = false;
  
  public boolean isRequiresPackage() {
    return (requiresPackage);
  }

  public void setRequiresPackage(boolean requirePackage) {
    requiresPackage = requirePackage;
  }
  
  /**
   * The indexed accessors read and write the array in place. The array must first be set through
   * setFieldConfig(NdFieldConfig[]), or these calls fail on the null field. An index outside the
   * array throws ArrayIndexOutOfBoundsException.
   */
  public NdFieldConfig getFieldConfig(int index) {
    return (fieldConfigs[index]);
  }

  public void setFieldConfig(int index, NdFieldConfig fieldConfig) {
    fieldConfigs[index] = fieldConfig;
  }

  public NdFieldConfig[] getFieldConfig() {
    return (fieldConfigs);
  }

  public void setFieldConfig(NdFieldConfig[] fieldConfigs) {
    this.fieldConfigs = fieldConfigs;
  }
  
  public void readResource(NdDynObjObject object) {
    try {
      NdDeploymentEnvironmentConfigLoader.getDefaultDepEnvConfigLoader().readResource(this, object);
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
  }

  @Override
  public NdDynObjObject writeResource() {
    return null;
  }

  public boolean useInConfig(String objToUsePropertyToUse) {
    return (true);
  }
  
}
