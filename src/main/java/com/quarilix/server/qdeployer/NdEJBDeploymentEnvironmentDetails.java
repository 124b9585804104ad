/*
 * Holds the vendor, tag list and deployment environment of an EJB deployment as plain fields, with
 * no checks or defaults. Each getter returns null until its setter has been called. The tag list
 * reference is stored as passed, so later changes to that table are visible here.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;

import java.util.Hashtable;

/**
 * The details of an EJB deployment environment: vendor, tag list and deployment environment.
 */
public class NdEJBDeploymentEnvironmentDetails implements NdDeploymentEnvironmentDetails {
    private String vendor;
    private Hashtable tagList;
    private NdDeploymentEnvironment deploymentEnvironment;

    @Override
    public Hashtable getTagList() {
        return tagList;
    }

    @Override
    public void setTagList(Hashtable pTagList) {
        tagList = pTagList;
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    @Override
    public void setVendor(String pVendor) {
        vendor = pVendor;
    }

    @Override
    public NdDeploymentEnvironment getDeploymentEnvironment() {
        return this.deploymentEnvironment;
    }

    @Override
    public void setDeploymentEnvironment(NdDeploymentEnvironment deploymentEnv) {
        this.deploymentEnvironment = deploymentEnv;
    }
}
