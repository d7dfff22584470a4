/*
 * Looks up a booked bus ticket for cancellation and hands its details to a confirmation screen.
 * onCreate wires a form with source and destination cities, journey date, PNR, email and a terms
 * checkbox. Cities come from a local store, or from a GetSources_B2CV2 call if the store has none.
 * Every server call goes through ServiceCallTask, which sends a SOAP envelope off the UI thread
 * and then, back on it, routes the XML reply by task name to the parse methods that fill the
 * activity's fields and arrays. Those fields are read right after parsing, either to show the
 * policy in a WebView or to build the Intent for ConfirmCancelActivity.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;
import model.CityInfo;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import util.DialogUtils;

/**
 * Parse methods and the UI share plain instance fields, with no locking. This works because
 * parsing runs in onPostExecute, on the UI thread, and each field is read there straight after it
 * is filled.
 */
public class CancellationActivity extends BaseActivity {

	/**
	 * Supplies userId, which goes into every request envelope built here.
	 */
	private PreferenceStore session;
	/**
	 * Holds the source city list. Its names feed both autocomplete fields, and getSourceCityId
	 * maps a picked name back to its id for both source and destination.
	 */
	private BusDatabaseHelper cityStore;
	/**
	 * Holds the toolbar back button and title found in onCreate.
	 */
	private ToolbarViews toolbarViews = new ToolbarViews();

	/**
	 * webService does both the network call and the XML parsing. requestBuilder builds the
	 * envelope passed as the second task parameter.
	 */
	private final WebServiceClient webService = new WebServiceClient();
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

	// Integer data

	private int userId;

	/**
	 * Both ids stay 0 until a name is picked from a dropdown. The cancel handler requires both to
	 * be above 0, so text that was typed but never picked from the list is rejected with
	 * selectValidCity.
	 */
	private int sourceCityId;
	private int destinationCityId;

	/**
	 * Set from the number of CancellationDetails elements in the last reply. Only 1 and 2 lead to
	 * the confirmation screen.
	 */
	private int journeyCount;

	// String data

	private String sourceCityName;
	private String destinationCityName;

	/**
	 * dd-MM-yyyy text shown on the date button. It starts as today.
	 */
	private String journeyDateDisplay;

	/**
	 * yyyy-MM-dd value sent to the server. It is rebuilt from the button text before each details
	 * request and keeps its previous value if that text fails to parse.
	 */
	private String journeyDateApi;

	// FOR RESPONSE
	private String detailsStatus;
	/**
	 * Filled by parseDetailsStatus from the CancellationDetails reply. The message is cleared
	 * before each request, so an alert never shows the previous search's text.
	 */
	private String detailsStatusMessage;

	/**
	 * One value each for the whole reply: when several journey elements carry these tags, the last
	 * one wins.
	 */
	private String customerName;
	private String customerMobile;

	/**
	 * HTML loaded into cancelPolicyWebView. It holds nothing until the first policy reply is
	 * parsed.
	 */
	private String cancellationPolicy;
	/**
	 * Status of the policy reply. "1" means success, as checked in onPostExecute.
	 */
	private String status;
	private String statusMessage;

	/**
	 * yyyy-MM-dd dates passed as extras: the outbound date for one or two journeys, and the return
	 * date for two.
	 */
	private String returnJourneyDate;
	private String journeyDate;

	// String Array
	private String[] cityNames;
	/**
	 * Parallel arrays. Index i holds the fields of the i-th CancellationDetails element, and they
	 * are reallocated on every parse. A tag that is missing or fails to parse leaves null, 0 or
	 * 0.0 at that index. With two journeys, index 0 is sent as the outbound leg and index 1 as the
	 * return leg.
	 */
	private String[] orderDetailIds;
	private String[] orderIds;
	private String[] seatNames;
	private String[] refundPercents;
	private String[] journeyDates;
	private String[] subRoutes;
	// Integer Array
	private int[] fromCityIds;
	private int[] toCityIds;
	private int[] pnrNumbers;
	// double data
	private double[] orderAmounts;
	private double[] refundAmounts;

	/**
	 * Filled by parseCities, which only appends, and then written to cityStore.
	 */
	private List<CityInfo> cities;

	/**
	 * The two formats convert between what the date button shows and what the server expects.
	 */
	private Calendar calendar;
	private SimpleDateFormat apiDateFormat;
	private SimpleDateFormat displayDateFormat;

	// widgets
	private ArrayAdapter<String> cityAdapter;
	private AutoCompleteTextView sourceCity;
	private AutoCompleteTextView destinationCity;
	private Button journeyDateButton;
	private Button cancelButton;
	private EditText pnrInput;
	private EditText emailInput;
	private TextView termsLink;
	private CheckBox termsCheckBox;
	private Button policyButton;
	private Button policyCloseButton;
	private LinearLayout policyContainer;

	// Progress Dialog
	private ProgressDialog progressDialog;
	/**
	 * Uptime in milliseconds of the last accepted cancel tap, used to debounce the button.
	 */
	private long lastClickTime = 0;

	private SimpleDateFormat dayNameFormat;

	// Cancellation policy

	private WebView cancelPolicyWebView;
	/**
	 * Set only after a policy reply with status "1". Later opens then reuse cancellationPolicy
	 * without a new request.
	 */
	private boolean policyLoaded = false;

	/**
	 * More parallel arrays, indexed like the others and filled from SeatList, TotalPax and
	 * PNRAmount.
	 */
	private String[] seatList;
	private int[] totalPax;
	private String[] pnrAmounts;

	// CITY
	public void parseCities(String xml, String sourceName) {
		// Each city element is read with one try block per tag, so a missing or non-numeric tag
		// leaves only that field at its default. A city is kept only with an id above 0 and a
		// non-empty name. For example, <CM_CityID>x</CM_CityID> fails parseInt, the id stays 0 and
		// the city is dropped.
		Document doc = webService.parseXml(xml);
		NodeList sourceList = doc.getElementsByTagName(sourceName);
		if (sourceList.getLength() > 0) {
			// The loop also visits index getLength(). NodeList.item returns null for an index out
			// of range, and the null check below skips it.
			for (int i = 0; i <= sourceList.getLength(); i++) {
				Element sourceNode = (Element) sourceList.item(i);
				if (sourceNode != null) {
					CityInfo sourceCities = new CityInfo();
					try {
						sourceCities.cityId = Integer.parseInt(sourceNode
								.getElementsByTagName("CM_CityID").item(0)
								.getTextContent());
					} catch (Exception e) {
					}
					try {
						sourceCities.cityName = sourceNode
								.getElementsByTagName("CM_CityName").item(0)
								.getTextContent();
					} catch (Exception e) {
					}

					try {
						if ((sourceCities.cityId > 0)
								&& (null != sourceCities.cityName && sourceCities.cityName
										.length() > 0))
							cities.add(sourceCities);
					} catch (Exception e) {
					}

				}
			}
		}
	}

	// GetCancellationPolicy
	public void parseCancellationPolicy(String xml, String policyTag) {
		// Each matching element overwrites cancellationPolicy, so the last one wins. If no element
		// has a CancellationPolicy tag, the previous text stays.
		Document doc = webService.parseXml(xml);
		NodeList sourceList = doc.getElementsByTagName(policyTag);
		if (sourceList.getLength() > 0) {
			for (int i = 0; i <= sourceList.getLength(); i++) {
				Element sourceNode = (Element) sourceList.item(i);
				if (sourceNode != null) {
					try {
						cancellationPolicy = sourceNode
								.getElementsByTagName("CancellationPolicy").item(0).getTextContent();
					} catch (Exception e) {
					}
				}

			}
		}

	}

	// STATUS of the cancellation details request
	public void parseDetailsStatus(String xml, String detailsStatusTag) {
		// a reply without a Status counts as failed, not as the last search's status
		detailsStatus = "0";
		// Unlike detailsStatus, detailsStatusMessage is not reset here. It relies on the cancel
		// handler clearing it before the request.
		Document doc = webService.parseXml(xml);
		NodeList sourceList = doc.getElementsByTagName(detailsStatusTag);
		if (sourceList.getLength() > 0) {
			for (int i = 0; i <= sourceList.getLength(); i++) {
				Element sourceNode = (Element) sourceList.item(i);
				if (sourceNode != null) {

					try {
						detailsStatus = sourceNode
								.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						detailsStatusMessage = sourceNode
								.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
					}

				}
			}
		}

	}

	// STATUS
	public void parseStatus(String xml, String statusTag) {
		// a reply without a Status counts as failed
		status = "0";
		// statusMessage is not reset, so a reply without StatusMessage leaves the previous message
		// for the alert.
		Document doc = webService.parseXml(xml);
		NodeList sourceList = doc.getElementsByTagName(statusTag);
		if (sourceList.getLength() > 0) {
			for (int i = 0; i <= sourceList.getLength(); i++) {
				Element sourceNode = (Element) sourceList.item(i);
				if (sourceNode != null) {

					try {
						status = sourceNode
								.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						statusMessage = sourceNode
								.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
					}

				}
			}
		}

	}

	public void parseCancellationDetails(String xml,
			String cancellationDetailsTag) {
		// Every array is sized to the number of matching elements before any is filled. A reply
		// with none leaves all arrays empty, and journeyCount later becomes 0.
		Document doc = webService.parseXml(xml);
		NodeList sourceList = doc
				.getElementsByTagName(cancellationDetailsTag);
		fromCityIds = new int[sourceList.getLength()];
		toCityIds = new int[sourceList.getLength()];
		subRoutes = new String[sourceList.getLength()];
		pnrNumbers = new int[sourceList.getLength()];
		orderDetailIds = new String[sourceList.getLength()];
		orderIds = new String[sourceList.getLength()];
		orderAmounts = new double[sourceList.getLength()];
		refundAmounts = new double[sourceList.getLength()];
		seatNames = new String[sourceList.getLength()];
		refundPercents = new String[sourceList.getLength()];
		journeyDates = new String[sourceList.getLength()];

		seatList = new String[sourceList.getLength()];
		totalPax = new int[sourceList.getLength()];

		pnrAmounts = new String[sourceList.getLength()];

		if (sourceList.getLength() > 0) {
			for (int i = 0; i <= sourceList.getLength(); i++) {
				Element sourceNode = (Element) sourceList.item(i);
				if (sourceNode != null) {

					try {
						// Each tag sits in its own try block, so one bad value only blanks that
						// index of that array and the rest of the element is still read.
						fromCityIds[i] = Integer.parseInt(sourceNode
								.getElementsByTagName("FromCityId").item(0)
								.getTextContent());
					} catch (Exception e) {
					}
					try {
						toCityIds[i] = Integer.parseInt(sourceNode
								.getElementsByTagName("ToCityId").item(0)
								.getTextContent());
					} catch (Exception e) {
					}
					try {
						subRoutes[i] = sourceNode
								.getElementsByTagName("SubRoute").item(0)
								.getTextContent();
					} catch (Exception e) {
					}

					try {
						pnrNumbers[i] = Integer.parseInt(sourceNode
								.getElementsByTagName("PNRNo").item(0)
								.getTextContent());

					} catch (Exception e) {
					}

					try {
						orderDetailIds[i] = sourceNode
								.getElementsByTagName("OrderDetailID").item(0)
								.getTextContent();
					} catch (Exception e) {
					}

					try {
						orderIds[i] = sourceNode
								.getElementsByTagName("M_OrderID").item(0)
								.getTextContent();
					} catch (Exception e) {
					}
					try {
						orderAmounts[i] = Double.parseDouble(sourceNode
								.getElementsByTagName("OrderAmount").item(0)
								.getTextContent());
					} catch (Exception e) {
					}
					try {
						refundAmounts[i] = Double.parseDouble(sourceNode
								.getElementsByTagName("RefundAmount").item(0)
								.getTextContent());
					} catch (Exception e) {
					}
					try {
						seatNames[i] = sourceNode
								.getElementsByTagName("SeatNames").item(0)
								.getTextContent();
					} catch (Exception e) {
					}

					try {
						refundPercents[i] = sourceNode
								.getElementsByTagName("RefundPer").item(0)
								.getTextContent();
					} catch (Exception e) {
					}
					try {
						journeyDates[i] = sourceNode
								.getElementsByTagName("JourneyDate").item(0)
								.getTextContent();
					} catch (Exception e) {
					}
					// Customer name and mobile are scalars that each element overwrites, so with
					// two journeys the return leg's values are the ones sent.
					try {
						customerName = sourceNode
								.getElementsByTagName("CustName").item(0)
								.getTextContent();
					} catch (Exception e) {
					}
					try {
						customerMobile = sourceNode
								.getElementsByTagName("CustMobile").item(0)
								.getTextContent();
					} catch (Exception e) {
					}

					// Unlike the other tags, a missing SeatList or PNRAmount logs a stack trace.
					// The array slot still stays null.
					try {
						seatList[i] = sourceNode
								.getElementsByTagName("SeatList").item(0)
								.getTextContent();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						pnrAmounts[i] = sourceNode
								.getElementsByTagName("PNRAmount").item(0)
								.getTextContent();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						totalPax[i] = Integer.parseInt(sourceNode
								.getElementsByTagName("TotalPax").item(0)
								.getTextContent());
					} catch (Exception e) {
					}

				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes first, then plays the exit animation. If the transition fails, the exception is
		// swallowed and the activity still closes.
		finish();
		try {
			ActivityTransitions.applyExitTransition(CancellationActivity.this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates this screen's layout into contentContainer, which this class does not declare
		// and gets from BaseActivity.
		inflater.inflate(R.layout.activity_cancellation, contentContainer, true);

		// Sets the default uncaught-exception handler for every thread in the process, replacing
		// whichever one was set before.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"CancellationActivity"));

		toolbarViews.backButton = ((ImageButton) findViewById(R.id.ib_menuButton));
		toolbarViews.backButton.setImageResource(R.drawable.ic_action_back);
		// The toolbar button is reused as a back arrow that finishes with a slide animation, not
		// through onBackPressed's transition.
		toolbarViews.backButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				CancellationActivity.this.finish();
				try {
					 CancellationActivity.this.overridePendingTransition(R.anim.slide_right,
					 R.anim.slide_left);
				} catch (Exception e) {
				}
			}
		});
		toolbarViews.titleText = ((TextView) findViewById(R.id.txtTitle));
		toolbarViews.titleText.setText(this
				.getString(R.string.CancellationTitle));

		session = new PreferenceStore(this);
		cityStore = new BusDatabaseHelper(getApplicationContext());
		cities = new ArrayList<CityInfo>();
		userId = session.getUserId();
		journeyDateButton = (Button) this.findViewById(R.id.et_journeyD);
		pnrInput = (EditText) this.findViewById(R.id.et_Pay_PNR);
		emailInput = (EditText) this.findViewById(R.id.et_email);
		sourceCity = (AutoCompleteTextView) this
				.findViewById(R.id.actv_SourceCity_Cancel);
		destinationCity = (AutoCompleteTextView) this
				.findViewById(R.id.actv_DestiCity_Cancel);
		cancelButton = (Button) this.findViewById(R.id.btn_CancelDetails);
		termsCheckBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_cancel);

		policyButton = (Button) this.findViewById(R.id.btn_cancelpolicy);
		policyCloseButton = (Button) this
				.findViewById(R.id.btn_cancelpolicy_close);
		policyContainer = (LinearLayout) findViewById(R.id.bTextcancel);
		// The WebView is created in code rather than taken from the layout. It is attached to
		// policyContainer when the policy opens and detached when it closes.
		cancelPolicyWebView = new WebView(this);

		termsLink = (TextView)findViewById(R.id.btn_Pay_Terms_Cancel);
		
		 termsLink.setOnClickListener(new View.OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	Intent intent = new Intent(CancellationActivity.this, TermsConditionActivity.class);
					startActivity(intent);
		        }
		    }); 

		// GETTING CURRENT DATE===============
		calendar = Calendar.getInstance();
		apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		displayDateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());

		// Both date strings start from the same Calendar instant, so the API and display values
		// describe the same day.
		journeyDateApi = apiDateFormat.format(calendar.getTime());
		journeyDateDisplay = displayDateFormat.format(calendar.getTime());
		// JOURNEY DATE BUTTON SHOW CURRENT DATE===============
		journeyDateButton.setText(journeyDateDisplay);

		policyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				policyContainer.setVisibility(View.VISIBLE);
				policyButton.setVisibility(View.GONE);
				policyCloseButton.setVisibility(View.VISIBLE);
				cancelPolicyWebView.setVerticalScrollBarEnabled(true);
				// The close handler's removeAllViews detaches the WebView. Without that, adding it
				// again on the next open would fail, because a view that already has a parent
				// cannot be added again.
				policyContainer.addView(cancelPolicyWebView);
				// fetch the policy only once
				if (!policyLoaded) {
					try {
						progressDialog = new ProgressDialog(CancellationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.pdcancleLoading));
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception e) {
					}
		 			// The request runs asynchronously, so the loadData below still shows whatever
		 			// cancellationPolicy holds at that moment. The fetched text is loaded in
		 			// onPostExecute.
		 			new ServiceCallTask(
							"GetCancellationPolicy")
							.execute(new String[] {
									"GetCancellationPolicy",
									requestBuilder
											.buildCancellationPolicyEnvelope(userId) });

				}
				cancelPolicyWebView.loadData(cancellationPolicy, "text/html",
						"utf-8");

			}
		});

		policyCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the container and swapping the buttons back returns the screen to the
				// state the policy button expects on its next tap.
				policyContainer.removeAllViews();
				policyContainer.setVisibility(View.GONE);
				policyButton.setVisibility(View.VISIBLE);
				policyCloseButton.setVisibility(View.GONE);
			}
		});

		// LOAD CITIES, FROM THE SERVER IF NONE ARE STORED===============
		cityNames = cityStore.getSourceCityNames();

		// With no stored cities, the adapter is created later in onPostExecute once the
		// GetSources_B2CV2 reply has been saved. Until then neither field offers suggestions.
		if (cityNames.length <= 0) {
			try {
				progressDialog = new ProgressDialog(CancellationActivity.this);
				progressDialog.setIndeterminate(true);

				progressDialog.setMessage(getString(R.string.pdLoadingCity));
				progressDialog.show();
			} catch (Exception e) {
			}

			new ServiceCallTask("GetSources_B2CV2").execute(new String[] {
					"GetSources_B2CV2",
					requestBuilder.buildSourcesEnvelope(userId) });

		} else {
			// Only the source field gets the adapter here. The destination field receives it once
			// a source is picked.
			cityAdapter = new ArrayAdapter<String>(getApplicationContext(),
					R.layout.autocomplete_items, cityNames);

			sourceCity.setAdapter(cityAdapter);
		}

		// SET DESTINATION ON DESTINATION CITY WHEN SELECT SOURCE CITY
		// =====================================

		sourceCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The typed text is compared exactly against every stored name with no break, so
				// if two names are equal the last one decides sourceCityId.
				for (int i = 0; i < cityNames.length; ++i) {
					if (cityNames[i].equals(sourceCity.getText().toString())) {
						sourceCityName = cityNames[i];
						sourceCityId = cityStore.getSourceCityId(sourceCityName);
					}
				}

				// The destination reuses the same name list, so any stored city can be chosen as
				// the destination, including the source itself.
				destinationCity.setAdapter(cityAdapter);
				destinationCity.requestFocus();

			}
		});

		// FIND DESTINATION ID
		// =====================================
		destinationCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Destination ids come from the same source-city lookup, because both fields share
				// one city list. The loop stops at the first match.
				for (int i = 0; i < cityNames.length; ++i) {
					if (cityNames[i].equals(destinationCity.getText()
							.toString())) {
						destinationCityName = cityNames[i];
						destinationCityId = cityStore
								.getSourceCityId(destinationCityName);
						break;

					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard once both cities are chosen, using the source field's window
				// token, since both fields share the same window.
				imm.hideSoftInputFromWindow(sourceCity.getWindowToken(), 0);
			}
		});

		journeyDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker writes its result straight into the date button. The cancel handler
				// re-reads that text, so no field is updated here.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(CancellationActivity.this.getFragmentManager(),
						getString(R.string.datePicker));
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ignore repeated taps within one second
				try {
					// Taps less than 1000 ms apart are dropped. For example, with taps at 5000 and
					// 5600 ms of uptime, the second returns here and lastClickTime stays 5000.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
				} catch (Exception e) {
				}
				// Checks run in this order: terms accepted, PNR and email both non-empty, email
				// shape valid, both city ids set. Only the first failing check shows a message.
				if (!termsCheckBox.isChecked()) {
					DialogUtils
							.showMessage(CancellationActivity.this,
									getString(R.string.agreeTandC));
				} else {

					String checkPnrNo = pnrInput.getText().toString();
					String checkEmail = emailInput.getText().toString();
					if (checkPnrNo.length() > 0 && checkEmail.length() > 0) {

						if (!emailInput.getText()
								.toString()
								.matches(
										"[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
							DialogUtils.showMessage(CancellationActivity.this,
									getString(R.string.ValidMail));

						}

						else {

							if (sourceCityId > 0 && destinationCityId > 0) {

								detailsStatusMessage = "";

								// GETTING DATE IN API FORMATE=================
								try {
									// Converts the button's dd-MM-yyyy text to yyyy-MM-dd. On
									// failure the exception is swallowed and the previous
									// journeyDateApi is sent.
									Date date = displayDateFormat.parse(journeyDateButton
											.getText().toString());
									journeyDateApi = apiDateFormat.format(date);
								} catch (Exception e) {

								}

								try {
									progressDialog = new ProgressDialog(CancellationActivity.this);
									progressDialog.setIndeterminate(true);
									progressDialog.setMessage(getString(R.string.pdcancleLoading));
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception e) {

								}
								// Arguments go in the order the builder takes them: user id,
								// email, source id, API date, PNR text, destination id.
								new ServiceCallTask("CancellationDetails")
										.execute(new String[] {
												"CancellationDetails",
												requestBuilder
														.buildCancellationDetailsEnvelope(
																userId,
																emailInput
																		.getText()
																		.toString(),
																sourceCityId,
																journeyDateApi,
																pnrInput
																		.getText()
																		.toString(),
																destinationCityId) });

							} else {
								DialogUtils
										.showMessage(CancellationActivity.this,
												getString(R.string.selectValidCity));
							}

						}
					} else {
						DialogUtils
								.showMessage(CancellationActivity.this,
										getString(R.string.FillDetails));
					}
				}
			}
		});

	}

	/**
	 * Static so the framework can recreate the fragment without an activity instance. It reaches
	 * the date button through getActivity by view id.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current date as the default date in the picker
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);

			// Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so no
			// adjustment is needed here.
			int month = calendar.get(Calendar.MONTH);

			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePicker = null;
			try {
				datePicker = new DatePickerDialog(getActivity(),
						R.style.DateDialogTheme, this, year, month, day);

				// Sets the earliest selectable day to the present moment, so the picker itself
				// greys out past days.
				datePicker.getDatePicker().setMinDate(
						System.currentTimeMillis());
			} catch (Exception e) {
			}

			return datePicker;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			final Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

			// As a second check, a chosen day earlier than today in the current month and year is
			// rejected with invalid_date and the button is left unchanged. The +1 on both sides
			// cancels out, so this is a plain month comparison.
			if (year == currentYear && (month + 1) == (currentMonth + 1)
					&& day < currentDay) {
				DialogUtils.showMessage(getActivity(),
						getString(R.string.invalid_date));
				return;
			}
			Button journeyDateButton = (Button) getActivity().findViewById(
					R.id.et_journeyD);
			// Builds an unpadded string such as 5-3-Y from day 5 and month index 2. The parse and
			// format below turn it into the padded 05-03-Y that the cancel handler parses.
			StringBuilder dateBuilder = new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year);
			SimpleDateFormat displayDateFormat = new SimpleDateFormat(
					"dd-MM-yyyy", Locale.getDefault());
			Date date = null;
			try {
				date = displayDateFormat.parse(dateBuilder.toString());
			} catch (Exception e) {
			}

			journeyDateButton.setText(displayDateFormat.format(date));

		}
	}

	public class ServiceCallTask extends AsyncTask<String, Void, String> {
		String taskName;

		/**
		 * The tag given here is replaced in doInBackground by params[0]. Every caller passes the
		 * same string in both places.
		 */
		public ServiceCallTask(String tag) {
			this.taskName = tag;
		}

		@Override
		protected String doInBackground(String... params) {
			taskName = params[0];
			// Runs on a background thread. onPostExecute treats an empty reply as a network
			// failure.
			String respString = webService.callService(params[0], params[1]);
			return respString;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply closes the progress dialog and opens InternetErrorActivity, whichever
			// request it was.
			if (result.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

				Intent intent = new Intent(CancellationActivity.this,
						InternetErrorActivity.class);
				startActivity(intent);
			} else {
				// The reply is parsed into cities and saved, then the names are read back from the
				// store, so both dropdowns show what the store holds rather than the raw reply.
				if (taskName.equals("GetSources_B2CV2")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					parseCities(result, "ITSSources");
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					cityStore.saveSourceCities(cities);
					cityNames = cityStore.getSourceCityNames();
					cityAdapter = new ArrayAdapter<String>(
							CancellationActivity.this,
							R.layout.autocomplete_items, cityNames);
					sourceCity.setAdapter(cityAdapter);
					destinationCity.setAdapter(cityAdapter);
					// Moves the cursor to the end of any text typed while the cities were loading.
					sourceCity.setSelection(sourceCity.getText().length());
					destinationCity.setSelection(destinationCity.getText()
							.length());
				} else if (taskName.equals("GetCancellationPolicy")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}

					// The policy text is read from GetCancellationPolicy elements and the status
					// from StatusMessage elements of the same reply.
					parseCancellationPolicy(result, "GetCancellationPolicy");
					parseStatus(result, "StatusMessage");

					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}

					// policyLoaded becomes true only on status "1", so a failed fetch is tried
					// again on the next open.
					if (status.equalsIgnoreCase("1")) {

						// Reloads the WebView, because the open handler already called loadData
						// before this reply arrived.
						cancelPolicyWebView.loadData(cancellationPolicy,
								"text/html", "utf-8");
						policyLoaded = true;
					} else {
						// On failure, the server's message is shown in a modal alert that can only
						// be closed with OK.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CancellationActivity.this);
						builder.setMessage(statusMessage)
						.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}

				} else if (taskName.equals("CancellationDetails")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// Status is parsed after the details. A reply holding journeys but reporting
					// status "0" still fills the arrays, yet only shows the alert.
					parseCancellationDetails(result,
							"CancellationDetails");
					parseDetailsStatus(result, "StatusMessage");

					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// Any status other than "0" counts as success, including a value the server
					// sends empty. A reply without the Status tag counts as "0".
					if (!detailsStatus.equalsIgnoreCase("0")) {
						// journeyCount ends as pnrNumbers.length when there is at least one
						// element and stays 0 when there are none. For example, two elements give
						// 2.
						journeyCount = 0;
						for (int k = 0; k < pnrNumbers.length; k++) {
							journeyCount = pnrNumbers.length;
						}

						dayNameFormat = new SimpleDateFormat("EEEE",
								Locale.getDefault());
						apiDateFormat = new SimpleDateFormat("yyyy-MM-dd",
								Locale.getDefault());
						SimpleDateFormat formattedate;

						try {

							// Parsing with yyyy-MM-dd and formatting again pads the fields, so
							// Y-3-5 becomes Y-03-05. SimpleDateFormat.parse reads only the leading
							// part it needs, so any text after the day is dropped.
							formattedate = new SimpleDateFormat("yyyy-MM-dd",
									Locale.getDefault());

							if (journeyCount == 1) {

								Date date = apiDateFormat
										.parse(journeyDates[0]);

								journeyDate = formattedate
										.format(date);

							}

							if (journeyCount == 2) {
								Date date = apiDateFormat
										.parse(journeyDates[0]);
								Date returnDate = apiDateFormat
										.parse(journeyDates[1]);
								journeyDate = formattedate
										.format(date);
								returnJourneyDate = formattedate
										.format(returnDate);

							}

						} catch (ParseException e) {
							// If a date fails to parse, journeyDate and returnJourneyDate keep the
							// values from the previous search, and the extras below carry those.
							e.printStackTrace();
						}

						// One journey sends index 0 of each array plus the customer fields.
						// FromActivity tells ConfirmCancelActivity which screen started it.
						if (journeyCount == 1) {

							Intent i = new Intent(
									CancellationActivity.this,
									ConfirmCancelActivity.class);

							i.putExtra("OrderDetailID", orderDetailIds[0]);
							i.putExtra("OrderID", orderIds[0]);
							i.putExtra("OrderAmount", orderAmounts[0]);
							i.putExtra("RefundAmount", refundAmounts[0]);
							i.putExtra("SeatNames", seatNames[0]);
							i.putExtra("journeyDate", journeyDate);
							i.putExtra("subRoute", subRoutes[0]);
							i.putExtra("PNRNo", pnrNumbers[0]);
							i.putExtra("RefundPer", refundPercents[0]);
							i.putExtra("CustName", customerName);
							i.putExtra("CustMobile", customerMobile);
							i.putExtra("sel_SourceCityID", fromCityIds[0]);
							i.putExtra("sel_DestinationCityID", toCityIds[0]);
							i.putExtra("FromActivity", "CancellationActivity");
							i.putExtra("NojourneyType", journeyCount);
				
							i.putExtra("et_email", emailInput.getText().toString());
							i.putExtra("et_Pay_PNR", pnrInput.getText().toString());
							i.putExtra("ITS_SeatString11", seatList[0]);
							i.putExtra("PNRAmount", pnrAmounts[0]);
							i.putExtra("TotalPax", totalPax[0]);
							startActivity(i);
							try {
								 ActivityTransitions.applyTransition(CancellationActivity.this);

							} catch (Exception e) {
							}

						}

						// Two journeys send index 0 under the plain keys and index 1 under r_
						// keys. Seat strings use ITS_SeatString0 and 1 here instead of the
						// ITS_SeatString11 key used for a single journey.
						if (journeyCount == 2) {

							Intent i = new Intent(
									CancellationActivity.this,
									ConfirmCancelActivity.class);


							i.putExtra("OrderDetailID", orderDetailIds[0]);
							i.putExtra("OrderID", orderIds[0]);
							i.putExtra("OrderAmount", orderAmounts[0]);
							i.putExtra("RefundAmount", refundAmounts[0]);
							i.putExtra("SeatNames", seatNames[0]);
							i.putExtra("journeyDate", journeyDate);
							i.putExtra("subRoute", subRoutes[0]);
							i.putExtra("PNRNo", pnrNumbers[0]);
							i.putExtra("RefundPer", refundPercents[0]);
							i.putExtra("CustName", customerName);
							i.putExtra("CustMobile", customerMobile);
							i.putExtra("sel_SourceCityID", fromCityIds[0]);
							i.putExtra("sel_DestinationCityID", toCityIds[0]);
							i.putExtra("FromActivity", "CancellationActivity");
							i.putExtra("NojourneyType", journeyCount);

							// return journey
							i.putExtra("r_OrderDetailID", orderDetailIds[1]);
							i.putExtra("r_OrderID", orderIds[1]);
							i.putExtra("r_OrderAmount", orderAmounts[1]);
							i.putExtra("r_RefundAmount", refundAmounts[1]);
							i.putExtra("r_SeatNames", seatNames[1]);
							i.putExtra("r_journeyDate", returnJourneyDate);
							i.putExtra("r_subRoute", subRoutes[1]);
							i.putExtra("r_PNRNo", pnrNumbers[1]);
							i.putExtra("r_RefundPer", refundPercents[1]);
							i.putExtra("r_sel_SourceCityID", fromCityIds[1]);
							i.putExtra("r_sel_DestinationCityID", toCityIds[1]);

							i.putExtra("et_email", emailInput.getText().toString());
							i.putExtra("et_Pay_PNR", pnrInput.getText().toString());
							i.putExtra("ITS_SeatString0", seatList[0]);
							i.putExtra("ITS_SeatString1", seatList[1]);
							i.putExtra("PNRAmount", pnrAmounts[0]);
						    i.putExtra("PNRAmount1", pnrAmounts[1]);
						    i.putExtra("TotalPax", totalPax[0]);
						    i.putExtra("r_TotalPax",totalPax[1] );
							startActivity(i);
							try {
								 ActivityTransitions.applyTransition(CancellationActivity.this);

							} catch (Exception e) {
							}
						}
					} else {
						// Only a Status of "0", or a missing one, reaches this alert. A success
						// with zero or more than two journeys just closes the dialog and shows
						// nothing.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CancellationActivity.this);
						builder.setMessage(detailsStatusMessage)
						.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		}
	}
}
