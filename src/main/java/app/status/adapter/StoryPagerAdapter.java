/*
 * Supplies the four pages of a ViewPager2: positions 0, 1 and 2 give RecentStoryFragment,
 * StatusFragment2 and SavedStoryFragments, and any other position falls through to ToolsFragment.
 */
package app.status.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragments.StatusFragment2;
import app.fragments.ToolsFragment;

import com.zaltelor.statusdownloader.Fragments.RecentStoryFragment;
import com.zaltelor.statusdownloader.Fragments.SavedStoryFragments;

// Adapter for the ViewPager
public class StoryPagerAdapter extends FragmentStateAdapter {

    public StoryPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        // Each call builds a new instance through newInstance; with getItemCount at 4, only
        // position 3 reaches the final branch.
        if (position == 0) {
            return RecentStoryFragment.newInstance();
        } else if (position == 1) {
            return StatusFragment2.newInstance();
        } else if (position == 2) {
            return SavedStoryFragments.newInstance();
        } else {
            return ToolsFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        return 4; // Total number of tabs
    }
}
