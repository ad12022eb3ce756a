/*
 * Decides on each call whether to show a rate prompt, counting calls and the first call's time in
 * the "apprater" preferences. The prompt appears once 15 calls have been counted and two days have
 * passed since the first. Its buttons open the store listing or choose Never, which both stop all
 * further counting, or choose Later, which restarts the two-day wait. Two unrelated string helpers
 * use a separate "samplestatussaver" file.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zaltelor.statusdownloader.R;

public class AppRater {

    public static void maybeShowRateDialog(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once this flag is set, the method returns before counting, so the prompt never comes
        // back.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }


        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        Log.d("jkv", "Count" + launch_count);
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        Log.d("jkv", "date" + date_firstLaunch);
        // Zero means no first-launch time has been stored yet, so the first call records the
        // current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only after 15 launches and two days since the first launch
        if (launch_count >= 15) {
            // 172800000 ms is 2 × 24 × 60 × 60 × 1000, or two days. Example: if call 15 comes one
            // day after the first, nothing shows; a later call at two days or more shows the
            // dialog.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    172800000L) {
                showRateDialog(context, editor, prefs);
            }
        }

        // Saves the new count and first-launch time in the background. The dialog's buttons later
        // reuse this same editor and save their own change with commit, which writes before
        // returning.
        editor.apply();

    }

    public static String getSavedString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("samplestatussaver", Context.MODE_PRIVATE);
        // Gives "" for a key that was never saved.
        return prefs.getString(key, "");
    }

    public static void saveString(Context context, String key, String url) {
        SharedPreferences prefs = context.getSharedPreferences("samplestatussaver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, url);
        editor.apply();
    }


    /**
     * The dialog can't be cancelled, so it closes only through one of its three buttons.
     */
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor, final SharedPreferences prefs) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Rate The App").setCancelable(false)
                .setMessage("If you enjoy using Status Saver, please take a moment to Rate it. Thanks for your support!")
                .setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
                        Toast.makeText(context, "Thank You!!",
                                Toast.LENGTH_SHORT).show();
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            // Moves the stored first-launch time to now; the count is already at
                            // least 15, so the prompt returns two days later.
                            long date = System.currentTimeMillis();
                            editor.putLong("date_firstlaunch", date);
                            editor.commit();
                            Log.d("jkv", "Days_Later" + prefs.getLong("date_firstlaunch",
                                    0));
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton("Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    // Sets the same flag as rating does, so both choices end the prompts.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        }).create().show();
    }


}
