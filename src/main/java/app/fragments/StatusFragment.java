/*
 * Hosts a ViewPager2 of status pages supplied by StoryPagerAdapter, with a TabLayout tab for each
 * page. TabLayoutMediator keeps tabs and pages in step and asks setTabTitle for each tab's text.
 */
package app.fragments;

import app.status.adapter.StoryPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zaltelor.statusdownloader.R;

public class StatusFragment extends Fragment {

    StoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private String firstArg;
    private String secondArg;
    private ViewPager2 viewPager;

    /**
     * Maps a page position to its tab label: 0 is Images, 1 Videos, 2 Saved, and any other
     * position Tools.
     */
    private static void setTabTitle(TabLayout.Tab tab, int position) {
        String title;
        if (position == 0) title = "Images";
        else if (position == 1) {
            title = "Videos";
        } else if (position == 2) {
            title = "Saved";
        } else {
            title = "Tools";
        }

        tab.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status, container, false);
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabLayout);

        pagerAdapter = new StoryPagerAdapter(getActivity());

        viewPager.setAdapter(pagerAdapter);

        // attach must come after setAdapter, since TabLayoutMediator reads the pager's adapter
        // when attached and builds one tab per page.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
        {
            setTabTitle(tab, position);
        }).attach();


        return view;

    }

}
