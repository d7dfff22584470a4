package com.galnofen.shrisairambus.activity;

import android.os.Bundle;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;

/**
 * Privacy policy screen opened from the home menu: the policy text under the header with its title and a back button.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout and the header title are set, because this screen has no input or state.
        showScreen(R.layout.activity_privacy_policy, R.string.menu_privacy_policy);
    }
}
