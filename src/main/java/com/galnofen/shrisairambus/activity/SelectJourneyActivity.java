/*
 * Drives the journey search screen: the user picks source and destination cities from autocomplete
 * lists, a departure date and an optional return date, and Find Buses stores them in the
 * preference store and opens the routes screen. City names come from a local database helper. When
 * it has none, a FetchTask sends a SOAP request, and an exact source match fires a second request
 * for that source's destinations. FetchTask.onPostExecute branches on the task name and calls the
 * parse methods, which fill shared fields that the branch then reads. Banner rotation, a discount
 * popup, a version check and flag-driven redirects to DisabledActivity run alongside.
 */
package com.galnofen.shrisairambus.activity;

import model.Banner;
import model.CityInfo;
import model.RecentSearch;
import model.SeatColorItem;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.DialogUtils;
import util.NetworkChecker;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galnofen.shrisairambus.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is home page of the application,
 * Source and Destination city and Onward and (optional return) date will be given here.
 * Application enabled disabled Functionality is added
 */
@SuppressLint("InflateParams")
public class SelectJourneyActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Side menu entries. onCreate wires every one of them to this activity's onClick(View), which
     * dispatches on the view id. highlightMenuItem clears the selected state of all eight on this
     * line before it selects its target.
     */
    private TextView privacyMenu, termsMenu, aboutUsMenu, feedbackMenu, cancellationMenu, bookingMenu, homeMenu, contactUsMenu;

    /**
     * More side menu entries, also reset by highlightMenuItem. loginMenu shows Login or Logout
     * according to the stored login state, and one click branch handles both cases.
     */
    private TextView galleryMenu, exitMenu, updateMenu,
            loginMenu;

    /**
     * Departure date parts shown to the user. onCreate fills them with today;
     * DepartDatePickerFragment later rewrites the same views by looking them up through their ids,
     * not through these fields.
     */
    private TextView dayView, dateView, monthView, yearView;

    /**
     * Return date parts. onCreate gives them only hints, so their text stays empty until
     * ReturnDatePickerFragment sets it. Before clearing a return date, the pickers test the text
     * of the day-of-month view. returnTripView is hidden together with the return layout when flag
     * index 10 is "0".
     */
    private TextView returnDayView, returnDateView, returnMonthView, returnYearView, recentSearchText, returnTripView;

    /**
     * Full dates in dd-MM-yyyy form. Find Buses reads departure and return from these two views,
     * and an empty return view means a one-way search.
     */
    private TextView departJourneyDateView, returnJourneyDateView;

    /**
     * Filled with the stored email only when the user is logged in.
     */
    TextView emailView;

    /**
     * Performs a click on the Find Buses button, so both buttons go through one validation path.
     */
    private Button goButton;

    /**
     * Drawer entries and profile labels. The three menu entries here are not among the ones
     * highlightMenuItem resets, so a selected magicBoxMenu stays selected.
     */
    private TextView userNameView, mobileView, trackBusMenu, magicBoxMenu, shareMenu;

    /**
     * Input here drives the whole search. The source field's watcher looks up the id and requests
     * destinations. The destination field's watcher looks up its id and opens the date picker.
     */
    private AutoCompleteTextView sourceCityInput, destinationCityInput;

    /**
     * The source adapter is rebuilt after every item click and swap. The destination adapter is
     * rebuilt each time a non-empty destinations response arrives.
     */
    private ArrayAdapter<String> sourceAdapter, destinationAdapter;

    private ImageView swapButton;

    /**
     * Saturdays and Sundays of the current month and the following two, collected in onCreate.
     */
    private ArrayList<Date> weekendDates;

    /**
     * Source city names from cityRepository. The array is null until onCreate, the popup close
     * handler or a sources response loads it. While it is null, the source watcher matches
     * nothing, so typed text never sets an id.
     */
    private String[] cityNames;

    /**
     * Parallel to destinationNames; parseDestinations fills both at the same index.
     */
    private int[] destinationIds;

    /**
     * Names from the latest destinations response. parseDestinations resets it to null before
     * parsing, so a failed or empty response leaves it null and the destination watcher ignores
     * input.
     */
    private String[] destinationNames;

    /**
     * Comma-split string from the preference store. Single entries are compared with "0": index 0
     * on resume and for Home, index 2 for bookings, index 3 for cancellation, index 4 for Find
     * Buses and index 10 for the return date. Each "0" hides a view or routes to DisabledActivity.
     */
    private String[] serviceFlags;

    /**
     * Captures the current instant in onCreate; the default departure parts are formatted from it.
     */
    private Calendar calendar;

    private java.util.Date today;

    /**
     * Locale-aware formats that split a date into the four displayed parts: day name, two-digit
     * day, month name and four-digit year. The date pickers build their own copies with the same
     * patterns.
     */
    private SimpleDateFormat dayNameFormat;

    private SimpleDateFormat dayOfMonthFormat;

    private SimpleDateFormat monthNameFormat;

    private SimpleDateFormat yearFormat;

    /**
     * dd-MM-yyyy is the form written to the journey date views, parsed back by Find Buses and
     * passed to the session.
     */
    private SimpleDateFormat fullDateFormat;

    /**
     * Builds the SOAP envelope that each request sends; every call in this class passes 0 as its
     * first argument.
     */
    private SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

    /**
     * Sends the envelopes in FetchTask.doInBackground and turns response strings into DOM
     * documents for the parse methods.
     */
    private WebServiceClient soapClient = new WebServiceClient();

    /**
     * Built at construction with this activity as context and read once for the registration
     * values in onCreate. It is then replaced by a second instance, which every later read and
     * write uses.
     */
    private PreferenceStore session = new PreferenceStore(this);

    /**
     * Filled by parseIdProofs. Each list gets an entry only when its own child element could be
     * read, and the two are saved together when the id list is non-empty.
     */
    private List<String> idProofNames;

    private List<String> idProofIds;

    /**
     * The one spinner shared by all requests. Each start site assigns a new dialog here. The
     * sources, destinations and version-check branches of onPostExecute, and the empty-result
     * path, dismiss whichever one the field holds.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the latest exit, logout or version dialog; its button listeners cancel whatever the
     * field points to at click time.
     */
    private Dialog activeDialog;

    /**
     * Source city table. getSourceCityId maps a name to its id and is also used for destination
     * names.
     */
    private BusDatabaseHelper cityRepository = new BusDatabaseHelper(this);

    /**
     * Current picks. An id of 0 means there is no valid pick: the watchers set 0 whenever the text
     * stops equalling a known name, and Find Buses rejects 0.
     */
    private String sourceCityName, destinationCityName;

    private int sourceCityId, destinationCityId;

    /**
     * Departure values derived from one date. departDate and departDayName go to
     * saveOnwardJourney.
     */
    private String departDayName, departDayOfMonth, departMonthName, departYear, departDate;

    /**
     * Return date text and weekday name for saveReturnJourney; an empty returnDate marks a one-way
     * trip.
     */
    private String returnDayName, returnDate;

    /**
     * Tapping either layout opens its date picker fragment. The destination watcher also clicks
     * departDateLayout to open the picker after a pick.
     */
    private LinearLayout returnDateLayout, departDateLayout;

    /**
     * Comma list from the version response's Activity element. It is split into activityNames only
     * when it is longer than one character.
     */
    private String activityCsv;

    private String[] activityNames;

    /**
     * IsSurcharge text from the version response, passed on to saveUploadStatus.
     */
    private String surchargeFlag;

    /**
     * Installed package info, read in onCreate for the installed versionCode.
     */
    private PackageInfo packageInfo = null;

    /**
     * Compared with latestVersionCode from the version response; a lower installed code leads to
     * the update dialogs.
     */
    private int installedVersionCode;
    private int latestVersionCode;
    /**
     * downloadType 1 or 2 picks the update dialog variant. displayFlag and uploadingFlag equal to
     * 1 show the what's-new and uploading texts in onCreate. The version response overwrites all
     * of these with fresh values.
     */
    private int downloadType, displayFlag, uploadingFlag;
    private String whatsNewText, uploadingMessage;

    /**
     * Filled by parseSourceCities and saved with saveSourceCities. It is created once in onCreate,
     * so a second sources response appends to the first.
     */
    private List<CityInfo> cityList;

    /**
     * Seat color rows from settingsStore. When it comes back empty, a request fetches them and
     * parseSeatColors appends the results here.
     */
    private List<SeatColorItem> seatColorList;

    /**
     * Second database helper, used for seat layouts and banners.
     */
    private BusDatabaseHelper settingsStore;

    /**
     * Registration values captured at start and passed to clearRegistration on logout.
     */
    private String userName, userMobile, userEmail;

    private ImageView bottomBannerView;

    /**
     * Type 1 rows feed the discount popup and type 4 rows the bottom banner. showDiscountDialog
     * reads type 2 rows into cacheBanners.
     */
    private List<Banner> bottomBanners, discountBanners, cacheBanners;

    /**
     * Discount rotation state, on the same scheme as the bottom banner: the count is fixed at
     * start, the index wraps to 0 and the delay is in milliseconds.
     */
    private int discountCount = 0, discountIndex = 0, discountDelayMs = 0;
    /**
     * swapPending is 1 from a swap click until the destination watcher or the destinations
     * response consumes it. swappedSource keeps the old source name so the response can put it
     * back as the destination.
     */
    private int swapPending = 0;
    private String swappedSource = "";

    /**
     * First discount banner, or a placeholder with an empty message. A non-empty message is what
     * makes onCreate and the extra-settings response consider the popup.
     */
    private Banner firstBanner;

    private Runnable discountRunnable;

    /**
     * Non-null once showDiscountDialog has started a rotation; the extra-settings branch uses this
     * to avoid opening the popup a second time.
     */
    private Handler discountHandler;

    private int bannerCount = 0, bannerIndex = 0, bannerDelayMs = 0;

    private Runnable bannerRunnable;

    /**
     * Created only when bottom banners exist. While it is null, the removeCallbacks calls in
     * onPause, onStop and onResume throw and are caught.
     */
    private Handler bannerHandler;

    private NetworkChecker networkChecker;
    /**
     * A back press expands the panel when it is collapsed instead of offering to exit.
     */
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Clears the selected state of twelve menu entries, then selects the target. A target outside
     * those twelve, such as magicBoxMenu, is never cleared here.
     */
    private void highlightMenuItem(TextView target) {

        contactUsMenu.setSelected(false);
        privacyMenu.setSelected(false);
        termsMenu.setSelected(false);
        aboutUsMenu.setSelected(false);
        feedbackMenu.setSelected(false);
        cancellationMenu.setSelected(false);
        galleryMenu.setSelected(false);
        bookingMenu.setSelected(false);
        homeMenu.setSelected(false);
        exitMenu.setSelected(false);
        updateMenu.setSelected(false);
        loginMenu.setSelected(false);

        target.setSelected(true);
    }

    /**
     * Builds the screen in this order: views and listeners, login labels, version notices, an
     * optional prefill from a recent search, default dates, the seat color fetch, weekend dates,
     * then either the discount popup or the city list, and last the banner rotation. The source
     * watcher can match only after the city list is set, which is why the discount path holds it
     * back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_journey_v2);
        networkChecker = new NetworkChecker(this);
        recentSearchText = findViewById(R.id.recent_search_txt);

        contactUsMenu = findViewById(R.id.txtcontact_usMenu);
        privacyMenu = findViewById(R.id.txtprivacy_policyMenu);
        termsMenu = findViewById(R.id.txtterms_conditionMenu);
        aboutUsMenu = findViewById(R.id.txtaboutusMenu);
        feedbackMenu = findViewById(R.id.txtfeedbackMenu);
        cancellationMenu = findViewById(R.id.txtCancellationMenu);
        galleryMenu = findViewById(R.id.txtGalleryeMenu);
        bookingMenu = findViewById(R.id.txtmybookingMenu);
        homeMenu = findViewById(R.id.txtHomeMenu);
        exitMenu = findViewById(R.id.txt_exit);
        updateMenu = findViewById(R.id.txt_update);
        loginMenu = findViewById(R.id.txt_login);
        userNameView = findViewById(R.id.tv_userName);
        mobileView = findViewById(R.id.tv_mobile);
        trackBusMenu = findViewById(R.id.txtTrackBusMenu);
        magicBoxMenu = findViewById(R.id.txtMagicBoxMenu);
        shareMenu = findViewById(R.id.txtshare_sliding_menu);

        emailView = findViewById(R.id.tv_email);

        bottomBannerView = findViewById(R.id.imgBottomBanner);
        slidingPanel = findViewById(R.id.sliding_layout);

        // Read through the session instance built with the activity; the field is replaced a few
        // lines below.
        userName = session.getRegName();
        userMobile = session.getRegPhone();
        userEmail = session.getRegEmail();

        userNameView.setText(userName);
        mobileView.setText(userMobile);

        cityList = new ArrayList<CityInfo>();

        session = new PreferenceStore(this);

        cityRepository = new BusDatabaseHelper(this);

        // The flags string must hold at least eleven comma entries, since index 10 is read below
        // in onCreate and index 4 on Find Buses.
        String activityFlags = session.getActivityPrefsSummary();
        serviceFlags = activityFlags.split(",");
        // The search starts as one-way; Find Buses sets the flag to 1 when the return date view
        // holds text.
        session.setReturnTrip(0);

        returnDateLayout = (LinearLayout) findViewById(R.id.rl_calender_r);
        departDateLayout = (LinearLayout) findViewById(R.id.rl_calender);

        dayView = (TextView) findViewById(R.id.tv_day);
        dateView = (TextView) findViewById(R.id.tv_date);
        monthView = (TextView) findViewById(R.id.tv_month);
        yearView = (TextView) findViewById(R.id.tv_year);

        returnDayView = (TextView) findViewById(R.id.tv_day_r);
        returnDateView = (TextView) findViewById(R.id.tv_date_r);
        returnMonthView = (TextView) findViewById(R.id.tv_month_r);
        returnYearView = (TextView) findViewById(R.id.tv_year_r);

        returnTripView = (TextView) findViewById(R.id.tv_returnTrip);

        sourceCityInput = (AutoCompleteTextView) findViewById(R.id.actv_SourceCity);
        destinationCityInput = (AutoCompleteTextView) findViewById(R.id.actv_DestiCity);
        swapButton = (ImageView) findViewById(R.id.ib_swap);
        // Moves the cursor to the end of whatever text the fields hold.
        sourceCityInput.setSelection(sourceCityInput.getText().length());
        destinationCityInput.setSelection(destinationCityInput.getText().length());
        departJourneyDateView = (TextView) findViewById(R.id.txtSelJourneyDate);
        returnJourneyDateView = (TextView) findViewById(R.id.txtSelJourneyDate_r);
        goButton = (Button) findViewById(R.id.btn_Go);
        settingsStore = new BusDatabaseHelper(this);

        // Every menu entry shares this activity's onClick(View), which dispatches by id.
        contactUsMenu.setOnClickListener(SelectJourneyActivity.this);
        privacyMenu.setOnClickListener(SelectJourneyActivity.this);
        termsMenu.setOnClickListener(SelectJourneyActivity.this);
        aboutUsMenu.setOnClickListener(SelectJourneyActivity.this);
        feedbackMenu.setOnClickListener(SelectJourneyActivity.this);
        cancellationMenu.setOnClickListener(SelectJourneyActivity.this);
        galleryMenu.setOnClickListener(SelectJourneyActivity.this);
        bookingMenu.setOnClickListener(SelectJourneyActivity.this);
        homeMenu.setOnClickListener(SelectJourneyActivity.this);
        exitMenu.setOnClickListener(SelectJourneyActivity.this);
        updateMenu.setOnClickListener(SelectJourneyActivity.this);
        loginMenu.setOnClickListener(SelectJourneyActivity.this);
        magicBoxMenu.setOnClickListener(SelectJourneyActivity.this);
        trackBusMenu.setOnClickListener(SelectJourneyActivity.this);
        shareMenu.setOnClickListener(SelectJourneyActivity.this);
        findViewById(R.id.txtWalletMenu).setOnClickListener(SelectJourneyActivity.this);

        // Guest mode shows Login and "Hi Guest". A logged-in user sees name, mobile with a +91
        // prefix, email and Logout.
        if (!session.isLoggedIn()) {
            loginMenu.setText("Login");
            userNameView.setText("Hi Guest");
        } else {
            userNameView.setText(userName);
            mobileView.setText("+91 " + userMobile);
            loginMenu.setText("Logout");

            emailView.setText(session.getRegEmail());
        }

        // versionCode of this package; the version check compares it with the server's
        // VersionCode.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        installedVersionCode = packageInfo.versionCode;
        session.getUserId();
        // Opens the recent search list.
        recentSearchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectJourneyActivity.this, Activity_RecentSearchList.class);
                startActivity(intent);
            }
        });

        // Notices kept in the preference store, shown below as a non-cancelable dialog.
        displayFlag = session.getDisplayFlag();
        uploadingFlag = session.getApplicationUploading();
        whatsNewText = session.getWhatsNew();
        uploadingMessage = session.getUploadingMessage();


        // With both flags at 1, both texts are shown joined by a newline, but only when both are
        // non-empty. For example, displayFlag 1, uploadingFlag 1 and an empty uploading text show
        // nothing, because the else branches are not reached. One flag alone shows its own text.
        if (displayFlag == 1 && uploadingFlag == 1) {
            if (whatsNewText != null) {
                if (whatsNewText.equals("") == false && whatsNewText.length() > 0) {
                    if (uploadingMessage != null) {
                        if (uploadingMessage.equals("") == false && uploadingMessage.length() > 0) {
                            // setCancelable(false) leaves OK as the only way to close the dialog.
                            AlertDialog.Builder applicationUploadingWarning = new AlertDialog.Builder(SelectJourneyActivity.this)
                                    .setMessage(whatsNewText + "\n" + uploadingMessage).setCancelable(false)

                                    .setPositiveButton("OK"
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                            applicationUploadingWarning.create().show();
                        }
                    }
                }
            }
        } else if (displayFlag == 1) {
            if (whatsNewText != null) {
                if (whatsNewText.equals("") == false && whatsNewText.length() > 0) {
                    AlertDialog.Builder applicationUploadingWarning = new AlertDialog.Builder(SelectJourneyActivity.this)
                            .setMessage(whatsNewText).setCancelable(false)

                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    applicationUploadingWarning.create().show();
                }
            }
        } else if (uploadingFlag == 1) {
            if (uploadingMessage != null) {
                if (uploadingMessage.equals("") == false && uploadingMessage.length() > 0) {
                    AlertDialog.Builder applicationUploadingWarning = new AlertDialog.Builder(SelectJourneyActivity.this)
                            .setMessage(uploadingMessage).setCancelable(false)

                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    applicationUploadingWarning.create().show();
                }
            }
        }
        // A RecentSearch passed under "data" prefills both fields. fromId and toId must be numeric
        // strings, because Integer.parseInt runs on them here without a catch.
        if (getIntent().hasExtra("data")) {
            if (getIntent().getExtras().getSerializable("data") != null) {
                RecentSearch recentSearch = (RecentSearch) getIntent().getExtras().getSerializable("data");
                if (recentSearch.fromCity != null && recentSearch.fromCity.length() > 0) {
                    // cityNames and destinationNames are still null here. The text watchers fired
                    // by setText therefore match nothing, and the names and ids are set directly
                    // below.
                    sourceCityInput.setText(recentSearch.fromCity);
                    sourceCityInput.setSelection(recentSearch.fromCity.length());
                    sourceCityName = recentSearch.fromCity;
                    sourceCityId = Integer.parseInt(recentSearch.fromId);

                    try {
                        sourceCityInput.dismissDropDown();
                    } catch (Exception ignored) {
                    }
                }

                // When a destination is present, the prefilled source's destinations are requested
                // so that the destination dropdown matches the source.
                if (recentSearch.toCity != null && recentSearch.toCity.length() > 0) {

                    destinationCityInput.setText(recentSearch.toCity);
                    destinationCityInput.setSelection(recentSearch.toCity.length());
                    destinationCityName = recentSearch.toCity;
                    destinationCityId = Integer.parseInt(recentSearch.toId);
                    try {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(R.string.Loadingdestination));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    } catch (Exception ignored) {
                    }
                    // executeOnExecutor with THREAD_POOL_EXECUTOR runs this apart from the serial
                    // executor that execute() uses. swapPending is 0, so the response keeps the
                    // prefilled destination text and id.
                    new FetchTask("GetDestinationsBasedOnSource").executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            "GetDestinationsBasedOnSource",
                            requestBuilder.buildDestinationsEnvelope(0, sourceCityId)
                    );
                }
            }
        }
        // Departure defaults to the current date; each part is formatted from the same instant.
        calendar = Calendar.getInstance();

        today = new java.util.Date();

        dayNameFormat = new SimpleDateFormat("EEEE",
                Locale.getDefault());

        dayOfMonthFormat = new SimpleDateFormat("dd",
                Locale.getDefault());

        monthNameFormat = new SimpleDateFormat("MMMM",
                Locale.getDefault());

        yearFormat = new SimpleDateFormat("yyyy",
                Locale.getDefault());

        fullDateFormat = new SimpleDateFormat("dd-MM-yyyy",
                Locale.getDefault());

        departDayName = dayNameFormat.format(calendar.getTime());
        departDayOfMonth = dayOfMonthFormat.format(calendar.getTime());
        departMonthName = monthNameFormat.format(calendar.getTime());
        departYear = yearFormat.format(calendar.getTime());
        departDate = fullDateFormat.format(calendar.getTime());

        // An empty return date marks a one-way trip until a return date is picked.
        returnDate = "";

        dayView.setText(departDayName + ",");
        dateView.setText(departDayOfMonth);
        monthView.setText(departMonthName);
        yearView.setText(departYear);


        // Hints only, so the return text stays empty; the pickers and Find Buses treat empty text
        // as no return date.
        returnDayView.setHint(departDayName + ",");
        returnDateView.setHint(departDayOfMonth);
        returnMonthView.setHint(departMonthName);
        returnYearView.setHint(departYear);

        // Find Buses reads this text back, so it must stay in dd-MM-yyyy form.
        departJourneyDateView.setText(departDate);

        seatColorList = new ArrayList<SeatColorItem>();

        // The stored list replaces the empty one created above.
        seatColorList = settingsStore.getSeatLayouts();

        // Fetched only when nothing is stored. The request goes through execute(), the serial
        // executor, and its result branch can also open the discount popup.
        if (seatColorList.size() <= 0) {
            new FetchTask("GetApplicationExtraSettings").execute(
                    "GetApplicationExtraSettings",
                    requestBuilder.buildExtraSettingsEnvelope(0));
        }

        // Flag index 10 equal to "0" hides the return date and its label.
        if (serviceFlags[10].equals("0")) {
            returnDateLayout.setVisibility(View.GONE);
            returnTripView.setVisibility(View.GONE);
        } else {
            returnDateLayout.setVisibility(View.VISIBLE);
            returnTripView.setVisibility(View.VISIBLE);
        }

        // For each of three months, walks day by day from the 1st while the month field stays the
        // same and keeps the Saturdays and Sundays. For a current month that starts on a Saturday,
        // the 1st and 2nd are the first two entries.
        weekendDates = new ArrayList<Date>();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);

        Calendar c1 = new GregorianCalendar(year, month, 1);
        do {
            int d1 = c1.get(Calendar.DAY_OF_WEEK);
            if ((d1 == Calendar.SATURDAY) || (d1 == Calendar.SUNDAY)) {
                weekendDates.add(c1.getTime());
            }
            c1.add(Calendar.DAY_OF_YEAR, 1);
        } while (c1.get(Calendar.MONTH) == month);

        Calendar c2 = new GregorianCalendar(year, month + 1, 1);
        do {
            int d2 = c2.get(Calendar.DAY_OF_WEEK);
            if ((d2 == Calendar.SATURDAY) || (d2 == Calendar.SUNDAY)) {
                weekendDates.add(c2.getTime());
            }
            c2.add(Calendar.DAY_OF_YEAR, 1);
        } while (c2.get(Calendar.MONTH) == month + 1);

        Calendar c3 = new GregorianCalendar(year, month + 2, 1);
        do {
            int d3 = c3.get(Calendar.DAY_OF_WEEK);
            if ((d3 == Calendar.SATURDAY) || (d3 == Calendar.SUNDAY)) {
                weekendDates.add(c3.getTime());
            }
            c3.add(Calendar.DAY_OF_YEAR, 1);
        } while (c3.get(Calendar.MONTH) == month + 2);
        String currentDatePlusDays1 = fullDateFormat.format(this.today);
        String currentDatePlusDays2 = fullDateFormat.format(this.today);

        try {
            fullDateFormat.parse(currentDatePlusDays1);
            fullDateFormat.parse(currentDatePlusDays2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Discount and bottom banners are read before the popup decision.
        discountBanners = settingsStore.getBannersType1();
        bottomBanners = settingsStore.getBannersType4();
        // Placeholder with an empty message, so the check below treats no discount rows as no
        // popup.
        firstBanner = new Banner();
        if (discountBanners.size() > 0) {
            firstBanner = discountBanners.get(0);
        } else {
            firstBanner.message = "";
        }

        // A discount message shows the popup unless the stored discount flag is already set. The
        // popup's close button loads the city list, so cityNames stays null while the popup is
        // open. Otherwise the names are loaded now.
        if (firstBanner.message != null && firstBanner.message.length() > 0) {
            if (!session.isDiscount()) {
                showDiscountDialog();
            } else {
                // Names already stored fill both adapters at once; an empty array triggers the
                // sources request instead.
                cityNames = cityRepository.getSourceCityNames();

                if (cityNames != null && cityNames.length <= 0) {
                    try {
                        // A recent search may have shown the destination spinner already; the
                        // field keeps one spinner, so that one is closed first.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(R.string.pdLoadingCity));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    } catch (Exception ignored) {
                    }
                    // The response saves the parsed cities, reloads the names and rebuilds the
                    // source adapter with spinner_item rows, unlike the autocomplete_items rows
                    // used here.
                    new FetchTask("GetSources_B2CV2").execute(
                            "GetSources_B2CV2",
                            requestBuilder.buildSourcesEnvelope(0));
                } else {
                    // The destination field starts with the source names; the first non-empty
                    // destinations response replaces this adapter.
                    sourceAdapter = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.autocomplete_items, cityNames);

                    sourceCityInput.setAdapter(sourceAdapter);

                    destinationAdapter = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.autocomplete_items, cityNames);

                    destinationCityInput.setAdapter(destinationAdapter);

                    sourceCityInput.setSelection(sourceCityInput.getText().length());
                }
            }
        } else {
            // Same loading as the discounted path above, for launches where no popup is due.
            cityNames = cityRepository.getSourceCityNames();

            if (cityNames != null && cityNames.length <= 0) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.pdLoadingCity));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                } catch (Exception ignored) {
                }
                new FetchTask("GetSources_B2CV2").execute(
                        "GetSources_B2CV2",
                        requestBuilder.buildSourcesEnvelope(0));
            } else {
                sourceAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.autocomplete_items, cityNames);

                sourceCityInput.setAdapter(sourceAdapter);

                destinationAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.autocomplete_items, cityNames);

                destinationCityInput.setAdapter(destinationAdapter);

                sourceCityInput.setSelection(sourceCityInput.getText().length());
            }
        }
        // A pick from the dropdown sets the text, and the source watcher handles the id and the
        // destinations request. This listener only rebuilds the source adapter from the full
        // cityNames array.
        sourceCityInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sourceAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.autocomplete_items, cityNames);

                sourceCityInput.setAdapter(sourceAdapter);
            }
        });

        // A swap needs both texts and both ids. Example: source A with id 3 and destination B with
        // id 7. Setting the source text to B fires the source watcher, which sets B's id and
        // requests B's destinations. With swapPending 1 and swappedSource A, the response puts A
        // back as the destination when B's list contains it, or clears the destination when it
        // does not.
        swapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceCityInput.getText().toString().length() > 0) {
                    if (destinationCityInput.getText().toString().length() > 0) {
                        if (sourceCityId > 0 && destinationCityId > 0) {
                            try {
                                Animation myAnimation = AnimationUtils.loadAnimation(SelectJourneyActivity.this, R.anim.rotator);
                                swapButton.startAnimation(myAnimation);
                            } catch (Exception ignored) {
                            }

                            // Kept before setText, because the source watcher overwrites
                            // sourceCityName as soon as the text changes.
                            String fromPort = sourceCityName;

                            sourceCityInput.setText(destinationCityName);

                            // Set after the request has been sent but before its response is
                            // handled, since onPostExecute runs later on this same thread.
                            swapPending = 1;
                            swappedSource = fromPort;

                            // Repeats the watcher's lookup for the new source text.
                            sourceCityName = sourceCityInput.getText().toString();

                            sourceCityId = cityRepository.getSourceCityId(sourceCityName);

                            sourceAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.autocomplete_items, cityNames);

                            sourceCityInput.setAdapter(sourceAdapter);
                        } else {
                            // Reports whichever id is missing, checking the source first.
                            if (sourceCityId <= 0) {
                                DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.selectyourSourceCity));
                            } else if (destinationCityId <= 0) {
                                DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.selectyourDestinationCity));
                            }
                        }
                    } else {
                        DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.PleaseselectyourDestinationCity));
                    }
                } else {
                    DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.PleaseselectyourSourceCity));
                }
            }
        });

        // Runs on every edit to the source text.
        sourceCityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Compares the whole text with each name. Each mismatch before the first match
                // writes an empty name and id 0, so text that is not a full city name ends with id
                // 0. An exact match sets the id, closes the dropdown, shows the spinner and
                // requests that source's destinations, then stops the loop.
                if (cityNames != null) {
                    if (cityNames.length > 0) {
                        for (int i = 0; i < cityNames.length; i++) {
                            if (cityNames[i].equals(s.toString())) {
                                sourceCityName = cityNames[i];
                                sourceCityId = cityRepository.getSourceCityId(sourceCityName);

                                try {
                                    sourceCityInput.dismissDropDown();
                                } catch (Exception ignore) {
                                }

                                try {
                                    // Assigns a new spinner to the shared field; the destinations
                                    // branch of onPostExecute dismisses it.
                                    progressDialog = new ProgressDialog(SelectJourneyActivity.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage(getString(R.string.Loadingdestination));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                } catch (Exception ignored) {
                                }
                                // Uses the thread pool, as the recent search prefill does.
                                new FetchTask("GetDestinationsBasedOnSource").executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        "GetDestinationsBasedOnSource",
                                        requestBuilder.buildDestinationsEnvelope(0, sourceCityId)
                                );
                                break;
                            } else {
                                sourceCityName = "";
                                sourceCityId = 0;
                            }
                        }
                    }
                }

            }
        });

        // Runs on every edit to the destination text and matches only against destinationNames
        // from the latest destinations response.
        destinationCityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (destinationNames != null) {
                    if (destinationNames.length > 0) {
                        for (int i = 0; i < destinationNames.length; i++) {
                            if (destinationNames[i].equals(s.toString())) {
                                // A destination equal to the source text is refused. Clearing the
                                // text fires this watcher again with an empty string, which
                                // matches nothing and sets id 0.
                                if (sourceCityInput.getText().toString().equals(s.toString())) {
                                    DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.FromcityTocitycannotbesame));
                                    destinationCityInput.setText("");
                                    break;
                                } else {
                                    destinationCityName = destinationNames[i];
                                    // The id comes from cityRepository by name, not from
                                    // destinationIds.
                                    destinationCityId = cityRepository.getSourceCityId(destinationCityName);

                                    destinationCityInput.setSelection(destinationCityInput.getText().length());
                                    destinationCityInput.dismissDropDown();
                                    // Outside a swap, a pick opens the departure date picker by
                                    // clicking its layout; during a swap, the pick consumes
                                    // swapPending instead.
                                    if (swapPending == 0) {
                                        departDateLayout.performClick();
                                    } else {
                                        swapPending = 0;
                                    }

                                    // Hides the keyboard once a destination is fixed.
                                    InputMethodManager inputManager = (InputMethodManager) SelectJourneyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(destinationCityInput.getWindowToken(), 0);

                                    break;
                                }
                            } else {
                                destinationCityId = 0;
                                destinationCityName = "";
                            }
                        }
                    }
                }
            }
        });

        // Platform DialogFragment shown through getFragmentManager(); the fragment writes the
        // chosen date straight into the views.
        departDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datePicker = new DepartDatePickerFragment();
                datePicker.show(getFragmentManager(), "Date Picker");
            }
        });

        returnDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datePicker = new ReturnDatePickerFragment();
                datePicker.show(getFragmentManager(), "Date Picker");
            }
        });

        goButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                findViewById(R.id.btn_FindBuses).performClick();
            }
        });

        // Flag index 4 equal to "0" disables searching. Otherwise the dates are read from the
        // views, the return-trip flag is stored, and the ids are checked in order: source above 0,
        // destination above 0, then not equal. For example, ids 3 and 3 show the same-city
        // message.
        findViewById(R.id.btn_FindBuses).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View widget) {
                if (serviceFlags[4].equals("0")) {

                    Intent disabled = new Intent(getApplicationContext(), DisabledActivity.class);
                    startActivity(disabled);

                } else {
                    departDate = departJourneyDateView.getText().toString();
                    // Any text in the return view makes the search a return trip.
                    if (returnJourneyDateView.getText().toString().length() > 0) {
                        returnDate = returnJourneyDateView.getText().toString();
                        session.setReturnTrip(1);
                    } else {
                        returnDate = "";
                        session.setReturnTrip(0);
                    }

                    if (sourceCityId > 0) {
                        if (destinationCityId > 0) {
                            if (sourceCityId != destinationCityId) {
                                try {
                                    // Weekday names are recomputed from the date texts; a parse
                                    // failure keeps the previous value.
                                    java.util.Date selectedDepartDate = fullDateFormat.parse(departDate);
                                    departDayName = dayNameFormat.format(selectedDepartDate);
                                } catch (Exception ignore) {
                                }

                                try {
                                    if (returnDate != null && returnDate.length() > 0) {
                                        java.util.Date selectedReturnDate = fullDateFormat.parse(returnDate);
                                        returnDayName = dayNameFormat.format(selectedReturnDate);
                                    }
                                } catch (Exception ignore) {
                                }

                                // The chosen cities and dates go to the preference store before
                                // the routes screen opens.
                                session.saveFromCity(sourceCityId, sourceCityName);
                                session.saveToCity(destinationCityId, destinationCityName);
                                session.saveOnwardJourney(departDate, departDayName);
                                session.saveReturnJourney(returnDate, returnDayName);

                                Intent intent = new Intent(getApplicationContext(), AvailableRoutesActivity.class);

                                startActivity(intent);
                                try {
                                    ActivityTransitions.applyTransition(SelectJourneyActivity.this);
                                } catch (Exception ignore) {
                                }
                            } else {
                                DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.SorandDestcantSame));
                            }
                        } else {
                            DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.validDestinationCity));
                        }
                    } else {
                        DialogUtils.showMessage(SelectJourneyActivity.this, getString(R.string.validSourcecity));
                    }
                }
            }

        });

        // Opens the list on touch. Returning false lets the field still take focus and place the
        // cursor.
        sourceCityInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sourceCityInput.showDropDown();
                return false;
            }
        });

        destinationCityInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                destinationCityInput.showDropDown();
                return false;
            }
        });

        // Bottom banner rotation, which runs only when type 4 rows exist.
        if (bottomBanners != null) {
            if (bottomBanners.size() > 0) {
                try {
                    // The count is fixed when the rotation starts; with three banners, the index
                    // runs 0, 1, 2, 0.
                    bannerCount = bottomBanners.size();
                    bannerIndex = 0;

                    bannerHandler = new Handler();
                    bannerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // duration is whole seconds from the banner record. For example,
                            // "5" gives 5 * 1000 = 5000 ms before the next banner. An empty or
                            // null value falls back to 15000 ms. A value that is not numeric
                            // throws, and the surrounding catch covers only this first run.
                            if (bottomBanners.get(bannerIndex).duration != null && bottomBanners.get(bannerIndex).duration.length() > 0) {
                                bannerDelayMs = Integer.parseInt(bottomBanners.get(bannerIndex).duration) * 1000;
                            } else {
                                bannerDelayMs = 15 * 1000;
                            }

                            // Glide loads the banner's message field into the bottom image view.
                            Glide.with(SelectJourneyActivity.this).load(bottomBanners.get(bannerIndex).message).into(bottomBannerView);

                            bannerIndex = bannerIndex + 1;
                            if (bannerCount == bannerIndex) {
                                bannerIndex = 0;
                            }

                            // The runnable reposts itself, so the rotation continues until
                            // removeCallbacks in onPause or onStop. onCreate starts it and
                            // onResume starts it again.
                            bannerHandler.postDelayed(this, bannerDelayMs);
                        }
                    };
                    // The first call runs at once, so banner 0 is shown during onCreate and the
                    // next one is posted.
                    bannerRunnable.run();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stops the bottom banner rotation; the catch covers a handler that was never created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            bannerHandler.removeCallbacks(bannerRunnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The rotation stopped in onPause goes on with the banner shown; removing first keeps
            // the one onCreate posted from running twice. One that never started (its first run
            // read no delay) stays stopped.
            if (bannerDelayMs > 0) {
                bannerHandler.removeCallbacks(bannerRunnable);
                bannerHandler.postDelayed(bannerRunnable, bannerDelayMs);
            }
        } catch (Exception ignored) {
        }

        // Flag index 0 equal to "0" sends the user to DisabledActivity with a message on every
        // resume, including the first one after onCreate.
        if (serviceFlags[0].equals("0")) {

            Intent disabled = new Intent(this, DisabledActivity.class);
            disabled.putExtra("DisableMessage", getString(R.string.route_search_unavailable));
            startActivity(disabled);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the rotation, as onPause does.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            bannerHandler.removeCallbacks(bannerRunnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called to parse xml and get sources.
     */
    public void parseSourceCities(String xml, String elementName) {
        // A null document leaves cityList unchanged.
        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    // The loop reaches index getLength, where NodeList.item returns null, and the
                    // null check skips that pass.
                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);

                        // Each element gets its own CityInfo. Each field sits in its own try, so a
                        // missing or non-numeric child leaves that field at its default.
                        CityInfo cityInfo = new CityInfo();

                        if (infoElement != null) {
                            try {
                                cityInfo.cityId = Integer.parseInt(infoElement
                                        .getElementsByTagName("CM_CityID").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }

                            try {
                                cityInfo.cityName = infoElement
                                        .getElementsByTagName("CM_CityName").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                cityInfo.orderBy = Integer
                                        .parseInt(infoElement
                                                .getElementsByTagName("CM_OrderBy").item(0)
                                                .getTextContent());
                            } catch (Exception ignore) {
                            }

                            // Only rows with an id above 0 and a non-empty name are kept. For
                            // example, a CM_CityID of "abc" leaves the id at 0, and the row is
                            // dropped.
                            try {
                                if (cityInfo.cityId > 0) {
                                    if (cityInfo.cityName != null) {
                                        if (cityInfo.cityName.length() > 0) {
                                            cityList.add(cityInfo);
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to parse xml and get Seat Colors.
     */
    public void parseSeatColors(String xml, String elementName) {
        // Appends to seatColorList. Unlike the city parse, every non-null element is added, even
        // when its children are missing.
        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);
                        if (infoElement != null) {
                            SeatColorItem item = new SeatColorItem();
                            try {
                                item.seatId = Integer.parseInt(infoElement
                                        .getElementsByTagName("id").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }
                            try {
                                item.availableColor = infoElement
                                        .getElementsByTagName("Available").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                item.bookedColor = infoElement
                                        .getElementsByTagName("Booked").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                item.ladiesColor = infoElement
                                        .getElementsByTagName("Ladies").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                item.selectedColor = infoElement
                                        .getElementsByTagName("Selected").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }

                            seatColorList.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to parse xml and get Destinations.
     */
    public void parseDestinations(String xml, String elementName) {
        // Reset first, so an empty or unparsable response leaves no list from an earlier source.
        destinationNames = null;

        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    // Both arrays are sized to the element count, and entry s of each comes from
                    // element s. A missing child leaves 0 or null at that index.
                    destinationIds = new int[infoNodes.getLength()];
                    destinationNames = new String[infoNodes.getLength()];

                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);
                        if (infoElement != null) {
                            try {
                                destinationIds[s] = Integer.parseInt(infoElement
                                        .getElementsByTagName("CM_CityID").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }

                            try {
                                destinationNames[s] = infoElement
                                        .getElementsByTagName("CM_CityName").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to parse xml and get the names and ids of the accepted ID proofs.
     */
    public void parseIdProofs(String xml, String elementName) {
        // New lists on every call, so only the latest response's proofs are kept.
        idProofNames = new LinkedList<String>();
        idProofIds = new LinkedList<String>();

        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);
                        if (infoElement != null) {
                            try {
                                String name = infoElement.getElementsByTagName(
                                        "Name").item(0).getTextContent();
                                idProofNames.add(name);
                            } catch (Exception ignore) {
                            }

                            try {
                                String id = infoElement.getElementsByTagName("ID")
                                        .item(0).getTextContent();
                                idProofIds.add(id);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to parse xml and read the status elements; the values are not kept.
     */
    public void parseStatusMessages(String xml, String elementName) {
        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    // Each lookup is wrapped separately, so a missing Status child does not stop
                    // the StatusMessage read.
                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);
                        if (infoElement != null) {
                            try {
                                infoElement.getElementsByTagName(
                                        "Status").item(0).getTextContent();

                            } catch (Exception ignore) {
                            }

                            try {
                                infoElement
                                        .getElementsByTagName("StatusMessage").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to parse xml and get the latest application version and its settings.
     */
    public void parseAppVersion(String xml, String elementName) {
        // The fields are overwritten for each element, so with several elements the last one's
        // values remain. A child that is missing or not numeric keeps the field's previous value.
        Document doc = soapClient.parseXml(xml);

        if (doc != null) {
            NodeList infoNodes = doc.getElementsByTagName(elementName);

            if (infoNodes != null) {
                if (infoNodes.getLength() > 0) {
                    for (int s = 0; s <= infoNodes.getLength(); s++) {

                        Element infoElement = (Element) infoNodes.item(s);
                        if (infoElement != null) {
                            try {
                                infoElement.getElementsByTagName(
                                        "AppName").item(0).getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                infoElement
                                        .getElementsByTagName("VersionName").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }
                            try {
                                latestVersionCode = Integer.parseInt(infoElement
                                        .getElementsByTagName("VersionCode").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }
                            try {
                                downloadType = Integer.parseInt(infoElement
                                        .getElementsByTagName("AppDownloadType").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }
                            // activityNames is split only when the text is longer than one
                            // character; otherwise it keeps its earlier contents.
                            try {
                                activityCsv = infoElement
                                        .getElementsByTagName("Activity").item(0)
                                        .getTextContent();

                                if (activityCsv != null) {
                                    if (activityCsv.length() > 1) {
                                        activityNames = activityCsv.split(",");
                                    }
                                }
                            } catch (Exception ignore) {
                            }

                            try {
                                whatsNewText = infoElement
                                        .getElementsByTagName("WhatsNew").item(0)
                                        .getTextContent();

                            } catch (Exception ignore) {
                            }

                            try {
                                displayFlag = Integer.parseInt(infoElement
                                        .getElementsByTagName("IsDisplayDisplay").item(0)
                                        .getTextContent());

                            } catch (Exception ignore) {
                            }

                            try {
                                uploadingFlag = Integer.parseInt(infoElement
                                        .getElementsByTagName("IsApplicationUploading").item(0)
                                        .getTextContent());
                            } catch (Exception ignore) {
                            }

                            try {
                                uploadingMessage = infoElement
                                        .getElementsByTagName("UploadingMessage").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }

                            try {
                                surchargeFlag = infoElement
                                        .getElementsByTagName("IsSurcharge").item(0)
                                        .getTextContent();
                            } catch (Exception ignore) {
                            }

                            try {
                                activityCsv = infoElement
                                        .getElementsByTagName("Activity").item(0)
                                        .getTextContent();

                                if (activityCsv != null) {
                                    if (activityCsv.length() > 1) {
                                        activityNames = activityCsv.split(",");
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the spinner, then sends the version request through the serial executor; the
     * ApplicationVersionCheck branch of onPostExecute handles the result.
     */
    public void checkAppVersion() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception ignored) {
        }

        String envelope = requestBuilder.buildApplicationVersionCheckEnvelope(0);
        new FetchTask("ApplicationVersionCheck").execute("ApplicationVersionCheck", envelope);
    }

    /**
     * Sends one SOAP call off the UI thread and handles its result back on it. Callers pass the
     * method name to the constructor and again as the first argument, with the envelope as the
     * second.
     */
    public class FetchTask extends AsyncTask<String, Void, String> {
        String taskName;

        public FetchTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Replaced by the first argument, which every caller in this class sets to the
            // constructor's name.
            taskName = strings[0];

            // Runs on a background thread; the returned string reaches onPostExecute on the UI
            // thread.
            String response = soapClient.callService(strings[0], strings[1]);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty response closes the spinner. The version check then shows a toast,
            // the seat color request stays silent, and the other requests open
            // InternetErrorActivity, naming this screen as the caller.
            if (TextUtils.isEmpty(result)) {
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception ignore) {
                }

                if (taskName.equals("ApplicationVersionCheck")) {
                    Toast.makeText(SelectJourneyActivity.this, getResources().getString(R.string.interneterror), Toast.LENGTH_LONG).show();
                } else if (taskName.equals("GetApplicationExtraSettings")) {
                    // No error screen for this request.
                } else {
                    Intent internet = new Intent(SelectJourneyActivity.this, InternetErrorActivity.class);
                    internet.putExtra("caller", "SelectJourneyActivity");
                    startActivity(internet);
                }
            } else {
                if (taskName.equals("GetSources_B2CV2")) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    try {

                        // Parses, saves, then reads the names back from the repository, so
                        // cityNames reflects the stored table rather than the raw response. Once
                        // cityNames is set, the source watcher can match typed names.
                        parseSourceCities(result, "ITSSources");

                        cityRepository.saveSourceCities(cityList);

                        cityNames = cityRepository.getSourceCityNames();

                        sourceAdapter = new ArrayAdapter<String>(
                                getApplicationContext(),
                                R.layout.spinner_item, cityNames);

                        sourceCityInput.setAdapter(sourceAdapter);

                        sourceCityInput.setSelection(sourceCityInput.getText().length());
                    } catch (Exception ignore) {
                    }
                } else if (taskName.equals("GetDestinationsBasedOnSource")) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ignore) {
                    }

                    try {
                        parseDestinations(result, "ITSDestinations");

                        // A non-empty list becomes the destination dropdown and takes focus.
                        if (destinationNames != null && destinationNames.length > 0) {
                            destinationAdapter = new ArrayAdapter<String>(
                                    getApplicationContext(),
                                    R.layout.spinner_item, destinationNames);

                            destinationCityInput.setAdapter(destinationAdapter);
                            destinationCityInput.requestFocus();

                            // During a swap, the old source comes back as the destination if this
                            // source serves it. setText fires the destination watcher, which also
                            // clears swapPending.
                            if (swapPending == 1 && Arrays.asList(destinationNames).contains(swappedSource)) {
                                destinationCityInput.setText(swappedSource);
                                destinationCityName = destinationCityInput.getText().toString();
                                destinationCityId = cityRepository.getSourceCityId(destinationCityName);
                                return;
                            }
                            // Outside a swap, the current destination text and id are left alone,
                            // so a prefilled or earlier pick survives the new list.
                            if (swapPending != 1) {
                                return;
                            }
                            destinationCityInput.setText("");
                            destinationCityName = "";
                        } else {
                            // With no destinations, the dropdown is removed and the destination is
                            // cleared.
                            DialogUtils.showMessage(SelectJourneyActivity.this, "Try another route,  no destinations found");
                            destinationCityInput.setAdapter(null);
                            destinationCityInput.setText("");
                            destinationCityName = "";
                        }
                        // Reached only when the destination was cleared, either by the empty-list
                        // branch or the unmatched swap branch. The id goes back to 0 so Find Buses
                        // rejects the search until a new destination is picked, and the swap is
                        // over, so the next pick opens the date picker.
                        destinationCityId = 0;
                        swapPending = 0;
                    } catch (Exception ignore) {
                    }
                } else if (taskName.equals("GetApplicationExtraSettings")) {
                    // Parses into the list loaded in onCreate. onPostExecute already runs on the
                    // UI thread, so runOnUiThread runs the block at once. The stored rows are
                    // cleared and rewritten only when parsing produced rows.
                    parseSeatColors(result, "IB2C_SeatLayoutColor");
                    if (seatColorList != null) {
                        if (seatColorList.size() > 0) {
                            try {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        settingsStore.clearSeatLayouts();

                                        settingsStore.saveSeatLayouts(seatColorList);
                                    }
                                });
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    // The discount popup is opened here only if onCreate has not shown it and the
                    // session's discount flag is still false.
                    if (firstBanner.message != null && firstBanner.message.length() > 0) {
                        if (!session.isDiscount() && discountHandler == null) {

                            openDiscountDialog(SelectJourneyActivity.this);
                        }
                    }
                } else if (taskName.equals("ApplicationVersionCheck")) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ignore) {
                    }

                    // All three parses read the same response, each by its own element name.
                    parseAppVersion(result, "ApplicationVersion");
                    parseStatusMessages(result, "StatusMessage");
                    parseIdProofs(result, "IDProof");

                    // Saved from the fields the parse just set; values absent from the response
                    // keep what those fields held before.
                    session.saveDownloadInfo(latestVersionCode, latestVersionCode, downloadType);
                    session.saveUploadStatus(displayFlag, whatsNewText, uploadingFlag, uploadingMessage, surchargeFlag);

                    // Documents are saved only when at least one id was read.
                    if (idProofIds != null && idProofIds.size() > 0) {
                        session.saveDocuments(idProofIds, idProofNames);
                    }

                    // saveActivityPrefs takes entries 0 to 18, so the Activity text needs at least
                    // 19 comma-separated entries; fewer make the array read throw here.
                    if (activityCsv != null) {
                        if (activityCsv.length() > 1) {
                            session.saveActivityPrefs(activityNames[0], activityNames[1], activityNames[2], activityNames[3], activityNames[4], activityNames[5], activityNames[6], activityNames[7], activityNames[8], activityNames[9], activityNames[10], activityNames[11], activityNames[12], activityNames[13], activityNames[14], activityNames[15], activityNames[16], activityNames[17], activityNames[18]);
                        }
                    }

                    // An installed code below the latest with downloadType 1 offers Update and Not
                    // now; with type 2, only Update. Any other type, or an installed code not
                    // below the latest, gives the up-to-date message. Example: installed 12,
                    // latest 14 and type 2 give a non-cancelable dialog with one button.
                    if (installedVersionCode < latestVersionCode) {
                        if (installedVersionCode < latestVersionCode && downloadType == 1) {

                            activeDialog = new Dialog(SelectJourneyActivity.this);
                            activeDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                            activeDialog.setContentView(R.layout.exitdialog);
                            activeDialog.setCancelable(false);

                            TextView text = (TextView) activeDialog.findViewById(R.id.txtTitle);
                            text.setText(getResources().getString(R.string.newversionavailable));

                            Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
                            yesButton.setText(getResources().getString(R.string.updatenow));

                            Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);
                            noButton.setText(getResources().getString(R.string.notnow));

                            yesButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activeDialog.cancel();

                                    try {
                                        // Opens the store app's market URI for this package and
                                        // closes the screen. When no app handles it, the https
                                        // store address is tried with the same package set.
                                        Intent iIntent = new Intent(Intent.ACTION_VIEW);
                                        iIntent.setData(Uri.parse("market://details?id=com.galnofen.shrisairambus"));
                                        iIntent.setPackage("com.android.vending");
                                        startActivity(iIntent);
                                        finish();

                                    } catch (ActivityNotFoundException iException) {
                                        Intent iIntent = new Intent(Intent.ACTION_VIEW);
                                        iIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus"));
                                        iIntent.setPackage("com.android.vending");
                                        startActivity(iIntent);
                                        finish();
                                    }
                                }
                            });

                            noButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activeDialog.cancel();
                                }
                            });
                        } else if (installedVersionCode < latestVersionCode
                                && downloadType == 2) {
                            activeDialog = new Dialog(SelectJourneyActivity.this);
                            activeDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                            activeDialog.setContentView(R.layout.exitdialog);
                            activeDialog.setCancelable(false);

                            TextView text = (TextView) activeDialog.findViewById(R.id.txtTitle);
                            text.setText(getResources().getString(R.string.newversionavailable));

                            Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
                            yesButton.setText(getResources().getString(R.string.updatenow));

                            Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);
                            noButton.setVisibility(View.GONE);

                            yesButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activeDialog.cancel();

                                    try {
                                        Intent iIntent = new Intent(Intent.ACTION_VIEW);
                                        iIntent.setData(Uri.parse("market://details?id=com.galnofen.shrisairambus"));
                                        iIntent.setPackage("com.android.vending");
                                        startActivity(iIntent);
                                        finish();

                                    } catch (ActivityNotFoundException iException) {
                                        Intent iIntent = new Intent(Intent.ACTION_VIEW);
                                        iIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus"));
                                        iIntent.setPackage("com.android.vending");
                                        startActivity(iIntent);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // Reached for an older install whose downloadType is neither 1 nor 2.
                            activeDialog = new Dialog(SelectJourneyActivity.this);
                            activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            activeDialog.setContentView(R.layout.exitdialog);
                            activeDialog.setCancelable(false);

                            TextView text = (TextView) activeDialog.findViewById(R.id.txtTitle);
                            text.setText(getResources().getString(R.string.youusinglatestversion));

                            Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
                            yesButton.setText(getResources().getString(R.string.ok));

                            Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);
                            noButton.setVisibility(View.GONE);

                            yesButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activeDialog.cancel();
                                }
                            });
                        }
                    } else {
                        // Installed code equal to or above the latest.
                        activeDialog = new Dialog(SelectJourneyActivity.this);
                        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        activeDialog.setContentView(R.layout.exitdialog);
                        activeDialog.setCancelable(false);
                        TextView text = (TextView) activeDialog.findViewById(R.id.txtTitle);
                        text.setText(getResources().getString(R.string.youusinglatestversion));

                        Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
                        yesButton.setText(getResources().getString(R.string.ok));

                        Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);
                        noButton.setVisibility(View.GONE);

                        yesButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activeDialog.cancel();
                            }
                        });
                    }

                    // Shows whichever of the dialogs above was built.
                    activeDialog.show();
                }
            }
        }
    }

    /**
     * Builds a non-cancelable, transparent popup that rotates discount images the same way the
     * bottom banner rotates. Closing it stops the rotation, sets the discount flag that onCreate
     * checks, and loads source cities when the repository has at most one name. Setting
     * discountHandler also tells the extra-settings branch that the popup is open.
     */
    private void showDiscountDialog() {
        Dialog discountDialog = new Dialog(this);
        discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        discountDialog.setContentView(R.layout.activit_discount);
        discountDialog.setCancelable(false);
        discountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView bannerView = (ImageView) discountDialog.findViewById(R.id.btnimgdis);
        ImageButton closeDialog = (ImageButton) discountDialog.findViewById(R.id.btnClose);

        discountBanners = new ArrayList<Banner>();
        cacheBanners = new ArrayList<Banner>();

        discountBanners = settingsStore.getBannersType1();
        cacheBanners = settingsStore.getBannersType2();

        if (discountBanners != null) {
            if (discountBanners.size() > 0) {
                try {
                    // The rotation runs only when rows exist; the first call shows banner 0
                    // immediately.
                    discountCount = discountBanners.size();
                    discountIndex = 0;

                    discountHandler = new Handler();
                    discountRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (discountBanners.get(discountIndex).duration != null && discountBanners.get(discountIndex).duration.length() > 0) {
                                discountDelayMs = Integer.parseInt(discountBanners.get(discountIndex).duration) * 1000;
                            } else {
                                discountDelayMs = 15 * 1000;
                            }

                            Glide.with(SelectJourneyActivity.this).load(discountBanners.get(discountIndex).message).into(bannerView);

                            discountIndex = discountIndex + 1;
                            if (discountCount == discountIndex) {
                                discountIndex = 0;
                            }

                            discountHandler.postDelayed(this, discountDelayMs);
                        }
                    };
                    discountRunnable.run();
                } catch (Exception ignored) {
                }
            }
        }

        closeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                discountDialog.dismiss();

                try {
                    discountHandler.removeCallbacks(discountRunnable);
                } catch (Exception ignored) {
                }
                // onCreate checks this flag before showing the popup again.
                session.setDiscount(true);

                cityNames = cityRepository.getSourceCityNames();

                if (cityNames != null) {
                    // The threshold here is one name or fewer, while onCreate fetches only when
                    // there are none; a null array skips the fetch.
                    if (cityNames.length <= 1) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = new ProgressDialog(SelectJourneyActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.pdLoadingCity));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                        } catch (Exception ignored) {
                        }
                        new FetchTask("GetSources_B2CV2").execute(
                                "GetSources_B2CV2",
                                requestBuilder
                                        .buildSourcesEnvelope(0));
                    }
                }
            }
        });
        discountDialog.show();
    }

    /**
     * A collapsed panel expands on back. Otherwise an exit dialog appears, and Yes finishes the
     * activity and ends the process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            activeDialog = new Dialog(SelectJourneyActivity.this);
            activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activeDialog.setContentView(R.layout.exitdialog);
            activeDialog.setCancelable(false);

            Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);

            noButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activeDialog.cancel();
                }
            });

            Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);

            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activeDialog.cancel();
                    finish();
                    System.exit(0);
                }
            });

            activeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            activeDialog.show();
        }
    }

    /**
     * Static entry point that opens the popup on the given activity; the extra-settings branch
     * calls it.
     */
    static void openDiscountDialog(SelectJourneyActivity activity) {
        activity.showDiscountDialog();
    }

    /**
     * Dispatches side menu clicks by view id. Home, bookings and cancellation first check their
     * flag entry and go to DisabledActivity on "0"; otherwise Home restarts this screen in a new
     * cleared task. Update needs a connection before checkAppVersion, and Exit asks before ending
     * the process.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtHomeMenu) {
            bookingMenu.setSelected(false);

            // Home reloads this screen and returns, so nothing else runs after finish().
            if (!serviceFlags[0].equals("0")) {
                Intent intent = new Intent(SelectJourneyActivity.this, SelectJourneyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            } else {
                Intent disabled = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(disabled);
            }
        } else if (v.getId() == R.id.txtmybookingMenu) {
            bookingMenu.setSelected(false);

            if (serviceFlags[2].equals("0")) {
                Intent disabled = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(disabled);
            } else {
                Intent i = new Intent(SelectJourneyActivity.this, MyBookingActivity.class);
                startActivity(i);
            }
        } else if (v.getId() == R.id.txtWalletMenu) {
            Intent wallet = new Intent(SelectJourneyActivity.this, WalletActivity.class);
            startActivity(wallet);
        } else if (v.getId() == R.id.txtCancellationMenu) {
            cancellationMenu.setSelected(false);

            if (serviceFlags[3].equals("0")) {
                Intent disabled = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(disabled);
            } else {
                Intent i = new Intent(SelectJourneyActivity.this, CancellationActivity.class);
                startActivity(i);
            }
        } else if (v.getId() == R.id.txtMagicBoxMenu) {
            Intent mbox = new Intent(SelectJourneyActivity.this, Activity_MagicBoxOpen.class);
            startActivity(mbox);

            highlightMenuItem(magicBoxMenu);
        } else if (v.getId() == R.id.txtTrackBusMenu) {
            Intent trackBus = new Intent(SelectJourneyActivity.this, TrackMyBusActivity.class);
            startActivity(trackBus);

            highlightMenuItem(magicBoxMenu);
        } else if (v.getId() == R.id.txtfeedbackMenu) {
            Intent feedback = new Intent(SelectJourneyActivity.this, FeedbackActivity.class);
            startActivity(feedback);

            highlightMenuItem(feedbackMenu);
        } else if (v.getId() == R.id.txtaboutusMenu) {
            Intent aboutUs = new Intent(SelectJourneyActivity.this, AboutUsActivity.class);
            startActivity(aboutUs);

            highlightMenuItem(aboutUsMenu);
        } else if (v.getId() == R.id.txtcontact_usMenu) {
            Intent contactUs = new Intent(SelectJourneyActivity.this, Activity_ContactUs.class);
            startActivity(contactUs);

            highlightMenuItem(contactUsMenu);
        } else if (v.getId() == R.id.txtGalleryeMenu) {
            Intent gallery = new Intent(SelectJourneyActivity.this, GalleryActivity.class);
            startActivity(gallery);

            highlightMenuItem(galleryMenu);
        } else if (v.getId() == R.id.txtterms_conditionMenu) {
            Intent terms_condition = new Intent(SelectJourneyActivity.this, TermsConditionActivity.class);
            startActivity(terms_condition);

            highlightMenuItem(termsMenu);
        } else if (v.getId() == R.id.txtprivacy_policyMenu) {
            Intent privacy_policy = new Intent(SelectJourneyActivity.this, PrivacyPolicyActivity.class);
            startActivity(privacy_policy);

            highlightMenuItem(privacyMenu);
        } else if (v.getId() == R.id.txtshare_sliding_menu) {
            // Shares a plain-text message through the system chooser; failures are swallowed.
            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "bluebirdcoachlines");
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("Official Android App Of The Bluebird Coach Lines");
                sb.append("\n");
                sb.append("https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus");
                sb.append("\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                startActivity(Intent.createChooser(shareIntent, "Choose one"));
            } catch (Exception ignore) {
            }
        } else if (v.getId() == R.id.txt_login) {


            // A logged-in user confirms first. Yes clears the registration with the captured name,
            // mobile and email, resets the id and login flag, and opens LoginActivity in a new
            // cleared task. A guest is reset and sent to LoginActivity directly.
            if (session.isLoggedIn()) {
                activeDialog = new Dialog(SelectJourneyActivity.this);
                activeDialog.setTitle(getResources().getString(R.string.alert));
                activeDialog.setContentView(R.layout.exitdialog);
                activeDialog.setCancelable(false);

                TextView text = (TextView) activeDialog.findViewById(R.id.txtTitle);
                text.setText(getResources().getString(R.string.aresurelogout));

                Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
                Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);

                yesButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activeDialog.cancel();

                        session.clearRegistration(false, userName, userMobile, userEmail);

                        session.setUserId(0);
                        session.setLoggedIn(false);

                        Intent i = new Intent(SelectJourneyActivity.this,
                                LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                        finish();
                        try {
                            ActivityTransitions.applyTransition(SelectJourneyActivity.this);
                        } catch (Exception ignore) {
                        }
                    }
                });

                noButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activeDialog.cancel();
                    }
                });

                activeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                activeDialog.show();
            } else {
                session.setUserId(0);
                session.setCoded(false);
                session.saveRegistration(false, "", "", "");
                session.setLoggedIn(false);

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception ignore) {
                }
            }
        } else if (v.getId() == R.id.txt_update) {
            // The version check runs only with a connection; otherwise the same toast as a failed
            // check is shown.
            if (networkChecker.isConnected()) {
                checkAppVersion();
            } else {
                Toast.makeText(this, getResources().getString(R.string.interneterror), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.txt_exit) {
            // Same exit dialog as the back press, without the animation style.
            activeDialog = new Dialog(SelectJourneyActivity.this);
            activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activeDialog.setContentView(R.layout.exitdialog);
            activeDialog.setCancelable(false);

            Button yesButton = (Button) activeDialog.findViewById(R.id.btnPositive);
            Button noButton = (Button) activeDialog.findViewById(R.id.btnNegative);

            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activeDialog.cancel();
                    finish();
                    System.exit(0);
                }
            });

            noButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activeDialog.cancel();
                }
            });

            activeDialog.show();
        }
    }


    /**
     * Departure picker. As a public static class, the framework can recreate it without an
     * instance of the activity; it reaches the views through getActivity().
     */
    public static class DepartDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = null;

            try {
                dialog = new DatePickerDialog(getActivity(), R.style.DateDialogTheme, this, year, month, day);
                // Days before now cannot be picked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            } catch (Exception ignored) {
            }

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            TextView departDayTextView = (TextView) getActivity().findViewById(R.id.tv_day);
            TextView departDateTextView = (TextView) getActivity().findViewById(R.id.tv_date);
            TextView departMonthTextView = (TextView) getActivity().findViewById(R.id.tv_month);
            TextView departYearTextView = (TextView) getActivity().findViewById(R.id.tv_year);
            TextView departJourneyDateTextView = (TextView) getActivity().findViewById(R.id.txtSelJourneyDate);

            TextView returnDayTextView = (TextView) getActivity().findViewById(R.id.tv_day_r);
            TextView returnDateTextView = (TextView) getActivity().findViewById(R.id.tv_date_r);
            TextView returnMonthTextView = (TextView) getActivity().findViewById(R.id.tv_month_r);
            TextView returnYearTextView = (TextView) getActivity().findViewById(R.id.tv_year_r);
            TextView returnJourneyDateTextView = (TextView) getActivity().findViewById(R.id.txtSelJourneyDate_r);

            // DatePicker months start at 0. Example: day 5 of month index 2 gives "5-3-" plus the
            // year; dd-MM-yyyy parses the single digits, and formatting gives "05-03-" plus the
            // year.
            String selectedDate = (day) + "-" + (month + 1) + "-" + year;

            SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE",
                    Locale.getDefault());

            SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd",
                    Locale.getDefault());

            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM",
                    Locale.getDefault());

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",
                    Locale.getDefault());

            SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());

            java.util.Date date = null;

            try {
                date = fullDateFormat.parse(selectedDate);
            } catch (Exception ignore) {
            }

            // Writes all five departure views; Find Buses reads the full date from
            // txtSelJourneyDate.
            departDayTextView.setText(dayNameFormat.format(date) + ",");
            departDateTextView.setText(dayOfMonthFormat.format(date));
            departMonthTextView.setText(monthNameFormat.format(date));
            departYearTextView.setText(yearFormat.format(date));
            departJourneyDateTextView.setText(fullDateFormat.format(date));

            java.util.Date departCurrentDate = null;
            java.util.Date returnCurrentDate = null;

            try {
                if (departJourneyDateTextView.getText().toString().length() > 0) {
                    departCurrentDate = fullDateFormat.parse(departJourneyDateTextView.getText()
                            .toString());
                }

                if (returnJourneyDateTextView.getText().toString().length() > 0) {
                    returnCurrentDate = fullDateFormat.parse(returnJourneyDateTextView
                            .getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When a return date exists and falls before the new departure, the user is told, the
            // return date is cleared, and the return hints go back to today's parts.
            if (returnCurrentDate != null) {
                if (returnCurrentDate.before(departCurrentDate)) {
                    if (returnDateTextView.getText().length() > 0) {

                        Toast.makeText(
                                getActivity(),
                                "Onward Journey Date should be less than Return Journey Date !!!",
                                Toast.LENGTH_SHORT).show();

                        returnDayTextView.setText("");
                        returnDateTextView.setText("");
                        returnMonthTextView.setText("");
                        returnYearTextView.setText("");
                        returnJourneyDateTextView.setText("");

                        date = new java.util.Date();

                        returnDayTextView.setHint(dayNameFormat.format(date) + ",");
                        returnDateTextView.setHint(dayOfMonthFormat.format(date));
                        returnMonthTextView.setHint(monthNameFormat.format(date));
                        returnYearTextView.setHint(yearFormat.format(date));
                    }
                }
            }
        }
    }

    /**
     * Return picker. Its earliest allowed day is the departure date shown, or now when that text
     * cannot be parsed.
     */
    public static class ReturnDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = null;
            try {
                dialog = new DatePickerDialog(getActivity(), R.style.DateDialogTheme, this, year, month, day);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    TextView textView = (TextView) getActivity().findViewById(
                            R.id.txtSelJourneyDate);

                    java.util.Date date = null;
                    try {
                        // Reads the departure text written by onCreate or the departure picker.
                        date = sdf.parse(textView.getText().toString());
                    } catch (Exception ignore) {
                    }

                    if (date != null) {
                        dialog.getDatePicker().setMinDate(date.getTime());
                    } else {
                        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    }
                } catch (Exception ignore) {
                }

            } catch (Exception ignored) {
            }

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            view.setMinDate(System.currentTimeMillis());

            TextView returnDayTextView = (TextView) getActivity()
                    .findViewById(R.id.tv_day_r);
            TextView returnDateTextView = (TextView) getActivity()
                    .findViewById(R.id.tv_date_r);
            TextView returnMonthTextView = (TextView) getActivity().findViewById(
                    R.id.tv_month_r);
            TextView returnYearTextView = (TextView) getActivity()
                    .findViewById(R.id.tv_year_r);
            TextView returnJourneyDateTextView = (TextView) getActivity().findViewById(
                    R.id.txtSelJourneyDate_r);

            TextView departJourneyDateTextView = (TextView) getActivity().findViewById(
                    R.id.txtSelJourneyDate);

            // Builds and reformats the date in the same way as the departure picker.
            String selectedReturnDate = (day) + "-" + (month + 1) + "-" + year;
            SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE",
                    Locale.getDefault());

            SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd",
                    Locale.getDefault());

            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM",
                    Locale.getDefault());

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",
                    Locale.getDefault());

            SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());

            java.util.Date date = null;

            try {
                date = fullDateFormat.parse(selectedReturnDate);
            } catch (Exception ignore) {
            }

            returnDayTextView.setText(dayNameFormat.format(date) + ",");
            returnDateTextView.setText(dayOfMonthFormat.format(date));
            returnMonthTextView.setText(monthNameFormat.format(date));
            returnYearTextView.setText(yearFormat.format(date));
            returnJourneyDateTextView.setText(fullDateFormat.format(date));

            java.util.Date departCurrentDate = null;
            java.util.Date returnCurrentDate = null;

            try {
                if (departJourneyDateTextView.getText().toString().length() > 0) {
                    departCurrentDate = fullDateFormat.parse(departJourneyDateTextView
                            .getText().toString());
                }

                if (returnJourneyDateTextView.getText().toString().length() > 0) {
                    returnCurrentDate = fullDateFormat.parse(returnJourneyDateTextView
                            .getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A return date before the departure is cleared with the same reset as in the
            // departure picker.
            if (returnCurrentDate != null
                    && returnCurrentDate.before(departCurrentDate)) {
                if (returnDateTextView.getText().length() > 0) {

                    Toast.makeText(
                            getActivity(),
                            getString(R.string.OnwardJourneyDateshouldbelessthanReturnJourneyDate),
                            Toast.LENGTH_SHORT).show();

                    returnDayTextView.setText("");
                    returnDateTextView.setText("");
                    returnMonthTextView.setText("");
                    returnYearTextView.setText("");
                    returnJourneyDateTextView.setText("");

                    date = new java.util.Date();

                    returnDayTextView.setHint(dayNameFormat.format(date) + ",");
                    returnDateTextView.setHint(dayOfMonthFormat.format(date));
                    returnMonthTextView.setHint(monthNameFormat.format(date));
                    returnYearTextView.setHint(yearFormat.format(date));
                }
            }
        }
    }

}
