/*
 * Validates the sign-up form, sends the registration request to the web service on a background
 * task, and then either opens the verification screen or shows the server's message. The click
 * handler resets registrationStatus and statusMessage before each request.
 * parseRegistrationResponse fills them from the reply in onPostExecute, and the branch right after
 * reads them, so these two fields carry the result from parse to decision. Pressing back always
 * goes to the login screen.
 */
package com.galnofen.shrisairambus.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import base.BaseActivity;
import util.ActivityTransitions;
import util.DialogUtils;

/**
 * Sign-up form. Sends ApplicationRegistration (the server texts a verification code) and hands the
 * entered values to VerificationActivity as REG_NAME, REG_PHONE, REG_EMAIL, REG_GENDER and
 * REG_PASSWORD.
 */
public class RegistrationActivity extends BaseActivity {

	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final WebServiceClient webClient = new WebServiceClient();
	private EditText nameField, phoneField, emailField, passwordField;
	private RadioButton femaleButton;
	private ProgressDialog progressDialog;
	/**
	 * userType is sent as the first value of the request; registrationStatus and statusMessage
	 * hold the outcome of the latest reply.
	 */
	private int userType, registrationStatus;
	private String statusMessage;

	@Override
	public void onBackPressed() {
		// Back opens the login screen and finishes this one, whatever screen started the form.
		Intent i = new Intent(RegistrationActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
		// A failed transition is ignored so back still completes.
		try {
			ActivityTransitions.applyExitTransition(RegistrationActivity.this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showScreen(R.layout.activity_registration, R.string.SignUp);

		// The id stored in preferences is what the request sends as its user type.
		userType = new PreferenceStore(RegistrationActivity.this).getUserId();
		nameField = (EditText) findViewById(R.id.et_reg_name);
		phoneField = (EditText) findViewById(R.id.et_reg_mobile);
		emailField = (EditText) findViewById(R.id.et_reg_email);
		passwordField = (EditText) findViewById(R.id.et_reg_password);
		femaleButton = (RadioButton) findViewById(R.id.rb_reg_female);

		((Button) findViewById(R.id.btn_register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failing one is reported; the name is
				// trimmed, so a name of only spaces is refused.
				if (nameField.getText().toString().trim().length() == 0) {
					DialogUtils.showMessage(RegistrationActivity.this, getString(R.string.PleaseEnterName));
				} else if (!phoneField.getText().toString().matches("[0-9]{10}")) {
					DialogUtils.showMessage(RegistrationActivity.this, getString(R.string.PleaseEnterValidMobileNumber));
				} else if (!emailField.getText().toString()
						.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
					DialogUtils.showMessage(RegistrationActivity.this, getString(R.string.ValidMail));
				} else if (passwordField.getText().toString().length() == 0) {
					DialogUtils.showMessage(RegistrationActivity.this, getString(R.string.validPwd));
				} else {
					// The dialog cannot be cancelled, which keeps the form blocked until the reply
					// arrives; a failure to show it is ignored.
					try {
						progressDialog = new ProgressDialog(RegistrationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.Sendinguserinfo));
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception e) {
					}
					// Reset so that a status left from an earlier attempt cannot decide this one.
					registrationStatus = 0;
					statusMessage = "";
					String phone = phoneField.getText().toString();
					// The first parameter is the service method name and the second is the request
					// body; doInBackground passes both to callService. The phone number fills two
					// argument positions.
					new RegistrationTask().execute("ApplicationRegistration",
							requestBuilder.buildRegistrationRequest(userType, emailField.getText().toString(),
									getGender(), phone, nameField.getText().toString().trim(),
									passwordField.getText().toString(), phone));
				}
			}
		});
	}

	/**
	 * Any state other than female checked, including no choice at all, gives "Male".
	 */
	private String getGender() {
		return femaleButton.isChecked() ? "Female" : "Male";
	}

	/**
	 * Every element with the tag is read and its StatusMessage and Status children are copied into
	 * the fields, so with several elements the last one wins. A missing child or a non-numeric
	 * status leaves the earlier value, which is the reset value for a fresh request.
	 */
	public void parseRegistrationResponse(String response, String tagName) {
		Document doc = webClient.parseXml(response);
		NodeList nl = doc.getElementsByTagName(tagName);
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			try {
				statusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
			} catch (Exception e1) {
			}
			try {
				registrationStatus = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());
			} catch (Exception e1) {
			}
		}
	}

	public class RegistrationTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; a null or empty result is treated as a network failure in
			// onPostExecute.
			return webClient.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The dialog is closed before any navigation or alert.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// This form is not finished here, so it stays underneath the error screen.
			if (TextUtils.isEmpty(result)) {
				// InternetErrorActivity brings the user back to this form for the "Error" caller
				Intent i = new Intent(RegistrationActivity.this, InternetErrorActivity.class);
				i.putExtra("caller", "Error");
				startActivity(i);
				return;
			}
			// The reply element carries the same name as the service method.
			parseRegistrationResponse(result, "ApplicationRegistration");
			// Any positive status counts as success; a missing or unparsable Status stays 0 and
			// leads to the alert.
			if (registrationStatus > 0) {
				Intent i = new Intent(RegistrationActivity.this, VerificationActivity.class);
				// The values are read from the fields again at reply time, with the name trimmed
				// the same way as in the request.
				i.putExtra("REG_NAME", nameField.getText().toString().trim());
				i.putExtra("REG_PHONE", phoneField.getText().toString());
				i.putExtra("REG_EMAIL", emailField.getText().toString());
				i.putExtra("REG_GENDER", getGender());
				i.putExtra("REG_PASSWORD", passwordField.getText().toString());
				startActivity(i);
				finish();
				try {
					ActivityTransitions.applyTransition(RegistrationActivity.this);
				} catch (Exception e) {
				}
			} else {
				// statusMessage is empty when the reply had no StatusMessage, so the alert may
				// show no text.
				AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
				builder.setMessage(statusMessage).setTitle(getString(R.string.Alert)).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		}
	}
}
