package com.zalsavo.faar.json;

/**
 * Creates the mapper for the backend protocol objects.
 */
public final class ProtocolMapperFactory {
    private ProtocolMapperFactory() {
    }

    public static JsonMapper create() {
        return new JsonMapper();
    }
}
