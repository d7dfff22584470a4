package com.galnofen.shrisairambus.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galnofen.shrisairambus.R;

import app.prefs.BusDatabaseHelper;
import base.BaseActivity;
import ui.adapter.RecentSearchAdapter;

/**
 * Lists the stored recent searches, newest first. Tapping one reopens SelectJourneyActivity with
 * the search in the "data" extra (see RecentSearchAdapter).
 */
public class Activity_RecentSearchList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_recentsearch_list, R.string.recent_searches);

        ListView searchList = (ListView) findViewById(R.id.lv_recentSearch);
        // The ListView shows this view in place of the list whenever the adapter has no rows.
        searchList.setEmptyView(findViewById(R.id.tv_noRecentSearch));
        // The query runs once, on the main thread, at creation. The list is not reloaded when the
        // user returns to this screen.
        searchList.setAdapter(new RecentSearchAdapter(new BusDatabaseHelper(this).getRecentSearches(), this));
    }
}
