/*
 * Settings screen that hosts a legacy PreferenceFragment built from pref_main and offers static
 * helpers to start and stop two background services, send feedback mail and share the app.
 * onCreate stores a ServiceChecker in a static field before committing the fragment, and the
 * static start/stop helpers read that field to skip starting a running service or stopping a
 * stopped one. The fragment's two switches exclude each other: turning one on clears the other and
 * swaps which service runs. On API levels above Q both switches are disabled with an explanatory
 * summary.
 */
package com.zaltelor.statusdownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import helper.ServiceChecker;

import com.zaltelor.statusdownloader.Service.AutoDownloadStatusService;
import com.zaltelor.statusdownloader.Service.MediaListener;

import base.BasePreferenceActivity;

public class Preference extends BasePreferenceActivity {

    private static final String TAG= Preference.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    private static ServiceChecker serviceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        serviceHelper=new ServiceChecker(getApplicationContext());
        // Replacing android.R.id.content puts the fragment in place of any content view; the
        // static serviceHelper is already set by now, which the service helpers rely on once the
        // switches are used.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back; the call still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true accepts the change so the new value is stored; for a switch, value.toString()
     * gives "true" or "false" as the summary.
     */
    private static android.preference.Preference.OnPreferenceChangeListener summaryUpdater = new android.preference.Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(android.preference.Preference preference, Object value) {
            String stringValue = value.toString();
            // text preferences only show their value when they hold the gallery name
            if (!(preference instanceof EditTextPreference) || preference.getKey().equals("key_gallery_name")) {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };


    public static class SettingsFragment extends PreferenceFragment  {

        /**
         * This instance field shadows the activity's static serviceHelper inside the fragment, so
         * stopMediaService below checks running state through the fragment's own checker.
         */
        public ServiceChecker serviceHelper;

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);
            // Stored in the outer class's static field.
            currentActivity = getActivity();
            serviceHelper=new ServiceChecker(currentActivity);
            PreferenceCategory category = (PreferenceCategory) findPreference("key_cat");
            final SwitchPreference preference = (SwitchPreference) findPreference("key_show_notify");
            final SwitchPreference autoSavePreference= (SwitchPreference) findPreference("key_auto_save");

            // Above Q means API 30 and later; both switches are greyed out there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                preference.setEnabled(false);
                preference.setSummary("This feature not Enable On 11+.");
                autoSavePreference.setSummary("This feature not Enable On 11+.");
                autoSavePreference.setEnabled(false);
            }

            if (preference != null) {
                preference.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(android.preference.Preference preference1, Object o) {
                        boolean newValue= (Boolean) o;
                        if(newValue){
                            // setChecked does not invoke the other switch's change listener, so
                            // its service is stopped here directly before the media listener
                            // starts.
                            autoSavePreference.setChecked(false);
                            stopAutoDownloadService(getActivity());
                            startMediaListener(getActivity());
                        }else{
                            // Both calls end in stopService for MediaListener, each guarded by its
                            // own running check, so whichever runs second finds it stopped.
                            stopMediaService();
                            stopMediaListener(getActivity());
                        }
                        return true;
                    }

                    private void stopMediaService(){
                        if (serviceHelper.isServiceRunning(MediaListener.class))
                            getActivity().stopService(new Intent(getActivity(), MediaListener.class));
                    }
                });
            }
            if(autoSavePreference !=null){
                autoSavePreference.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(android.preference.Preference preference1, Object o) {
                        boolean newValue = (Boolean) o;
                        if(newValue) {
                            // Same exclusion the other way round; turning auto-save off stops only
                            // its own service.
                            preference.setChecked(false);
                            stopMediaListener(getActivity());
                            startAutoDownloadService(getActivity());
                        }else{
                            stopAutoDownloadService(getActivity());
                        }
                        return true;
                    }
                });
            }

            // Both click handlers return true to mark the click as handled.
            android.preference.Preference feedpref = findPreference(getString(R.string.key_send_feedback));
            feedpref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    sendFeedbackEmail(getActivity());
                    return true;
                }
            });

            android.preference.Preference sharepref = findPreference(getString(R.string.key_share));
            sharepref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    shareApp(getActivity());
                    return true;
                }
            });
        }

    }

    /**
     * Each start/stop helper needs Preference.onCreate to have run first, since the static
     * serviceHelper is only set there.
     */
    public static void startAutoDownloadService(Context context) {
        if (!serviceHelper.isServiceRunning(AutoDownloadStatusService.class))
            context.startService(new Intent(context, AutoDownloadStatusService.class));
    }

    public static void stopAutoDownloadService(Context context){
        if (serviceHelper.isServiceRunning(AutoDownloadStatusService.class))
            context.stopService(new Intent(context, AutoDownloadStatusService.class));
    }

    public static void sendFeedbackEmail(Context context) {
        // Stays null when the package lookup fails, so no device-info footer goes into the mail;
        // on success the variable is reused to hold the whole footer text.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName =
                    "\n\n-----------------------------" +
                    "\nPlease don't remove this information" +
                    "\n Device OS: Android " +
                    "\n Device OS version: " + Build.VERSION.RELEASE +
                    "\n App Version: " + versionName +
                    "\n Device Brand: " + Build.BRAND +
                    "\n Device:" + Build.DEVICE +
                    "\n Device Model: " + Build.MODEL +
                    "\n Device Manufacturer: " + Build.MANUFACTURER;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the chooser to apps that handle mail.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@statussaver.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Query from Status Saver App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, versionName);
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.choose_email_client)));
    }

    public static void shareApp(Context context) {
        try {
            // The shared text links to the store page built from this app's package name.
            String appsData = "Hey! Download WhatsApp Status Saver for android  https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, appsData);
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_app)));
        } catch (Exception e) {
            Toast.makeText(context
                    , context.getResources().getString(R.string.toast_yourdevice_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    public static void startMediaListener(Context context) {
        if (!serviceHelper.isServiceRunning(MediaListener.class))
            context.startService(new Intent(context, MediaListener.class));
    }

    public static void stopMediaListener(Context context){
        if (serviceHelper.isServiceRunning(MediaListener.class))
            context.stopService(new Intent(context, MediaListener.class));
    }
}
