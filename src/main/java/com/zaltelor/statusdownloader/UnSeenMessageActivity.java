/*
 * Lists captured chats grouped by messaging app, with one tab and one pager page for each package
 * name stored in ChatRepository. onCreate sets up the toolbar and, when notification access is
 * off, adds RestartServiceFragment into the restart_alertView container. It then posts a task that
 * forces the UnseenNotifyListener component to rebind and after that builds the tabs. setupTabs
 * fills the TabLayout and the ViewPager from the same list, so tab positions and page positions
 * line up, and links the two with listeners in both directions.
 */
package com.zaltelor.statusdownloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.ChatListFragment;
import app.fragments.RestartServiceFragment;
import app.messages.NotificationAccessChecker;

import com.google.android.material.tabs.TabLayout;
import com.zaltelor.statusdownloader.whatsDelete.activity.SelectTheApps;
import com.zaltelor.statusdownloader.whatsDelete.service.UnseenNotifyListener;

import java.util.ArrayList;

import app.database.ChatRepository;

public class UnSeenMessageActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Public, and assigned only in setupTabs, so it stays null until the posted task has run.
     */
    public ViewPager viewPager;


    // Disabling and re-enabling the listener component makes the system bind it again
    private void toggleNotificationListener() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, UnseenNotifyListener.class),PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, UnseenNotifyListener.class),PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_seen_message);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_white_24);
        // The navigation icon finishes the activity and returns to whatever started it, rather
        // than navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        NotificationAccessChecker checker = new NotificationAccessChecker(UnSeenMessageActivity.this);
        // Without notification access the user gets a toast and the restart prompt, but the tabs
        // below are still built either way.
        if (!checker.isListenerEnabled()) {
            Toast.makeText(UnSeenMessageActivity.this, getString(R.string.toast_nottification_disabled), Toast.LENGTH_SHORT).show();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.restart_alertView, new RestartServiceFragment());
            ft.commit();
        }
        // Posting with a 1 ms delay defers the rebind and the tab setup until after onCreate has
        // returned, so the content view is shown first. setupTabs hides progressBar2 once it is
        // done.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                restartNotificationListener();
                setupTabs();
            }
        }, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unseen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the app-selection item is handled, by starting SelectTheApps with the extra "key"
        // set to 1. Every item, handled or not, returns true, so the menu event is always
        // consumed.
        if (item.getItemId() == R.id.action_app_app) {
            Intent secondryIntenet = new Intent(UnSeenMessageActivity.this, SelectTheApps.class);
            secondryIntenet.putExtra("key", 1);
            startActivity(secondryIntenet);
        }
        return true;
    }

    /**
     * Supplies one page for each package name, so an empty list gives no pages and getItem is
     * never called.
     */
    private class AppsPagerAdapter extends FragmentPagerAdapter {
       private ArrayList<String> packageNames;

        AppsPagerAdapter(FragmentManager fm, ArrayList<String> packageNames) {
            super(fm);
            this.packageNames = packageNames;
        }

        @Override
        public int getCount() {
            return packageNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a ChatListFragment built for the package at position. The loop repeats that
            // same assignment once for each entry, so the result depends only on position.
            Fragment customFragment = null;
            for (int i = 0; i < packageNames.size(); i++) {
                if (packageNames.get(position).contains("com.whatsapp")) {

                }
                customFragment = ChatListFragment.newInstance(packageNames.get(position));
            }
           return customFragment;
        }
    }

    public void setupTabs() {
        PackageManager pm;
            viewPager = findViewById(R.id.pager);
            TabLayout tabLayout = findViewById(R.id.tab);
            ChatRepository chatRepository = new ChatRepository(UnSeenMessageActivity.this);
            // The order of this list fixes both the tab order and the page order. For example,
            // with [A, B], tab 1 and page 1 both belong to B.
            ArrayList<String> packageNames = chatRepository.getPackageNames();
            for (int i = 0; i < packageNames.size(); i++) {
                pm = getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(packageNames.get(i), PackageManager.GET_META_DATA);
                    tabLayout.addTab(tabLayout.newTab().setText(pm.getApplicationLabel(info.applicationInfo)).setIcon(pm.getApplicationIcon(info.applicationInfo)));
                } catch (PackageManager.NameNotFoundException e) {
                    // An app no longer installed keeps its tab, named by its package, so its chats stay readable.
                    tabLayout.addTab(tabLayout.newTab().setText(packageNames.get(i)));
                }
            }
            tabLayout.setTabIndicatorFullWidth(false);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Normal and selected text share the same white, so only the indicator shows which tab
            // is selected.
            tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            // The adapter receives the same list, so the page count equals the number of tabs
            // added above, including tabs for apps that are no longer installed.
            this.viewPager.setAdapter(new AppsPagerAdapter(getSupportFragmentManager(), packageNames));

            // The "pos" extra selects the second page only when it equals 1. Any other value, or a
            // missing extra, leaves the first page showing.
            if (getIntent().getIntExtra("pos", 0) == 1) {
                viewPager.setCurrentItem(1);
            }
            // Selecting a tab moves the pager, and the page-change listener below moves the tab,
            // so both stay in step whichever one the user touches.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                public void onTabReselected(TabLayout.Tab tab) {
                }

                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // The progress bar is hidden only after the tabs and the adapter are in place.
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
    }

    public void restartNotificationListener() {
        toggleNotificationListener();
        // requestRebind exists from API 24 (N) onward, so older devices rely on the component
        // toggle alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new 
                    ComponentName(getApplicationContext(), UnseenNotifyListener.class));
        }
    }

}
