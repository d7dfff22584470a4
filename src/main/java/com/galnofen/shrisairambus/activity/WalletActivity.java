/*
 * Shows a wallet screen: it inflates its layout into contentContainer, turns the toolbar button
 * into a back control, shows the stored balance, and builds a tabbed pager of fragments. A
 * comma-separated preference summary is split once in onCreate. Its field at index 17 decides,
 * both in setupViewPager and when the tab listener is added, whether a Wallet page comes before
 * the Transaction History page. Tabs take their labels from the pager adapter's titles through
 * TabLayout.setupWithViewPager, and the balance TextView is exposed through a public static field.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galnofen.shrisairambus.R;

import app.fragments.TransactionHistoryFragment;
import app.fragments.WalletFragment;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so it stays null until the first instance reaches that point, and each
     * new instance replaces it.
     */
    public static TextView walletBalanceView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PreferenceStore sessionStore;
    /**
     * Only index 17 is read, so the summary must contain at least 18 comma-separated fields.
     */
    private String[] walletFlags;
    /**
     * A separately constructed BaseActivity that serves only as a holder for the menuButton and
     * titleView fields, which are filled from this activity's views.
     */
    private BaseActivity toolbarHolder=new BaseActivity();

    /**
     * Must run after onCreate has set walletFlags. The wallet page, when present, is added before
     * history, so history sits at position 0 or 1.
     */
    private void setupViewPager(ViewPager viewPager) {

        TransactionHistoryFragment transactionHisFragment = new TransactionHistoryFragment();
        WalletFragment walletFragment = new WalletFragment();


        WalletPagerAdapter pagerAdapter = new WalletPagerAdapter(
                getSupportFragmentManager());

        // String.split does not trim, so only an exact "0" hides the wallet page. For example,
        // field 17 "1" gives the pages [Wallet, Transaction History] with a count of 2, while "0"
        // gives [Transaction History] with a count of 1.
        if(!walletFlags[17].equals("0"))
        {
            pagerAdapter.addFragment(walletFragment, "Wallet");
        }
        pagerAdapter.addFragment(transactionHisFragment, "Transaction History");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Does not call super, so finish() alone closes the screen. Exceptions from the exit
     * transition are caught so that back still works.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        try {
            ActivityTransitions.applyExitTransition(this);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.activity_wallet, contentContainer, true);

        // Replaces the process-wide default handler for every thread that has no handler of its
        // own, not just this screen's threads.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                "WalletActivity"));
        toolbarHolder.menuButton=(ImageButton) findViewById(R.id.ib_menuButton);
        toolbarHolder.menuButton.setImageResource(R.drawable.ic_action_back);
        // Runs the same finish-then-transition sequence as onBackPressed.
        toolbarHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                WalletActivity.this.finish();
                try {
                    ActivityTransitions.applyExitTransition(WalletActivity.this);
                } catch (Exception e) {
                }
            }
        });
        toolbarHolder.titleView=(TextView) findViewById(R.id.txtTitle);
        toolbarHolder.titleView.setText("Wallet");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called before setupViewPager sets the adapter, and the tabs are still filled from
        // getPageTitle because setupWithViewPager follows adapter changes.
        tabLayout.setupWithViewPager(viewPager);

        sessionStore = new PreferenceStore(this);

        walletBalanceView = (TextView) findViewById(R.id.wallet_balance);

        walletFlags = sessionStore.getActivityPrefsSummary().split(",");

        // Prefixes the rupee sign and a space, so a stored balance of 250 shows as "₹ 250".
        walletBalanceView.setText("\u20b9 " + sessionStore.getWalletBalance());

        /**
         * Seprater land between TabLayout[start]
         */
        View tabStrip = tabLayout.getChildAt(0);
        // The divider styling applies only when the first child is a LinearLayout, and the
        // 2-pixel-wide divider gets 10 pixels of padding.
        if (tabStrip instanceof LinearLayout) {
            LinearLayout tabStripLayout = (LinearLayout) tabStrip;
            tabStripLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable draw = new GradientDrawable();
            draw.setColor(getResources().getColor(R.color.disable_bg));
            draw.setSize(2, 1);
            tabStripLayout.setDividerPadding(10);
            tabStripLayout.setDividerDrawable(draw);
        }

        /**
         * Seprater land between TabLayout[End]
         */

        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down_enter);
        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down_enter);

        setupViewPager(viewPager);

        if(!walletFlags[17].equals("0"))
        {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.getPosition();
                    tab.getPosition();
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        }
    }


    class WalletPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept parallel with titles: index i of each list describes the same page, and addFragment
         * grows both lists together.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public WalletPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
                // A position at or beyond the number of added pages throws
                // IndexOutOfBoundsException.
                return titles.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the same instance stored by addFragment. FragmentPagerAdapter calls this
            // only when it has no fragment yet for that position.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
