/* Stand-in for the DMP hosting platform's AWS credentials service client (com.fico.dmp.aws.credentials.DmpAWSCredentialsProvider). */
package com.fico.dmp.aws.credentials;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.rest.client.DMPRestClient;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

/** Asks the credentials service at the service instance URL for temporary AWS credentials. */
public class DmpAWSCredentialsProvider
{
    private final String accessToken, serviceInstanceUrl;

    public DmpAWSCredentialsProvider(String accessToken, String serviceInstanceUrl)
    {
        this.accessToken = accessToken;
        this.serviceInstanceUrl = serviceInstanceUrl;
    }

    /** The service answers {"region", "credentialInformation": {"accessKeyId", "secretKey", "sessionToken"}, ...}. */
    public DmpAWSCredentials getCredentials() throws Oauth2ClientException
    {
        try
        {
            return new DmpAWSCredentials(new DMPRestClient(serviceInstanceUrl, accessToken, false).invokeGetAPI("", new TypeReference<JsonNode>() {}));
        }
        catch (DMPException e)
        {
            throw new Oauth2ClientException("No AWS credentials from " + serviceInstanceUrl + ": " + e.getMessage());
        }
    }
}
