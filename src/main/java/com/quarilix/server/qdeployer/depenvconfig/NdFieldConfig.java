/*
 * Holds the settings of one field: tag name, label, default value, type, and flags for required
 * and translation. Plain bean setters hold the values. readResource hands this object and a
 * dynamic object to the shared default loader to fill them, and it rethrows that loader's checked
 * reflection and class-loading exceptions as NdWrappedRuntimeException. writeResource returns
 * null, and useInConfig returns true for every property name.
 */
package com.quarilix.server.qdeployer.depenvconfig;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdFieldConfig implements NdDynObjConfigItem {

  private String tagName;
  private String label;
  private String defaultValue;
  private String type;
  /**
   * translation is set to false explicitly, while required gets the same false value from Java's
   * default for boolean fields.
   */
  private boolean translation = false;
  private boolean required;

  public String getType() {
    return(type);
  }

  public void setType(String type) {
    this.type = type;
  }
  
  public String getTagName() {
    return (tagName);
  }

  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  public boolean isTranslation() {
    return (translation);
  }

  public void setTranslation(boolean translation) {
    this.translation = translation;
  }

  public boolean isRequired() {
    return (required);
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getLabel() {
    return (label);
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDefaultValue() {
    return (defaultValue);
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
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

  public boolean useInConfig(String property) {
    return (true);
  }

}
