/* Stand-in for the DMP hosting platform's AWS credentials (com.fico.dmp.aws.credentials.DmpAWSCredentials). */
package com.fico.dmp.aws.credentials;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.fasterxml.jackson.databind.JsonNode;

/** Temporary credentials and the access information they came with. */
public class DmpAWSCredentials
{
    private final JsonNode accessInformation;
    private final AWSStaticCredentialsProvider credentials;

    DmpAWSCredentials(JsonNode accessInformation)
    {
        this.accessInformation = accessInformation;
        JsonNode c = accessInformation.path("credentialInformation");
        credentials = new AWSStaticCredentialsProvider(new BasicSessionCredentials(c.path("accessKeyId").asText(),
            c.path("secretKey").asText(), c.path("sessionToken").asText()));
    }

    /** A client builder for the named AWS service (only "AmazonS3" is known) using these credentials. */
    public AwsClientBuilder getAWSClientBuilder(String serviceKey)
    {
        if (!serviceKey.equals("AmazonS3"))
        {
            throw new IllegalArgumentException("Unknown AWS service " + serviceKey);
        }
        return AmazonS3ClientBuilder.standard().withCredentials(credentials).withRegion(accessInformation.path("region").asText());
    }

    /** Signs the request with these credentials. */
    public <T extends AmazonWebServiceRequest> T configureAWSRequest(String serviceKey, T request)
    {
        request.setRequestCredentialsProvider(credentials);
        return request;
    }

    public JsonNode getAccessInformation()
    {
        return accessInformation;
    }
}
