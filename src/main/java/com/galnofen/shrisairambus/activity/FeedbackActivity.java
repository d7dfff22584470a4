/*
 * Collects a feedback form (name, phone, email, comment, subject and type), checks it on submit
 * and sends it to a SOAP service in the background. onCreate fills the contact fields from stored
 * registration data and shows the app version. The two spinner listeners turn the chosen labels
 * into numeric codes kept in fields. The submit click builds an envelope from those fields and the
 * comment, shows a blocking progress dialog and starts ServerRequestTask. Its onPostExecute
 * dismisses the dialog and either opens an error screen or shows the status message read by
 * parseStatusMessage in a one-button dialog that closes this screen.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import base.BaseActivity;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import util.DialogUtils;

public class FeedbackActivity extends BaseActivity {
	/**
	 * This extra BaseActivity instance only holds the header views found in onCreate; its
	 * menuButton and titleView fields point at this screen's own views.
	 */
	private BaseActivity header = new BaseActivity();
	private PreferenceStore prefs;
	private ProgressDialog pDialog;
	private final SoapRequestBuilder builder = new SoapRequestBuilder();
	private final WebServiceClient client = new WebServiceClient();

	/**
	 * statusMessage is cleared before each submission and filled by parseStatusMessage; it becomes
	 * the text of the result dialog.
	 */
	private String statusMessage, selSubject, selType;
	private Dialog dlgExitConform;
	private String detail_individualFeedback;
	private int id;
	private EditText fb_et_name, fb_et_phone, fb_et_email, fb_et_comment;
	private Spinner sp_feedbackType, sp_subject;
	private Button btn_submit_Feedback;
	private String androidid = "", versionName, versionCode, current_app_version,
			fb_message;

	private TextView tv_currentVersion;
	/**
	 * Numeric codes put into the envelope; they stay 0 until a spinner reports a selection, after
	 * which the listeners keep them in 1–5 (subject) and 1–4 (type).
	 */
	private int slectedSubjectlist = 0, selectedFeedbackType = 0;

	public final String[] FeedbackType = { "Suggestions", "Complaints",
			"Inquiry", "Compliments" };
	public final String[] Subjectlist = { "Bus Service", "Web Site", "Schedule",
			"Mobile Site", "Android Application" };
	private ArrayAdapter<String> adapter_FeedbackType;
	private ArrayAdapter<String> adapter_Subjectlist;

	private ImageView ivSubSpinner, ivTypeSpinner;

	@Override
	@SuppressLint("InlinedApi")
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

		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_feedback, this.contentContainer, true);
		// This replaces the process-wide default handler, so it stays in force for every thread
		// after this screen closes, until another screen installs its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"FeedbackActivity"));
		header.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		header.menuButton.setImageResource(R.drawable.ic_action_back);

		header.menuButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				FeedbackActivity.this.finish();
				try {
					ActivityTransitions.applyExitTransition(FeedbackActivity.this);
				} catch (Exception e) {
				}
			}
		});
		header.titleView = (TextView) findViewById(R.id.txtTitle);
		header.titleView.setText(getString(R.string.feedbackTitle));

		new BusDatabaseHelper(this);

		prefs = new PreferenceStore(FeedbackActivity.this);

		ivSubSpinner = (ImageView) findViewById(R.id.ivSubSpinner);
		ivSubSpinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the arrow image opens the subject spinner's drop-down, as if the spinner
				// itself were tapped.
				sp_subject.performClick();
			}
		});

		ivTypeSpinner = (ImageView) findViewById(R.id.ivTypeSpinner);
		ivTypeSpinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sp_feedbackType.performClick();
			}
		});
		prefs.getActivityPrefsSummary().split(",");

		if (SplashScreen.deviceId == null) {
			androidid = "";
		} else {
			androidid = SplashScreen.deviceId;
		}

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pinfo.versionName;
			// versionCode is an int here and is turned into text by string concatenation.
			versionCode = pinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		id = prefs.getUserId();

		// For example name "2.1" and code 14 give "2.1(14)"; if the package lookup failed, both
		// are still null and the text reads "null(null)".
		current_app_version = versionName + "(" + versionCode + ")";

		tv_currentVersion = (TextView) findViewById(R.id.tv_currentVersion);
		sp_feedbackType = (Spinner) findViewById(R.id.sp_feedbackType);
		sp_subject = (Spinner) findViewById(R.id.sp_subject);
		fb_et_name = (EditText) findViewById(R.id.fb_et_name);
		fb_et_phone = (EditText) findViewById(R.id.fb_et_phone);
		fb_et_email = (EditText) findViewById(R.id.fb_et_email);
		fb_et_comment = (EditText) findViewById(R.id.fb_et_comment);

		btn_submit_Feedback = (Button) findViewById(R.id.btn_submit_Feedback);

		tv_currentVersion.setText(current_app_version);
		// The fields are prefilled from stored registration details; the user may edit them before
		// submitting, and the edited text is what gets sent.
		fb_et_phone.setText(prefs.getRegPhone());
		fb_et_name.setText(prefs.getRegName());
		fb_et_email.setText(prefs.getRegEmail());

		adapter_FeedbackType = new ArrayAdapter<String>(FeedbackActivity.this
				.getApplicationContext(), R.layout.feedback_item, FeedbackType);
		adapter_FeedbackType
				.setDropDownViewResource(R.layout.autocomplete_items);
		sp_feedbackType.setAdapter(adapter_FeedbackType);

		sp_feedbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				selType = adapter_FeedbackType.getItem(position);

				// For example "Complaints" gives 2. The adapter only holds these four labels, so
				// the spinner never reaches the final else.
				if (selType.equalsIgnoreCase("Suggestions")) {
					selectedFeedbackType = 1;
				} else if (selType.equalsIgnoreCase("Complaints")) {
					selectedFeedbackType = 2;
				} else if (selType.equalsIgnoreCase("Inquiry")) {
					selectedFeedbackType = 3;
				} else if (selType.equalsIgnoreCase("Compliments")) {
					selectedFeedbackType = 4;
				} else {
					selectedFeedbackType = 0;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		adapter_Subjectlist = new ArrayAdapter<String>(FeedbackActivity.this
				.getApplicationContext(), R.layout.feedback_item, Subjectlist);
		adapter_Subjectlist
				.setDropDownViewResource(R.layout.autocomplete_items);
		sp_subject.setAdapter(adapter_Subjectlist);

		sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				selSubject = adapter_Subjectlist.getItem(position);

				// For example "Schedule" gives 3; as with the type spinner, every label in
				// Subjectlist has its own nonzero code.
				if (selSubject.equalsIgnoreCase("Bus Service")) {
					slectedSubjectlist = 1;
				} else if (selSubject.equalsIgnoreCase("Web Site")) {
					slectedSubjectlist = 2;
				} else if (selSubject.equalsIgnoreCase("Schedule")) {
					slectedSubjectlist = 3;
				} else if (selSubject.equalsIgnoreCase("Mobile Site")) {
					slectedSubjectlist = 4;
				} else if (selSubject.equalsIgnoreCase("Android Application")) {
					slectedSubjectlist = 5;
				} else {
					slectedSubjectlist = 0;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Let the comment box scroll on its own while it is being touched
		fb_et_comment.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.fb_et_comment) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Masking with ACTION_MASK removes the pointer-index bits, so the lift is
					// recognised during multi-touch too. Interception is handed back when the
					// finger lifts, so the outer view scrolls again. Returning false lets the
					// EditText handle every event itself.
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
				}
				return false;
			}
		});

		btn_submit_Feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure, each with its own
				// message: a required field is empty, then the phone, then the email, then an
				// empty comment.
				if (fb_et_name.getText().toString().length() > 0
						&& fb_et_phone.getText().toString().length() > 0
						&& fb_et_email.getText().toString().length() > 0) {
					// The phone must be exactly ten digits: "9876543210" passes, while
					// "+919876543210" and "98765 43210" fail.
					if (fb_et_phone.getText().toString().matches("^[0-9]{10}$")) {
						if (fb_et_email
								.getText()
								.toString()
								.matches(
										"[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
							if (fb_et_comment.getText().toString().length() > 0) {
								fb_message = fb_et_comment.getText().toString();
								// The comment is sent as three lines, with the device id and app
								// version above it, as the envelope's detail text.
								detail_individualFeedback = "Android ID: "
										+ androidid + "\n"
										+ "Application Version: "
										+ current_app_version + "\n"
										+ "Comment: " + fb_message;

								// Cleared so that a reply without a StatusMessage shows an empty
								// title rather than text from an earlier reply.
								statusMessage = "";
								try {
									// The dialog cannot be cancelled, so it blocks the form until
									// onPostExecute dismisses it.
									pDialog = new ProgressDialog(
											FeedbackActivity.this);
									pDialog.setIndeterminate(true);
									pDialog.setMessage(getString((R.string.Sendinginfo)));
									pDialog.setCancelable(false);
									pDialog.show();
								} catch (Exception e) {
								}
								String sendFeedback_Envelope = builder
										.buildSendFeedbackEnvelope(
												id,
												fb_et_email.getText().toString(),
												fb_et_phone.getText().toString(),
												fb_et_name.getText().toString(),
												detail_individualFeedback,
												slectedSubjectlist,
												selectedFeedbackType);
								// params[0] names the service operation and params[1] is the
								// envelope; requestType repeats the operation so onPostExecute can
								// tell which reply it is handling.
								new ServerRequestTask("Send_Feedback")
										.execute(new String[] {
												"Send_Feedback",
												sendFeedback_Envelope });

							} else {
								DialogUtils.showMessage(FeedbackActivity.this,
										getString(R.string.addCmt));
							}
						} else {
							DialogUtils.showMessage(FeedbackActivity.this,
									getString(R.string.ValidMail));
						}
					} else {
						DialogUtils.showMessage(FeedbackActivity.this,
								getString(R.string.validMobileNo));
					}
				} else {
					DialogUtils.showMessage(FeedbackActivity.this,
							getString(R.string.FillDetails));
				}
			}
		});
	}

	/**
	 * Makes one SOAP call off the main thread and handles the reply in onPostExecute on the main
	 * thread.
	 */
	public class ServerRequestTask extends AsyncTask<String, Void, String> {
		final String requestType;

		public ServerRequestTask(String requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			// The raw response text is returned; null or empty is treated as failure in
			// onPostExecute.
			return client.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			// On failure the progress dialog is dismissed and InternetErrorActivity is opened; the
			// form keeps its contents.
			if (TextUtils.isEmpty(response)) {

				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				} catch (Exception e) {
				}
				Intent inti = new Intent(FeedbackActivity.this,
						InternetErrorActivity.class);
				startActivity(inti);
			} else if (requestType.equals("Send_Feedback")) {
				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// A screen destroyed meanwhile (the device was rotated) has no window left to show
				// the result on.
				if (isDestroyed()) {
					return;
				}
				// Fills statusMessage from the reply before the dialog below shows it.
				parseStatusMessage(response, "SendFeedBack");
				dlgExitConform = new Dialog(FeedbackActivity.this);
				dlgExitConform.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlgExitConform.setContentView(R.layout.exitdialog);
				dlgExitConform.setCancelable(false);
				TextView txtTitle = (TextView) dlgExitConform
						.findViewById(R.id.txtTitle);
				txtTitle.setText(statusMessage);

				Button no = (Button) dlgExitConform
						.findViewById(R.id.btnNegative);
				// Only the positive button is shown, relabelled OK; since the dialog cannot be
				// cancelled, OK is the only way out and it also closes this screen.
				no.setVisibility(View.GONE);
				Button yes = (Button) dlgExitConform
						.findViewById(R.id.btnPositive);
				yes.setText("OK");
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlgExitConform.cancel();
						FeedbackActivity.this.finish();

						try {
							ActivityTransitions
									.applyExitTransition(FeedbackActivity.this);

						} catch (Exception e) {
						}
					}
				});
				dlgExitConform.show();
			}
		}
	}

	/**
	 * Parses the reply through client and, for each tagName element, takes the text of its first
	 * StatusMessage child. A later element overwrites an earlier one, and an element without that
	 * child leaves statusMessage unchanged because the exception is swallowed.
	 */
	public void parseStatusMessage(String xml, String tagName) {
		Document doc = client.parseXml(xml);
		if (doc != null) {
			NodeList nList = doc.getElementsByTagName(tagName);
			Element e;
			if (nList != null && nList.getLength() > 0) {
				for (int i = 0; i <= nList.getLength(); i++) {
					e = (Element) nList.item(i);
					if (e != null) {
						try {
							statusMessage = e
									.getElementsByTagName("StatusMessage")
									.item(0).getTextContent();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}
}
