/*
 * Holds the data exchanged about an S3 resource: an upload result, a stream for fetched content,
 * bucket, region, folder, path, a provider name, a response id, and temporary credentials kept in
 * the inner CredentialInformation class. When Jackson binds JSON to it, unknown properties are
 * ignored rather than causing an error.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.InputStream;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NdDMK8sJobS3Request 
{
    	private PutObjectResult putObjResult;
    	
    	/**
    	 * The stream is only held here; reading and closing it is left to whoever takes it.
    	 */
    	private InputStream inputStreamForFileResourceFromS3;
    	private String responseId;
    	private CredentialInformation credentialInformation;
    	private String providerImplementation;
    	private String bucket;
    	private String region;
    	private String resourceFolder;
    	private String resourcePath;
    	
    	 
	public PutObjectResult getPutObjResult() 
	{
		return putObjResult;
	}
	public void setPutObjResult(PutObjectResult putObjResult) 
	{
		this.putObjResult = putObjResult;
	}
	public InputStream getInputStreamForFileResourceFromS3() {
		return inputStreamForFileResourceFromS3;
	}
	public void setInputStreamForFileResourceFromS3(InputStream inputStreamForFileResourceFromS3) {
		this.inputStreamForFileResourceFromS3 = inputStreamForFileResourceFromS3;
	}


	public String getResponseId() 
	{
		return responseId;
	}

	public void setResponseId(String responseId) 
	{
		this.responseId = responseId;
	}

	public CredentialInformation getCredentialInformation() 
	{
		return credentialInformation;
	}

	public void setCredentialInformation(CredentialInformation credentialInformation) 
	{
		this.credentialInformation = credentialInformation;
	}

	public String getProviderImplementation() 
	{
		return providerImplementation;
	}

	public void setProviderImplementation(String providerImplementation) 
	{
		this.providerImplementation = providerImplementation;
	}

	public String getBucket() 
	{
		return bucket;
	}

	public void setBucket(String bucket) 
	{
		this.bucket = bucket;
	}

	public String getRegion() 
	{
		return region;
	}

	public void setRegion(String region) 
	{
		this.region = region;
	}

	public String getResourcePath() 
	{
		return resourcePath;
	}
	public void setResourcePath(String resourcePath) 
	{
		this.resourcePath = resourcePath;
	}
	public String getResourceFolder() 
	{
		return resourceFolder;
	}
	public void setResourceFolder(String resourceFolder) 
	{
		this.resourceFolder = resourceFolder;
	}

	/**
	 * Non-static inner class, so an instance can only be made through an enclosing
	 * NdDMK8sJobS3Request.
	 */
	public class CredentialInformation
	{
		private String sessionToken;
		private String secretKey;
		private String expirationTime;
		private String accessKeyId;
		
		public String getSessionToken()
		{
			return sessionToken;
		}
		public void setSessionToken(String sessionToken) 
		{
			this.sessionToken = sessionToken;
		}
		public String getSecretKey() 
		{
			return secretKey;
		}
		public void setSecretKey(String secretKey) 
		{
			this.secretKey = secretKey;
		}
		public String getExpirationTime() 
		{
			return expirationTime;
		}
		public void setExpirationTime(String expirationTime) 
		{
			this.expirationTime = expirationTime;
		}
		public String getAccessKeyId() 
		{
			return accessKeyId;
		}
		public void setAccessKeyId(String accessKeyId) 
		{
			this.accessKeyId = accessKeyId;
		}
		
		@Override
		public String toString()
		{
			// Prints '****' for a session token or secret key that is set, and null for one that
			// is unset, so logging the object does not expose them. The expiry time and access key
			// id print as they are.
			return "[sessionToken = " + (sessionToken == null ? null : "****") + ", secretKey = " + (secretKey == null ? null : "****") + ", expirationTime = " + expirationTime + ", accessKeyId = " + accessKeyId+"]";
		}
		
	}
	

}
