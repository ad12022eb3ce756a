package com.zaltelor.statusdownloader;

import a7.d_2;
import a7.i_2;

import android.app.Application;

import com.google.firebase.remoteconfig.a_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts defaults under UpdateChecker's key names, so these keys must stay identical to the
 * constants declared there.
 */
public class StatusDownloaderApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        a_2 remoteConfig = a_2.h();
        Map<String, Object> defaults = new HashMap<>();
        // UpdateChecker.checkForUpdate does nothing unless the boolean read for this key is true,
        // so with this default no update is reported.
        defaults.put(UpdateChecker.keyIsUpdate, false);
        defaults.put(UpdateChecker.keyVersion, "1.0");
        defaults.put(UpdateChecker.keyUpdateUrl, "market://details?id=com.example.statusdownloader");
        remoteConfig.p(defaults);

        remoteConfig.f(5L).b(new d_2<Void>() {
            @Override
            public void a(i_2<Void> task) {
                if (task.l()) remoteConfig.e();
            }
        });

    }
}
