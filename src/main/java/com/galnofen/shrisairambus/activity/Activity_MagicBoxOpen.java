package com.galnofen.shrisairambus.activity;

import android.os.Bundle;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;

/**
 * Magic Box screen opened from the home menu: the header with its title and a back button.
 */
public class Activity_MagicBoxOpen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout 0 inflates nothing, so only the header with the title and back button is shown.
        showScreen(0, R.string.menu_magic_box);
    }
}
