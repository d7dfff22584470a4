/*
 * Shows the seat map of one bus journey, lets the user pick up to ten seats (with a gender for
 * each when the route asks for one) and saves a fare summary before opening the boarding/dropping
 * screen. onCreate reads the route settings, seat colours and journey details from the onward or
 * return-trip store, fills the boarding and dropping spinners from '#'- and '|'-separated strings,
 * and starts a background call for the seat arrangement. That response is split into parallel
 * lower-deck and upper-deck arrays, which drawLowerDeck and drawUpperDeck turn into absolutely
 * positioned buttons whose view id is the array index. A second background call then loads the
 * pickup points. Seat taps add or remove SelectedSeat entries, looking up the deck chosen by the
 * tab flag, and Continue folds that list into comma-joined strings stored for the next screen.
 */
package com.galnofen.shrisairambus.activity;

import model.SelectedSeat;
import model.SeatColorItem;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BookingPrefs;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;

import util.ActivityTransitions;
import app.common.BoardingPoint;
import util.CrashHandler;

import com.galnofen.shrisairambus.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A single click listener serves the view-selection button, the continue button and every seat
 * button; onClick tells them apart by view id, and any id that is not one of the two button
 * resources is treated as a seat index.
 */
public class SeatArrangementActivity extends AppCompatActivity implements View.OnClickListener {
    // ───────── Constants ─────────
    private static final int GENDER_MODE_SKIP = 1;  // seats are selected without asking for gender in this mode
    // Service method names.
    private static final String WS_SEAT_ARRANGEMENT = "GetSeatArrangementDetails_STax";
    /**
     * The service method names are also the first parameter passed to SeatLoadTask, and
     * onPostExecute compares against them to decide whether a response holds seats or
     * boarding/drop points.
     */
    private static final String WS_BOARDING_DROP = "GetBoardingDropDetails";
    // XML parsing tag tokens.
    private static final String TAG_SEAT_ROOT = "ITSSeatDetails";
    /**
     * Each element with this name in the boarding/drop response becomes one BoardingPoint in
     * parsePickupPoints.
     */
    private static final String TAG_BOARDING_ROOT = "GetBoardingPointDetails";
    private static final String TAG_UP_LOW = "UpLowBerth";
    private static final String TAG_SEAT_ID = "SeatID";
    private static final String TAG_SEAT_NO = "SeatNo";
    private static final String TAG_LADIES = "IsLadiesSeat";
    private static final String TAG_SEAT_TYPE = "SeatType";
    private static final String TAG_SEAT_CATEGORY = "SeatCategory";
    private static final String TAG_SEAT_RATE = "SeatRate";
    private static final String TAG_SEAT_ROW = "Row";
    private static final String TAG_SEAT_COLUMN = "Column";
    private static final String TAG_ROW_SPAN = "RowSpan";
    private static final String TAG_COLUMN_SPAN = "ColumnSpan";
    private static final String TAG_BLOCK_TYPE = "BlockType";
    private static final String TAG_AVAILABLE = "Available";
    private static final String TAG_LOW_PRICE = "IsLowPrice";
    private static final String TAG_SERVICE_TAX = "ServiceTax";
    private static final String TAG_TOTAL_FARE = "TotalFare";
    private static final String TAG_BASE_FARE = "BaseFare";
    private static final String TAG_STR_MSG = "StrMsg";
    private static final String TAG_SURCHARGES = "Surcharges";
    private static final String TAG_PICKUP_TIME = "PickUpTime";
    private static final String TAG_PICKUP_ID = "PickUpID";
    private static final String TAG_PICKUP_ADDRESS = "PickUpAddress";
    private static final String TAG_PICKUP_NAME = "PickUpName";
    private static final String TAG_PICKUP_PHONE = "PickupPhone";
    private static final String TAG_PSI_DEPART_TIME = "PSI_departTime";
    private static final String TAG_PICKUP_DROP = "PickupDrop";
    private static final String TAG_PICKUP_LATITUDE = "Latitude";
    private static final String TAG_PICKUP_LONGITUDE = "Longitude";
    /**
     * A seat's UpLowBerth text is matched against these codes ignoring case; a seat whose code is
     * neither of them, or is missing, lands on neither deck and is never drawn.
     */
    private static final String BERTH_LOWER = "LB";
    private static final String BERTH_UPPER = "UB";
    /**
     * Only the stored gender "Male" maps to the male code; any other value, including the empty
     * gender used when no gender is asked, is sent as the female code.
     */
    private static final String GENDER_MALE_CODE = "M";
    private static final String GENDER_FEMALE_CODE = "F";
    /**
     * Static list shared across instances; onCreate and every parsePickupPoints call replace it
     * with a new list rather than adding to the old one.
     */
    public static List<BoardingPoint> pickUpPoints;

    // ───────── Services & Preferences ─────────
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient networkClient = new WebServiceClient();
    /**
     * Supplies the return-trip flag, the surcharge switch, the comma-separated route settings, the
     * user id and the journey dates used throughout this screen.
     */
    private PreferenceStore sessionStore;
    /**
     * The onward-journey store; it is read in onCreate and written on Continue unless the
     * return-trip flag is 2.
     */
    private BookingPrefs ticketStore;
    /**
     * The return-journey store, read and written only when the session's return-trip flag is 2.
     */
    private ReturnBookingPrefs returnTicketStore;
    private BusDatabaseHelper colourDbHelper;
    private List<SeatColorItem> colourSchemes;

    // ───────── State ─────────
    private boolean lowerDeckSelected = true;
    /**
     * Either 0, meaning a Male/Female dialog is shown for each seat, or GENDER_MODE_SKIP, in which
     * seats are toggled with an empty gender; it is set once in onCreate from element 13 of the
     * route settings.
     */
    private int genderMode;
    /**
     * The user's current picks in tap order; the seat summary, the selection dialog and the
     * Continue step all read from this list, and its size caps new picks at ten.
     */
    private List<SelectedSeat> selectedSeats;
    private Bundle extras;
    private String couponCode;
    private int userId;
    private int busType;
    private String journeyKey;
    private String journeyDate;
    private String journeyDay;
    /**
     * Route settings split on commas; the code reads element 11 to decide whether dropping-point
     * controls stay hidden and element 13 to decide the gender mode.
     */
    private String[] routeConfig;
    /**
     * Counts of seats whose Available flag is "Y", reset and recounted each time the matching deck
     * is drawn.
     */
    private int lowerAvailableCount;
    private int upperAvailableCount;

    // ───────── Boarding / Dropping Points ─────────
    private String boardingPointData;
    private String droppingPointData;
    private String[] boardingPointRows;
    private String[] droppingPointRows;
    private String currentRow;
    private StringTokenizer tokenizer;
    /**
     * These arrays are one longer than the row count; slot 0 holds the "select" placeholder so a
     * spinner position can be used directly as the array index.
     */
    private String[] boardingPointIds;
    private String[] boardingPointNames;
    private String[] boardingPointTimes;
    private String[] boardingPointLabels;
    private String[] droppingPointIds;
    private String[] droppingPointNames;
    private String[] droppingPointTimes;
    private String[] droppingPointLabels;
    private List<String> boardingLabels;
    private ArrayAdapter<String> boardingAdapter;
    private List<String> droppingLabels;
    private ArrayAdapter<String> droppingAdapter;
    /**
     * Filled by the spinner listeners from the arrays at the chosen position; position 0 yields
     * the placeholder's empty id and name and the time "000000".
     */
    private String selectedBoardingLabel;
    private String selectedBoardingId;
    private String selectedBoardingName;
    private String selectedBoardingTime;
    private String selectedDroppingLabel;
    private String selectedDroppingId;
    private String selectedDroppingName;
    private String selectedDroppingTime;

    // ───────── Seat Summary ─────────
    private int selectedSeatCount;
    private String selectedSeatNames;
    private double totalFare;
    private double totalTax;
    private double totalAmount;
    private String genderSummary;
    private int categoryZeroCount;
    private int categoryOneCount;
    private int categoryTwoCount;
    private double categoryZeroFare;
    private double categoryOneFare;
    private double categoryTwoFare;
    private double totalSurcharge;
    /**
     * Joined lists of per-seat values, built in Continue in the same seat order as
     * selectedSeatNames.
     */
    private String fareList;
    private String taxList;
    private String amountList;
    private String genderList;
    private String categoryList;
    private String passengerDetails;
    private String seatDetails;

    // ───────── Dialogs ─────────
    private Dialog exitDialog;
    private ProgressDialog loadingDialog;

    // ───────── Views ─────────
    private ScrollView seatScroll;
    private TextView journeyDateView;
    private TextView routeView;
    private TextView routeNameView;
    private RelativeLayout lowerDeckLayout;
    private RelativeLayout upperDeckLayout;
    private Spinner droppingSpinner;
    private Spinner boardingSpinner;
    private LinearLayout droppingLayout;
    private ImageView boardingIcon;
    private ImageView droppingIcon;
    private Button viewSelectionButton;
    private Button discardReturnButton;
    private Button continueButton;
    private Button lowerTab;
    private Button upperTab;
    private Button doneButton;
    private TextView fareTotalView;
    private TextView seatNameView;
    private View availableLegend;
    private View bookedLegend;
    private View ladiesLegend;
    private View selectedLegend;
    private Typeface boldTypeface;

    // ───────── Seat Colours ─────────
    private int availableColor;
    private int bookedColor;
    private int ladiesColor;
    private int selectedColor;
    private GradientDrawable availableDrawable;
    private GradientDrawable bookedDrawable;
    private GradientDrawable ladiesDrawable;
    private GradientDrawable selectedDrawable;

    // ───────── Lower Deck Seat Data ─────────
    private String[] upLowFlags;
    /**
     * Lower-deck seat arrays are parallel: index i in every array describes the same seat, and
     * that index is also the id given to its button in drawLowerDeck.
     */
    private int[] seatIds;
    private String[] seatNos;
    private String[] ladiesFlags;
    private int[] seatTypes;
    private int[] seatCategories;
    private double[] lowerSeatRates;
    private int[] rows;
    private int[] columns;
    private int[] rowSpans;
    private int[] columnSpans;
    private int[] blockTypes;
    private String[] lowerUpLowFlags;
    private String[] lowerAvailableFlags;
    private int[] lowerLowPriceFlags;
    private double[] lowerServiceTax;
    private double[] lowerTotalFare;
    private double[] lowerBaseFare;
    private String[] seatMessages;
    private double[] lowerSurcharges;

    // ───────── Upper Deck Seat Data ─────────
    private int[] upperSeatIds;
    private String[] upperSeatNos;
    private String[] upperLadiesFlags;
    private int[] upperSeatTypes;
    private int[] upperSeatCategories;
    private double[] upperSeatRates;
    private int[] upperRows;
    private int[] upperColumns;
    private int[] upperRowSpans;
    private int[] upperColumnSpans;
    private int[] upperBlockTypes;
    private String[] upperUpLowFlags;
    private String[] upperAvailableFlags;
    private int[] upperLowPriceFlags;
    private double[] upperServiceTax;
    private double[] upperTotalFare;
    private double[] upperBaseFare;
    private String[] upperSeatMessages;
    private double[] upperSurcharges;

    public void parsePickupPoints(String xmlResponse, String rootTag) {
        // The raw response is turned into a DOM document by the network client, then every element
        // with the given root name is treated as one point.
        Document doc = networkClient.parseXml(xmlResponse);
        NodeList nodeList = doc.getElementsByTagName(rootTag);
        // A fresh list is made before parsing, so an empty response leaves an empty list rather
        // than stale points.
        pickUpPoints = new ArrayList<>();
        if (nodeList.getLength() > 0) {

            // The loop runs one past the last node; NodeList.item returns null for an out-of-range
            // index, and the null check below skips that extra pass.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                BoardingPoint point = new BoardingPoint();
                Element element = (Element) nodeList.item(i);
                if (element != null) {
                    // Each field sits in its own try so a missing tag, where item(0) returns null
                    // and getTextContent throws, only leaves that one field unset instead of
                    // dropping the whole point.
                    try {
                        point.setPickUpTime(element.getElementsByTagName(TAG_PICKUP_TIME).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        point.setPickUpId(element.getElementsByTagName(TAG_PICKUP_ID).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        point.setPickUpAddress(element.getElementsByTagName(TAG_PICKUP_ADDRESS).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        point.setPickUpName(element.getElementsByTagName(TAG_PICKUP_NAME).item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        point.setPickupPhone(element.getElementsByTagName(TAG_PICKUP_PHONE).item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        point.setDepartTime(element.getElementsByTagName(TAG_PSI_DEPART_TIME).item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        point.setPickupDrop(element.getElementsByTagName(TAG_PICKUP_DROP).item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        point.setLatitude(element.getElementsByTagName(TAG_PICKUP_LATITUDE).item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        point.setLongitude(element.getElementsByTagName(TAG_PICKUP_LONGITUDE).item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    // A point is added even when all of its fields failed to parse, so the list
                    // has one entry per element found.
                    pickUpPoints.add(point);
                }
            }
        }
    }

    /**
     * Redraws the selection footer from selectedSeats: seat numbers joined by commas and the sum
     * of getFare; for seats L1 at 500 and L2 at 600 it shows "L1,L2" and "1100.0".
     */
    public void updateSeatSummary() {
        String tempSeatNo = "";
        double tempTotalFare = 0;
        for (int i = 0; i < selectedSeats.size(); i++) {
            SelectedSeat selected = selectedSeats.get(i);
            // The comma is added before every seat number except the first, so the joined text has
            // no leading or trailing separator.
            if (tempSeatNo.length() > 0) {
                tempSeatNo = tempSeatNo + ",";
            }
            tempSeatNo = tempSeatNo + selected.getSeatNo();
            tempTotalFare = tempTotalFare + selected.getFare();
        }
        seatNameView.setText(tempSeatNo);
        // With no seats, or only seats whose fares add up to zero, the total field is cleared
        // instead of showing 0.0.
        if (tempTotalFare > 0.0d) {
            fareTotalView.setText(tempTotalFare + "");
        } else {
            fareTotalView.setText("");
        }
    }

    /**
     * Parses the seat arrangement response into the lower (LB) and upper (UB) deck arrays.
     * The first pass counts the seats per deck, the second pass fills the arrays.
     */
    public void parseSeatLayout(String xmlResponse, String rootTag) {
        Document doc = networkClient.parseXml(xmlResponse);
        NodeList nodeList = doc.getElementsByTagName(rootTag);
        // Sized to all returned seat elements, not per deck, because it is indexed by the element
        // position i.
        upLowFlags = new String[nodeList.getLength()];
        int lowerCount = 0;
        int upperCount = 0;
        // First pass only counts how many elements carry each deck code, so the per-deck arrays
        // below can be allocated at their exact length.
        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            if (element != null) {
                try {
                    upLowFlags[i] = element.getElementsByTagName(TAG_UP_LOW).item(0).getTextContent();
                } catch (Exception e) {
                }
                // A flag of "lb" or "LB" counts for the lower deck and "ub"/"UB" for the upper; a
                // null or empty flag counts for neither.
                if (upLowFlags[i] != null && upLowFlags[i].length() > 0 && upLowFlags[i].equalsIgnoreCase(BERTH_LOWER)) {
                    lowerCount++;
                } else if (upLowFlags[i] != null && upLowFlags[i].length() > 0 && upLowFlags[i].equalsIgnoreCase(BERTH_UPPER)) {
                    upperCount++;
                }
            }
        }

        // Initialize lower deck arrays
        seatIds = new int[lowerCount];
        seatNos = new String[lowerCount];
        ladiesFlags = new String[lowerCount];
        seatTypes = new int[lowerCount];
        seatCategories = new int[lowerCount];
        lowerSeatRates = new double[lowerCount];
        rows = new int[lowerCount];
        columns = new int[lowerCount];
        rowSpans = new int[lowerCount];
        columnSpans = new int[lowerCount];
        blockTypes = new int[lowerCount];
        lowerUpLowFlags = new String[lowerCount];
        lowerAvailableFlags = new String[lowerCount];
        lowerLowPriceFlags = new int[lowerCount];
        lowerServiceTax = new double[lowerCount];
        lowerTotalFare = new double[lowerCount];
        lowerBaseFare = new double[lowerCount];
        seatMessages = new String[lowerCount];
        lowerSurcharges = new double[lowerCount];
        // Initialize upper deck arrays
        upperSeatIds = new int[upperCount];
        upperSeatNos = new String[upperCount];
        upperLadiesFlags = new String[upperCount];
        upperSeatTypes = new int[upperCount];
        upperSeatCategories = new int[upperCount];
        upperSeatRates = new double[upperCount];
        upperRows = new int[upperCount];
        upperColumns = new int[upperCount];
        upperRowSpans = new int[upperCount];
        upperColumnSpans = new int[upperCount];
        upperBlockTypes = new int[upperCount];
        upperUpLowFlags = new String[upperCount];
        upperAvailableFlags = new String[upperCount];
        upperLowPriceFlags = new int[upperCount];
        upperServiceTax = new double[upperCount];
        upperTotalFare = new double[upperCount];
        upperBaseFare = new double[upperCount];
        upperSeatMessages = new String[upperCount];
        upperSurcharges = new double[upperCount];
        // Write cursors for each deck; they advance only when a seat is stored, so seats are
        // packed in response order without gaps.
        int lowerIndex = 0;
        int upperIndex = 0;
        // The second pass reads the deck code again and must apply the same tests as the first
        // pass, otherwise the write cursors could run past the lengths counted earlier.
        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            if (element != null) {
                try {
                    upLowFlags[i] = element.getElementsByTagName(TAG_UP_LOW).item(0).getTextContent();
                } catch (Exception e) {
                }

                if (upLowFlags[i] != null && upLowFlags[i].length() > 0 && upLowFlags[i].equalsIgnoreCase(BERTH_LOWER)) {
                    // A missing tag or a non-numeric value only leaves the default in that slot: 0
                    // for numeric arrays and null for string arrays; a seat rate left at 0 makes
                    // drawLowerDeck show the seat as booked.
                    try {
                        seatIds[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_ID).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        seatNos[lowerIndex] = element.getElementsByTagName(TAG_SEAT_NO).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        ladiesFlags[lowerIndex] = element.getElementsByTagName(TAG_LADIES).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        seatTypes[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_TYPE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        seatCategories[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_CATEGORY).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerSeatRates[lowerIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SEAT_RATE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        rows[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_ROW).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        columns[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_COLUMN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        rowSpans[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_ROW_SPAN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        columnSpans[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_COLUMN_SPAN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        blockTypes[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_BLOCK_TYPE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerUpLowFlags[lowerIndex] = element.getElementsByTagName(TAG_UP_LOW).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerAvailableFlags[lowerIndex] = element.getElementsByTagName(TAG_AVAILABLE).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerLowPriceFlags[lowerIndex] = Integer.parseInt(element.getElementsByTagName(TAG_LOW_PRICE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerServiceTax[lowerIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SERVICE_TAX).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerTotalFare[lowerIndex] = Double.parseDouble(element.getElementsByTagName(TAG_TOTAL_FARE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerBaseFare[lowerIndex] = Double.parseDouble(element.getElementsByTagName(TAG_BASE_FARE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        seatMessages[lowerIndex] = element.getElementsByTagName(TAG_STR_MSG).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerSurcharges[lowerIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SURCHARGES).item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    // The cursor advances once per lower-deck element whether or not its fields
                    // parsed, so array index and element order stay aligned.
                    lowerIndex++;
                } else if (upLowFlags[i] != null && upLowFlags[i].length() > 0 && upLowFlags[i].equalsIgnoreCase(BERTH_UPPER)) {
                    try {
                        upperSeatIds[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_ID).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatNos[upperIndex] = element.getElementsByTagName(TAG_SEAT_NO).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperLadiesFlags[upperIndex] = element.getElementsByTagName(TAG_LADIES).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatTypes[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_TYPE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatCategories[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_CATEGORY).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatRates[upperIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SEAT_RATE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperRows[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_ROW).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperColumns[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_SEAT_COLUMN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperRowSpans[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_ROW_SPAN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperColumnSpans[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_COLUMN_SPAN).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperBlockTypes[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_BLOCK_TYPE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperUpLowFlags[upperIndex] = element.getElementsByTagName(TAG_UP_LOW).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperAvailableFlags[upperIndex] = element.getElementsByTagName(TAG_AVAILABLE).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperLowPriceFlags[upperIndex] = Integer.parseInt(element.getElementsByTagName(TAG_LOW_PRICE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperServiceTax[upperIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SERVICE_TAX).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperTotalFare[upperIndex] = Double.parseDouble(element.getElementsByTagName(TAG_TOTAL_FARE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperBaseFare[upperIndex] = Double.parseDouble(element.getElementsByTagName(TAG_BASE_FARE).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatMessages[upperIndex] = element.getElementsByTagName(TAG_STR_MSG).item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperSurcharges[upperIndex] = Double.parseDouble(element.getElementsByTagName(TAG_SURCHARGES).item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    // After the loop upperIndex equals upperCount, matching the count taken in the
                    // first pass.
                    upperIndex++;
                }
            }
        }
    }

    /**
     * Builds a SelectedSeat from the current deck's arrays at the given index and adds it to the list.
     */
    void addSelectedSeat(int seatIndex, String gender) {
        SelectedSeat seat = new SelectedSeat();
        // seatIndex is the tapped button's id, so it indexes whichever deck's arrays
        // lowerDeckSelected points to at the moment of the call.
        if (lowerDeckSelected) {
            seat.setSeatNo(seatNos[seatIndex]);
            seat.setSeatId(seatIds[seatIndex]);
            seat.setLadiesSeat(ladiesFlags[seatIndex]);
            seat.setSeatType(seatTypes[seatIndex]);
            seat.setSeatCategory(seatCategories[seatIndex]);
            seat.setSeatRate(lowerSeatRates[seatIndex]);
            seat.setTotalFare(lowerTotalFare[seatIndex]);
            seat.setRow(rows[seatIndex]);
            seat.setColumn(columns[seatIndex]);
            seat.setRowSpan(rowSpans[seatIndex]);
            seat.setColumnSpan(columnSpans[seatIndex]);
            seat.setBlockType(blockTypes[seatIndex]);
            seat.setUpLowBerth(lowerUpLowFlags[seatIndex]);
            seat.setAvailable(lowerAvailableFlags[seatIndex]);
            seat.setLowPrice(lowerLowPriceFlags[seatIndex]);
            seat.setBaseFare(lowerBaseFare[seatIndex]);
            seat.setServiceTax(lowerServiceTax[seatIndex]);
            seat.setSurcharge(lowerSurcharges[seatIndex]);
        } else {
            seat.setSeatNo(upperSeatNos[seatIndex]);
            seat.setSeatId(upperSeatIds[seatIndex]);
            seat.setLadiesSeat(upperLadiesFlags[seatIndex]);
            seat.setSeatType(upperSeatTypes[seatIndex]);
            seat.setSeatCategory(upperSeatCategories[seatIndex]);
            seat.setSeatRate(upperSeatRates[seatIndex]);
            seat.setTotalFare(upperTotalFare[seatIndex]);
            seat.setRow(upperRows[seatIndex]);
            seat.setColumn(upperColumns[seatIndex]);
            seat.setRowSpan(upperRowSpans[seatIndex]);
            seat.setColumnSpan(upperColumnSpans[seatIndex]);
            seat.setBlockType(upperBlockTypes[seatIndex]);
            seat.setUpLowBerth(upperUpLowFlags[seatIndex]);
            seat.setAvailable(upperAvailableFlags[seatIndex]);
            seat.setBaseFare(upperBaseFare[seatIndex]);
            seat.setLowPrice(upperLowPriceFlags[seatIndex]);
            seat.setServiceTax(upperServiceTax[seatIndex]);
            seat.setSurcharge(upperSurcharges[seatIndex]);
        }
        // In skip mode the gender passed in is the empty string, which Continue later sends as the
        // female code.
        seat.setGender(gender);
        selectedSeats.add(seat);
    }

    /**
     * Creates one button per lower-deck seat inside the lower layout, placed on a grid of cells
     * whose size is a fraction of the screen width, colours each by its state, and then sets up
     * the footer controls.
     */
    public void drawLowerDeck() {
        lowerAvailableCount = 0;
        int seatCount = seatNos.length;
        for (int i = 0; i < seatCount; i++) {
            Button seatButton = new Button(getApplicationContext());
            // Screen width is read for each seat; every seat therefore uses the same cell sizes
            // within one drawing pass.
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            // A two-cell seat is a quarter of the width and a single cell a seventh; at 1080 px
            // wide that is 270 and 154 px.
            int doubleCellSize = screenWidth / 4;
            int singleCellSize = screenWidth / 7;
            // Text size derives from a sixth of the width; at 1080 px it is 180 / 4 - 5 = 40 px,
            // which the next check lowers to 39.
            int textSize = (screenWidth / 6) / 4 - 5;
            if (textSize > 39) {
                textSize = 39;
            }
            // Seats with block type 3 get no button at all, so they are also left out of the
            // available count.
            if (blockTypes[i] != 3) {
                RelativeLayout.LayoutParams layoutParams = null;
                int horizontalMargin = 0;
                int verticalStart = 0;
                // Seat spanning two columns
                if (columnSpans[i] > 0) {
                    layoutParams = new RelativeLayout.LayoutParams(doubleCellSize, singleCellSize);
                    // The position is (column - 1) cells from the left plus a 10 px inset; column
                    // 3, row 2 with 154 px cells gives margins of 318 and 164 px.
                    horizontalMargin = ((columns[i] - 1) * singleCellSize) + (10 * 1);
                    verticalStart = ((rows[i] - 1) * singleCellSize) + (10 * 1);
                } else // Seat spanning two rows
                if (rowSpans[i] > 0) {
                    layoutParams = new RelativeLayout.LayoutParams(singleCellSize, doubleCellSize);
                    horizontalMargin = ((columns[i] - 1) * singleCellSize) + (10 * 1);
                    verticalStart = ((rows[i] - 1) * singleCellSize) + (10 * 1);
                } else // Single seat
                {
                    layoutParams = new RelativeLayout.LayoutParams(singleCellSize, singleCellSize);
                    horizontalMargin = ((columns[i] - 1) * singleCellSize) + (10 * 1);
                    verticalStart = ((rows[i] - 1) * singleCellSize) + (10 * 1);
                }
                // Only top and left margins are set, so each button is placed absolutely from the
                // top-left corner of the RelativeLayout.
                layoutParams.setMargins(horizontalMargin, verticalStart, 0, 0);
                // The button id is the index into the lower-deck arrays, which onClick and
                // addSelectedSeat rely on to find the seat's data.
                seatButton.setId(i);
                seatButton.setLayoutParams(layoutParams);
                seatButton.setTextColor(Color.BLACK);
                seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                seatButton.setText(seatNos[i]);
                seatButton.setPadding(0, 0, 0, 0);
                seatButton.setTypeface(boldTypeface);
                // On Lollipop and newer the default button background is recoloured with a colour
                // filter; older versions wrap it with DrawableCompat and tint it instead.
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                // SEAT AVAILABLE LEGEND
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    seatButton.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable unwrappedDrawable = seatButton.getBackground();
                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                    DrawableCompat.setTint(wrappedDrawable, availableColor);
                    seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                }
                // SEAT NOT AVAILABLE LEGEND (seat rate is 0)
                if (lowerSeatRates[i] == 0) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.WHITE);
                }
                // SEAT BOOKED LEGEND
                if (ladiesFlags[i].equals("N") && lowerAvailableFlags[i].equals("N")) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.BLACK);
                } else // LADIES SEAT
                if (ladiesFlags[i].equals("Y") && lowerAvailableFlags[i].equals("N")) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, ladiesColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                }
                // Only seats with Available exactly "Y" are counted, whatever their rate or ladies
                // flag.
                if (lowerAvailableFlags[i].equals("Y"))
                    lowerAvailableCount++;
                // Disabled buttons are wired too, but Android does not deliver clicks to disabled
                // views, so only open seats reach onClick.
                seatButton.setOnClickListener(this);
                lowerDeckLayout.addView(seatButton);
            }
        }
        // The boarding spinner stays hidden and its icon is shown; tapping the icon opens the
        // spinner through performClick.
        boardingSpinner.setVisibility(View.GONE);
        boardingIcon.setVisibility(View.VISIBLE);
        // For Dropping Point
        if (droppingPointData != null && droppingPointData.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
        // Continue stays hidden and the view-selection button is shown; the done button still
        // triggers Continue through performClick.
        continueButton.setVisibility(View.GONE);
        viewSelectionButton.setVisibility(View.VISIBLE);


        // When element 11 of the route settings is "0" the dropping controls are hidden even if
        // dropping data was present.
        if (routeConfig[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same job as drawLowerDeck for the upper deck, with a column shift for wide and tall
     * seats and no upper limit on text size, so at 1080 px the text stays 40 px.
     */
    public void drawUpperDeck() {
        upperAvailableCount = 0;
        int seatCount = upperSeatNos.length;
        for (int i = 0; i < seatCount; i++) {
            Button seatButton = new Button(getApplicationContext());
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int doubleCellSize = screenWidth / 4;
            int singleCellSize = screenWidth / 7;
            int textSize = (screenWidth / 6) / 4 - 5;
            if (upperBlockTypes[i] != 3) {
                RelativeLayout.LayoutParams layoutParams = null;
                int horizontalMargin = 0;
                int verticalStart = 0;
                // Seat spanning two columns
                if (upperColumnSpans[i] > 0) {
                    layoutParams = new RelativeLayout.LayoutParams(doubleCellSize, singleCellSize);
                    // Wide and tall seats past column 4 are shifted left by 4 columns, otherwise
                    // by 1; with 154 px cells, column 6 gives (6 - 4) * 154 + 10 = 318 px, the
                    // same as column 3.
                    horizontalMargin = ((upperColumns[i] > 4 ? (upperColumns[i] - 4) : (upperColumns[i] - 1)) * singleCellSize) + (10 * 1);
                    verticalStart = ((upperRows[i] - 1) * singleCellSize) + (10 * 1);
                } else // Seat spanning two rows
                if (upperRowSpans[i] > 0) {
                    layoutParams = new RelativeLayout.LayoutParams(singleCellSize, doubleCellSize);
                    horizontalMargin = ((upperColumns[i] > 4 ? (upperColumns[i] - 4) : (upperColumns[i] - 1)) * singleCellSize) + (10 * 1);
                    verticalStart = ((upperRows[i] - 1) * singleCellSize) + (10 * 1);
                } else // Single seat
                {
                    layoutParams = new RelativeLayout.LayoutParams(singleCellSize, singleCellSize);
                    // Single seats are always shifted by one column, without the shift used above
                    // for wide and tall seats.
                    horizontalMargin = ((upperColumns[i] - 1) * singleCellSize) + (10 * 1);
                    verticalStart = ((upperRows[i] - 1) * singleCellSize) + (10 * 1);
                }
                layoutParams.setMargins(horizontalMargin, verticalStart, 0, 0);
                seatButton.setId(i);
                seatButton.setLayoutParams(layoutParams);
                seatButton.setTextColor(Color.BLACK);
                seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                seatButton.setText(upperSeatNos[i]);
                seatButton.setPadding(0, 0, 0, 0);
                seatButton.setTypeface(boldTypeface);
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                // SEAT AVAILABLE LEGEND
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    seatButton.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable unwrappedDrawable = seatButton.getBackground();
                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                    DrawableCompat.setTint(wrappedDrawable, availableColor);
                    seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                }
                // SEAT NOT AVAILABLE LEGEND (seat rate is 0)
                if (upperSeatRates[i] == 0) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.WHITE);
                }
                // SEAT BOOKED LEGEND
                if (upperLadiesFlags[i].equals("N") && upperAvailableFlags[i].equals("N")) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.BLACK);
                } else // LADIES SEAT
                if (upperLadiesFlags[i].equals("Y") && upperAvailableFlags[i].equals("N")) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable unwrappedDrawable = seatButton.getBackground();
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable, ladiesColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrappedDrawable));
                    }
                    seatButton.setEnabled(false);
                }
                if (upperAvailableFlags[i].equals("Y"))
                    upperAvailableCount++;
                seatButton.setOnClickListener(this);
                upperDeckLayout.addView(seatButton);
            }
        }
        // The footer is set as in drawLowerDeck except that the view-selection button is left as
        // it is.
        boardingSpinner.setVisibility(View.GONE);
        boardingIcon.setVisibility(View.VISIBLE);
        // For Dropping Point
        if (droppingPointData != null && droppingPointData.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
        continueButton.setVisibility(View.GONE);

        // If Dropping points are zero
        if (routeConfig[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished before the exit transition is applied, and a failing transition
        // is ignored.
        finish();
        try {
            ActivityTransitions.applyExitTransition(this);
        } catch (Exception e) {
        }
    }

    /**
     * Runs for the two footer buttons and for every seat button; seat taps are recognised by
     * having neither footer button's id.
     */
    @Override
    public void onClick(final View v) {
        // View Seats Selection
        if (v.getId() == com.galnofen.shrisairambus.R.id.btn_ViewSeatSelection) {
            // Builds a text summary of selectedSeats, one line per seat with number, seat info and
            // fare, adding the gender only when genders are asked.
            String message = "";
            double tempTotalFare = 0;
            double surchargeTotal = 0;
            for (int i = 0; i < selectedSeats.size(); i++) {
                SelectedSeat selectedSeat = selectedSeats.get(i);
                tempTotalFare = tempTotalFare + selectedSeat.getFare();
                // Only positive surcharges are added, so zero or negative values never lower the
                // total.
                if (selectedSeat.getSurcharge() > 0.0) {
                    surchargeTotal += selectedSeat.getSurcharge();
                }
                if (genderMode == GENDER_MODE_SKIP) {
                    message = message + ((i > 0) ? "\n" : "") + selectedSeat.getSeatNo() + " - " + selectedSeat.getSeatInfo() + " - " + selectedSeat.getFare();
                } else {
                    message = message + ((i > 0) ? "\n" : "") + selectedSeat.getSeatNo() + " - " + selectedSeat.getSeatInfo() + " - " + selectedSeat.getGender() + " - " + selectedSeat.getFare();
                }


            }
            // When the session's surcharge switch is "1", the surcharge total is listed and added
            // to the fare total; seats at 500 and 600 with surcharges 20 and 0 show a surcharge of
            // 20 and a total of 1120.
            if (sessionStore.getSurcharge().equals("1")) {
                message = "Journey Date : " + journeyDate + "\n\nJourney Day : " + journeyDay + "\n\nSeat Details :\n" + message + "\n\nSurcharge : " + surchargeTotal + "\n\nTotal Fare : " + (tempTotalFare += surchargeTotal);

            } else {
                message = "Journey Date : " + journeyDate + "\n\nJourney Day : " + journeyDay + "\n\nSeat Details :\n" + message + "\n\nTotal Fare : " + tempTotalFare;
            }

            // DIALOG GENERATION
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.galnofen.shrisairambus.R.string.YourSeatSelection);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            // The custom window animation must be set after create() and before show() so that the
            // dialog window exists and the animation is used on first display.
            alert.getWindow().getAttributes().windowAnimations = com.galnofen.shrisairambus.R.style.DialogAnimation;
            alert.show();
        } else if (v.getId() == com.galnofen.shrisairambus.R.id.btn_Continue) {
            // Every summary field is reset first so a second Continue tap never adds onto the
            // previous run's values.
            selectedSeatCount = selectedSeats.size();
            selectedSeatNames = "";
            totalFare = 0;
            totalTax = 0;
            totalAmount = 0;
            genderSummary = "";
            categoryZeroCount = 0;
            categoryOneCount = 0;
            categoryTwoCount = 0;
            categoryZeroFare = 0;
            categoryOneFare = 0;
            categoryTwoFare = 0;
            totalSurcharge = 0;

            fareList = "";
            taxList = "";
            amountList = "";
            genderList = "";
            categoryList = "";
            passengerDetails = "";
            seatDetails = "";
            // With no seats chosen, only an alert is shown and nothing is saved or opened.
            if (selectedSeats.size() == 0) {
                // DIALOG GENERATION
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(com.galnofen.shrisairambus.R.string.Pleaseselectatleastseat).setTitle(this.getString(com.galnofen.shrisairambus.R.string.alert)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                // DIALOG GENERATION END
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.show();

            } else {
                // Each seat adds its pieces to every list in the same order; for seats A1 (Male,
                // category 0) and A2 (Female, category 1) this gives names "A1,A2", genders "M,F",
                // gender summary "A1,M|A2,F" and category list ",0,1".
                for (int i = 0; i < selectedSeatCount; i++) {
                    SelectedSeat selectedSeat = selectedSeats.get(i);

                    // The first seat starts most lists without a separator, but the category, tax
                    // and amount lists get a leading comma for every seat, including the first.
                    if (selectedSeatNames.length() > 0) {
                        selectedSeatNames = selectedSeatNames + "," + selectedSeat.getSeatNo();
                        categoryList = categoryList + "," + selectedSeat.getSeatCategory();
                        genderSummary = genderSummary + "|" + selectedSeat.getSeatNo() + "," + ((selectedSeat.getGender().equals("Male")) ? GENDER_MALE_CODE : GENDER_FEMALE_CODE);
                        fareList = fareList + "," + selectedSeat.getFare();
                        taxList = taxList + "," + selectedSeat.getTaxAmount();
                        amountList = amountList + "," + selectedSeat.getAmount();
                        genderList = genderList + "," + ((selectedSeat.getGender().equals("Male")) ? GENDER_MALE_CODE : GENDER_FEMALE_CODE);
                        // Passenger entries are joined with '*' and each holds seat, gender code,
                        // fare, bus type and category; seat details are joined with '#' and hold
                        // seat, gender code, amount, tax and fare.
                        passengerDetails = passengerDetails + "*" + selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? GENDER_MALE_CODE : GENDER_FEMALE_CODE) + "," + selectedSeat.getFare() + "," + busType + "," + selectedSeat.getSeatCategory();
                        seatDetails = seatDetails + "#" + selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F") + "," + selectedSeat.getAmount() + "," + selectedSeat.getTaxAmount() + "," + selectedSeat.getFare();
                    } else {
                        selectedSeatNames = selectedSeatNames + selectedSeat.getSeatNo();
                        categoryList = categoryList + "," + selectedSeat.getSeatCategory();
                        genderSummary = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? GENDER_MALE_CODE : GENDER_FEMALE_CODE);
                        fareList = fareList + selectedSeat.getFare();
                        taxList = taxList + "," + selectedSeat.getTaxAmount();
                        amountList = amountList + "," + selectedSeat.getAmount();
                        genderList = genderList + ((selectedSeat.getGender().equals("Male")) ? GENDER_MALE_CODE : GENDER_FEMALE_CODE);
                        passengerDetails = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? GENDER_MALE_CODE : GENDER_FEMALE_CODE) + "," + selectedSeat.getFare() + "," + busType + "," + selectedSeat.getSeatCategory();
                        seatDetails = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? GENDER_MALE_CODE : GENDER_FEMALE_CODE) + "," + selectedSeat.getAmount() + "," + selectedSeat.getTaxAmount() + "," + selectedSeat.getFare();
                    }

                    // Seat counts and fare sums are kept only for categories 0, 1 and 2; a seat in
                    // any other category still adds to the overall totals below.
                    if (selectedSeat.getSeatCategory() == 0) {
                        categoryZeroCount = categoryZeroCount + 1;
                        categoryZeroFare = categoryZeroFare + selectedSeat.getFare();
                    } else if (selectedSeat.getSeatCategory() == 1) {
                        categoryOneCount = categoryOneCount + 1;
                        categoryOneFare = categoryOneFare + selectedSeat.getFare();
                    } else if (selectedSeat.getSeatCategory() == 2) {
                        categoryTwoCount = categoryTwoCount + 1;
                        categoryTwoFare = categoryTwoFare + selectedSeat.getFare();
                    }
                    totalFare = totalFare + selectedSeat.getFare();
                    totalTax = totalTax + selectedSeat.getTaxAmount();
                    totalAmount = totalAmount + selectedSeat.getAmount();

                    if (selectedSeat.getSurcharge() > 0.0) {
                        totalSurcharge += selectedSeat.getSurcharge();
                    }

                }
                Intent intent = null;
                // Return-trip flag 1 saves to the onward store without a coupon extra, flag 2
                // saves to the return store with the coupon, and any other value saves to the
                // onward store with the coupon; every case opens the boarding/dropping screen.
                if (sessionStore.getReturnTrip() == 1) {
                    ticketStore.saveSeatSummary(selectedSeatCount,
                            selectedSeatNames, String.valueOf(totalFare), String.valueOf(totalTax),
                            String.valueOf(totalAmount), genderSummary, categoryZeroCount, categoryOneCount,
                            categoryTwoCount, String.valueOf(categoryZeroFare), String.valueOf(categoryOneFare),
                            String.valueOf(categoryTwoFare), String.valueOf(fareList), genderList, taxList,
                            amountList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                    intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
                } else if (sessionStore.getReturnTrip() == 2) {
                    returnTicketStore.saveSeatSummary(selectedSeatCount,
                            selectedSeatNames, String.valueOf(totalFare), String.valueOf(totalTax),
                            String.valueOf(totalAmount), genderSummary, categoryZeroCount, categoryOneCount,
                            categoryTwoCount, String.valueOf(categoryZeroFare), String.valueOf(categoryOneFare),
                            String.valueOf(categoryTwoFare), String.valueOf(fareList), genderList, taxList,
                            amountList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                    intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
                    intent.putExtra("COUPONCODE", couponCode);
                } else {
                    ticketStore.saveSeatSummary(selectedSeatCount,
                            selectedSeatNames, String.valueOf(totalFare), String.valueOf(totalTax),
                            String.valueOf(totalAmount), genderSummary, categoryZeroCount, categoryOneCount,
                            categoryTwoCount, String.valueOf(categoryZeroFare), String.valueOf(categoryOneFare),
                            String.valueOf(categoryTwoFare), String.valueOf(fareList), genderList, taxList,
                            amountList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                    intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
                    intent.putExtra("COUPONCODE", couponCode);
                }
                // Starting Activity
                this.startActivity(intent);
                // A failing transition animation is ignored after the next screen has been
                // started.
                try {
                    ActivityTransitions.applyTransition(this);
                } catch (Exception e) {
                }
            }
        } else {

            // Any exception in seat handling, such as an id outside the current deck's arrays, is
            // caught here and the tap is dropped without a message.
            try {

                // The button's selected state marks whether the seat is already in selectedSeats;
                // each path below keeps the two in step.
                if (v.isSelected()) {
                    // Deselect directly when no gender is asked
                    if (genderMode == GENDER_MODE_SKIP) {
                        int sdkVersion = android.os.Build.VERSION.SDK_INT;
                        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            v.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            Drawable unwrappedDrawable = v.getBackground();
                            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                            DrawableCompat.setTint(wrappedDrawable, availableColor);
                            v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                        }
                        v.setSelected(false);
                        // Removal is matched by seat number on the current deck, so a seat with
                        // the same number on the other deck would match as well.
                        for (int i = 0; i < selectedSeats.size(); i++) {
                            SelectedSeat seatData = selectedSeats.get(i);
                            String seatNo = lowerDeckSelected ? seatNos[v.getId()] : upperSeatNos[v.getId()];

                            if ((seatNo.equals(seatData.getSeatNo())) == true) {
                                selectedSeats.remove(i);
                            }
                        }
                        // The footer is refreshed straight away because no dialog is involved in
                        // skip mode.
                        updateSeatSummary();
                    } else {
                        // DIALOG GENERATION
                        String selectionMessage = "";
                        // An already chosen seat in gender mode opens a dialog offering Male,
                        // Female or Deselect, headed by its fare breakdown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(com.galnofen.shrisairambus.R.string.SeatSelection);
                        if (lowerDeckSelected) {
                            // The surcharge line appears only when the session switch is "1" and
                            // this seat has a positive surcharge, and the total shown is then the
                            // seat rate plus that surcharge.
                            if (sessionStore.getSurcharge().equals("1") && lowerSurcharges[v.getId()] > 0.0) {
                                selectionMessage = getString(com.galnofen.shrisairambus.R.string.DeselectorChangeGenderForSeatNo) + seatNos[v.getId()] + "\t" + lowerUpLowFlags[v.getId()]
                                        + "\nSeat Rate :\n"
                                        + "\t Base Fare: " + lowerBaseFare[v.getId()]
                                        + "\n" + "\t GST: " + lowerServiceTax[v.getId()]
                                        + "\n" + "\t Surcharge: " + lowerSurcharges[v.getId()]
                                        + "\n" + "\t Total Fare: " + (lowerSeatRates[v.getId()] + lowerSurcharges[v.getId()]);
                            } else {
                                selectionMessage = getString(com.galnofen.shrisairambus.R.string.DeselectorChangeGenderForSeatNo) + seatNos[v.getId()] + "\t" + lowerUpLowFlags[v.getId()]
                                        + "\nSeat Rate :\n"
                                        + "\t Base Fare: " + lowerBaseFare[v.getId()]
                                        + "\n" + "\t GST: " + lowerServiceTax[v.getId()]
                                        + "\n" + "\t Total Fare: " + lowerSeatRates[v.getId()];
                            }
                        } else {
                            if (sessionStore.getSurcharge().equals("1") && upperSurcharges[v.getId()] > 0.0) {
                                selectionMessage = getString(com.galnofen.shrisairambus.R.string.DeselectorChangeGenderForSeatNo) + upperSeatNos[v.getId()] + "\t" + upperUpLowFlags[v.getId()]
                                        + "\nSeat Rate :\n"
                                        + "\t Base Fare: " + upperBaseFare[v.getId()]
                                        + "\n" + "\t GST: " + upperServiceTax[v.getId()]
                                        + "\n" + "\t Surcharge: " + upperSurcharges[v.getId()]
                                        + "\n" + "\t Total Fare: " + (upperSeatRates[v.getId()] + upperSurcharges[v.getId()]);
                            } else {
                                selectionMessage = getString(com.galnofen.shrisairambus.R.string.DeselectorChangeGenderForSeatNo) + upperSeatNos[v.getId()] + "\t" + upperUpLowFlags[v.getId()]
                                        + "\nSeat Rate :\n"
                                        + "\t Base Fare: " + upperBaseFare[v.getId()]
                                        + "\n" + "\t GST: " + upperServiceTax[v.getId()]
                                        + "\n" + "\t Total Fare: " + upperSeatRates[v.getId()];
                            }

                        }
                        builder.setMessage(selectionMessage);
                        // Choosing a gender for an existing pick only changes the stored gender of
                        // the matching entry; the seat stays selected and in the list.
                        builder.setPositiveButton("Male", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < selectedSeats.size(); i++) {
                                    SelectedSeat seatData = selectedSeats.get(i);
                                    String seatNo = lowerDeckSelected ? seatNos[v.getId()] : upperSeatNos[v.getId()];
                                    if ((seatNo.equals(seatData.getSeatNo())) == true) {
                                        selectedSeats.get(i).setGender("Male");
                                    }
                                }

                                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                    v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable unwrappedDrawable = v.getBackground();
                                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                    DrawableCompat.setTint(wrappedDrawable, selectedColor);
                                    v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                                }
                                v.setSelected(true);
                                updateSeatSummary();
                                // Scrolling to the bottom brings the updated footer and summary
                                // into view.
                                seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                        builder.setNegativeButton("Female", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < selectedSeats.size(); i++) {
                                    SelectedSeat seatData = selectedSeats.get(i);
                                    String seatNo = lowerDeckSelected ? seatNos[v.getId()] : upperSeatNos[v.getId()];
                                    if ((seatNo.equals(seatData.getSeatNo())) == true) {
                                        selectedSeats.get(i).setGender("Female");
                                    }
                                }
                                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                    v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable unwrappedDrawable = v.getBackground();
                                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                    DrawableCompat.setTint(wrappedDrawable, selectedColor);
                                    v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                                }
                                v.setSelected(true);
                                updateSeatSummary();
                                seatScroll.fullScroll(ScrollView.FOCUS_DOWN);

                            }
                        });
                        // Deselect removes the matching entry, restores the available colour and
                        // clears the selected state.
                        builder.setNeutralButton("Deselect", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < selectedSeats.size(); i++) {
                                    SelectedSeat seatData = selectedSeats.get(i);
                                    String seatNo = lowerDeckSelected ? seatNos[v.getId()] : upperSeatNos[v.getId()];
                                    if ((seatNo.equals(seatData.getSeatNo())) == true) {
                                        selectedSeats.remove(i);
                                    }
                                }
                                int sdkVersion = android.os.Build.VERSION.SDK_INT;

                                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                    v.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable unwrappedDrawable = v.getBackground();
                                    Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                    DrawableCompat.setTint(wrappedDrawable, availableColor);
                                    v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                                }
                                v.setSelected(false);
                                updateSeatSummary();

                            }
                        });

                        builder.show();
                    }

                } else {

                    // A new pick is refused once ten seats are in the list: with ten already
                    // chosen, size() is 10 and the alert is shown instead.
                    if (selectedSeats.size() > 9) {
                        // DIALOG GENERATION
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(com.galnofen.shrisairambus.R.string.YoucannotselectmorethanTenSeats).setTitle("Alert!!..").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                        // DIALOG GENERATION END
                        AlertDialog alert = builder.create();
                        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        alert.show();
                    } else {

                        // In skip mode the seat is added with an empty gender and coloured as
                        // selected at once.
                        if (genderMode == GENDER_MODE_SKIP) {
                            addSelectedSeat(v.getId(), "");

                            int sdkVersion = android.os.Build.VERSION.SDK_INT;
                            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                            } else {
                                Drawable unwrappedDrawable = v.getBackground();
                                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                DrawableCompat.setTint(wrappedDrawable, selectedColor);
                                v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                            }
                            v.setSelected(true);
                            updateSeatSummary();


                        } else {
                            // DIALOG GENERATION
                            String selectionMessage = "";
                            // In gender mode the new seat is not added until the user answers; the
                            // dialog shows its fare breakdown in the same form as the change
                            // dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(com.galnofen.shrisairambus.R.string.SeatSelection));
                            if (lowerDeckSelected) {

                                if (sessionStore.getSurcharge().equals("1") && lowerSurcharges[v.getId()] > 0.0) {
                                    selectionMessage = "Set Gender For Seat No: " + seatNos[v.getId()] + "\t" + lowerUpLowFlags[v.getId()]
                                            + "\nSeat Rate :\n"
                                            + "\t Base Fare: " + lowerBaseFare[v.getId()]
                                            + "\n" + "\t GST: " + lowerServiceTax[v.getId()]
                                            + "\n" + "\t Surcharge: " + lowerSurcharges[v.getId()]
                                            + "\n" + "\t Total Fare: " + (lowerSeatRates[v.getId()] + lowerSurcharges[v.getId()]);
                                } else {
                                    selectionMessage = "Set Gender For Seat No: " + seatNos[v.getId()] + "\t" + lowerUpLowFlags[v.getId()]
                                            + "\nSeat Rate :\n"
                                            + "\t Base Fare: " + lowerBaseFare[v.getId()]
                                            + "\n" + "\t GST: " + lowerServiceTax[v.getId()]
                                            + "\n" + "\t Total Fare: " + lowerSeatRates[v.getId()];
                                }
                            } else {
                                if (sessionStore.getSurcharge().equals("1") && upperSurcharges[v.getId()] > 0.0) {
                                    selectionMessage = "Set Gender For Seat No: " + upperSeatNos[v.getId()] + "\t" + upperUpLowFlags[v.getId()]
                                            + "\nSeat Rate :\n"
                                            + "\t Base Fare: " + upperBaseFare[v.getId()]
                                            + "\n" + "\t GST: " + upperServiceTax[v.getId()]
                                            + "\n" + "\t Surcharge: " + upperSurcharges[v.getId()]
                                            + "\n" + "\t Total Fare: " + (upperSeatRates[v.getId()] + upperSurcharges[v.getId()]);
                                } else {
                                    selectionMessage = "Set Gender For Seat No: " + upperSeatNos[v.getId()] + "\t" + upperUpLowFlags[v.getId()]
                                            + "\nSeat Rate :\n"
                                            + "\t Base Fare: " + upperBaseFare[v.getId()]
                                            + "\n" + "\t GST: " + upperServiceTax[v.getId()]
                                            + "\n" + "\t Total Fare: " + upperSeatRates[v.getId()];
                                }
                            }


                            builder.setMessage(selectionMessage);
                            builder.setPositiveButton("Male", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The seat enters selectedSeats only through Male or Female,
                                    // each calling addSelectedSeat with that gender before
                                    // recolouring the button.
                                    addSelectedSeat(v.getId(), "Male");

                                    int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                        v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                    } else {
                                        Drawable unwrappedDrawable = v.getBackground();
                                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, selectedColor);
                                        v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                                    }
                                    v.setSelected(true);
                                    updateSeatSummary();
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            builder.setNegativeButton("Female", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    addSelectedSeat(v.getId(), "Female");

                                    int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                        v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                    } else {
                                        Drawable unwrappedDrawable = v.getBackground();
                                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, selectedColor);
                                        v.setBackground(DrawableCompat.unwrap(wrappedDrawable));

                                    }
                                    v.setSelected(true);
                                    updateSeatSummary();
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });

                            // Cancel leaves the list, colour and selected state unchanged, so the
                            // seat stays unselected.
                            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();

                        }

                        // The view-selection button is shown as soon as a pick is attempted, even
                        // while the gender dialog is still open.
                        viewSelectionButton.setVisibility(View.VISIBLE);

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Builds the screen, loads colours and route settings, reads the onward or return journey
        // details and points, then starts the seat download; seat buttons appear only after that
        // download finishes.
        super.onCreate(savedInstanceState);
        setContentView(com.galnofen.shrisairambus.R.layout.activity_seat_arrangement);
        // --- UNCAUGHT EXCEPTION HANDLER ---
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "SeatArrangementActivity"));
        // --- BACK BUTTON ---
        ImageView backButton = (ImageView) findViewById(com.galnofen.shrisairambus.R.id.ib_menuButton);
        // The menu button is reused as a back button that finishes the activity with the exit
        // transition.
        backButton.setImageResource(com.galnofen.shrisairambus.R.drawable.ic_action_back_v2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("InlinedApi")
            public void onClick(final View v) {
                finish();
                try {
                    ActivityTransitions.applyExitTransition(SeatArrangementActivity.this);
                } catch (Exception e) {
                }

            }
        });
        // --- END BACK BUTTON ---
        pickUpPoints = new ArrayList<BoardingPoint>();
        Typeface.createFromAsset(getAssets(), "fonts/open_sans_regular.ttf");
        // The bold font is applied to every seat button that the deck drawing methods create.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/open_sans_bold.ttf");
        sessionStore = new PreferenceStore(this);
        // Entries are removed by index while the list is walked, and picks are kept in the order
        // they were made.
        selectedSeats = new LinkedList<SelectedSeat>();
        ticketStore = new BookingPrefs(this);
        returnTicketStore = new ReturnBookingPrefs(this);
        // Initialize the UI field
        droppingLayout = (LinearLayout) findViewById(com.galnofen.shrisairambus.R.id.sp_Linear);
        routeView = (TextView) findViewById(com.galnofen.shrisairambus.R.id.tv_FromTo);
        routeNameView = (TextView) findViewById(com.galnofen.shrisairambus.R.id.tv_RouteNameSeat);
        journeyDateView = (TextView) findViewById(com.galnofen.shrisairambus.R.id.tv_Seat_JDate);
        seatScroll = (ScrollView) findViewById(com.galnofen.shrisairambus.R.id.scrollView1);
        lowerDeckLayout = (RelativeLayout) findViewById(com.galnofen.shrisairambus.R.id.li_Arrangement);
        upperDeckLayout = (RelativeLayout) findViewById(com.galnofen.shrisairambus.R.id.li_UpLower);
        droppingSpinner = (Spinner) findViewById(com.galnofen.shrisairambus.R.id.sp_DropingPoint);
        boardingSpinner = (Spinner) findViewById(com.galnofen.shrisairambus.R.id.sp_BoardingPoint);
        viewSelectionButton = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_ViewSeatSelection);
        discardReturnButton = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_discardReturnTripSeat);
        continueButton = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_Continue);
        lowerTab = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_lower);
        boardingIcon = (ImageView) findViewById(com.galnofen.shrisairambus.R.id.ivBoardingPoint);
        doneButton = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_done);
        fareTotalView = (TextView) findViewById(com.galnofen.shrisairambus.R.id.fare_total);
        seatNameView = (TextView) findViewById(com.galnofen.shrisairambus.R.id.txt_Seatname_list);
        // The done button runs the Continue logic through performClick, which calls the listener
        // even though the continue button itself is hidden.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                continueButton.performClick();
            }
        });
        // The boarding and dropping icons open their hidden spinners via performClick.
        boardingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boardingSpinner.performClick();
            }
        });
        droppingIcon = (ImageView) findViewById(com.galnofen.shrisairambus.R.id.ivDropPoint);
        droppingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                droppingSpinner.performClick();
            }
        });
        // The lower tab starts highlighted, matching lowerDeckSelected being true and the lower
        // layout being the visible deck.
        lowerTab.setBackgroundResource(com.galnofen.shrisairambus.R.drawable.tab_selected);
        upperTab = (Button) findViewById(com.galnofen.shrisairambus.R.id.btn_upper);
        availableLegend = (View) findViewById(com.galnofen.shrisairambus.R.id.viewAvailable);
        bookedLegend = (View) findViewById(com.galnofen.shrisairambus.R.id.viewBooked);
        ladiesLegend = (View) findViewById(com.galnofen.shrisairambus.R.id.viewLadies);
        selectedLegend = (View) findViewById(com.galnofen.shrisairambus.R.id.viewSelected);
        // read seat colours from db
        colourDbHelper = new BusDatabaseHelper(this);
        // The colour rows are read once and the database helper is closed right away; the loop
        // below only uses the list in memory.
        colourSchemes = colourDbHelper.getSeatLayouts();
        colourDbHelper.close();
        // Every row overwrites the same colour fields and legend backgrounds, so the last row
        // decides the colours.
        for (int i = 0; i < colourSchemes.size(); i++) {
            SeatColorItem data = colourSchemes.get(i);
            availableColor = Color.parseColor(data.availableColor);
            // A two-stop gradient with the same colour at both ends gives a solid legend swatch
            // with a matching 2 px border.
            int[] colors = {availableColor, availableColor};
            availableDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            availableDrawable.setStroke(2, availableColor);
            availableLegend.setBackground(availableDrawable);

            bookedColor = Color.parseColor(data.bookedColor);
            colors = new int[]{bookedColor, bookedColor};
            bookedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            bookedDrawable.setStroke(2, bookedColor);
            bookedLegend.setBackground(bookedDrawable);

            ladiesColor = Color.parseColor(data.ladiesColor);
            colors = new int[]{ladiesColor, ladiesColor};
            ladiesDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            ladiesDrawable.setStroke(2, ladiesColor);
            ladiesLegend.setBackground(ladiesDrawable);

            selectedColor = Color.parseColor(data.selectedColor);
            colors = new int[]{selectedColor, selectedColor};
            selectedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            selectedDrawable.setStroke(2, selectedColor);
            selectedLegend.setBackground(selectedDrawable);
        }
        // Applying configurations
        sessionStore = new PreferenceStore(this);
        // The route settings string is split on commas; fewer than 14 elements would make the
        // index reads below and in the drawing methods throw.
        routeConfig = sessionStore.getActivityPrefsSummary().split(",");
        // Gender prompt mode
        if (routeConfig[13].equals("0")) {
            // A "0" at element 13 switches on the gender dialog; any other value selects skip
            // mode.
            genderMode = 0;
        } else {
            genderMode = GENDER_MODE_SKIP;
        }
        // All footer and point controls start hidden; the deck drawing methods decide which to
        // show once seats are known.
        boardingSpinner.setVisibility(View.GONE);
        droppingSpinner.setVisibility(View.GONE);
        boardingIcon.setVisibility(View.GONE);
        droppingIcon.setVisibility(View.GONE);
        droppingLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        viewSelectionButton.setVisibility(View.GONE);
        // Setting onclick
        continueButton.setOnClickListener(this);
        // Both footer buttons share this activity's onClick, which tells them apart by their
        // resource ids.
        viewSelectionButton.setOnClickListener(this);
        userId = sessionStore.getUserId();
        // Getting extra data
        extras = getIntent().getExtras();
        // The bus type is later written into each passenger entry built on Continue.
        if (extras != null) {
            busType = extras.getInt("BUSTYPE");
        }


        // Return-trip flag 2 takes journey details, points and arrangement name from the return
        // store and the return dates, and shows the button for discarding the return trip.
        if (sessionStore.getReturnTrip() == 2) {
            busType = extras.getInt("BUSTYPE");
            journeyKey = returnTicketStore.getReferenceNumber();
            journeyDate = sessionStore.getReturnJourneyDate();
            journeyDay = sessionStore.getReturnJourneyDay();
            returnTicketStore.getBusType();
            returnTicketStore.getAcFareIncludeTax();
            discardReturnButton.setVisibility(View.VISIBLE);
            journeyDateView.setText(sessionStore.getReturnJourneyDay() + " " + sessionStore.getReturnJourneyDate() + "  " + returnTicketStore.getCityTime());
            // Setting route name data
            routeView.setText(returnTicketStore.getFromCityName() + " To " + returnTicketStore.getToCityName());
            routeNameView.setText("" + returnTicketStore.getArrangementName());

            droppingPointData = returnTicketStore.getDroppingPoints();
            boardingPointData = returnTicketStore.getBoardingPoints();
            // For Boarding Point
            if (boardingPointData != null && boardingPointData.length() > 0) {
                // Each '#'-separated row must hold at least three '|'-separated tokens;
                // StringTokenizer skips empty tokens, so a row like "12||0630" has only two and
                // nextToken throws.
                boardingPointRows = boardingPointData.split("#");
                boardingLabels = new ArrayList<String>();

                // One extra slot is reserved at index 0 for the placeholder, keeping array indices
                // equal to spinner positions.
                boardingPointIds = new String[boardingPointRows.length + 1];
                boardingPointNames = new String[boardingPointRows.length + 1];
                boardingPointTimes = new String[boardingPointRows.length + 1];
                boardingPointLabels = new String[boardingPointRows.length + 1];

                boardingPointIds[0] = "";
                boardingPointNames[0] = "";
                // The placeholder gets empty id and name and the time "000000", which is what a
                // selection listener stores while nothing is picked.
                boardingPointTimes[0] = "000000";
                boardingPointLabels[0] = getString(com.galnofen.shrisairambus.R.string.selectBoardingPoint);
                boardingLabels.add(boardingPointLabels[0]);
                for (int i = 0; i < boardingPointRows.length; i++) {
                    currentRow = boardingPointRows[i];
                    tokenizer = new StringTokenizer(currentRow, "|");
                    boardingPointIds[i + 1] = tokenizer.nextToken();
                    boardingPointNames[i + 1] = tokenizer.nextToken();
                    boardingPointTimes[i + 1] = tokenizer.nextToken();
                    // Labels read time then name; a row "12|Stand|0630" becomes "0630 @ Stand" at
                    // spinner position 1.
                    boardingPointLabels[i + 1] = boardingPointTimes[i + 1] + " @ " + boardingPointNames[i + 1];
                    boardingLabels.add(boardingPointLabels[i + 1]);
                }
                boardingAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.feedback_item, boardingLabels);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                // The listener copies the arrays at the chosen position into the selected-point
                // fields; picking a real point also scrolls to the bottom of the screen.
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBoardingLabel = boardingAdapter.getItem(position);
                        selectedBoardingId = boardingPointIds[position];
                        selectedBoardingName = boardingPointNames[position];
                        selectedBoardingTime = boardingPointTimes[position];
                        if (position > 0)
                            seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // With exactly one boarding row, that row is preselected so the user does not have
                // to pick it.
                if (boardingPointRows.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }
            if (droppingPointData != null && droppingPointData.length() > 0) {
                droppingPointRows = droppingPointData.split("#");
                droppingLabels = new ArrayList<String>();
                droppingPointIds = new String[droppingPointRows.length + 1];
                droppingPointNames = new String[droppingPointRows.length + 1];
                droppingPointTimes = new String[droppingPointRows.length + 1];
                droppingPointLabels = new String[droppingPointRows.length + 1];
                droppingPointIds[0] = "";
                droppingPointNames[0] = "";
                droppingPointTimes[0] = "000000";
                droppingPointLabels[0] = getString(com.galnofen.shrisairambus.R.string.selectDroppingPoint);
                droppingLabels.add(droppingPointLabels[0]);
                for (int i = 0; i < droppingPointRows.length; i++) {
                    // An empty row, as produced when the string contains two '#' in a row, hides
                    // the dropping controls and adds no label for that row, leaving its array slot
                    // empty.
                    if (droppingPointRows[i].equals("")) {
                        droppingSpinner.setVisibility(View.GONE);
                        droppingLayout.setVisibility(View.GONE);
                        droppingIcon.setVisibility(View.GONE);
                    } else {
                        currentRow = droppingPointRows[i];
                        tokenizer = new StringTokenizer(currentRow, "|");
                        droppingPointIds[i + 1] = tokenizer.nextToken();
                        droppingPointNames[i + 1] = tokenizer.nextToken();
                        droppingPointTimes[i + 1] = tokenizer.nextToken();
                        droppingPointLabels[i + 1] = droppingPointTimes[i + 1] + " @ " + droppingPointNames[i + 1];
                        droppingLabels.add(droppingPointLabels[i + 1]);
                    }
                }
                droppingAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.feedback_item, droppingLabels);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedDroppingLabel = droppingAdapter.getItem(position);
                        selectedDroppingId = droppingPointIds[position];
                        selectedDroppingName = droppingPointNames[position];
                        selectedDroppingTime = droppingPointTimes[position];
                        if (position > 0)
                            seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (droppingPointRows.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            } else {
                // Without dropping data all dropping controls stay hidden.
                droppingSpinner.setVisibility(View.GONE);
                droppingLayout.setVisibility(View.GONE);
                droppingIcon.setVisibility(View.GONE);
            }

        } else {
            // Any return-trip flag other than 2 takes the onward path: onward store, onward dates
            // and no discard button.
            busType = extras.getInt("BUSTYPE");
            journeyKey = ticketStore.getReferenceNumber();
            journeyDate = sessionStore.getOnwardJourneyDate();
            journeyDay = sessionStore.getOnwardJourneyDay();
            ticketStore.getBusType();
            journeyDateView.setText(sessionStore.getOnwardJourneyDay() + " " + sessionStore.getOnwardJourneyDate() + "  " + ticketStore.getCityTime());
            // Setting route name data
            routeView.setText(ticketStore.getFromCityName() + " To " + ticketStore.getToCityName());
            routeNameView.setText("" + ticketStore.getArrangementName());

            droppingPointData = ticketStore.getDroppingPoints();
            boardingPointData = ticketStore.getBoardingPoints();

            // For Boarding Point
            if (boardingPointData != null && boardingPointData.length() > 0) {
                // Boarding and dropping rows are parsed in the same id|name|time format, with the
                // same placeholder and single-row preselection, as in the return-trip branch.
                boardingPointRows = boardingPointData.split("#");
                boardingLabels = new ArrayList<String>();

                boardingPointIds = new String[boardingPointRows.length + 1];
                boardingPointNames = new String[boardingPointRows.length + 1];
                boardingPointTimes = new String[boardingPointRows.length + 1];
                boardingPointLabels = new String[boardingPointRows.length + 1];

                boardingPointIds[0] = "";
                boardingPointNames[0] = "";
                boardingPointTimes[0] = "000000";
                boardingPointLabels[0] = getString(com.galnofen.shrisairambus.R.string.selectBoardingPoint);
                boardingLabels.add(boardingPointLabels[0]);


                for (int i = 0; i < boardingPointRows.length; i++) {
                    currentRow = boardingPointRows[i];
                    tokenizer = new StringTokenizer(currentRow, "|");
                    boardingPointIds[i + 1] = tokenizer.nextToken();
                    boardingPointNames[i + 1] = tokenizer.nextToken();
                    boardingPointTimes[i + 1] = tokenizer.nextToken();
                    boardingPointLabels[i + 1] = boardingPointTimes[i + 1] + " @ " + boardingPointNames[i + 1];
                    boardingLabels.add(boardingPointLabels[i + 1]);
                }


                boardingAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.feedback_item, boardingLabels);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBoardingLabel = boardingAdapter.getItem(position);
                        selectedBoardingId = boardingPointIds[position];
                        selectedBoardingName = boardingPointNames[position];
                        selectedBoardingTime = boardingPointTimes[position];
                        if (position > 0)
                            seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (boardingPointRows.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }

            // Dropping rows follow the same rules as the return-trip branch, including hiding the
            // controls when a row is empty.
            if (droppingPointData != null && droppingPointData.length() > 0) {
                droppingPointRows = droppingPointData.split("#");
                droppingLabels = new ArrayList<String>();
                droppingPointIds = new String[droppingPointRows.length + 1];
                droppingPointNames = new String[droppingPointRows.length + 1];
                droppingPointTimes = new String[droppingPointRows.length + 1];
                droppingPointLabels = new String[droppingPointRows.length + 1];
                droppingPointIds[0] = "";
                droppingPointNames[0] = "";
                droppingPointTimes[0] = "000000";
                droppingPointLabels[0] = getString(com.galnofen.shrisairambus.R.string.selectDroppingPoint);
                droppingLabels.add(droppingPointLabels[0]);
                for (int i = 0; i < droppingPointRows.length; i++) {
                    if (droppingPointRows[i].equals("")) {
                        droppingSpinner.setVisibility(View.GONE);
                        droppingLayout.setVisibility(View.GONE);
                        droppingIcon.setVisibility(View.GONE);
                    } else {
                        currentRow = droppingPointRows[i];
                        tokenizer = new StringTokenizer(currentRow, "|");
                        droppingPointIds[i + 1] = tokenizer.nextToken();
                        droppingPointNames[i + 1] = tokenizer.nextToken();
                        droppingPointTimes[i + 1] = tokenizer.nextToken();
                        droppingPointLabels[i + 1] = droppingPointTimes[i + 1] + " @ " + droppingPointNames[i + 1];
                        droppingLabels.add(droppingPointLabels[i + 1]);
                    }
                }

                droppingAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.feedback_item, droppingLabels);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedDroppingLabel = droppingAdapter.getItem(position);
                        selectedDroppingId = droppingPointIds[position];
                        selectedDroppingName = droppingPointNames[position];
                        selectedDroppingTime = droppingPointTimes[position];
                        if (position > 0)
                            seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (droppingPointRows.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            } else {
                droppingSpinner.setVisibility(View.GONE);
                droppingLayout.setVisibility(View.GONE);
                droppingIcon.setVisibility(View.GONE);
            }
        }

        try {
            // A non-cancelable progress dialog covers the screen until the seat response arrives;
            // onPostExecute dismisses it.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(com.galnofen.shrisairambus.R.string.Loadingseats));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {
        }
        // The task gets the service method name and the request envelope built from the user id
        // and journey key; the method name tells onPostExecute which parser to run.
        new SeatLoadTask().execute(new String[]{WS_SEAT_ARRANGEMENT, requestBuilder.buildSeatArrangementDetailsEnvelope(userId, journeyKey)});

        // The discard button asks for confirmation before dropping the return trip.
        discardReturnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog = new Dialog(SeatArrangementActivity.this);

                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(com.galnofen.shrisairambus.R.layout.exitdialog);
                exitDialog.setCancelable(false);
                TextView txtTitle = (TextView) exitDialog.findViewById(R.id.txtTitle);
                txtTitle.setText(getResources().getString(com.galnofen.shrisairambus.R.string.discardreturntripdialog));
                Button btnBack = (Button) exitDialog.findViewById(R.id.btnPositive);
                Button bntExit = (Button) exitDialog.findViewById(R.id.btnNegative);

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                        // Setting the return-trip flag to 0 before opening payment selection means
                        // later screens treat the booking as having no return leg.
                        sessionStore.setReturnTrip(0);
                        Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
                        startActivity(intent);
                        try {
                            ActivityTransitions.applyTransition(SeatArrangementActivity.this);
                        } catch (Exception e) {
                        }

                    }
                });
                bntExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                    }
                });

                exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                exitDialog.show();

            }
        });
        // The tabs swap which deck layout is visible and flip lowerDeckSelected, so later seat
        // taps read the matching deck's arrays.
        lowerTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upperTab.setBackgroundResource(android.R.color.transparent);
                lowerTab.setBackgroundResource(com.galnofen.shrisairambus.R.drawable.tab_selected);
                upperDeckLayout.setVisibility(View.GONE);
                lowerDeckLayout.setVisibility(View.VISIBLE);
                // Both decks' buttons use ids starting at 0, so this flag alone decides which seat
                // an id refers to.
                lowerDeckSelected = true;
            }
        });
        upperTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lowerTab.setBackgroundResource(android.R.color.transparent);
                upperTab.setBackgroundResource(com.galnofen.shrisairambus.R.drawable.tab_selected);
                upperDeckLayout.setVisibility(View.VISIBLE);
                lowerDeckLayout.setVisibility(View.GONE);
                lowerDeckSelected = false;
            }
        });
    }

    /**
     * Runs one service call off the main thread and handles the result on it; one instance is used
     * per call, and a seat response starts a second instance for boarding/drop points.
     */
    public class SeatLoadTask extends AsyncTask<String, Void, String> {
        // Service method name of this request, used to route the response.
        String serviceMethod;

        @Override
        protected String doInBackground(String... parameters) {
            // The method name is stored on the task so onPostExecute, which receives only the
            // response text, can tell which call it belongs to.
            serviceMethod = parameters[0];
            // parameters[0] is the service method and parameters[1] the prepared request envelope.
            String serviceXml = networkClient.callService(parameters[0], parameters[1]);
            return serviceXml;
        }

        @Override
        protected void onPostExecute(String xmlResponse) {
            // An empty response is treated as a network failure: the progress dialog is closed and
            // the internet error screen opens, while this activity stays underneath.
            if (xmlResponse.equals("")) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent newIntent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                startActivity(newIntent);
            } else if (serviceMethod.equals(WS_SEAT_ARRANGEMENT)) {
                // Parsing must come before the deck checks below, since it replaces the lower and
                // upper seat arrays they test.
                parseSeatLayout(xmlResponse, TAG_SEAT_ROOT);
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                // If the response has no seat on either deck, the error screen opens and this
                // activity closes. With only an upper deck, its tab is selected as a tap on it would.
                if (seatNos.length <= 0 && upperSeatNos.length <= 0) {
                    Intent newIntent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                    startActivity(newIntent);
                    finish();
                } else if (upperSeatNos.length <= 0 && seatNos.length > 0) {
                    upperTab.setVisibility(View.GONE);
                    lowerTab.setVisibility(View.VISIBLE);
                    drawLowerDeck();
                } else if (upperSeatNos.length > 0 && seatNos.length > 0) {
                    // With both decks, both are drawn at once and the tabs switch between their
                    // layouts.
                    upperTab.setVisibility(View.VISIBLE);
                    lowerTab.setVisibility(View.VISIBLE);
                    drawLowerDeck();
                    drawUpperDeck();
                } else if (upperSeatNos.length > 0 && seatNos.length <= 0) {
                    upperTab.setVisibility(View.VISIBLE);
                    lowerTab.setVisibility(View.GONE);
                    drawUpperDeck();
                    upperTab.performClick();
                }

                try {
                    // A new progress dialog covers the second call, which fetches boarding and
                    // drop points for the same journey.
                    loadingDialog = new ProgressDialog(SeatArrangementActivity.this);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setMessage(getString(com.galnofen.shrisairambus.R.string.loading));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (Exception e) {
                }

                // The boarding/drop request is built from the same journey key and user id, with
                // its arguments in the opposite order to the seat request.
                new SeatLoadTask().execute(new String[]{WS_BOARDING_DROP, requestBuilder.buildBoardingDropDetailsEnvelope(journeyKey, userId)});
            } else if (serviceMethod.equals(WS_BOARDING_DROP)) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                // Boarding/drop points are parsed into the static pickup list after the dialog
                // closes; nothing on this screen is redrawn from them.
                parsePickupPoints(xmlResponse, TAG_BOARDING_ROOT);
            }
        }

    }

}
