package com.galnofen.shrisairambus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import app.prefs.PreferenceStore;
import base.BaseActivity;

/**
 * Shows the ticket text ("TicketPrint" extra) that a partial cancellation returns. It is started
 * as a new task, so going back leads to the home screen.
 */
public class TicketPrintActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),
				SelectJourneyActivity.class);
		// CLEAR_TASK with NEW_TASK empties the task, so SelectJourneyActivity becomes its only
		// screen and this one does not come back.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showScreen(R.layout.activity_ticket_print, R.string.TicketPrintTitle);

		// The caller also stores the ticket; the stored copy is shown when no extra is given.
		String ticket = getIntent().getStringExtra("TicketPrint");
		// Only a missing extra falls back to the stored ticket; an empty string is shown as given.
		if (ticket == null) {
			ticket = new PreferenceStore(this).getTicket();
		}
		((TextView) findViewById(R.id.tv_ticketPrint)).setText(ticket);
	}
}
