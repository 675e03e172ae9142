package com.zalsavo.faar.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-class hooks of JsonMapper: the element class of container fields (lists, maps, arrays) that
 * the field's declaration does not tell, extra values written with the object, and the instance a
 * JSON object is read into.
 */
public class ObjectWithInnerContainerMapper<T> {
    private final Class<T> type;
    private final Map<String, Class<?>> innerFields = new HashMap<String, Class<?>>();

    public ObjectWithInnerContainerMapper(Class<T> type) {
        this.type = type;
    }

    public ObjectWithInnerContainerMapper(Class<T> type, String field, Class<?> elementType) {
        this(type);
        addInnerField(field, elementType);
    }

    public final void addInnerField(String field, Class<?> elementType) {
        innerFields.put(field, elementType);
    }

    final Class<?> getInnerField(String field) {
        return innerFields.get(field);
    }

    protected void addExtras(Object toSerialize, JSONObject json) throws JsonWriteException {
    }

    protected T createInstanceFor(JSONObject json) throws JsonReadException {
        return JsonMapper.newInstance(type);
    }
}
