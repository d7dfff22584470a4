/*
 * Lists the buses available for one journey date and lets the user pick one to go on to seat
 * selection. The session's return-trip value decides which leg is shown: 2 selects the return leg
 * and swaps the origin and destination city ids in the request. onCreate and the previous/next
 * date buttons store the chosen date, show a progress dialog and start RoutesFetchTask, whose
 * onPostExecute calls parseRoutes to refill the parallel per-route arrays before it builds the
 * list adapter. A tap on a row reads those arrays at the row's index, so parseRoutes must fill
 * them before any row exists.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import ui.adapter.RoutesListAdapter;
import base.BaseActivity;
import data.ActivityTracker;
import model.RecentSearch;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BookingPrefs;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;
import util.ActivityTransitions;
import util.CrashHandler;
import util.NetworkChecker;

/**
 * Extends BaseActivity, whose contentContainer receives this screen's layout in onCreate. The
 * fields below hold the session helpers, the date on screen and the route data from the last
 * service reply.
 */
public class AvailableRoutesActivity extends BaseActivity {

    /**
     * Session store that supplies the trip mode, city ids and names, journey dates and user id.
     * The date buttons also write the newly chosen date back into it, so later screens see the
     * stepped date.
     */
    private PreferenceStore sessionManager;
    /**
     * Receives the chosen route when the onward leg is shown.
     */
    private BookingPrefs busRoutesPref;
    /**
     * Receives the chosen route when the return leg is shown, that is when the trip value is 2.
     */
    private ReturnBookingPrefs returnRoutesPref;
    /**
     * Built again on each tap of the discard button and closed by either of its two buttons.
     */
    private Dialog exitDialog;
    /**
     * Shared by both date buttons. Each click first resets it to currentDate and then adds or
     * subtracts one day, so no earlier step carries over.
     */
    private Calendar calendar;
    private TextView noRouteText, routeNameText1, dateText;
    private ListView routesList;
    private Button discardReturnTrip;
    private RoutesListAdapter routesAdapter;
    /**
     * selectedDateText and selectedDayText hold the stepped date as dd-MM-yyyy and as a day name,
     * ready to save to the session. formattedDate holds the long label and keeps its value between
     * calls, so when a parse fails the last label stays in place.
     */
    private String selectedDateText, selectedDayText, formattedDate = "";
    /**
     * Read once from the session's user id and sent with every route request this screen makes.
     */
    private int agentId;
    /**
     * Number of routes in the last reply whose IsSameDay value is 1. parseRoutes resets it and
     * counts again, and onPostExecute shows the two-date label only when the count is above zero.
     */
    private int sameDayRouteCount = 0;

    /**
     * Builds the SOAP envelopes that RoutesFetchTask receives as its second parameter.
     */
    private final SoapRequestBuilder soapBuilder = new SoapRequestBuilder();
    /**
     * Used twice: on the background thread to call the service, and in parseRoutes to turn the
     * reply text into a DOM Document.
     */
    private final WebServiceClient webClient = new WebServiceClient();
    /*
     * Nodes received from reading xml data
     */
    private String[] companyNames, fromCityNames, toCityNames, routeNames, routeTimes, cityTimes, arrivalTimes,
            busTypeNames, bookingDates, arrangementNames, boardingPoints, droppingPoints, referenceNumbers,
            routeAmenities, serviceTaxes, serviceTaxRoundUps;

    /**
     * These parallel arrays, together with the groups above and below, each get one slot per
     * AllRouteBusLists node once parseRoutes has run. Slot i of every array belongs to the same
     * route, which is also row i of the list. A field that is missing or cannot be parsed keeps
     * the default 0, 0.0 or null.
     */
    private int[] companyIds, fromCityIds, toCityIds, routeIds, routeTimeIds, busTypes, sameDayFlags,
            busSeatTypes, includeTaxFlags, emptySeatCounts, arrangementIds;

    /**
     * Fares and taxes per seat class for each route. The base-rate arrays feed the list rows, and
     * all of them are passed as text to saveBooking when a row is tapped.
     */
    private double[] acSeatRate, acSleeperRate, acSlumberRate, nonAcSeatRate, nonAcSleeperRate, nonAcSlumberRate, acSeatServiceTax,
            acSleeperServiceTax, acSlumberServiceTax, nonAcSeatServiceTax, nonAcSleeperServiceTax, nonAcSlumberServiceTax,
            baseAcSeatRate, baseAcSleeperRate, baseAcSlumberRate, baseNonAcSeatRate, baseNonAcSleeperRate, baseNonAcSlumberRate;

    /**
     * Strings for the same-day label. Each NextDateStr value is the matching date plus one day,
     * formatted as dd-MM-yyyy.
     */
    private String returnDateStr, returnNextDateStr, onwardDateStr, onwardNextDateStr;
    /**
     * currentDate is the date on screen and the starting point for the previous and next steps.
     * today is taken once in onCreate and includes the time of day. returnDate and onwardDate are
     * parsed again from the session after every date change.
     */
    private Date returnDate, onwardDate, nextDate, previousDate, currentDate, today;
    /**
     * Holds the most recently created progress dialog. onPostExecute dismisses whichever dialog
     * this field points to when a reply arrives.
     */
    private ProgressDialog pDialog;
    /**
     * A separate BaseActivity instance, used here only to hold references to the header views. The
     * views themselves come from this activity's findViewById.
     */
    private BaseActivity headerViews = new BaseActivity();

    private ImageView imgPrevDate, imgNextDate;
    /**
     * journeyDateFormat (dd-MM-yyyy) matches the form of the dates stored in the session.
     * dayNameFormat gives the day name saved beside each date, and longDateFormat gives the label
     * shown on screen.
     */
    private SimpleDateFormat dayNameFormat, longDateFormat, journeyDateFormat;
    /**
     * Checked by both date buttons before a new request is made.
     */
    private NetworkChecker networkChecker;

    /**
     * Leaving from the return-leg list puts the trip value back from 2 to 1; any other value is
     * left as it is. finish() is requested before the exit transition, so the screen still closes
     * when the transition throws and the catch swallows the error.
     */
    @Override
    public void onBackPressed() {
        if(sessionManager.getReturnTrip()==2){
            sessionManager.setReturnTrip(1);
        }
        finish();
        try {
            ActivityTransitions.applyExitTransition(AvailableRoutesActivity.this);
        }catch(Exception e){
            // Transition failed
        }
    }

    /**
     * Inflates the layout, wires the header, works out which leg and date to load, starts the
     * first fetch and installs the listeners. The fetch runs asynchronously, so the list stays
     * empty until onPostExecute runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout is added under BaseActivity's
        // contentContainer. Every findViewById call below depends on this step running first.
        inflater.inflate(R.layout.activity_availableroutes, contentContainer, true);

        // Replaces the process-wide default uncaught-exception handler each time this activity is
        // created. It applies to any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AvailableRoutesActivity"));
        sessionManager = new PreferenceStore(this);
        networkChecker = new NetworkChecker(this);
        busRoutesPref = new BookingPrefs(this);
        returnRoutesPref = new ReturnBookingPrefs(this);
        new ActivityTracker(this);
        // The header's menu button is looked up in this activity's layout and its reference is
        // stored on headerViews.
        headerViews.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        /*
         * The menu button acts as a back button on this screen
         */
        headerViews.menuButton.setImageResource(R.drawable.ic_action_back);
        // Mirrors onBackPressed: the same trip-value reset from 2 to 1, then finish, then the exit
        // transition with any failure ignored.
        headerViews.menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View arg0) {

                if (sessionManager.getReturnTrip()==2){
                    sessionManager.setReturnTrip(1);
                }
                finish();
                try {
                    ActivityTransitions.applyExitTransition(AvailableRoutesActivity.this);
                }catch(Exception e){
                    // Transition failed
                }
            }
        });
        headerViews.titleView = (TextView) findViewById(R.id.txtTitle);
        // The title is the same for both legs; only the date label and the city order of the
        // request differ.
        headerViews.titleView.setText(getString(R.string.SelectServices));
        /*
         * Finding views and setting up date formats
         */
        calendar = Calendar.getInstance();
        // Holds the current instant, time of day included, while every date parsed from the
        // session sits at midnight. The before-today checks below rely on this difference.
        today = new Date();
        routeNameText1 = (TextView) findViewById(R.id.tv_RouteName1);

        // Display pattern with double spaces; displayFormat is local and not read again in this
        // method.
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd  MMMM  yyyy ", Locale.getDefault());
        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        journeyDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        longDateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
        // returnDate holds the return date and onwardDate the onward date; either stays null if its
        // session value cannot be parsed.
        try {
            // Parsing null, or text not in dd-MM-yyyy form, throws. The catch prints the error and
            // leaves the field null. Later checks on these two fields either test for null first
            // or run inside a catch.
            returnDate =  journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
             onwardDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
        }catch (Exception e){
            e.printStackTrace();
        }
        // versionNumber takes the form versionCode(versionName). A NameNotFoundException leaves it
        // as the empty string.
        String versionName, versionNumber = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionNumber = pInfo.versionCode + "(" + versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        noRouteText = (TextView) findViewById(R.id.tv_noRoute);
        dateText = (TextView) findViewById(R.id.txtViewDate);
        discardReturnTrip = (Button) findViewById(R.id.btn_discardReturnTripAvail);
        routesList = (ListView) findViewById(R.id.li_AvailableRoots);

        TextView routeNameText = (TextView) findViewById(R.id.tv_RouteNameAvail);
        /*
         * Getting the agentId from the session
         */
        agentId = sessionManager.getUserId();
        imgPrevDate = (ImageView) findViewById(R.id.imgPrevDate);
        imgNextDate = (ImageView) findViewById(R.id.imgNextDate);

        /*
         * Setting the values to TextViews
         */
        if (sessionManager.getReturnTrip()==2){
            discardReturnTrip.setVisibility(View.VISIBLE);
            try{
                // The dialog cannot be cancelled by the user. If showing it throws, the catch
                // ignores the error and the fetch below still starts.
                pDialog = new ProgressDialog(this);
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(true);
                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                pDialog.show();
            }catch (Exception e){}
            /*
             * Creating and executing AsyncTask for getting the list of all available routes on the journey date
             */
            new RoutesFetchTask().execute("GetAvailableRoutes_STax", soapBuilder.buildAvailableRoutesEnvelope(agentId,
                    sessionManager.getToCityId(),
                    sessionManager.getFromCityId(),
                    sessionManager.getReturnJourneyDate()));
            // Sets currentDate so that the first date step starts from the return date.
            try {
                currentDate = journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                formattedDate = longDateFormat.format(currentDate);
                dateText.setText(formattedDate);
                // A parsed date sits at 00:00 while today carries the current time, so a date
                // equal to today's calendar day still counts as before today. For example, at
                // 10:30 today's date parses to 00:00 of the same day, before() is true, and the
                // previous button is hidden.
                if (currentDate.equals(today) || currentDate.before(today)) {
                    imgPrevDate.setVisibility(View.INVISIBLE);
                }else if (!returnDate.equals(onwardDate)) {
                    imgPrevDate.setVisibility(View.VISIBLE);
                }else {
                    imgPrevDate.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Onward leg: the cities go in their stored order and the request uses the onward
            // date.
            try{
                pDialog = new ProgressDialog(this);
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(true);
                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                pDialog.show();
            }catch (Exception e){}
            /*
             * Creating and executing AsyncTask for getting the list of all available routes on the journey date
             */
            new RoutesFetchTask().execute("GetAvailableRoutes_STax", soapBuilder.buildAvailableRoutesEnvelope(agentId,
                    sessionManager.getFromCityId(),
                    sessionManager.getToCityId(),
                    sessionManager.getOnwardJourneyDate()));
            try {
                currentDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                // Same rule as the return leg without the extra check: the previous button is
                // hidden for today or any earlier date and shown for any later date.
                if (currentDate.equals(today) || currentDate.before(today)) {
                    imgPrevDate.setVisibility(View.INVISIBLE);
                } else {
                    imgPrevDate.setVisibility(View.VISIBLE);
                }
                formattedDate = longDateFormat.format(currentDate);
                dateText.setText(formattedDate);
                // The next button is hidden when the onward and return dates match. It is left as
                // laid out when either date failed to parse.
                if (onwardDate != null && returnDate != null) {
                    if (onwardDate.equals(returnDate)) {
                        imgNextDate.setVisibility(View.INVISIBLE);
                    } else {
                        imgNextDate.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Asks for confirmation before dropping the return leg. The dialog has no title bar and
        // cannot be dismissed by tapping outside it.
        discardReturnTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog = new Dialog(AvailableRoutesActivity.this);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.exitdialog);
                exitDialog.setCancelable(false);
                TextView txtTitle = (TextView) exitDialog
                        .findViewById(R.id.txtTitle);
                txtTitle.setText(getResources().getString(R.string.discardreturntripdialog));
                Button btnPositive = (Button) exitDialog
                        .findViewById(R.id.btnPositive);
                Button btnNegative = (Button) exitDialog
                        .findViewById(R.id.btnNegative);
                btnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                        // Confirming sets the trip value to 0 and opens
                        // PaymentSelectionActivityV2. This activity is not finished, so it stays
                        // on the back stack.
                        sessionManager.setReturnTrip(0);
                        Intent i = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
                        startActivity(i);
                        try {
                            ActivityTransitions.applyTransition(AvailableRoutesActivity.this);
                        }catch(Exception e){}
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the trip value and the list stay as they
                        // were.
                        exitDialog.cancel();
                    }
                });
                exitDialog.show();
            }
        });
        // ListItem Listener
        routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*
             * Saves the selected route and opens the seat arrangement screen.
             */
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {

                /*
                 * Proceeds only when the route has empty seats
                 */
                if (emptySeatCounts[index] != 0) {

                    // The row index is also the slot in every parallel array, and the trip value
                    // decides which store receives the route. Rows whose EmptySeats was 0, or
                    // failed to parse and stayed 0, never get this far.
                    if (sessionManager.getReturnTrip() == 2) {
                        // Doubles are stored as text produced by String.valueOf. For example, a
                        // rate of 450.5 becomes "450.5" and a whole rate of 450 becomes "450.0".
                        // The onward branch below passes the same arguments in the same order to
                        // the other store.
                        returnRoutesPref.saveBooking(companyIds[index], companyNames[index], fromCityIds[index], fromCityNames[index],
                                toCityIds[index], toCityNames[index], routeIds[index], routeTimeIds[index],
                                routeNames[index], routeTimes[index], cityTimes[index], arrivalTimes[index],
                                busTypes[index], busTypeNames[index], bookingDates[index], arrangementIds[index],
                                arrangementNames[index], String.valueOf(acSeatRate[index]),
                                String.valueOf(acSleeperRate[index]), String.valueOf(acSlumberRate[index]),
                                String.valueOf(nonAcSeatRate[index]), String.valueOf(nonAcSleeperRate[index]),
                                String.valueOf(nonAcSlumberRate[index]), boardingPoints[index],
                                droppingPoints[index], emptySeatCounts[index], referenceNumbers[index],
                                String.valueOf(acSeatServiceTax[index]),
                                String.valueOf(acSleeperServiceTax[index]),
                                String.valueOf(acSlumberServiceTax[index]),
                                String.valueOf(nonAcSeatServiceTax[index]),
                                String.valueOf(nonAcSleeperServiceTax[index]),
                                String.valueOf(nonAcSlumberServiceTax[index]),
                                String.valueOf(baseAcSeatRate[index]),
                                String.valueOf(baseAcSleeperRate[index]),
                                String.valueOf(baseAcSlumberRate[index]),
                                String.valueOf(baseNonAcSeatRate[index]),
                                String.valueOf(baseNonAcSleeperRate[index]),
                                String.valueOf(baseNonAcSlumberRate[index]),
                                busSeatTypes[index], serviceTaxes[index],
                                serviceTaxRoundUps[index], includeTaxFlags[index]);
                        Intent i = new Intent(getApplicationContext(), SeatArrangementActivity.class);
                        // The bus type is passed as an int extra under the key BUSTYPE, alongside
                        // the route already stored in the return store.
                        i.putExtra("BUSTYPE",busTypes[index]);
                        startActivity(i);
                    } else {
                        busRoutesPref.saveBooking(companyIds[index], companyNames[index], fromCityIds[index], fromCityNames[index],
                                toCityIds[index], toCityNames[index], routeIds[index], routeTimeIds[index],
                                routeNames[index], routeTimes[index], cityTimes[index], arrivalTimes[index],
                                busTypes[index], busTypeNames[index], bookingDates[index], arrangementIds[index],
                                arrangementNames[index], String.valueOf(acSeatRate[index]),
                                String.valueOf(acSleeperRate[index]), String.valueOf(acSlumberRate[index]),
                                String.valueOf(nonAcSeatRate[index]), String.valueOf(nonAcSleeperRate[index]),
                                String.valueOf(nonAcSlumberRate[index]), boardingPoints[index],
                                droppingPoints[index], emptySeatCounts[index], referenceNumbers[index],
                                String.valueOf(acSeatServiceTax[index]),
                                String.valueOf(acSleeperServiceTax[index]),
                                String.valueOf(acSlumberServiceTax[index]),
                                String.valueOf(nonAcSeatServiceTax[index]),
                                String.valueOf(nonAcSleeperServiceTax[index]),
                                String.valueOf(nonAcSlumberServiceTax[index]),
                                String.valueOf(baseAcSeatRate[index]),
                                String.valueOf(baseAcSleeperRate[index]),
                                String.valueOf(baseAcSlumberRate[index]),
                                String.valueOf(baseNonAcSeatRate[index]),
                                String.valueOf(baseNonAcSleeperRate[index]),
                                String.valueOf(baseNonAcSlumberRate[index]),
                                busSeatTypes[index], serviceTaxes[index],
                                serviceTaxRoundUps[index], includeTaxFlags[index]);
                        // Same screen and the same BUSTYPE extra as the return branch; only the
                        // store that was written differs.
                        Intent i = new Intent( getApplicationContext(), SeatArrangementActivity.class);
                        i.putExtra("BUSTYPE",busTypes[index]);
                        startActivity(i);
                    }
                    // The transition is attempted for both legs, and any failure is ignored
                    // because the next screen has already been started.
                    try {
                        ActivityTransitions.applyTransition(AvailableRoutesActivity.this);
                    }catch(Exception e){
                        // Transition failed
                    }
                }
            }
        });

        /*
         * Setting OnClickListener for Previous Date button which changes date
         *  as well as new list of routes based on previous date
         */
        imgPrevDate.setOnClickListener(new View.OnClickListener() {

            // Steps the date on screen back one day, saves it to the leg being shown, and requests
            // that day's routes. The whole body sits inside a try, so a null currentDate, which
            // makes Calendar.setTime throw, ends the click with nothing changed.
            @Override
            public void onClick(View arg0) {
                try{
                    /*
                     *  Checking network connectivity and if network connection available
                     *  then adding list of routes based on previous date
                     *  otherwise showing "No Network Connection" message
                     */
                    if (networkChecker.isConnected()) {
                        /*
                         * Getting previous date
                         */
                        calendar.setTime(currentDate);
                        // Subtracting one from DAY_OF_YEAR rolls across month and year limits: the
                        // first day of a month steps back to the last day of the previous month.
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        previousDate = calendar.getTime();
                        selectedDateText = journeyDateFormat.format(previousDate);
                        // The day name follows the device locale, as does every date format on
                        // this screen.
                        selectedDayText = dayNameFormat.format(previousDate);

                        if (sessionManager.getReturnTrip() == 2) {
                            /*
                             * storing selected previous date and day as the return journey
                             */
                            sessionManager.saveReturnJourney(selectedDateText, selectedDayText);
                            try {
                                // Both dates are read back from the session after the save, so the
                                // button checks below compare the new date with the other leg's
                                // date.
                                returnDate =  journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                onwardDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            /*
                             * setting value of previous date to TextView
                             */
                            try {
                                // currentDate moves to the saved date, so the next click steps on
                                // from here.
                                currentDate = journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                                if (currentDate.equals(today) || currentDate.before(today)) {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                }else if (!returnDate.equals(onwardDate)) {
                                    imgPrevDate.setVisibility(View.VISIBLE);
                                }else {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                }
                                formattedDate = longDateFormat.format(currentDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This call sits outside the try, so when the parse above fails the
                            // label keeps its previous text.
                            dateText.setText(formattedDate);
                            /*
                               Creating and executing new Asynctask which loads new list of routes
                               for the new selected previous date
                             */
                            try{
                                // Each request gets a new dialog stored in pDialog, and
                                // onPostExecute dismisses the one the field holds when the reply
                                // arrives.
                                pDialog = new ProgressDialog(AvailableRoutesActivity.this);
                                pDialog.setIndeterminate(true);
                                pDialog.setCancelable(false);
                                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                                pDialog.show();
                            }catch (Exception e){}
                            // Same reversed city order as the initial return-leg request, now
                            // using the stepped return date.
                            new RoutesFetchTask().execute("GetAvailableRoutes_STax",
                                    soapBuilder.buildAvailableRoutesEnvelope(agentId,
                                            sessionManager.getToCityId(),
                                            sessionManager.getFromCityId(),
                                            sessionManager.getReturnJourneyDate()));
                        }

                        else {
                            /*
                             * storing selected previous date and day as the onward journey
                             */
                            sessionManager.saveOnwardJourney(selectedDateText, selectedDayText);
                            // Onward leg: the stepped date replaces the stored onward date before
                            // both dates are read back.
                            try {
                                returnDate =  journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                onwardDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // Moving the onward date away from the return date shows the next
                                // button again; a match hides it.
                                if (onwardDate != null && returnDate != null) {
                                    if (onwardDate.equals(returnDate)) {
                                        imgNextDate.setVisibility(View.INVISIBLE);
                                    } else {
                                        imgNextDate.setVisibility(View.VISIBLE);
                                    }
                                }

                                currentDate = journeyDateFormat.parse(sessionManager
                                        .getOnwardJourneyDate());

                                // Same today rule as in onCreate: stepping back onto today hides
                                // the previous button, so the user cannot go further back.
                                if (currentDate.equals(today) || currentDate.before(today)) {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                } else {
                                    imgPrevDate.setVisibility(View.VISIBLE);
                                }
                                formattedDate = longDateFormat.format(currentDate);
                                /*
                                 * setting value of previous date to TextView
                                 */
                                dateText.setText(formattedDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            /*
                              Creating and executing new Asynctask which loads new list of routes
                              for the new selected previous date
                             */
                            try{
                                pDialog = new ProgressDialog(AvailableRoutesActivity.this);
                                pDialog.setCancelable(false);
                                pDialog.setIndeterminate(true);
                                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                                pDialog.show();
                            }catch (Exception e){}
                            // Same argument order as the initial onward request, now using the
                            // stepped onward date.
                            new RoutesFetchTask().execute("GetAvailableRoutes_STax", soapBuilder.buildAvailableRoutesEnvelope(agentId,
                                    sessionManager.getFromCityId(),
                                    sessionManager.getToCityId(),
                                    sessionManager.getOnwardJourneyDate()));
                        }
                    } else {
                        // No request is made and the stored date is not changed, because the date
                        // step happens only inside the connected branch. The list is cleared and
                        // hidden, and the no-route text shows the no-connection message.
                        routesList.setAdapter(null);
                        routesList.setVisibility(View.GONE);
                        noRouteText.setVisibility(View.VISIBLE);
                        noRouteText.setText(getResources().getString(R.string.NoInternetConnection));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        /* Setting OnClickListener for Next Date button which changes date
         *  as well as new list of routes based on Next date
         */
        imgNextDate.setOnClickListener(new View.OnClickListener() {

            // Steps the date on screen forward one day, mirroring the previous-date button in
            // every step except the direction of the date change.
            @Override
            public void onClick(View v) {
                try {
                    /*
                     *  Checking network connectivity and if network connection available
                     *  then adding list of routes based on next date. otherwise showing
                     *   "No Network Connection" message
                     */
                    if (networkChecker.isConnected()) {
                        /*
                          Getting next date
                         */
                        calendar.setTime(currentDate);
                        // Adding one to DAY_OF_YEAR rolls over: the last day of a month becomes
                        // the first day of the next month, and the last day of a year becomes the
                        // first day of the following year.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        nextDate = calendar.getTime();
                        selectedDateText = journeyDateFormat.format(nextDate);
                        selectedDayText = dayNameFormat.format(nextDate);

                        if (sessionManager.getReturnTrip() == 2) {
                            /*
                             * storing selected next date and day as the return journey
                             */
                            sessionManager.saveReturnJourney(selectedDateText, selectedDayText);
                            try {
                                // Read back after saving so that the previous-button check below
                                // compares the new return date with the onward date.
                                returnDate =  journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                onwardDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                             /*
                             * setting value of next date to TextView
                             */
                            try {
                                currentDate = journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                                // A forward step usually moves the return date past today, so the
                                // previous button shows unless the return date now equals the
                                // onward date.
                                if (currentDate.equals(today) || currentDate.before(today)) {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                }else if ( !returnDate.equals(onwardDate) ) {
                                    imgPrevDate.setVisibility(View.VISIBLE);
                                }else {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                }
                                formattedDate = longDateFormat.format(currentDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dateText.setText(formattedDate);
                            /*
                               Creating and executing new Asynctask which loads new list of routes
                               for the new selected next date
                             */
                            try{
                                pDialog = new ProgressDialog(AvailableRoutesActivity.this);
                                pDialog.setCancelable(false);
                                pDialog.setIndeterminate(true);
                                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                                pDialog.show();
                            }catch (Exception e){}
                            // Return-leg request with the reversed city order and the new return
                            // date.
                            new RoutesFetchTask().execute("GetAvailableRoutes_STax", soapBuilder.buildAvailableRoutesEnvelope(agentId,
                                    sessionManager.getToCityId(),
                                    sessionManager.getFromCityId(),
                                    sessionManager.getReturnJourneyDate()));
                        }

                        else {
                            /*
                             * storing selected next date and day as the onward journey
                             */
                            sessionManager.saveOnwardJourney(selectedDateText, selectedDayText);
                            try {
                                returnDate =  journeyDateFormat.parse(sessionManager.getReturnJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                onwardDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // Stepping the onward date forward onto the return date hides the
                                // next button.
                                if (onwardDate != null && returnDate != null) {
                                    if (onwardDate.equals(returnDate)) {
                                        imgNextDate.setVisibility(View.INVISIBLE);
                                    } else {
                                        imgNextDate.setVisibility(View.VISIBLE);
                                    }
                                }
                                currentDate = journeyDateFormat.parse(sessionManager.getOnwardJourneyDate());
                                if (currentDate.equals(today) || currentDate.before(today)) {
                                    imgPrevDate.setVisibility(View.INVISIBLE);
                                } else {
                                    imgPrevDate.setVisibility(View.VISIBLE);
                                }
                                formattedDate = longDateFormat.format(currentDate);
                                dateText.setText(formattedDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            /*
                              Creating and executing new Asynctask which loads new list of routes
                              for the new selected next date
                             */
                            try{
                                pDialog = new ProgressDialog(AvailableRoutesActivity.this);
                                pDialog.setCancelable(false);
                                pDialog.setIndeterminate(true);
                                pDialog.setMessage(getString(R.string.LoadingAvailableBuses));
                                pDialog.show();
                            }catch (Exception e){}
                            // Onward request with the cities in their stored order and the new
                            // onward date.
                            new RoutesFetchTask().execute("GetAvailableRoutes_STax", soapBuilder.buildAvailableRoutesEnvelope(agentId,
                                    sessionManager.getFromCityId(),
                                    sessionManager.getToCityId(),
                                    sessionManager.getOnwardJourneyDate()));
                        }
                    } else {
                        // Offline path, the same as for the previous-date button: no date change
                        // and no request.
                        routesList.setAdapter(null);
                        routesList.setVisibility(View.GONE);
                        noRouteText.setVisibility(View.VISIBLE);
                        noRouteText.setText(getResources().getString(R.string.NoInternetConnection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /*
     * AsyncTask that fetches the available routes from the web service
     */
    public class RoutesFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Copied from the first parameter in doInBackground and read in onPostExecute. AsyncTask
         * delivers the result only after doInBackground returns, so onPostExecute sees the value
         * that was set.
         */
        String requestType;

        /**
         * urls[0] is the service method name and urls[1] the SOAP envelope built by
         * SoapRequestBuilder. Both go to callService off the main thread, and its reply string is
         * passed unchanged to onPostExecute.
         */
        @Override
        protected String doInBackground(String... urls) {
            requestType = urls[0];
            String results = webClient.callService(urls[0], urls[1]);
            return results;
        }

        /*
         * Shows the fetched routes in the list, or the error screen when nothing was received.
         */
        @Override
        protected void onPostExecute(String result) {
            // TextUtils.isEmpty treats null and "" alike. Either one dismisses the dialog, clears
            // the list, shows the no-route text and starts InternetErrorActivity on top of this
            // screen.
            if (TextUtils.isEmpty(result) == true) {
                try{
                    if(pDialog!=null){
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                    }
                }catch(Exception e){}
                routesList.setAdapter(null);
                noRouteText.setVisibility(View.VISIBLE);
                Intent i = new Intent(AvailableRoutesActivity.this, InternetErrorActivity.class);
                startActivity(i);
            } else if (requestType.equals("GetAvailableRoutes_STax")) {
                try{
                    if(pDialog!=null){
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                    }
                }catch(Exception e){}
                noRouteText.setVisibility(View.GONE);
                // Must run before the reads below, because it refills the arrays and
                // sameDayRouteCount that the label and the adapter use.
                parseRoutes(result, "AllRouteBusLists");

                // The label shows a date and the following day; for example an onward date of
                // 31-12-2024 gives onwardNextDateStr 01-01-2025, because Calendar rolls the month and
                // year over.
                onwardDateStr = sessionManager.getOnwardJourneyDate();
                Locale locale = Locale.getDefault();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", locale);

                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(onwardDateStr));
                    c.add(Calendar.DATE, 1);
                    onwardNextDateStr = sdf.format(c.getTime());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // Same one-day step for the return date. A parse failure leaves returnNextDateStr
                // with its earlier value, or null if no earlier reply set it.
                returnDateStr = sessionManager.getReturnJourneyDate();
                Locale locale1 = Locale.getDefault();
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", locale1);
                Calendar c1 = Calendar.getInstance();
                try {
                    c1.setTime(sdf1.parse(returnDateStr));
                    c1.add(Calendar.DATE, 1);
                    returnNextDateStr = sdf1.format(c1.getTime());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }


                // The label joins two string resources with a date and the day after it. The
                // return-leg dates are used when the trip value is 2, the onward dates otherwise.
                if (sameDayRouteCount>0){
                    routeNameText1.setVisibility(View.VISIBLE);
                    if(sessionManager.getReturnTrip()==2){
                        routeNameText1.setText(getResources().getString(R.string.firststring)+""+returnDateStr+
                                getResources().getString(R.string.laststring)+""+returnNextDateStr);
                    }else{
                        routeNameText1.setText(getResources().getString(R.string.firststring)+""+onwardDateStr+
                                getResources().getString(R.string.laststring)+""+onwardNextDateStr);
                    }

                }else {
                    routeNameText1.setVisibility(View.GONE);
                }

                /*
                 *  Adding values for route data of all available buses
                 */
                if (routeNames == null || routeNames.length == 0) {

                    // routeNames is null only before the first parse. After parseRoutes, a reply
                    // with no AllRouteBusLists nodes gives length 0 and lands here.
                    routesList.setAdapter(null);
                    noRouteText.setVisibility(View.VISIBLE);
                } else {
                    // The base rates are passed in the order seat, slumber, sleeper for AC and
                    // then for non-AC, which differs from the order of the field declarations.
                    routesAdapter = new RoutesListAdapter(AvailableRoutesActivity.this, routeNames, toCityNames,
                            cityTimes, baseAcSeatRate, baseAcSlumberRate, baseAcSleeperRate, baseNonAcSeatRate,
                            baseNonAcSlumberRate, baseNonAcSleeperRate, emptySeatCounts,
                            busTypes, arrivalTimes, arrangementNames, sameDayFlags, routeAmenities);
                    routesList.setAdapter(routesAdapter);
                    routesList.setVisibility(View.VISIBLE);
                    // A search is recorded in the database only when at least one row was
                    // produced.
                    if (routesAdapter.getCount() != 0) {
                        // Remember this search in the recent searches
                        BusDatabaseHelper db = new BusDatabaseHelper(AvailableRoutesActivity.this);
                        try {
                            RecentSearch rs = new RecentSearch();
                            rs.fromId = String.valueOf(sessionManager.getFromCityId());
                            rs.toId = String.valueOf(sessionManager.getToCityId());
                            rs.fromCity = sessionManager.getFromCityName();
                            rs.toCity = sessionManager.getToCityName();
                            // Records the onward date even when the return leg is shown, because
                            // the getter is the same in both modes.
                            rs.date = sessionManager.getOnwardJourneyDate();
                            db.saveRecentSearch(rs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the database is closed even when saving
                        // the search throws.
                        db.close();
                    }
                }

            }

        }

    }
    /**
     * Rebuilds every parallel array from one reply. TAG_NODE_NAME picks the repeating element, one
     * per route; the caller passes AllRouteBusLists. Each child value is read by tag name inside
     * its own try, so one bad field does not stop the rest of the route or later routes.
     */
    public void parseRoutes(String xmlData, String TAG_NODE_NAME) {

        Document doc = webClient.parseXml(xmlData);
        // Collects matching elements at any depth in document order; that order becomes the row
        // order of the list.
        NodeList nl = doc.getElementsByTagName(TAG_NODE_NAME);

        // The count only grows inside the loop, so it must start from zero for each reply;
        // otherwise counts from earlier dates would add up.
        sameDayRouteCount = 0;
        /*
         * Initialization of all nodes received from reading xml data
         */
        companyIds = new int[nl.getLength()];
        // Every array is reallocated at the node count n, which replaces the previous reply's
        // data. When n is 0 the arrays are empty, and onPostExecute shows the no-route text.
        companyNames = new String[nl.getLength()];
        fromCityIds = new int[nl.getLength()];
        fromCityNames = new String[nl.getLength()];
        toCityIds = new int[nl.getLength()];
        toCityNames = new String[nl.getLength()];
        routeIds = new int[nl.getLength()];
        routeTimeIds = new int[nl.getLength()];
        routeNames = new String[nl.getLength()];
        routeTimes = new String[nl.getLength()];
        cityTimes = new String[nl.getLength()];
        arrivalTimes = new String[nl.getLength()];
        busTypes = new int[nl.getLength()];
        busTypeNames = new String[nl.getLength()];
        bookingDates = new String[nl.getLength()];
        arrangementIds = new int[nl.getLength()];
        arrangementNames = new String[nl.getLength()];
        acSeatRate = new double[nl.getLength()];
        acSleeperRate = new double[nl.getLength()];
        acSlumberRate = new double[nl.getLength()];
        nonAcSeatRate = new double[nl.getLength()];
        nonAcSleeperRate = new double[nl.getLength()];
        nonAcSlumberRate = new double[nl.getLength()];
        boardingPoints = new String[nl.getLength()];
        droppingPoints = new String[nl.getLength()];
        emptySeatCounts = new int[nl.getLength()];
        referenceNumbers = new String[nl.getLength()];
        acSeatServiceTax = new double[nl.getLength()];
        acSleeperServiceTax = new double[nl.getLength()];
        acSlumberServiceTax = new double[nl.getLength()];
        nonAcSeatServiceTax = new double[nl.getLength()];
        nonAcSleeperServiceTax = new double[nl.getLength()];
        nonAcSlumberServiceTax = new double[nl.getLength()];
        baseAcSeatRate = new double[nl.getLength()];
        baseAcSleeperRate = new double[nl.getLength()];
        baseAcSlumberRate = new double[nl.getLength()];
        baseNonAcSeatRate = new double[nl.getLength()];
        baseNonAcSleeperRate = new double[nl.getLength()];
        baseNonAcSlumberRate = new double[nl.getLength()];
        busSeatTypes = new int[nl.getLength()];
        serviceTaxes = new String[nl.getLength()];
        serviceTaxRoundUps = new String[nl.getLength()];
        includeTaxFlags = new int[nl.getLength()];
        sameDayFlags= new int[nl.getLength()];
        routeAmenities= new String[nl.getLength()];
        if (nl.getLength() > 0) {
            // The condition runs i up to n inclusive. NodeList.item returns null for an index
            // outside the list, so the pass where i equals n gets null and the check below skips
            // it.
            for (int i = 0; i <= nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                // Any node that item returns as null is skipped, and its slots keep their default
                // values.
                if (e != null) {
                    /*
                     * Reading data for Company ID
                     */
                    try {
                        // If the tag is absent, item(0) is null and getTextContent throws; if the
                        // text is not a whole number, parseInt throws. Either way the catch keeps
                        // the default 0 for this route only.
                        companyIds[i] = Integer.parseInt(e
                                .getElementsByTagName("CompanyID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Company Name
                     */
                    try {
                        // getElementsByTagName searches all descendants of the route element, and
                        // the first match in document order is used.
                        companyNames[i] = e
                                .getElementsByTagName("CompanyName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for From City ID
                     */
                    try {
                        fromCityIds[i] = Integer.parseInt(e
                                .getElementsByTagName("FromCityId").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for From City Name
                     */
                    try {
                        fromCityNames[i] = e
                                .getElementsByTagName("FromCityName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}

                    /*
                     * Reading data for To City ID
                     */
                    try {
                        toCityIds[i] = Integer.parseInt(e
                                .getElementsByTagName("ToCityId").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for To City Name
                     */
                    try {
                        toCityNames[i] = e
                                .getElementsByTagName("ToCityName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Route ID
                     */
                    try {
                        routeIds[i] = Integer.parseInt(e
                                .getElementsByTagName("RouteID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Route Time ID
                     */
                    try {
                        routeTimeIds[i] = Integer.parseInt(e
                                .getElementsByTagName("RouteTimeID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Route Name
                     */
                    try {
                        routeNames[i] = e
                                .getElementsByTagName("RouteName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Route Time
                     */
                    try {
                        routeTimes[i] = e
                                .getElementsByTagName("RouteTime").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for City Time
                     */
                    try {
                        cityTimes[i] = e
                                .getElementsByTagName("CityTime").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Arrival Time
                     */
                    try {
                        arrivalTimes[i] = e
                                .getElementsByTagName("ArrivalTime").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Bus Type ID
                     */
                    try {
                        busTypes[i] = Integer.parseInt(e
                                .getElementsByTagName("BusType").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Bus Type Name
                     */
                    try {
                        busTypeNames[i] = e
                                .getElementsByTagName("BusTypeName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Booking Date
                     */
                    try {
                        bookingDates[i] = e
                                .getElementsByTagName("BookingDate").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Arrangement ID
                     */
                    try {
                        arrangementIds[i] = Integer.parseInt(e
                                .getElementsByTagName("ArrangementID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Arrangement Name
                     */
                    try {
                        arrangementNames[i] = e
                                .getElementsByTagName("ArrangementName").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for AC Seat Rate
                     */
                    try {
                        // Rates are parsed as doubles, so text such as "450.50" becomes 450.5.
                        // Absent or malformed text leaves 0.0.
                        acSeatRate[i] = Double.parseDouble(e
                                .getElementsByTagName("AcSeatRate").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for AC Sleeper Rate
                     */
                    try {
                        acSleeperRate[i] = Double.parseDouble(e
                                .getElementsByTagName("AcSleeperRate").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for AC Slumber Rate
                     */
                    try {
                        acSlumberRate[i] = Double.parseDouble(e
                                .getElementsByTagName("AcSlumberRate").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Non AC Seat Rate
                     */
                    try {
                        nonAcSeatRate[i] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSeatRate").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Non AC Sleeper Rate
                     */
                    try {
                        nonAcSleeperRate[i] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSleeperRate")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Non AC Slumber Rate
                     */
                    try {
                        nonAcSlumberRate[i] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSlumberRate")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Boarding Points
                     */
                    try {
                        boardingPoints[i] = e
                                .getElementsByTagName("BoardingPoints")
                                .item(0).getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Dropping Points
                     */
                    try {
                        droppingPoints[i] = e
                                .getElementsByTagName("DroppingPoints").item(0)
                                .getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Empty Seats
                     */
                    try {
                        // A route whose EmptySeats is missing or malformed keeps the count at 0,
                        // which makes its row ignore taps.
                        emptySeatCounts[i] = Integer.parseInt(e
                                .getElementsByTagName("EmptySeats").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Reference Number
                     */
                    try {
                        referenceNumbers[i] = e
                                .getElementsByTagName("ReferenceNumber")
                                .item(0).getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * Reading data for Route amenities
                     */
                    try{
                        routeAmenities[i] = e.getElementsByTagName(
                                "RouteAmenities").item(0).getTextContent();
                    }catch (Exception e1) {}

                    // Service Tax
                    try {
                        // Tax tags use the abbreviated names Slp and Slmb, as written here, for
                        // sleeper and slumber. A missing tag leaves 0.0.
                        acSeatServiceTax[i ] = Double.parseDouble(e
                                .getElementsByTagName("AcSeatServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        acSleeperServiceTax[i ] = Double.parseDouble(e
                                .getElementsByTagName("AcSlpServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        acSlumberServiceTax[i] = Double.parseDouble(e
                                .getElementsByTagName("AcSlmbServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        nonAcSeatServiceTax[i ] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSeatServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        nonAcSleeperServiceTax[i ] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSlpServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        nonAcSlumberServiceTax[i ] = Double.parseDouble(e
                                .getElementsByTagName("NonAcSlmbServiceTax")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}
                    // Base Rates
                    try {
                        // These base rates are the values handed to the list adapter for display.
                        baseAcSeatRate[i ] = Double.parseDouble(e
                                .getElementsByTagName("BaseAcSeat").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}

                    try {
                        baseAcSleeperRate[i ] = Double.parseDouble(e
                                .getElementsByTagName("BaseAcSlp").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}

                    try {
                        baseAcSlumberRate[i ] = Double.parseDouble(e
                                .getElementsByTagName("BaseAcSlmb").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}

                    try {
                        baseNonAcSeatRate[i ] = Double.parseDouble(e
                                .getElementsByTagName("BaseNonAcSeat")
                                .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        baseNonAcSleeperRate[i ] = Double
                                .parseDouble(e
                                        .getElementsByTagName("BaseNonAcSlp")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {}

                    try {
                        baseNonAcSlumberRate[i ] = Double
                                .parseDouble(e
                                        .getElementsByTagName("BaseNonAcSlmb")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {}

                    /*
                     * fetching data for Service Tax value
                     */
                    try {
                        // Kept as the raw text, with no number parsing, and passed as-is to
                        // saveBooking; a missing tag leaves null.
                        serviceTaxes[i] = e.getElementsByTagName(
                                "ServiceTax").item(0).getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * fetching data for Service Tax Round up
                     */
                    try {
                        serviceTaxRoundUps[i] = e.getElementsByTagName(
                                "ServiceTaxRoundUp").item(0).getTextContent();
                    } catch (Exception e1) {}
                    /*
                     * fetching data for Include Tax Flag
                     */
                    try {
                        // Stored as an int and passed to saveBooking; a missing or non-numeric
                        // value leaves 0.
                        includeTaxFlags[i] = Integer.parseInt(e
                                .getElementsByTagName("IsIncludeTax").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}

                    /*
                     * fetching data for Bus Seat Type
                     */
                    try {
                        // Same per-field handling: an absent or non-integer value leaves 0.
                        busSeatTypes[i] = Integer.parseInt(e
                                .getElementsByTagName("BusSeatType").item(0)
                                .getTextContent());
                    } catch (Exception e1) {}

                    /*
                     * fetching data for Same Day Flag
                     */
                    try {
                        sameDayFlags[i] = Integer.parseInt(e
                                .getElementsByTagName("IsSameDay").item(0)
                                .getTextContent());
                        // Only a value of exactly 1 is counted. For example, three routes with
                        // IsSameDay values 1, 0 and 1 give a sameDayRouteCount of 2, and a failed
                        // parse adds nothing.
                        if (sameDayFlags[i] == 1){
                            sameDayRouteCount = sameDayRouteCount+1;
                        }
                    } catch (Exception e1) {}
                }
            }
        }
    }
}
