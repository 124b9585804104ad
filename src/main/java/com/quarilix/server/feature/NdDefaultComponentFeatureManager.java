package com.quarilix.server.feature;

import com.quarilix.util.NdSystemProperties;

/**
 * This class is the default implementation for the component feature manager. It manages
 * a list of system properties for implemented features of all server components. The ADM and
 * REST payload wrapper element features are enabled unless a system property for the feature
 * disables them; all other features are reported as inactive.
 */

public class NdDefaultComponentFeatureManager extends NdAbstractComponentFeatureManager
{
  /**
   * A true value for this property turns ADM off. ADM stays on when the property is unset or
   * false.
   */
  private static String disableAdmPropertyName = "nd.disableADM";
  private static String noRestPayloadWrapperPropertyName = "nd.noRestPayloadWrapperElement";

  /**
   * Determines if a particular feature has been disabled for this server component.
   *
   * @param anComponentFeature feature in question.
   * @return true if feature is active.
   */
  public Boolean isFeatureActive(NdComponentFeature anComponentFeature)
  {
    // Switching on a null feature throws NullPointerException.
    switch (anComponentFeature)
    {
      case ADM:
        return !NdSystemProperties.getBooleanSystemProperty(disableAdmPropertyName);
      case COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT:
        return !NdSystemProperties.getBooleanSystemProperty(noRestPayloadWrapperPropertyName);
      // Every feature without a case here is reported as inactive, whatever system properties are
      // set.
      default:
        return false;
    }
  }
}
