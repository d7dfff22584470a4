/*
 * Runs the sign-in screen: it checks the app version, collects the user's email and password,
 * calls a SOAP login service and, after a successful login, can run a wallet verification call.
 * onCreate records device and version details in static fields, starts a version check and wires
 * the buttons. Every network call goes through ServerCallTask, which picks a parse method and next
 * step from its request type. The parse methods write their results into activity fields, and
 * onPostExecute then reads those fields. All of these calls share the single progressDialog field
 * and the enabledFlags array from the login click.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import common.AmountRounder;
import util.ActivityTransitions;
import util.CrashHandler;
import util.DialogUtils;
import util.NetworkChecker;
import base.BaseActivity;

public class LoginActivity extends BaseActivity {
	/**
	 * This BaseActivity instance is never started; it only holds the menuButton and titleView
	 * references that onCreate looks up and sets.
	 */
	private BaseActivity toolbar = new BaseActivity();

	private final WebServiceClient webService = new WebServiceClient();
	/**
	 * Built in a field initializer, so this store gets the activity before onCreate runs. It is a
	 * separate object from preferenceStore, which onCreate creates later.
	 */
	private final PreferenceStore userSession = new PreferenceStore(this);
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	/**
	 * Holds whatever userSession.getUserId() returns; it is sent with both the login and the
	 * wallet envelopes.
	 */
	private int userType;
	private EditText emailField, passwordField;
	private Button loginButton;
	private ProgressDialog progressDialog;
	private NetworkChecker networkChecker;
	private String firstName;
	private String mobileNo;
	private String eMailId;

	/**
	 * Leaves for SelectJourneyActivity and finishes this screen, so Back never returns to an
	 * earlier screen in the stack. Any error from the transition animation is swallowed.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(LoginActivity.this, SelectJourneyActivity.class);
		startActivity(i);
		finish();
		try {
			ActivityTransitions.applyExitTransition(LoginActivity.this);
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the login layout into the container from BaseActivity, then sets up the toolbar. It
	 * stores device and version data, starts the version check, and attaches listeners for login,
	 * registration and forgot password.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_login, contentContainer, true);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				LoginActivity.this, "LoginActivity"));

		// The menu button gets a back icon and behaves like onBackPressed.
		toolbar.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		toolbar.menuButton.setImageResource(R.drawable.ic_action_back);

		toolbar.menuButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				final Intent i = new Intent(LoginActivity.this,
						SelectJourneyActivity.class);
				startActivity(i);
				finish();
				try {
					ActivityTransitions.applyExitTransition(LoginActivity.this);
				} catch (Exception e) {
				}
			}
		});

		toolbar.titleView = (TextView) findViewById(R.id.txtTitle);
		toolbar.titleView.setText(getString(R.string.SignIn));

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				LoginActivity.this, "LoginActivity"));

		networkChecker = new NetworkChecker(LoginActivity.this);
		loginButton = (Button) findViewById(R.id.btnlogin);
		TextView text_sign = (TextView) findViewById(R.id.txt_sign);
		userType = userSession.getUserId();
		emailField = (EditText) findViewById(R.id.txtEmail_login);
		passwordField = (EditText) findViewById(R.id.rg_login_password);
		preferenceStore = new PreferenceStore(LoginActivity.this);

		// ANDROID_ID goes into a static field on SplashScreen, and AmountRounder copies it below.
		// Any failure leaves the previous value in place.
		try {
			SplashScreen.deviceId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version code and name are saved before the static copies below, and all of them read
		// the same PackageInfo.
		preferenceStore.setVersion(pinfo.versionCode, pinfo.versionName);
		try {
			AmountRounder.deviceId = SplashScreen.deviceId;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			AmountRounder.versionCode = pinfo.versionCode;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			AmountRounder.versionName = pinfo.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			AmountRounder.deviceName = android.os.Build.MODEL + " :: "
					+ android.os.Build.VERSION.RELEASE;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shows a cancelable progress dialog and starts the ApplicationVersionCheck task. Its
		// result is handled in the last branch of onPostExecute.
		checkAppVersion();
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!emailField
						.getText()
						.toString()
						.matches(
								"[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
					DialogUtils.showMessage(LoginActivity.this,
							getString(R.string.ValidMail));

				} else if (!(passwordField.getText().toString().length() > 0)) {
					DialogUtils.showMessage(LoginActivity.this,
							getString(R.string.validPwd));
				} else {
					// The checks run in order: email format, non-empty password, connectivity,
					// then the enabled flags. Only when all pass does the login request go out.
					if (networkChecker.isConnected()) {
						// The saved summary is split on commas into enabledFlags. The login result
						// handler reads this array again later, at index 9.
						enabledFlags = preferenceStore
								.getActivityPrefsSummary().split(",");
						// With a summary such as "0,1,…", the first flag is "0", so the user is
						// sent to DisabledActivity and no login call is made.
						if (enabledFlags[0].equals("0")) {
							Intent i = new Intent(getApplicationContext(),
									DisabledActivity.class);
							i.putExtra("Activity", "SplashScreen");
							startActivity(i);
							finish();
						} else {

							try {
								progressDialog = new ProgressDialog(
										LoginActivity.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage(getString(R.string.PleaseWait));
								progressDialog.setCancelable(true);
							} catch (Exception e) {
							}
							// The dialog is shown only while the activity is not finishing, which
							// avoids showing it over a closing window.
							if (!isFinishing()) {
								progressDialog.show();
							}
							// The request type is passed twice: once to the constructor to choose
							// the result branch, and once as params[0] to name the service method.
							new ServerCallTask("MyBookingLogin")
									.execute(new String[] {
											"MyBookingLogin",
											requestBuilder
													.buildMyBookingLoginEnvelope(
															userType,
															emailField
																	.getText()
																	.toString(),
															passwordField
																	.getText()
																	.toString()) });

						}

					} else {
						// With no connectivity, a non-cancelable alert is shown whose OK button
						// only closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						builder.setMessage(R.string.NoInternetConnection)
								.setTitle(getString(R.string.Alert))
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
		});
		// The registration link finishes this screen. The forgot-password link below does not, so
		// Back from that screen returns here.
		text_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Intent i = new Intent(LoginActivity.this,
						RegistrationActivity.class);
				startActivity(i);
				finish();
				try {
					ActivityTransitions.applyExitTransition(LoginActivity.this);
				} catch (Exception e) {
				}
			}
		});
		findViewById(R.id.txt_forgetpassword).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(LoginActivity.this,
								Activity_ForgotPassword.class);
						startActivity(i);
						try {
							ActivityTransitions.applyExitTransition(LoginActivity.this);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * These fields are written by the parse methods and read in onPostExecute. A field keeps its
	 * earlier value when a response lacks that tag.
	 */
	private String statusCode, statusMessage;
	private int custId, isDisplayed, isApplicationUploading, appDownloadType,
			versionCode;
	private PreferenceStore preferenceStore;
	private String[] activityNames;
	private String activityNamesText = "", whatsNew, uploadingMessage, isSurcharge;

	/**
	 * Reads CustID, CustName, CustEmail and CustMobile from every element named tagName. If
	 * several elements match, the last one wins, and each missing or unparsable child is skipped
	 * on its own.
	 */
	public void parseLoginDetails(String responce, String tagName) {
		Document doc = webService.parseXml(responce);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0) {
				// The loop runs to getLength() inclusive. The last pass gets null from item() and
				// is skipped by the null check.
				for (int i = 0; i <= nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e != null) {
						try {
							custId = Integer.parseInt(e
									.getElementsByTagName("CustID").item(0)
									.getTextContent());
						} catch (Exception e1) {
						}
						try {
							firstName = e.getElementsByTagName("CustName")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
						try {
							eMailId = e.getElementsByTagName("CustEmail")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
						try {
							mobileNo = e.getElementsByTagName("CustMobile")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
					}
				}
			}
		}
	}

	private String feedbackStatus, feedbackMessage;

	/**
	 * Fills feedbackMessage and feedbackStatus from the Status and StatusMessage children of each
	 * matching element. It is used by the ForgetPassword branch.
	 */
	public void parseFeedbackStatus(String responce, String tagName) {
		Document doc = webService.parseXml(responce);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i <= nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e != null) {
						try {
							feedbackMessage = e
									.getElementsByTagName("StatusMessage")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
						try {
							feedbackStatus = e.getElementsByTagName("Status")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
					}
				}
			}
		}
	}

	/**
	 * Sets statusCode and statusMessage. Both the version check and the login response call this
	 * method, so a login response without these children leaves the values from the version check
	 * in place.
	 */
	public void parseStatusMessage(String responce, String tagName) {
		Document doc = webService.parseXml(responce);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i <= nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e != null) {
						try {
							statusMessage = e
									.getElementsByTagName("StatusMessage")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
						try {
							statusCode = e.getElementsByTagName("Status")
									.item(0).getTextContent();
						} catch (Exception e1) {
						}
					}
				}
			}
		}
	}

	/**
	 * AsyncTask: doInBackground runs the SOAP call off the main thread, and onPostExecute handles
	 * the result on the main thread, choosing a branch by requestType.
	 */
	public class ServerCallTask extends AsyncTask<String, Void, String> {
		final String requestType;

		public ServerCallTask(final String requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] names the service method and params[1] is the prepared envelope, in the
			// order the execute calls use.
			return webService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null result counts as a network failure. The dialog is dismissed first
			// in every case.
			if (TextUtils.isEmpty(result)) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// A failed version check shows a message and starts another check at once. This
				// repeats until a response arrives or the activity is destroyed.
				if (requestType.equals("ApplicationVersionCheck")) {
					// A screen destroyed meanwhile (rotated) has no window for the message, and
					// its new instance checks the version itself.
					if (!isDestroyed()) {
						DialogUtils.showMessage(LoginActivity.this,
								getString(R.string.networkConnection));
						checkAppVersion();
					}
				} else {
					// For every other request type, an empty response opens InternetErrorActivity,
					// and this screen stays in the back stack.
					Intent i = new Intent(LoginActivity.this,
							InternetErrorActivity.class);
					startActivity(i);
				}

			} else {
				if (requestType.equals("MyBookingLogin")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// All three parses read the same response. ID proofs are stored only when at
					// least one ID was found, so an empty list does not replace saved documents.
					parseLoginDetails(result, "LoginDetails");
					parseStatusMessage(result, "StatusMessage");
					parseIdProofs(result, "IDProof");
					if (idProofIds != null && idProofIds.size()>0) {
						preferenceStore.saveDocuments(idProofIds, idProofNames);
					}
					// Login succeeds only when Status is "1" and CustID parsed above zero. For
					// example, Status "1" with CustID 42 saves the session, but Status "1" with no
					// CustID leaves custId at 0 and shows statusMessage instead.
					if ("1".equals(statusCode)&&custId > 0) {
						userSession.saveRegistration(true, firstName, mobileNo,
								eMailId);
						userSession.setUserId(custId);
						userSession.setUserPassword(passwordField.getText().toString());
						userSession.setLoggedIn(Boolean.TRUE);
						// Index 9 of the comma-separated flags set on the login click decides
						// whether the wallet verification call runs before moving on. This
						// requires the summary to have at least ten entries.
						if (enabledFlags != null&&enabledFlags[9].equals("1")) {
							try {
								progressDialog = new ProgressDialog(
										LoginActivity.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage(getString(R.string.PleaseWait));
								progressDialog.setCancelable(false);
								progressDialog.show();
							} catch (Exception e) {
							}
							// The session is already saved at this point. The wallet call sends
							// the mobile number twice, in the positions the builder defines.
							new ServerCallTask("GetVerifyWalletAccount")
									.execute(new String[] {
											"GetVerifyWalletAccount",
											requestBuilder
													.buildVerifyWalletAccountEnvelope(
															eMailId,
															String.valueOf(custId),
															mobileNo,
															firstName,
															passwordField
																	.getText()
																	.toString(),
															mobileNo, userType) });
							
						} else {
							Intent i;
							// NEW_TASK together with CLEAR_TASK empties the back stack, so Back
							// from SelectJourneyActivity does not return to this screen.
							i = new Intent(getApplicationContext(),
									SelectJourneyActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							finish();
							try {
								ActivityTransitions.applyTransition(LoginActivity.this);
							} catch (Exception e) {
							}

						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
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
						if (!isDestroyed()) {
							alert.show();
						}
					}
				} else if (requestType.equals("ForgetPassword")) {
					// Both outcomes show feedbackMessage in a non-cancelable alert. Only the title
					// resource differs: Alert for status "1" (any case), alert otherwise.
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					parseFeedbackStatus(result, "SendFeedBack");
					if ("1".equalsIgnoreCase(feedbackStatus)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						builder.setMessage(feedbackMessage)
								.setTitle(R.string.Alert).setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						AlertDialog alert = builder.create();
						if (!isDestroyed()) {
							alert.show();
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						builder.setMessage(feedbackMessage)
								.setTitle(
										getString(R.string.alert))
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
						if (!isDestroyed()) {
							alert.show();
						}
					}
				} else if (requestType.equals("GetVerifyWalletAccount")) {
					try {
					 if (progressDialog != null && progressDialog.isShowing()) {
					 progressDialog.dismiss();
					 }
					 } catch (Exception e) {
					 }
					// After parsing, walletStatus, walletMessage and passWalletId hold the last
					// VerifyWalletAccount element's values.
					parseWalletVerification(result, "VerifyWalletAccount");
					// On success the wallet ID is stored before leaving. On failure, the OK button
					// of the alert still goes to SelectJourneyActivity, so the user stays logged
					// in but no wallet ID is saved.
					if ("1".equalsIgnoreCase(walletStatus)) {
						userSession.setPassWalletId(passWalletId);
						Intent i = new Intent(getApplicationContext(),
								SelectJourneyActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
						try {
							ActivityTransitions.applyTransition(LoginActivity.this);
						} catch (Exception e) {
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						builder
								.setMessage(walletMessage)
								.setTitle("Wallet Verification")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												Intent i = new Intent(
														getApplicationContext(),
														SelectJourneyActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(i);
												finish();
												try {
													ActivityTransitions
															.applyExitTransition(LoginActivity.this);
												} catch (Exception e) {
												}
											}
										});

						AlertDialog alert = builder.create();
						if (!isDestroyed()) {
							alert.show();
						}
					}
				}

			}
			// Runs for the version check whether or not the response was empty
			if (requestType.equals("ApplicationVersionCheck")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// Reaches this point with both empty and non-empty results, as the comment above
				// says. The parsed fields are then written to preferenceStore.
				parseAppVersion(result, "ApplicationVersion");
				parseStatusMessage(result, "StatusMessage");
				// The parsed versionCode is passed for both of the first two arguments.
				preferenceStore.saveDownloadInfo(versionCode, versionCode,
						appDownloadType);
				preferenceStore.saveUploadStatus(isDisplayed, whatsNew,
						isApplicationUploading, uploadingMessage,
						isSurcharge);
				// Saves positions 0 to 18 of activityNames, so the Activity text is expected to
				// hold at least 19 comma-separated values.
				if (activityNamesText != null
						&& activityNamesText.length() > 1) {
					preferenceStore.saveActivityPrefs(activityNames[0],
							activityNames[1], activityNames[2],
							activityNames[3], activityNames[4],
							activityNames[5], activityNames[6],
							activityNames[7], activityNames[8],
							activityNames[9], activityNames[10],
							activityNames[11], activityNames[12],
							activityNames[13], activityNames[14],
							activityNames[15], activityNames[16],
							activityNames[17], activityNames[18]);
				}

			}
		}
	}

	private String walletStatus, walletMessage, passWalletId;

	/**
	 * Unlike the parsers above, this one does not check whether the document or node list is null
	 * before reading it.
	 */
	public void parseWalletVerification(String responce, String tagName) {

		Document doc = webService.parseXml(responce);
		NodeList nl = doc.getElementsByTagName(tagName);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (e != null) {
					try {
						walletMessage = e.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();
					} catch (Exception e1) {
					}
					try {
						walletStatus = e.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception e1) {
					}
					try {
						passWalletId = e.getElementsByTagName("PassWalletID")
								.item(0).getTextContent();
					} catch (Exception e1) {
					}

				}
			}
		}
	}

	/**
	 * Set only by the login button click, so it is null until the user has tried to log in on this
	 * instance.
	 */
	private String[] enabledFlags;

	/**
	 * Replaces whatever progressDialog held. The new dialog is cancelable and is shown only while
	 * the activity is not finishing. The envelope is built with the argument 0.
	 */
	public void checkAppVersion() {
		try {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.PleaseWait));
			progressDialog.setCancelable(true);
			if (!isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}
		new ServerCallTask("ApplicationVersionCheck")
				.execute(new String[] {
						"ApplicationVersionCheck",
						requestBuilder
								.buildApplicationVersionCheckEnvelope(0) });
	}

	/**
	 * Fills the version, download-type, display, uploading, surcharge and activity fields from
	 * each ApplicationVersion element. The AppName and VersionName values are read but not stored.
	 */
	public void parseAppVersion(String responce, String tagName) {
		Document doc = webService.parseXml(responce);
		NodeList nl = doc.getElementsByTagName(tagName);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (e != null) {
					try {
						e.getElementsByTagName("AppName").item(0)
								.getTextContent();
					} catch (Exception e1) {
					}
					try {
						e.getElementsByTagName("VersionName").item(0)
								.getTextContent();
					} catch (Exception e1) {
					}
					try {
						versionCode = Integer.parseInt(e
								.getElementsByTagName("VersionCode").item(0)
								.getTextContent());
					} catch (Exception e1) {
					}
					try {
						appDownloadType = Integer.parseInt(e
								.getElementsByTagName("AppDownloadType")
								.item(0).getTextContent());
					} catch (Exception e1) {
					}
					// activityNames is replaced only when the text has more than one character.
					// Shorter text leaves the previous array in place, and onPostExecute then
					// skips saving it.
					try {
						activityNamesText = e
								.getElementsByTagName("Activity").item(0)
								.getTextContent();
						if (activityNamesText != null
								&& activityNamesText.length() > 1) {
							activityNames = activityNamesText.split(",");
						}
					} catch (Exception e1) {
					}
					try {
						whatsNew = e.getElementsByTagName("WhatsNew").item(0)
								.getTextContent();
					} catch (Exception e1) {
					}
					// The tag is read as IsDisplayDisplay, and its value goes into isDisplayed. A
					// missing or non-numeric value keeps the previous int.
					try {
						isDisplayed = Integer.parseInt(e
								.getElementsByTagName("IsDisplayDisplay")
								.item(0).getTextContent());
					} catch (Exception e1) {
					}
					try {
						isApplicationUploading = Integer.parseInt(e
								.getElementsByTagName("IsApplicationUploading")
								.item(0).getTextContent());
					} catch (Exception e1) {
					}
					try {
						uploadingMessage = e.getElementsByTagName(
								"UploadingMessage").item(0).getTextContent();
					} catch (Exception e1) {
					}
					try {
						isSurcharge = e.getElementsByTagName("IsSurcharge")
								.item(0).getTextContent();
					} catch (Exception e1) {
					}
					try {
						activityNamesText = e
								.getElementsByTagName("Activity").item(0)
								.getTextContent();
						if (activityNamesText != null
								&& activityNamesText.length() > 1) {
							activityNames = activityNamesText.split(",");
						}
					} catch (Exception e1) {
					}

				}
			}
		}
	}

	/**
	 * Rebuilt on every parseIdProofs call. The two lists grow independently, so their lengths can
	 * differ when an element lacks Name or ID.
	 */
	private List<String> idProofNames, idProofIds;

	/**
	 * Appends the Name and ID of each IDProof element in document order. Index i of one list
	 * matches index i of the other only when every element has both children.
	 */
	public void parseIdProofs(String responce, String tagName) {
		idProofNames = new LinkedList<String>();
		idProofIds = new LinkedList<String>();
		Document doc = webService.parseXml(responce);
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i <= nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e != null) {

						try {
							idProofNames.add(e.getElementsByTagName("Name")
									.item(0).getTextContent());
						} catch (Exception e1) {
						}
						try {
							idProofIds.add(e.getElementsByTagName("ID").item(0)
									.getTextContent());
						} catch (Exception e1) {
						}

					}
				}
			}
		}
	}
}
