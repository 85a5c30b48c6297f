// Stand-in for Cloud Firestore's FirebaseFirestore: an in-memory document database shared by the
// whole process. Documents are keyed by their full path ("user/uid/favorite/123"), so
// subcollections work by path. Whole numbers are kept as Long and floats as Double, as Firestore
// stores them.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Sorted by path, so the documents of one collection come out ordered by id.
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        // Any path is accepted here; Firestore throws IllegalArgumentException for a collection
        // path with an even number of segments.
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : copy(data);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> stored = documents.get(path);
        if (merge && stored != null) {
            stored.putAll(copy(data));
        } else {
            documents.put(path, copy(data));
        }
    }

    synchronized void remove(String path) {
        documents.remove(path);
    }

    /** The documents directly inside a collection, by id order: id to a copy of its data. */
    synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            String id = path.substring(prefix.length());
            if (!id.contains("/")) {
                result.put(id, copy(e.getValue()));
            }
        }
        return result;
    }

    private static Map<String, Object> copy(Map<?, ?> data) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            result.put(String.valueOf(e.getKey()), normalize(e.getValue()));
        }
        return result;
    }

    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copy((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(normalize(o));
            }
            return list;
        }
        // Other values, such as a java.util.Date or a custom object, are stored unchanged;
        // Firestore stores a Date as a Timestamp and maps an object's properties into fields.
        return value;
    }
}
