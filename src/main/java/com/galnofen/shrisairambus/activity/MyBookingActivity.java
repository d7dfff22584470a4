/*
 * Loads the logged-in customer's bookings and shows them in a list. onCreate sends the user id and
 * registered email as a GetMyBookingDetails request through ServiceCallTask. Its onPostExecute
 * calls parseBookings, which fills nine parallel arrays where index i holds every field of the
 * i-th booking, and hands them to MyBookingAdapter. A user id of 0 means nobody is logged in, so
 * the login screen opens and no request is made. An empty reply opens InternetErrorActivity, and a
 * reply with no booking elements shows the tv_noBooking message.
 */
package com.galnofen.shrisairambus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import base.BaseActivity;
import ui.adapter.MyBookingAdapter;
import util.ActivityTransitions;

/**
 * Lists the logged-in customer's bookings (GetMyBookingDetails) in a MyBookingAdapter. Without a
 * logged-in customer it opens the login screen.
 */
public class MyBookingActivity extends BaseActivity {

	private final WebServiceClient webService = new WebServiceClient();
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private PreferenceStore session;
	private ProgressDialog progressDialog;
	private ListView bookingList;

	private String[] customerNames;
	private int[] orderNos;
	private int[] pnrNos;
	private String[] journeyDates;
	private String[] journeyTimes;
	private String[] subRoutes;
	private String[] seatLists;
	private int[] statuses;
	private String[] pickupNames;

	/**
	 * The screen is finished first and ActivityTransitions is then asked for the exit animation;
	 * any exception from that call is swallowed, so back still closes the screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		try {
			ActivityTransitions.applyExitTransition(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showScreen(R.layout.activity_mybooking, R.string.MyBookingTitle);
		bookingList = (ListView) findViewById(R.id.lv_mybooking);

		session = new PreferenceStore(this);
		int userId = session.getUserId();
		if (userId == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// A failure to show the dialog is ignored, and onPostExecute checks for null before
		// dismissing it.
		try {
			progressDialog = new ProgressDialog(MyBookingActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		new ServiceCallTask("GetMyBookingDetails").execute("GetMyBookingDetails",
				requestBuilder.buildMyBookingDetailsEnvelope(userId,
						session.getRegEmail()));
	}

	// One <MyBookingDetails> element per booking; a missing or bad field keeps its default.
	public void parseBookings(String xml, String tag) {
		Document doc = webService.parseXml(xml);
		NodeList nl = doc.getElementsByTagName(tag);
		int count = nl.getLength();
		// The arrays are rebuilt on every parse, so a reply with no matches yields length-0 arrays
		// rather than leftover entries from an earlier call.
		customerNames = new String[count];
		orderNos = new int[count];
		pnrNos = new int[count];
		journeyDates = new String[count];
		journeyTimes = new String[count];
		subRoutes = new String[count];
		seatLists = new String[count];
		statuses = new int[count];
		pickupNames = new String[count];
		for (int i = 0; i < count; i++) {
			Element e = (Element) nl.item(i);
			customerNames[i] = childText(e, "CustName");
			journeyDates[i] = childText(e, "JourneyDate");
			journeyTimes[i] = childText(e, "JourneyTime");
			subRoutes[i] = childText(e, "SubRoute");
			seatLists[i] = childText(e, "SeatList");
			pickupNames[i] = childText(e, "PickUpName");
			// A missing or non-numeric value, such as '' from childText or '12A', throws
			// NumberFormatException and leaves the int at its default 0.
			try {
				orderNos[i] = Integer.parseInt(childText(e, "OrderNo"));
			} catch (Exception ex) {
			}
			try {
				pnrNos[i] = Integer.parseInt(childText(e, "PNRNo"));
			} catch (Exception ex) {
			}
			try {
				statuses[i] = Integer.parseInt(childText(e, "Status"));
			} catch (Exception ex) {
			}
		}
	}

	private String childText(Element e, String name) {
		try {
			// Takes the first descendant with that name. When none exists, item(0) is null, and
			// the resulting exception gives ''.
			return e.getElementsByTagName(name).item(0).getTextContent();
		} catch (Exception ex) {
			return "";
		}
	}

	public class ServiceCallTask extends AsyncTask<String, Void, String> {
		String taskName;

		public ServiceCallTask(String tag) {
			this.taskName = tag;
		}

		@Override
		protected String doInBackground(String... params) {
			// The action name replaces the constructor's tag, so onPostExecute dispatches on the
			// action that was actually sent.
			taskName = params[0];
			return webService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// An empty reply is treated as a connection failure.
			if (result.equals("")) {
				Intent intent = new Intent(MyBookingActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);
			} else if (taskName.equals("GetMyBookingDetails")) {
				parseBookings(result, "MyBookingDetails");
				// Unparseable XML also arrives here with zero elements, because parseXml returns
				// an empty Document. It therefore shows the no-booking message, not the error
				// screen.
				if (customerNames.length > 0) {
					bookingList.setAdapter(new MyBookingAdapter(
							MyBookingActivity.this, customerNames, orderNos,
							pnrNos, journeyDates, journeyTimes, subRoutes,
							seatLists, statuses, pickupNames));
				} else {
					findViewById(R.id.tv_noBooking).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
