/*
 * Handles the last step before payment for a one-way or return bus booking. It shows the stored
 * fares, collects contact details and optional per-passenger rows, applies a coupon, blocks the
 * seats and creates an order, then opens the payment-gateway screen with a hash of the order
 * number. Every server call is a PaymentApiTask that carries an action name and a request built by
 * requestBuilder. Its onPostExecute picks a handler by that name, parses the reply into activity
 * fields through one of the parse methods, and often starts the next call. The usual chain is
 * FetchDefaultDiscountCoupon, then ApplyDiscountCoupon, a summary dialog, one BlockSeatV2 per leg,
 * Insert_Order and the gateway. A card-and-OTP path replaces the order insert with
 * Insert_ConfirmPassBooking. The flags payRequested, couponRequested and cardPayPending, together
 * with blockCallCount, tell each reply handler how far the chain should go.
 */
package com.galnofen.shrisairambus.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import base.BaseActivity;
import java.util.List;
import java.util.regex.Pattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import app.net.SoapRequestBuilder;
import util.NetworkChecker;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import com.galnofen.shrisairambus.R;
import app.net.WebServiceClient;
import util.ActivityTransitions;
import util.DialogUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import app.prefs.BookingPrefs;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;
import util.CrashHandler;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Inherits contentContainer, which onCreate inflates this screen's layout into; it is not declared
 * in this class. Almost all other state lives in fields that the click listeners, the parse
 * methods and PaymentApiTask read and write in turn. A field's value therefore often depends on
 * which server reply arrived last, so check every writer before changing one.
 */
public class PaymentSelectionActivityV2 extends BaseActivity {
    private Dialog dialog;
    private NetworkChecker networkChecker;
    /**
     * Rounded sum of onwardDiscount and returnDiscount, set only in the ApplyDiscountCoupon branch
     * and 0.0 until then. The one-way order and card booking builders receive it twice: once as
     * the overall discount and again in the onward discount slot. The return-trip order sends
     * onwardDiscount in that slot instead.
     */
    public double totalDiscount;
    /**
     * Coupon code sent with the apply-coupon and order requests. Each request starter takes the
     * coupon box text, or defaultCouponCode when the box is empty. The fare reply loop then
     * overwrites it again.
     */
    private String couponCode;
    /**
     * Surcharge that is added on top of payableTotal for display and sent as a string with orders.
     * onCreate sets it only when the session surcharge setting is "1" and a leg's surcharge is
     * above zero; for example onward 20.0 and return 0.0 give 20.0. Otherwise it stays 0.0 and no
     * surcharge row appears.
     */
    private double convenienceFee;
    private String couponMessage;
    private String enteredOtp;
    /**
     * OTP text read from the card check reply. bookCardButton compares the typed OTP with it,
     * ignoring case. It is reset to an empty string before each check, and an empty typed OTP is
     * rejected earlier, so an empty expectedOtp can never match.
     */
    private String expectedOtp;
    private double totalAmount;
    /**
     * Onward date split on "-". Requests and the display use the parts in reverse order, so the
     * stored date needs at least three dash-separated parts or index [2] throws.
     */
    private String[] onwardDateParts;
    private int totalSeatCount;
    /**
     * Return date parts, filled only by the return-trip branch of onCreate. Only the return-trip
     * request builders read them, and those run only when the session marks a return trip.
     */
    private String[] returnDateParts;
    private String onwardSeatNames;
    private Button verifyOtpButton;
    private String journeyType;
    private String returnSeatNames;
    private String confirmMessage;
    private String bookingType;
    private TextView totalAmountText;
    private String passengerDetails;
    /**
     * Status code of a card booking reply, written by parseOrderResponse; only 1 counts as
     * success. The submit methods set it to 0 first because a reply without a numeric Status
     * leaves the field untouched, and a stale 1 would otherwise pass the success check.
     */
    private int orderStatusCode;
    private String passengerName;
    private TextView balanceAmountText;
    /**
     * Redirect URL from the PGURL tag of a card booking reply, handed to the gateway screen as
     * RedirectURL. The submit methods clear it first, so an earlier URL is not reused when the tag
     * is absent.
     */
    private String ccAvenueRedirectUrl;
    private String contactNumber;
    private String orderNumber;
    private String pendingPnr;
    private String transactionId;
    private int ccAvenueStatus;
    private String paymentGateway;
    private String bankReference;
    private String ccAvenueOrderId;
    private String[] seatNumbers;
    private String paymentStatus;
    private LinearLayout onwardPassengerLayout;
    private String ccAvenueTrackingId;
    private LinearLayout returnPassengerLayout;
    private String ccAvenueBankRefNo;
    /**
     * Onward payable amount from the latest fare reply (journey type 1), one part of payableTotal.
     * It is sent with the order and passed to the gateway screen as OnwardTotalPayableAmount;
     * returnPayable plays the same role for type 2.
     */
    private double onwardPayable;
    private String paymentMethod;
    private String ccAvenueStatusMessage;
    private double returnPayable;
    private String statusMessage;
    private ArrayAdapter<String> genderAdapter;
    private String elecashOrderId;
    /**
     * Amount the customer pays, without the surcharge. onCreate starts it from the stored totals,
     * for example 500.0 + 450.0 = 950.0 on a return trip. Each ApplyDiscountCoupon reply replaces
     * it with onwardPayable + returnPayable. A value of zero or below stops the pay path and sends
     * the user back to the phone field.
     */
    private double payableTotal;
    private int paymentType;
    private ArrayAdapter<String> returnGenderAdapter;
    private String elecashToken;
    private double onwardTotal;
    private LinearLayout.LayoutParams matchParentParams;
    private String elecashStatus;
    private double returnTotal;
    private LinearLayout.LayoutParams wrapContentParams;
    private double discountTotal;
    private LinearLayout.LayoutParams rowParams;
    /**
     * Text of the CCM_Balance tag from the card check reply, passed to both card booking builders.
     * submitRoundTripBooking parses it as a double, so by then it must hold a number.
     */
    private String balanceText;
    /**
     * Onward fare exactly as stored in the journey preferences (its total pay). It is sent
     * unchanged as the fare in coupon and order requests; coupon replies never change it.
     */
    private double onwardFare;
    private LinearLayout.LayoutParams fieldParams;
    private int otpAttempts;
    /**
     * Passenger count sent with orders. onCreate sets it to 0, and each ApplyDiscountCoupon reply
     * copies defaultPassengerCount into it.
     */
    private int passengerCount;
    private Button payWithCardButton;
    private int returnPassengerCount;
    private int[] seatIds;
    private LinearLayout paymentLayout;
    private Button payOnlineButton;
    private Button applyCouponButton;
    private double[] seatFares;
    private TextView couponMessageText;
    private Button payWithElecashButton;
    private Button removeCouponButton;
    private double[] seatServiceTaxes;
    private LinearLayout cardLayout;
    private Button bookButton;
    private double[] seatBaseFares;
    private LinearLayout otpLayout;
    private Button cancelButton;
    private double[] seatDiscounts;
    private LinearLayout[] passengerRows;
    private EditText cardNumberInput;
    private EditText nameInput;
    private double[] seatGstAmounts;
    private LinearLayout[] passengerDetailRows;
    private EditText otpInput;
    private EditText mobileInput;
    private double[] seatNetFares;
    private EditText[] passengerNameInputs;
    private int paymentOption;
    private EditText emailInput;
    private String[] seatNames;
    private EditText[] passengerAgeInputs;
    private CheckBox termsCheckBox;
    private String[] seatTypes;
    private EditText[] passengerMobileInputs;
    private String genderList;
    private TextView baseFareText;
    private String[] passengerNames;
    private Spinner[] genderSpinners;
    private String ageList;
    private TextView serviceTaxText;
    private String[] passengerGenders;
    private Spinner[] idProofSpinners;
    private String nameList;
    private TextView discountText;
    private int[] passengerAges;
    private EditText[] idProofInputs;
    private String mobileList;
    private TextView totalFareText;
    public double onwardBaseFare;
    private LinearLayout[] returnPassengerRows;
    private TextView netAmountText;
    public double onwardServiceTax;
    private LinearLayout[] returnPassengerDetailRows;
    private List<String> idProofTypes;
    private TextView payableAmountText;
    public double onwardTaxRoundUp;
    private EditText[] returnPassengerNameInputs;
    private List<String> idProofCodes;
    private ProgressDialog progressDialog;
    public String onwardServiceTaxList;
    private EditText[] returnPassengerAgeInputs;
    private Bundle extras;
    public String onwardRoundUpList;
    private EditText[] returnPassengerMobileInputs;
    private String onwardJourneyDate;
    private Spinner[] returnGenderSpinners;
    private String returnJourneyDate;
    public double returnBaseFare;
    private Spinner[] returnIdProofSpinners;
    private EditText couponInput;
    public double returnGstAmount;
    private EditText[] returnIdProofInputs;
    private Button walletButton;
    public double onwardGstAmount;
    private TextView onwardSummaryText;
    private TextView couponStatusText;
    public double returnServiceTax;
    private TextView returnSummaryText;
    private Button resendOtpButton;
    private TextView grandTotalText;
    private BaseActivity baseActivity = new BaseActivity();
    /**
     * Builds the request for every service call. Each PaymentApiTask receives the built request as
     * its second string.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private String couponStatus = "";
    private String selectedBank = "";
    private String selectedBankCode = "";
    private String walletNumber = "";
    private String couponType = "";
    private String couponValue = "";
    private int couponId = 0;
    private int couponApplied = 0;
    private double couponDiscount = 0.0;
    private double walletAmount = 0.0;
    private int retryCount = 0;
    /**
     * Comma-separated ages sent with every order. Apart from this initialiser, only the non-detail
     * branch of the coupon fetch reply assigns it, and it sets it to an empty string there too.
     */
    private String ages = "";
    private String returnAges = "";
    /**
     * Extra info sent with the onward order; returnExtraInfo plays the same role for the return
     * leg. The coupon fetch reply clears both when passenger rows are off.
     */
    private String onwardExtraInfo = "";
    private String returnExtraInfo = "";
    /**
     * Gender choices for every passenger spinner. Index 0 is "Male", so each spinner starts on
     * Male. The seat strings map the selected text "Male" to M and any other text to F.
     */
    private final String[] genderOptions = {"Male", "Female"};
    private int passengerIndex = 0;
    /**
     * Context for the views built in onCreate; it is this activity itself.
     */
    private final Context context = this;
    // Allows only letters, digits and spaces
    private final InputFilter alphaNumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks each inserted character on its own. If any single character fails, returning
            // an empty string drops the whole inserted chunk, so pasting "AB-1" inserts nothing
            // rather than "AB1". Returning null keeps the input as typed. The pattern allows ASCII
            // letters, ASCII digits and the space.
            for (; start < end; start++) {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*")
                        .matcher(String.valueOf(source.charAt(start))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    // Allows only digits
    private final InputFilter digitFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (; start < end; start++) {
                // Works like the letter filter, but only ASCII digits pass, and one non-digit in a
                // pasted chunk rejects all of it. Combined with a length filter of 2, an age field
                // holds 0 to 99.
                if (!Pattern.compile("[1234567890]").matcher(String.valueOf(source.charAt(start))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    private int selectedOnwardIndex = 0;
    private int selectedReturnIndex = 0;
    private String onwardSeatTypeDetails = "";
    private String returnSeatTypeDetails = "";
    private String cardErrorMessage = "";
    private String elecashMessage = "";
    private String cardCvv = "";
    private boolean isRoundTrip = false;
    /**
     * These four strings go at the end of the order and card booking requests: authCode and
     * authToken with the onward leg, ccAuthCode and ccAuthToken with the return leg. No statement
     * in this class assigns them after these initialisers, so those requests carry empty strings.
     */
    private String authCode = "";
    private String authToken = "";
    private String ccAuthCode = "";
    private String ccAuthToken = "";
    private int pollCount = 0;

    /**
     * Card-payment path for a one-way trip. The BlockSeatV2 reply calls it instead of sending
     * Insert_Order when cardPayPending is set. It clears the card booking reply fields, shows a
     * progress dialog and sends Insert_ConfirmPassBooking with the onward fare, coupon and card
     * fields. The branch for that action then opens the gateway, or shows confirmMessage or a
     * retry message.
     */
    private void submitSingleBooking() {
        // cardCvv receives the text of the card number field; the request below also passes that
        // same text directly.
        cardCvv = cardNumberInput.getText().toString();
        passengerName = nameInput.getText().toString();
        pendingPnr = "";
        ccAvenueRedirectUrl = "";
        // orderStatusCode is zeroed so that a reply without a numeric Status reads as failure.
        // Clearing the message, PNR and URL likewise keeps earlier values from being shown or
        // reused.
        orderStatusCode = 0;
        confirmMessage = "";
        try {
            // If showing the dialog throws, for example while the activity is finishing, the error
            // is ignored and the request is still sent. The Insert_ConfirmPassBooking branch
            // dismisses the dialog.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Sending info...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
        }
        // Arguments must follow the builder's parameter list exactly. Drop, route and pickup names
        // have "&" escaped as "&amp;", and the onward date parts are sent in reverse order.
        // getTotalSeaterAmt, getTotalSemisleeperAmt and getTotalSleeperAmt must parse as doubles,
        // or parseDouble throws before the task starts. payableTotal fills several amount slots,
        // and the literal strings are passed through as written.
        new PaymentApiTask().execute("Insert_ConfirmPassBooking", requestBuilder.buildInsertConfirmPassBookingEnvelope(bookingSession.getUserId(), couponCode, passengerCount, emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(), payableTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(convenienceFee), ages, onwardJourney.getArrangementId(), onwardJourney.getArrangementName(), onwardBaseFare, onwardServiceTaxList, onwardJourney.getBusType(), onwardJourney.getBusTypeName(), onwardJourney.getCityTime(), totalDiscount, onwardSeatDetails, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(), bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardSeatStringPara, onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, onwardPayable, onwardExtraInfo, onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), onwardBaseFareList, onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(), onwardGstAmount, onwardTaxRoundUp, onwardJourney.getSeatFares(), onwardSeatTypeDetails, onwardJourney.getSeats(), onwardSeatGenders, onwardServiceTax, onwardRoundUpList, onwardSeaters, onwardSeaterAmt, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()), onwardJourney.getTotalSeaters(), Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(), Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(), String.valueOf(onwardBaseFare), String.valueOf(onwardTaxRoundUp), String.valueOf(onwardServiceTax), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(onwardJourney.getTotalPay()), "", "", "0", authCode, authToken));
    }

    /**
     * Card-payment path for a return trip, called when both legs are blocked and cardPayPending is
     * set. It prepares the same state as submitSingleBooking and sends one
     * Insert_ConfirmPassBooking that carries both legs. The reply goes to the same handler as the
     * one-way call.
     */
    private void submitRoundTripBooking() {
        cardCvv = cardNumberInput.getText().toString();
        passengerName = nameInput.getText().toString();
        pendingPnr = "";
        ccAvenueRedirectUrl = "";
        orderStatusCode = 0;
        confirmMessage = "";
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Sending info...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
        }
        // balanceText is parsed here, so the card check reply must have set CCM_Balance to a
        // number. A null or non-numeric value makes parseDouble throw.
        if (!(payableTotal > Double.parseDouble(balanceText))) {
            String.valueOf(payableTotal);
            String.valueOf(Double.parseDouble(balanceText) - payableTotal);
        }
        // After the onward arguments, the same set is repeated from returnJourney. The city ids
        // and names are swapped, the description reads toCity + " To " + fromCity, the return date
        // parts are reversed, and totalDiscount again fills the discount slot. The return seat
        // amounts must also parse as doubles.
        new PaymentApiTask().execute("Insert_ConfirmPassBooking", requestBuilder.buildInsertConfirmPassBookingTwoEnvelope(bookingSession.getUserId(), couponCode, passengerCount, emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(), payableTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(convenienceFee), ages, onwardJourney.getArrangementId(), onwardJourney.getArrangementName(), onwardBaseFare, onwardServiceTaxList, onwardJourney.getBusType(), onwardJourney.getBusTypeName(), onwardJourney.getCityTime(), totalDiscount, onwardSeatDetails, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(), bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardSeatStringPara, onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, onwardPayable, onwardExtraInfo, onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), onwardBaseFareList, onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(), onwardGstAmount, onwardTaxRoundUp, onwardJourney.getSeatFares(), onwardSeatTypeDetails, onwardJourney.getSeats(), onwardSeatGenders, onwardServiceTax, onwardRoundUpList, onwardSeaters, onwardSeaterAmt, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()), onwardJourney.getTotalSeaters(), Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(), Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(), String.valueOf(onwardBaseFare), String.valueOf(onwardTaxRoundUp), String.valueOf(onwardServiceTax), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(onwardJourney.getTotalPay()), "", "", "0", authCode, authToken, returnAges, returnJourney.getArrangementId(), returnJourney.getArrangementName(), returnBaseFare, returnServiceTaxList, returnJourney.getBusType(), returnJourney.getBusTypeName(), returnJourney.getCityTime(), totalDiscount, returnSeatDetails, returnJourney.getDropId(), returnJourney.getDropName().replaceAll("&", "&amp;"), returnJourney.getDropTime(), bookingSession.getToCityId(), bookingSession.getToCityName(), returnSeatStringPara, returnJourney.getIsIncludeTax(), returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0], returnJourney.getRouteName().replaceAll("&", "&amp;"), returnFare, returnPayable, returnExtraInfo, returnJourney.getPickupId(), returnJourney.getPickupName().replaceAll("&", "&amp;"), returnJourney.getPickupTime(), returnJourney.getReferenceNumber(), returnBaseFareList, returnJourney.getRouteId(), returnJourney.getRouteTime(), returnJourney.getRouteTimeId(), returnGstAmount, returnTaxRoundUp, returnJourney.getSeatFares(), returnSeatTypeDetails, returnJourney.getSeats(), returnSeatGenders, returnServiceTax, returnRoundUpList, returnSeaters, returnSeaterAmt, bookingSession.getToCityName() + " To " + bookingSession.getFromCityName(), String.valueOf(returnJourney.getTotalSurcharge()), bookingSession.getFromCityId(), bookingSession.getFromCityName(), returnJourney.getTotalSeat(), Double.parseDouble(returnJourney.getTotalSeaterAmt()), returnJourney.getTotalSeaters(), Double.parseDouble(returnJourney.getTotalSemisleeperAmt()), returnJourney.getTotalSemisleepers(), Double.parseDouble(returnJourney.getTotalSleeperAmt()), returnJourney.getTotalSleepers(), String.valueOf(returnBaseFare), String.valueOf(returnTaxRoundUp), String.valueOf(returnServiceTax), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(returnJourney.getTotalPay()), "", "", "0", ccAuthCode, ccAuthToken));
    }

    /**
     * Reads the card check reply. For each element named wrapperTag it stores CardNo in
     * verifiedCardNumber, OTP in expectedOtp, IsValid in cardVerified, StatusMsg in
     * cardErrorMessage and CCM_Balance in balanceText. The other tags are read and their values
     * dropped. Each tag has its own try, so an absent or malformed tag leaves its field unchanged;
     * that is why the OTP button resets these fields before sending the check. With several
     * elements, the last one holding a tag wins.
     */
    public void parseCardResponse(String payload, String wrapperTag) {
        Document doc = serviceClient.parseXml(payload);
        NodeList rows = doc.getElementsByTagName(wrapperTag);
        for (int idx = 0; idx <= rows.getLength(); idx++) {
            Element row = (Element) rows.item(idx);
            try {
                verifiedCardNumber = row.getElementsByTagName("CardNo").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("CardID").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                expectedOtp = row.getElementsByTagName("OTP").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                // A non-integer IsValid leaves cardVerified at the 0 set before the request, and
                // the reply branch treats 0 as an invalid card.
                cardVerified = Integer.parseInt(row.getElementsByTagName("IsValid").item(0).getTextContent());
            } catch (Exception ignored) {
            }
            try {
                Integer.parseInt(row.getElementsByTagName("IsPrepaidCard").item(0).getTextContent());
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("BaseFare").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("ServiceTax").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("RoundUP").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("CardPayableAmount").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("CardOriginalAmount").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("DiscountRechrgeWise").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                row.getElementsByTagName("TotalNetAmount").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                cardErrorMessage = row.getElementsByTagName("StatusMsg").item(0).getTextContent();
            } catch (Exception ignored) {
            }
            try {
                // CCM_Balance is the one stored card value that the OTP button does not reset
                // first, so a reply without it keeps the previous balance.
                balanceText = row.getElementsByTagName("CCM_Balance").item(0).getTextContent();
            } catch (Exception ignored) {
            }
        }
    }

    // Parses server XML responses into fields, submits the e-mail to fetch the default coupon,
    // and provides an MD5 hashing helper.

    // UI
    private LinearLayout[] linearLayouts;

    // STATE
    private String email;
    private String customerEmail;

    /**
     * Value of the Password tag in the Insert_Order reply. It is sent with MyBookingLogin and,
     * after a successful login, saved as the user's password.
     */
    private String loginToken;
    /**
     * Status text of the MyBookingLogin reply. "1" together with a positive customerId marks a
     * successful login.
     */
    private String loginStatusCode;

    /**
     * StatusMessage of the resend-OTP reply, shown as a toast.
     */
    private String resendOtpMessage = "";

    // Booking / block / coupon
    private String blockId1;
    /**
     * Results of the seat block calls. After blockCallCount is reset, the first BlockSeatV2 reply
     * fills the *1 pair and the second fills the *2 pair. The Pay Now handlers set blockId1 and
     * blockId2 to null before blocking, so a null blockId2 means the second reply has not been
     * handled yet.
     */
    private String blockStatus1;
    private String blockId2;
    private String blockStatus2;
    private String blockMessage;
    /**
     * BlockID and Status of the block reply just parsed, before parseBlockStatus copies them into
     * slot 1 or 2. If blockStatusText is null after parsing, the BlockSeatV2 branch does nothing
     * more.
     */
    private String blockIdText;
    private String blockStatusText;

    private String bookingPhoneText = "";
    private String pgUrlText = "";
    private String alertMessage = "";

    /**
     * CustID from the login reply; it must be above 0 for the login to be saved.
     */
    private int customerId;
    /**
     * orderId, amount, couponRequestExtra and couponCodeInput are passed only to the
     * FetchDefaultDiscountCoupon builder. No statement in this class assigns them, so that request
     * sends their defaults, null and 0.
     */
    private String orderId;
    private int amount;
    private String couponRequestExtra;
    public String sharedValue;

    /**
     * CouponMsg from the fare reply, used as the text of the coupon dialog after a manual redeem.
     */
    private String couponDialogTitle;
    /**
     * User id from the session, read once in onCreate and passed first to the coupon, block, order
     * and login builders. A later setUserId after login does not change it for this instance.
     */
    private int companyId;

    /**
     * Parallel arrays with one slot per fare element of the latest ApplyDiscountCoupon reply.
     * parseFareDetails reallocates all of them on each reply, so entries never carry over from an
     * earlier coupon. A slot whose tag was absent keeps 0, 0.0 or null.
     */
    private int[] journeyTypes;
    private double[] baseFares;
    private double[] gstAmounts;
    private double[] serviceTaxes;
    private double[] payableAmounts;
    private double[] discounts;
    private double[] taxRoundUps;
    private String[] serviceTaxLists;
    private String[] roundUpLists;
    private String[] seatStringParas;
    private int[] discountStatuses;
    private String couponCodeInput;

    // ======================== XML PARSING ========================

    public void parseOrderResponse(String xmlResponse, String tagName) {
        // Reads a card booking reply from each element named tagName: OrderNo into
        // orderNoResponse, PGURL into the redirect URL field, Status into orderStatusCode and
        // StatusMessage into confirmMessage. M_OrderID is read and dropped. A field whose tag is
        // absent keeps its earlier value.
        NodeList nodes = null;
        Document doc = serviceClient.parseXml(xmlResponse);
        // If parseXml returns null, nodes stays null, nothing is parsed and every field keeps its
        // value.
        if (doc != null) nodes = doc.getElementsByTagName(tagName);

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                try {
                    orderNoResponse = e.getElementsByTagName("OrderNo").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    e.getElementsByTagName("M_OrderID").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    ccAvenueRedirectUrl = e.getElementsByTagName("PGURL").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    // When the text is not an integer, orderStatusCode keeps whatever value it had
                    // before this call.
                    orderStatusCode = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());
                } catch (Exception ex) {
                }
                try {
                    confirmMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * First step of the coupon chain. It checks the e-mail, disables the pay button, shows a
     * progress dialog and sends FetchDefaultDiscountCoupon; that reply always goes on to
     * ApplyDiscountCoupon. It is called from onCreate when the prefilled phone has ten characters,
     * and from the phone watcher, the pay button and the discard-card button. So the same call
     * both refreshes the amounts and starts payment, depending on payRequested.
     */
    public void submitEmailAndFetchCoupon() {
        email = emailInput.getText().toString();
        // bookingPhone follows the phone field on every call, while bookingPhoneText below keeps
        // only the first non-empty value.
        bookingPhone = mobileInput.getText().toString();

        // bookingPhoneText is set only while it is empty. If the form is first sent with phone A
        // and later with phone B, the coupon fetch still sends A in this slot, while the next
        // argument carries B.
        if (bookingPhoneText == null || bookingPhoneText.length() <= 0) {
            bookingPhoneText = bookingPhone;
        }

        if (email != null && email.length() > 0 &&
                email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {

            // The pay button is disabled before the request starts so it cannot send a second
            // concurrent coupon request.
            payNowButton.setEnabled(false);

            try {
                progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading,Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }

            // The first element names the service method and the second is the SOAP envelope. The
            // e-mail, phone and name are re-read from the inputs at this point; the mobile number
            // field carries bookingPhoneText, the first phone submitted.
            new PaymentSelectionActivityV2.PaymentApiTask().execute(
                    new String[]{
                            "FetchDefaultDiscountCoupon",
                            requestBuilder.buildFetchDefaultDiscountCouponEnvelope(companyId, emailInput.getText().toString(), bookingPhoneText, mobileInput.getText().toString(), nameInput.getText().toString(), orderId, couponCodeInput, couponRequestExtra, amount)
                    });

        } else {
            // With an invalid e-mail no request is sent, and this method leaves the pay button as
            // it was.
            DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.validEmail));
        }
    }

    // ======================== COUPON PARSING ========================

    public void parseCouponCode(String xmlResponse, String tagName) {
        // Reads CouponCode from each element named tagName into defaultCouponCode. A reply without
        // that tag keeps the earlier default; the fetch branch then chooses between the coupon
        // box, this default and no coupon.
        Document doc = serviceClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                // On the last pass i equals the node count, item returns null, and this check
                // skips that pass.
                if (e != null) {
                    try {
                        defaultCouponCode = e.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Parses one BlockSeatV2 reply into blockIdText, blockStatusText and blockMessage, then stores
     * the id and status in slot 1 or 2 according to blockCallCount. The counter rises once per
     * call even when nothing was parsed, so the second reply always lands in slot 2. Both block
     * tasks use execute, which runs tasks one at a time on AsyncTask's serial executor, so on a
     * return trip the onward reply is handled first and fills slot 1.
     */
    public void parseBlockStatus(String xmlResponse, String tagName) {
        NodeList nodes = null;
        Document doc = serviceClient.parseXml(xmlResponse);
        if (doc != null) nodes = doc.getElementsByTagName(tagName);

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        blockIdText = e.getElementsByTagName("BlockID").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        blockStatusText = e.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        blockMessage = e.getElementsByTagName("Message").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    // The first block response fills the *1 fields, the second one the *2 fields
                    if (blockCallCount == 0) {
                        // A third or later reply in the same round updates only the *Text fields
                        // and blockMessage, not either slot.
                        blockStatus1 = blockStatusText;
                        blockId1 = blockIdText;
                    } else if (blockCallCount == 1) {
                        blockStatus2 = blockStatusText;
                        blockId2 = blockIdText;
                    }
                }
            }
        }
        blockCallCount++;
    }

    // ======================== FARE DETAILS PARSER ========================

    public void parseFareDetails(String xmlResponse, String tagName) {
        // Builds the parallel fare arrays from each element named tagName. Each tag sits in its
        // own try, so an absent or malformed value leaves that slot at its default. The
        // ApplyDiscountCoupon branch reads these arrays right after this call.
        Document fareDoc = serviceClient.parseXml(xmlResponse);

        NodeList nodes = fareDoc.getElementsByTagName(tagName);
        // Every array takes the node count as its length. An empty reply therefore gives
        // zero-length arrays, the apply loop does nothing, and payableTotal stays at the 0 it was
        // reset to, which sends the user back to the phone field.
        this.journeyTypes = new int[nodes.getLength()];
        this.baseFares = new double[nodes.getLength()];
        this.gstAmounts = new double[nodes.getLength()];
        this.serviceTaxes = new double[nodes.getLength()];
        this.payableAmounts = new double[nodes.getLength()];
        this.discounts = new double[nodes.getLength()];
        this.taxRoundUps = new double[nodes.getLength()];
        this.baseFareLists = new String[nodes.getLength()];
        this.serviceTaxLists = new String[nodes.getLength()];
        this.roundUpLists = new String[nodes.getLength()];
        this.seatStringParas = new String[nodes.getLength()];
        this.discountStatuses = new int[nodes.getLength()];
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        // An absent JourneyType leaves 0 in this slot, and the apply loop ignores
                        // entries whose type is neither 1 nor 2.
                        this.journeyTypes[i] = Integer.parseInt(e.getElementsByTagName("JourneyType").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        // couponId, defaultCouponCode and couponDialogTitle are scalars, so when
                        // several nodes are present the last node that has the tag wins.
                        couponId = Integer.parseInt(e.getElementsByTagName("CouponId").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        defaultCouponCode = e.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.baseFares[i] = Double.valueOf(e.getElementsByTagName("TotalBaseFare").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        // gstAmounts holds TotalStaxWithOutRoundUp and serviceTaxes holds
                        // TotalStax. The apply branch sums the TotalStax values as the GST shown,
                        // and the order sends both.
                        this.gstAmounts[i] = Double.valueOf(e.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());

                    } catch (Exception ex) {
                    }
                    try {
                        this.serviceTaxes[i] = Double.valueOf(e.getElementsByTagName("TotalStax").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        // Totalpayableamount becomes the leg's payable amount, and the sum of both
                        // legs replaces payableTotal.
                        this.payableAmounts[i] = Double.valueOf(e.getElementsByTagName("Totalpayableamount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.discounts[i] = Double.valueOf(e.getElementsByTagName("TotalDiscount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.taxRoundUps[i] = Double.valueOf(e.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());

                    } catch (Exception ex) {
                    }
                    try {
                        this.baseFareLists[i] = e.getElementsByTagName("BaseFareList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.serviceTaxLists[i] = e.getElementsByTagName("ServiceTaxList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.roundUpLists[i] = e.getElementsByTagName("RoundUpList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponDialogTitle = e.getElementsByTagName("CouponMsg").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        // SeatStringPara is passed through unchanged to the order request of its
                        // leg.
                        this.seatStringParas[i] = e.getElementsByTagName("SeatStringPara").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.discountStatuses[i] = Integer.parseInt(e.getElementsByTagName("DiscountStatus").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // ======================== ORDER DETAILS PARSER ========================

    public void parseOrderDetails(String xmlResponse, String tagName) {

        // Reads the Insert_Order reply from each element named tagName: OrderNo into
        // ecommerceOrderId, PGURL into pgUrlText, StatusMessage into alertMessage and Password
        // into loginToken. A tag that is absent leaves its field with the value from any earlier
        // order attempt.
        Document doc = serviceClient.parseXml(xmlResponse);
        NodeList nodes = null;
        if (doc != null) nodes = doc.getElementsByTagName(tagName);

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        ecommerceOrderId = e.getElementsByTagName("OrderNo").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        pgUrlText = e.getElementsByTagName("PGURL").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {

                        alertMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        loginToken = e.getElementsByTagName("Password").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // ======================== CUSTOMER DETAILS PARSER ========================

    public void parseCustomerDetails(String xmlResponse, String tagName) {
        // Reads the login reply: CustID, CustName, CustEmail and CustMobile go into the customer
        // fields used to save the registration. A non-integer CustID leaves customerId unchanged.
        Document doc = serviceClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        customerId = Integer.parseInt(e.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        customerName = e.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerEmail = e.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerMobile = e.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // ======================== STATUS PARSER ========================

    public void parseStatusResponse(String xmlResponse, String tagName) {
        // Reads Status from each element named tagName into loginStatusCode; StatusMessage is read
        // and dropped. It runs on the same login reply right after parseCustomerDetails.
        Document doc = serviceClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        loginStatusCode = e.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public void parseStatusMessage(String xmlResponse, String tagName) {
        // Reads StatusMessage from each element named tagName into resendOtpMessage for the
        // resend-OTP toast; with several elements the last one wins.
        Document doc = serviceClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(tagName);

        for (int i = 0; i <= nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            try {
                resendOtpMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Back closes this screen with finish() and the exit transition, without calling the inherited
     * back handling; a failing transition is ignored.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityTransitions.applyExitTransition(PaymentSelectionActivityV2.this);
        } catch (Exception e) {
        }
    }

    // ======================== MD5 HELPER ========================

    public String md5Hex(String message) {
        // Returns the MD5 digest of message, computed over its bytes in the platform default
        // charset, as lower-case hex: 16 digest bytes give 32 characters. It returns null only
        // when MD5 is not available. The order reply branches use it to hash the order number
        // before opening the gateway screen.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());

            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes 255 and
                // prints as "ff". The padding loop then makes 10 print as "0a" instead of "a",
                // which keeps every byte at two characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each action string is both the remote method name passed to callService and the key
     * onPostExecute matches to pick the reply handler, so renaming one affects both sides. Other
     * actions are written inline as literals.
     */
    private static final String ACTION_APPLY_COUPON = "ApplyDiscountCoupon";
    private static final String ACTION_RESEND_OTP = "GetCardCustomerResendOTP";
    private static final String ACTION_CONFIRM_PAYMENT = "B2C_CheckValidConfirmPass";

    private Dialog exitDialog;
    /**
     * 2 for a return trip, 1 otherwise, following the session's return-trip value. It is sent with
     * the coupon requests built by the redeem buttons. The coupon request built after the
     * default-coupon fetch passes couponId in that argument position instead.
     */
    private int tripType;
    private String returnSeaters;
    private String returnSeaterAmt;
    /**
     * Session settings and user data read throughout this class: config flags, registration and
     * passenger details, cities, dates and the return-trip marker.
     */
    private PreferenceStore bookingSession;
    private String onwardSeaterAmt;
    /**
     * Stored onward selection: seats, fares, taxes, route, pickup and drop data. returnJourney
     * holds the same data for the return leg and is read only when the session marks a return
     * trip.
     */
    private BookingPrefs onwardJourney;
    private String onwardSeaters;
    private String cardCustomerId;
    private ReturnBookingPrefs returnJourney;
    /**
     * Operator ids read from the default shared preferences under the keys BookingPrefs.companyId
     * and ReturnBookingPrefs.companyId, with 0 as default. returnTravelId is 0 on one-way trips.
     */
    private int onwardTravelId;
    private int returnTravelId;
    private String onwardDateDisplay;
    private Button discardCardButton;
    private String returnDateDisplay;
    private TextView serviceTaxLabel;
    private TextView serviceTaxValue;
    private int cardStatus;
    private String phoneNumber;
    private String cardMobile;
    /**
     * Flags from the comma-separated activity preference summary. Indexes 1, 5 and 9 are read
     * without a length check, so the summary needs at least ten entries. Flag 1 = "0" closes the
     * screen on resume, flag 5 = "0" blocks payment, and flag 9 = "1" shows the card number block.
     */
    private String[] configFlags;
    private LinearLayout onwardPassengerContainer;
    private String cardEmail;
    private LinearLayout returnLayout;
    private String cardCity;
    private double onwardTotalPay;
    private String onwardReferenceNumber;
    private String cardPinCode;
    private double returnTotalPay;
    private String returnReferenceNumber;
    private String cardAddress1;
    /**
     * 2 on a return trip and 1 otherwise, set in onCreate next to tripType.
     */
    private int returnTrip;
    private ArrayAdapter<String> documentAdapter;
    private String cardAddress2;
    private String onwardSeatDetailsCompact;
    private LinearLayout.LayoutParams nameFieldParams;
    private String cardExpiry;
    /**
     * Base fare of both legs together. onCreate takes it from the stored totals, and the
     * ApplyDiscountCoupon branch recomputes it as onwardBaseFare + returnBaseFare. The card check
     * sends it.
     */
    private double combinedBaseFare;
    private String returnSeatDetailsCompact;
    private LinearLayout.LayoutParams ageFieldParams;
    /**
     * Per-seat detail strings for each leg. They come from the journey preferences unless
     * passenger rows are on. In that case they are rebuilt as "seat,gender,base,tax,total" entries
     * joined by "#", for example "A1,M,300,15,315.0#A2,F,300,15,315.0". The coupon and order
     * requests send them.
     */
    private String onwardSeatDetails;
    private LinearLayout.LayoutParams spinnerParams;
    private String returnSeatDetails;
    private LinearLayout.LayoutParams seatFieldParams;
    private int cardFlowState;
    private double returnFare;
    /**
     * Seat-and-gender strings: "seat,gender" pairs joined by "|" when passenger rows are on, or
     * the stored seat names otherwise. They appear as the seat list in the pay summary and are
     * sent with the block and order requests.
     */
    private String onwardSeatGenders;
    private String returnSeatGenders;
    private Button redeemCardButton;
    private LinearLayout surchargeLayout;
    private Button generateOtpButton;
    private Button viewInfoButton;
    private TextView surchargeAmountText;
    private Button bookCardButton;
    private Button payNowButton;
    private LinearLayout cardNumberContainer;
    private LinearLayout cardDetailContainer;
    private Button discardReturnButton;
    private LinearLayout[] onwardPassengerRows;
    private LinearLayout[] onwardIdRows;
    private EditText[] onwardNameInputs;
    private EditText[] onwardIdNumberInputs;
    private String[] seatList;
    private EditText[] onwardAgeInputs;
    private String paymentReference;
    private TextView payableAmountView;
    private Spinner[] onwardGenderSpinners;
    private TextView termsLink;
    private Spinner[] onwardIdTypeSpinners;
    private TextView ticketAmountValue;
    private EditText[] onwardSeatInputs;
    private TextView discountAmountValue;
    private TextView ticketAmountLabel;
    private LinearLayout[] returnIdRows;
    private List<String> documentNames;
    private TextView discountAmountLabel;
    private EditText[] returnNameInputs;
    private List<String> documentIds;
    public String paymentMode;
    private EditText[] returnIdNumberInputs;
    private EditText[] returnAgeInputs;
    public double paymentAmount;
    private Spinner[] returnIdTypeSpinners;
    private EditText[] returnSeatInputs;
    private Button redeemCodeButton;
    private TextView passengerDetailHeader;
    private TextView couponCodeLabel;
    private TextView onwardPassengerHeader;
    private Button redeemButton;
    private TextView returnPassengerHeader;
    /**
     * Serves only to hold the header menuButton and titleView references set in onCreate.
     */
    private BaseActivity headerViews = new BaseActivity();
    /**
     * Sends each request and parses reply XML. doInBackground uses it off the main thread, and the
     * parse methods use it on the main thread.
     */
    private final WebServiceClient serviceClient = new WebServiceClient();
    private String bookingPhone = "";
    /**
     * Server default coupon, used whenever the coupon box is empty. Both the fetch reply and the
     * fare reply can overwrite it.
     */
    private String defaultCouponCode = "";
    /**
     * Summaries built in onCreate, with one "seat,base,tax,total" entry per seat, joined by "*".
     */
    private String onwardFareSummary = "";
    private String returnFareSummary = "";
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    private String onwardAges = "";
    private String onwardNames = "";
    private String returnNames = "";
    /**
     * 1 when per-passenger rows are shown, 0 otherwise. With 1, the row arrays exist and the pay
     * and coupon code read them. With 0, the arrays stay null and the single name field is used
     * instead.
     */
    private int passengerDetailMode = 0;
    /**
     * Set to 1 after the pay button passes its checks; it tells the ApplyDiscountCoupon reply to
     * open the pay summary and go on to blocking. It is cleared by an empty reply, a non-positive
     * total, a manual redeem, cancelling the summary, and block or order failures.
     */
    private int payRequested = 0;
    /**
     * Set to 1 after a manual redeem; it tells the ApplyDiscountCoupon reply to show the coupon
     * dialog. The dialog's OK button or an empty reply clears it.
     */
    private int couponRequested = 0;
    private String onwardGenders = "";
    private String returnGenders = "";
    /**
     * Card number echoed by the card check reply. bookCardButton requires the typed card number to
     * equal it, ignoring case.
     */
    private String verifiedCardNumber = "";
    /**
     * IsValid from the card check. 0 rejects the card and 1 lets a matching OTP start a card
     * payment. Any other value passes the check reply but never starts payment.
     */
    private int cardVerified = 0;
    private String cardNumber = "";
    private String onwardIdTypes = "";
    private String onwardIdNumbers = "";
    private String returnIdTypes = "";
    private String returnIdNumbers = "";
    /**
     * 0 hides the ID rows. 1 and 2 both show them, but only 1 makes the document type and number
     * mandatory.
     */
    private int idProofMode = 0;

    /**
     * Builds the whole screen. After inflating the layout it reads the flags, then takes the
     * return-trip or one-way branch to compute the starting totals and build any passenger rows.
     * It then prefills the contact fields, may start the coupon chain, and wires the listeners.
     * The rows must exist before the prefill check, which reads onwardNameInputs[0]. The phone
     * watcher is added after the prefill, so the setText calls there do not trigger it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates this screen into the inherited contentContainer and attaches it there.
        inflater.inflate(R.layout.activity_payment_selection_v, contentContainer, true);
        // Sets the handler for every thread in the process that has no handler of its own, not
        // only this screen's threads. It is replaced each time onCreate runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                "PaymentSelectionActivityV2"));

        // The header menu button becomes a back arrow that behaves like the back key.
        headerViews.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        headerViews.menuButton.setImageResource(R.drawable.ic_action_back);
        headerViews.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                finish();
                try {
                    ActivityTransitions.applyExitTransition(PaymentSelectionActivityV2.this);
                } catch (Exception e) {
                }
            }
        });

        headerViews.titleView = (TextView) findViewById(R.id.txtTitle);
        headerViews.titleView.setText(getString(R.string.paymentselectionTitle));
        bookingSession = new PreferenceStore(this);
        configFlags = bookingSession.getActivityPrefsSummary().split(",");

        // Flag 13 enables per-passenger detail rows, flag 18 selects the ID proof mode.
        if (configFlags != null && configFlags.length > 13 && configFlags[13].equals("1")) {
            // Passenger rows are on only when flag 13 is "1"; idProofMode is decided only in that
            // case, and otherwise both are 0.
            passengerDetailMode = 1;

            if (configFlags != null && configFlags.length > 18 && configFlags[18].equals("1")) {
                idProofMode = 1;
            } else {
                if (configFlags != null && configFlags.length > 18 && configFlags[18].equals("2")) {
                    idProofMode = 2;
                } else {
                    idProofMode = 0;
                }
            }

            // documentNames fills the ID type spinners, and at pay time the selected position
            // indexes documentIds. Both lists must therefore have the same order and length.
            documentNames = bookingSession.getDocumentNames();
            documentIds = bookingSession.getDocumentIds();

            // Without document names the adapter stays null, and the ID type spinners get no
            // adapter.
            if (documentNames != null && documentNames.size() > 0) {
                documentAdapter = new ArrayAdapter<String>(this, R.layout.item_genderspiner, documentNames);
                documentAdapter.setDropDownViewResource(R.layout.autocomplete_items);
            }
        } else {
            passengerDetailMode = 0;
            idProofMode = 0;
        }

        onwardPassengerContainer = (LinearLayout) findViewById(R.id.ll_passenger_detail);
        returnLayout = (LinearLayout) findViewById(R.id.ll_passenger_detail_r);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Math.pow((double) metrics.widthPixels / (double) metrics.xdpi, 2.0);
        Math.pow((double) metrics.heightPixels / (double) metrics.ydpi, 2.0);
        // Shared weights for the row fields: name 4, age 2, gender 3, seat 2, total 11, so the
        // name takes 4/11 of the row width. A width of 0 lets the weights decide, and the height
        // is a fixed 120 pixels. The same instances serve every row in both legs.
        nameFieldParams = new LinearLayout.LayoutParams(0, 120, 4.0f);
        ageFieldParams = new LinearLayout.LayoutParams(0, 120, 2.0f);
        spinnerParams = new LinearLayout.LayoutParams(0, 120, 3.0f);
        seatFieldParams = new LinearLayout.LayoutParams(0, 120, 2.0f);
        genderAdapter = new ArrayAdapter<String>(this,
                R.layout.item_genderspiner, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.autocomplete_items);
        // onwardJourney and returnJourney must exist before either trip branch below reads them.
        onwardJourney = new BookingPrefs(this);
        returnJourney = new ReturnBookingPrefs(this);
        extras = getIntent().getExtras();
        new Date();
        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        passengerCount = 0;
        bookingSession.getVersionCode();
        bookingSession.getVersionName();
        onwardPassengerHeader = (TextView) findViewById(R.id.txtPassengerDetailOnward);
        returnPassengerHeader = (TextView) findViewById(R.id.txtPassengerDetailReturn);

        networkChecker = new NetworkChecker(PaymentSelectionActivityV2.this);
        findViewById(R.id.view_Pay_PassengerName);
        nameInput = (EditText) findViewById(R.id.et_Pay_PassengerName);
        mobileInput = (EditText) findViewById(R.id.et_Pay_PhoneNo);
        emailInput = (EditText) findViewById(R.id.et_Pay_EmailID);
        payableAmountView = (TextView) findViewById(R.id.tv_Pay_Amount);
        viewInfoButton = (Button) findViewById(R.id.btn_Pay_ViewInfo);
        termsLink = (TextView) findViewById(R.id.btn_Pay_Terms);
        termsLink.setText(Html.fromHtml("<u><font color='#575757'>Terms and Conditions</font></u>" + "."), TextView.BufferType.SPANNABLE);

        payNowButton = (Button) findViewById(R.id.btn_Pay_Paynow);
        cancelButton = (Button) findViewById(R.id.btn_Pay_Cancel);
        termsCheckBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms);
        ticketAmountLabel = (TextView) findViewById(R.id.tv_ticket_amount);
        ticketAmountValue = (TextView) findViewById(R.id.tv_ticket_amount_rs);

        discountAmountLabel = (TextView) findViewById(R.id.tv_discount_amount);
        serviceTaxLabel = (TextView) findViewById(R.id.tv_servicetax_amount);
        serviceTaxValue = (TextView) findViewById(R.id.tv_servicetax_amount_rs);
        discountAmountValue = (TextView) findViewById(R.id.tv_discount_amount_rs);

        couponInput = (EditText) findViewById(R.id.et_coupon_code);
        redeemCodeButton = (Button) findViewById(R.id.btn_redeem_code);
        TextView couponAddLabel = (TextView) findViewById(R.id.tv_coupon_code_add);

        couponCodeLabel = (TextView) findViewById(R.id.tv_coupon_code);
        redeemButton = (Button) findViewById(R.id.btn_redeem);
        discardReturnButton = (Button) findViewById(R.id.btn_discardReturnTrip);
        passengerDetailHeader = (TextView) findViewById(R.id.txtPassengerDetail);

        surchargeAmountText = (TextView) findViewById(R.id.tv_surcharge_amount_rs);
        surchargeLayout = (LinearLayout) findViewById(R.id.ll_surcharge);

        redeemCardButton = (Button) findViewById(R.id.btnReedemCard);
        cardNumberContainer = (LinearLayout) findViewById(R.id.ll_cardno);
        cardDetailContainer = (LinearLayout) findViewById(R.id.ll_carddetail);

        cardNumberInput = (EditText) findViewById(R.id.txtCardNo);
        generateOtpButton = (Button) findViewById(R.id.btnGenerateOtp);
        otpInput = (EditText) findViewById(R.id.txtOtp);

        discardCardButton = (Button) findViewById(R.id.btnDiscardCard);
        bookCardButton = (Button) findViewById(R.id.btnBookCard);

        companyId = bookingSession.getUserId();

        if (extras != null) {
            extras.getInt("JOURNEYID");
        }

        // tripType follows getReturnTrip(): 2 stays 2, and any other value becomes 1.
        if (bookingSession.getReturnTrip() == 2) {
            tripType = 2;
        } else {
            bookingSession.getReturnTrip();
            tripType = 1;
        }
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // configFlags[9] = "1" shows the card number block; any other value hides it.
        if (configFlags[9].equals("1")) {
            cardNumberContainer.setVisibility(View.VISIBLE);
        } else {
            cardNumberContainer.setVisibility(View.GONE);
        }

        // Opens the card panel. It checks for a ten-character phone and the looser e-mail pattern,
        // then hides this button, disables pay, picks the typed or default coupon and sends
        // ApplyDiscountCoupon. The reply refreshes the amounts and re-enables pay when the total
        // is positive.
        redeemCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailInput.getText().toString().trim();
                phoneNumber = mobileInput.getText().toString().trim();
                // The discard button appears before validation, so it stays visible even when the
                // checks below fail.
                discardCardButton.setVisibility(View.VISIBLE);
                // Only the length is checked here; the ten-digit pattern is applied when the OTP
                // is requested.
                if (phoneNumber == null || phoneNumber.length() != 10) {
                    mobileInput.setError(getString(R.string.PleaseEnterValidMobileNumber));
                    return;
                }
                if (bookingPhone == null || bookingPhone.length() <= 0) {
                    bookingPhone = phoneNumber;
                }
                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    emailInput.setError(getString(R.string.PleaseEnterValidEmailAddress));
                    return;
                }

                // The card panel opens with the OTP field hidden; it appears once a card number is
                // accepted for checking.
                otpInput.setVisibility(View.GONE);
                cardDetailContainer.setVisibility(View.VISIBLE);
                payNowButton.setEnabled(false);
                redeemCardButton.setVisibility(View.GONE);
                cardFlowState = 0;
                // Typed coupon first, then the server default.
                if (couponInput.getText().toString().trim().length() > 0) {
                    couponCode = couponInput.getText().toString().trim();
                } else {
                    couponCode = defaultCouponCode;
                }
                try {
                    progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }

                // executeOnExecutor with the thread pool lets this call run alongside tasks that
                // execute has queued on the serial executor.
                new PaymentApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ACTION_APPLY_COUPON,
                        requestBuilder.buildApplyCouponRequest(companyId, couponCode, emailInput.getText().toString(), onwardTravelId, returnTravelId, tripType, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber, bookingPhone, returnSeatCount, returnFare, "", "", onwardSeatDetails, returnSeatDetails, Double.valueOf(onwardSeaters), Double.valueOf(returnSeaters), onwardSeaterAmt, returnSeaterAmt)
                });
            }
        });

        // Leaves the card path. It clears cardPayPending, restores the redeem and pay buttons,
        // hides the card panel and clears the card fields and cardVerified. It then fetches the
        // coupon again, so the amounts come from a fresh fare reply.
        discardCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cardPayPending is cleared first, so a later successful block reply places a
                // normal order instead of a card booking.
                cardPayPending = false;
                redeemCardButton.setVisibility(View.VISIBLE);
                discardCardButton.setVisibility(View.GONE);
                email = emailInput.getText().toString().trim();
                phoneNumber = mobileInput.getText().toString().trim();
                // The button swap above has already happened, so if a check fails here the panel
                // state still changes but no coupon fetch runs.
                if (phoneNumber == null || phoneNumber.length() != 10) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
                    return;
                }
                if (bookingPhone == null || bookingPhone.length() <= 0) {
                    bookingPhone = phoneNumber;
                }
                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
                    return;
                }
                // Puts the OTP button back into generate mode, since its mode follows its label.
                generateOtpButton.setEnabled(true);
                generateOtpButton.setText(getString(R.string.generateotp));
                cardNumberInput.setText("");
                otpInput.setText("");
                cardVerified = 0;
                payNowButton.setVisibility(View.VISIBLE);
                bookCardButton.setVisibility(View.GONE);
                otpInput.setVisibility(View.GONE);
                cardDetailContainer.setVisibility(View.GONE);
                cardNumberInput.setText("");
                otpInput.setText("");
                payNowButton.setEnabled(false);
                cardFlowState = 1;
                // Pay stays disabled until the resulting ApplyDiscountCoupon reply shows a
                // positive total.
                submitEmailAndFetchCoupon();
            }
        });

        // One button with two modes, chosen by its label. While it reads the resend text, a click
        // sends GetCardCustomerResendOTP. Otherwise a click resets the card fields, switches to
        // the OTP step and sends B2C_CheckValidConfirmPass. When the card is accepted, the check
        // reply relabels the button as resend.
        generateOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ErrorMsg = "";
                cardNumber = "";
                passengerName = "";
                // The mode comes from the label set in the check reply, and both places read the
                // same string resource.
                if (generateOtpButton.getText().toString().equalsIgnoreCase(getString(R.string.resend_otp))) {
                    // phoneNumber and email fall back to the registered values when the fields are
                    // empty, but the checks below still reject empty fields.
                    phoneNumber = mobileInput.getText().toString().length() <= 0 ? bookingSession.getRegPhone() : mobileInput.getText().toString();
                    email = emailInput.getText().toString().length() <= 0 ? bookingSession.getRegEmail() : emailInput.getText().toString();
                    if (nameInput.getText().toString().trim().length() <= 0) {
                        ErrorMsg = getString(R.string.enterfirstname);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (nameInput.getText().toString().trim().length() <= 0) {
                        ErrorMsg = getString(R.string.enterlastname);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (emailInput.getText().toString().length() <= 0) {
                        ErrorMsg = getString(R.string.enteremail);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (mobileInput.getText().toString().length() <= 0) {
                        ErrorMsg = getString(R.string.entermobileno);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                        ErrorMsg = getString(R.string.PleaseEnterValidEmailAddress);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                        if (cardNumberInput.getText().toString().trim().length() <= 0) {
                            ErrorMsg = getString(R.string.entervalidcardno);
                            cardNumberInput.setError(ErrorMsg);
                            return;
                        }
                        try {
                            progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Sending info...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception e) {
                        }

                        // Sends the user id as text, with the trimmed card number, the e-mail and
                        // the phone. The reply branch only shows the returned status message.
                        new PaymentApiTask().execute(new String[]{ACTION_RESEND_OTP, requestBuilder.buildResendOtpRequest(String.valueOf(bookingSession.getUserId()), cardNumberInput.getText().toString().trim(), emailInput.getText().toString(), mobileInput.getText().toString())});
                        return;
                    } else {
                        ErrorMsg = getString(R.string.PleaseEnterValidMobileNumber);
                        Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                phoneNumber = mobileInput.getText().toString().length() <= 0 ? bookingSession.getRegPhone() : mobileInput.getText().toString();
                email = emailInput.getText().toString().length() <= 0 ? bookingSession.getRegEmail() : emailInput.getText().toString();
                if (nameInput.getText().toString().trim().length() <= 0) {
                    ErrorMsg = getString(R.string.enterfirstname);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (nameInput.getText().toString().trim().length() <= 0) {
                    ErrorMsg = getString(R.string.enterlastname);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (emailInput.getText().toString().length() <= 0) {
                    ErrorMsg = getString(R.string.enteremail);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (mobileInput.getText().toString().length() <= 0) {
                    ErrorMsg = getString(R.string.entermobileno);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    ErrorMsg = getString(R.string.PleaseEnterValidEmailAddress);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                    if (cardNumberInput.getText().toString().trim().length() <= 0) {
                        ErrorMsg = getString(R.string.entervalidcardno);
                        cardNumberInput.setError(ErrorMsg);
                        return;
                    } else {
                        // Accepted input switches the form to the OTP step: the OTP field and the
                        // book button appear and the pay button is hidden.
                        cardNumber = cardNumberInput.getText().toString();
                        passengerName = nameInput.getText().toString();
                        otpInput.setVisibility(View.VISIBLE);
                        payNowButton.setVisibility(View.GONE);
                        bookCardButton.setVisibility(View.VISIBLE);
                    }
                    // Every value parseCardResponse fills, except the balance, is reset here, so a
                    // reply without a tag cannot leave a value from an earlier card. cardVerified
                    // at 0 means rejection unless IsValid arrives.
                    cardCustomerId = "";
                    verifiedCardNumber = "";
                    expectedOtp = "";
                    cardVerified = 0;
                    cardStatus = 0;
                    cardEmail = "";
                    cardMobile = "";
                    cardCity = "";
                    cardAddress1 = "";
                    cardAddress2 = "";
                    cardExpiry = "";
                    cardPinCode = "";
                    cardErrorMessage = "";
                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Sending info...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    // The card check sends only the onward reference, seat count and seat names,
                    // with combinedBaseFare and payableTotal as the amounts.
                    new PaymentApiTask().execute(new String[]{ACTION_CONFIRM_PAYMENT, requestBuilder.buildConfirmPassRequest(String.valueOf(bookingSession.getUserId()), onwardReferenceNumber, cardNumber, passengerName, mobileInput.getText().toString(), emailInput.getText().toString(), onwardJourney.getTotalSeat(), onwardJourney.getSeatNames(), combinedBaseFare, payableTotal)});
                    return;
                } else {
                    ErrorMsg = getString(R.string.PleaseEnterValidMobileNumber);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        // Final step of the card path. After the flag, terms, contact, card and OTP checks, a
        // matching OTP on a valid card sets cardPayPending and clicks the pay button. The usual
        // coupon, summary and block chain then runs, and the block reply calls a card booking
        // method instead of sending Insert_Order.
        bookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ErrorMsg = "";
                // configFlags[5] = "0" opens DisabledActivity and stops here.
                if (configFlags[5].equals("0")) {
                    Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                    startActivity(intent);
                    return;
                }
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(PaymentSelectionActivityV2.this, R.string.PleasAgreeTotandc, Toast.LENGTH_SHORT).show();
                } else if (nameInput.getText().toString().trim().length() <= 0 || nameInput.getText().toString().trim().length() <= 0 || mobileInput.getText().toString().length() <= 0 || emailInput.getText().toString().length() <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
                } else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
                } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
                } else if (nameInput.getText().toString().equals("") || nameInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
                } else if (cardNumberInput.getText().toString().trim().length() <= 0 || !cardNumberInput.getText().toString().trim().equalsIgnoreCase(verifiedCardNumber)) {
                    ErrorMsg = getString(R.string.entervalidcardno);
                    cardNumberInput.setError(ErrorMsg);
                } else if (otpInput.getText().toString().trim().length() <= 0) {
                    otpInput.setError(getString(R.string.enterOTPno));
                } else if (otpInput.getText().toString().trim().equalsIgnoreCase(expectedOtp)) {
                    cardPayPending = false;
                    // When the OTP matches but cardVerified is not 1, cardPayPending stays false
                    // and nothing else happens.
                    if (cardVerified == 1) {
                        cardPayPending = true;
                        // performClick runs the pay listener synchronously, with cardPayPending
                        // already true.
                        payNowButton.performClick();
                    }
                } else {
                    otpInput.setError(getString(R.string.validOTPno));
                }
            }
        });

        // Return-trip setup: totals are summed from both legs, the dates are split, any surcharge
        // is shown, and rows are built for both legs when passenger rows are on.
        if (bookingSession.getReturnTrip() == 2) {
            discardReturnButton.setVisibility(View.VISIBLE);
            returnTrip = 2;
            // Seat counts and amounts are kept as strings. The coupon requests parse the seat
            // counts with Double.valueOf, so they must be numeric.
            onwardSeaters = String.valueOf(onwardJourney.getTotalSeaters());
            onwardSeaterAmt = String.valueOf(onwardJourney.getTotalSeaterAmt());
            returnSeaters = String.valueOf(returnJourney.getTotalSeaters());
            returnSeaterAmt = String.valueOf(returnJourney.getTotalSeaterAmt());
            // Both operator ids come from the default shared preferences, not from the journey
            // objects, with 0 when the key is absent.
            onwardTravelId = PreferenceManager.getDefaultSharedPreferences(this).getInt(BookingPrefs.companyId, 0);
            returnTravelId = PreferenceManager.getDefaultSharedPreferences(this).getInt(ReturnBookingPrefs.companyId, 0);
            onwardReferenceNumber = onwardJourney.getReferenceNumber();
            returnReferenceNumber = returnJourney.getReferenceNumber();
            // Starting total before any coupon reply, for example onward 500.0 + return 450.0 =
            // 950.0.
            payableTotal = Double.parseDouble(onwardJourney.getTotalPay()) + Double.parseDouble(returnJourney.getTotalPay());
            onwardSeatCount = onwardJourney.getTotalSeat();
            returnSeatCount = returnJourney.getTotalSeat();
            onwardTotalPay = Double.parseDouble(onwardJourney.getTotalPay());
            returnTotalPay = Double.parseDouble(returnJourney.getTotalPay());
            onwardFare = onwardTotalPay;
            returnFare = returnTotalPay;
            // Each date needs three dash-separated parts; the display and the requests use them in
            // reverse order.
            onwardDateParts = bookingSession.getOnwardJourneyDate().split("-");
            returnDateParts = bookingSession.getReturnJourneyDate().split("-");
            onwardDateDisplay = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
            returnDateDisplay = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];
            // The surcharge shows only when the setting is "1" and at least one leg has one. For
            // example, onward 20.0 and return 0.0 give a fee of 20.0, and with payableTotal at
            // 950.0 the amount shown is 970.0.
            if (bookingSession.getSurcharge().equals("1")) {
                if (onwardJourney.getTotalSurcharge() > 0.0 || returnJourney.getTotalSurcharge() > 0.0) {
                    surchargeLayout.setVisibility(View.VISIBLE);
                    convenienceFee = onwardJourney.getTotalSurcharge() + returnJourney.getTotalSurcharge();
                    surchargeAmountText.setText("" + convenienceFee);
                    payableAmountView.setText("" + (payableTotal + convenienceFee));
                } else {
                    payableAmountView.setText("" + payableTotal);
                }
            } else {
                payableAmountView.setText("" + payableTotal);
            }
            // Both stored base fares must parse as doubles; their sum is sent with the card check.
            combinedBaseFare = Double.parseDouble(onwardJourney.getTotalBaseFare()) + Double.parseDouble(returnJourney.getTotalBaseFare());
            onwardSeatDetailsCompact = onwardJourney.getSeatDetailsCompact();
            onwardSeatDetails = onwardJourney.getSeatDetails();
            returnSeatDetailsCompact = returnJourney.getSeatDetailsCompact();
            returnSeatDetails = returnJourney.getSeatDetails();
            // One input row per seat, holding name, age, gender and a read-only seat, followed by
            // an ID row when idProofMode is not 0.
            if (passengerDetailMode == 1) {
                onwardPassengerHeader.setVisibility(View.VISIBLE);
                returnPassengerHeader.setVisibility(View.VISIBLE);
                passengerDetailHeader.setVisibility(View.VISIBLE);

                onwardPassengerContainer.setVisibility(View.VISIBLE);

                // The arrays are sized by getTotalSeat(), and the seat names string needs at least
                // that many "|" entries, or rows[i] throws.
                onwardPassengerRows = new LinearLayout[onwardJourney.getTotalSeat()];
                onwardIdRows = new LinearLayout[onwardJourney.getTotalSeat()];

                onwardNameInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardIdNumberInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardAgeInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardGenderSpinners = new Spinner[onwardJourney.getTotalSeat()];
                onwardSeatInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardIdTypeSpinners = new Spinner[onwardJourney.getTotalSeat()];

                String[] rows = onwardJourney.getSeatNames().split("\\|");

                for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {

                    // fields[0] is the seat name shown in the read-only seat box.
                    String[] fields = rows[i].split(",");

                    onwardPassengerRows[i] = new LinearLayout(context);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Every row except the first gets a 1-pixel top margin as a separator.
                    if (i != 0)
                        params.setMargins(0, 1, 0, 0);

                    onwardPassengerRows[i].setLayoutParams(params);
                    onwardPassengerRows[i].setOrientation(LinearLayout.HORIZONTAL);
                    onwardPassengerRows[i]
                            .setBackgroundColor(getResources().getColor(R.color.white));

                    onwardIdRows[i] = new LinearLayout(context);
                    onwardIdRows[i].setOrientation(LinearLayout.HORIZONTAL);

                    // name input
                    onwardNameInputs[i] = new EditText(context);
                    onwardNameInputs[i].setLayoutParams(nameFieldParams);
                    onwardNameInputs[i].setHint("Name");
                    onwardNameInputs[i].setSingleLine(true);
                    // Names allow letters, digits and spaces, up to 30 characters.
                    onwardNameInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(30)});

                    // Autofill is turned off on O and later. Text is centred with setTextAlignment
                    // on JELLY_BEAN_MR1 and later, and with gravity before that.
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardNameInputs[i].setGravity(Gravity.CENTER);
                    }

                    onwardNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    // The first passenger's name is prefilled with the registered name when one is
                    // stored.
                    if (bookingSession.getRegName().length() > 0 && i == 0) {
                        onwardNameInputs[0].setText(bookingSession.getRegName());
                    }

                    onwardPassengerRows[i].addView(onwardNameInputs[i]);

                    // age input
                    onwardAgeInputs[i] = new EditText(context);
                    onwardAgeInputs[i].setLayoutParams(ageFieldParams);
                    onwardAgeInputs[i].setHint("Age");
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    // Ages take at most two digits, so 0 to 99.
                    onwardAgeInputs[i].setFilters(new InputFilter[]{digitFilter, new InputFilter.LengthFilter(2)});
                    onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardAgeInputs[i]);

                    // gender spinner
                    onwardGenderSpinners[i] = new Spinner(context);
                    onwardGenderSpinners[i].setLayoutParams(spinnerParams);
                    onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(R.color.white));
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardGenderSpinners[i].setGravity(Gravity.CENTER);
                    }
                    // Every spinner uses the shared gender adapter and starts on Male.
                    onwardGenderSpinners[i].setAdapter(genderAdapter);
                    onwardPassengerRows[i].addView(onwardGenderSpinners[i]);

                    // ID widgets are created only when idProofMode is not 0; otherwise their array
                    // slots stay null. The pay checks read them only in the same case.
                    if (idProofMode != 0) {

                        onwardIdRows[i].setBackgroundColor(getResources().getColor(R.color.white));

                        // ID type
                        onwardIdTypeSpinners[i] = new Spinner(context);
                        onwardIdTypeSpinners[i].setLayoutParams(spinnerParams);
                        onwardIdTypeSpinners[i].setBackgroundColor(getResources().getColor(R.color.white));

                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            onwardIdTypeSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            onwardIdTypeSpinners[i].setGravity(Gravity.CENTER);
                        }
                        // Without an adapter the ID type spinner is empty and
                        // getSelectedItemPosition returns -1, which the mode 1 check rejects.
                        if (documentAdapter != null) {
                            onwardIdTypeSpinners[i].setAdapter(documentAdapter);
                        }

                        onwardIdRows[i].addView(onwardIdTypeSpinners[i]);

                        // ID number
                        onwardIdNumberInputs[i] = new EditText(context);
                        onwardIdNumberInputs[i].setLayoutParams(nameFieldParams);
                        onwardIdNumberInputs[i].setHint("Id Number");

                        onwardIdNumberInputs[i].setSingleLine(true);
                        onwardIdNumberInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(25)});

                        if (sdk >= Build.VERSION_CODES.O) {
                            onwardIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            onwardIdNumberInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            onwardIdNumberInputs[i].setGravity(Gravity.CENTER);
                        }

                        onwardIdNumberInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        onwardIdNumberInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                        onwardIdRows[i].addView(onwardIdNumberInputs[i]);
                    }

                    // seat number (read-only)
                    onwardSeatInputs[i] = new EditText(context);
                    // The seat box is filled from the seat name and cannot be focused or
                    // long-pressed, so it only displays the seat.
                    onwardSeatInputs[i].setLayoutParams(seatFieldParams);
                    onwardSeatInputs[i].setText(fields[0]);
                    onwardSeatInputs[i].setFocusable(false);
                    onwardSeatInputs[i].setLongClickable(false);

                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardSeatInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    onwardSeatInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(4)});
                    onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardSeatInputs[i]);

                    // Each passenger row is followed directly by its ID row, so the pair stays
                    // together in the container.
                    onwardPassengerContainer.addView(onwardPassengerRows[i]);
                    if (idProofMode != 0) {
                        onwardPassengerContainer.addView(onwardIdRows[i]);
                    }
                }

                // Return journey

                returnLayout.setVisibility(View.VISIBLE);
                // Return rows mirror the onward ones, except that every row gets a 2-pixel top
                // margin and no name is prefilled.
                returnPassengerRows = new LinearLayout[returnJourney.getTotalSeat()];

                returnIdRows = new LinearLayout[returnJourney.getTotalSeat()];

                returnNameInputs = new EditText[returnJourney.getTotalSeat()];
                returnIdNumberInputs = new EditText[returnJourney.getTotalSeat()];
                returnAgeInputs = new EditText[returnJourney.getTotalSeat()];
                returnGenderSpinners = new Spinner[returnJourney.getTotalSeat()];
                returnIdTypeSpinners = new Spinner[returnJourney.getTotalSeat()];
                returnSeatInputs = new EditText[returnJourney.getTotalSeat()];

                String[] returnRows = returnJourney.getSeatNames().split("\\|");
                for (int i = 0; i < returnJourney.getTotalSeat(); i++) {

                    String[] fields = returnRows[i].split(",");

                    returnPassengerRows[i] = new LinearLayout(context);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    params.setMargins(0, 2, 0, 0);
                    returnPassengerRows[i].setLayoutParams(params);
                    returnPassengerRows[i].setOrientation(LinearLayout.HORIZONTAL);
                    returnPassengerRows[i]
                            .setBackgroundColor(getResources().getColor(R.color.white));

                    returnIdRows[i] = new LinearLayout(context);

                    returnIdRows[i].setOrientation(LinearLayout.HORIZONTAL);

                    // Name input
                    returnNameInputs[i] = new EditText(context);
                    returnNameInputs[i].setLayoutParams(nameFieldParams);
                    returnNameInputs[i].setHint("Name");

                    returnNameInputs[i].setSingleLine(true);
                    returnNameInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(30)});
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.O) {
                        returnNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        returnNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnNameInputs[i].setGravity(Gravity.CENTER);
                    }
                    returnNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    returnNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    returnPassengerRows[i].addView(returnNameInputs[i]);

                    // Age input
                    returnAgeInputs[i] = new EditText(context);
                    returnAgeInputs[i].setLayoutParams(ageFieldParams);
                    returnAgeInputs[i].setHint("Age");
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        returnAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    returnAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    if (sdk >= Build.VERSION_CODES.O) {
                        returnAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    returnAgeInputs[i].setFilters(new InputFilter[]{digitFilter, new InputFilter.LengthFilter(2)});
                    returnAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    returnAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    returnPassengerRows[i].addView(returnAgeInputs[i]);

                    // Gender spinner
                    returnGenderSpinners[i] = new Spinner(context);
                    returnGenderSpinners[i].setLayoutParams(spinnerParams);
                    returnGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        returnGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnGenderSpinners[i].setGravity(Gravity.CENTER);
                    }
                    returnGenderSpinners[i].setAdapter(genderAdapter);

                    returnPassengerRows[i].addView(returnGenderSpinners[i]);

                    if (idProofMode != 0) {
                        returnIdRows[i].setBackgroundColor(getResources().getColor(R.color.white));

                        returnIdTypeSpinners[i] = new Spinner(context);
                        returnIdTypeSpinners[i].setLayoutParams(spinnerParams);
                        returnIdTypeSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            returnIdTypeSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            returnIdTypeSpinners[i].setGravity(Gravity.CENTER);
                        }

                        if (documentAdapter != null) {
                            returnIdTypeSpinners[i].setAdapter(documentAdapter);
                        }

                        returnIdRows[i].addView(returnIdTypeSpinners[i]);

                        returnIdNumberInputs[i] = new EditText(context);
                        returnIdNumberInputs[i].setLayoutParams(nameFieldParams);
                        returnIdNumberInputs[i].setHint("Id Number");
                        if (sdk >= Build.VERSION_CODES.O) {
                            returnIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }

                        returnIdNumberInputs[i].setSingleLine(true);
                        returnIdNumberInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(25)});
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            returnIdNumberInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            returnIdNumberInputs[i].setGravity(Gravity.CENTER);
                        }
                        returnIdNumberInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        returnIdNumberInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                        returnIdRows[i].addView(returnIdNumberInputs[i]);

                    }
                    // seat number (read-only)
                    returnSeatInputs[i] = new EditText(context);
                    returnSeatInputs[i].setLayoutParams(seatFieldParams);
                    returnSeatInputs[i].setText(fields[0]);
                    returnSeatInputs[i].setFocusable(false);
                    returnSeatInputs[i].setLongClickable(false);
                    if (sdk >= Build.VERSION_CODES.O) {
                        returnSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        returnSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnSeatInputs[i].setGravity(Gravity.CENTER);
                    }
                    returnSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    returnSeatInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(4)});
                    returnSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    returnPassengerRows[i].addView(returnSeatInputs[i]);

                    returnLayout.addView(returnPassengerRows[i]);
                    if (idProofMode != 0) {
                        returnLayout.addView(returnIdRows[i]);
                    }
                }
            }

            // Builds returnFareSummary. substring(1) drops the first character before splitting,
            // so a stored ",300,300" gives "300" and "300". Both fare lists need one entry per
            // seat name.
            String[] returnSeats = returnJourney.getSeatNames().split("\\|");
            String[] returnBaseFares = returnJourney.getSeatBaseFare().substring(1).split(",");
            String[] returnTaxes = returnJourney.getSeatServiceTax().substring(1).split(",");
            for (int i = 0; i < returnSeats.length; i++) {
                // Example: seat entry "A1" with base "300" and tax "15" gives a total of 315.0 and
                // the entry "A1,300,15,315.0". Later entries are appended after "*".
                double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
                if (i == 0) {
                    this.returnFareSummary = returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
                } else {
                    this.returnFareSummary = this.returnFareSummary + "*" + returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
                }
            }

            String[] onwardSeats = onwardJourney.getSeatNames().split("\\|");
            String[] onwardBaseFares = onwardJourney.getSeatBaseFare().substring(1).split(",");
            String[] onwardTaxes = onwardJourney.getSeatServiceTax().substring(1).split(",");

            for (int j = 0; j < onwardSeats.length; j++) {
                double seatTotal = Double.valueOf(onwardBaseFares[j]) + Double.valueOf(onwardTaxes[j]);
                if (j == 0) {
                    this.onwardFareSummary = onwardSeats[j] + "," + onwardBaseFares[j] + "," + onwardTaxes[j] + "," + seatTotal;
                } else {
                    this.onwardFareSummary = this.onwardFareSummary + "*" + onwardSeats[j] + "," + onwardBaseFares[j] + "," + onwardTaxes[j] + "," + seatTotal;
                }
            }

        } else {
            // One-way setup. The return fields get empty or zero values so the shared requests can
            // still be built; returnSeaters "0.0" keeps Double.valueOf from failing.
            returnTrip = 1;
            onwardTravelId = PreferenceManager.getDefaultSharedPreferences(this).getInt(BookingPrefs.companyId, 0);
            returnTravelId = 0;
            onwardReferenceNumber = onwardJourney.getReferenceNumber();
            returnReferenceNumber = "";
            onwardSeatDetailsCompact = onwardJourney.getSeatDetailsCompact();
            returnSeaters = "0.0";
            returnSeaterAmt = "0";
            returnSeatDetailsCompact = "";
            returnSeatDetails = "";
            onwardSeatDetails = onwardJourney.getSeatDetails();
            // onwardFare and onwardTotalPay both take the stored total pay.
            onwardFare = onwardTotalPay = Double.parseDouble(onwardJourney.getTotalPay());
            returnTotalPay = 0.0;
            returnFare = 0.0;
            onwardDateParts = bookingSession.getOnwardJourneyDate().split("-");
            onwardDateDisplay = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
            returnDateDisplay = "";
            // payableTotal starts at the stored onward total.
            payableTotal = Double.parseDouble(onwardJourney.getTotalPay());
            onwardSeatCount = onwardJourney.getTotalSeat();
            onwardSeaters = String.valueOf(onwardJourney.getTotalSeaters());
            onwardSeaterAmt = String.valueOf(onwardJourney.getTotalSeaterAmt());
            combinedBaseFare = Double.parseDouble(onwardJourney.getTotalBaseFare());
            // Only the onward surcharge matters here. When it applies, the fee is shown and added
            // to the displayed amount.
            if (bookingSession.getSurcharge().equals("1") && onwardJourney.getTotalSurcharge() > 0.0) {
                surchargeLayout.setVisibility(View.VISIBLE);
                convenienceFee = onwardJourney.getTotalSurcharge();
                surchargeAmountText.setText("" + convenienceFee);
                payableAmountView.setText("" + (payableTotal + convenienceFee));
            } else {
                payableAmountView.setText("" + payableTotal);
            }
            // Rows are built as in the return-trip branch, for the onward leg only.
            if (passengerDetailMode == 1) {

                passengerDetailHeader.setVisibility(View.VISIBLE);
                onwardPassengerContainer.setVisibility(View.VISIBLE);
                onwardPassengerRows = new LinearLayout[onwardJourney.getTotalSeat()];
                onwardIdRows = new LinearLayout[onwardJourney.getTotalSeat()];

                onwardNameInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardIdNumberInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardAgeInputs = new EditText[onwardJourney.getTotalSeat()];
                onwardGenderSpinners = new Spinner[onwardJourney.getTotalSeat()];
                onwardIdTypeSpinners = new Spinner[onwardJourney.getTotalSeat()];
                onwardSeatInputs = new EditText[onwardJourney.getTotalSeat()];

                String[] rows = onwardJourney.getSeatNames().split("\\|");

                for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {

                    String[] fields = rows[i].split(",");

                    onwardPassengerRows[i] = new LinearLayout(context);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    if (i != 0)
                        params.setMargins(0, 1, 0, 0);

                    onwardPassengerRows[i].setLayoutParams(params);
                    onwardPassengerRows[i]
                            .setBackgroundColor(getResources().getColor(R.color.white));
                    onwardPassengerRows[i].setOrientation(LinearLayout.HORIZONTAL);

                    onwardIdRows[i] = new LinearLayout(context);
                    onwardIdRows[i].setOrientation(LinearLayout.HORIZONTAL);

                    // Name
                    onwardNameInputs[i] = new EditText(context);
                    onwardNameInputs[i].setLayoutParams(nameFieldParams);
                    onwardNameInputs[i].setHint("Name");

                    onwardNameInputs[i].setSingleLine(true);
                    onwardNameInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(30)});
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardNameInputs[i].setGravity(Gravity.CENTER);
                    }

                    onwardNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    if (bookingSession.getRegName().length() > 0 && i == 0) {
                        onwardNameInputs[0].setText(bookingSession.getRegName());
                    }
                    onwardPassengerRows[i].addView(onwardNameInputs[i]);

                    // Age
                    onwardAgeInputs[i] = new EditText(context);
                    onwardAgeInputs[i].setLayoutParams(ageFieldParams);
                    onwardAgeInputs[i].setHint("Age");
                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

                    onwardAgeInputs[i].setFilters(new InputFilter[]{digitFilter, new InputFilter.LengthFilter(2)});
                    onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardAgeInputs[i]);

                    // Gender
                    onwardGenderSpinners[i] = new Spinner(context);
                    onwardGenderSpinners[i].setLayoutParams(spinnerParams);
                    onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardGenderSpinners[i].setGravity(Gravity.CENTER);
                    }

                    onwardGenderSpinners[i].setAdapter(genderAdapter);
                    onwardPassengerRows[i].addView(onwardGenderSpinners[i]);

                    if (idProofMode != 0) {

                        onwardIdRows[i]
                                .setBackgroundColor(getResources().getColor(R.color.white));

                        // ID type
                        onwardIdTypeSpinners[i] = new Spinner(context);
                        onwardIdTypeSpinners[i].setLayoutParams(spinnerParams);
                        onwardIdTypeSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            onwardIdTypeSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            onwardIdTypeSpinners[i].setGravity(Gravity.CENTER);
                        }
                        if (documentAdapter != null) {
                            onwardIdTypeSpinners[i].setAdapter(documentAdapter);
                        }

                        onwardIdRows[i].addView(onwardIdTypeSpinners[i]);

                        // ID number
                        onwardIdNumberInputs[i] = new EditText(context);
                        onwardIdNumberInputs[i].setLayoutParams(nameFieldParams);
                        onwardIdNumberInputs[i].setHint("Id Number");

                        onwardIdNumberInputs[i].setSingleLine(true);
                        onwardIdNumberInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(25)});
                        if (sdk >= Build.VERSION_CODES.O) {
                            onwardIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            onwardIdNumberInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } else {
                            onwardIdNumberInputs[i].setGravity(Gravity.CENTER);
                        }

                        onwardIdNumberInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        onwardIdNumberInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                        onwardIdRows[i].addView(onwardIdNumberInputs[i]);
                    }

                    // Seat number (read-only)
                    onwardSeatInputs[i] = new EditText(context);
                    onwardSeatInputs[i].setLayoutParams(seatFieldParams);
                    onwardSeatInputs[i].setText(fields[0]);
                    onwardSeatInputs[i].setFocusable(false);
                    onwardSeatInputs[i].setLongClickable(false);
                    if (sdk >= Build.VERSION_CODES.O) {
                        onwardSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardSeatInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

                    onwardSeatInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(4)});

                    onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardSeatInputs[i]);

                    onwardPassengerContainer.addView(onwardPassengerRows[i]);
                    if (idProofMode != 0) {
                        onwardPassengerContainer.addView(onwardIdRows[i]);
                    }
                }
            }
            // Onward fare summary, built the same way as in the return-trip branch.
            String[] onwardPassengers = onwardJourney.getSeatNames().split("\\|");
            String[] onwardBaseFares = onwardJourney.getSeatBaseFare().substring(1).split(",");
            String[] onwardTaxes = onwardJourney.getSeatServiceTax().substring(1).split(",");
            for (int k = 0; k < onwardPassengers.length; k++) {
                double passengerTotal = Double.valueOf(onwardBaseFares[k]) + Double.valueOf(onwardTaxes[k]);
                if (k == 0) {
                    this.onwardFareSummary = onwardPassengers[k] + "," + onwardBaseFares[k] + "," + onwardTaxes[k] + "," + passengerTotal;
                } else {
                    this.onwardFareSummary = this.onwardFareSummary + "*" + onwardPassengers[k] + "," + onwardBaseFares[k] + "," + onwardTaxes[k] + "," + passengerTotal;
                }
            }
        }
        // The contact fields start from the registered phone and e-mail, and the name from the
        // registered name when one exists.
        mobileInput.setText(bookingSession.getRegPhone());
        emailInput.setText(bookingSession.getRegEmail());
        if (passengerDetailMode == 0) {
            nameInput.setVisibility(View.VISIBLE);
        }
        if (bookingSession.getRegName().length() > 0) {
            nameInput.setText(bookingSession.getRegName());
        }
        // If any contact field is still empty and isPas() is true, all three fields are replaced
        // by the saved passenger details.
        if ((mobileInput.getText().toString().length() == 0 || emailInput.getText().toString().length() == 0 || nameInput.getText().toString().length() == 0)
                && bookingSession.isPas()) {
            mobileInput.setText(bookingSession.getPasPhone());
            nameInput.setText(bookingSession.getPasName());
            emailInput.setText(bookingSession.getPasEmail());
        }
        // With a prefilled ten-character phone, the coupon chain starts at once, provided a name
        // is present. With rows on, the first passenger's name is copied into the main name field
        // first.
        if (mobileInput.getText().toString() != null && mobileInput.getText().toString().length() > 0
                && mobileInput.getText().toString().length() == 10) {
            if (passengerDetailMode == 1) {
                if (onwardNameInputs[0].getText().toString().length() <= 0) {
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.PleaseEnterName));
                } else {
                    nameInput.setText(onwardNameInputs[0].getText().toString());
                    submitEmailAndFetchCoupon();
                }
            } else if (nameInput.getText().toString().length() <= 0) {
                DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.PleaseEnterName));
            } else {
                submitEmailAndFetchCoupon();
            }
        }

        // Places the cursor after any prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), TermsConditionActivity.class);
                startActivity(intent);
            }
        });

        // Added after the prefill above, so those setText calls do not fire it. Later code only
        // ever sets the phone field to an empty string, which never starts a fetch.
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // At exactly ten characters the keyboard is hidden. When the device is online and
                // a name is present, the coupon chain starts. An eleventh character does not fire
                // it; deleting back to ten does.
                if (s.toString().trim().length() == 10) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                    if (networkChecker.isConnected()) {
                        if (passengerDetailMode == 1) {
                            if (onwardNameInputs[0].getText().toString().length() <= 0) {
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.PleaseEnterName));
                                return;
                            } else {
                                nameInput.setText(onwardNameInputs[0].getText().toString());
                            }
                        } else {
                            if (nameInput.getText().toString().length() <= 0) {
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.PleaseEnterName));
                                return;
                            }
                        }
                        submitEmailAndFetchCoupon();
                    } else {
                        DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.checkyournetConnction));
                    }
                }
            }
        });

        // Shows a read-only summary of the stored fares. The seat names are the first field of
        // each entry, joined by "|". The total includes the surcharge when the setting is "1" and
        // the leg's surcharge is above zero.
        viewInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bookingSession.getReturnTrip() == 2) {
                    String[] onwardSeats = onwardJourney.getSeatNames().split("\\|");
                    String onwardSeatList = "";
                    for (int i = 0; i < onwardSeats.length; i++) {
                        String[] onwardSeatParts = onwardSeats[i].split(",");
                        if (i == 0) {
                            onwardSeatList = onwardSeatParts[0];
                        } else {
                            onwardSeatList = onwardSeatList + "|" + onwardSeatParts[0];
                        }
                    }
                    String[] returnSeats = returnJourney.getSeatNames().split("\\|");
                    String returnSeatList = "";
                    for (int j = 0; j < returnSeats.length; j++) {
                        String[] returnSeatParts = returnSeats[j].split(",");
                        if (j == 0) {
                            returnSeatList = returnSeatParts[0];
                        } else {
                            returnSeatList = returnSeatList + "|" + returnSeatParts[0];
                        }
                    }
                    String onwardText;
                    // Example: a total pay of "500.0" with a surcharge of 20.0 shows a Total
                    // Amount of 520.0.
                    if (bookingSession.getSurcharge().equals("1") && onwardJourney.getTotalSurcharge() > 0) {
                        onwardText = ("\t*Onward Journey*\n\n") +
                                "" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getOnwardJourneyDate() + "\n" +
                                "Departure Time: \t" + onwardJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + onwardJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + onwardJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + onwardSeatList + "\n" +

                                "Base Fare: \t" + onwardJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + onwardJourney.getTotalServiceTax() + "\n" +
                                "Surcharge: \t" + onwardJourney.getTotalSurcharge() + "\n" +
                                "Total Amount: \t" + (Double.parseDouble(onwardJourney.getTotalPay()) + onwardJourney.getTotalSurcharge());
                    } else {
                        onwardText = ("\t*Onward Journey*\n\n") +
                                "" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getOnwardJourneyDate() + "\n" +
                                "Departure Time: \t" + onwardJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + onwardJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + onwardJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + onwardSeatList + "\n" +

                                "Base Fare: \t" + onwardJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + onwardJourney.getTotalServiceTax() + "\n" +
                                "Total Amount: \t" + onwardJourney.getTotalPay();
                    }
                    String returnText;
                    if (bookingSession.getSurcharge().equals("1") && returnJourney.getTotalSurcharge() > 0) {
                        returnText = ("\t*Return Journey*\n\n") +
                                "" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getReturnJourneyDate() + "\n" +
                                "Departure Time: \t" + returnJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + returnJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + returnJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + returnSeatList + "\n" +

                                "Base Fare: \t" + returnJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + returnJourney.getTotalServiceTax() + "\n" +
                                "Surcharge: \t" + returnJourney.getTotalSurcharge() + "\n" +
                                "Total Amount: \t" + (Double.parseDouble(returnJourney.getTotalPay()) + returnJourney.getTotalSurcharge());
                    } else {
                        returnText = ("\t*Return Journey*\n\n") +
                                "" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getReturnJourneyDate() + "\n" +
                                "Departure Time: \t" + returnJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + returnJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + returnJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + returnSeatList + "\n" +

                                "Base Fare: \t" + returnJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + returnJourney.getTotalServiceTax() + "\n" +
                                "Total Amount: \t" + returnJourney.getTotalPay();
                    }

                    // Any error while building the dialog is printed and then ignored.
                    try {
                        final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.journeyinfo_dialog);

                        TextView txt_seat_detail = (TextView) dialog.findViewById(R.id.txt_seat_detail);
                        TextView btn_dialog_ok = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
                        txt_seat_detail.setText(onwardText + "\n\n" + returnText);
                        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        if (dialog.getWindow() != null)
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The dialog is shown only while the activity is not finishing.
                        if (!isFinishing()) {
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // The one-way info shows only the onward part.
                    String[] onwardSeats = onwardJourney.getSeatNames().split("\\|");
                    String onwardSeatList = "";
                    for (int i = 0; i < onwardSeats.length; i++) {
                        String[] onwardSeatParts = onwardSeats[i].split(",");
                        if (i == 0) {
                            onwardSeatList = onwardSeatParts[0];
                        } else {
                            onwardSeatList = onwardSeatList + "|" + onwardSeatParts[0];
                        }
                    }

                    String title;
                    if (bookingSession.getSurcharge().equals("1") && onwardJourney.getTotalSurcharge() > 0) {
                        title = ("\t*Onward Journey*\n\n") +
                                "" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getOnwardJourneyDate() + "\n" +
                                "Departure Time: \t" + onwardJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + onwardJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + onwardJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + onwardSeatList + "\n" +

                                "Base Fare: \t" + onwardJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + onwardJourney.getTotalServiceTax() + "\n" +
                                "Surcharge: \t" + onwardJourney.getTotalSurcharge() + "\n" +
                                "Total Amount: \t" + (Double.parseDouble(onwardJourney.getTotalPay()) + onwardJourney.getTotalSurcharge());
                    } else {
                        title = ("\t*Onward Journey*\n\n") +
                                "" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\n" +
                                "Journey Date: \t" + bookingSession.getOnwardJourneyDate() + "\n" +
                                "Departure Time: \t" + onwardJourney.getCityTime() + "\n" +
                                "Arrival Time: \t" + onwardJourney.getArrivalTime() + "\n" +

                                "Total Passenger: \t" + onwardJourney.getTotalSeat() + "\n" +
                                "Seat List: \t" + onwardSeatList + "\n" +

                                "Base Fare: \t" + onwardJourney.getTotalBaseFare() + "\n" +
                                "GST: \t" + onwardJourney.getTotalServiceTax() + "\n" +
                                "Total Amount: \t" + onwardJourney.getTotalPay();
                    }

                    try {
                        final Dialog dialog = new Dialog(PaymentSelectionActivityV2.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.journeyinfo_dialog);

                        TextView txt_seat_detail = (TextView) dialog.findViewById(R.id.txt_seat_detail);
                        TextView btn_dialog_ok = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
                        txt_seat_detail.setText(title);
                        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        if (dialog.getWindow() != null)
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (!isFinishing()) {
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Drops the return leg. On confirm, the session's return-trip value becomes 0 and this
        // activity restarts.
        discardReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.exitdialog);
                exitDialog.setCancelable(false);

                TextView textVal = (TextView) exitDialog.findViewById(R.id.txtTitle);
                textVal.setText(getResources().getString(R.string.discardreturntripdialog));

                Button positive = (Button) exitDialog.findViewById(R.id.btnPositive);
                Button negative = (Button) exitDialog.findViewById(R.id.btnNegative);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                        // With the return-trip value at 0, the restarted screen fails its
                        // getReturnTrip() == 2 checks and builds the one-way layout.
                        bookingSession.setReturnTrip(0);
                        Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
                        startActivity(intent);
                        finish();
                        try {
                            ActivityTransitions.applyTransition(PaymentSelectionActivityV2.this);
                        } catch (Exception e) {
                        }
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                    }
                });

                exitDialog.show();
            }
        });

        // Shows the coupon box and its apply button, and hides this button.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponInput.setVisibility(View.VISIBLE);
                redeemCodeButton.setVisibility(View.VISIBLE);
                redeemButton.setVisibility(View.GONE);
                couponCodeLabel.setText(R.string.RedeemYourCouponCode);
                couponInput.requestFocus();
            }
        });

        // Applies a typed coupon directly with ApplyDiscountCoupon, without the default-coupon
        // fetch. couponRequested at 1 and payRequested at 0 make the reply show the coupon dialog
        // and refresh the amounts without opening the pay summary.
        redeemCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalMessage;
                // These fallbacks to the registered values are set before the checks, which still
                // reject empty fields.
                passengerName = nameInput.getText().toString().length() <= 0 ? bookingSession.getRegName() : nameInput.getText().toString();
                phoneNumber = mobileInput.getText().toString().length() <= 0 ? bookingSession.getRegPhone() : mobileInput.getText().toString();
                email = emailInput.getText().toString().length() <= 0 ? bookingSession.getRegEmail() : emailInput.getText().toString();

                if (couponInput.getText().toString().trim().length() <= 0) {
                    finalMessage = getString(R.string.enterCouponCode);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else if (mobileInput.getText().toString().length() <= 0 && emailInput.getText().toString().length() <= 0) {
                    finalMessage = getString(R.string.FillDetails);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else if (emailInput.getText().toString().length() <= 0) {
                    finalMessage = getString(R.string.enterEmail);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else if (mobileInput.getText().toString().length() <= 0) {
                    finalMessage = getString(R.string.enterMobail);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                    finalMessage = getString(R.string.validMobileNo);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else if (emailInput.getText().toString().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    if (networkChecker.isConnected()) {
                        payNowButton.setEnabled(false);
                        couponRequested = 1;
                        payRequested = 0;
                        try {
                            progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.LoadingPleaseWait));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        // couponCode takes the trimmed box text before the request is built.
                        couponCode = couponInput.getText().toString().trim();
                        // The seat detail strings sent here are whatever the last pay click or
                        // fetch reply built.
                        new PaymentApiTask().execute(new String[]{ACTION_APPLY_COUPON, requestBuilder.buildApplyCouponRequest(companyId, couponCode, emailInput.getText().toString(), onwardTravelId, returnTravelId, tripType, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber, bookingPhone, returnSeatCount, returnFare, "", "", onwardSeatDetails, returnSeatDetails, Double.valueOf(onwardSeaters).doubleValue(), Double.valueOf(returnSeaters).doubleValue(), onwardSeaterAmt, returnSeaterAmt)});
                        return;
                    }
                    finalMessage = getString(R.string.checkyournetConnction);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                } else {
                    finalMessage = getString(R.string.validEmail);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                }
            }
        });

        // Starts payment. When passenger rows are on, it validates every row, joins names, ages
        // and ID values with commas, and rebuilds the seat strings. It then checks flag 5, the
        // contact fields and the terms, sets payRequested and starts the coupon chain. The
        // ApplyDiscountCoupon reply of that chain opens the summary, from which the seats are
        // blocked.
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalMessage;
                if (!networkChecker.isConnected()) {
                    finalMessage = getString(R.string.checkyournetConnction);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                }
                // Row validation runs only with passenger rows on; otherwise only the single
                // contact fields are checked.
                if (passengerDetailMode == 1) {
                    if (bookingSession.getReturnTrip() == 2) {
                        // Onward rows are checked first. The first invalid field shows a message
                        // and ends the click without sending anything.
                        for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {
                            if (onwardNameInputs[i].getText().toString().trim().length() <= 0) {
                                finalMessage = getString(R.string.validName);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (onwardAgeInputs[i].getText().toString().trim().length() <= 0) {
                                finalMessage = getString(R.string.validAge);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            }
                            // In mode 1 each row needs an ID type beyond position 0 and a
                            // non-empty ID number.
                            if (idProofMode == 1 && onwardIdTypeSpinners[i].getSelectedItemPosition() <= 0) {
                                finalMessage = getString(R.string.validDoc);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            }
                            if (idProofMode == 1 && TextUtils.isEmpty(onwardIdNumberInputs[i].getText())) {
                                finalMessage = getString(R.string.validDocNo);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (i == 0) {
                                onwardAges = onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    // The spinner position indexes documentIds, so that list must
                                    // line up with documentNames.
                                    onwardIdTypes = documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                onwardAges = onwardAges + "," + onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNames + "," + onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    onwardIdTypes = onwardIdTypes + "," + documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumbers + "," + onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            }
                        }
                        for (int i = 0; i < returnJourney.getTotalSeat(); i++) {
                            if (returnNameInputs[i].getText().toString().trim().length() <= 0) {
                                finalMessage = getString(R.string.validName);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (returnAgeInputs[i].getText().toString().trim().length() <= 0) {
                                finalMessage = getString(R.string.validAge);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            }
                            if (idProofMode == 1 && returnIdTypeSpinners[i].getSelectedItemPosition() <= 0) {
                                finalMessage = getString(R.string.validDoc);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            }
                            if (idProofMode == 1 && TextUtils.isEmpty(returnIdNumberInputs[i].getText())) {
                                finalMessage = getString(R.string.validDocNo);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (i == 0) {
                                returnAges = returnAgeInputs[i].getText().toString();
                                returnNames = returnNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    returnIdTypes = documentIds.get(returnIdTypeSpinners[i].getSelectedItemPosition());
                                    returnIdNumbers = returnIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                returnAges = returnAges + "," + returnAgeInputs[i].getText().toString();
                                returnNames = returnNames + "," + returnNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    returnIdTypes = returnIdTypes + "," + documentIds.get(returnIdTypeSpinners[i].getSelectedItemPosition());
                                    returnIdNumbers = returnIdNumbers + "," + returnIdNumberInputs[i].getText().toString().trim();
                                }
                            }
                        }

                    } else {

                        // In one-way mode each age is also parsed and must be above 0.
                        for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {
                            if (onwardNameInputs[i].getText().toString().trim().length() <= 0) {
                                finalMessage = getString(R.string.validName);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (TextUtils.isEmpty(onwardAgeInputs[i].getText().toString().trim())) {
                                finalMessage = getString(R.string.validAge);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else {
                                // The digit filter leaves only digits in the age text, so parseInt
                                // succeeds; "0" and "00" are rejected as zero.
                                int age = Integer.parseInt(onwardAgeInputs[i].getText().toString().trim());
                                if (age <= 0) {
                                    finalMessage = getString(R.string.validAgeZero);
                                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                    return;
                                }
                            }
                            if (idProofMode == 1 && onwardIdTypeSpinners[i].getSelectedItemPosition() <= 0) {
                                finalMessage = getString(R.string.validDoc);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            }
                            if (idProofMode == 1 && TextUtils.isEmpty(onwardIdNumberInputs[i].getText())) {
                                finalMessage = getString(R.string.validDocNo);
                                DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                                return;
                            } else if (i == 0) {
                                onwardAges = onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    onwardIdTypes = documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                onwardAges = onwardAges + "," + onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNames + "," + onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    onwardIdTypes = onwardIdTypes + "," + documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumbers + "," + onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            }
                        }
                    }
                    // The seat strings are cleared and rebuilt from the spinners, so a gender
                    // changed since the last build is picked up.
                    onwardSeatDetails = "";
                    returnSeatDetails = "";
                    onwardSeatGenders = "";
                    returnSeatGenders = "";
                    onwardGenders = "";
                    returnGenders = "";
                    // On a return trip the strings of both legs are rebuilt, each from its own
                    // seat names, fares, taxes and spinners.
                    if (bookingSession.getReturnTrip() == 2) {
                        String[] onwardPassengers = onwardJourney.getSeatNames().split("\\|");
                        String[] onwardBaseFares = onwardJourney.getSeatBaseFare().substring(1).split(",");
                        String[] onwardTaxes = onwardJourney.getSeatServiceTax().substring(1).split(",");
                        for (int i = 0; i < onwardPassengers.length; i++) {
                            String gender;
                            // Example: base "300" and tax "15" give 315.0, so a Male passenger in
                            // A1 adds "A1,M,300,15,315.0" to the details and "A1,M" to the gender
                            // list.
                            double total = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
                            String[] details = onwardPassengers[i].split(",");
                            // Gender is M only when the selected text is exactly "Male"; any other
                            // text maps to F.
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            if (i == 0) {
                                // The first entry starts each string. Later entries are joined
                                // with "#" for details, "|" for seat genders and "," for the
                                // gender list.
                                onwardSeatDetails = details[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + total;
                                onwardSeatGenders = details[0] + "," + gender;
                                onwardGenders = gender;
                            } else {
                                onwardSeatDetails = onwardSeatDetails + "#" + details[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + total;
                                onwardSeatGenders = onwardSeatGenders + "|" + details[0] + "," + gender;
                                onwardGenders = onwardGenders + "," + gender;
                            }
                        }
                        String[] returnPassengers = returnJourney.getSeatNames().split("\\|");
                        String[] returnBaseFares = returnJourney.getSeatBaseFare().substring(1).split(",");
                        String[] returnTaxes = returnJourney.getSeatServiceTax().substring(1).split(",");
                        // The return loop runs to getTotalSeat(), so the return fare, tax and seat
                        // lists need at least that many entries.
                        for (int i = 0; i < returnJourney.getTotalSeat(); i++) {
                            String gender;
                            double total = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
                            if (returnGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            String[] details = returnPassengers[i].split(",");
                            if (i == 0) {
                                returnSeatDetails = details[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + total;
                                returnSeatGenders = details[0] + "," + gender;
                                returnGenders = gender;
                            } else {
                                returnSeatDetails = returnSeatDetails + "#" + details[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + total;
                                returnSeatGenders = returnSeatGenders + "|" + details[0] + "," + gender;
                                returnGenders = returnGenders + "," + gender;
                            }
                        }
                    } else {
                        // One way: only the onward strings are rebuilt, and returnSeatDetails
                        // stays empty.
                        returnSeatDetails = "";
                        String[] onwardPassengers = onwardJourney.getSeatNames().split("\\|");
                        String[] onwardBaseFares = onwardJourney.getSeatBaseFare().substring(1).split(",");
                        String[] onwardTaxes = onwardJourney.getSeatServiceTax().substring(1).split(",");
                        for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {
                            String gender;
                            double total = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
                            String[] details = onwardPassengers[i].split(",");
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            if (i == 0) {
                                onwardSeatDetails = details[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + total;
                                onwardSeatGenders = details[0] + "," + gender;
                                onwardGenders = gender;
                            } else {
                                onwardSeatDetails = onwardSeatDetails + "#" + details[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + total;
                                onwardSeatGenders = onwardSeatGenders + "|" + details[0] + "," + gender;
                                onwardGenders = onwardGenders + "," + gender;
                            }
                        }
                    }
                }
                // Placed after the row checks, so flag 5 = "0" opens DisabledActivity only once
                // the rows are valid.
                if (configFlags[5].equals("0")) {
                    Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), DisabledActivity.class);
                    startActivity(intent);
                    return;
                }
                // Name, phone and e-mail must all be non-empty before their formats are checked.
                if (nameInput.getText().toString().length() > 0
                        && mobileInput.getText().toString().length() > 0
                        && emailInput.getText().toString().length() > 0) {
                    // Uses the same strict pattern as submitEmailAndFetchCoupon, so the fetch call
                    // below does not reject the address again.
                    if (!emailInput.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailInput.setError(getString(R.string.validEmail));
                    } else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                        mobileInput.setError(getString(R.string.validMobileNo));
                    } else if (termsCheckBox.isChecked()) {
                        // payRequested is set before the fetch so that its ApplyDiscountCoupon
                        // reply opens the pay summary. The button stays disabled until that reply
                        // arrives.
                        payRequested = 1;
                        payNowButton.setEnabled(false);
                        // The fetch reply makes the same choice again from the coupon box, so this
                        // value is only provisional.
                        couponCode = couponInput.getText().toString().trim().length() > 0 ? couponInput.getText().toString().trim() : defaultCouponCode;
                        submitEmailAndFetchCoupon();
                    } else {
                        DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.agreeTandC));
                    }
                } else {
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.fillDetails));
                }
            }
        });

        // Cancel asks for confirmation. Confirming clears the return-trip marker and opens
        // SelectJourneyActivity in a fresh task, dropping this screen and the ones below it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.exitdialog);
                exitDialog.setCancelable(false);

                TextView textVal = (TextView) exitDialog.findViewById(R.id.txtTitle);
                textVal.setText(getResources().getString(R.string.canceltransaction));

                Button positive = (Button) exitDialog.findViewById(R.id.btnPositive);
                Button negative = (Button) exitDialog.findViewById(R.id.btnNegative);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                        bookingSession.setReturnTrip(0);
                        Intent intent = new Intent(getApplicationContext(), SelectJourneyActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the existing task before the journey
                        // screen starts as its root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                    }
                });

                exitDialog.show();
            }
        });
    }

    /**
     * Runs on every resume, including right after onCreate. Flag 1 = "0" opens DisabledActivity
     * and closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (configFlags[1].equals("0")) {
            Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public String returnServiceTaxList;
    public String returnRoundUpList;
    public String returnBaseFareList;
    /**
     * Order number from the Insert_Order reply. Null, empty or "0" means no order was created.
     */
    private String ecommerceOrderId;
    private String discountGroup;
    /**
     * Order number from a card booking reply; "|85" is appended and the result hashed for the
     * gateway.
     */
    private String orderNoResponse;
    /**
     * Rounded sum of onwardServiceTax and returnServiceTax, shown as GST when above 0.
     */
    private double combinedGst;
    /**
     * SeatStringPara of the onward and return fare entries, sent with the orders.
     */
    private String onwardSeatStringPara;
    private String returnSeatStringPara;
    private double displayDiscount;
    private LinearLayout.LayoutParams idFieldParams;
    /**
     * No statement in this class assigns it, so each ApplyDiscountCoupon reply sets passengerCount
     * to 0.
     */
    private int defaultPassengerCount;
    private LinearLayout passengerContainer;
    private TextView summaryLabel;
    private String customerName;
    private EditText[] passengerNameFields;
    private String customerMobile;
    private String[] baseFareLists;
    private int[] discountModes;
    private EditText[] passengerAgeFields;
    public String onwardBaseFareList;
    private Spinner[] returnSeatSpinners;
    public double returnTaxRoundUp;
    private BaseActivity baseHelper = new BaseActivity();
    /**
     * Phone sent in the coupon request that follows the default-coupon fetch. It is filled only
     * when a pay summary or a block reply is handled, from the registered phone or else the phone
     * field, so until then it is empty.
     */
    private String contactPhone = "";
    private double onwardDiscount = 0.0;
    private double returnDiscount = 0.0;
    /**
     * Counts BlockSeatV2 replies since the reset in the pay summary. parseBlockStatus uses 0 and 1
     * to pick the slot, and the return-trip handler places the order only at 2.
     */
    private int blockCallCount = 0;
    /**
     * True from a matched OTP on a valid card until the card is discarded or the next OTP match
     * clears it. While it is true, a successful block reply calls a card booking method instead of
     * sending Insert_Order.
     */
    private boolean cardPayPending = false;

    /**
     * Runs one service call. doInBackground sends strings[1] as the request for action strings[0]
     * on a worker thread, and onPostExecute on the main thread picks a handler by action. Each
     * handler parses the reply into activity fields and may start the next task, so the chain
     * moves forward one reply at a time. As an inner class it reads and writes the activity's
     * fields directly.
     */
    public class PaymentApiTask extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background thread's
         * writes visible to that callback.
         */
        String action;

        @Override
        protected String doInBackground(String... strings) {
            action = strings[0];
            // Only the network call runs in the background; no views are touched here. An empty
            // reply string is handled as a failure below.
            return PaymentSelectionActivityV2.this.serviceClient.callService(strings[0], strings[1]);
        }

        /**
         * Runs on the main thread, so the handlers can update views, show dialogs and start
         * further tasks.
         */
        @Override
        protected void onPostExecute(String result) {

            // Empty reply: both flags are cleared, the dialog is closed and InternetErrorActivity
            // opens with caller "PaymentSelectionActivity". The pay button is not re-enabled here.
            if (result.equals("")) {
                payRequested = 0;
                couponRequested = 0;
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // For coupon calls the phone field is also cleared and given an error, so the
                // watcher starts the chain again once ten characters are entered.
                if (action.equals("FetchDefaultDiscountCoupon") || action.equals("ApplyDiscountCoupon")) {
                    mobileInput.setText("");
                    mobileInput.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    mobileInput.requestFocus();
                }
                // The error screen opens on top of this one without finishing it, so the form and
                // its state stay underneath.
                Intent internetError = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                internetError.putExtra("caller", "PaymentSelectionActivity");
                startActivity(internetError);

            } else if (action.equals("FetchDefaultDiscountCoupon")) {

                // Order of choice: a non-empty coupon box, then the server default, then no
                // coupon.
                parseCouponCode(result, "DefaultDiscountCoupon");
                if (!TextUtils.isEmpty(couponInput.getText().toString().trim())) {
                    couponCode = couponInput.getText().toString();
                } else {
                    if (TextUtils.isEmpty(defaultCouponCode)) {
                        couponCode = "";
                        defaultCouponCode = "";
                    } else {

                        couponCode = defaultCouponCode;
                    }
                }
                // The seat strings are cleared before being rebuilt below, so the following coupon
                // request carries fresh values.
                onwardSeatDetails = "";
                returnSeatDetails = "";
                onwardSeatGenders = "";
                returnSeatGenders = "";
                // When passengerDetailMode is 1, the passenger strings are rebuilt from the seat, fare and
                // tax strings plus the gender spinners. In any other phase they are copied as
                // stored in the journey preferences.
                if (passengerDetailMode == 1) {
                    if (bookingSession.getReturnTrip() == 2) {
                        String[] onwardSeats = onwardJourney.getSeatNames().split("\\|");
                        String onwardBaseFareText = onwardJourney.getSeatBaseFare().substring(1);
                        String[] onwardBaseFares = onwardBaseFareText.split(",");
                        String onwardTaxText = onwardJourney.getSeatServiceTax().substring(1);
                        String[] onwardTaxes = onwardTaxText.split(",");
                        for (int i = 0; i < onwardSeats.length; i++) {
                            // Example: "300" and "15" give 315.0, so seat A1 with Male selected
                            // produces "A1,M,300,15,315.0".
                            Double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
                            String[] seatParts = onwardSeats[i].split(",");
                            String gender = "";
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            if (i == 0) {
                                onwardSeatDetails = "" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
                                onwardSeatGenders = "" + seatParts[0] + "," + gender;
                            } else {
                                onwardSeatDetails = onwardSeatDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
                                onwardSeatGenders = onwardSeatGenders + "|" + seatParts[0] + "," + gender;
                            }
                        }
                        String[] returnSeats = returnJourney.getSeatNames().split("\\|");
                        String returnBaseFareText = returnJourney.getSeatBaseFare().substring(1);
                        String[] returnBaseFares = returnBaseFareText.split(",");
                        String returnTaxText = returnJourney.getSeatServiceTax().substring(1);
                        String[] returnTaxes = returnTaxText.split(",");
                        for (int i = 0; i < returnJourney.getTotalSeat(); i++) {
                            Double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
                            String gender = "";
                            if (returnGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            String[] returnSeatParts = returnSeats[i].split(",");
                            if (i == 0) {
                                returnSeatDetails = "" + returnSeatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
                                returnSeatGenders = "" + returnSeatParts[0] + "," + gender;
                            } else {
                                returnSeatDetails = returnSeatDetails + "#" + returnSeatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
                                returnSeatGenders = returnSeatGenders + "|" + returnSeatParts[0] + "," + gender;
                            }
                        }
                    } else {
                        returnSeatDetails = "";
                        String[] onwardSeats = onwardJourney.getSeatNames().split("\\|");
                        String onwardBaseFareText = onwardJourney.getSeatBaseFare().substring(1);
                        String[] onwardBaseFares = onwardBaseFareText.split(",");
                        String onwardTaxText = onwardJourney.getSeatServiceTax().substring(1);
                        String[] onwardTaxes = onwardTaxText.split(",");
                        for (int i = 0; i < onwardJourney.getTotalSeat(); i++) {
                            Double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
                            String[] seatParts = onwardSeats[i].split(",");
                            String gender = "";
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                gender = "M";
                            } else {
                                gender = "F";
                            }
                            if (i == 0) {
                                onwardSeatDetails = "" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
                                onwardSeatGenders = "" + seatParts[0] + "," + gender;
                            } else {
                                onwardSeatDetails = onwardSeatDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
                                onwardSeatGenders = onwardSeatGenders + "|" + seatParts[0] + "," + gender;
                            }
                        }

                    }

                } else {
                    // These values come from the stored journey details. The extra info of both
                    // legs, the ages and the return ages are also cleared, so the order request
                    // sends them empty.
                    if (bookingSession.getReturnTrip() == 2) {
                        // Without rows, the seat strings come straight from the journey
                        // preferences: details from getSeatDetails and genders from getSeatNames.
                        onwardSeatDetails = onwardJourney.getSeatDetails();
                        returnSeatDetails = returnJourney.getSeatDetails();
                        onwardSeatGenders = onwardJourney.getSeatNames();
                        returnSeatGenders = returnJourney.getSeatNames();

                        onwardExtraInfo = "";
                        returnExtraInfo = "";
                        ages = "";
                        returnAges = "";
                        onwardSeatTypeDetails = onwardJourney.getSeatDetailsCompact();
                        returnSeatTypeDetails = returnJourney.getSeatDetailsCompact();
                    } else {
                        onwardSeatDetails = onwardJourney.getSeatDetails();
                        returnSeatDetails = "";
                        onwardSeatGenders = onwardJourney.getSeatNames();
                        returnSeatGenders = "";

                        onwardExtraInfo = "";
                        returnExtraInfo = "";
                        ages = "";
                        returnAges = "";
                        onwardSeatTypeDetails = onwardJourney.getSeatDetailsCompact();
                        returnSeatTypeDetails = "";
                    }
                }

                // The default-coupon fetch is always followed by ApplyDiscountCoupon. The progress
                // dialog stays up until that second call returns. onwardSeaters and returnSeaters must
                // parse as numbers, or Double.valueOf throws here.
                PaymentApiTask CoupontaskRead = new PaymentApiTask();
                // The argument positions match the redeem buttons' call. This call passes couponId
                // where they pass tripType, and contactPhone where they pass bookingPhone.
                CoupontaskRead.execute("ApplyDiscountCoupon",
                        requestBuilder.buildApplyCouponRequest(companyId, couponCode,
                                emailInput.getText().toString(), onwardTravelId, returnTravelId, couponId, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber, contactPhone, returnSeatCount, returnFare, "", "", onwardSeatDetails, returnSeatDetails, Double.valueOf(onwardSeaters).doubleValue(),
                                Double.valueOf(returnSeaters).doubleValue(), onwardSeaterAmt, returnSeaterAmt));

            } else if (action.equals("ApplyDiscountCoupon")) {

                // Dismisses the dialog shown by whichever call started this chain.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }

                // The fare reply is parsed with the same wrapper tag as the default-coupon reply.
                parseFareDetails(result, "DefaultDiscountCoupon");

                // All totals are zeroed before the loop fills them. Applying a coupon again then
                // does not add onto the previous result. onwardBaseFare and returnBaseFare are not
                // reset here, so a leg missing from the response keeps its earlier value.
                payableTotal = 0;
                discountTotal = 0;
                onwardDiscount = 0;
                returnDiscount = 0;
                onwardPayable = 0;
                returnPayable = 0;
                onwardServiceTax = 0;
                returnServiceTax = 0;
                combinedBaseFare = 0;
                // Entries with journeyTypes 1 fill the onward fields and entries with 2 fill the
                // return fields. Any other type is ignored. If a type appears more than once, the
                // last entry wins.
                for (int i = 0; i < journeyTypes.length; i++) {
                    // couponCode is overwritten with defaultCouponCode for every fare entry. After
                    // this loop it therefore holds the default, or the CouponCode returned with
                    // the fares, and not the typed code.
                    couponCode = defaultCouponCode;
                    passengerCount = defaultPassengerCount;
                    // discountGroup is fixed to "General" on each pass.
                    discountGroup = "General";
                    if (journeyTypes[i] == 1) {
                        onwardBaseFare = baseFares[i];
                        // onwardServiceTax and returnServiceTax are summed below as the GST shown.
                        // onwardPayable and returnPayable are summed as the payable amount.
                        // onwardDiscount and returnDiscount are summed as the discount.
                        onwardServiceTax = serviceTaxes[i];
                        onwardGstAmount = gstAmounts[i];
                        onwardPayable = payableAmounts[i];
                        onwardDiscount = discounts[i];
                        onwardTaxRoundUp = taxRoundUps[i];
                        onwardServiceTaxList = serviceTaxLists[i];
                        onwardRoundUpList = roundUpLists[i];
                        onwardBaseFareList = baseFareLists[i];
                        onwardSeatStringPara = seatStringParas[i];
                    } else if (journeyTypes[i] == 2) {
                        returnBaseFare = baseFares[i];
                        returnGstAmount = gstAmounts[i];
                        returnServiceTax = serviceTaxes[i];
                        returnPayable = payableAmounts[i];
                        returnDiscount = discounts[i];
                        returnTaxRoundUp = taxRoundUps[i];
                        returnServiceTaxList = serviceTaxLists[i];
                        returnRoundUpList = roundUpLists[i];
                        returnBaseFareList = baseFareLists[i];
                        returnSeatStringPara = seatStringParas[i];
                    }
                }
                // Example: onwardPayable 475.0 + returnPayable 420.0 give a payableTotal of 895.0.
                payableTotal = onwardPayable + returnPayable;
                // totalDiscount holds the rounded total discount. For example onwardDiscount 50 +
                // returnDiscount 30 = 80. Everything below that checks totalDiscount > 0 is asking
                // whether a discount applies.
                totalDiscount = onwardDiscount + returnDiscount;
                totalDiscount = common.AmountRounder.round(totalDiscount);
                // The GST shown is the rounded sum of the two legs' TotalStax values.
                combinedGst = onwardServiceTax + returnServiceTax;
                combinedGst = common.AmountRounder.round(combinedGst);
                // Uses onwardBaseFare and returnBaseFare as they stand after the loop.
                combinedBaseFare = onwardBaseFare + returnBaseFare;
                displayDiscount = totalDiscount;
                // The Total Amount row shows the fare before discount: a base of 900.0 with a
                // discount of 80.0 shows 980.0. It appears when both values are positive or when
                // GST is positive.
                if ((combinedBaseFare > 0 && totalDiscount > 0) || combinedGst > 0) {
                    ticketAmountLabel.setVisibility(View.VISIBLE);
                    ticketAmountValue.setVisibility(View.VISIBLE);
                    ticketAmountLabel.setText("Total Amount : ");
                    ticketAmountValue.setText(String.valueOf(combinedBaseFare + totalDiscount));
                } else {
                    ticketAmountLabel.setVisibility(View.GONE);
                    ticketAmountValue.setVisibility(View.GONE);
                }
                // The surcharge is added only for display; payableTotal itself excludes it.
                if (bookingSession.getSurcharge().equals("1") && convenienceFee > 0) {
                    payableAmountView.setText("" + (payableTotal + convenienceFee));
                } else {
                    payableAmountView.setText(String.valueOf(payableTotal));
                }
                if (totalDiscount > 0) {
                    discountAmountLabel.setVisibility(View.VISIBLE);
                    discountAmountValue.setVisibility(View.VISIBLE);
                    discountAmountValue.setText(String.valueOf(totalDiscount));
                } else {
                    discountAmountLabel.setVisibility(View.GONE);
                    discountAmountValue.setVisibility(View.GONE);
                }
                // A total of zero or below clears the phone field and leaves pay disabled, so the
                // chain has to start again from the phone. payRequested is cleared so no summary
                // opens.
                if (payableTotal <= 0) {
                    mobileInput.setError(getString(R.string.pleaseReentermobilenumber));
                    mobileInput.setText("");
                    mobileInput.requestFocus();
                    payRequested = 0;
                } else {
                    payNowButton.setEnabled(true);
                }
                if (combinedGst > 0) {
                    serviceTaxLabel.setVisibility(View.VISIBLE);
                    serviceTaxValue.setVisibility(View.VISIBLE);
                    serviceTaxValue.setText(String.valueOf(combinedGst));
                } else {
                    serviceTaxLabel.setVisibility(View.GONE);
                    serviceTaxValue.setVisibility(View.GONE);
                }
                // couponRequested 1 shows the coupon dialog, which has a single OK button. The
                // flag is cleared only when that button is pressed.
                if (couponRequested == 1) {

                    try {
                        exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                        exitDialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        exitDialog.setContentView(R.layout.exitdialog);
                        exitDialog.setCancelable(false);

                        ((TextView) exitDialog
                                .findViewById(R.id.txtTitle))
                                .setText(couponDialogTitle
                                );
                        Button btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);

                        btnPositive.setText("OK");
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.cancel();

                                couponRequested = 0;
                            }
                        });
                        Button btnNegative = (Button) exitDialog.findViewById(R.id.btnNegative);
                        btnNegative.setVisibility(View.GONE);
                        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        exitDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The fare summary and the seat block run only when payRequested is 1 and the
                // pay button is enabled. Otherwise this response only refreshes the displayed
                // amounts.
                if (payableTotal > 0 && payNowButton.isEnabled() && payRequested == 1) {
                    // Reset so that the first block reply fills slot 1 and the second fills slot
                    // 2.
                    blockCallCount = 0;
                    passengerName = nameInput.getText().toString();
                    bookingPhone = mobileInput.getText().toString();
                    // contactPhone prefers the registered phone and falls back to the phone field.
                    String phone = "";
                    if (bookingSession.getRegPhone().equals("")) {
                        phone = mobileInput.getText().toString();
                    } else {
                        phone = bookingSession.getRegPhone();
                    }
                    contactPhone = phone;
                    email = emailInput.getText().toString();
                    if (bookingSession.getReturnTrip() == 2) {
                        // Fare summary of both journeys, shown before the seats are blocked
                        String onwardSummary;
                        // With a discount, the onward base fare is shown before discount as
                        // onwardBaseFare + onwardDiscount, and the text is prefixed with blank lines.
                        if (totalDiscount > 0) {
                            if (!bookingSession.getSurcharge().equals("1") || !(onwardJourney.getTotalSurcharge() > 0)) {
                                onwardSummary = "\n\n\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + (onwardBaseFare + onwardDiscount) + "\nGST: \t" + onwardServiceTax + "\nTotal Amount: \t" + onwardPayable;
                            } else {
                                onwardSummary = "\n\n\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + (onwardBaseFare + onwardDiscount) + "\nGST: \t" + onwardServiceTax + "\nSurcharge: \t" + onwardJourney.getTotalSurcharge() + "\nTotal Amount: \t" + (onwardPayable + onwardJourney.getTotalSurcharge());
                            }
                        } else {
                            if (!bookingSession.getSurcharge().equals("1") || !(onwardJourney.getTotalSurcharge() > 0)) {
                                onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardServiceTax + "\nTotal Amount: \t" + onwardPayable;
                            } else {
                                onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardServiceTax + "\nSurcharge: \t" + onwardJourney.getTotalSurcharge() + "\nTotal Amount: \t" + (onwardPayable + onwardJourney.getTotalSurcharge());
                            }
                        }
                        // Return summary. Only this part carries the total discount and total
                        // payable rows, so the combined dialog shows them once, at the end.
                        boolean surchargeEnabled = bookingSession.getSurcharge().equals("1");
                        String returnSummary;
                        if (totalDiscount > 0) {
                            if (!surchargeEnabled || !(returnJourney.getTotalSurcharge() > 0)) {
                                returnSummary = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnJourneyDate() + "\nDeparture Time: \t" + returnJourney.getCityTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getTotalSeat() + "\nSeat List: \t" + returnSeatGenders + "\nBase Fare: \t" + (returnBaseFare + returnDiscount) + "\nGST: \t" + returnServiceTax + "\nTotal Amount: \t" + returnPayable + "\n\nTotal Discount Amount: \t" + totalDiscount + "\n\nTotal Payable Amount : \t" + payableTotal;
                            } else {
                                returnSummary = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnJourneyDate() + "\nDeparture Time: \t" + returnJourney.getCityTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getTotalSeat() + "\nSeat List: \t" + returnSeatGenders + "\nBase Fare: \t" + (returnBaseFare + returnDiscount) + "\nGST: \t" + returnServiceTax + "\nSurcharge: \t" + returnJourney.getTotalSurcharge() + "\n\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (returnPayable + returnJourney.getTotalSurcharge()) + "\n\nTotal Payable Amount : \t" + (payableTotal + convenienceFee);
                            }
                        } else {
                            if (!surchargeEnabled || !(returnJourney.getTotalSurcharge() > 0)) {
                                returnSummary = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnJourneyDate() + "\nDeparture Time: \t" + returnJourney.getCityTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getTotalSeat() + "\nSeat List: \t" + returnSeatGenders + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + returnServiceTax + "\nTotal Amount: \t" + returnPayable + "\n\nTotal Payable Amount : \t" + payableTotal;
                            } else {
                                returnSummary = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnJourneyDate() + "\nDeparture Time: \t" + returnJourney.getCityTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getTotalSeat() + "\nSeat List: \t" + returnSeatGenders + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + returnServiceTax + "\nSurcharge: \t" + returnJourney.getTotalSurcharge() + "\nTotal Amount: \t" + (returnPayable + returnJourney.getTotalSurcharge()) + "\n\nTotal Payable Amount : \t" + (payableTotal + convenienceFee);
                            }
                        }
                        try {
                            // Summary dialog that back or an outside touch cannot close. Pay Now
                            // blocks the seats, and Cancel clears payRequested.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            builder.setMessage(
                                    onwardSummary +
                                            "\n\n" +
                                            returnSummary)
                                    .setCancelable(false)

                                    .setPositiveButton("Pay Now",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    if (!networkChecker.isConnected()) {
                                                        DialogUtils.showMessage(PaymentSelectionActivityV2.this, "Check your network connection !");
                                                        return;
                                                    }
                                                    // The block ids are cleared so the block reply
                                                    // handler can tell from a null blockId2 that the
                                                    // return reply has not been handled yet.
                                                    blockId1 = null;
                                                    blockId2 = null;
                                                    try {
                                                        progressDialog = new ProgressDialog(
                                                                PaymentSelectionActivityV2.this);
                                                        progressDialog
                                                                .setIndeterminate(true);
                                                        progressDialog
                                                                .setMessage(getString(R.string.loading));
                                                        progressDialog
                                                                .setCancelable(false);
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                        // Ignore
                                                    }
                                                    // Each leg is blocked only when its seats are set.
                                                    if (onwardJourney.getSeats() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        // Both block requests carry payableTotal, which on a
                                                        // return trip covers both legs.
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, onwardJourney.getReferenceNumber(), nameInput.getText().toString(), "0", onwardSeatGenders, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardJourney.getPickupId(), payableTotal, onwardJourney.getTotalSeat()));
                                                    }
                                                    if (returnJourney.getSeats() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, returnJourney.getReferenceNumber(), nameInput.getText().toString(), "0", returnSeatGenders, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), returnJourney.getPickupId(), payableTotal, returnJourney.getTotalSeat()));
                                                    }
                                                }
                                            });
                            builder
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    // Cancelling clears payRequested. A later coupon
                                                    // response then will not reopen this summary on its
                                                    // own.
                                                    payRequested = 0;
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            alert.show();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        boolean surchargeEnabled = bookingSession.getSurcharge().equals("1");
                        String onwardSummary;
                        // One way with a discount shows the base fare as onwardBaseFare + totalDiscount,
                        // that is fare plus discount, followed by a separate discount line.
                        if (totalDiscount > 0) {
                            if (!surchargeEnabled || !(onwardJourney.getTotalSurcharge() > 0)) {
                                onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + (onwardBaseFare + totalDiscount) + "\nGST: \t" + onwardServiceTax + "\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + payableTotal;
                            } else {
                                onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + (onwardBaseFare + totalDiscount) + "\nGST: \t" + onwardServiceTax + "\nSurcharge: \t" + onwardJourney.getTotalSurcharge() + "\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (payableTotal + onwardJourney.getTotalSurcharge());
                            }
                        } else if (!surchargeEnabled || !(onwardJourney.getTotalSurcharge() > 0)) {
                            onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardServiceTax + "\nTotal Amount: \t" + payableTotal;
                        } else {
                            onwardSummary = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getCityTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getTotalSeat() + "\nSeat List: \t" + onwardSeatGenders + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardServiceTax + "\nSurcharge: \t" + onwardJourney.getTotalSurcharge() + "\nTotal Amount: \t" + (payableTotal + onwardJourney.getTotalSurcharge());
                        }
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            builder.setMessage(
                                    onwardSummary)
                                    .setCancelable(false)

                                    .setPositiveButton("Pay Now",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    // Same as the return-trip Pay Now, except that only
                                                    // the onward leg is blocked below.
                                                    if (!networkChecker.isConnected()) {
                                                        DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.checkyournetConnction));
                                                        return;
                                                    }
                                                    blockId1 = null;
                                                    blockId2 = null;
                                                    try {
                                                        progressDialog = new ProgressDialog(
                                                                PaymentSelectionActivityV2.this);
                                                        progressDialog
                                                                .setIndeterminate(true);
                                                        progressDialog
                                                                .setMessage("Loading...");
                                                        progressDialog
                                                                .setCancelable(false);
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                        // Ignore
                                                    }
                                                    // A single onward block reply decides the outcome in
                                                    // the one-way handler.
                                                    if (onwardJourney.getSeats() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, onwardJourney.getReferenceNumber(), nameInput.getText().toString(), "0", onwardSeatGenders, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardJourney.getPickupId(), payableTotal, onwardJourney.getTotalSeat()));
                                                    }
                                                }
                                            });
                            builder
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    payRequested = 0;
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            alert.show();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            } else if (action.equals("BlockSeatV2")) {
                // Parses this block reply into the slot chosen by blockCallCount before the checks
                // below read the slots.
                parseBlockStatus(result, "ITSBlockSeatV2");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // A null status means no block reply so far has carried a Status tag; nothing is
                // shown and the chain stops.
                if (blockStatusText != null) {
                    passengerName = nameInput.getText().toString();
                    bookingPhone = mobileInput.getText().toString();
                    String phone = "";
                    if (bookingSession.getRegPhone().equals("")) {
                        phone = mobileInput.getText().toString();
                    } else {
                        phone = bookingSession.getRegPhone();
                    }
                    contactPhone = phone;
                    email = emailInput.getText().toString();
                    // Return trip. The first reply (blockCallCount now 1) either reports an onward
                    // failure or returns to wait. The second reply (count 2) places the order when
                    // blockId2 is not "0", and otherwise shows the message of the second block.
                    if (bookingSession.getReturnTrip() == 2) {
                        Button btnPositive;
                        View.OnClickListener okListener;
                        // A failed onward block is an onward id of "0" arriving while no return id
                        // is set yet. Only this case shows the block message at once. It also
                        // clears payRequested so the summary is not offered again
                        // automatically.
                        if (blockStatus1 != null && blockStatus1.length() > 0 && blockId1 != null && blockId1.length() > 0 && blockId1.equals("0") && blockId2 == null) {
                            // payRequested is cleared before the message, so a later coupon reply
                            // does not reopen the summary.
                            payRequested = 0;
                            if (blockId1.equals("0")) {
                                blockStatusText = blockStatus1;
                            }
                            // Dialog from the exitdialog layout with its negative button hidden;
                            // the OK listener is attached after the if-else.
                            exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            exitDialog.setContentView(R.layout.exitdialog);
                            exitDialog.setCancelable(false);
                            ((TextView) exitDialog.findViewById(R.id.txtTitle)).setText(blockMessage);
                            ((Button) exitDialog.findViewById(R.id.btnNegative)).setVisibility(View.GONE);
                            btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);
                            btnPositive.setText("OK");
                            okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitDialog.cancel();
                                }
                            };
                        } else {
                            // Returns while the second reply is absent or incomplete, and also
                            // after an onward failure, whose message the first reply has already
                            // shown.
                            if (blockStatus2 == null || blockStatus2.length() <= 0 || blockId2 == null || blockId2.length() <= 0 || blockId1.equals("0")) {
                                return;
                            }
                            // Given the return above, this passes exactly when blockId2 is not
                            // "0".
                            if (!blockId2.equals("0") || blockId1.equals("0")) {
                                // Both journeys are blocked: place the order
                                if (blockCallCount == 2) {
                                    // With a card payment pending, the order is not inserted here.
                                    // Control passes to submitRoundTripBooking instead.
                                    if (cardPayPending) {
                                        submitRoundTripBooking();
                                        return;
                                    }
                                    try {
                                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(getString(R.string.Sendingbookingdetails));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                    PaymentApiTask PaymentDetailsTask = new PaymentApiTask();
                                    // Names sent in the request have "&" escaped as "&amp;"
                                    // because they are embedded in markup. The date parts are
                                    // reordered, so parts {a,b,c} are sent as "c-b-a". Both date
                                    // arrays need at least three parts.
                                    PaymentDetailsTask.execute("Insert_Order", requestBuilder.buildInsertReturnOrderRequest(
                                            companyId, couponCode, passengerCount,
                                            emailInput.getText().toString(), mobileInput.getText().toString(), nameInput.getText().toString(), payableTotal, totalDiscount,
                                            mobileInput.getText().toString(), String.valueOf(convenienceFee), ages,
                                            onwardJourney.getArrangementId(), onwardJourney.getArrangementName().replaceAll("&", "&amp;"), onwardBaseFare, onwardServiceTaxList,
                                            onwardJourney.getBusType(), onwardJourney.getBusTypeName().replaceAll("&", "&amp;"), onwardJourney.getCityTime(),
                                            onwardDiscount, onwardSeatDetails, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(),
                                            bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardSeatStringPara,
                                            onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                            onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, onwardPayable, onwardExtraInfo,
                                            onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), onwardBaseFareList,
                                            onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(),
                                            onwardGstAmount, onwardTaxRoundUp, onwardJourney.getSeatFares(),
                                            onwardSeatTypeDetails, onwardJourney.getSeats(), onwardSeatGenders, onwardServiceTax, onwardRoundUpList, onwardSeaters,
                                            onwardSeaterAmt,
                                            bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(),
                                            onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()), onwardJourney.getTotalSeaters(),
                                            Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(),
                                            Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(),
                                            authCode, authToken, returnAges,
                                            returnJourney.getArrangementId(), returnJourney.getArrangementName().replaceAll("&", "&amp;"), returnBaseFare, returnServiceTaxList,
                                            returnJourney.getBusType(), returnJourney.getBusTypeName().replaceAll("&", "&amp;"), returnJourney.getCityTime(),
                                            returnDiscount, returnSeatDetails, returnJourney.getDropId(), returnJourney.getDropName().replaceAll("&", "&amp;"), returnJourney.getDropTime(),
                                            bookingSession.getToCityId(), bookingSession.getToCityName(), returnSeatStringPara,
                                            returnJourney.getIsIncludeTax(), returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0],
                                            returnJourney.getRouteName().replaceAll("&", "&amp;"), returnFare, returnPayable, returnExtraInfo,
                                            returnJourney.getPickupId(), returnJourney.getPickupName().replaceAll("&", "&amp;"), returnJourney.getPickupTime(), returnJourney.getReferenceNumber(), returnBaseFareList,
                                            returnJourney.getRouteId(), returnJourney.getRouteTime(), returnJourney.getRouteTimeId(),
                                            returnGstAmount, returnTaxRoundUp, returnJourney.getSeatFares(),
                                            returnSeatTypeDetails, returnJourney.getSeats(), returnSeatGenders, returnServiceTax, returnRoundUpList, returnSeaters,
                                            returnSeaterAmt,
                                            bookingSession.getToCityName() + " To " + bookingSession.getFromCityName(),
                                            String.valueOf(returnJourney.getTotalSurcharge()),
                                            bookingSession.getFromCityId(), bookingSession.getFromCityName(), returnJourney.getTotalSeat(), Double.parseDouble(returnJourney.getTotalSeaterAmt()),
                                            returnJourney.getTotalSeaters(), Double.parseDouble(returnJourney.getTotalSleeperAmt()), returnJourney.getTotalSleepers(),
                                            Double.parseDouble(returnJourney.getTotalSemisleeperAmt()), returnJourney.getTotalSemisleepers(),
                                            ccAuthCode, ccAuthToken));
                                }
                                // When blockCallCount is not 2, the handler returns here without
                                // placing an order.
                                return;
                            }
                            // Reached when blockId2 is "0": the return block failed and its
                            // message is shown.
                            payRequested = 0;
                            if (blockId2.equals("0")) {
                                blockStatusText = blockStatus2;
                            }
                            exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            exitDialog.setContentView(R.layout.exitdialog);
                            exitDialog.setCancelable(false);
                            ((TextView) exitDialog.findViewById(R.id.txtTitle)).setText(blockMessage);
                            ((Button) exitDialog.findViewById(R.id.btnNegative)).setVisibility(View.GONE);
                            btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);
                            btnPositive.setText("OK");
                            okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitDialog.cancel();
                                }
                            };
                        }
                        // Attaches the OK listener chosen in either failure branch; the dialog is
                        // shown at the end of the branch.
                        btnPositive.setOnClickListener(okListener);
                    } else {

                        // One way: a missing status or id ends handling silently.
                        if (blockStatus1 == null || blockStatus1.length() <= 0 || blockId1 == null || blockId1.length() <= 0) {
                            return;
                        }
                        // Any id other than "0" counts as a successful onward block.
                        if (!blockId1.equals("0")) {
                            // With a card payment pending, the order insert is skipped and
                            // submitSingleBooking takes over.
                            if (cardPayPending) {
                                submitSingleBooking();
                                return;
                            }
                            // Normal path: Insert_Order for the onward leg, whose reply opens the
                            // gateway.
                            try {
                                progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage(getString(R.string.Sendingbookingdetails));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (Exception e) {
                                // Ignore
                            }
                            PaymentApiTask PaymentDetailsTask = new PaymentApiTask();
                            // The one-way order sends totalDiscount in the onward discount slot,
                            // where the return-trip order sends onwardDiscount.
                            PaymentDetailsTask.execute("Insert_Order", requestBuilder.buildInsertOrderRequest(
                                    companyId, couponCode, passengerCount,
                                    emailInput.getText().toString(), mobileInput.getText().toString(), nameInput.getText().toString(), payableTotal, totalDiscount,
                                    mobileInput.getText().toString(), String.valueOf(convenienceFee), ages,
                                    onwardJourney.getArrangementId(), onwardJourney.getArrangementName().replaceAll("&", "&amp;"), onwardBaseFare, onwardServiceTaxList,
                                    onwardJourney.getBusType(), onwardJourney.getBusTypeName().replaceAll("&", "&amp;"), onwardJourney.getCityTime(),
                                    totalDiscount, onwardSeatDetails, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(),
                                    bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardSeatStringPara,
                                    onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                    onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, onwardPayable, onwardExtraInfo,
                                    onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), onwardBaseFareList,
                                    onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(),
                                    onwardGstAmount, onwardTaxRoundUp, onwardJourney.getSeatFares(),
                                    onwardSeatTypeDetails, onwardJourney.getSeats(), onwardSeatGenders, onwardServiceTax, onwardRoundUpList, onwardSeaters,
                                    onwardSeaterAmt, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()),
                                    bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()),
                                    onwardJourney.getTotalSeaters(), Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(),
                                    Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(),
                                    authCode, authToken));
                            // Returns so that the failure dialog below is not built.
                            return;
                        }
                        // A block id of "0" shows the onward block message. payRequested is
                        // cleared so the summary is not re-offered automatically.
                        payRequested = 0;
                        // The onward status is copied for the failure case, and the dialog shows
                        // blockMessage.
                        blockStatusText = blockStatus1;
                        exitDialog = new Dialog(PaymentSelectionActivityV2.this);
                        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        exitDialog.setContentView(R.layout.exitdialog);
                        exitDialog.setCancelable(false);
                        ((TextView) exitDialog.findViewById(R.id.txtTitle)).setText(blockMessage);
                        ((Button) exitDialog.findViewById(R.id.btnNegative)).setVisibility(View.GONE);
                        Button btnPositive = (Button) exitDialog.findViewById(R.id.btnPositive);
                        btnPositive.setText("OK");
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.cancel();
                            }
                        });
                        try {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    // Shared by every failure branch above; the success branches have already
                    // returned.
                    exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    exitDialog.show();
                }
            } else if (action.equals("Insert_Order")) {

                // Parses before closing the dialog; the checks below read ecommerceOrderId,
                // pgUrlText and alertMessage set by this call.
                parseOrderDetails(result, "Insert_Order");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // A null, empty or "0" order id means the order was not created. The parsed alert
                // message is shown and payRequested is cleared.
                if (ecommerceOrderId == null || ecommerceOrderId.equals("0") || ecommerceOrderId.length() <= 0) {
                    payRequested = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                    builder.setMessage(alertMessage)
                            .setTitle(getString(R.string.alert))
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert.show();
                } else if (pgUrlText == null || pgUrlText.length() <= 0) {
                    payRequested = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                    builder.setMessage(alertMessage)
                            .setTitle(getString(R.string.alert))
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert.show();
                } else {
                    try {
                        // When the user is not logged in, a MyBookingLogin task starts alongside
                        // the opening of the gateway screen. This activity is not finished here,
                        // so the login reply is still handled by the last branch below.
                        if (!bookingSession.isLoggedIn()) {
                            PaymentApiTask MyBookingLogin = new PaymentApiTask();
                            MyBookingLogin.execute("MyBookingLogin", requestBuilder.buildLoginRequest(companyId, emailInput.getText().toString().trim(), loginToken));
                        }
                        // The order number with "|85" appended is hashed, so "1234|85" becomes a
                        // 32-character hex string that is sent as ORDER_ID.
                        String orderNo = ecommerceOrderId + "|85";

                        String md5code = md5Hex(orderNo);

                        // The contact details are saved as the passenger, with false as the first
                        // argument.
                        bookingSession.savePassenger(false, nameInput.getText().toString(), mobileInput.getText().toString(), emailInput.getText().toString());

                        // Resets the static boarding and dropping selections held by
                        // DroppingBoardingSelectionActivity.
                        DroppingBoardingSelectionActivity.selectedDroppingId = 0;
                        DroppingBoardingSelectionActivity.selectedBoardingId = 0;
                        // Extras read by the gateway screen: the redirect URL, the hashed order
                        // number as ORDER_ID, the plain order number and the return-trip marker.
                        Intent intent = new Intent(getApplicationContext(), PayCCAvenueActivity.class);
                        intent.putExtra("RedirectURL", pgUrlText);
                        intent.putExtra("ORDER_ID", md5code);
                        intent.putExtra("EcommerceOrderId", ecommerceOrderId);
                        intent.putExtra("IsReturnTrip", bookingSession.getReturnTrip());
                        // Per-leg extras: the amount as a string, the seat count as an int, the
                        // product as "from To to", the category from the bus type, and the SKU as
                        // "routeId - routeTimeId".
                        if (bookingSession.getReturnTrip() == 2) {
                            intent.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardPayable));
                            intent.putExtra("OnwardTotalSeat", onwardJourney.getTotalSeat());
                            intent.putExtra("OnwardProduct", onwardJourney.getFromCityName() + " To " + onwardJourney.getToCityName());
                            intent.putExtra("OnwardCategory", String.valueOf(onwardJourney.getBusType()));
                            intent.putExtra("OnwardProductSKU", onwardJourney.getRouteId() + " - " + onwardJourney.getRouteTimeId());

                            intent.putExtra("ReturnTotalPayableAmount", String.valueOf(returnPayable));
                            intent.putExtra("ReturnTotalSeat", returnJourney.getTotalSeat());
                            intent.putExtra("ReturnProduct", returnJourney.getFromCityName() + " To " + returnJourney.getToCityName());
                            intent.putExtra("ReturnCategory", String.valueOf(returnJourney.getBusType()));
                            intent.putExtra("ReturnProductSKU", returnJourney.getRouteId() + " - " + returnJourney.getRouteTimeId());
                        } else {
                            intent.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardPayable));
                            intent.putExtra("OnwardTotalSeat", onwardJourney.getTotalSeat());
                            intent.putExtra("OnwardProduct", onwardJourney.getFromCityName() + " To " + onwardJourney.getToCityName());
                            intent.putExtra("OnwardCategory", String.valueOf(onwardJourney.getBusType()));
                            intent.putExtra("OnwardProductSKU", onwardJourney.getRouteId() + " - " + onwardJourney.getRouteTimeId());
                        }
                        // Any exception while building or starting the intent is ignored, which
                        // leaves the user on this screen.
                        startActivity(intent);
                        ActivityTransitions.applyTransition(PaymentSelectionActivityV2.this);
                    } catch (Exception e) {
                        // Ignore
                    }

                }

            } else if (action.equals("Insert_ConfirmPassBooking")) {

                try {
                    // dismiss sits in a try, so a null or already closed dialog is ignored.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                // Clears nothing first; the submit methods have already zeroed orderStatusCode, so
                // only a Status of 1 in this reply counts.
                parseOrderResponse(result, "Insert_Order_Card");
                // Success needs Status 1 and a non-empty order number. The gateway then opens with
                // the hash and the redirect URL, and this screen finishes.
                if (orderStatusCode == 1 && orderNoResponse != null && orderNoResponse.length() > 0) {
                    String orderNo = orderNoResponse + "|85";

                    String md5code = md5Hex(orderNo);

                    try {
                        // This card path finishes the screen after opening the gateway; the
                        // Insert_Order path does not.
                        Intent intent = new Intent(PaymentSelectionActivityV2.this, PayCCAvenueActivity.class);
                        intent.putExtra("ORDER_ID", md5code);
                        intent.putExtra("RedirectURL", ccAvenueRedirectUrl);
                        startActivity(intent);
                        PaymentSelectionActivityV2.this.finish();
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    // A failure shows confirmMessage, or "Try Again !" when it is empty, in a
                    // dialog that cannot be cancelled.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                    builder.setTitle("Booking");
                    if (confirmMessage != null && confirmMessage.length() > 0) {
                        builder.setMessage(confirmMessage);
                    } else {
                        builder.setMessage("Try Again !");
                    }
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert.show();
                }
            } else if (action.equals("GetCardCustomerResendOTP")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                // The reply's StatusMessage is shown as a toast, whatever it says.
                parseStatusMessage(result, "ResendOTP");
                Toast.makeText(PaymentSelectionActivityV2.this, "" + resendOtpMessage, Toast.LENGTH_LONG).show();
            } else if (action.equals("B2C_CheckValidConfirmPass")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                // Fills cardVerified, expectedOtp, verifiedCardNumber, cardErrorMessage and
                // balanceText before the checks below read them.
                parseCardResponse(result, "CheckValidConfirmPass");
                // A cardVerified of 0 rejects the card. The parsed error is shown when present,
                // otherwise a generic invalid-card message. Any other status moves focus to the
                // OTP field and turns the back button into resend OTP.
                if (cardVerified == 0) {
                    try {
                        cardNumberInput.requestFocus();
                        if (cardErrorMessage != null && cardErrorMessage.length() > 0) {
                            cardNumberInput.setError(cardErrorMessage);
                        } else {
                            cardNumberInput.setError(getString(R.string.invalidcardno));
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    otpInput.requestFocus();
                    generateOtpButton.setText(getString(R.string.resend_otp));
                    generateOtpButton.setEnabled(true);
                }
            } else if (action.equals("B2C_ConfirmPassBookingV2")) {

                // Handled like Insert_ConfirmPassBooking, but the reply is read from
                // ConfirmPassBooking elements and a failure is shown as a toast.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                parseOrderResponse(result, "ConfirmPassBooking");
                if (orderStatusCode == 1 && orderNoResponse != null && orderNoResponse.length() > 0) {
                    String orderNo = orderNoResponse + "|85";

                    String md5code = md5Hex(orderNo);

                    try {
                        Intent intent = new Intent(PaymentSelectionActivityV2.this, PayCCAvenueActivity.class);
                        intent.putExtra("ORDER_ID", md5code);
                        intent.putExtra("RedirectURL", ccAvenueRedirectUrl);
                        startActivity(intent);
                        PaymentSelectionActivityV2.this.finish();
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    if (confirmMessage == null || confirmMessage.length() <= 0) {
                        Toast.makeText(PaymentSelectionActivityV2.this, "Try Again !", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PaymentSelectionActivityV2.this, confirmMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (action.equals("MyBookingLogin")) {

                // Both parsers read the same login reply; parseStatusResponse sets
                // loginStatusCode, which is compared below.
                parseCustomerDetails(result, "LoginDetails");
                parseStatusResponse(result, "StatusMessage");
                // Only Status "1" with a positive customer id saves the registration, the user id,
                // the password taken from the order reply and the logged-in flag.
                if (loginStatusCode.equals("1") && customerId > 0) {
                    bookingSession.saveRegistration(true, customerName, customerMobile, customerEmail);
                    bookingSession.setUserId(customerId);
                    bookingSession.setUserPassword(loginToken);
                    bookingSession.setLoggedIn(Boolean.TRUE);
                }
            }
        }
    }
}
