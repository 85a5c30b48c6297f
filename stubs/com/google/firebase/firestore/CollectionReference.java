// Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-memory database.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null, null);
    }

    /** Throws NullPointerException for a null id, as Firestore does. */
    public DocumentReference document(String id) {
        if (id == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(db, path + "/" + id, id);
    }
}
