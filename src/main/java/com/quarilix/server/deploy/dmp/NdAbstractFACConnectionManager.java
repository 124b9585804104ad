/*
 * Gives FAC connection managers a helper that pulls the encoded access token out of a decrypted
 * JSON response.
 */
package com.quarilix.server.deploy.dmp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

abstract public class NdAbstractFACConnectionManager implements NdFACConnectionManager {

    private static final String ACCESS_TOKEN_ENCODED_KEY = "access_token_encoded";

    /**
     * @param decrypted The raw JSON response
     * @return The access token
     */
    protected String extractAccessToken(String decrypted)
            throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Malformed JSON surfaces as IOException from readTree; for input
        // {"access_token_encoded":"abc"} the result is "abc".
        JsonNode jsonNode = mapper.readTree(decrypted);
        String accessToken = null;
        if (jsonNode != null) {
            accessToken = jsonNode.get(ACCESS_TOKEN_ENCODED_KEY).asText();
        }
        return accessToken;
    }

}
