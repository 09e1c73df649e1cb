// Stand-in for Cloud Firestore (firebase-firestore, served only as an AAR): a small in-memory store
// of collections of documents, kept for the run. collection(name).document(id) is a DocumentReference.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    /**
     * Does nothing here.
     */
    public static void setLoggingEnabled(boolean enabled) {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Ignored here and never throws; Firestore rejects new settings once the instance is in use.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String name) {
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

        public DocumentReference document(String id) {
            return new DocumentReference(documents, id);
        }
    }
}
