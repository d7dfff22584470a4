/*
 * Shows the company about-us page for the signed-in user. onCreate inflates the layout into the
 * base content container, sets up a back button and title, adds a WebView, shows a progress dialog
 * and starts LoadAboutUsTask on the thread pool with a SOAP envelope built from the stored user
 * id. The task calls the web service off the main thread, and onPostExecute either opens
 * InternetErrorActivity on an empty reply or hands the reply to parseAboutUs. parseAboutUs fills
 * aboutUsHtml, which onPostExecute then loads into the WebView as HTML.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.galnofen.shrisairambus.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    private BaseActivity headerViews = new BaseActivity();
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient webService = new WebServiceClient();
    private PreferenceStore sessionManager;
    private ProgressDialog progressDialog;
    private int userId;
    private WebView webView;
    /**
     * Starts empty, and the WebView is loaded only when parsing leaves it non-empty, so a reply
     * without an Aboutus element leaves the page blank.
     */
    private String aboutUsHtml="";
    @Override
    public void onBackPressed() {
        this.finish();
        try {
            // A failure while applying the exit animation is ignored, since the activity is
            // already finishing.
            ActivityTransitions.applyExitTransition(this);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_about_us, contentContainer, true);
        // Replaces the default handler for every thread in the process, tagging crashes with this
        // activity's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AboutUsActivity"));
        // set header line
        headerViews.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        headerViews.menuButton.setImageResource(R.drawable.ic_action_back);
        headerViews.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception e) {
                }
            }
        });
        headerViews.titleView = (TextView) findViewById(R.id.txtTitle);
        headerViews.titleView.setText(getString(R.string.about_us));

        webView = new WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        webView.setAlpha(0.8f);
        LinearLayout webViewContainer;
        // The tv_AboutUs view must be a LinearLayout in the layout, or this cast throws.
        webViewContainer = (LinearLayout) findViewById(R.id.tv_AboutUs);
        webViewContainer.addView(webView);
        sessionManager = new PreferenceStore(this);
        userId = sessionManager.getUserId();
        sessionManager.getActivityPrefsSummary().split(",");
        // display progress at application execution
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }

        String compAboutusReq = requestBuilder.buildCompanyAboutusEnvelope(userId);
        // The action string is passed twice, and doInBackground overwrites the constructor value
        // with params[0], so this first argument decides which branch onPostExecute runs.
        new LoadAboutUsTask("GetCompanyAboutus").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "GetCompanyAboutus", compAboutusReq);

    }

    public class LoadAboutUsTask extends AsyncTask<String, Void, String> {
        String action;

        public LoadAboutUsTask(String act) {
            this.action = act;
        }

        @Override
        protected String doInBackground(String... params) {
            action = params[0];
            // Runs on a worker thread and returns the raw reply string, which onPostExecute treats
            // as a lost connection when it is null or empty.
            return webService.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // TextUtils.isEmpty is true for both null and "", so either result leads to the
            // internet error screen.
            if (TextUtils.isEmpty(result)) {
                // display alert to connect internet connection
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent interneterrorintent = new Intent(AboutUsActivity.this,
                        InternetErrorActivity.class);
                interneterrorintent.putExtra("caller", "AboutUsActivity");
                startActivity(interneterrorintent);
            } else {

                // Only the GetCompanyAboutus action is handled, and any other action leaves the
                // dialog showing.
                if (action.equals("GetCompanyAboutus")) {
                    // hide progress
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parseAboutUs(result, "CompanyAboutus");
                    if(!TextUtils.isEmpty(aboutUsHtml)){
                        webView.setVerticalScrollBarEnabled(true);
                        // The HTML is loaded as text/html in UTF-8.
                        webView.loadData(aboutUsHtml, "text/html", "utf-8");
                    }
                }
            }
        }

    }

    /**
     * Reads the text of the first Aboutus child under each parentTag element, so with several
     * matches the last one that has Aboutus wins. An element without Aboutus makes nl.item(0)
     * null, and the exception is swallowed, keeping the earlier value.
     */
    public void parseAboutUs(String response, String parentTag) {
        /** Check for the node list and read the about-us text **/
        Document doc = webService.parseXml(response);
        // A reply that does not parse returns null here and leaves aboutUsHtml unchanged.
        if (doc != null) {
            NodeList mainNode = doc.getElementsByTagName(parentTag);
            if (mainNode != null && mainNode.getLength() > 0) {
                for (int i = 0; i <= mainNode.getLength(); i++) {
                    Element e = (Element) mainNode.item(i);
                    if (e != null) {
                        try {
                            NodeList nl;
                            nl = e.getElementsByTagName("Aboutus");
                            aboutUsHtml = nl.item(0).getTextContent();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
    }

}
