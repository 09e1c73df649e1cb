// Stand-in for Google Play services' AppSetIdClient (play-services-appset, served only as an AAR):
// answers one app-scoped id, made for this run.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AppSetIdClient {
    /**
     * Random per run; the real id persists.
     */
    private static final AppSetIdInfo INFO = new AppSetIdInfo(UUID.randomUUID().toString(), 1);

    AppSetIdClient() {
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return Tasks.forResult(INFO);
    }
}
