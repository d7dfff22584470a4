package com.galnofen.shrisairambus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

/**
 * Screen shown when the server has switched a feature off. A "DisableMessage" extra replaces the
 * default text.
 */
public class DisabledActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disabled);

		String message = getIntent().getStringExtra("DisableMessage");
		// Without the extra, the layout's default text stays.
		if (message != null) {
			((TextView) findViewById(R.id.tv_disableMessage)).setText(message);
		}
	}
}
