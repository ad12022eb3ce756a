/*
 * Sets in-app Remote Config defaults for the three UpdateChecker keys at app start, so reads give
 * no update, version "1.0" and a store link for this package until fetched values are activated.
 */
package com.zaltelor.statusdownloader;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class StatusDownloaderApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(UpdateChecker.keyIsUpdate, false);
        defaults.put(UpdateChecker.keyVersion, "1.0");
        defaults.put(UpdateChecker.keyUpdateUrl, "market://details?id=" + getPackageName());
        remoteConfig.setDefaultsAsync(defaults);

        // fetch(5L) asks for fresh values unless the cached ones are under five seconds old;
        // fetched values only become visible to reads after activate().
        remoteConfig.fetch(5L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) remoteConfig.activate();
            }
        });

    }
}
