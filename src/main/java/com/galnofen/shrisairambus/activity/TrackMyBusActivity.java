package com.galnofen.shrisairambus.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;
import util.ActivityTransitions;

/**
 * Shows the journey of a booking that MyBookingAdapter hands over in the extras. Started from the
 * home menu without extras, it says how to pick a booking.
 */
public class TrackMyBusActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		// Only finishes, so whichever screen opened this one reappears.
		finish();
		try {
			ActivityTransitions.applyExitTransition(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showScreen(R.layout.activity_track_bus, R.string.TrackBusTitle);

		TextView detailText = (TextView) findViewById(R.id.tv_trackDetail);
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a bundle without pnrNo also gets the hint.
		if (extras == null || extras.getInt("pnrNo") <= 0) {
			detailText.setText(getString(R.string.noJourneySelected));
			return;
		}
		// A missing string extra prints as "null" and a missing int extra prints as 0.
		detailText.setText("Name: " + extras.getString("custName")
				+ "\nPNR No: " + extras.getInt("pnrNo")
				+ "\nOrder No: " + extras.getInt("orderNo")
				+ "\nSub Route: " + extras.getString("subRoute")
				+ "\nJourney Date: " + extras.getString("journeyDate")
				+ "\nTime: " + extras.getString("journeyTime")
				+ "\nSeats: " + extras.getString("seatList")
				+ "\nPickup: " + extras.getString("pickupName"));
	}
}
