package com.quarilix.server.rules;

import com.quarilix.util.NdClassLoadingContext;

/**
 * Interface which must be implemented by rule project loaders. A rules project loader allows an
 * NdServerRulesAgent to be created by deserializing the rules project file located at the location
 * of the rules project loader.
 *
 */


public interface NdSerializedRulesProjectLoader extends ModifiableResource
{
  /**
   * Gets the serialized rules project loaded by this rules project loader
   * to create an NdServerRulesAgent.
   *
   * @param classLoadingContext ClassLoader, ClassLoaderTracker and session values for use in
   *        deserialization
   *
   * @return  Serialized rules project
   */
  NdServerRulesAgent getSerializedAgent(NdClassLoadingContext classLoadingContext);


  /**
   * Sets the rule project id
   * @param id Rules project id
   */
  public void setId(String id);

}
