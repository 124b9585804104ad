/* Stand-in for the DMP hosting platform's REST client (com.fico.dmp.rest.client.DMPRestClient): JSON over HTTP with a bearer token. */
package com.fico.dmp.rest.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.DMPException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DMPRestClient
{
    private final String baseUrl, accessToken;
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The last flag asks a DMP client for verbose tracing, which this client does not do. */
    public DMPRestClient(String baseUrl, String accessToken, boolean trace)
    {
        this.baseUrl = baseUrl;
        this.accessToken = accessToken;
    }

    /** GETs baseUrl + path and reads the JSON reply as the given type; any status but 200 fails. */
    public <T> T invokeGetAPI(String path, TypeReference<T> type) throws DMPException
    {
        try
        {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + accessToken);
            c.setRequestProperty("Accept", "application/json");
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new DMPException("GET " + baseUrl + path + " answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream())
            {
                return mapper.readValue(in, type);
            }
        }
        catch (IOException e)
        {
            throw new DMPException("GET " + baseUrl + path + " failed: " + e);
        }
    }
}
