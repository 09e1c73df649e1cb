// Stand-in for Cloud Firestore (firebase-firestore, served only as an AAR): a small in-memory store
// of collections of documents, kept for the run. c(collection).a(id) is a document (k_2).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    // logging on or off
    public static void m(boolean enabled) {
    }

    // the instance
    public static synchronized FirebaseFirestore f() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    // settings
    public void l(s_2 settings) {
    }

    // a collection
    public CollectionReference c(String name) {
        Map<String, Map<String, Object>> documents = collections.get(name);
        if (documents == null) {
            documents = new HashMap<>();
            collections.put(name, documents);
        }
        return new CollectionReference(documents);
    }

    public static class CollectionReference {
        private final Map<String, Map<String, Object>> documents;

        CollectionReference(Map<String, Map<String, Object>> documents) {
            this.documents = documents;
        }

        // a document
        public k_2 a(String id) {
            return new k_2(documents, id);
        }
    }
}
