/*
 * Shows a booked ticket's onward details, and for a return booking the return details too, with
 * fares and refund amounts taken from the launching intent. The user can cancel whole trips or,
 * through the partial-cancel box, only chosen seats. Every server call is a SOAP envelope from
 * SoapRequestBuilder, run by ServiceCallTask off the UI thread. Its onPostExecute branches on the
 * method name, calls the parse methods that fill the shared fields, and then updates the views. A
 * partial cancellation takes two calls, a PartialCancellationDetails preview and then
 * PartialConfirmCancellation, while a whole-trip cancellation sends one ConfirmCancellation. The
 * cancellation policy is fetched only when the user first opens it.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import util.DialogUtils;

public class ConfirmCancelActivity extends BaseActivity {

	/**
	 * Time of the last accepted tap, from SystemClock.elapsedRealtime in milliseconds. The confirm
	 * button and both confirmation dialogs' OK buttons share it, so one tap window covers all
	 * three.
	 */
	private long lastClickTime = 0L;

	private TextView pnrText;
	private TextView paxText;
	private TextView subRouteText;
	private TextView journeyDateText;
	private TextView seatNamesText;
	private TextView totalFareText;
	private TextView refundAmountText;
	private Bundle extras;
	/**
	 * 1 for a one-way booking and 2 for a booking with a return leg, read from the "NojourneyType"
	 * extra. Bundle.getInt returns 0 when the key is absent, and then none of the journey-specific
	 * branches below run.
	 */
	private int journeyType;
	private TextView paxLabel;
	private TextView pnrLabel;
	private TextView subRouteLabel;
	private TextView journeyDateLabel;
	private TextView seatNamesLabel;
	private TextView totalFareLabel;
	private TextView refundAmountLabel;
	private PreferenceStore sessionStore;
	private int userId;
	private int sourceCityId;
	private int destinationCityId;
	private double orderAmountValue;
	private String pnrAmount;
	/**
	 * Onward refund from the intent extras. It is shown in the onward row and added to
	 * returnRefund wherever both trips are selected.
	 */
	private double refundAmount;
	private double refundCharges;
	private String seatNames;
	private String refundPercent;
	private String journeyDate;
	private String subRoute;
	private String pnrNumber;
	private String orderDetailId;
	private String orderId;
	private String customerName;
	private String customerMobile;
	private String pendingInfo;
	private String email;
	private String payPnr;
	private String pnrAmountOnward;
	private String pnrAmountReturn;
	private String seatString;
	private Button confirmCancelButton;
	private CheckBox partialCancelCheckBox;
	private TextView messageText;
	private LinearLayout onwardCheckContainer;
	private int totalPax;
	private SimpleDateFormat displayDateFormat;
	private SimpleDateFormat isoDateFormat;
	/**
	 * Formats with at most two decimals and no trailing zeros, for example 150.0 becomes "150" and
	 * 150.456 becomes "150.46".
	 */
	private final DecimalFormat amountFormatDefault = new DecimalFormat("#.##");
	private String newPnrOnward;
	private String newPnrReturn;
	private String onwardMessage;
	private String returnMessage;
	private String onwardRefundAmount;
	private String returnRefundAmount;
	private String dialogMessage;
	private String dialogTitle;
	private LinearLayout returnCheckContainer;
	private LinearLayout seatLayout;
	private LinearLayout returnSeatRow;
	private LinearLayout onwardSeatRow;
	private CheckBox onwardTripCheckBox;
	private CheckBox returnTripCheckBox;
	/**
	 * Status of the last PartialCancellationDetails reply. A value above 0 lets the refund preview
	 * and the confirmation dialog go ahead.
	 */
	private int partialStatus;
	private String partialStatusMessage;
	/**
	 * Status of the last confirmation reply, written by parseStatus and parseConfirmCancellation.
	 * Above 0 means the server accepted the cancellation, and exactly 1 also enables the
	 * ticket-print dialog.
	 */
	private int confirmStatus;
	private TextView cancelMessageText;
	private String ticketPrintData;
	private int returnTotalPax;
	private String[] returnSeatNames;
	private String returnJourneyDate;
	private String returnSubRoute;
	private String returnSeatsText;
	private String onwardSeatString;
	private String returnSeatString;
	/**
	 * Return-leg refund from the "r_RefundAmount" extra. It stays 0.0 for a one-way booking, so
	 * sums with refundAmount are unchanged there.
	 */
	private double returnRefund;
	/**
	 * Starts empty rather than null, so one-way bookings still pass a non-null string into
	 * envelopes and concatenations.
	 */
	private String returnPnrNumber = "";
	private String returnOrderDetailId = "";
	private String returnRefundPercent;
	private int returnSourceCityId;
	private int returnDestinationCityId;

	private TextView onwardTripButton;
	private TextView returnTripButton;
	private TextView totalRefundText;
	private TextView totalRefundLabel;
	private TextView returnSubRouteText;
	private TextView returnPnrText;
	private TextView returnPaxLabel;
	private TextView returnPaxText;
	private TextView returnPnrLabel, returnSubRouteLabel, returnJourneyDateLabel,
			returnSeatNamesLabel, returnTotalFareLabel, returnRefundLabel;

	private TextView returnJourneyDateText;
	private TextView returnSeatNamesText;
	private TextView returnTotalFareText;
	private TextView returnRefundText;
	private String combinedHash;
	private String statusMessage;
	private String refundStatusMessage = "";
	private String ticketStatusMessage = "";
	private Button policyButton;
	private WebView policyWebView;
	private String cancellationPolicy = "";
	private Button policyCloseButton;
	/**
	 * Set only after a successful GetCancellationPolicy reply, so each open of the policy calls
	 * the service again until one call succeeds.
	 */
	private boolean policyLoaded = false;
	private String[] cancelSeatList;
	private String cancelPnr;
	private String cancelOrderId;
	private String cancelOrderDetailId;
	private String cancelRefundAmount;
	private String onwardHash;
	private String returnHash;
	private Dialog dialog;
	private CheckBox termsCheckBox;
	private TextView termsText;
	/**
	 * pnrNumbers through refundPercents, and custIds, orderIds and orderDetailIds below, are
	 * parallel arrays filled by parseCancellationDetails. Index 0 holds the first
	 * CancellationDetails element of the reply and index 1 the second.
	 */
	private String[] pnrNumbers;
	private String[] mOrderIds;
	private String[] refundAmounts;
	private String[] refundPercents;

	/**
	 * Comma-joined labels of the ticked onward seat boxes, such as "A1,B3". Besides choosing the
	 * request, parseConfirmCancellation reads both strings to decide which sections its dialog
	 * text gets.
	 */
	private String selectedOnwardSeats = "";
	private String selectedReturnSeats = "";

	private LinearLayout policyContainer;
	/**
	 * Created only when the partial-cancel box is ticked, by addOnwardSeatCheckBoxes and
	 * addReturnSeatCheckBoxes. The seat-collecting loops read these arrays.
	 */
	private CheckBox[] onwardSeatBoxes;
	private CheckBox[] returnSeatBoxes;

	private Button loadButton;
	private String[] onwardSeatNames;

	private int[] custIds;
	private String[] orderIds;
	private String[] orderDetailIds;
	/**
	 * Status text of the GetCancellationPolicy reply. It is compared case-insensitively with "1".
	 */
	private String cancelStatus;
	/**
	 * Becomes 1 after a successful ConfirmCancellation reply. Back navigation then always goes to
	 * SelectJourneyActivity with a cleared task instead of returning to the booking screens.
	 */
	private int refundStatus = 0;
	private String refundMessage = "";

	/**
	 * Extra "FromActivity" that picks where back navigation goes. "CancellationActivityAuto" leads
	 * to MyBookingActivity and "CancellationActivity" leads back to the caller.
	 */
	private String fromActivity = "";
	/**
	 * Set to 1 when Confirm is pressed in partial mode. The PartialCancellationDetails reply then
	 * opens the confirmation dialog instead of only updating the preview. It is reset to 0 on a
	 * network failure or when the user answers No.
	 */
	private int partialCancelPending = 0;
	private View divider;
	/**
	 * A separate BaseActivity object that is used only to hold the header's menuButton and
	 * titleView references.
	 */
	private BaseActivity headerViews = new BaseActivity();
	private PreferenceStore ticketStore;
	private ProgressDialog progressDialog;
	/**
	 * Comma-separated stored settings from PreferenceStore.getActivityPrefsSummary. Entry 12
	 * controls partial cancellation, so the stored string must have at least 13 entries.
	 */
	private String[] configParts;

	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final WebServiceClient webService = new WebServiceClient();

	/**
	 * Stores the CancellationPolicy text of each matching element, so with several matches the
	 * last one is kept. When the tag is missing, the previous policy text stays in place.
	 */
	public void parseCancellationPolicy(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			// The loop runs one index past the end. NodeList.item returns null for an index out of
			// range, and the null check skips that pass. The other parse methods follow the same
			// pattern.
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {
					try {
						cancellationPolicy = e
								.getElementsByTagName("CancellationPolicy")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}

				}
			}
		}
	}

	/**
	 * Sizes every array to the number of matching elements and fills one slot per element. A reply
	 * with no matches leaves zero-length arrays, and later reads of index 0 then throw.
	 */
	public void parseCancellationDetails(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		cancelSeatList = new String[nl.getLength()];
		pnrNumbers = new String[nl.getLength()];
		mOrderIds = new String[nl.getLength()];
		orderIds = new String[nl.getLength()];
		orderDetailIds = new String[nl.getLength()];
		custIds = new int[nl.getLength()];
		refundAmounts = new String[nl.getLength()];
		refundPercents = new String[nl.getLength()];
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				// Each child tag sits in its own try block, so a missing tag leaves only that slot
				// empty (null, or 0 for custIds) without losing the other fields of the element.
				if (e != null) {
					try {
						cancelSeatList[i] = e
								.getElementsByTagName("Cancel_SeatList")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}

					try {
						pnrNumbers[i] = e.getElementsByTagName("PNRNo").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
					try {
						mOrderIds[i] = e.getElementsByTagName("M_OrderID")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}
					try {
						orderIds[i] = e.getElementsByTagName("OrderID")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}
					try {
						orderDetailIds[i] = e
								.getElementsByTagName("OrderDetailID").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}

					// A CustID that is missing or not a number leaves the slot at its default of
					// 0.
					try {
						custIds[i] = Integer.parseInt(e
								.getElementsByTagName("CustID").item(0)
								.getTextContent());
					} catch (Exception ex) {

					}
					try {
						refundAmounts[i] = e
								.getElementsByTagName("RefundAmount").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
					try {
						refundPercents[i] = e.getElementsByTagName("RefundPer")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}

				}
			}
		}
	}

	public void parsePartialCancelStatus(String responseXml, String responseTag) {
		// a reply without a Status counts as failed, not as the last reply's status
		partialStatus = 0;
		// With several StatusMessage elements, the last one that has a parseable Status decides
		// partialStatus.
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {
					try {
						partialStatus = Integer.parseInt(e
								.getElementsByTagName("Status").item(0)
								.getTextContent());

					} catch (Exception ex) {

					}

					try {
						partialStatusMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Clears the new PNR fields and dialogMessage, then walks the ConfirmCancellation elements in
	 * order. An element goes to the onward fields while newPnrOnward is still empty, and to the
	 * return fields after that. dialogMessage is rebuilt after every element, so the text left at
	 * the end includes every element read.
	 */
	public void parseConfirmCancellation(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		// Resetting both PNRs to "" matters because the branch at the next check uses an empty
		// newPnrOnward to mean no onward element has been read yet. An onward element without
		// NewPNRNO therefore leaves the next element in the onward branch too.
		newPnrOnward = "";
		newPnrReturn = "";
		dialogMessage = "";
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {
					try {
						confirmStatus = Integer.parseInt(e
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					} catch (Exception ex) {

					}
					// The first element describes the onward journey, the next one the return journey
					if (newPnrOnward.equals("")) {
						try {
							newPnrOnward = e.getElementsByTagName("NewPNRNO")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}

						try {
							onwardRefundAmount = e
									.getElementsByTagName("RefundAmount")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}

						try {
							onwardMessage = e.getElementsByTagName("Message")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}
					} else {
						try {
							newPnrReturn = e.getElementsByTagName("NewPNRNO")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}

						try {
							returnRefundAmount = e
									.getElementsByTagName("RefundAmount")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}

						try {
							returnMessage = e.getElementsByTagName("Message")
									.item(0).getTextContent();
						} catch (Exception ex) {

						}

					}
					// The text follows the seats the user selected rather than how many elements
					// came back. With both trips selected, it has an onward section, a blank line
					// and a return section. Each section has a message line and a "Refund Amount
					// :" line.
					if (selectedOnwardSeats.length() > 0
							&& selectedReturnSeats.length() > 0) {
						if (newPnrOnward.length() > 0
								&& !newPnrOnward.equals("0")) {
							String newPnr = "New PNR No:" + newPnrOnward;
							dialogMessage = "Onward Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount
									+ "\n" + newPnr;
						} else {
							dialogMessage = "Onward Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount;
						}
						if (newPnrReturn.length() > 0
								&& !newPnrReturn.equals("0")) {
							String newPnr = "New PNR No:" + newPnrReturn;
							dialogMessage = dialogMessage
									+ "\n\nReturn Journey \n" + returnMessage
									+ "\nRefund Amount :" + returnRefundAmount
									+ "\n" + newPnr;
						} else {
							dialogMessage = dialogMessage
									+ "\n\n Return Journey \n" + returnMessage
									+ "\nRefund Amount :" + returnRefundAmount;
						}
					} else if (selectedOnwardSeats.length() > 0) {
						if (newPnrOnward.length() > 0
								&& !newPnrOnward.equals("0")) {
							String newPnr = "New PNR No:" + newPnrOnward;
							dialogMessage = "Onward Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount
									+ "\n" + newPnr;
						} else {
							dialogMessage = "Onward Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount;
						}
					} else if (selectedReturnSeats.length() > 0) {
						// A return-only cancellation sends a single-trip request. Its only element
						// was stored in the onward fields, so this section is titled "Return
						// Journey" but reads onwardMessage, onwardRefundAmount and newPnrOnward.
						if (newPnrOnward.length() > 0
								&& !newPnrOnward.equals("0")) {
							String newPnr = "New PNR No:" + newPnrOnward;
							dialogMessage = "Return Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount
									+ "\n" + newPnr;
						} else {
							dialogMessage = "Return Journey \n" + onwardMessage
									+ "\nRefund Amount :" + onwardRefundAmount;
						}
					}

				}
			}
		}

	}

	/**
	 * Picks the next screen in order. After a completed refund it goes to journey selection.
	 * Otherwise an Auto caller goes to MyBookingActivity, a plain CancellationActivity caller gets
	 * no new screen so the previous activity shows, and any other caller goes to journey
	 * selection. The activity finishes in every case.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onBackPressed() {
		if (refundStatus == 1) {
			Intent intent = new Intent(getApplicationContext(),
					SelectJourneyActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the existing activities of the task, so
			// Back on the next screen cannot return to this cancelled ticket.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			if (fromActivity.equals("CancellationActivityAuto")) {
				Intent intent = new Intent(getApplicationContext(),
						MyBookingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (!fromActivity.equals("CancellationActivity")) {
				Intent intent = new Intent(getApplicationContext(),
						SelectJourneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
		finish();
	}

	/**
	 * Reads the booking from the extras, wires every listener and fills the onward and return
	 * rows. No request is sent until the user opens the policy, loads seats or confirms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates this screen's layout into BaseActivity's contentContainer, so the shared header
		// stays above it.
		inflater.inflate(R.layout.activity_confirmcancel, contentContainer, true);
		// Installs CrashHandler as the default handler for uncaught exceptions on every thread of
		// the process, tagged with this screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"ConfirmCancelActivity"));
		// The header button is turned into a back arrow. Its routing mostly follows onBackPressed,
		// with two differences. The Auto case starts MyBookingActivity without clearing the task.
		// The CancellationActivity case finishes with the exit transition and returns early,
		// before the shared finish below.
		headerViews.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		headerViews.menuButton.setImageResource(R.drawable.ic_action_back);
		headerViews.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				if (refundStatus == 1) {
					Intent intent = new Intent(getApplicationContext(),
							SelectJourneyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					if (fromActivity.equals("CancellationActivityAuto")) {
						Intent intent = new Intent(getApplicationContext(),
								MyBookingActivity.class);
						startActivity(intent);
					} else if (fromActivity.equals("CancellationActivity")) {
						finish();
						try {
							ActivityTransitions.applyExitTransition(ConfirmCancelActivity.this);
						} catch (Exception ex) {

						}
						return;
					} else {
						Intent intent = new Intent(getApplicationContext(),
								SelectJourneyActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				finish();
			}
		});
		headerViews.titleView = (TextView) findViewById(R.id.txtTitle);
		headerViews.titleView.setText(getString(R.string.confirm_cancel));
		extras = getIntent().getExtras();
		ticketStore = new PreferenceStore(this);
		// Split once here and read at index 12 in two places below. A missing or shorter stored
		// string makes that indexing fail.
		configParts = ticketStore.getActivityPrefsSummary().split(",");
		TableRow totalRefundRow = (TableRow) findViewById(R.id.r_ll7_total);
		divider = findViewById(R.id.dr_line);
		onwardSeatRow = (LinearLayout) findViewById(R.id.llHorizontalul);
		seatLayout = (LinearLayout) findViewById(R.id.llseat);
		onwardCheckContainer = (LinearLayout) findViewById(R.id.llcheckcancleseat);
		returnSeatRow = (LinearLayout) findViewById(R.id.llHorizontalul_r);
		returnCheckContainer = (LinearLayout) findViewById(R.id.llcheckcancleseat_r);
		returnTripCheckBox = (CheckBox) findViewById(R.id.chk_return_trip);
		onwardTripCheckBox = (CheckBox) findViewById(R.id.chk_onward_trip);
		partialCancelCheckBox = (CheckBox) findViewById(R.id.chk_Partial_Cancel);
		loadButton = (Button) findViewById(R.id.btnload);
		cancelMessageText = (TextView) findViewById(R.id.tv_cancelmsg);
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			@SuppressWarnings("unused")
			String version = pInfo.versionName;
			@SuppressWarnings("unused")
			int verCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sessionStore = new PreferenceStore(this);
		userId = sessionStore.getUserId();

		pnrText = (TextView) findViewById(R.id.tv_PNR);
		paxLabel = (TextView) findViewById(R.id.tv_Pax_Fix);
		paxText = (TextView) findViewById(R.id.tv_Pax);
		subRouteText = (TextView) findViewById(R.id.tv_subRoute);
		journeyDateText = (TextView) findViewById(R.id.tv_journeyDate);
		seatNamesText = (TextView) findViewById(R.id.tv_seatNames);
		totalFareText = (TextView) findViewById(R.id.tv_totalFare);
		refundAmountText = (TextView) findViewById(R.id.tv_refundAmount);
		pnrLabel = (TextView) findViewById(R.id.tv_PNR_Fix);
		subRouteLabel = (TextView) findViewById(R.id.tv_subRoute_Fix);
		journeyDateLabel = (TextView) findViewById(R.id.tv_journeyDate_Fix);
		seatNamesLabel = (TextView) findViewById(R.id.tv_seatNames_Fix);
		totalFareLabel = (TextView) findViewById(R.id.tv_totalFare_Fix);
		refundAmountLabel = (TextView) findViewById(R.id.tv_refundAmount_Fix);
		termsCheckBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_Confirm);
		onwardTripButton = (TextView) findViewById(R.id.btn_onward_trip);
		termsText = (TextView) findViewById(R.id.btn_Pay_Terms_Confirm);
		policyButton = (Button) findViewById(R.id.btn_policy);
		policyCloseButton = (Button) findViewById(R.id.btn_policy_close);
		policyContainer = (LinearLayout) findViewById(R.id.bTextconfirm);
		confirmCancelButton = (Button) findViewById(R.id.btn_confirmCancel);
		policyWebView = new WebView(this);

		totalRefundText = (TextView) findViewById(R.id.r_tv_refundAmount_total);
		totalRefundLabel = (TextView) findViewById(R.id.r_tv_refundAmount_Fix_total);

		returnPnrText = (TextView) findViewById(R.id.r_tv_PNR);
		returnPaxLabel = (TextView) findViewById(R.id.r_tv_Pax_Fix);
		returnPaxText = (TextView) findViewById(R.id.r_tv_Pax);
		returnSubRouteText = (TextView) findViewById(R.id.r_tv_subRoute);
		returnJourneyDateText = (TextView) findViewById(R.id.r_tv_journeyDate);
		returnSeatNamesText = (TextView) findViewById(R.id.r_tv_seatNames);
		returnTotalFareText = (TextView) findViewById(R.id.r_tv_totalFare);
		returnRefundText = (TextView) findViewById(R.id.r_tv_refundAmount);
		returnPnrLabel = (TextView) findViewById(R.id.r_tv_PNR_Fix);
		returnSubRouteLabel = (TextView) findViewById(R.id.r_tv_subRoute_Fix);
		returnJourneyDateLabel = (TextView) findViewById(R.id.r_tv_journeyDate_Fix);
		returnSeatNamesLabel = (TextView) findViewById(R.id.r_tv_seatNames_Fix);
		returnTotalFareLabel = (TextView) findViewById(R.id.r_tv_totalFare_Fix);
		returnRefundLabel = (TextView) findViewById(R.id.r_tv_refundAmount_Fix);
		returnTripButton = (TextView) findViewById(R.id.btn_return_trip);
		policyWebView = new WebView(this);
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TermsConditionActivity.class);
				startActivity(intent);
			}
		});
		messageText = (TextView) findViewById(R.id.tv_Message);
		TextView strMsgView = (TextView) findViewById(R.id.tv_strMsg);
		// This runs before any listener exists, so it only reflects the ticked state the trip
		// boxes have in the layout.
		if (onwardTripCheckBox.isChecked() || returnTripCheckBox.isChecked()) {
			partialCancelCheckBox.setEnabled(true);
		}
		if (extras != null) {
			try {
				// Any read failure is swallowed and journeyType stays 0. The blocks below then
				// skip every journey-specific step.
				journeyType = extras.getInt("NojourneyType");
			} catch (Exception ex) {

			}
		}

		// One-way booking: the booking fields are read one key at a time, each in its own try
		// block, so a bad key leaves only its own field at its default.
		if (journeyType == 1) {
			if (extras != null) {
				try {
					fromActivity = extras.getString("FromActivity");
				} catch (Exception ex) {

				}
				try {
					sourceCityId = extras.getInt("sel_SourceCityID");
				} catch (Exception ex) {

				}
				try {
					destinationCityId = extras.getInt("sel_DestinationCityID");
				} catch (Exception ex) {

				}
				try {
					orderAmountValue = extras.getDouble("OrderAmount");
				} catch (Exception ex) {

				}
				try {
					pnrAmount = extras.getString("PNRAmount");
				} catch (Exception ex) {

				}
				try {
					refundAmount = extras.getDouble("RefundAmount");
				} catch (Exception ex) {

				}
				try {
					refundCharges = extras.getDouble("RefundCharges");
				} catch (Exception ex) {

				}
				try {
					seatNames = extras.getString("SeatNames");
				} catch (Exception ex) {

				}
				try {
					journeyDate = extras.getString("journeyDate");
				} catch (Exception ex) {

				}
				try {
					subRoute = extras.getString("subRoute");
				} catch (Exception ex) {

				}
				try {
					// The PNR arrives as an int and is stored as text. A missing key gives "0".
					pnrNumber = String.valueOf(extras.getInt("PNRNo"));
				} catch (Exception ex) {

				}
				try {
					refundPercent = extras.getString("RefundPer");
				} catch (Exception ex) {

				}
				try {
					orderDetailId = extras.getString("OrderDetailID");
				} catch (Exception ex) {

				}
				try {
					orderId = extras.getString("OrderID");
				} catch (Exception ex) {

				}
				try {
					customerName = extras.getString("CustName");
				} catch (Exception ex) {

				}
				try {
					customerMobile = extras.getString("CustMobile");
				} catch (Exception ex) {

				}
				try {
					email = extras.getString("et_email");
				} catch (Exception ex) {

				}

				try {
					payPnr = extras.getString("et_Pay_PNR");

				} catch (Exception ex) {

				}
				try {
					// Comma-separated seat labels for the onward trip. They label the
					// partial-cancel check boxes later.
					seatString = extras.getString("ITS_SeatString11");
				} catch (Exception ex) {

				}

				try {
					new StringBuilder().append(orderAmountValue).append("*")
							.append(refundAmount).append("*").append(seatNames)
							.append("*").append(refundCharges).append("*")
							.append(pendingInfo);
				} catch (Exception ex) {

				}
				try {
					// Passenger count. A count of 1 hides partial cancellation, because a single
					// seat cannot be cancelled partly.
					totalPax = extras.getInt("TotalPax");
				} catch (Exception ex) {

				}
			}
		}
		// Return booking: onward values come from the same keys as a one-way booking, return
		// values from keys with an "r_" prefix, and the two fares from "PNRAmount" and
		// "PNRAmount1".
		if (journeyType == 2) {
			if (extras != null) {
				try {
					pnrAmountOnward = extras.getString("PNRAmount");
				} catch (Exception ex) {

				}
				try {
					pnrAmountReturn = extras.getString("PNRAmount1");
				} catch (Exception ex) {

				}
				try {
					fromActivity = extras.getString("FromActivity");
				} catch (Exception ex) {

				}

				try {
					sourceCityId = extras.getInt("sel_SourceCityID");
				} catch (Exception ex) {

				}

				try {
					destinationCityId = extras.getInt("sel_DestinationCityID");
				} catch (Exception ex) {

				}
				try {
					orderAmountValue = extras.getDouble("OrderAmount");
				} catch (Exception ex) {

				}

				try {
					refundAmount = extras.getDouble("RefundAmount");
				} catch (Exception ex) {

				}
				try {
					refundCharges = extras.getDouble("RefundCharges");
				} catch (Exception ex) {

				}
				try {
					seatNames = extras.getString("SeatNames");
				} catch (Exception ex) {

				}
				try {
					journeyDate = extras.getString("journeyDate");
				} catch (Exception ex) {

				}
				try {
					subRoute = extras.getString("subRoute");
				} catch (Exception ex) {

				}
				try {
					pnrNumber = String.valueOf(extras.getInt("PNRNo"));
				} catch (Exception ex) {

				}
				try {
					refundPercent = extras.getString("RefundPer");
				} catch (Exception ex) {

				}
				try {
					orderDetailId = extras.getString("OrderDetailID");
				} catch (Exception ex) {

				}
				try {
					orderId = extras.getString("OrderID");
				} catch (Exception ex) {

				}
				try {
					customerName = extras.getString("CustName");
				} catch (Exception ex) {

				}
				try {
					customerMobile = extras.getString("CustMobile");
				} catch (Exception ex) {

				}

				try {
					new StringBuilder().append(orderAmountValue).append("*")
							.append(refundAmount).append("*").append(seatNames)
							.append("*").append(refundCharges).append("*")
							.append(pendingInfo);
				} catch (Exception ex) {

				}
				try {
					totalPax = extras.getInt("TotalPax");
				} catch (Exception ex) {

				}

				try {
					returnSourceCityId = extras.getInt("r_sel_SourceCityID");
				} catch (Exception ex) {

				}
				try {
					returnDestinationCityId = extras
							.getInt("r_sel_DestinationCityID");
				} catch (Exception ex) {

				}
				try {
					extras.getDouble("r_OrderAmount");
				} catch (Exception ex) {

				}
				try {
					returnRefund = extras.getDouble("r_RefundAmount");
				} catch (Exception ex) {

				}
				try {
					refundCharges = extras.getDouble("RefundCharges");
				} catch (Exception ex) {

				}
				try {
					returnSeatsText = extras.getString("r_SeatNames");
				} catch (Exception ex) {

				}
				try {
					returnJourneyDate = extras.getString("r_journeyDate");
				} catch (Exception ex) {

				}
				try {
					returnSubRoute = extras.getString("r_subRoute");
				} catch (Exception ex) {

				}
				try {
					returnPnrNumber = String
							.valueOf(extras.getInt("r_PNRNo"));
				} catch (Exception ex) {
				}
				try {
					returnRefundPercent = extras.getString("r_RefundPer");
				} catch (Exception ex) {

				}
				try {
					returnOrderDetailId = extras
							.getString("r_OrderDetailID");
				} catch (Exception ex) {

				}
				try {
					extras.getString("r_OrderID");
				} catch (Exception ex) {

				}
				try {
					new StringBuilder().append(orderAmountValue).append("*")
							.append(refundAmount).append("*").append(seatNames)
							.append("*").append(refundCharges).append("*")
							.append(pendingInfo);
				} catch (Exception ex) {

				}

				try {
					email = extras.getString("et_email");
				} catch (Exception ex) {

				}

				try {
					// Seat lists for the two legs under separate keys. Index 0 is onward and 1 is
					// return.
					onwardSeatString = extras.getString("ITS_SeatString0");
				} catch (Exception ex) {

				}
				try {
					returnSeatString = extras.getString("ITS_SeatString1");
				} catch (Exception ex) {

				}
				try {
					payPnr = extras.getString("et_Pay_PNR");
				} catch (Exception ex) {

				}
				try {
					returnTotalPax = extras.getInt("r_TotalPax");
				} catch (Exception ex) {

				}

			}
		}

		if (journeyType == 1) {
			// onwardSeatNames is index-aligned with the check boxes built later. For example
			// "A1,A2" gives two boxes labelled A1 and A2. The check-box container stays hidden
			// until partial mode is ticked.
			if (seatString != null) {
				String[] seatNamesArr = seatString.split(",");

				onwardCheckContainer.setVisibility(View.GONE);
				onwardSeatNames = seatNamesArr;
				totalFareText.setText(pnrAmount);
				if (totalPax == 1) {
					partialCancelCheckBox.setVisibility(View.GONE);
				}
			}
		}
		if (journeyType == 2) {
			// Only onwardSeatString is checked for null, but returnSeatString is split in the same
			// block. A return booking must therefore supply both seat lists.
			if (onwardSeatString != null) {
				String[] seatNamesArr = onwardSeatString.split(",");

				onwardCheckContainer.setVisibility(View.GONE);
				onwardSeatNames = seatNamesArr;

				String[] returnSeatNamesArr = returnSeatString.split(",");

				returnCheckContainer.setVisibility(View.GONE);
				returnSeatNames = returnSeatNamesArr;
				totalFareText.setText(pnrAmountOnward);
				returnTotalFareText.setText(pnrAmountReturn);
				// Partial cancellation is hidden only when both legs have a single passenger. Two
				// seats on either leg keep it available.
				if (totalPax == 1 && returnTotalPax == 1) {
					partialCancelCheckBox.setVisibility(View.GONE);
				}
			}
		}
		// Entry 12 of the stored configuration switches partial cancellation on or off
		if (configParts[12].equals("0")) {
			partialCancelCheckBox.setVisibility(View.GONE);
		} else {
			// Ticking partial mode builds seat boxes for each leg and shows 0 per leg until a
			// preview reply supplies real refunds. Unticking restores the extras-based amounts and
			// removes the seat rows. For example refundAmount 450.5 with refundPercent "75" shows
			// "450.5( 75% )".
			partialCancelCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (partialCancelCheckBox.isChecked()) {

						if (journeyType == 1) {
							onwardTripCheckBox.setChecked(true);

							// New boxes are built on every tick. The untick branch clears the seat
							// rows, so the rows do not pile up across toggles.
							addOnwardSeatCheckBoxes(onwardSeatNames.length);
							onwardCheckContainer.setVisibility(View.VISIBLE);
							returnCheckContainer.setVisibility(View.GONE);
							seatLayout.setVisibility(View.VISIBLE);
							refundAmountText.setText("0");

						}
						if (journeyType == 2) {
							onwardTripCheckBox.setChecked(true);
							returnTripCheckBox.setChecked(true);
							addOnwardSeatCheckBoxes(onwardSeatNames.length);
							addReturnSeatCheckBoxes(returnSeatNames.length);
							onwardCheckContainer.setVisibility(View.VISIBLE);
							returnCheckContainer.setVisibility(View.VISIBLE);
							seatLayout.setVisibility(View.VISIBLE);
							refundAmountText.setText("0");
							returnRefundText.setText("0");

						}

						// The total still shows the full-trip refunds from the extras, for example
						// 300 + 200.25 shows "500.25", until a preview reply replaces it.
						if (journeyType == 2) {
							totalRefundText.setText(amountFormatDefault
									.format(refundAmount + returnRefund));
						} else {
							totalRefundText.setText(amountFormatDefault
									.format(refundAmount));
						}
					} else {
						if (journeyType == 1) {
							refundAmountText.setText(amountFormatDefault
									.format(refundAmount)
									+ (refundPercent != null && refundPercent.length() > 0 ? "( "
									+ amountFormatDefault
											.format(Double
													.parseDouble(refundPercent))
									+ "% )" : ""));

						}
						if (journeyType == 2) {
							totalRefundText.setText(amountFormatDefault
									.format(refundAmount + returnRefund));
							refundAmountText.setText(amountFormatDefault
									.format(refundAmount)
									+ (refundPercent != null && refundPercent.length() > 0 ? "( "
									+ amountFormatDefault
											.format(Double
													.parseDouble(refundPercent))
									+ "% )" : ""));
							returnRefundText.setText(amountFormatDefault
									.format(returnRefund)
									+ (returnRefundPercent != null && returnRefundPercent.length() > 0 ? "( "
									+ amountFormatDefault
											.format(Double
													.parseDouble(returnRefundPercent))
									+ "% )" : ""));
						} else {
							totalRefundText.setText(amountFormatDefault
									.format(refundAmount));
						}

						onwardCheckContainer.setVisibility(View.GONE);
						returnCheckContainer.setVisibility(View.GONE);
						seatLayout.setVisibility(View.GONE);
						onwardSeatRow.removeAllViews();
						returnSeatRow.removeAllViews();
					}
				}
			});
		}

		// Recomputes the total whenever a trip box is clicked, using the extras-based refunds.
		// Partial mode shows "----" because the real amount depends on the seats chosen. Both
		// trips show the sum, a single trip shows its own refund, and no trip shows "--".
		findViewById(R.id.chk_onward_trip).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (partialCancelCheckBox.isChecked()) {
							totalRefundText.setText("----");
						} else {
							if (returnTripCheckBox.isChecked()
									&& onwardTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(returnRefund
														+ refundAmount));
							}
							if (returnTripCheckBox.isChecked()
									&& !onwardTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(returnRefund));
							}
							if (onwardTripCheckBox.isChecked()
									&& !returnTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(refundAmount));

							}
							if (!onwardTripCheckBox.isChecked()
									&& !returnTripCheckBox.isChecked()) {
								totalRefundText.setText("--");

							}
						}
					}
				});
		// Same rules as the onward trip box, so the total is the same whichever box changes.
		findViewById(R.id.chk_return_trip).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (partialCancelCheckBox.isChecked()) {
							totalRefundText.setText("----");
						} else {
							if (returnTripCheckBox.isChecked()
									&& onwardTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(returnRefund
														+ refundAmount));
							}
							if (returnTripCheckBox.isChecked()
									&& !onwardTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(returnRefund));
							}
							if (onwardTripCheckBox.isChecked()
									&& !returnTripCheckBox.isChecked()) {
								totalRefundText.setText(""
										+ amountFormatDefault
												.format(refundAmount));

							}
							if (!onwardTripCheckBox.isChecked()
									&& !returnTripCheckBox.isChecked()) {
								totalRefundText.setText("--");

							}
						}
					}
				});
		// Reveals every return-leg label, value and trip control. Partial cancellation is shown
		// again unless both legs have one passenger or the stored setting switches it off.
		if (journeyType == 2) {
			returnPnrText.setVisibility(View.VISIBLE);
			returnPaxText.setVisibility(View.VISIBLE);
			returnPaxLabel.setVisibility(View.VISIBLE);
			returnSubRouteText.setVisibility(View.VISIBLE);
			returnJourneyDateText.setVisibility(View.VISIBLE);
			returnSeatNamesText.setVisibility(View.VISIBLE);
			returnTotalFareText.setVisibility(View.VISIBLE);
			returnRefundText.setVisibility(View.VISIBLE);
			returnPnrLabel.setVisibility(View.VISIBLE);
			returnSubRouteLabel.setVisibility(View.VISIBLE);
			returnJourneyDateLabel.setVisibility(View.VISIBLE);
			returnSeatNamesLabel.setVisibility(View.VISIBLE);
			returnTotalFareLabel.setVisibility(View.VISIBLE);
			returnRefundLabel.setVisibility(View.VISIBLE);
			returnTripCheckBox.setVisibility(View.VISIBLE);
			returnTripButton.setVisibility(View.VISIBLE);
			if (totalPax == 1 && returnTotalPax == 1 || configParts[12].equals("0")) {
				partialCancelCheckBox.setVisibility(View.GONE);
			} else {
				partialCancelCheckBox.setVisibility(View.VISIBLE);
			}
			onwardTripCheckBox.isChecked();
		}

		// Adds the WebView to the container and loads whatever policy text is already held. The
		// first time that text is empty. The service is then called, and onPostExecute reloads the
		// WebView once the policy arrives.
		policyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				policyContainer.setVisibility(View.VISIBLE);
				policyButton.setVisibility(View.GONE);
				policyCloseButton.setVisibility(View.VISIBLE);
				policyWebView.setVerticalScrollBarEnabled(true);
				// The close button removes the WebView from this container. Without that, a second
				// addView of a view that already has a parent would throw IllegalStateException.
				policyContainer.addView(policyWebView);
				if (!policyLoaded) {
					try {
						progressDialog = new ProgressDialog(
								ConfirmCancelActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Loading...");
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ex) {

					}
					String request = requestBuilder
							.buildCancellationPolicyEnvelope(userId);
					new ServiceCallTask("GetCancellationPolicy")
							.execute("GetCancellationPolicy", request);
				}
				policyWebView.loadData(cancellationPolicy, "text/html",
						"utf-8");
			}
		});
		policyCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				policyContainer.removeAllViews();
				policyContainer.setVisibility(View.GONE);
				policyButton.setVisibility(View.VISIBLE);
				policyCloseButton.setVisibility(View.GONE);
			}
		});

		// Journey dates come from the extras as yyyy-MM-dd and are shown as dd-MM-yyyy.
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		displayDateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());

		// Requests a refund preview for the ticked seats. In partial mode the selections are
		// rebuilt from the boxes. Otherwise the strings keep their previous values, which are
		// empty until a first partial selection. The envelope depends on the legs chosen: both
		// legs use the two-trip envelope, and a single leg uses the plain envelope with that leg's
		// cities, date and PNR. The onward leg sends payPnr and the return leg sends
		// returnPnrNumber.
		loadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (partialCancelCheckBox.isChecked()) {
					selectedOnwardSeats = "";
					selectedReturnSeats = "";

					// Seat labels are joined in box order with commas. For example, with boxes A1,
					// A2 and B3 and the first and third ticked, the result is "A1,B3".
					for (int i = 0; i < onwardSeatBoxes.length; i++) {
						if (onwardSeatBoxes[i].isChecked()) {
							if (selectedOnwardSeats.length() > 0) {
								selectedOnwardSeats = selectedOnwardSeats
										+ ","
										+ onwardSeatBoxes[i].getText()
												.toString().trim();
							} else {
								selectedOnwardSeats = onwardSeatBoxes[i]
										.getText().toString().trim();
							}

						}
					}
					if (journeyType == 2) {
						for (int i = 0; i < returnSeatBoxes.length; i++) {
							if (returnSeatBoxes[i].isChecked()) {
								if (selectedReturnSeats.length() > 0) {
									selectedReturnSeats = selectedReturnSeats
											+ ","
											+ returnSeatBoxes[i].getText()
													.toString().trim();
								} else {
									selectedReturnSeats = returnSeatBoxes[i]
											.getText().toString().trim();
								}
							}
						}
					}
				}
				// A leg with selected seats has its trip box ticked. The reply handler and the
				// confirm path read those boxes.
				if (selectedOnwardSeats.length() > 0) {
					onwardTripCheckBox.setChecked(true);
				}
				if (selectedReturnSeats.length() > 0) {
					returnTripCheckBox.setChecked(true);

				}
				if (selectedOnwardSeats.length() > 0
						|| selectedReturnSeats.length() > 0) {
					try {
						progressDialog = new ProgressDialog(
								ConfirmCancelActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog
								.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (journeyType == 1) {
						String request = requestBuilder
								.buildPartialCancellationEnvelope(userId, email,
										sourceCityId, journeyDate,
										selectedOnwardSeats, payPnr,
										destinationCityId);
						new ServiceCallTask("PartialCancellationDetails")
								.execute("PartialCancellationDetails", request);
					}
					if (journeyType == 2) {
						if (selectedOnwardSeats.length() > 0
								&& selectedReturnSeats.length() > 0) {
							String request = requestBuilder
									.buildPartialCancellationTwoEnvelope(
											userId,
											email,
											sourceCityId,
											journeyDate,
											selectedOnwardSeats,
											payPnr,
											destinationCityId,
											email,
											returnSourceCityId,
											returnJourneyDate,
											selectedReturnSeats,
											returnPnrNumber,
											returnDestinationCityId);
							new ServiceCallTask("PartialCancellationDetails")
									.execute("PartialCancellationDetails",
											request);
						} else if (selectedOnwardSeats.length() > 0) {
							String request = requestBuilder
									.buildPartialCancellationEnvelope(userId,
											email, sourceCityId, journeyDate,
											selectedOnwardSeats, payPnr,
											destinationCityId);
							new ServiceCallTask("PartialCancellationDetails")
									.execute("PartialCancellationDetails",
											request);
						} else if (selectedReturnSeats.length() > 0) {
							String request = requestBuilder
									.buildPartialCancellationEnvelope(userId,
											email, returnSourceCityId,
											returnJourneyDate,
											selectedReturnSeats,
											returnPnrNumber,
											returnDestinationCityId);
							new ServiceCallTask("PartialCancellationDetails")
									.execute("PartialCancellationDetails",
											request);
						}
					}
				} else {
					DialogUtils.showMessage(ConfirmCancelActivity.this,
							"Please, Select seats.");
				}
			}
		});
		// Fills the onward row. Values missing from the extras show as "null" through the string
		// concatenation.
		pnrText.setText("" + pnrNumber);
		paxText.setText(customerName + " - " + customerMobile);
		subRouteText.setText(subRoute);
		Date returnDate = null;
		Date onwardDate = null;
		try {
			onwardDate = isoDateFormat.parse(journeyDate);
		} catch (Exception ex) {

		}
		journeyDateText.setText(displayDateFormat.format(onwardDate));
		seatNamesText.setText(seatNames);
		totalFareText.setText("" + pnrAmount);
		// The refund percentage is appended only when one was supplied. For example 450.5 with
		// "75" gives "450.5 ( 75% )".
		if (refundPercent != null && refundPercent.length() > 0) {

			refundAmountText.setText("" + amountFormatDefault.format(refundAmount)
					+ " ( "
					+ amountFormatDefault.format(Double
							.parseDouble(refundPercent)) + "% )");
		} else {
			refundAmountText.setText("" + amountFormatDefault.format(refundAmount)
					+ "");
		}

		// Fills the return row the same way, and sets the onward fare again from the
		// onward-specific fare extra.
		if (journeyType == 2) {
			returnPnrText.setText("" + returnPnrNumber);
			returnPaxText.setText(customerName + " - " + customerMobile);
			returnSubRouteText.setText(returnSubRoute);
			try {
				returnDate = isoDateFormat.parse(returnJourneyDate);
			} catch (Exception ex) {

			}
			returnJourneyDateText.setText(displayDateFormat.format(returnDate));
			returnSeatNamesText.setText(returnSeatsText);
			returnTotalFareText.setText("" + pnrAmountReturn);
			totalFareText.setText("" + pnrAmountOnward);
			if (returnRefundPercent != null && returnRefundPercent.length() > 0) {
				returnRefundText.setText(""
						+ amountFormatDefault.format(returnRefund)
						+ " ( "
						+ amountFormatDefault.format(Double
								.parseDouble(returnRefundPercent)) + "% )");

			} else {
				returnRefundText.setText(""
						+ amountFormatDefault.format(returnRefund) + "");

			}
		}
		// Partial mode marks partialCancelPending and sends the same preview request as the load
		// button. The confirmation dialog opens only when that reply arrives, after checking
		// selected seats, then the terms, then a ticked trip. Whole-trip mode checks the terms and
		// a ticked trip, then opens a Yes/No dialog whose OK sends ConfirmCancellation.
		confirmCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore repeated taps within one second
				try {
					// Taps less than 1000 ms apart are ignored. For example, taps at 5000 and 5600
					// ms of uptime accept only the first, because 600 is below 1000.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
				} catch (Exception ex) {

				}
				if (partialCancelCheckBox.isChecked()) {
					partialCancelPending = 1;
					selectedOnwardSeats = "";
					selectedReturnSeats = "";

					for (int i = 0; i < onwardSeatBoxes.length; i++) {
						if (onwardSeatBoxes[i].isChecked()) {
							if (selectedOnwardSeats.length() > 0) {
								selectedOnwardSeats = selectedOnwardSeats
										+ ","
										+ onwardSeatBoxes[i].getText()
												.toString().trim();
							} else {
								selectedOnwardSeats = onwardSeatBoxes[i]
										.getText().toString().trim();
							}

						}
					}
					if (journeyType == 2) {
						for (int i = 0; i < returnSeatBoxes.length; i++) {
							if (returnSeatBoxes[i].isChecked()) {
								if (selectedReturnSeats.length() > 0) {
									selectedReturnSeats = selectedReturnSeats
											+ ","
											+ returnSeatBoxes[i].getText()
													.toString().trim();
								} else {
									selectedReturnSeats = returnSeatBoxes[i]
											.getText().toString().trim();
								}
							}
						}
					}
					// The seat check comes first, so a user who has ticked no seat sees that
					// message even when the terms box is also unticked.
					if (selectedOnwardSeats.length() <= 0
							&& selectedReturnSeats.length() <= 0) {
						DialogUtils.showMessage(ConfirmCancelActivity.this,
								"Please, Select seats.");
					} else if (!termsCheckBox.isChecked()) {
						DialogUtils.showMessage(ConfirmCancelActivity.this,
								"Please Agree To Terms and Condition !!!");
					} else if (onwardTripCheckBox.isChecked()
							|| returnTripCheckBox.isChecked()) {
						try {
							progressDialog = new ProgressDialog(
									ConfirmCancelActivity.this);
							progressDialog.setIndeterminate(true);
							progressDialog
									.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (journeyType == 1) {
							String request = requestBuilder
									.buildPartialCancellationEnvelope(userId,
											email, sourceCityId, journeyDate,
											selectedOnwardSeats, payPnr,
											destinationCityId);
							new ServiceCallTask("PartialCancellationDetails")
									.execute("PartialCancellationDetails",
											request);
						}
						if (journeyType == 2) {
							if (selectedOnwardSeats.length() > 0
									&& selectedReturnSeats.length() > 0) {
								String request = requestBuilder
										.buildPartialCancellationTwoEnvelope(
												userId, email, sourceCityId,
												journeyDate,
												selectedOnwardSeats, payPnr,
												destinationCityId, email,
												returnSourceCityId,
												returnJourneyDate,
												selectedReturnSeats,
												returnPnrNumber,
												returnDestinationCityId);
								new ServiceCallTask(
										"PartialCancellationDetails").execute(
										"PartialCancellationDetails", request);
							} else if (selectedOnwardSeats.length() > 0) {
								String request = requestBuilder
										.buildPartialCancellationEnvelope(
												userId, email, sourceCityId,
												journeyDate,
												selectedOnwardSeats, payPnr,
												destinationCityId);
								new ServiceCallTask(
										"PartialCancellationDetails").execute(
										"PartialCancellationDetails", request);
							} else if (selectedReturnSeats.length() > 0) {
								String request = requestBuilder
										.buildPartialCancellationEnvelope(
												userId, email,
												returnSourceCityId,
												returnJourneyDate,
												selectedReturnSeats,
												returnPnrNumber,
												returnDestinationCityId);
								new ServiceCallTask(
										"PartialCancellationDetails").execute(
										"PartialCancellationDetails", request);
							}
						}
					} else {
						DialogUtils.showMessage(ConfirmCancelActivity.this,
								"Please Select Valid Trip !!!");
					}
				} else if (!termsCheckBox.isChecked()) {
					DialogUtils.showMessage(ConfirmCancelActivity.this,
							getString(R.string.agreeTandC));

				} else {
					if (onwardTripCheckBox.isChecked()
							|| returnTripCheckBox.isChecked()) {
						// Reuses the exitdialog layout as a Yes/No confirmation and changes only
						// its title. It cannot be dismissed without a button.
						dialog = new Dialog(ConfirmCancelActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.exitdialog);
						dialog.setCancelable(false);

						TextView textView = (TextView) dialog
								.findViewById(R.id.txtTitle);
						textView.setText(getResources().getString(
								R.string.cancelticket));

						Button okButton = (Button) dialog
								.findViewById(R.id.btnPositive);
						Button noButton = (Button) dialog
								.findViewById(R.id.btnNegative);

						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (SystemClock.elapsedRealtime()
											- lastClickTime < 1000L) {
										return;
									}
									lastClickTime = SystemClock
											.elapsedRealtime();
								} catch (Exception ex) {

								}
								dialog.cancel();

								// Builds the cancellation values for the chosen legs.
								// cancelRefundAmount is what the envelope carries. With both legs
								// it is the sum, for example String.valueOf(300.0 + 200.25) gives
								// "500.25". Each hash is the hex MD5 of PNR, order id, detail id
								// and refund joined by "|" with a fixed suffix.
								try {
									if (journeyType == 1) {
										cancelPnr = String.valueOf(pnrNumber);
										cancelOrderId = orderId;
										cancelOrderDetailId = orderDetailId;
										cancelRefundAmount = String
												.valueOf(refundAmount);

										onwardHash = md5(pnrNumber
												+ "|"
												+ orderId
												+ "|"
												+ orderDetailId
												+ "|"
												+ refundAmount
												+ "|CANCEL_HASH_SALT_PLACEHOLDER");

										combinedHash = onwardHash;

									}
									if (journeyType == 2) {
										if (returnTripCheckBox.isChecked()
												&& onwardTripCheckBox
														.isChecked()) {
											cancelPnr = pnrNumber + ","
													+ returnPnrNumber;
											cancelOrderId = orderId;
											cancelOrderDetailId = orderDetailId
													+ ","
													+ returnOrderDetailId;
											cancelRefundAmount = String
													.valueOf(refundAmount
															+ returnRefund);

											onwardHash = md5(pnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ orderDetailId
													+ "|"
													+ refundAmount
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											returnHash = md5(returnPnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ returnOrderDetailId
													+ "|"
													+ returnRefund
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = onwardHash + ","
													+ returnHash;

										}
										if (returnTripCheckBox.isChecked()
												&& onwardTripCheckBox
														.isChecked() == false) {
											cancelPnr = String
													.valueOf(returnPnrNumber);
											cancelOrderId = orderId;
											cancelOrderDetailId = returnOrderDetailId;
											cancelRefundAmount = String
													.valueOf(returnRefund);
											returnHash = md5(returnPnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ returnOrderDetailId
													+ "|"
													+ returnRefund
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = returnHash;
										}
										if (onwardTripCheckBox.isChecked()
												&& returnTripCheckBox
														.isChecked() == false) {
											cancelPnr = String.valueOf(pnrNumber);
											cancelOrderId = orderId;
											cancelOrderDetailId = orderDetailId;
											cancelRefundAmount = String
													.valueOf(refundAmount);

											onwardHash = md5(pnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ orderDetailId
													+ "|"
													+ refundAmount
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = onwardHash;

										}

									}
								} catch (Exception ex) {

								}
								try {
									progressDialog = new ProgressDialog(
											ConfirmCancelActivity.this);
									progressDialog.setIndeterminate(true);
									progressDialog
											.setMessage(getString(R.string.Pleasewaitticketcancel));
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								// The same envelope builder is used for every choice. For a leg
								// that is not selected, empty strings go in place of its
								// order-detail id and PNR, while orderId is always sent.
								if (returnTripCheckBox.isChecked()
										&& onwardTripCheckBox.isChecked()) {
									String request = requestBuilder
											.buildConfirmCancellationEnvelope(
													userId, orderDetailId,
													returnOrderDetailId,
													orderId, pnrNumber,
													returnPnrNumber,
													cancelRefundAmount);
									new ServiceCallTask("ConfirmCancellation")
											.execute("ConfirmCancellation",
													request);
								} else {
									if (onwardTripCheckBox.isChecked()) {
										String request = requestBuilder
												.buildConfirmCancellationEnvelope(
														userId, orderDetailId,
														"",
														orderId, pnrNumber,
														"",
														cancelRefundAmount);
										new ServiceCallTask(
												"ConfirmCancellation")
												.execute("ConfirmCancellation",
														request);
									} else if (returnTripCheckBox.isChecked()) {
										String request = requestBuilder
												.buildConfirmCancellationEnvelope(
														userId, "",
														returnOrderDetailId,
														orderId, "",
														returnPnrNumber,
														cancelRefundAmount);
										new ServiceCallTask(
												"ConfirmCancellation")
												.execute("ConfirmCancellation",
														request);
									}
								}
							}
						});

						noButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});

						dialog.show();
					} else {
						DialogUtils.showMessage(ConfirmCancelActivity.this,
								getString(R.string.validTrip));
					}
				}
			}
		});
	}

	/**
	 * Reads Status into confirmStatus and StatusMessage into statusMessage. Unlike the partial and
	 * cancellation status parsers, it does not reset the status first, so a reply without Status
	 * keeps the previous value.
	 */
	public void parseStatus(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (e != null) {
					try {
						confirmStatus = Integer.parseInt(e
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					} catch (Exception ex) {

					}

					try {
						statusMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Assigns ticketPrintData only when a TicketPrint element is present. Otherwise the field
	 * keeps its previous value, which is null before the first successful read.
	 */
	public void parseTicketPrint(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (e != null) {
					try {
						ticketPrintData = e
								.getElementsByTagName("TicketPrint").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	public void parseCancellationStatus(String responseXml, String responseTag) {
		// a reply without a Status counts as failed
		cancelStatus = "0";
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {
					try {
						// Stored as text. The policy branch compares it with "1"
						// case-insensitively.
						cancelStatus = e.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}

					try {
						statusMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Sets refundMessage and refundStatus from the StatusMessage element. The ConfirmCancellation
	 * branch shows the detailed refund text only when refundStatus is 1.
	 */
	public void parseRefundStatus(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {

					try {
						refundMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}

					try {
						// A Status that is missing or not a number leaves refundStatus at its
						// previous value, 0 unless an earlier reply set it.
						refundStatus = Integer.parseInt(e
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					} catch (Exception ex) {

					}

					try {
						e.getElementsByTagName("RefundStatus").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Reads the refund and ticket status texts from CancellationDetails. They are shown together
	 * only after a successful ConfirmCancellation.
	 */
	public void parseRefundMessages(String responseXml, String responseTag) {
		Document doc = webService.parseXml(responseXml);
		NodeList nl = doc.getElementsByTagName(responseTag);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				if (e != null) {
					try {
						refundStatusMessage = e
								.getElementsByTagName("RefundStatusMsg")
								.item(0).getTextContent();
					} catch (Exception ex) {

					}

					try {
						ticketStatusMessage = e
								.getElementsByTagName("StatusMsg").item(0)
								.getTextContent();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Builds one check box per onward seat, labelled from onwardSeatNames by the same index, so
	 * checkBoxCount must not exceed that array's length. Each box gets its own padded row inside
	 * onwardSeatRow, and a spacer view goes into onwardCheckContainer. The boxes array is replaced
	 * on each call.
	 */
	public void addOnwardSeatCheckBoxes(int checkBoxCount) {
		onwardSeatBoxes = new CheckBox[checkBoxCount];

		for (int i = 0; i < checkBoxCount; i++) {
			onwardSeatBoxes[i] = new CheckBox(ConfirmCancelActivity.this);

			LinearLayout llRowStart = new LinearLayout(
					ConfirmCancelActivity.this);
			LinearLayout.LayoutParams llRowStartLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llRowStart.setLayoutParams(llRowStartLayoutParams);
			// The params object is already attached to llRowStart and is given to the spacer view
			// below as well. Setting the height to 1 makes the spacer a one-pixel line.
			llRowStartLayoutParams.height = 1;
			LinearLayout llRow = new LinearLayout(ConfirmCancelActivity.this);
			LinearLayout.LayoutParams llRowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			llRow.setLayoutParams(llRowLayoutParams);
			llRow.setPadding(2, 2, 2, 2);

			View view = new View(ConfirmCancelActivity.this);
			view.setLayoutParams(llRowStartLayoutParams);

			onwardSeatBoxes[i]
					.setLayoutParams(new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			onwardSeatBoxes[i].setTextSize(16f);
			onwardSeatBoxes[i].setTypeface(Typeface.DEFAULT_BOLD);
			onwardSeatBoxes[i].setGravity(Gravity.LEFT);
			onwardSeatBoxes[i].setText(onwardSeatNames[i]);
			onwardSeatBoxes[i].setTextColor(Color.BLACK);
			final int index = i;
			// When a box is unticked, its text colour is set back to black. When it is ticked,
			// setChecked(true) is called on a box that is already checked, which leaves it as it
			// is.
			onwardSeatBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (onwardSeatBoxes[index].isChecked()) {
						if (onwardSeatBoxes.length > 1) {
							onwardSeatBoxes[index].setChecked(true);
						}
					} else {
						if (!onwardSeatBoxes[index].isChecked()) {
							onwardSeatBoxes[index].setTextColor(Color.BLACK);
						}
					}
				}
			});
			llRow.addView(onwardSeatBoxes[i]);

			onwardSeatRow.addView(llRow);
			onwardCheckContainer.addView(view);
		}
	}

	/**
	 * Does the same for the return leg: boxes labelled from returnSeatNames, rows in
	 * returnSeatRow, spacers in returnCheckContainer.
	 */
	public void addReturnSeatCheckBoxes(int checkBoxCount) {
		returnSeatBoxes = new CheckBox[checkBoxCount];

		for (int i = 0; i < checkBoxCount; i++) {
			returnSeatBoxes[i] = new CheckBox(ConfirmCancelActivity.this);

			LinearLayout llRowStart = new LinearLayout(
					ConfirmCancelActivity.this);
			LinearLayout.LayoutParams llRowStartLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llRowStart.setLayoutParams(llRowStartLayoutParams);
			llRowStartLayoutParams.height = 1;
			LinearLayout llRow = new LinearLayout(ConfirmCancelActivity.this);
			LinearLayout.LayoutParams llRowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			llRow.setLayoutParams(llRowLayoutParams);
			llRow.setPadding(2, 2, 2, 2);

			View view = new View(ConfirmCancelActivity.this);
			view.setLayoutParams(llRowStartLayoutParams);

			returnSeatBoxes[i]
					.setLayoutParams(new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			returnSeatBoxes[i].setTextSize(16f);
			returnSeatBoxes[i].setTypeface(Typeface.DEFAULT_BOLD);
			returnSeatBoxes[i].setGravity(Gravity.LEFT);
			returnSeatBoxes[i].setText(returnSeatNames[i]);
			returnSeatBoxes[i].setTextColor(Color.BLACK);
			final int index = i;
			returnSeatBoxes[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (returnSeatBoxes[index].isChecked()) {
								if (returnSeatBoxes.length > 1) {
									returnSeatBoxes[index].setChecked(true);
								}
							} else {
								if (!returnSeatBoxes[index].isChecked()) {
									returnSeatBoxes[index]
											.setTextColor(Color.BLACK);
								}
							}
						}
					});
			llRow.addView(returnSeatBoxes[i]);

			returnSeatRow.addView(llRow);
			returnCheckContainer.addView(view);
		}
	}

	/**
	 * Runs one SOAP call off the UI thread. params[0] is the method name and params[1] the
	 * envelope. onPostExecute runs on the UI thread and branches on methodName, so the parse
	 * methods and view updates never race with the activity.
	 */
	public class ServiceCallTask extends AsyncTask<String, Void, String> {

		String methodName;

		public ServiceCallTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected String doInBackground(String... params) {
			// The method name passed to execute overwrites the one given to the constructor. Every
			// caller passes the same name in both places.
			methodName = params[0];
			String result = webService.callService(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply is treated as a network failure. It clears any pending partial
			// confirmation and opens InternetErrorActivity, and nothing is parsed.
			if (result.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {

				}
				partialCancelPending = 0;
				Intent intent;
				intent = new Intent(ConfirmCancelActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);

			} else if (methodName.equals("ConfirmCancellation")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {

				}

				// The refund status decides the message. With status 1, both the refund and ticket
				// status texts are shown. Otherwise the server's message is shown, or a default
				// string resource when that message is empty.
				parseRefundStatus(result, "StatusMessage");
				parseRefundMessages(result, "CancellationDetails");
				if (refundStatus == 1) {
					messageText.setVisibility(View.VISIBLE);
					messageText.setText("Refund Status : " + refundStatusMessage
							+ "  \n\n Ticket Status : " + ticketStatusMessage);
				} else {
					if (refundMessage == null || refundMessage.length() <= 0) {
						refundMessage = getResources().getString(
								R.string.ticketnotcancel);
					}
					messageText.setVisibility(View.VISIBLE);
					messageText.setText(refundMessage);
				}

				// Hides every ticket field and control, so only the message remains and a second
				// cancellation cannot be started from this screen.
				termsCheckBox.setVisibility(View.GONE);
				termsText.setVisibility(View.GONE);

				pnrText.setVisibility(View.GONE);
				paxLabel.setVisibility(View.GONE);
				paxText.setVisibility(View.GONE);
				subRouteText.setVisibility(View.GONE);
				journeyDateText.setVisibility(View.GONE);
				seatNamesText.setVisibility(View.GONE);
				totalFareText.setVisibility(View.GONE);
				refundAmountText.setVisibility(View.GONE);
				pnrLabel.setVisibility(View.GONE);
				subRouteLabel.setVisibility(View.GONE);
				journeyDateLabel.setVisibility(View.GONE);
				seatNamesLabel.setVisibility(View.GONE);
				totalFareLabel.setVisibility(View.GONE);
				refundAmountLabel.setVisibility(View.GONE);

				onwardTripCheckBox.setVisibility(View.GONE);

				onwardTripButton.setVisibility(View.GONE);
				returnPnrText.setVisibility(View.GONE);
				returnPaxText.setVisibility(View.GONE);
				returnPaxLabel.setVisibility(View.GONE);
				returnSubRouteText.setVisibility(View.GONE);
				returnJourneyDateText.setVisibility(View.GONE);
				returnSeatNamesText.setVisibility(View.GONE);
				returnTotalFareText.setVisibility(View.GONE);
				returnRefundText.setVisibility(View.GONE);
				returnPnrLabel.setVisibility(View.GONE);
				returnSubRouteLabel.setVisibility(View.GONE);
				returnJourneyDateLabel.setVisibility(View.GONE);
				returnSeatNamesLabel.setVisibility(View.GONE);
				returnTotalFareLabel.setVisibility(View.GONE);
				returnRefundLabel.setVisibility(View.GONE);
				returnTripCheckBox.setVisibility(View.GONE);
				returnTripButton.setVisibility(View.GONE);
				policyButton.setVisibility(View.GONE);
				policyCloseButton.setVisibility(View.GONE);
				policyContainer.setVisibility(View.GONE);
				totalRefundLabel.setVisibility(View.GONE);
				totalRefundText.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				confirmCancelButton.setVisibility(View.GONE);
				partialCancelCheckBox.setVisibility(View.GONE);
				onwardSeatRow.setVisibility(View.GONE);
				returnSeatRow.setVisibility(View.GONE);
				seatLayout.setVisibility(View.GONE);
			} else if (methodName.equals("GetCancellationPolicy")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {

				}
				// The WebView is loaded, and policyLoaded set, only when the reply's status is
				// "1". Otherwise the server's status message is shown in an alert, and the next
				// open tries again.
				parseCancellationPolicy(result, "GetCancellationPolicy");
				parseCancellationStatus(result, "StatusMessage");
				if (cancelStatus.equalsIgnoreCase("1")) {
					policyWebView.loadData(cancellationPolicy, "text/html",
							"utf-8");
					policyLoaded = true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfirmCancelActivity.this);
					builder.setMessage(statusMessage).setTitle("Alert!!..")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}

			} else if (methodName.equals("PartialCancellationDetails")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {

				}
				// On status above 0, the per-leg refund arrays are filled and shown. On failure,
				// the server message is shown and the total is set to "0.0". The reply's array
				// order must match the request: with both legs, index 0 is onward and 1 is return,
				// and with a single leg index 0 belongs to that leg.
				parsePartialCancelStatus(result, "StatusMessage");
				if (partialStatus > 0) {
					parseCancellationDetails(result, "CancellationDetails");
					if (partialCancelCheckBox.isChecked()) {
						if (journeyType == 1) {
							onwardTripCheckBox.setChecked(true);
							if (onwardTripCheckBox.isChecked()) {
								// The server's refund text is shown as it arrives and only the
								// percentage is formatted. For example "300" with "75" shows "300(
								// 75% )".
								refundAmountText
										.setText(refundAmounts[0]
												+ "( "
												+ amountFormatDefault
														.format(Double
																.parseDouble(refundPercents[0]))
												+ "% )");
								totalRefundText.setText("" + refundAmounts[0]);
							} else {

								refundAmountText.setText("-*-");
							}

						}
						if (journeyType == 2) {
							onwardTripCheckBox.setChecked(true);
							returnTripCheckBox.setChecked(true);
							if (onwardTripCheckBox.isChecked()
									&& returnTripCheckBox.isChecked()) {
								if (selectedOnwardSeats.length() > 0
										&& selectedReturnSeats.length() > 0) {

									// Both legs are parsed as doubles and summed before
									// formatting. For example "300.5" and "200" give "500.5".
									totalRefundText
											.setText(""
													+ amountFormatDefault
															.format(Double
																	.parseDouble(refundAmounts[0])
																	+ Double.parseDouble(refundAmounts[1])));
									refundAmountText
											.setText(refundAmounts[0]
													+ "( "
													+ amountFormatDefault
															.format(Double
																	.parseDouble(refundPercents[0]))
													+ "% )");
									returnRefundText
											.setText(""
													+ refundAmounts[1]
													+ "( "
													+ amountFormatDefault
															.format(Double
																	.parseDouble(refundPercents[1]))
													+ "% )");

								} else if (selectedOnwardSeats.length() > 0) {

									totalRefundText
											.setText("" + refundAmounts[0]);
									refundAmountText
											.setText(refundAmounts[0]
													+ "( "
													+ amountFormatDefault
															.format(Double
																	.parseDouble(refundPercents[0]))
													+ "% )");
									returnRefundText
											.setText("0");

								} else if (selectedReturnSeats.length() > 0) {

									// A return-only preview has one element, so its refund is read
									// from index 0 and the onward field shows 0.
									totalRefundText
											.setText("" + refundAmounts[0]);
									refundAmountText.setText("0");
									returnRefundText
											.setText(""
													+ refundAmounts[0]
													+ "( "
													+ amountFormatDefault
															.format(Double
																	.parseDouble(refundPercents[0]))
													+ "% )");

								} else {
									totalRefundText.setText("-*-");
								}
							} else {
								Toast.makeText(
										ConfirmCancelActivity.this,
										R.string.PleasecheckOnwardandReturntrip,
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						// Outside partial mode the preview refunds are not used. The rows fall
						// back to the full-trip refunds from the extras for whichever trip boxes
						// are ticked.
						if (returnTripCheckBox.isChecked()
								&& onwardTripCheckBox.isChecked()) {
							totalRefundText.setText(""
									+ amountFormatDefault.format(returnRefund
											+ refundAmount));
							refundAmountText
									.setText(amountFormatDefault
											.format(refundAmount)
											+ (refundPercent != null && refundPercent.length() > 0 ? " ( " + amountFormatDefault
													.format(Double
															.parseDouble(refundPercent))
											+ "% )" : ""));
							returnRefundText
									.setText(amountFormatDefault
											.format(returnRefund)
											+ (returnRefundPercent != null && returnRefundPercent.length() > 0 ? "("
											+ amountFormatDefault
													.format(Double
															.parseDouble(returnRefundPercent))
											+ "%)" : ""));
						}
						if (returnTripCheckBox.isChecked()
								&& onwardTripCheckBox.isChecked() == false) {
							totalRefundText.setText(""
									+ amountFormatDefault.format(returnRefund));
							refundAmountText.setText("0");
							returnRefundText
									.setText(amountFormatDefault
											.format(returnRefund)
											+ (returnRefundPercent != null && returnRefundPercent.length() > 0 ? " ( " + amountFormatDefault
													.format(Double
															.parseDouble(returnRefundPercent))
											+ "% )" : ""));
						}
						if (onwardTripCheckBox.isChecked()
								&& returnTripCheckBox.isChecked() == false) {
							totalRefundText
									.setText(""
											+ amountFormatDefault
													.format(refundAmount));
							refundAmountText
									.setText(amountFormatDefault
											.format(refundAmount)
											+ (refundPercent != null && refundPercent.length() > 0 ? " ( " + amountFormatDefault
													.format(Double
															.parseDouble(refundPercent))
											+ "% )" : ""));
							returnRefundText.setText("0");
						}
						if (onwardTripCheckBox.isChecked() == false
								&& returnTripCheckBox.isChecked() == false) {
							totalRefundText.setText("0");
							refundAmountText.setText("0");
						}

					}

					// Reached only from the Confirm button in partial mode. The dialog's OK sends
					// PartialConfirmCancellation built from the parsed arrays, so those arrays
					// must hold the entries the preview returned.
					if (partialCancelPending == 1) {
						dialog = new Dialog(ConfirmCancelActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.exitdialog);
						dialog.setCancelable(false);

						TextView textView = (TextView) dialog
								.findViewById(R.id.txtTitle);
						textView.setText(getResources().getString(
								R.string.cancelticket));
						Button okButton = (Button) dialog
								.findViewById(R.id.btnPositive);
						Button noButton = (Button) dialog
								.findViewById(R.id.btnNegative);
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (SystemClock.elapsedRealtime()
											- lastClickTime < 1000L) {
										return;
									}
									lastClickTime = SystemClock
											.elapsedRealtime();
								} catch (Exception ex) {

								}
								dialog.cancel();
								// Cleared so that the dialog text built by
								// parseConfirmCancellation describes only this cancellation.
								dialogMessage = "";
								try {

									if (journeyType == 1) {
										cancelPnr = String.valueOf(pnrNumber);
										cancelOrderId = orderId;
										cancelOrderDetailId = orderDetailId;
										cancelRefundAmount = String
												.valueOf(refundAmount);

										onwardHash = md5(pnrNumber
												+ "|"
												+ orderId
												+ "|"
												+ orderDetailId
												+ "|"
												+ refundAmount
												+ "|CANCEL_HASH_SALT_PLACEHOLDER");

										combinedHash = onwardHash;

									}
									if (journeyType == 2) {
										if (returnTripCheckBox.isChecked()
												&& onwardTripCheckBox
														.isChecked()) {
											cancelPnr = pnrNumber + ","
													+ returnPnrNumber;
											cancelOrderId = orderId;
											cancelOrderDetailId = orderDetailId
													+ ","
													+ returnOrderDetailId;
											cancelRefundAmount = String
													.valueOf(refundAmount
															+ returnRefund);

											onwardHash = md5(pnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ orderDetailId
													+ "|"
													+ refundAmount
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											returnHash = md5(returnPnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ returnOrderDetailId
													+ "|"
													+ returnRefund
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = onwardHash + ","
													+ returnHash;

										}
										if (returnTripCheckBox.isChecked()
												&& onwardTripCheckBox
														.isChecked() == false) {
											cancelPnr = String
													.valueOf(returnPnrNumber);
											cancelOrderId = orderId;
											cancelOrderDetailId = returnOrderDetailId;
											cancelRefundAmount = String
													.valueOf(returnRefund);
											returnHash = md5(returnPnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ returnOrderDetailId
													+ "|"
													+ returnRefund
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = returnHash;
										}
										if (onwardTripCheckBox.isChecked()
												&& returnTripCheckBox
														.isChecked() == false) {
											cancelPnr = String.valueOf(pnrNumber);
											cancelOrderId = orderId;
											cancelOrderDetailId = orderDetailId;
											cancelRefundAmount = String
													.valueOf(refundAmount);

											onwardHash = md5(pnrNumber
													+ "|"
													+ orderId
													+ "|"
													+ orderDetailId
													+ "|"
													+ refundAmount
													+ "|CANCEL_HASH_SALT_PLACEHOLDER");
											combinedHash = onwardHash;

										}

									}
								} catch (Exception ex) {

								}

								if (partialCancelCheckBox.isChecked()) {
									if (selectedOnwardSeats.length() > 0
											|| selectedReturnSeats.length() > 0) {

										if (journeyType == 1) {
											try {
												progressDialog = new ProgressDialog(
														ConfirmCancelActivity.this);
												progressDialog
														.setIndeterminate(true);
												progressDialog
														.setMessage(getString(R.string.Pleasewaitticketcancel));
												progressDialog
														.setCancelable(false);
												progressDialog.show();
											} catch (Exception ex) {

											}
											// Sends the first CancellationDetails entry, which is
											// the only one for a one-way preview.
											// executeOnExecutor with THREAD_POOL_EXECUTOR runs the
											// task in parallel rather than queued behind other
											// AsyncTasks on the default serial executor.
											String request = requestBuilder
													.buildPartialConfirmCancellationEnvelope(
															custIds[0],
															orderDetailIds[0],
															orderIds[0],
															mOrderIds[0],
															refundAmounts[0],
															cancelSeatList[0],
															pnrNumbers[0]);
											new ServiceCallTask(
													"PartialConfirmCancellation")
													.executeOnExecutor(
															ServiceCallTask.THREAD_POOL_EXECUTOR,
															"PartialConfirmCancellation",
															request);

										}
										if (journeyType == 2) {
											if (selectedOnwardSeats.length() > 0
													&& selectedReturnSeats
															.length() > 0) {
												try {
													progressDialog = new ProgressDialog(
															ConfirmCancelActivity.this);
													progressDialog
															.setIndeterminate(true);
													progressDialog
															.setMessage(getString(R.string.Pleasewaitticketcancel));
													progressDialog
															.setCancelable(false);
													progressDialog.show();
												} catch (Exception ex) {

												}
												// The two-trip envelope takes entry 0 for the onward
												// leg and entry 1 for the return leg, matching the
												// order of the preview reply.
												String request = requestBuilder
														.buildPartialConfirmCancellationTwoEnvelope(
																custIds[0],
																orderDetailIds[0],
																orderIds[0],
																mOrderIds[0],
																refundAmounts[0],
																cancelSeatList[0],
																pnrNumbers[0],
																orderDetailIds[1],
																orderIds[1],
																mOrderIds[1],
																refundAmounts[1],
																cancelSeatList[1],
																pnrNumbers[1]);
												new ServiceCallTask(
														"PartialConfirmCancellation")
														.execute("PartialConfirmCancellation",
																request);
											} else if (selectedOnwardSeats
													.length() > 0) {
												try {
													progressDialog = new ProgressDialog(
															ConfirmCancelActivity.this);
													progressDialog
															.setIndeterminate(true);
													progressDialog
															.setMessage(getString(R.string.Pleasewaitticketcancel));
													progressDialog
															.setCancelable(false);
													progressDialog.show();
												} catch (Exception ex) {

												}
												String request = requestBuilder
														.buildPartialConfirmCancellationEnvelope(
																custIds[0],
																orderDetailIds[0],
																orderIds[0],
																mOrderIds[0],
																refundAmounts[0],
																cancelSeatList[0],
																pnrNumbers[0]);
												new ServiceCallTask(
														"PartialConfirmCancellation")
														.executeOnExecutor(
																ServiceCallTask.THREAD_POOL_EXECUTOR,
																"PartialConfirmCancellation",
																request);
											} else if (selectedReturnSeats
													.length() > 0) {
												try {
													progressDialog = new ProgressDialog(
															ConfirmCancelActivity.this);
													progressDialog
															.setIndeterminate(true);
													progressDialog
															.setMessage(getString(R.string.Pleasewaitticketcancel));
													progressDialog
															.setCancelable(false);
													progressDialog.show();
												} catch (Exception ex) {

												}
												// A return-only preview also has its single entry at
												// index 0, so the same arguments are sent as for the
												// onward-only case.
												String request = requestBuilder
														.buildPartialConfirmCancellationEnvelope(
																custIds[0],
																orderDetailIds[0],
																orderIds[0],
																mOrderIds[0],
																refundAmounts[0],
																cancelSeatList[0],
																pnrNumbers[0]);
												new ServiceCallTask(
														"PartialConfirmCancellation")
														.executeOnExecutor(
																ServiceCallTask.THREAD_POOL_EXECUTOR,
																"PartialConfirmCancellation",
																request);
											}
										}
									}

								}
							}
						});
						noButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								partialCancelPending = 0;
								dialog.cancel();
							}
						});
						dialog.show();

					}
				} else {
					DialogUtils.showMessage(ConfirmCancelActivity.this,
							partialStatusMessage);
					totalRefundText.setText("0.0");
				}
			} else if (methodName.equals("PartialConfirmCancellation")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {

				}
				// Status 1 with ticket data offers "View Ticket". Status 1 with an empty ticket,
				// and any other positive status, show an OK dialog that returns to journey
				// selection. A status of 0 or less only toasts the server message and leaves the
				// form in place.
				parseStatus(result, "StatusMessage");

				if (confirmStatus > 0) {
					parseConfirmCancellation(result, "ConfirmCancellation");

					parseTicketPrint(result, "TicketPrint");
					if (confirmStatus == 1) {
						// ticketPrintData must have been set by this reply or an earlier one. A
						// null value here throws instead of falling through to the empty-ticket
						// branch.
						if (ticketPrintData.length() > 0) {
							dialog = new Dialog(ConfirmCancelActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.exitdialog);
							dialog.setCancelable(false);
							TextView textView = (TextView) dialog
									.findViewById(R.id.txtTitle);
							textView.setText(dialogMessage);
							Button okButton = (Button) dialog
									.findViewById(R.id.btnPositive);
							Button noButton = (Button) dialog
									.findViewById(R.id.btnNegative);
							noButton.setVisibility(View.GONE);
							okButton.setText("View Ticket");
							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.cancel();
									Intent intent = new Intent(
											ConfirmCancelActivity.this,
											TicketPrintActivity.class);

									intent.putExtra("TicketPrint",
											ticketPrintData);
									// The ticket is stored in ticketStore as well as passed as an
									// extra before the task is cleared.
									ticketStore.setTicket(ticketPrintData);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									finish();
									startActivity(intent);
								}
							});
							dialog.show();
						} else {
							if (ticketPrintData.equals("")) {
								dialog = new Dialog(ConfirmCancelActivity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.exitdialog);
								dialog.setCancelable(false);
								TextView textView = (TextView) dialog
										.findViewById(R.id.txtTitle);
								textView.setText(dialogMessage);
								Button okButton = (Button) dialog
										.findViewById(R.id.btnPositive);
								Button noButton = (Button) dialog
										.findViewById(R.id.btnNegative);
								noButton.setVisibility(View.GONE);
								okButton.setText("Ok");
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
										Intent intent = new Intent(
												ConfirmCancelActivity.this,
												SelectJourneyActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										finish();
									}
								});
								dialog.show();
							}
						}
					} else {
						dialog = new Dialog(ConfirmCancelActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.exitdialog);
						dialog.setCancelable(false);

						TextView textView = (TextView) dialog
								.findViewById(R.id.txtTitle);
						textView.setText(dialogMessage);

						Button okButton = (Button) dialog
								.findViewById(R.id.btnPositive);
						Button noButton = (Button) dialog
								.findViewById(R.id.btnNegative);
						noButton.setVisibility(View.GONE);
						okButton.setText("OK");

						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								Intent intent = new Intent(
										ConfirmCancelActivity.this,
										SelectJourneyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						});
						dialog.show();
					}
					// A positive status other than 1 also triggers this toast.
					if (confirmStatus == 1) {
						messageText.setVisibility(View.GONE);
					} else {
						Toast.makeText(ConfirmCancelActivity.this,
								"Ticket not Cancled", Toast.LENGTH_SHORT)
								.show();
					}

					// After any positive confirmation, the seat list and every ticket field and
					// control are hidden. Only the dialog and the message view remain.
					seatLayout.setVisibility(View.GONE);
					cancelMessageText.setVisibility(View.GONE);
					termsCheckBox.setVisibility(View.GONE);
					termsText.setVisibility(View.GONE);
					pnrText.setVisibility(View.GONE);
					paxLabel.setVisibility(View.GONE);
					paxText.setVisibility(View.GONE);
					subRouteText.setVisibility(View.GONE);
					journeyDateText.setVisibility(View.GONE);
					seatNamesText.setVisibility(View.GONE);
					totalFareText.setVisibility(View.GONE);
					refundAmountText.setVisibility(View.GONE);
					pnrLabel.setVisibility(View.GONE);
					subRouteLabel.setVisibility(View.GONE);
					journeyDateLabel.setVisibility(View.GONE);
					seatNamesLabel.setVisibility(View.GONE);
					totalFareLabel.setVisibility(View.GONE);
					refundAmountLabel.setVisibility(View.GONE);

					onwardTripCheckBox.setVisibility(View.GONE);
					onwardTripButton.setVisibility(View.GONE);
					returnPnrText.setVisibility(View.GONE);
					returnPnrLabel.setVisibility(View.GONE);
					returnPaxText.setVisibility(View.GONE);
					returnPaxLabel.setVisibility(View.GONE);
					returnSubRouteText.setVisibility(View.GONE);
					returnSubRouteLabel.setVisibility(View.GONE);
					returnJourneyDateText.setVisibility(View.GONE);
					returnJourneyDateLabel.setVisibility(View.GONE);
					returnSeatNamesText.setVisibility(View.GONE);
					returnSeatNamesLabel.setVisibility(View.GONE);
					returnTotalFareText.setVisibility(View.GONE);
					returnTotalFareLabel.setVisibility(View.GONE);
					returnRefundText.setVisibility(View.GONE);
					returnRefundLabel.setVisibility(View.GONE);
					returnTripCheckBox.setVisibility(View.GONE);
					returnTripButton.setVisibility(View.GONE);
					policyButton.setVisibility(View.GONE);
					policyCloseButton.setVisibility(View.GONE);
					policyContainer.setVisibility(View.GONE);
					totalRefundLabel.setVisibility(View.GONE);
					totalRefundText.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					confirmCancelButton.setVisibility(View.GONE);
					partialCancelCheckBox.setVisibility(View.GONE);
				} else {
					Toast.makeText(ConfirmCancelActivity.this,
							"" + statusMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// Hex-encoded MD5 digest of the input; null when MD5 is unavailable
	public String md5(String s) {
		// Bytes come from getBytes with the platform default charset. Each digest byte is masked
		// to 0..255 and padded to two hex digits, for example -1 becomes "ff" and 10 becomes "0a".
		// The 16-byte digest therefore yields 32 characters.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
