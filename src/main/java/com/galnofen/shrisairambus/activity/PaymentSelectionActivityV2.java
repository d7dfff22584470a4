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
import model.BookingSession;
import model.OnwardJourney;
import model.ReturnJourney;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import app.net.SoapRequestBuilder;
import soap.XmlParser;
import util.NetworkChecker;

public class PaymentSelectionActivityV2 extends BaseActivity {
    private Dialog dialog;
    public String bookingTime;
    private int paymentMode;
    public String cardHolderName;
    public String discountCode;
    private NetworkChecker networkChecker;
    public double baseFare;
    private String cardType;
    private String couponCode;
    private String expiryDate;
    private double convenienceFee;
    private BookingSession bookingSession;
    private String couponMessage;
    private String couponCodeText2;
    private OnwardJourney onwardJourney;
    private String boardingTime;
    private String enteredOtp;
    private ReturnJourney returnJourney;
    private int onwardSeatCount;
    private String expectedOtp;
    private double totalAmount;
    private int returnSeatCount;
    private String[] onwardDateParts;
    private int totalSeatCount;
    private String[] returnDateParts;
    private String onwardSeatNames;
    private Button verifyOtpButton;
    private String journeyType;
    private String returnSeatNames;
    private String confirmMessage;
    private String bookingType;
    private TextView totalAmountText;
    private String passengerDetails;
    private int orderStatusCode;
    private String passengerName;
    private TextView balanceAmountText;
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
    private double discountAmount;
    private String paymentMethod;
    private String ccAvenueStatusMessage;
    private double returnBaseFare;
    private String statusMessage;
    private ArrayAdapter<String> genderAdapter;
    private String elecashOrderId;
    private double payableTotal;
    private int paymentType;
    private ArrayAdapter<String> returnGenderAdapter;
    private String elecashToken;
    private double onwardTotal;
    private String onwardBoardingPoint;
    private LinearLayout.LayoutParams matchParentParams;
    private String elecashStatus;
    private double returnTotal;
    private String returnBoardingPoint;
    private LinearLayout.LayoutParams wrapContentParams;
    private double discountTotal;
    private String onwardPassengerData;
    private LinearLayout.LayoutParams rowParams;
    private String balanceText;
    private double onwardFare;
    private String returnBoarding;
    private LinearLayout.LayoutParams fieldParams;
    private int otpAttempts;
    private double returnBaseFare2;
    private String cardHolder;
    private int passengerCount;
    private String returnCardType;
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
    private String seatList;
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
    public double grossAmount;
    private LinearLayout[] returnPassengerRows;
    private TextView netAmountText;
    public double netTotal;
    private LinearLayout[] returnPassengerDetailRows;
    private List<String> idProofTypes;
    private TextView payableAmountText;
    public double onwardSurcharge;
    private EditText[] returnPassengerNameInputs;
    private List<String> idProofCodes;
    private ProgressDialog progressDialog;
    public String onwardDiscountCode;
    private EditText[] returnPassengerAgeInputs;
    private Bundle extras;
    public String onwardDiscountType;
    private EditText[] returnPassengerMobileInputs;
    private String onwardJourneyDate;
    public String bookingReference;
    private Spinner[] returnGenderSpinners;
    private String returnJourneyDate;
    public double returnAmount;
    private Spinner[] returnIdProofSpinners;
    private EditText couponInput;
    public double returnGstAmount;
    private EditText[] returnIdProofInputs;
    private Button walletButton;
    public double onwardGstAmount;
    private TextView onwardSummaryText;
    private TextView couponStatusText;
    public double returnGst;
    private TextView returnSummaryText;
    private Button resendOtpButton;
    public double returnConvenience;
    private TextView grandTotalText;
    private BaseActivity baseActivity = new BaseActivity();
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final XmlParser xmlParser = new XmlParser();
    private String couponStatus = "";
    private String couponCode3 = "";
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
    private String couponCode2 = "";
    private String returnAges = "";
    private String onwardDropId = "";
    private String insuranceInfo = "";
    private final String[] genderOptions = {"Male", "Female"};
    private int passengerIndex = 0;
    private final Context context = this;
    // Allows only letters, digits and spaces
    private final InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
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
                if (!Pattern.compile("[1234567890]").matcher(String.valueOf(source.charAt(start))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    private int selectedOnwardIndex = 0;
    private int selectedReturnIndex = 0;
    private String onwardBusTypeName = "";
    private String returnBusTypeName = "";
    private String cardNumber = "";
    private int confirmStatus = 0;
    private String cardErrorMessage = "";
    private String elecashMessage = "";
    private String cardCvv = "";
    private boolean isRoundTrip = false;
    private String authCode = "";
    private String authToken = "";
    private String ccAuthCode = "";
    private String ccAuthToken = "";
    private int pollCount = 0;

    private void submitSingleBooking() {
        cardCvv = cardNumberInput.getText().toString();
        passengerName = nameInput.getText().toString() + nameInput.getText().toString();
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
        new BookingSubmitTask().execute("Insert_ConfirmPassBooking", requestBuilder.buildInsertConfirmPassBookingEnvelope(bookingSession.getUserId(), couponCode3, passengerCount, emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(), payableTotal, baseFare, mobileInput.getText().toString().trim(), String.valueOf(convenienceFee), couponCode2, onwardJourney.getArrangementId(), onwardJourney.getArrangementName(), grossAmount, onwardDiscountCode, onwardJourney.getBusType(), onwardJourney.getBusTypeName(), onwardJourney.getCityTime(), baseFare, onwardPassengerData, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(), bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardBoardingPoint, onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, discountAmount, onwardDropId, onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), bookingReference, onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(), onwardGstAmount, onwardSurcharge, onwardJourney.getSeatFares(), onwardBusTypeName, onwardJourney.getSeats(), cardHolder, netTotal, onwardDiscountType, boardingTime, couponCodeText2, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()), onwardJourney.getTotalSeaters(), Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(), Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(), String.valueOf(grossAmount), String.valueOf(onwardSurcharge), String.valueOf(netTotal), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(onwardJourney.getTotalPay()), "", "", "0", authCode, authToken));
    }

    private void submitRoundTripBooking() {
        cardCvv = cardNumberInput.getText().toString();
        passengerName = nameInput.getText().toString() + nameInput.getText().toString();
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
        if (!(payableTotal > Double.parseDouble(balanceText))) {
            String.valueOf(payableTotal);
            String.valueOf(Double.parseDouble(balanceText) - payableTotal);
        }
        new BookingSubmitTask().execute("Insert_ConfirmPassBooking", requestBuilder.buildInsertConfirmPassBookingTwoEnvelope(bookingSession.getUserId(), couponCode3, passengerCount, emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(), payableTotal, baseFare, mobileInput.getText().toString().trim(), String.valueOf(convenienceFee), couponCode2, onwardJourney.getArrangementId(), onwardJourney.getArrangementName(), grossAmount, onwardDiscountCode, onwardJourney.getBusType(), onwardJourney.getBusTypeName(), onwardJourney.getCityTime(), baseFare, onwardPassengerData, onwardJourney.getDropId(), onwardJourney.getDropName().replaceAll("&", "&amp;"), onwardJourney.getDropTime(), bookingSession.getFromCityId(), bookingSession.getFromCityName(), onwardBoardingPoint, onwardJourney.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourney.getRouteName().replaceAll("&", "&amp;"), onwardFare, discountAmount, onwardDropId, onwardJourney.getPickupId(), onwardJourney.getPickupName().replaceAll("&", "&amp;"), onwardJourney.getPickupTime(), onwardJourney.getReferenceNumber(), bookingReference, onwardJourney.getRouteId(), onwardJourney.getRouteTime(), onwardJourney.getRouteTimeId(), onwardGstAmount, onwardSurcharge, onwardJourney.getSeatFares(), onwardBusTypeName, onwardJourney.getSeats(), cardHolder, netTotal, onwardDiscountType, boardingTime, couponCodeText2, bookingSession.getFromCityName() + " To " + bookingSession.getToCityName(), String.valueOf(onwardJourney.getTotalSurcharge()), bookingSession.getToCityId(), bookingSession.getToCityName(), onwardJourney.getTotalSeat(), Double.parseDouble(onwardJourney.getTotalSeaterAmt()), onwardJourney.getTotalSeaters(), Double.parseDouble(onwardJourney.getTotalSemisleeperAmt()), onwardJourney.getTotalSemisleepers(), Double.parseDouble(onwardJourney.getTotalSleeperAmt()), onwardJourney.getTotalSleepers(), String.valueOf(grossAmount), String.valueOf(onwardSurcharge), String.valueOf(netTotal), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(onwardJourney.getTotalPay()), "", "", "0", authCode, authToken, returnAges, returnJourney.getArrangementId(), returnJourney.getArrangementName(), returnAmount, bookingTime, returnJourney.getBusType(), returnJourney.getBusTypeName(), returnJourney.getCityTime(), baseFare, returnBoarding, returnJourney.getDropId(), returnJourney.getDropName().replaceAll("&", "&amp;"), returnJourney.getDropTime(), bookingSession.getFromCityId(), bookingSession.getFromCityName(), returnBoardingPoint, returnJourney.getIsIncludeTax(), returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0], returnJourney.getRouteName().replaceAll("&", "&amp;"), returnBaseFare2, returnBaseFare, insuranceInfo, returnJourney.getPickupId(), returnJourney.getPickupName().replaceAll("&", "&amp;"), returnJourney.getPickupTime(), returnJourney.getReferenceNumber(), discountCode, returnJourney.getRouteId(), returnJourney.getRouteTime(), returnJourney.getRouteTimeId(), returnGstAmount, returnConvenience, returnJourney.getSeatFares(), returnBusTypeName, returnJourney.getSeats(), returnCardType, returnGst, cardHolderName, cardType, expiryDate, bookingSession.getToCityName() + " To " + bookingSession.getFromCityName(), String.valueOf(returnJourney.getTotalSurcharge()), bookingSession.getFromCityId(), bookingSession.getFromCityName(), returnJourney.getTotalSeat(), Double.parseDouble(returnJourney.getTotalSeaterAmt()), returnJourney.getTotalSeaters(), Double.parseDouble(returnJourney.getTotalSemisleeperAmt()), returnJourney.getTotalSemisleepers(), Double.parseDouble(returnJourney.getTotalSleeperAmt()), returnJourney.getTotalSleepers(), String.valueOf(returnAmount), String.valueOf(returnConvenience), String.valueOf(returnGst), String.valueOf(payableTotal), balanceText, "1", "123", "1", String.valueOf(payableTotal), String.valueOf(payableTotal), bookingSession.getPassWalletId(), cardNumberInput.getText().toString(), "0", "0", "0", "0", String.valueOf(payableTotal), String.valueOf(returnJourney.getTotalPay()), "", "", "0", ccAuthCode, ccAuthToken));
    }

    public void parseCardResponse(String payload, String wrapperTag) {
        Document doc = xmlParser.parseXml(payload);
        NodeList rows = doc.getElementsByTagName(wrapperTag);
        for (int idx = 0; idx <= rows.getLength(); idx++) {
            Element row = (Element) rows.item(idx);
            try {
                cardNumber = row.getElementsByTagName("CardNo").item(0).getTextContent();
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
                confirmStatus = Integer.parseInt(row.getElementsByTagName("IsValid").item(0).getTextContent());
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
                balanceText = row.getElementsByTagName("CCM_Balance").item(0).getTextContent();
            } catch (Exception ignored) {
            }
        }
    }
}
