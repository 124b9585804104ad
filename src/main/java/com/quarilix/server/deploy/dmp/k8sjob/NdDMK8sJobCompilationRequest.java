package com.quarilix.server.deploy.dmp.k8sjob;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson bean carrying what a Kubernetes compilation job needs: the resource to compile, and the
 * S3 credentials, bucket, region and folder for uploading the BAR file. Nothing is validated here,
 * and every string may be null.
 */
public class NdDMK8sJobCompilationRequest {

    /**
     * Each key has a public getter, so serializing this bean writes the access, secret and session
     * keys into the JSON.
     */
    protected String accessKey;
    protected String secretKey;
    protected String sessionKey;
    protected String kmsKey;
    protected String bucket;
    protected String region;
    protected String resourcePath;
    protected String resourceFolder;
    protected String UUID;
    protected String projectId;
    /**
     * A primitive boolean, so it stays false when absent from the JSON.
     */
    protected boolean lCMEnabled;

    /**
     * The no-argument constructor is what Jackson uses to deserialize this bean.
     */
    public NdDMK8sJobCompilationRequest() {

    }

    /**
     * Gets the Access Key to upload compiled BAR file from k8s compilation job.
     *
     * @return the access key
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Sets the Access Key for uploading the compiled BAR file from the k8s job.
     *
     * @param accessKey
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Gets the Secret Key to upload compiled BAR file from k8s compilation job.
     *
     * @return the Secret Key
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Sets the Secret Key for uploading the compiled BAR file from the k8s job.
     *
     * @param secretKey
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Gets the bucket name to upload BARFile from the k8s job.
     *
     * @return the bucket name
     */
    public String getBucket() {
        return bucket;
    }

    /**
     * Bucket name of the S3 location to push the BAR file to
     *
     * @param bucket
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }


    /**
     * Gets the Region where the S3 location to push the BAR file to exists.
     *
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the Region where the S3 location to push the BAR file to exists.
     *
     * @param region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Gets the Resource path of the artifact to be compiled.
     *
     * @return the resource path
     */
    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * Sets the resource path of the artifact to be compiled.
     *
     * @param resourcePath
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Resource location where the BAR file will be pushed to
     *
     * @return the resource folder
     */
    public String getResourceFolder() {
        return resourceFolder;
    }

    /**
     *  Sets the bar folder location.
     * @param resourceFolder
     */
    public void setResourceFolder(String resourceFolder) {
        this.resourceFolder = resourceFolder;
    }
    
    /**
     * Gets the Session key for the jobs S3 client.
     *
     * @return sessionKey
     */
    public String getSessionKey() {
        return sessionKey;
    }
    
    /**
     * Sets the Session key for the jobs S3 client.
     * 
     * @param sessionKey
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
    
    /**
     * Gets the kmsKey for the jobs S3 client.
     *
     * @return kmsKey
     */
    public String getKmsKey() {
        return kmsKey;
    }

    /**
     * Sets the kmsKey for the jobs S3 client.
     *
     * @param kmsKey
     */
    public void setKmsKey(String kmsKey) {
        this.kmsKey = kmsKey;
    }

    /**
     * Gets the UUID for the jobs.
     *
     * @return UUID
     **/
    @JsonProperty("UUID")
    public String getUUID() {
        return UUID;
    }

    /**
     * Sets the UUID for the job.
     *
     * @param UUID
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean islCMEnabled() {
        return lCMEnabled;
    }

    /**
     * Pins the JSON name to "lCMEnabled" so it matches the islCMEnabled() getter.
     */
    @JsonProperty("lCMEnabled")
    public void setlCMEnabled(boolean lCMEnabled) {
        this.lCMEnabled = lCMEnabled;
    }
}
