package com.drasano.gimbalproximity.common.json.mapper;

import com.zalsavo.faar.json.JsonMapper;

/** Builds the JSON mapper for the proximity protocol objects and stored values. */
public final class ProximityMappers {
    private ProximityMappers() {
    }

    public static JsonMapper newMapper() {
        return new JsonMapper();
    }
}
