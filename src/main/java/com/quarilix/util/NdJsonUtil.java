package com.quarilix.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The JSON mapper shared by the server's REST endpoints.
 */
public class NdJsonUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }
}
