/*
 * Runs the password-reset request. Tapping send checks the email's shape, shows a blocking
 * progress dialog and starts ForgotPasswordTask, which posts the ForgetPassword envelope off the
 * main thread. Back on the main thread, parseFeedbackStatus fills feedbackStatus and
 * feedbackMessage from the reply, and an alert shows the message. An empty reply opens
 * InternetErrorActivity instead, since WebServiceClient returns "" for any failed call. The click
 * handler, the parser and the task share those two fields, so they are reset before each request.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import base.BaseActivity;
import util.DialogUtils;

/**
 * Asks for the registered email and sends the ForgetPassword request; the reply (container
 * SendFeedBack with Status and StatusMessage) is shown, and a Status of "1" returns to the login.
 */
public class Activity_ForgotPassword extends BaseActivity {

	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final WebServiceClient webClient = new WebServiceClient();
	private EditText emailField;
	private ProgressDialog progressDialog;
	/**
	 * Filled from PreferenceStore.getUserId() and sent as the first argument of the ForgetPassword
	 * envelope.
	 */
	private int userType;
	private String feedbackStatus, feedbackMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showScreen(R.layout.activity_forgot_password, R.string.ForgotPassword);

		userType = new PreferenceStore(Activity_ForgotPassword.this).getUserId();
		emailField = (EditText) findViewById(R.id.et_forgot_email);
		((Button) findViewById(R.id.btn_forgot_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!emailField.getText().toString()
						.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
					DialogUtils.showMessage(Activity_ForgotPassword.this, getString(R.string.ValidMail));
				} else {
					try {
						progressDialog = new ProgressDialog(Activity_ForgotPassword.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.PleaseWait));
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception e) {
					}
					// Cleared so that a reply lacking Status or StatusMessage cannot show or act
					// on the previous request's values; an empty status counts as not sent.
					feedbackStatus = "";
					feedbackMessage = "";
					new ForgotPasswordTask().execute("ForgetPassword", requestBuilder
							.buildForgetPasswordEnvelope(userType, emailField.getText().toString()));
				}
			}
		});
	}

	public void parseFeedbackStatus(String response, String tagName) {
		Document doc = webClient.parseXml(response);
		NodeList nl = doc.getElementsByTagName(tagName);
		// When several containers match, the last one's values win; a missing child throws inside
		// its try and leaves that field unchanged.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			try {
				feedbackMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
			} catch (Exception e1) {
			}
			try {
				feedbackStatus = e.getElementsByTagName("Status").item(0).getTextContent();
			} catch (Exception e1) {
			}
		}
	}

	public class ForgotPasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return webClient.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(result)) {
				startActivity(new Intent(Activity_ForgotPassword.this, InternetErrorActivity.class));
				return;
			}
			parseFeedbackStatus(result, "SendFeedBack");
			// Only a Status of "1", in any case, closes the screen once OK is tapped; any other
			// status leaves the form open for another try.
			final boolean sent = feedbackStatus.equalsIgnoreCase("1");
			AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ForgotPassword.this);
			builder.setMessage(feedbackMessage).setTitle(R.string.Alert).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							if (sent) {
								finish();
							}
						}
					});
			builder.create().show();
		}
	}
}
