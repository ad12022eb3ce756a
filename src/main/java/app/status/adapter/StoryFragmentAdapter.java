package app.status.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages come straight from the caller's list, in order. The list is held by reference, so the page
 * count and contents follow whatever the caller later does to it.
 */
public class StoryFragmentAdapter extends FragmentStateAdapter {



    private List<Fragment> fragments;

    // Constructor to accept FragmentActivity
    public StoryFragmentAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    // Returns the fragment at the given position from the list
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance stored in the list rather than building a new one.
        return fragments.get(position);
    }

    // Return the number of items (fragments) you have
    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
