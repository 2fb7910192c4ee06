// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.common;

public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
