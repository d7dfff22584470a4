package com.galnofen.shrisairambus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;

/**
 * Payment screen for one-way and round-trip bookings. It applies the discount coupon, shows the
 * fare summary, blocks the seats for each leg, inserts the order and opens the payment gateway.
 * Trip type 2 marks a round trip throughout.
 */
public class PaymentSelectionActivityV2 extends BaseActivity {

    private Dialog exitDialog;
    public String returnDiscountCode;
    private int couponId;
    public String returnDiscountType;
    public String returnDiscountRemark;
    private utils.NetworkChecker networkChecker;
    public double baseFare;
    private String cardType;
    private String couponDialogTitle;
    private String expiryDate;
    private double convenienceFee;
    private app.prefs.PreferenceStore bookingSession;
    private String couponCodeText2;
    private app.prefs.BookingPrefs onwardJourney;
    private String onwardCardType;
    private app.prefs.ReturnBookingPrefs returnJourney;
    private int adultCount;
    private double discountTotal;
    private int childCount;
    private String[] onwardDateParts;
    private int companyId;
    private String[] returnDateParts;
    private String ecommerceOrderId;
    private String confirmMessage;
    private String discountGroup;
    private TextView combinedGstLabel;
    private String blockMessage;
    private int orderStatusCode;
    private String passengerName;
    private TextView combinedGstValue;
    private String ccAvenueRedirectUrl;
    private String email;
    private String blockStatus1;
    private String orderNoResponse;
    private String blockStatus2;
    private String bookingPhone;
    private String blockId1;
    private String blockId2;
    private double discountAmount;
    private String couponRequestCode;
    private double returnBaseFare;
    private String couponRequestType;
    private double payableTotal;
    private double combinedGst;
    private String onwardDiscountOffer;
    private double combinedBaseFare;
    private String returnDiscountOffer;
    private double displayDiscount;
    private String onwardPassengerData;
    private double onwardFare;
    private String returnBoarding;
    private LinearLayout.LayoutParams idFieldParams;
    private double returnBaseFare2;
    private String seatDetails;
    private int passengerCount;
    private String returnSeatDetails;
    private int defaultPassengerCount;
    private int[] discountTypes;
    private LinearLayout passengerContainer;
    private Button backButton;
    private double[] baseFares;
    private TextView summaryLabel;
    private Button payButton2;
    private double[] gstAmounts;
    private double[] discountAmounts;
    private double[] payableAmounts;
    private LinearLayout[] onwardPassengerRows;
    private EditText cardNumberInput;
    private EditText nameInput;
    private double[] discountAmounts2;
    private LinearLayout[] returnPassengerRows;
    private EditText otpInput;
    private EditText mobileInput;
    private double[] childFares;
    private int customerId;
    private EditText emailInput;
    private String[] discountTypeNames;
    private String customerName;
    private String[] discountLabels;
    private EditText[] passengerNameFields;
    private String customerMobile;
    private TextView totalPayableText;
    private String[] discountRemarks;
    private Spinner[] onwardGenderSpinners;
    private String customerEmail;
    private String[] discountOffers;
    private String loginStatusCode;
    private TextView payableAmountView;
    private int[] discountModes;
    private String loginToken;
    private TextView discountAmountRsText;
    public double grossAmount;
    private TextView balanceLabel;
    public double netTotal;
    private TextView discountAmountText;
    public double onwardSurcharge;
    private ProgressDialog progressDialog;
    public String onwardDiscountCode;
    private EditText[] passengerAgeFields;
    public String onwardDiscountType;
    private EditText[] onwardAgeInputs;
    public String onwardDiscountRemark;
    private Spinner[] returnGenderSpinners;
    private String blockStatusText;
    public double returnAmount;
    private Spinner[] returnSeatSpinners;
    private EditText couponInput;
    public double returnGstAmount;
    public double onwardGstAmount;
    public double returnGst;
    public double returnSurcharge;
    private BaseActivity baseHelper = new BaseActivity();
    private final app.net.SoapRequestBuilder requestBuilder = new app.net.SoapRequestBuilder();
    private final app.net.WebServiceClient xmlParser = new app.net.WebServiceClient();
    private String contactPhone = "";
    private String couponCodeText3 = "";
    private String pgUrlText = "";
    private String alertMessage = "";
    private String couponCodeText = "";
    private int agentTypeId = 0;
    private int dropIndex = 0;
    private double cashTotal = 0.0;
    private double cashback = 0.0;
    /**
     * Reset to 0 before blocking. Round-trip ordering proceeds only when it equals 2.
     */
    private int blockCallCount = 0;
    private String couponCode2 = "";
    private String returnAges = "";
    private String onwardDropId = "";
    private String insuranceInfo = "";
    /**
     * fetchPhase 1 makes the coupon step rebuild the passenger strings from the screen. Any other
     * value uses the stored journey details.
     */
    private int fetchPhase = 0;
    /**
     * Set to 1 when the user has asked to pay. Cleared on any failure or cancel so the summary is
     * not shown again unasked.
     */
    private int bookingConfirmed = 0;
    private int couponPendingFlag = 0;
    private String onwardBusTypeName = "";
    private String returnBusTypeName = "";
    private int confirmStatus = 0;
    private String cardErrorMessage = "";
    private String resendOtpMessage = "";
    /**
     * When true, successful seat blocks hand off to the card booking launchers instead of
     * inserting an order.
     */
    private boolean cardPayPending = false;
    private String authCode = "";
    private String authToken = "";
    private String ccAuthCode = "";
    private String ccAuthToken = "";

    /**
     * Runs one web-service call per instance. The first execute argument names the action, and
     * onPostExecute dispatches on action, on the UI thread. Several actions start follow-up tasks,
     * so the coupon, block, order and payment steps run as a chain of these tasks.
     */
    public class PaymentApiTask extends AsyncTask<String, Void, String> {

        String action;

        @Override
        protected void onPostExecute(String result) {

            // An empty result is treated as a failed call for every action. The confirm and coupon
            // flags are reset and the progress dialog is closed. The user is then sent to the
            // internet error screen, tagged with this caller.
            if (result.equals("")) {
                bookingConfirmed = 0;
                couponPendingFlag = 0;
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // After a coupon call fails, the mobile number is cleared and focused so the user
                // must enter it again before continuing.
                if (action.equals("FetchDefaultDiscountCoupon") || action.equals("ApplyDiscountCoupon")) {
                    mobileInput.setText("");
                    mobileInput.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    mobileInput.requestFocus();
                }
                Intent internetError = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                internetError.putExtra("caller", "PaymentSelectionActivity");
                startActivity(internetError);

            } else if (action.equals("FetchDefaultDiscountCoupon")) {

                // Coupon code priority: a code typed into the coupon field wins. Next comes the
                // default code parsed from the response. Otherwise both codes become empty
                // strings.
                parseCouponCode(result, "DefaultDiscountCoupon");
                if (!TextUtils.isEmpty(couponInput.getText().toString().trim())) {
                    couponCodeText3 = couponInput.getText().toString();
                } else {
                    if (TextUtils.isEmpty(couponCodeText)) {
                        couponCodeText3 = "";
                        couponCodeText = "";
                    } else {

                        couponCodeText3 = couponCodeText;
                    }
                }
                onwardPassengerData = "";
                returnBoarding = "";
                seatDetails = "";
                returnSeatDetails = "";
                // When fetchPhase is 1, the passenger strings are rebuilt from the seat, fare and
                // tax strings plus the gender spinners. In any other phase they are copied as
                // stored in the journey preferences.
                if (fetchPhase == 1) {
                    if (bookingSession.getTripType() == 2) {
                        String[] seatString1 = onwardJourney.getSeatDetails().split("\\|");
                        // The fare and tax lists begin with one separator character, which
                        // substring(1) drops before splitting. For example ",500,450" becomes
                        // "500,450", which splits into {"500","450"}. Index i in both lists must
                        // match seat i in the seat list.
                        String baseString1 = onwardJourney.getSeatFares().substring(1);
                        String[] baseValues1 = baseString1.split(",");
                        String opString1 = onwardJourney.getSeatTaxes().substring(1);
                        String[] operatorValues1 = opString1.split(",");
                        // This loop runs over every entry in the seat list. The fare list, the tax
                        // list and onwardGenderSpinners must each have at least that many entries,
                        // or indexing throws.
                        for (int i = 0; i < seatString1.length; i++) {
                            // Per-seat total is base plus tax, for example 500 + 25 = 525.0. As a
                            // Double, it is written into the string with a trailing ".0".
                            Double totalValue1 = Double.valueOf(baseValues1[i]) + Double.valueOf(operatorValues1[i]);
                            String[] seatDetailParts1 = seatString1[i].split(",");
                            String genderChar1 = "";
                            // Only the exact spinner text "Male" maps to "M". Every other
                            // selection is sent as "F".
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                genderChar1 = "M";
                            } else {
                                genderChar1 = "F";
                            }
                            if (i == 0) {
                                // Passenger data is "seat,gender,base,tax,total" per seat, with
                                // seats joined by "#". The seat list is "seat,gender" per seat,
                                // joined by "|". For example "A1,M,500,25,525.0#A2,F,450,22,472.0"
                                // and "A1,M|A2,F".
                                onwardPassengerData = "" + seatDetailParts1[0] + "," + genderChar1 + "," + baseValues1[i] + "," + operatorValues1[i] + "," + totalValue1;
                                seatDetails = "" + seatDetailParts1[0] + "," + genderChar1;
                            } else {
                                onwardPassengerData = onwardPassengerData + "#" + seatDetailParts1[0] + "," + genderChar1 + "," + baseValues1[i] + "," + operatorValues1[i] + "," + totalValue1;
                                seatDetails = seatDetails + "|" + seatDetailParts1[0] + "," + genderChar1;
                            }
                        }
                        String[] returnSeatString1 = returnJourney.getSeatDetails().split("\\|");
                        String returnBaseString1 = returnJourney.getSeatFares().substring(1);
                        String[] returnBaseValues1 = returnBaseString1.split(",");
                        String returnOpString1 = returnJourney.getSeatTaxes().substring(1);
                        String[] returnOperatorValues1 = returnOpString1.split(",");
                        // The return loop is bounded by the return seat count. The return seat
                        // list, fares, taxes and returnGenderSpinners must each have at least that
                        // many entries.
                        for (int i = 0; i < returnJourney.getSeatCount(); i++) {
                            Double totalValue1 = Double.valueOf(returnBaseValues1[i]) + Double.valueOf(returnOperatorValues1[i]);
                            String genderChar1 = "";
                            if (returnGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                genderChar1 = "M";
                            } else {
                                genderChar1 = "F";
                            }
                            String[] returnSeatDetailParts1 = returnSeatString1[i].split(",");
                            if (i == 0) {
                                returnBoarding = "" + returnSeatDetailParts1[0] + "," + genderChar1 + "," + returnBaseValues1[i] + "," + returnOperatorValues1[i] + "," + totalValue1;
                                returnSeatDetails = "" + returnSeatDetailParts1[0] + "," + genderChar1;
                            } else {
                                returnBoarding = returnBoarding + "#" + returnSeatDetailParts1[0] + "," + genderChar1 + "," + returnBaseValues1[i] + "," + returnOperatorValues1[i] + "," + totalValue1;
                                returnSeatDetails = returnSeatDetails + "|" + returnSeatDetailParts1[0] + "," + genderChar1;
                            }
                        }
                    } else {
                        returnBoarding = "";
                        String[] seatString1 = onwardJourney.getSeatDetails().split("\\|");
                        String baseString1 = onwardJourney.getSeatFares().substring(1);
                        String[] baseValues1 = baseString1.split(",");
                        String opString1 = onwardJourney.getSeatTaxes().substring(1);
                        String[] operatorValues1 = opString1.split(",");
                        // The one-way loop is bounded by the onward seat count rather than by the
                        // length of the seat list. The split arrays must be at least that long.
                        for (int i = 0; i < onwardJourney.getSeatCount(); i++) {
                            Double totalValue1 = Double.valueOf(baseValues1[i]) + Double.valueOf(operatorValues1[i]);
                            String[] seatDetailParts1 = seatString1[i].split(",");
                            String genderChar1 = "";
                            if (onwardGenderSpinners[i].getSelectedItem().toString().equals("Male")) {
                                genderChar1 = "M";
                            } else {
                                genderChar1 = "F";
                            }
                            if (i == 0) {
                                onwardPassengerData = "" + seatDetailParts1[0] + "," + genderChar1 + "," + baseValues1[i] + "," + operatorValues1[i] + "," + totalValue1;
                                seatDetails = "" + seatDetailParts1[0] + "," + genderChar1;
                            } else {
                                onwardPassengerData = onwardPassengerData + "#" + seatDetailParts1[0] + "," + genderChar1 + "," + baseValues1[i] + "," + operatorValues1[i] + "," + totalValue1;
                                seatDetails = seatDetails + "|" + seatDetailParts1[0] + "," + genderChar1;
                            }
                        }

                    }

                } else {
                    // These values come from the stored journey details. The drop id, insurance,
                    // second coupon code and return ages are also cleared, so the order request
                    // sends them empty.
                    if (bookingSession.getTripType() == 2) {
                        onwardPassengerData = onwardJourney.getPassengerDetails();
                        returnBoarding = returnJourney.getPassengerDetails();
                        seatDetails = onwardJourney.getSeatDetails();
                        returnSeatDetails = returnJourney.getSeatDetails();

                        onwardDropId = "";
                        insuranceInfo = "";
                        couponCode2 = "";
                        returnAges = "";
                        onwardBusTypeName = onwardJourney.getSeatTypeDetails();
                        returnBusTypeName = returnJourney.getSeatTypeDetails();
                    } else {
                        onwardPassengerData = onwardJourney.getPassengerDetails();
                        returnBoarding = "";
                        seatDetails = onwardJourney.getSeatDetails();
                        returnSeatDetails = "";

                        onwardDropId = "";
                        insuranceInfo = "";
                        couponCode2 = "";
                        returnAges = "";
                        onwardBusTypeName = onwardJourney.getSeatTypeDetails();
                        returnBusTypeName = "";
                    }
                }

                // The default-coupon fetch is always followed by ApplyDiscountCoupon. The progress
                // dialog stays up until that second call returns. onwardCardType and cardType must
                // parse as numbers, or Double.valueOf throws here.
                PaymentApiTask CoupontaskRead = new PaymentApiTask();
                CoupontaskRead.execute("ApplyDiscountCoupon",
                        requestBuilder.buildApplyCouponRequest(companyId, couponCodeText3,
                                emailInput.getText().toString(), adultCount, childCount, couponId, mobileInput.getText().toString(), agentTypeId, onwardFare, couponRequestCode, couponRequestType, contactPhone, dropIndex, returnBaseFare2, "", "", onwardPassengerData, returnBoarding, Double.valueOf(onwardCardType).doubleValue(),
                                Double.valueOf(cardType).doubleValue(), couponCodeText2, expiryDate));

            } else if (action.equals("ApplyDiscountCoupon")) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }

                parse_coupon_response(result, "DefaultDiscountCoupon");

                // All totals are zeroed before the loop fills them. Applying a coupon again then
                // does not add onto the previous result. grossAmount and returnAmount are not
                // reset here, so a leg missing from the response keeps its earlier value.
                payableTotal = 0;
                discountTotal = 0;
                cashTotal = 0;
                cashback = 0;
                discountAmount = 0;
                returnBaseFare = 0;
                netTotal = 0;
                returnGst = 0;
                combinedBaseFare = 0;
                // Entries with discountTypes 1 fill the onward fields and entries with 2 fill the
                // return fields. Any other type is ignored. If a type appears more than once, the
                // last entry wins.
                for (int i = 0; i < discountTypes.length; i++) {
                    couponCodeText3 = couponCodeText;
                    passengerCount = defaultPassengerCount;
                    discountGroup = "General";
                    if (discountTypes[i] == 1) {
                        grossAmount = baseFares[i];
                        // The field names do not follow the arrays. netTotal and returnGst are
                        // summed below as the GST shown. discountAmount and returnBaseFare are
                        // summed as the payable amount. cashTotal and cashback are summed as the
                        // discount.
                        netTotal = discountAmounts[i];
                        onwardGstAmount = gstAmounts[i];
                        discountAmount = payableAmounts[i];
                        cashTotal = discountAmounts2[i];
                        onwardSurcharge = childFares[i];
                        onwardDiscountCode = discountTypeNames[i];
                        onwardDiscountType = discountLabels[i];
                        onwardDiscountRemark = discountRemarks[i];
                        onwardDiscountOffer = discountOffers[i];
                    } else if (discountTypes[i] == 2) {
                        returnAmount = baseFares[i];
                        returnGstAmount = gstAmounts[i];
                        returnGst = discountAmounts[i];
                        returnBaseFare = payableAmounts[i];
                        cashback = discountAmounts2[i];
                        returnSurcharge = childFares[i];
                        returnDiscountCode = discountTypeNames[i];
                        returnDiscountType = discountLabels[i];
                        returnDiscountRemark = discountRemarks[i];
                        returnDiscountOffer = discountOffers[i];
                    }
                }
                // Payable is onward payable plus return payable. For example 1050 + 980 = 2030. On
                // a one-way trip the return part stays 0.
                payableTotal = discountAmount + returnBaseFare;
                // baseFare holds the rounded total discount at this point, not a fare. For example
                // cashTotal 50 + cashback 30 = 80. Everything below that checks baseFare > 0 is
                // asking whether a discount applies.
                baseFare = cashTotal + cashback;
                baseFare = helpers.AmountRounder.round(baseFare);
                combinedGst = netTotal + returnGst;
                combinedGst = helpers.AmountRounder.round(combinedGst);
                combinedBaseFare = grossAmount + returnAmount;
                displayDiscount = baseFare;
                // The total is shown when there is both a fare and a discount, or when there is
                // any GST.
                if ((combinedBaseFare > 0 && baseFare > 0) || combinedGst > 0) {
                    balanceLabel.setVisibility(View.VISIBLE);
                    payableAmountView.setVisibility(View.VISIBLE);
                    balanceLabel.setText("Total Amount : ");
                    // The displayed total is the pre-discount amount, fare plus discount. For
                    // example 2000 + 80 shows 2080.0.
                    payableAmountView.setText(String.valueOf(combinedBaseFare + baseFare));
                } else {
                    balanceLabel.setVisibility(View.GONE);
                    payableAmountView.setVisibility(View.GONE);
                }
                // The convenience fee is added to the displayed payable only when the surcharge
                // flag is "1" and the fee is positive. payableTotal itself never includes it.
                if (bookingSession.getSurchargeFlag().equals("1") && convenienceFee > 0) {
                    totalPayableText.setText("" + (payableTotal + convenienceFee));
                } else {
                    totalPayableText.setText(String.valueOf(payableTotal));
                }
                if (baseFare > 0) {
                    discountAmountText.setVisibility(View.VISIBLE);
                    discountAmountRsText.setVisibility(View.VISIBLE);
                    discountAmountRsText.setText(String.valueOf(baseFare));
                } else {
                    discountAmountText.setVisibility(View.GONE);
                    discountAmountRsText.setVisibility(View.GONE);
                }
                // A zero or negative payable sends the user back to re-enter the mobile number and
                // clears the confirm flag. The pay button is not disabled here; it is only enabled
                // on the positive path.
                if (payableTotal <= 0) {
                    mobileInput.setError(getString(R.string.pleaseReentermobilenumber));
                    mobileInput.setText("");
                    mobileInput.requestFocus();
                    bookingConfirmed = 0;
                } else {
                    payButton2.setEnabled(true);
                }
                if (combinedGst > 0) {
                    combinedGstLabel.setVisibility(View.VISIBLE);
                    combinedGstValue.setVisibility(View.VISIBLE);
                    combinedGstValue.setText(String.valueOf(combinedGst));
                } else {
                    combinedGstLabel.setVisibility(View.GONE);
                    combinedGstValue.setVisibility(View.GONE);
                }
                // couponPendingFlag 1 shows the coupon dialog, which has a single OK button. The
                // flag is cleared only when that button is pressed.
                if (couponPendingFlag == 1) {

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

                                couponPendingFlag = 0;
                            }
                        });
                        Button btnNegative = (Button) exitDialog.findViewById(R.id.btnNegative);
                        btnNegative.setVisibility(View.GONE);
                        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        exitDialog.show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
                // The fare summary and the seat block run only when bookingConfirmed is 1 and the
                // pay button is enabled. Otherwise this response only refreshes the displayed
                // amounts.
                if (payableTotal > 0 && payButton2.isEnabled() && bookingConfirmed == 1) {
                    blockCallCount = 0;
                    passengerName = nameInput.getText().toString();
                    bookingPhone = mobileInput.getText().toString();
                    String str4 = "";
                    // The contact phone falls back to the typed mobile number when the session has
                    // no contact number.
                    if (bookingSession.getContactNumber().equals("")) {
                        str4 = mobileInput.getText().toString();
                    } else {
                        str4 = bookingSession.getContactNumber();
                    }
                    contactPhone = str4;
                    email = emailInput.getText().toString();
                    if (bookingSession.getTripType() == 2) {
                        // Fare summary of both journeys, shown before the seats are blocked
                        String value;
                        // With a discount, the onward base fare is shown before discount as
                        // grossAmount + cashTotal, and the text is prefixed with blank lines.
                        if (baseFare > 0) {
                            // The surcharge line and the surcharge-inclusive total appear only
                            // when the flag is "1" and this leg's surcharge is positive.
                            if (!bookingSession.getSurchargeFlag().equals("1") || !(onwardJourney.getSurcharge() > 0)) {
                                value = "\n\n\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + (grossAmount + cashTotal) + "\nGST: \t" + netTotal + "\nTotal Amount: \t" + discountAmount;
                            } else {
                                value = "\n\n\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + (grossAmount + cashTotal) + "\nGST: \t" + netTotal + "\nSurcharge: \t" + onwardJourney.getSurcharge() + "\nTotal Amount: \t" + (discountAmount + onwardJourney.getSurcharge());
                            }
                        } else {
                            if (!bookingSession.getSurchargeFlag().equals("1") || !(onwardJourney.getSurcharge() > 0)) {
                                value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + grossAmount + "\nGST: \t" + netTotal + "\nTotal Amount: \t" + discountAmount;
                            } else {
                                value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + grossAmount + "\nGST: \t" + netTotal + "\nSurcharge: \t" + onwardJourney.getSurcharge() + "\nTotal Amount: \t" + (discountAmount + onwardJourney.getSurcharge());
                            }
                        }
                        // One flag controls the surcharge for both legs. Each leg still needs its
                        // own positive surcharge for the line to appear.
                        boolean surchargeEnabled = bookingSession.getSurchargeFlag().equals("1");
                        String value2;
                        if (baseFare > 0) {
                            if (!surchargeEnabled || !(returnJourney.getSurcharge() > 0)) {
                                value2 = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnDate() + "\nDeparture Time: \t" + returnJourney.getDepartureTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getSeatCount() + "\nSeat List: \t" + returnSeatDetails + "\nBase Fare: \t" + (returnAmount + cashback) + "\nGST: \t" + returnGst + "\nTotal Amount: \t" + returnBaseFare + "\n\nTotal Discount Amount: \t" + baseFare + "\n\nTotal Payable Amount : \t" + payableTotal;
                            } else {
                                // With a return surcharge, the final payable line includes the
                                // convenience fee. Without one it shows payableTotal alone.
                                value2 = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnDate() + "\nDeparture Time: \t" + returnJourney.getDepartureTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getSeatCount() + "\nSeat List: \t" + returnSeatDetails + "\nBase Fare: \t" + (returnAmount + cashback) + "\nGST: \t" + returnGst + "\nSurcharge: \t" + returnJourney.getSurcharge() + "\n\nTotal Discount Amount: \t" + baseFare + "\nTotal Amount: \t" + (returnBaseFare + returnJourney.getSurcharge()) + "\n\nTotal Payable Amount : \t" + (payableTotal + convenienceFee);
                            }
                        } else {
                            if (!surchargeEnabled || !(returnJourney.getSurcharge() > 0)) {
                                value2 = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnDate() + "\nDeparture Time: \t" + returnJourney.getDepartureTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getSeatCount() + "\nSeat List: \t" + returnSeatDetails + "\nBase Fare: \t" + returnAmount + "\nGST: \t" + returnGst + "\nTotal Amount: \t" + returnBaseFare + "\n\nTotal Payable Amount : \t" + payableTotal;
                            } else {
                                value2 = "\t*Return Journey*\n\n" + bookingSession.getToCityName() + " To " + bookingSession.getFromCityName() + "\nJourney Date: \t" + bookingSession.getReturnDate() + "\nDeparture Time: \t" + returnJourney.getDepartureTime() + "\nArrival Time: \t" + returnJourney.getArrivalTime() + "\nTotal Passenger: \t" + returnJourney.getSeatCount() + "\nSeat List: \t" + returnSeatDetails + "\nBase Fare: \t" + returnAmount + "\nGST: \t" + returnGst + "\nSurcharge: \t" + returnJourney.getSurcharge() + "\nTotal Amount: \t" + (returnBaseFare + returnJourney.getSurcharge()) + "\n\nTotal Payable Amount : \t" + (payableTotal + convenienceFee);
                            }
                        }
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            // Onward and return summaries are shown together in a single dialog.
                            // The dialog cannot be dismissed without choosing a button.
                            builder.setMessage(
                                    value +
                                            "\n\n" +
                                            value2)
                                    .setCancelable(false)

                                    .setPositiveButton("Pay Now",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    // The dialog closes before the network check. With
                                                    // no connection the user sees a message, and nothing
                                                    // is blocked or shown as loading.
                                                    dialog.cancel();
                                                    if (!networkChecker.isOnline()) {
                                                        utils.DialogUtils.showMessage(PaymentSelectionActivityV2.this, "Check your network connection !");
                                                        return;
                                                    }
                                                    // Both block ids are cleared before blocking. The
                                                    // BlockSeatV2 branch then treats null as "not
                                                    // answered yet" and cannot read an id left over from
                                                    // an earlier attempt.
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
                                                    // Each leg is blocked only when it has a block key.
                                                    // A round trip starts two independent BlockSeatV2
                                                    // tasks, and their responses may come back in either
                                                    // order. Both requests carry the combined
                                                    // payableTotal, not the per-leg amount.
                                                    if (onwardJourney.getBlockKey() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, onwardJourney.getReferenceNumber(), nameInput.getText().toString(), "0", seatDetails, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardJourney.getServiceId(), payableTotal, onwardJourney.getSeatCount()));
                                                    }
                                                    if (returnJourney.getBlockKey() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, returnJourney.getReferenceNumber(), nameInput.getText().toString(), "0", returnSeatDetails, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), returnJourney.getServiceId(), payableTotal, returnJourney.getSeatCount()));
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
                                                    // Cancelling clears bookingConfirmed. A later coupon
                                                    // response then will not reopen this summary on its
                                                    // own.
                                                    bookingConfirmed = 0;
                                                }
                                            });
                            AlertDialog alert11 = builder.create();
                            alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            alert11.show();
                        } catch (Exception k) {

                            k.printStackTrace();
                        }
                    } else {
                        boolean surchargeEnabled = bookingSession.getSurchargeFlag().equals("1");
                        String value;
                        // One way with a discount shows the base fare as grossAmount + baseFare,
                        // that is fare plus discount, followed by a separate discount line.
                        if (baseFare > 0) {
                            if (!surchargeEnabled || !(onwardJourney.getSurcharge() > 0)) {
                                value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + (grossAmount + baseFare) + "\nGST: \t" + netTotal + "\nTotal Discount Amount: \t" + baseFare + "\nTotal Amount: \t" + payableTotal;
                            } else {
                                value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + (grossAmount + baseFare) + "\nGST: \t" + netTotal + "\nSurcharge: \t" + onwardJourney.getSurcharge() + "\nTotal Discount Amount: \t" + baseFare + "\nTotal Amount: \t" + (payableTotal + onwardJourney.getSurcharge());
                            }
                        } else if (!surchargeEnabled || !(onwardJourney.getSurcharge() > 0)) {
                            value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + grossAmount + "\nGST: \t" + netTotal + "\nTotal Amount: \t" + payableTotal;
                        } else {
                            value = "\t*Onward Journey*\n\n" + bookingSession.getFromCityName() + " To " + bookingSession.getToCityName() + "\nJourney Date: \t" + bookingSession.getJourneyDate() + "\nDeparture Time: \t" + onwardJourney.getDepartureTime() + "\nArrival Time: \t" + onwardJourney.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourney.getSeatCount() + "\nSeat List: \t" + seatDetails + "\nBase Fare: \t" + grossAmount + "\nGST: \t" + netTotal + "\nSurcharge: \t" + onwardJourney.getSurcharge() + "\nTotal Amount: \t" + (payableTotal + onwardJourney.getSurcharge());
                        }
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                            builder.setMessage(
                                    value)
                                    .setCancelable(false)

                                    .setPositiveButton("Pay Now",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    if (!networkChecker.isOnline()) {
                                                        utils.DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.checkyournetConnction));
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
                                                    if (onwardJourney.getBlockKey() != null) {
                                                        PaymentApiTask BlockSeat = new PaymentApiTask();
                                                        // One way blocks only the onward seats. The
                                                        // BlockSeatV2 branch then follows its one-way path.
                                                        BlockSeat.execute("BlockSeatV2",
                                                                requestBuilder.buildBlockSeatRequest(companyId, onwardJourney.getReferenceNumber(), nameInput.getText().toString(), "0", seatDetails, emailInput.getText().toString(),
                                                                        mobileInput.getText().toString(), onwardJourney.getServiceId(), payableTotal, onwardJourney.getSeatCount()));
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
                                                    bookingConfirmed = 0;
                                                }
                                            });
                            AlertDialog alert11 = builder.create();
                            alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            alert11.show();
                        } catch (Exception k) {

                            k.printStackTrace();
                        }
                    }
                }
            } else if (action.equals("BlockSeatV2")) {
                // The block response is parsed before anything else reads the block ids and
                // status. The dialog is closed on every path.
                parseBlockStatus(result, "ITSBlockSeatV2");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // A null status text means the response gave nothing usable, and no dialog or
                // order follows.
                if (blockStatusText != null) {
                    passengerName = nameInput.getText().toString();
                    bookingPhone = mobileInput.getText().toString();
                    String value2 = "";
                    if (bookingSession.getContactNumber().equals("")) {
                        value2 = mobileInput.getText().toString();
                    } else {
                        value2 = bookingSession.getContactNumber();
                    }
                    contactPhone = value2;
                    email = emailInput.getText().toString();
                    if (bookingSession.getTripType() == 2) {
                        Button btnPositive;
                        View.OnClickListener okListener;
                        // A failed onward block is an onward id of "0" arriving while no return id
                        // is set yet. Only this case shows the block message at once. It also
                        // clears bookingConfirmed so the summary is not offered again
                        // automatically.
                        if (blockStatus1 != null && blockStatus1.length() > 0 && blockId1 != null && blockId1.length() > 0 && blockId1.equals("0") && blockId2 == null) {
                            bookingConfirmed = 0;
                            // The condition above already guarantees "0". The status text is
                            // replaced with the onward status for display.
                            if (blockId1.equals("0")) {
                                blockStatusText = blockStatus1;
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
                        } else {
                            // The round trip waits here for the second block response. If the
                            // return status or id is still null or empty, or the onward id is "0",
                            // it returns silently. The dialog is left for a later BlockSeatV2
                            // response.
                            if (blockStatus2 == null || blockStatus2.length() <= 0 || blockId2 == null || blockId2.length() <= 0 || blockId1.equals("0")) {
                                return;
                            }
                            // By this point blockId1 is known not to be "0", so this reduces to
                            // the return block id not being "0". It places the order only when
                            // both journeys hold a block. A return id of "0" falls through to the
                            // failure dialog below.
                            if (!blockId2.equals("0") || blockId1.equals("0")) {
                                // Both journeys are blocked: place the order
                                if (blockCallCount == 2) {
                                    // With a card payment pending, the order is not inserted here.
                                    // Control passes to launchRoundTripBooking instead.
                                    if (cardPayPending) {
                                        PaymentSelectionActivityV2.launchRoundTripBooking(PaymentSelectionActivityV2.this);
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
                                            companyId, couponCodeText3, passengerCount,
                                            emailInput.getText().toString(), mobileInput.getText().toString(), nameInput.getText().toString(), payableTotal, baseFare,
                                            mobileInput.getText().toString(), String.valueOf(convenienceFee), couponCode2,
                                            onwardJourney.getOperatorId(), onwardJourney.getOperatorName().replaceAll("&", "&amp;"), grossAmount, onwardDiscountCode,
                                            onwardJourney.getBusTypeId(), onwardJourney.getBusTypeName().replaceAll("&", "&amp;"), onwardJourney.getDepartureTime(),
                                            cashTotal, onwardPassengerData, onwardJourney.getBoardingPointId(), onwardJourney.getBoardingPointName().replaceAll("&", "&amp;"), onwardJourney.getBoardingTime(),
                                            bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardDiscountOffer,
                                            onwardJourney.getDroppingPointId(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                            onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, discountAmount, onwardDropId,
                                            onwardJourney.getServiceId(), onwardJourney.getDroppingPointName().replaceAll("&", "&amp;"), onwardJourney.getDroppingTime(), onwardJourney.getReferenceNumber(), onwardDiscountRemark,
                                            onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(),
                                            onwardGstAmount, onwardSurcharge, onwardJourney.getFareDetails(),
                                            onwardBusTypeName, onwardJourney.getBlockKey(), seatDetails, netTotal, onwardDiscountType, onwardCardType,
                                            couponCodeText2,
                                            bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(),
                                            onwardJourney.getSeatCount(), Double.parseDouble(onwardJourney.getSeaterFare()), onwardJourney.getSeaterCount(),
                                            Double.parseDouble(onwardJourney.getSleeperFare()), onwardJourney.getSleeperCount(),
                                            Double.parseDouble(onwardJourney.getSemiSleeperFare()), onwardJourney.getSemiSleeperCount(),
                                            authCode, authToken, returnAges,
                                            returnJourney.getOperatorId(), returnJourney.getOperatorName().replaceAll("&", "&amp;"), returnAmount, returnDiscountCode,
                                            returnJourney.getBusTypeId(), returnJourney.getBusTypeName().replaceAll("&", "&amp;"), returnJourney.getDepartureTime(),
                                            cashback, returnBoarding, returnJourney.getBoardingPointId(), returnJourney.getBoardingPointName().replaceAll("&", "&amp;"), returnJourney.getBoardingTime(),
                                            bookingSession.getToCityId(), bookingSession.getToCityName(), returnDiscountOffer,
                                            returnJourney.getDroppingPointId(), returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0],
                                            returnJourney.getRouteName().replaceAll("&", "&amp;"), returnBaseFare2, returnBaseFare, insuranceInfo,
                                            returnJourney.getServiceId(), returnJourney.getDroppingPointName().replaceAll("&", "&amp;"), returnJourney.getDroppingTime(), returnJourney.getReferenceNumber(), returnDiscountRemark,
                                            returnJourney.getRouteId(), returnJourney.getRouteTime(), returnJourney.getRouteTimeId(),
                                            returnGstAmount, returnSurcharge, returnJourney.getFareDetails(),
                                            returnBusTypeName, returnJourney.getBlockKey(), returnSeatDetails, returnGst, returnDiscountType, cardType,
                                            expiryDate,
                                            bookingSession.getToCityName() + " To " + bookingSession.getFromCityName(),
                                            String.valueOf(returnJourney.getSurcharge()),
                                            bookingSession.getFromCityId(), bookingSession.getFromCityName(), returnJourney.getSeatCount(), Double.parseDouble(returnJourney.getSeaterFare()),
                                            returnJourney.getSeaterCount(), Double.parseDouble(returnJourney.getSleeperFare()), returnJourney.getSleeperCount(),
                                            Double.parseDouble(returnJourney.getSemiSleeperFare()), returnJourney.getSemiSleeperCount(),
                                            ccAuthCode, ccAuthToken));
                                }
                                // This return also covers blockCallCount values other than 2. The
                                // next block response is handled again from the top.
                                return;
                            }
                            // A return block id of "0" is a failed return block. The return status
                            // replaces the text and the block message is shown.
                            bookingConfirmed = 0;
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
                        // Both round-trip dialogs share this OK handler wiring. They are shown
                        // after the branch.
                        btnPositive.setOnClickListener(okListener);
                    } else {

                        // One way with an empty status or block id ends here silently: no order
                        // and no dialog.
                        if (blockStatus1 == null || blockStatus1.length() <= 0 || blockId1 == null || blockId1.length() <= 0) {
                            return;
                        }
                        // Any non-"0" onward block id counts as a successful block. Only "0" means
                        // failure.
                        if (!blockId1.equals("0")) {
                            // With a card payment pending, the order insert is skipped and
                            // launchOneWayBooking takes over.
                            if (cardPayPending) {
                                PaymentSelectionActivityV2.launchOneWayBooking(PaymentSelectionActivityV2.this);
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
                            PaymentDetailsTask.execute("Insert_Order", requestBuilder.buildInsertOrderRequest(
                                    companyId, couponCodeText3, passengerCount,
                                    emailInput.getText().toString(), mobileInput.getText().toString(), nameInput.getText().toString(), payableTotal, baseFare,
                                    mobileInput.getText().toString(), String.valueOf(convenienceFee), couponCode2,
                                    onwardJourney.getOperatorId(), onwardJourney.getOperatorName().replaceAll("&", "&amp;"), grossAmount, onwardDiscountCode,
                                    onwardJourney.getBusTypeId(), onwardJourney.getBusTypeName().replaceAll("&", "&amp;"), onwardJourney.getDepartureTime(),
                                    baseFare, onwardPassengerData, onwardJourney.getBoardingPointId(), onwardJourney.getBoardingPointName().replaceAll("&", "&amp;"), onwardJourney.getBoardingTime(),
                                    bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardDiscountOffer,
                                    onwardJourney.getDroppingPointId(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                    onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, discountAmount, onwardDropId,
                                    onwardJourney.getServiceId(), onwardJourney.getDroppingPointName().replaceAll("&", "&amp;"), onwardJourney.getDroppingTime(), onwardJourney.getReferenceNumber(), onwardDiscountRemark,
                                    onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(),
                                    onwardGstAmount, onwardSurcharge, onwardJourney.getFareDetails(),
                                    onwardBusTypeName, onwardJourney.getBlockKey(), seatDetails, netTotal, onwardDiscountType, onwardCardType,
                                    couponCodeText2, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getSurcharge()),
                                    bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getSeatCount(), Double.parseDouble(onwardJourney.getSeaterFare()),
                                    onwardJourney.getSeaterCount(), Double.parseDouble(onwardJourney.getSleeperFare()), onwardJourney.getSleeperCount(),
                                    Double.parseDouble(onwardJourney.getSemiSleeperFare()), onwardJourney.getSemiSleeperCount(),
                                    authCode, authToken));
                            // Returns before the shared dialog show below, so the success path
                            // shows no block dialog.
                            return;
                        }
                        // A block id of "0" shows the onward block message. bookingConfirmed is
                        // cleared so the summary is not re-offered automatically.
                        bookingConfirmed = 0;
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
                        // This only acts if the new dialog is already showing. It is shown
                        // afterwards by the shared code below.
                        try {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    // Every failure path that reaches this point has just assigned exitDialog, so
                    // the shared show always has a dialog to display.
                    exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    exitDialog.show();
                }
            } else if (action.equals("Insert_Order")) {

                // The order response is parsed before the progress dialog is dismissed. The order
                // id, gateway URL and alert message read below come from it.
                parseFareDetails(result, "Insert_Order");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                // A null, empty or "0" order id means the order was not created. The parsed alert
                // message is shown and bookingConfirmed is cleared.
                if (ecommerceOrderId == null || ecommerceOrderId.equals("0") || ecommerceOrderId.length() <= 0) {
                    bookingConfirmed = 0;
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

                    AlertDialog alert11 = builder.create();
                    alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert11.show();
                } else if (pgUrlText == null || pgUrlText.length() <= 0) {
                    bookingConfirmed = 0;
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

                    AlertDialog alert11 = builder.create();
                    alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert11.show();
                } else {
                    try {
                        // The login request is started in the background when the user is not
                        // logged in. Its result does not gate the launch of the payment screen.
                        if (!bookingSession.isLoggedIn()) {
                            PaymentApiTask MyBookingLogin = new PaymentApiTask();
                            MyBookingLogin.execute("MyBookingLogin", requestBuilder.buildLoginRequest(companyId, emailInput.getText().toString().trim(), loginToken));
                        }
                        // The order id gets the "|85" suffix and is hashed with md5Hex. The hash
                        // is passed to the payment screen as ORDER_ID, with the plain id passed
                        // separately.
                        String nameToSend = ecommerceOrderId + "|85";

                        String md5code = md5Hex(nameToSend);

                        // The passenger's name, mobile and email are stored before leaving, so
                        // they are kept after this screen.
                        bookingSession.savePassenger(false, nameInput.getText().toString(), mobileInput.getText().toString(), emailInput.getText().toString());

                        // The static boarding and dropping selections are reset to the first entry
                        // before moving to payment.
                        DroppingBoardingSelectionActivity.selectedDroppingIndex = 0;
                        DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                        Intent intent = new Intent(getApplicationContext(), PayCCAvenueActivity.class);
                        intent.putExtra("RedirectURL", pgUrlText);
                        intent.putExtra("ORDER_ID", md5code);
                        intent.putExtra("EcommerceOrderId", ecommerceOrderId);
                        // The trip type selects the extras. Type 2 adds the return leg's amount,
                        // seats, product, category and SKU. All amounts are passed as strings.
                        intent.putExtra("IsReturnTrip", bookingSession.getTripType());
                        if (bookingSession.getTripType() == 2) {
                            intent.putExtra("OnwardTotalPayableAmount", String.valueOf(discountAmount));
                            intent.putExtra("OnwardTotalSeat", onwardJourney.getSeatCount());
                            intent.putExtra("OnwardProduct", onwardJourney.getFromName() + " To " + onwardJourney.getToName());
                            intent.putExtra("OnwardCategory", String.valueOf(onwardJourney.getBusTypeId()));
                            intent.putExtra("OnwardProductSKU", onwardJourney.getRouteId() + " - " + onwardJourney.getRouteTimeId());

                            intent.putExtra("ReturnTotalPayableAmount", String.valueOf(returnBaseFare));
                            intent.putExtra("ReturnTotalSeat", returnJourney.getSeatCount());
                            intent.putExtra("ReturnProduct", returnJourney.getFromName() + " To " + returnJourney.getToName());
                            intent.putExtra("ReturnCategory", String.valueOf(returnJourney.getBusTypeId()));
                            intent.putExtra("ReturnProductSKU", returnJourney.getRouteId() + " - " + returnJourney.getRouteTimeId());
                        } else {
                            intent.putExtra("OnwardTotalPayableAmount", String.valueOf(discountAmount));
                            intent.putExtra("OnwardTotalSeat", onwardJourney.getSeatCount());
                            intent.putExtra("OnwardProduct", onwardJourney.getFromName() + " To " + onwardJourney.getToName());
                            intent.putExtra("OnwardCategory", String.valueOf(onwardJourney.getBusTypeId()));
                            intent.putExtra("OnwardProductSKU", onwardJourney.getRouteId() + " - " + onwardJourney.getRouteTimeId());
                        }
                        startActivity(intent);
                        utils.ActivityTransitions.slideIn(PaymentSelectionActivityV2.this);
                    } catch (Exception e) {
                        // Ignore
                    }

                }

            } else if (action.equals("Insert_ConfirmPassBooking")) {

                // There is no null check before this dismiss. A missing dialog raises an exception
                // that the catch swallows.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                // Success requires status 1 and a non-empty order number. Only then does the
                // payment screen open and this activity finish.
                parseOrderResponse(result, "Insert_Order_Card");
                if (orderStatusCode == 1 && orderNoResponse != null && orderNoResponse.length() > 0) {
                    // The order number is hashed the same way as in Insert_Order: suffixed "|85",
                    // then passed through md5Hex.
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                    builder.setTitle("Booking");
                    if (confirmMessage != null && confirmMessage.length() > 0) {
                        builder.setMessage(cardErrorMessage);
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
                    AlertDialog alert11 = builder.create();
                    alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alert11.show();
                }
            } else if (action.equals("GetCardCustomerResendOTP")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                // The resend result is always shown as a toast. It reads "null" if the parser set
                // no message.
                parseStatusMessage(result, "ResendOTP");
                Toast.makeText(PaymentSelectionActivityV2.this, "" + resendOtpMessage, Toast.LENGTH_LONG).show();
            } else if (action.equals("B2C_CheckValidConfirmPass")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                parseCardResponse(result, "CheckValidConfirmPass");
                // A confirmStatus of 0 rejects the card. The parsed error is shown when present,
                // otherwise a generic invalid-card message. Any other status moves focus to the
                // OTP field and turns the back button into resend OTP.
                if (confirmStatus == 0) {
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
                    backButton.setText(getString(R.string.resend_otp));
                    backButton.setEnabled(true);
                }
            } else if (action.equals("B2C_ConfirmPassBookingV2")) {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                parseOrderResponse(result, "ConfirmPassBooking");
                // Same success rule as Insert_ConfirmPassBooking. On failure, a toast shows the
                // parsed message or a generic retry text.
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

                // The customer details and the status are parsed from the same login response.
                parseCustomerDetails(result, "LoginDetails");
                parseStatusResponse(result, "StatusMessage");
                // The session is stored as registered and logged in only when the status is "1"
                // and the customer id is positive. Otherwise the session is left unchanged.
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
