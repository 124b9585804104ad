package com.quarilix.server.feature;

/**
 * This enumeration represents the feature of server components that may be selectively enabled
 * or disabled at component startup time.
 */

public enum NdComponentFeature
{
  /**
   * The default manager reports only ADM and COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT as
   * possibly active. A new constant is inactive there unless a case is added for it.
   */
  ADM,                                        //If enabled, advisor sessions will be created and maintained for all Java services.
  COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT, //If disabled wrapper element will be omitted whenever possible.
  K8S_COMPILATION_JOB_FOR_DM,                 //Trigger K8s devsys job for compiling instead of using TRS within digital mind.
  LCM_ENABLE_FOR_DM,                          //If enabled, load and start apps that are enabled for Loan Control Manager.
  RMAX_ENABLE_FOR_DM,                         //If enabled, load and start apps that are enabled for RMax.
  BTM_SYNC_ENABLE_FOR_DM,                     //If enabled, sync DMDataView contents with BTM entities.
  DMP_LCM_SOLUTION_LIFECYCLE;                 //If enabled, use common lifecycle contract between DMs and LCM.
}
