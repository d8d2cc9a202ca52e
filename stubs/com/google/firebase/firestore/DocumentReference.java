// Stand-in for Cloud Firestore's document reference, kept in memory (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, CollectionReference> collections = new LinkedHashMap<>();

    /** This document's sub-collection of that name, made when first asked for. */
    public synchronized CollectionReference collection(String name) {
        return collections.computeIfAbsent(name, key -> new CollectionReference());
    }
}
