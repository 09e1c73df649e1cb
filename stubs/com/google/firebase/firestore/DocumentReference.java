// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is served only as an AAR). Values are kept as Firestore gives them back: whole numbers as Long,
// decimals as Double, FieldValue.serverTimestamp() as the Timestamp of the write.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    // a snapshot of the document as it is now
    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = documents.get(id);
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : merge(new HashMap<>(), data)));
    }

    // SetOptions only has the merge option, so the fields given are merged into the document
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> stored = documents.get(id);
        if (stored == null) {
            stored = new HashMap<>();
            documents.put(id, stored);
        }
        merge(stored, data);
        return Tasks.forResult(null);
    }

    // Copies each field of from into into; maps are merged field by field.
    private static Map<String, Object> merge(Map<String, Object> into, Map<?, ?> from) {
        for (Map.Entry<?, ?> entry : from.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Only maps are walked; whole numbers inside a list stay Integer here, where Firestore
            // gives Long.
            if (value instanceof Map) {
                Object old = into.get(key);
                @SuppressWarnings("unchecked")
                Map<String, Object> map = old instanceof Map ? (Map<String, Object>) old : new HashMap<>();
                into.put(key, merge(map, (Map<?, ?>) value));
            } else if (value instanceof FieldValue) {
                // The time is this device's clock here, not the server's.
                into.put(key, Timestamp.now());
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                into.put(key, ((Number) value).longValue());
            } else if (value instanceof Float) {
                into.put(key, ((Float) value).doubleValue());
            } else {
                into.put(key, value);
            }
        }
        return into;
    }
}
