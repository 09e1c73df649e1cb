// Stand-in for Cloud Firestore's document reference (obfuscated name k_2; firebase-firestore is
// served only as an AAR). Values are kept as Firestore gives them back: whole numbers as Long,
// decimals as Double, the server-timestamp value (o_2) as the Timestamp of the write.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class k_2 {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    k_2(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    // get: a snapshot of the document as it is now
    public Task<l_2> k() {
        Map<String, Object> data = documents.get(id);
        return Tasks.forResult(new l_2(data == null ? null : merge(new HashMap<>(), data)));
    }

    // set; E_2 only has the merge option, so the fields given are merged into the document
    public Task<Void> p(Map<String, Object> data, E_2 options) {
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
            if (value instanceof Map) {
                Object old = into.get(key);
                @SuppressWarnings("unchecked")
                Map<String, Object> map = old instanceof Map ? (Map<String, Object>) old : new HashMap<>();
                into.put(key, merge(map, (Map<?, ?>) value));
            } else if (value instanceof o_2) {
                into.put(key, Timestamp.d());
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
