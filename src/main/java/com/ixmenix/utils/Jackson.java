/*
 * Wraps one shared Jackson ObjectMapper behind static methods. The mapper is configured once at
 * class load to skip JSON properties the target class lacks. Each method prints and swallows any
 * failure and returns null instead.
 */
package com.ixmenix.utils;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.util.List;

/**
 * JSON mapping through one Jackson ObjectMapper. Unknown properties are skipped. Text that cannot
 * be mapped gives null.
 */
public class Jackson {

    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // With this off, a reply carrying a field the bean does not declare still maps, and the
        // extra field is dropped.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static String toJson(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JsonNode toJsonNode(String json) {
        try {
            return mapper.readTree(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T toObject(JsonNode node, Class<T> clazz) {
        try {
            return mapper.readValue(node, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        try {
            // The collection type carries the element class. A plain List.class would lose it to
            // erasure and leave the elements as maps.
            return mapper.readValue(json,
                    mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
