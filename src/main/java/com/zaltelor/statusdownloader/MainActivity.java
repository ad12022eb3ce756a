/*
 * Hosts three fragments in a ViewPager2 and keeps the bottom navigation bar in step with it both
 * ways: swiping selects the menu item at the same position, and tapping an item scrolls the pager
 * to its page with animation.
 */
package com.zaltelor.statusdownloader;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.fragments.DownloadsFragment;
import app.fragments.HomeFragment;
import app.fragments.StatusFragment;
import app.status.adapter.StoryFragmentAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private BottomNavigationView bottomNav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager= findViewById(R.id.viewPager);
        bottomNav= findViewById(R.id.bottomNav);

        // List order sets the page indices, 0 home, 1 downloads, 2 status; the bottom menu's item
        // order and the indices in the switch below must match it.
        List<Fragment> list= new ArrayList<>();
        list.add(new HomeFragment());
        list.add(new DownloadsFragment());
        list.add(new StatusFragment());

        StoryFragmentAdapter fragmentAdapter= new StoryFragmentAdapter(MainActivity.this,list);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                // Uses the page index as the menu position, so a swipe to page 2 checks the third
                // menu item.
                bottomNav.getMenu().getItem(position).setChecked(true);
            }
        });

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.btHome:
                        viewPager.setCurrentItem(0,true);
                        return true;
                    case R.id.btDownload:
                        viewPager.setCurrentItem(1,true);
                        return true;
                    case R.id.btStatus:
                        viewPager.setCurrentItem(2,true);
                        return true;
                }
                // Returning false for an unknown id leaves the selection unchanged.
                return false;
            }
        });

    }
}
