// Stand-in for Cloud Firestore's DocumentReference: one document path in the in-memory database.
// Writes apply at once; the returned tasks are already complete.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore db, String path, String id) {
        this.db = db;
        this.path = path;
        this.id = id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, db.read(path)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        db.write(path, data, false);
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge(), writes only the given fields and keeps the others. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // Merging replaces each named top-level field whole, so a nested map in data overwrites
        // the stored one; Firestore merges nested maps field by field.
        db.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** Deletes the document; its subcollections stay, as in Firestore. */
    public Task<Void> delete() {
        db.remove(path);
        return Tasks.forResult(null);
    }
}
