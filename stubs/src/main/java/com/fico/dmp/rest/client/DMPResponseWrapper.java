/* Stand-in for the DMP hosting platform's REST reply envelope (com.fico.dmp.rest.client.DMPResponseWrapper): the reply under "response". */
package com.fico.dmp.rest.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DMPResponseWrapper<T>
{
    private T response;

    public T getResponse()
    {
        return response;
    }
}
