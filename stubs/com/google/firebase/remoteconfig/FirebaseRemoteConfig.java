// Stand-in for Firebase Remote Config (firebase-config is served only as an AAR). Fetching
// succeeds; getLong(key) answers the value set for key, 0 when none was. Tests set values
// with setValue.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Long> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Settings are dropped here.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Always true, which in the library means fetched values were activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        Long value = values.get(key);
        return value == null ? 0L : value;
    }

    /** For tests: the value that getLong answers for key. */
    public void setValue(String key, long value) {
        values.put(key, value);
    }
}
