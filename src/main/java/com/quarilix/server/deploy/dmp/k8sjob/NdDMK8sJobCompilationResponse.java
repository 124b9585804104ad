package com.quarilix.server.deploy.dmp.k8sjob;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson bean returned by a compilation job. The job status flag and the compilation error flag
 * are set independently. Nothing here ties one to the other.
 */
public class NdDMK8sJobCompilationResponse {

    protected boolean isCompilationJobSuccessful;
    protected boolean hasCompilationErrors;
    protected String UUID;
    protected String projectId;

    /**
     * The no-argument constructor is what Jackson uses to deserialize this bean.
     */
    public NdDMK8sJobCompilationResponse() {

    }

    /**
     * Indicates the status of the K8s compilation Job.
     *
     * @return the status of the compilation job
     */
    @JsonProperty("isCompilationJobSuccessful")
    public boolean isCompilationJobSuccessful() {
        return isCompilationJobSuccessful;
    }

    /**
     * Sets th status of the compilation job
     *
     * @param isCompilationJobSuccessful
     */
    public void setCompilationJobSuccessful(boolean isCompilationJobSuccessful) {
        this.isCompilationJobSuccessful = isCompilationJobSuccessful;
    }

    /**
     * Indicates the the compilation errors in model, rule, BR projects during k8s compilation job.
     *
     * @return whether there are compilation errors in the project
     */
    @JsonProperty("hasCompilationErrors")
    public boolean hasCompilationErrors() {
        return hasCompilationErrors;
    }

    /**
     * Sets the value for compilation errors status during compilation of artifact.
     *
     * @param hasCompilationErrors
     */
    public void setHasCompilationErrors(boolean hasCompilationErrors) {
        this.hasCompilationErrors = hasCompilationErrors;
    }

    /**
     * Gets the UUID of the k8s compilation job.
     *
     * @return the UUID
     */
    @JsonProperty("UUID")
    public String getUUID() {
        return UUID;
    }

    /**
     * Sets the UUID of the k8s compilation job.
     *
     * @param UUID
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    /**
     * Gets the ProjectID of the k8s compilation job.
     *
     * @return ProjectID
     */
    @JsonProperty("projectId")
    public String getProjectId() {
        return projectId;
    }

    /**
     * Sets the ProjectID of the k8s compilation job.
     *
     * @param projectId
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
