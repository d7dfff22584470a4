/*
 * Shows terms and conditions fetched from the server, inside the shared BaseActivity frame.
 * onCreate inflates the layout, turns the header button into a back button, adds a translucent
 * WebView, shows a blocking progress dialog and starts a TermsServiceTask. On the reply, the
 * dialog closes, then parseTermsText and parseStatus fill termsText, statusCode and statusMessage.
 * Status "1" loads the text as HTML, any other status shows the server message in an alert, and an
 * empty reply opens InternetErrorActivity.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;

import com.galnofen.shrisairambus.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import base.BaseActivity;

/**
 * This activity is used to display detail text of Terms and conditions, taken from server.
 */
public class TermsConditionActivity extends BaseActivity {
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient webService = new WebServiceClient();
    private WebView webView;
    private PreferenceStore preferences;
    private int userId;
    /**
     * Set by parseStatus; only "1", compared ignoring case, counts as success.
     */
    private String statusCode;
    private String statusMessage;
    /**
     * The empty default means loadData gets a blank page when status is "1" but no terms tag
     * arrived.
     */
    private String termsText = "";
    /**
     * A BaseActivity object made with new and used here only to hold references to header views
     * found in this activity's layout.
     */
    private BaseActivity header = new BaseActivity();
    /**
     * Kept in a field so onPostExecute can dismiss it.
     */
    private ProgressDialog loadingDialog;

    public void parseStatus(String xml, String container) {
        Document doc = webService.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {
                // item returns null past the end, so the null check skips the last pass. When
                // several elements match, the last one's values win.
                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    if (e != null) {
                        try {
                            statusCode = e.getElementsByTagName("Status").item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            statusMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                    }
                }

            }
        }
    }

    /* Parse Terms and Conditions */
    public void parseTermsText(String xml, String container) {
        Document doc = webService.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    if (e != null) {
                        try {
                            // The text is stored as given and later handed to the WebView as HTML.
                            termsText = e.getElementsByTagName("TermsAndConditions").item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                    }
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        // The exit animation runs after finish, and any failure in it is ignored.
        this.finish();
        try {
            ActivityTransitions.applyExitTransition(this);
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into contentContainer, which comes from BaseActivity, so the shared
        // header views can be found by id.
        inflater.inflate(R.layout.activity_termscondition, contentContainer, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TermsConditionActivity.this, "TermsConditionActivity"));
        header.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        // The menu button becomes a back button: the icon is replaced and a click finishes with
        // the same exit animation as onBackPressed.
        header.menuButton.setImageResource(R.drawable.ic_action_back);
        header.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                TermsConditionActivity.this.finish();
                try {
                    ActivityTransitions.applyExitTransition(TermsConditionActivity.this);
                } catch (Exception ex) {
                }
            }
        });
        header.titleView = (TextView) findViewById(R.id.txtTitle);
        header.titleView.setText(getString(R.string.TermsAndConditions));
        // The WebView is built in code and appended to the bText container. A transparent
        // background and 0.80 alpha let the layout behind it show through.
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setAlpha((float) 0.80);
        LinearLayout ll = (LinearLayout) findViewById(R.id.bText);
        ll.addView(webView);
        preferences = new PreferenceStore(this);
        userId = preferences.getUserId();

        try {
            // Not cancelable, so the user waits for the reply; it is built in a try so a failure
            // here does not stop the request below.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {

        }

        // The request carries the stored user id.
        new TermsServiceTask("GetTermsAndConditions").execute(
                "GetTermsAndConditions",
                requestBuilder.buildTermsAndConditionsEnvelope(userId));
    }

    public class TermsServiceTask extends AsyncTask<String, Void, String> {

        String action;

        public TermsServiceTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            // Overwrites action with params[0], so the execute argument, not the constructor
            // argument, selects the branch; here both are the same.
            action = params[0];
            return webService.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen destroyed meanwhile (rotated) has no window to show the reply on; its new
            // instance asks again.
            if (isDestroyed()) {
                return;
            }

            if (TextUtils.isEmpty(result)) {
                // The loading dialog is closed before the error screen opens, as it also is before
                // content is shown below.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
                Intent intent = new Intent(TermsConditionActivity.this, InternetErrorActivity.class);
                intent.putExtra("caller", "TermsConditionActivity");
                startActivity(intent);
            } else {
                if (action.equals("GetTermsAndConditions")) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                    // Terms are parsed before the status. statusCode stays null if no Status tag
                    // arrives, and the reply then counts as refused.
                    parseTermsText(result, "TermsAndConditions");
                    parseStatus(result, "StatusMessage");
                    if ("1".equalsIgnoreCase(statusCode)) {
                        webView.setVerticalScrollBarEnabled(true);
                        // The terms text is loaded as HTML encoded as UTF-8.
                        webView.loadData(termsText, "text/html", "utf-8");
                    } else {
                        // The alert shows the server's message and its OK button only closes it;
                        // the screen stays open with an empty WebView.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TermsConditionActivity.this);
                        alertDialogBuilder
                                .setMessage(statusMessage)
                                .setTitle(getString(R.string.alert))
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        }
    }
}
