// Stand-in for Cloud Firestore's collection reference, kept in memory (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    private final Map<String, DocumentReference> documents = new LinkedHashMap<>();

    /** The document with that id, made when first asked for. */
    public synchronized DocumentReference document(String id) {
        return documents.computeIfAbsent(id, key -> new DocumentReference());
    }

    /** Adds a document with a generated id that holds the given fields. */
    public synchronized DocumentReference add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString());
        document.data.putAll(data);
        return document;
    }

    /** The fields of every document in this collection, in the order they were made. */
    public synchronized List<Map<String, Object>> getDocuments() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (DocumentReference document : documents.values()) {
            all.add(document.data);
        }
        return all;
    }
}
