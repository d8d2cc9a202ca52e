// Stand-in for Cloud Firestore, which no registry here serves: an in-memory document store that
// keeps what was added.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final DocumentReference root = new DocumentReference();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** The top-level collection of that name. */
    public CollectionReference collection(String name) {
        return root.collection(name);
    }
}
