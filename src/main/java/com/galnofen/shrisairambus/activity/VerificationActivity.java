/*
 * Runs the screen where a newly registered user confirms their mobile number with a code, then
 * logs in and may verify a wallet account. The button handlers build request bodies with the
 * request builder and pass them, with a service name, to ServerRequestTask. That task calls the
 * web client off the UI thread and routes each reply by request name in onPostExecute. The parse
 * methods copy reply values into activity fields that onPostExecute then reads, so handlers reset
 * those fields before sending. An accepted code chains into a login request, and a successful
 * login stores the session and then either chains into a wallet check or opens the journey screen.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import base.BaseActivity;
import util.ActivityTransitions;
import util.CrashHandler;
import util.DialogUtils;

/**
 * Inflates its layout into the contentContainer inherited from BaseActivity and keeps all request
 * state in fields shared between the click handlers and ServerRequestTask.
 */
public class VerificationActivity extends BaseActivity{

	private BaseActivity baseHelper = new BaseActivity();
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final WebServiceClient webClient = new WebServiceClient();

	private EditText verificationCodeField;
	private EditText captchaField;
	private Button resendButton,submitButton,captchaRefreshButton,changeMobileButton;
	/**
	 * Shared by all requests: each send replaces it with a new dialog, and the reply handlers
	 * dismiss whichever one is current at that moment.
	 */
	private ProgressDialog progressDialog;
	private Bundle intentExtras;
	/**
	 * Registration details from the previous screen's intent extras; phoneNumber and password are
	 * reused for the login request once the code is accepted.
	 */
	private String customerName,phoneNumber,email,gender,password,mobilePrefix,mobileSuffix;
	/**
	 * Filled by the parse methods; statusMessage is written by both the registration and the login
	 * parser, so it holds the text of whichever reply was parsed last.
	 */
	private String verifyMessage,statusMessage;
	private TextView smsText,mobileNumberText,changeMobileText,captchaText;
	private LinearLayout captchaLayout;
	/**
	 * registrationStatus above zero counts as a successful resend, and a nonzero verifyStatus
	 * leads on to the login step.
	 */
	private int registrationCount,registrationStatus,verifyStatus;
	private Dialog exitDialog;
	/**
	 * Passed to every request builder call.
	 */
	private int userType;
	/**
	 * Kept as text and compared to "1" after login, just as walletStatus is compared to "1"
	 * ignoring case.
	 */
	private String loginStatus;
	private String walletStatus,walletMessage,walletId,customerFullName,customerEmail,customerMobile;
	private int customerId;
	private PreferenceStore sessionStore;
	/**
	 * Comma-separated summary from the preference store, split once in onCreate and read at index
	 * 9 after login.
	 */
	private String[] enabledFlags;
	
	/**
	 * Finds every element with the given tag and copies its StatusMessage and Status children into
	 * verifyMessage and verifyStatus; with several matches the last one wins.
	 */
	public void parseVerificationResponse(String _serviceResponse, String _tagName) {

		final Document receivedDocument = webClient.parseXml(_serviceResponse);
		final NodeList nodes = receivedDocument.getElementsByTagName(_tagName);
		if (nodes.getLength() > 0) {
			// The loop runs one step past the last index; item() then returns null, and the null
			// check below skips that step.
			for (int i = 0; i <= nodes.getLength(); i++) {
				final Element element = (Element) nodes.item(i);

				if (element != null) {
					
					try {
						// Each value is read in its own try, so a missing child or an unparsable
						// number leaves that field unchanged without stopping the others. The
						// submit handler sets verifyStatus to 0 beforehand, so a reply with no
						// Status reads as a rejected code.
						verifyMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						verifyStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());
					} catch (final Exception exp) {
						//// do Nothing
					}}}}}
	
	/**
	 * Same pattern as parseVerificationResponse, but Status is kept as text, and the PassWalletID
	 * child is also read into walletId for the session store.
	 */
	public void parseWalletResponse(String _serviceResponse, String _tagName) {

		final Document receivedDocument = webClient.parseXml(_serviceResponse);
		final NodeList nodes = receivedDocument.getElementsByTagName(_tagName);

		if (nodes.getLength() > 0) {
			for (int i = 0; i <= nodes.getLength(); i++) {
				final Element element = (Element) nodes.item(i);

				if (element != null) {

					try {
						walletMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						walletStatus = element.getElementsByTagName("Status").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						walletId = element.getElementsByTagName("PassWalletID").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}
				}}}}
	
	/**
	 * Reads the customer record from the login reply: CustID becomes an int, and the name, email
	 * and mobile are kept as text for saving into the session.
	 */
	public void parseCustomerResponse(String _serviceResponse, String _tagName) {

		final Document receivedDocument = webClient.parseXml(_serviceResponse);
		final NodeList nodes = receivedDocument.getElementsByTagName(_tagName);

		if (nodes.getLength() > 0) {
			for (int i = 0; i <= nodes.getLength(); i++) {
				final Element element = (Element) nodes.item(i);

				if (element != null) {

					try {
						// If CustID is absent or not a number, customerId keeps its previous
						// value, which stays 0 until a reply supplies one.
						customerId = Integer.parseInt(element.getElementsByTagName("CustID").item(0).getTextContent());
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						customerFullName = element.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						customerEmail = element.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}
					try {
						customerMobile = element.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}
				
				}}}}
	
	/**
	 * Reads the registration reply into statusMessage and registrationStatus, using the same
	 * per-field try pattern as the other parsers.
	 */
	public void parseRegistrationResponse(String _serviceResponse, String _tagName) {

		final Document receivedDocument = webClient.parseXml(_serviceResponse);
		final NodeList nodes = receivedDocument.getElementsByTagName(_tagName);
		if (nodes.getLength() > 0) {
			for (int i = 0; i <= nodes.getLength(); i++) {
				final Element element = (Element) nodes.item(i);

				if (element != null) {
				
					try {
						statusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						Integer.parseInt(element.getElementsByTagName("Verification").item(0).getTextContent());
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						// The resend handler sets registrationStatus to 0 first, so a reply
						// without a numeric Status is reported as a failure.
						registrationStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());
					} catch (final Exception exp) {
						//// do Nothing
					}
				}}}}
	
	/**
	 * Called with the tag StatusMessage, so it searches StatusMessage elements and reads their own
	 * StatusMessage and Status children into statusMessage and loginStatus.
	 */
	public void parseLoginStatus(String _serviceResponse, String _tagName) {

		final Document receivedDocument = webClient.parseXml(_serviceResponse);
		final NodeList nodes = receivedDocument.getElementsByTagName(_tagName);
		if (nodes.getLength() > 0) {
			for (int i = 0; i <= nodes.getLength(); i++) {
				final Element element = (Element) nodes.item(i);

				if (element != null) {
					try {
						statusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}

					try {
						loginStatus = element.getElementsByTagName("Status").item(0).getTextContent();
					} catch (final Exception exp) {
						//// do Nothing
					}
				}}}}
	
	/**
	 * Asks for confirmation instead of calling the default back behaviour, so the screen stays
	 * open unless the user confirms.
	 */
	@Override
	public void onBackPressed() {
		exitDialog = new Dialog(VerificationActivity.this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exitdialog);
		// Not cancelable, so only its two buttons can close it.
		exitDialog.setCancelable(false);
		Button okButton = (Button) exitDialog.findViewById(R.id.btnPositive);
		Button noButton = (Button) exitDialog.findViewById(R.id.btnNegative);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.cancel();
				// Confirming goes back to the registration screen and finishes this one; unlike
				// the change-number path, the task is not cleared here.
				Intent registrationActivity = new Intent(VerificationActivity.this,RegistrationActivity.class);
				startActivity(registrationActivity);
				finish();
				// A failing transition is ignored so that it cannot stop the screen from closing.
				try{
					ActivityTransitions.applyExitTransition(VerificationActivity.this);
				}catch(Exception exp){}
			}});
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { exitDialog.cancel();}});
		exitDialog.show();}
	/**
	 * Inflates the layout, wires the header back button to the same exit confirmation as
	 * onBackPressed, reads the registration extras, and attaches the captcha, resend,
	 * change-number and submit handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_verification, contentContainer, true);
		// The default handler applies to the whole process, so from here on uncaught exceptions on
		// any thread go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,"VerificationActivity"));
		baseHelper.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		baseHelper.menuButton.setImageResource(R.drawable.ic_action_back);
		baseHelper.menuButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				exitDialog = new Dialog(VerificationActivity.this);
				exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				exitDialog.setContentView(R.layout.exitdialog);
				exitDialog.setCancelable(false);
				Button okButton = (Button) exitDialog.findViewById(R.id.btnPositive);
				Button noButton = (Button) exitDialog.findViewById(R.id.btnNegative);
				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.cancel();
						Intent registrationActivity = new Intent(VerificationActivity.this,RegistrationActivity.class);
						startActivity(registrationActivity);
						finish();
						try{
							ActivityTransitions.applyExitTransition(VerificationActivity.this);
						}catch(Exception exp){}
					}});
				noButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) { exitDialog.cancel();}});
					exitDialog.show();
				}});
		baseHelper.titleView = (TextView) findViewById(R.id.txtTitle);String title = getString(R.string.UserVerification);
		baseHelper.titleView.setText(title);

		sessionStore = new PreferenceStore(VerificationActivity.this);
		// Split once here; the login reply handler reads index 9, so the summary needs at least
		// ten entries for that check.
		enabledFlags = sessionStore.getActivityPrefsSummary().split(",");
		smsText = (TextView) findViewById(R.id.tv_sms);
		verificationCodeField = (EditText) findViewById(R.id.et_VarificationCode);
		captchaText = (TextView) findViewById(R.id.tv_captcha);
		captchaField = (EditText) findViewById(R.id.et_captcha);
		resendButton = (Button) findViewById(R.id.btn_Resend);
		captchaRefreshButton = (Button) findViewById(R.id.tv_click);
		mobileNumberText = (TextView) findViewById(R.id.tv_mob_num);
		changeMobileButton = (Button) findViewById(R.id.tv_click_mo);
		changeMobileText = (TextView) findViewById(R.id.tv_change_mobile);
		submitButton = (Button) findViewById(R.id.btn_Submit);
		captchaLayout = (LinearLayout) findViewById(R.id.et_ll_captcha);
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			customerName = intentExtras.getString("REG_NAME");
			phoneNumber = intentExtras.getString("REG_PHONE");
			email = intentExtras.getString("REG_EMAIL");
			gender = intentExtras.getString("REG_GENDER");
			password = intentExtras.getString("REG_PASSWORD");
			// substring(0, 5) needs at least five characters; for example 0123456789 is split into
			// 01234 and 56789 and shown as +91 01234 56789.
			if (phoneNumber != null && phoneNumber.length() > 0) {
				mobilePrefix = phoneNumber.substring(0, 5);
				mobileSuffix = phoneNumber.substring(5);
				mobileNumberText.setText("+91 " + mobilePrefix + " " + mobileSuffix);}}
		smsText.setText(getString(R.string.vrifymsg1) + getString(R.string.verifymsg));
		captchaRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captcha mode shows the captcha, its entry field and the resend button and hides
				// the refresh and change-number controls; the resend handler switches back after a
				// send.
				captchaText.setVisibility(View.VISIBLE);
				captchaLayout.setVisibility(View.VISIBLE);
				resendButton.setVisibility(View.VISIBLE);
				captchaRefreshButton.setVisibility(View.GONE);
				changeMobileButton.setVisibility(View.GONE);
				changeMobileText.setVisibility(View.GONE);
				// Five random characters form the captcha shown to the user
				char[] chars = "abcdefghjkmnpqrstuvwxyz123456789".toCharArray();
				StringBuilder sb = new StringBuilder();
				Random random = new Random();
				for (int i = 0; i < 5; i++) {
					// The alphabet has 32 characters, so nextInt(chars.length) returns 0 to 31 and
					// every pick is a valid index.
					char c = chars[random.nextInt(chars.length)];
					sb.append(c);
				}
				String output = sb.toString();
				captchaText.setText(output);
			}});

		// Tapping the captcha text itself regenerates it and sets the controls exactly as the
		// refresh button does.
		captchaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				captchaText.setVisibility(View.VISIBLE);
				captchaLayout.setVisibility(View.VISIBLE);
				resendButton.setVisibility(View.VISIBLE);
				captchaRefreshButton.setVisibility(View.GONE);
				changeMobileButton.setVisibility(View.GONE);
				changeMobileText.setVisibility(View.GONE);
				char[] chars = "abcdefghjkmnpqrstuvwxyz123456789".toCharArray();
				StringBuilder sb = new StringBuilder();
				Random random = new Random();
				for (int i = 0; i < 5; i++) {
					char c = chars[random.nextInt(chars.length)];
					sb.append(c);
				}
				String output = sb.toString();
				captchaText.setText(output);
			}});
		changeMobileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registration = new Intent(VerificationActivity.this, RegistrationActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so registration
				// becomes the only screen left.
				registration.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(registration);
				finish();
				try{
					ActivityTransitions.applyTransition(VerificationActivity.this);
				}catch(Exception exp){}
			}});
		resendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison is exact and case-sensitive, and the entry field is cleared
				// afterwards whether or not it matched.
				String captcha = captchaText.getText().toString();
				String gotCaptcha = captchaField.getText().toString();
				if (captcha.equals(gotCaptcha)) {
					try {
						progressDialog = new ProgressDialog(VerificationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.Sendinguserinfo));
						progressDialog.setCancelable(true);
						progressDialog.show();
					} catch (Exception exp) {}
					// Resetting these before sending means a reply that lacks them is treated as a
					// failure rather than reusing an earlier result.
					registrationCount = 0;
					registrationStatus = 0;
					statusMessage = "";
					new ServerRequestTask("ApplicationRegistration").execute("ApplicationRegistration",requestBuilder.buildRegistrationRequest(userType,email,gender,phoneNumber,customerName,password,phoneNumber));
					// The controls return to their default state as soon as the request is queued,
					// before any reply arrives.
					changeMobileButton.setVisibility(View.VISIBLE);
					changeMobileText.setVisibility(View.VISIBLE);
					captchaRefreshButton.setVisibility(View.VISIBLE);
					captchaText.setVisibility(View.GONE);
					captchaLayout.setVisibility(View.GONE);
					resendButton.setVisibility(View.GONE);
				} else if (!captcha.equals(gotCaptcha) || captcha.equals(null)) {
					DialogUtils.showMessage(VerificationActivity.this, getString(R.string.ValidCaptchacode));
				}
				captchaField.setText("");
			}});
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected, but the code is sent untrimmed.
				if (verificationCodeField.getText().toString().trim().length() <= 0) {
					DialogUtils.showMessage(VerificationActivity.this,getString(R.string.VerificationCode));
				} else {
					verifyMessage = "";
					verifyStatus = 0;
					try {
						progressDialog = new ProgressDialog(VerificationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.pdverify));
						// Not cancelable, so the user waits for the reply; both reply branches,
						// error and result, dismiss it.
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception exp) {}
					new ServerRequestTask("ApplicationVerifyVerificationCode").execute("ApplicationVerifyVerificationCode",requestBuilder.buildVerificationCodeRequest(userType,email,phoneNumber,verificationCodeField.getText().toString()));
				}
			}});}
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onPause() {super.onPause();
	}
	@Override
	public void onResume() {super.onResume();
	}
	@Override
	public void onStart() {super.onStart();
	}
	@Override
	public void onStop() {super.onStop();
	}
	/**
	 * Runs one service call: doInBackground receives the service name and request body, and
	 * onPostExecute, on the UI thread, picks the reply handling by requestName, which each caller
	 * sets to the same name as the first parameter.
	 */
	public class ServerRequestTask extends AsyncTask<String,Void, String> {
		final String requestName;

		public ServerRequestTask(String _requestName) {requestName = _requestName;}

		@Override
		protected String doInBackground(final String... _parameters) {
			// Blocking network call kept off the UI thread; a null or empty result is treated as a
			// connection failure in onPostExecute.
			final String serviceResponse = webClient.callService(_parameters[0], _parameters[1]);
			return serviceResponse;}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(final String serviceResponse) {

			// TextUtils.isEmpty covers both null and "", and the error screen opens on top without
			// finishing this activity.
			if (TextUtils.isEmpty(serviceResponse)) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception exp) {}
				Intent errorIntent = new Intent(VerificationActivity.this,InternetErrorActivity.class);
				startActivity(errorIntent);
			} else {
				if (requestName.equals("ApplicationVerifyVerificationCode")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception exp) {}
					parseVerificationResponse(serviceResponse,"ApplicationVerifyVerificationCode");
					// Any nonzero Status counts as an accepted code. The server's message is shown
					// either way, and only the OK of the accepted-code dialog starts the login.
					if (verifyStatus != 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
						builder.setMessage(verifyMessage)
						.setTitle(getString(R.string.alert)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								try {
									progressDialog = new ProgressDialog(VerificationActivity.this);
									progressDialog.setIndeterminate(true);
									progressDialog.setMessage(getString(R.string.PleaseWait));
									progressDialog.setCancelable(true);
								} catch (Exception exp) {}
								// The progress dialog is shown only while the activity is not
								// finishing, but the login request is sent in either case.
								if (!isFinishing()) {
									progressDialog.show();
								}
								// Logs in with the number and password from registration; if the
								// reply chains into the wallet request, the progress dialog opened
								// here stays up until that reply.
								new ServerRequestTask("MyBookingLogin").execute("MyBookingLogin",requestBuilder.buildLoginRequest(userType,phoneNumber,password));
							}});
						AlertDialog alert = builder.create();
						// The isDestroyed check keeps the alert from being shown on an activity
						// that is already gone, where showing a dialog would throw.
						if (!isDestroyed()) {alert.show();}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
						builder.setMessage(verifyMessage).setTitle(getString(R.string.alert)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}});
						AlertDialog alert = builder.create();
						if (!isDestroyed()) {alert.show();}}}

				if (requestName.equals("ApplicationRegistration")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception exp) {}
					parseRegistrationResponse(serviceResponse,"ApplicationRegistration");
					// Only a failure (Status 0 or below) produces a dialog; a successful resend
					// shows nothing once the progress dialog is dismissed.
					if (registrationStatus <= 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
						builder.setMessage(statusMessage).setTitle(getString(R.string.Alert)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}});
						AlertDialog alert = builder.create();
						if (!isDestroyed()) {alert.show();}}}
				if (requestName.equals("MyBookingLogin")) {
					// The customer record and the login status are read from the same reply under
					// two different tags.
					parseCustomerResponse(serviceResponse,"LoginDetails");
					parseLoginStatus(serviceResponse,"StatusMessage");

					// Both checks must pass; for example, a Status of 1 with no CustID leaves
					// customerId at 0 on a first attempt, and the error message is shown instead.
					if ("1".equals(loginStatus) && customerId > 0) {
						// The profile, id, password and logged-in flag are saved before either
						// branch, so later screens see a logged-in session even if the wallet
						// check then fails.
						sessionStore.saveRegistration(true, customerFullName,customerMobile,customerEmail);
						sessionStore.setUserId(customerId);
						sessionStore.setUserPassword(password);
						sessionStore.setLoggedIn(true);
						// Index 9 of the stored settings decides whether the wallet account is verified next
						if (enabledFlags != null && enabledFlags[9].equals("1")) {
							// The progress dialog is left open here and dismissed when the wallet
							// reply arrives.
							new ServerRequestTask("GetVerifyWalletAccount").execute("GetVerifyWalletAccount",requestBuilder.buildWalletVerificationRequest(customerEmail,String.valueOf(customerId),customerMobile,customerFullName,password,customerMobile,userType));
						} else {
							try {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();}
							} catch (Exception exp) {}
							Intent journeyActvity = new Intent(getApplicationContext(),SelectJourneyActivity.class);
							// Clearing the task makes the journey screen the new root, so back
							// does not return to verification or registration.
							journeyActvity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(journeyActvity);
							finish();
							try {
								ActivityTransitions.applyTransition(
										VerificationActivity.this);
							} catch (Exception exp) {}
						}
					} else {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();}
						} catch (Exception exp) {}
						AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
						builder.setMessage(statusMessage).setTitle(getString(R.string.alert)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}});
						AlertDialog alert = builder.create();
						if (!isDestroyed()) {alert.show();}}}

				if (requestName.equals("GetVerifyWalletAccount")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();}
					} catch (Exception exp) {
					}
					parseWalletResponse(serviceResponse,"VerifyWalletAccount");
					// A status of 1 stores the wallet id and continues. Any other status shows the
					// server's message, and its OK also opens the journey screen, so a wallet
					// failure does not stop the user from going on.
					if ("1".equalsIgnoreCase(walletStatus)) {
						sessionStore.setPassWalletId(walletId);
						Intent journeyActvity = new Intent(VerificationActivity.this,SelectJourneyActivity.class);
						journeyActvity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(journeyActvity);
						finish();
						try {
							ActivityTransitions.applyTransition(VerificationActivity.this);
						} catch (Exception exp) {}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
						builder.setMessage(walletMessage)
						.setTitle("Wallet Verification").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								// Same task-clearing navigation as the success branch, run only
								// after the user acknowledges the wallet message.
								Intent journeyActvity = new Intent(getApplicationContext(),SelectJourneyActivity.class);
								journeyActvity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(journeyActvity);
								finish();
								try {
									ActivityTransitions.applyTransition(VerificationActivity.this);
								} catch (Exception exp) {}
							}});
						AlertDialog alert = builder.create();
						if (!isDestroyed()) {alert.show();}}}}}}

}
