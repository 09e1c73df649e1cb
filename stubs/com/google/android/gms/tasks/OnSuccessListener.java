// Stand-in for Google Play services' OnSuccessListener (play-services-tasks, served only as an AAR).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
