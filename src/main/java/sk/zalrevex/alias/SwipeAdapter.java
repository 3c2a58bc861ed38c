/*
 * Supplies StartActivity's pager with two pages: position 0 builds a DoubleCardActivity fragment
 * and position 1 a PanelActivity fragment. Any other position would get an empty Fragment. Only
 * the visible page reaches the resumed state.
 */
package sk.zalrevex.alias;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SwipeAdapter extends FragmentPagerAdapter {

    public SwipeAdapter (FragmentManager fm){
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new Fragment() ;
        if (position == 0) {
            fragment = new DoubleCardActivity();
        }
        if (position == 1) {
                fragment = new PanelActivity();
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return 2;
    }
}
