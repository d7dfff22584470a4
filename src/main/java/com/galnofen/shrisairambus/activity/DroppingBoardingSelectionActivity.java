package com.galnofen.shrisairambus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrisairambus.R;
import com.google.android.material.tabs.TabLayout;

import app.fragments.BoardingFragment;
import app.fragments.DroppingFragment;

/**
 * Lets the user pick a boarding point (page 0) and a dropping point (page 1) from
 * SeatArrangementActivity.pickUpPoints. The fragments record the picks in the static members
 * below and decide where the flow goes next.
 */
public class DroppingBoardingSelectionActivity extends AppCompatActivity {
    // The picked point ids; 0 means nothing picked yet.
    public static int selectedBoardingId;
    public static int selectedDroppingId;
    // The second line of each tab, showing the picked point's name.
    public static TextView tabBoardingName;
    public static TextView tabDroppingName;
    /**
     * Static, so selectPage acts on the most recently created screen's pager. Calling it before
     * any onCreate throws NullPointerException.
     */
    private static ViewPager viewPager;

    /** Switches the pager to the given page (0 boarding, 1 dropping). */
    public static void selectPage(int page) {
        // Changes a view, so callers must be on the main thread.
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropping_boarding_selection);
        // The ids are static, so a second opening (the return leg) starts with no picks.
        selectedBoardingId = 0;
        selectedDroppingId = 0;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // BEHAVIOR_SET_USER_VISIBLE_HINT: DroppingFragment reacts to setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter keeps the fragment it gets here in the fragment manager.
                // While that fragment remains, getItem is not called again for the same position.
                return position == 0 ? new BoardingFragment() : new DroppingFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call. The two tabs exist because getCount is 2.
        tabLayout.setupWithViewPager(viewPager);
        tabBoardingName = setTabView(tabLayout.getTabAt(0), R.string.boardingPoint, R.string.selectBoardingPoint);
        tabDroppingName = setTabView(tabLayout.getTabAt(1), R.string.droppingPoint, R.string.selectDroppingPoint);
    }

    private TextView setTabView(TabLayout.Tab tab, int title, int hint) {
        // Inflated without a parent, so any layout params on the XML root are dropped. The tab
        // supplies the layout.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_point_selection, null);
        ((TextView) view.findViewById(R.id.txt_tab_title)).setText(title);
        TextView nameView = (TextView) view.findViewById(R.id.txt_tab_count);
        nameView.setText(hint);
        tab.setCustomView(view);
        // Returned so the fragments can replace the hint with the picked point's name.
        return nameView;
    }
}
