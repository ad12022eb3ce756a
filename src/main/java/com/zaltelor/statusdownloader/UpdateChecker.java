/*
 * Decides from Firebase Remote Config whether to announce an update: when the remote isUpdate flag
 * is true and the remote version string differs from this app's version name, the listener gets
 * the remote update URL. Instances come from the builder, whose check() builds and runs the check
 * in one call.
 */
package com.zaltelor.statusdownloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateChecker {
    public static String keyIsUpdate = "isUpdate";
    public static String keyVersion = "version";
    public static String keyUpdateUrl = "update_url";
    private Context context;
    private UpdateListener listener;

    public UpdateChecker(Context context, UpdateListener listener) {
        this.listener = listener;
        this.context = context;
    }

    private String getAppVersion(Context context) {
        String appVersion = "";
        try {
            // A version name of "1.3-beta" becomes "1.3"; if the package lookup fails the empty
            // string is returned.
            appVersion =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // keep only the numeric part of the version name
            appVersion = appVersion.replaceAll("[a-zA-Z]|-", "");
        }catch (PackageManager.NameNotFoundException e){ e.printStackTrace(); }
        return appVersion;
    }

    public static UpdateCheckerBuilder builder(Context context){
        return new UpdateCheckerBuilder(context);
    }

    public void checkForUpdate() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean(keyIsUpdate)){
            String versionFromRemote = remoteConfig.getString(keyVersion);
            String currentVersion = getAppVersion(context);
            String url_update = remoteConfig.getString(keyUpdateUrl);
            // Plain string equality, not ordering: remote "1.2" against local "1.3" still fires,
            // and any mismatch, including an empty local version, counts as an update.
            if (!TextUtils.equals(versionFromRemote, currentVersion)){
                // A checker built without a listener runs the check but reports nothing.
                if (listener != null)
                    listener.onUpdateAvailable(url_update);
            }
        }
    }
    public static class UpdateCheckerBuilder{
        private UpdateListener listener;
        private Context context;
        public UpdateCheckerBuilder(Context context) {
            this.context = context;
        }
        public UpdateCheckerBuilder setListener(UpdateListener listener){
            this.listener = listener;
            return this;
        }
        public UpdateChecker build(){
            return new UpdateChecker(context, listener);
        }
        public UpdateChecker check() {
            UpdateChecker updateChecker = build();
            updateChecker.checkForUpdate();
            return updateChecker;
        }

    }
    public interface UpdateListener{
        void onUpdateAvailable(String url);
    }
}
