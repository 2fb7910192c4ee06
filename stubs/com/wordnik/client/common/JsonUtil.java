// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
    private static final ObjectMapper mapper =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getJsonMapper() {
        return mapper;
    }
}
