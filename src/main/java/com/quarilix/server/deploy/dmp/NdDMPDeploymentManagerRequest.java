/*
 * Carries the JSON body of the manageServerApplication request: the project id and whether the
 * call follows an undeploy.
 */
package com.quarilix.server.deploy.dmp;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson ignores fields and binds through the getter and setter pairs, which gives the property
 * names projectId and afterUndeploy.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
public class NdDMPDeploymentManagerRequest {

  private String projectId;

  /**
   * Stays false when the JSON omits it, so the request is then treated as a registration.
   */
  private boolean afterUndeploy;

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public boolean isAfterUndeploy() {
    return afterUndeploy;
  }

  public void setAfterUndeploy(boolean afterUndeploy) {
    this.afterUndeploy = afterUndeploy;
  }
}
