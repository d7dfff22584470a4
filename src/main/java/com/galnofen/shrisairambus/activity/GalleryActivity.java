/*
 * Fetches a list of banners from a SOAP service and shows those of type "3" as a slideshow that
 * advances on its own. onCreate measures the screen, builds the request from the user id, today's
 * date and the screen size, shows a progress dialog and starts SplashScreenTask. Its onPostExecute
 * fills slides through parseSplashScreens and status and statusMessage through parseStatus. It
 * then shows the server's message, reports that no data was found, or attaches an
 * ImagePagerAdapter and schedules a Timer. The timer and the page-change listener share
 * currentPage, and onDestroy cancels the timer.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrisairambus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ui.adapter.ImagePagerAdapter;
import base.BaseActivity;
import model.Banner;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;

public class GalleryActivity extends BaseActivity {


    /**
     * Filled by parseSplashScreens in reply order; it keeps only banners with a non-blank id and
     * type "3".
     */
    private List<Banner> slides;

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Screen size in pixels from the display metrics; both values are passed into the request
     * envelope.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the page the next timer tick shows; it is written by the tick runnable and by
     * onPageSelected, and both run on the main thread.
     */
    private int currentPage = 0;

    private BaseActivity header = new BaseActivity();
    private final SoapRequestBuilder builder = new SoapRequestBuilder();
    private final WebServiceClient client = new WebServiceClient();

    private ProgressDialog pDialog;
    private PreferenceStore prefs;

    /**
     * status holds the Status text from the reply; "0" makes onPostExecute show statusMessage and
     * close the screen.
     */
    private String status, statusMessage;

    private int id;
    /**
     * Created only when slides exist and the duration parses; otherwise it stays null, hence the
     * null check in onDestroy.
     */
    private Timer timer;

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
    protected void onDestroy() {
        super.onDestroy();
        // The auto-advance timer pages this screen's pager; it stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_gallery, this.contentContainer, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                "GalleryActivity"));
        header.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        header.menuButton.setImageResource(R.drawable.ic_action_back);

        header.menuButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                GalleryActivity.this.finish();
                try {
                    ActivityTransitions.applyExitTransition(GalleryActivity.this);
                } catch (Exception e) {
                }
            }
        });
        header.titleView = (TextView) findViewById(R.id.txtTitle);
        header.titleView.setText("Gallery");
        prefs = new PreferenceStore(GalleryActivity.this);

        pager = (ViewPager) findViewById(R.id.pager);

        slides = new ArrayList<Banner>();
        // Today's date in the device's default locale, as a four-digit year, month and day joined
        // by hyphens, sent with the request.
        String presentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        id = prefs.getUserId();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        try {
            pDialog = new ProgressDialog(GalleryActivity.this);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString((R.string.loading)));
            pDialog.setCancelable(false);
            // The dialog cannot be cancelled; it stays until onPostExecute dismisses it.
            pDialog.show();
        } catch (Exception e) {
        }
        String splashscreenlist_envelope = builder
                .buildSplashScreenListEnvelope(id, presentDate, screenHeight,
                        screenWidth);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new SplashScreenTask("ApplicationSplashScreenList").executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                        "ApplicationSplashScreenList",
                        splashscreenlist_envelope});

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // For example, a swipe to page 1 of 3 sets currentPage to 2, so the next tick moves on
            // to page 2.
            @Override
            public void onPageSelected(int position) {
                // Tracks manual swipes, so the auto-advance continues from the page the user moved
                // to; an automatic advance has already pointed currentPage at the next page.
                currentPage = position + 1;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Makes the banner-list SOAP call off the main thread and builds the slideshow in
     * onPostExecute on the main thread.
     */
    public class SplashScreenTask extends AsyncTask<String, Void, String> {
        final String requestType;

        public SplashScreenTask(String request) {
            this.requestType = request;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] names the service operation and params[1] is the envelope built in
            // onCreate.
            return client.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            // A screen destroyed meanwhile (rotated) has no window to show the reply on and must
            // not start paging; its new instance asks again.
            if (isDestroyed()) {
                return;
            }
            // A null or empty reply means the call failed: the progress dialog is dismissed and
            // InternetErrorActivity is opened.
            if (TextUtils.isEmpty(response)) {
                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                Intent inti = new Intent(GalleryActivity.this,
                        InternetErrorActivity.class);
                startActivity(inti);
            } else if (requestType.equals("ApplicationSplashScreenList")) {

                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                // Both parsers read the same reply. slides is created once in onCreate and each
                // instance runs only one task, so banners are not added twice.
                parseSplashScreens(response, "SplashScreenList");
                parseStatus(response, "StatusMessage");

                // Any other value, including null when no Status element was found, falls through
                // to the slideshow branch.
                if ("0".equalsIgnoreCase(status)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GalleryActivity.this);
                    builder.setMessage(statusMessage)
                            .setTitle(getString((R.string.alert)))
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            GalleryActivity.this.finish();

                                            try {
                                                ActivityTransitions
                                                        .applyExitTransition(GalleryActivity.this);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (slides != null && slides.size() > 0) {

                        // This placeholder is overwritten by the loop below, which ends on the
                        // last slide; that slide's duration sets the period for every slide.
                        Banner lastBanner = new Banner();

                        pagerAdapter = new ImagePagerAdapter(GalleryActivity.this,
                                slides);
                        pager.setAdapter(pagerAdapter);
                        for (int i = 0; i < slides.size(); i++) {
                            lastBanner = slides.get(i);
                        }

                        try {
                            // onPostExecute runs on the main thread, so this Handler posts Update
                            // there; the Timer's own thread must not touch the pager directly.
                            final Handler handler = new Handler();
                            final Runnable Update = new Runnable() {
                                public void run() {
                                    // With 3 slides, currentPage runs 0, 1, 2 and then reaches 3
                                    // and is reset to 0, so the pager cycles 0, 1, 2, 0. The
                                    // post-increment stores the next index after showing the
                                    // current one.
                                    if (currentPage == slides.size()) {
                                        currentPage = 0;
                                    }
                                    pager.setCurrentItem(currentPage++, true);
                                }
                            };

                            // Auto-advance the slides, using the last banner's duration in seconds
                            timer = new Timer();
                            // The first tick comes after 500 ms, then one tick per period; a
                            // duration of "5" becomes "5000" ms. A non-numeric duration makes
                            // parseInt throw, which is caught below, so the slides show without
                            // advancing.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, 500, Integer.parseInt(lastBanner.duration + "000"));

                        } catch (Exception e) {
                        }
                    } else {
                        // Reached when no SplashScreenList element passed the id and type filter,
                        // including when the reply had none.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                GalleryActivity.this);
                        builder.setMessage("Data Not Found.")
                                .setTitle("Alert!!..")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                                GalleryActivity.this.finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

            }
        }
    }

    /**
     * Builds one Banner from the child elements of each tagName element. Each field is read in its
     * own try, so a missing child leaves that field at the Banner default without stopping the
     * others.
     */
    public void parseSplashScreens(String xml, String tagName) {
        Document doc = client.parseXml(xml);
        if (doc != null) {
            NodeList nList = doc.getElementsByTagName(tagName);
            Element e;
            if (nList != null && nList.getLength() > 0) {
                for (int i = 0; i <= nList.getLength(); i++) {
                    e = (Element) nList.item(i);
                    Banner banner = new Banner();
                    if (e != null) {
                        try {
                            banner.id = e.getElementsByTagName("id").item(0)
                                    .getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            banner.type = e.getElementsByTagName("Type")
                                    .item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            banner.message = e.getElementsByTagName("Details")
                                    .item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            banner.fromDate = e
                                    .getElementsByTagName("StartDate").item(0)
                                    .getTextContent();

                            // The pattern expects a numeric zone offset after the seconds, such as
                            // "+0000". On success fromDate becomes epoch milliseconds as text; if
                            // parsing fails, the raw text assigned above stays.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ",
                                    Locale.getDefault());
                            Date date = simpleDateFormat
                                    .parse(banner.fromDate);
                            String time = String.valueOf(date.getTime());
                            banner.fromDate = time;
                        } catch (Exception ex) {
                        }
                        try {
                            banner.toDate = e.getElementsByTagName("EndDate")
                                    .item(0).getTextContent();

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ",
                                    Locale.getDefault());
                            // Same conversion for the end date; a parse failure leaves the raw
                            // EndDate text in toDate.
                            Date date = simpleDateFormat.parse(banner.toDate);
                            String time = String.valueOf(date.getTime());
                            banner.toDate = time;
                        } catch (Exception ex) {
                        }
                        try {
                            banner.duration = e.getElementsByTagName("Duration")
                                    .item(0).getTextContent();

                            // A missing, empty or "0" duration becomes 5 seconds. If the Duration
                            // element itself is absent, the exception skips this default.
                            if (banner.duration == null || banner.duration.equals("") || banner.duration.equals("0")) {
                                banner.duration = "5";
                            }
                        } catch (Exception ex) {
                        }
                        // Only banners with a non-blank id and a type of exactly "3" after
                        // trimming are shown.
                        if (banner.id.trim() != null && banner.id.trim().length() > 0 && banner.type.trim() != null &&
                                banner.type.trim().equals("3")) {
                            slides.add(banner);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each tagName element, reads the texts of its Status and StatusMessage children into the
     * fields. A later element overwrites an earlier one, and a missing child leaves its field
     * unchanged.
     */
    public void parseStatus(String xml, String tagName) {
        Document doc = client.parseXml(xml);
        if (doc != null) {
            NodeList nList = doc.getElementsByTagName(tagName);
            Element e;
            if (nList != null && nList.getLength() > 0) {
                for (int i = 0; i <= nList.getLength(); i++) {
                    e = (Element) nList.item(i);
                    if (e != null) {
                        try {
                            status = e.getElementsByTagName("Status").item(0)
                                    .getTextContent();
                        } catch (Exception ex) {
                        }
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
