// Stand-in for Cloud Firestore's Query: reads a collection of the in-memory database, optionally
// ordered by one field. As in Firestore, ordering by a field leaves out documents without it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore db, String path, String orderField, Direction direction) {
        this.db = db;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, field, direction);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.list(path).entrySet()) {
            if (orderField == null || e.getValue().containsKey(orderField)) {
                docs.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        if (orderField != null) {
            // A stable sort, so equal values stay in id order.
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> compareValues(a.get(orderField), b.get(orderField));
            Collections.sort(docs, direction == Direction.DESCENDING ? byField.reversed() : byField);
        }
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    // Values of different types order as null < boolean < number < string < anything else.
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            // Double.compare puts NaN after every other number; Firestore sorts NaN before all
            // numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        // Timestamps, arrays and maps all share this last rank and compare equal; Firestore orders
        // timestamps before strings and orders each of these types by value.
        return 4;
    }
}
