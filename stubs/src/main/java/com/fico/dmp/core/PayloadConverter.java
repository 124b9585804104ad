/* Stand-in for the DMP hosting platform's payload converter (com.fico.dmp.core.PayloadConverter): payloads as JSON text. */
package com.fico.dmp.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PayloadConverter
{
    private static ObjectMapper mapper;

    public static synchronized String objectToJsonString(Object payload) throws JsonProcessingException
    {
        if (mapper == null)
        {
            mapper = new ObjectMapper();
        }
        return mapper.writeValueAsString(payload);
    }

    /** Drops the mapper and what it learnt of the payload classes; the next conversion starts a new one. */
    public static synchronized void reset()
    {
        mapper = null;
    }
}
