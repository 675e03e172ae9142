/*
 * Converts objects to org.json values and back by reflection over their instance fields. Writing
 * walks the object graph through toJsonValue: simple values become JSON scalars, collections and
 * arrays become a JSONArray, and maps and beans become a JSONObject. Reading parses text with
 * JSONTokener and walks the expected Java Type through fromJsonValue, using generic type arguments
 * to choose element types. Per-class ObjectWithInnerContainerMapper hooks, found along the
 * superclass chain, supply element classes a declaration lacks, add extra keys when writing, and
 * choose the instance to fill when reading.
 */
package com.zalsavo.faar.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps objects to JSON and back through their fields (static and transient ones left out, null
 * values not written). Enums are written by name, dates as milliseconds. Classes registered with
 * addMapper get that mapper's hooks, also for their subclasses.
 */
public class JsonMapper {
    /**
     * Hooks keyed by exact class; subclasses reach them through mapperFor. Registering the same
     * class again replaces the earlier mapper.
     */
    private final Map<Class<?>, ObjectWithInnerContainerMapper<?>> mappers = new HashMap<Class<?>, ObjectWithInnerContainerMapper<?>>();

    public final void addMapper(Class<?> type, ObjectWithInnerContainerMapper<?> mapper) {
        mappers.put(type, mapper);
    }

    /**
     * Strings are quoted and escaped by JSONObject.quote, and null becomes the text null. Numbers,
     * booleans and JSON containers print through their toString, e.g. a List of 1 and "a" gives
     * [1,"a"].
     */
    public final String writeValueAsString(Object value) throws JsonWriteException {
        Object json = toJsonValue(value);
        if (json instanceof String) {
            return JSONObject.quote((String) json);
        }
        return String.valueOf(json == null ? "null" : json);
    }

    /**
     * Reads only the first JSON value of the text, and a JSON null returns null. Parse errors and
     * any failure during conversion come out as JsonReadException.
     */
    @SuppressWarnings("unchecked")
    public final <T> T readValue(Class<T> type, String json) throws JsonReadException {
        try {
            return (T) fromJsonValue(new JSONTokener(json).nextValue(), type, null);
        } catch (JSONException e) {
            throw new JsonReadException(e);
        }
    }

    /**
     * Returns the mapper of the nearest class up the superclass chain, e.g. one registered for
     * Place serves an OrganizationPlace. Interfaces are not searched, and null means no hooks.
     */
    private ObjectWithInnerContainerMapper<?> mapperFor(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            ObjectWithInnerContainerMapper<?> m = mappers.get(c);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order: scalars first, then collections and arrays, then maps, and last
     * any other object as a bean of its fields.
     */
    private Object toJsonValue(Object value) throws JsonWriteException {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // A Float goes through its decimal text, so 0.1f is written as 0.1 rather than the
            // widened double 0.10000000149011612.
            return value instanceof Float ? Double.valueOf(value.toString()) : value;
        }
        // Characters and enums become their toString text, which for an enum without its own
        // toString is its constant name.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Date) {
            // Dates become epoch milliseconds, which number turns back into a Date on reading.
            return ((Date) value).getTime();
        }
        try {
            // Collections keep their iteration order; arrays, primitive ones included, are read
            // element by element through java.lang.reflect.Array.
            if (value instanceof Collection || value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                if (value instanceof Collection) {
                    for (Object o : (Collection<?>) value) {
                        array.put(toJsonValue(o));
                    }
                } else {
                    for (int i = 0; i < Array.getLength(value); i++) {
                        array.put(toJsonValue(Array.get(value, i)));
                    }
                }
                return array;
            }
            JSONObject json = new JSONObject();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    // Keys become text through String.valueOf, so a key 7 is written as "7".
                    json.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                }
                return json;
            }
            // Null field values are skipped, so an absent key and a null field look the same in
            // the output. Subclass fields come before superclass ones.
            for (Field f : fields(value.getClass())) {
                Object v = f.get(value);
                if (v != null) {
                    json.put(f.getName(), toJsonValue(v));
                }
            }
            // Extras run after all fields, so a mapper can add keys or replace a field's value in
            // the same object.
            ObjectWithInnerContainerMapper<?> mapper = mapperFor(value.getClass());
            if (mapper != null) {
                mapper.addExtras(value, json);
            }
            return json;
        } catch (JSONException e) {
            throw new JsonWriteException(e);
        } catch (IllegalAccessException e) {
            throw new JsonWriteException(e);
        }
    }

    /**
     * elementHint, when given, replaces the element type of a collection or the value type of a
     * map. It comes from the owning object's mapper for that one field and is not passed further
     * down.
     */
    private Object fromJsonValue(Object json, Type type, Class<?> elementHint) throws JsonReadException {
        // A missing value and JSON null both read as null, whatever the requested type.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        try {
            // An Object target gets the org.json value itself, e.g. a JSONObject, not a Map.
            if (raw == Object.class) {
                return json;
            }
            // Any JSON value is accepted as text, so a number 5 reads as "5" and an object reads
            // as its JSON text.
            if (raw == String.class) {
                return json.toString();
            }
            if (raw == boolean.class || raw == Boolean.class) {
                return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
            }
            if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Date.class) {
                return number(json, raw);
            }
            if (raw == char.class || raw == Character.class) {
                return json.toString().charAt(0);
            }
            if (raw.isEnum()) {
                return enumValue(raw, json.toString());
            }
            // A JSON value that is not an array fails the cast below, and the RuntimeException
            // handler reports it as JsonReadException.
            if (raw.isArray() || Collection.class.isAssignableFrom(raw)) {
                JSONArray array = (JSONArray) json;
                // Element type priority is the mapper hint, then the array component, then the
                // first generic argument. For example, List<String> gives String, while a raw List
                // gives Object, whose elements then stay org.json values.
                Type element = elementHint != null ? elementHint : raw.isArray() ? raw.getComponentType() : typeArgument(type, 0);
                // For a generic array such as List<String>[], the declared component type wins,
                // even over a hint.
                if (type instanceof GenericArrayType) {
                    element = ((GenericArrayType) type).getGenericComponentType();
                }
                if (raw.isArray()) {
                    Object result = Array.newInstance(rawClass(element), array.length());
                    for (int i = 0; i < array.length(); i++) {
                        Array.set(result, i, fromJsonValue(array.get(i), element, null));
                    }
                    return result;
                }
                // Interfaces get a HashSet for Set types and an ArrayList for any other collection
                // interface. Concrete classes need a no-argument constructor.
                @SuppressWarnings("unchecked")
                Collection<Object> result = raw.isInterface() ? (Set.class.isAssignableFrom(raw) ? new HashSet<Object>() : new ArrayList<Object>())
                        : (Collection<Object>) newInstance(raw);
                for (int i = 0; i < array.length(); i++) {
                    result.add(fromJsonValue(array.get(i), element, null));
                }
                return result;
            }
            JSONObject object = (JSONObject) json;
            if (Map.class.isAssignableFrom(raw)) {
                // Keys are always kept as strings. Values use the second type argument, e.g. Long
                // for Map<String, Long>.
                Type element = elementHint != null ? elementHint : typeArgument(type, 1);
                @SuppressWarnings("unchecked")
                Map<String, Object> result = raw.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) newInstance(raw);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, fromJsonValue(object.get(key), element, null));
                }
                return result;
            }
            // A mapper may hand back a subclass instance, so the fields and the hooks are then
            // taken from the instance's own class, not the requested one.
            ObjectWithInnerContainerMapper<?> mapper = mapperFor(raw);
            Object result = mapper != null ? mapper.createInstanceFor(object) : newInstance(raw);
            ObjectWithInnerContainerMapper<?> own = mapperFor(result.getClass());
            for (Field f : fields(result.getClass())) {
                // Fields whose key is absent keep whatever the constructor or field initialiser
                // set.
                if (object.has(f.getName())) {
                    Class<?> hint = own != null ? own.getInnerField(f.getName()) : null;
                    Object v = fromJsonValue(object.get(f.getName()), f.getGenericType(), hint);
                    // Null is not set on primitive fields, where Field.set would throw, so they
                    // keep their current value.
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(result, v);
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            throw new JsonReadException(e);
        } catch (IllegalAccessException e) {
            throw new JsonReadException(e);
        } catch (RuntimeException e) {
            throw new JsonReadException(e);
        }
    }

    /**
     * Text is parsed as a double first, so "42" gives 42. Conversion to integer types truncates,
     * e.g. 3.9 becomes 3 for an int, and out-of-range values follow Java's narrowing rules.
     */
    private static Object number(Object json, Class<?> raw) {
        Number n = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
        if (raw == int.class || raw == Integer.class) return n.intValue();
        if (raw == long.class || raw == Long.class) return n.longValue();
        if (raw == double.class || raw == Double.class) return n.doubleValue();
        if (raw == float.class || raw == Float.class) return n.floatValue();
        if (raw == short.class || raw == Short.class) return n.shortValue();
        if (raw == byte.class || raw == Byte.class) return n.byteValue();
        // A Date is built from epoch milliseconds. Any other Number target receives the parsed
        // Number unchanged.
        if (raw == Date.class) return new Date(n.longValue());
        return n;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name with no matching constant, and
     * fromJsonValue wraps it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class<Enum>) raw, name);
    }

    /**
     * The index is clamped to the last argument, so index 1 on a one-argument type yields that
     * argument. Any type without parameters gives Object.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            return args[Math.min(index, args.length - 1)];
        }
        return Object.class;
    }

    /**
     * A generic array type maps to the array class of its erased component, e.g. List<String>[]
     * gives List[]. Type variables and wildcards fall back to Object.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType) return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        return Object.class;
    }

    /**
     * Collects instance fields from the class up through its superclasses, subclass first. It
     * leaves out Object's own fields and any static, transient or compiler-synthetic field, such
     * as an inner class's reference to its outer instance.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    // Made accessible so that private fields can be read and written.
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Package-private so that the default createInstanceFor of ObjectWithInnerContainerMapper can
     * use it. It needs a no-argument constructor, private allowed, and wraps any failure,
     * including an exception the constructor itself throws.
     */
    static <T> T newInstance(Class<T> type) throws JsonReadException {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new JsonReadException(e);
        }
    }
}
