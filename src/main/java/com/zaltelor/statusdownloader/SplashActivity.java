/*
 * Shows a splash layout for about one second, then opens the home screen and finishes itself so
 * that Back does not return here. On API levels above Q it registers a BroadCast receiver for
 * connectivity and boot actions for the activity's lifetime, and unregisters it in onDestroy under
 * the same version check. A permission result with request code 8000 either continues to the home
 * screen or closes the splash.
 */
package com.zaltelor.statusdownloader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltelor.statusdownloader.Service.BroadCast;

public class SplashActivity extends AppCompatActivity {

    private BroadcastReceiver receiver;

    private void navigateToHome() {
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // onDestroy guards unregisterReceiver with the same version test, so registration and
        // removal always pair up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            receiver = new BroadCast();
            IntentFilter int_filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            int_filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            registerReceiver(receiver, int_filter);
        }
        // The handler is created on the main thread here, so navigateToHome runs on the UI thread
        // after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8000:
                // Only the first entry of grantResults is checked. A grant shows a toast and goes
                // home, while a denial closes the activity and shows a toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.toast_permission_granted), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                    Toast.makeText(this, getString(R.string.toast_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
