// Stand-in for Firebase Remote Config (obfuscated name a_2; firebase-config is served only as an
// AAR). Fetching succeeds; k(key) answers the value set for key, 0 when none was. Tests set values
// with setValue.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import w0.m_2;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Map<String, Long> values = new HashMap<>();

    private a_2() {
    }

    // the instance
    public static a_2 i() {
        return INSTANCE;
    }

    // settings
    public void n(m_2 settings) {
    }

    // fetch and activate
    public Task<Boolean> h() {
        return Tasks.forResult(true);
    }

    // a value as long
    public long k(String key) {
        Long value = values.get(key);
        return value == null ? 0L : value;
    }

    /** For tests: the value that k answers for key. */
    public void setValue(String key, long value) {
        values.put(key, value);
    }
}
