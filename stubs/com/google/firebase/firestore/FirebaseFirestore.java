// Stand-in for Cloud Firestore, which no registry here serves: an in-memory document store that
// keeps what was added, under the names GPSService calls (a(name) for a collection).
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final DocumentReference root = new DocumentReference();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** The top-level collection of that name. */
    public c_2 a(String name) {
        return root.a(name);
    }
}
