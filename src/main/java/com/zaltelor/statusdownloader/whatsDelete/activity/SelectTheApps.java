/*
 * Builds one checkbox for each supported messaging package that is installed. Each box is labelled
 * with the app name, tagged with its package, and ticked if ChatRepository already lists that
 * package. Save collects the ticked tags and refuses an empty choice with a toast. Otherwise it
 * replaces the stored app list, sets the setup flag in the SETUP preferences, opens
 * UnSeenMessageActivity and finishes. When neither package is installed, no box is added and the
 * no-apps text shows, so Save can only show the toast.
 */
package com.zaltelor.statusdownloader.whatsDelete.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

import java.util.ArrayList;
import java.util.List;

import app.database.ChatRepository;
import constants.WhatsAppPackages;

/**
 * Lets the user choose which installed messaging apps are watched for deleted messages. The
 * first time it leads on to UnSeenMessageActivity; opened from there (extra "key" = 1) it
 * returns to it.
 */
public class SelectTheApps extends AppCompatActivity {
    /**
     * The boxes follow the order of the package array, and the tag of each is read back as its
     * package on save.
     */
    private final List<CheckBox> appBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_the_apps);
        final ChatRepository chatRepository = new ChatRepository(this);
        // The stored choice is read once, at creation, to pre-tick the boxes.
        List<String> chosen = chatRepository.getPackageNames();
        LinearLayout appsList = findViewById(R.id.apps_list);
        PackageManager pm = getPackageManager();
        for (String pack : new String[]{WhatsAppPackages.WHATSAPP_PACKAGE, WhatsAppPackages.BUSINESS_PACKAGE}) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pack, 0);
                CheckBox box = new CheckBox(this);
                box.setText(pm.getApplicationLabel(info));
                box.setTag(pack);
                box.setChecked(chosen.contains(pack));
                appsList.addView(box);
                appBoxes.add(box);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: not offered.
            }
        }
        if (appBoxes.isEmpty()) {
            findViewById(R.id.txt_no_apps).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> packageNames = new ArrayList<>();
                for (CheckBox box : appBoxes) {
                    if (box.isChecked()) {
                        packageNames.add((String) box.getTag());
                    }
                }
                // Returning here leaves the stored list untouched, so at least one app always
                // stays chosen after a save.
                if (packageNames.isEmpty()) {
                    Toast.makeText(SelectTheApps.this, getString(R.string.toast_select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    return;
                }
                chatRepository.savePackageNames(packageNames);
                SharedPreferences sharedPrefs = getSharedPreferences("SETUP", Context.MODE_PRIVATE);
                // The flag records that a choice has been saved, and apply writes it in the
                // background.
                sharedPrefs.edit().putBoolean("setup", true).apply();
                // From UnSeenMessageActivity's menu, the screen under this one is rebuilt with
                // the new choice.
                Intent intent = new Intent(SelectTheApps.this, UnSeenMessageActivity.class);
                // Without extra key 1, as on first setup, no flag is added and a fresh
                // UnSeenMessageActivity starts on top. With key 1, CLEAR_TOP finishes the existing
                // instance and the screens above it, so a rebuilt instance replaces it instead of
                // a second one being stacked.
                if (getIntent().getIntExtra("key", 0) == 1) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
