package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import base.BaseActivity;
import com.galnofen.shrisairambus.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BookingPrefs;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;
import utils.ActivityTransitions;
import utils.CrashHandler;
import utils.DialogUtils;
import utils.NetworkChecker;

public class PaymentSelectionActivityV2 extends BaseActivity {
    private static final String ACTION_APPLY_COUPON = "ApplyDiscountCoupon";
    private static final String ACTION_RESEND_OTP = "GetCardCustomerResendOTP";
    private static final String ACTION_CONFIRM_PAYMENT = "B2C_CheckValidConfirmPass";

    private Dialog exitDialog;
    private int tripType;
    private NetworkChecker networkChecker;
    private String returnSeaters;
    private String returnSeaterAmt;
    private double convenienceFee;
    private PreferenceStore bookingSession;
    private String couponCode;
    private String onwardSeaterAmt;
    private BookingPrefs onwardJourney;
    private String onwardSeaters;
    private String cardCustomerId;
    private ReturnBookingPrefs returnJourney;
    private int onwardTravelId;
    private String expectedOtp;
    private double totalAmount;
    private int returnTravelId;
    private String[] onwardDateParts;
    private int companyId;
    private String[] returnDateParts;
    private String onwardDateDisplay;
    private Button discardCardButton;
    private String returnDateDisplay;
    private TextView serviceTaxLabel;
    private String passengerName;
    private TextView serviceTaxValue;
    private String email;
    private int cardStatus;
    private String phoneNumber;
    private String cardMobile;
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
    private ArrayAdapter<String> genderAdapter;
    private String cardAddress1;
    private double payableTotal;
    private int returnTrip;
    private ArrayAdapter<String> documentAdapter;
    private String cardAddress2;
    private String onwardSeatDetailsCompact;
    private LinearLayout.LayoutParams nameFieldParams;
    private String cardExpiry;
    private double combinedBaseFare;
    private String returnSeatDetailsCompact;
    private LinearLayout.LayoutParams ageFieldParams;
    private String onwardSeatDetails;
    private LinearLayout.LayoutParams spinnerParams;
    private double onwardFare;
    private String returnSeatDetails;
    private LinearLayout.LayoutParams seatFieldParams;
    private int cardFlowState;
    private double returnFare;
    private String onwardSeatGenders;
    private int passengerCount;
    private String returnSeatGenders;
    private Button redeemCardButton;
    private LinearLayout surchargeLayout;
    private Button generateOtpButton;
    private Button viewInfoButton;
    private double[] discountAmounts;
    private TextView surchargeAmountText;
    private Button bookCardButton;
    private Button payNowButton;
    private LinearLayout cardNumberContainer;
    private Button cancelButton;
    private LinearLayout cardDetailContainer;
    private Button discardReturnButton;
    private LinearLayout[] onwardPassengerRows;
    private EditText cardNumberInput;
    private EditText nameInput;
    private double[] baseFares;
    private LinearLayout[] onwardIdRows;
    private EditText otpInput;
    private EditText mobileInput;
    private EditText[] onwardNameInputs;
    private EditText emailInput;
    private EditText[] onwardIdNumberInputs;
    private CheckBox termsCheckBox;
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
    private LinearLayout[] returnPassengerRows;
    private TextView ticketAmountLabel;
    private LinearLayout[] returnIdRows;
    private List<String> documentNames;
    private TextView discountAmountLabel;
    private EditText[] returnNameInputs;
    private List<String> documentIds;
    private ProgressDialog progressDialog;
    public String paymentMode;
    private EditText[] returnIdNumberInputs;
    private Bundle extras;
    private EditText[] returnAgeInputs;
    private Spinner[] returnGenderSpinners;
    public double paymentAmount;
    private Spinner[] returnIdTypeSpinners;
    private EditText couponInput;
    private EditText[] returnSeatInputs;
    private Button redeemCodeButton;
    private TextView passengerDetailHeader;
    private TextView couponCodeLabel;
    private TextView onwardPassengerHeader;
    private Button redeemButton;
    private TextView returnPassengerHeader;
    private BaseActivity headerViews = new BaseActivity();
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient serviceClient = new WebServiceClient();
    private String bookingPhone = "";
    private String defaultCouponCode = "";
    private String onwardFareSummary = "";
    private String returnFareSummary = "";
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    private String onwardAges = "";
    private String returnAges = "";
    private String onwardNames = "";
    private String returnNames = "";
    private final String[] genderOptions = {"Male", "Female"};
    private int passengerDetailMode = 0;
    private final Context context = this;
    private int payRequested = 0;
    private int couponRequested = 0;
    private String onwardGenders = "";
    private String returnGenders = "";
    private String verifiedCardNumber = "";
    private int cardVerified = 0;
    private String cardErrorMessage = "";
    private String cardNumber = "";
    private boolean cardPayPending = false;
    private String onwardIdTypes = "";
    private String onwardIdNumbers = "";
    private String returnIdTypes = "";
    private String returnIdNumbers = "";
    private int idProofMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_payment_selection_v, contentContainer, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                "PaymentSelectionActivityV2"));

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

        headerViews.titleText = (TextView) findViewById(R.id.txtTitle);
        headerViews.titleText.setText(getString(R.string.paymentselectionTitle));
        bookingSession = new PreferenceStore(this);
        configFlags = bookingSession.getActivityPrefsSummary().split(",");

        // Flag 13 enables per-passenger detail rows, flag 18 selects the ID proof mode.
        if (configFlags != null && configFlags.length > 13 && configFlags[13].equals("1")) {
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

            documentNames = bookingSession.getDocumentNames();
            documentIds = bookingSession.getDocumentIds();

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
        nameFieldParams = new LinearLayout.LayoutParams(0, 120, 4.0f);
        ageFieldParams = new LinearLayout.LayoutParams(0, 120, 2.0f);
        spinnerParams = new LinearLayout.LayoutParams(0, 120, 3.0f);
        seatFieldParams = new LinearLayout.LayoutParams(0, 120, 2.0f);
        genderAdapter = new ArrayAdapter<String>(this,
                R.layout.item_genderspiner, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.autocomplete_items);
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

        if (bookingSession.getReturnTrip() == 2) {
            tripType = 2;
        } else {
            bookingSession.getReturnTrip();
            tripType = 1;
        }
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (configFlags[9].equals("1")) {
            cardNumberContainer.setVisibility(View.VISIBLE);
        } else {
            cardNumberContainer.setVisibility(View.GONE);
        }

        redeemCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailInput.getText().toString().trim();
                phoneNumber = mobileInput.getText().toString().trim();
                discardCardButton.setVisibility(View.VISIBLE);
                if (phoneNumber == null || phoneNumber.length() != 10) {
                    mobileInput.setError(getString(R.string.PleaseEnterValidMobileNumber));
                    return;
                }
                if (bookingPhone == null || bookingPhone.length() <= 0) {
                    bookingPhone = phoneNumber;
                }
                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    emailInput.setError(getString(R.string.PleaseEnterValidEmailAddress));
                    return;
                }

                otpInput.setVisibility(View.GONE);
                cardDetailContainer.setVisibility(View.VISIBLE);
                payNowButton.setEnabled(false);
                redeemCardButton.setVisibility(View.GONE);
                cardFlowState = 0;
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

                new PayDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ACTION_APPLY_COUPON,
                        requestBuilder.buildApplyCouponRequest(companyId, couponCode, emailInput.getText().toString(), onwardTravelId, returnTravelId, tripType, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber, bookingPhone, returnSeatCount, returnFare, "", "", onwardSeatDetails, returnSeatDetails, Double.valueOf(onwardSeaters), Double.valueOf(returnSeaters), onwardSeaterAmt, returnSeaterAmt)
                });
            }
        });

        discardCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardPayPending = false;
                redeemCardButton.setVisibility(View.VISIBLE);
                discardCardButton.setVisibility(View.GONE);
                email = emailInput.getText().toString().trim();
                phoneNumber = mobileInput.getText().toString().trim();
                if (phoneNumber == null || phoneNumber.length() != 10) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
                    return;
                }
                if (bookingPhone == null || bookingPhone.length() <= 0) {
                    bookingPhone = phoneNumber;
                }
                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    Toast.makeText(getApplicationContext(), R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
                    return;
                }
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
                submitEmailAndFetchCoupon();
            }
        });

        generateOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ErrorMsg = "";
                cardNumber = "";
                passengerName = "";
                if (generateOtpButton.getText().toString().equalsIgnoreCase(getString(R.string.resend_otp))) {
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
                    } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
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

                        new PayDataTask().execute(new String[]{ACTION_RESEND_OTP, requestBuilder.buildResendOtpRequest(String.valueOf(bookingSession.getUserId()), cardNumberInput.getText().toString().trim(), emailInput.getText().toString(), mobileInput.getText().toString())});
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
                } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    ErrorMsg = getString(R.string.PleaseEnterValidEmailAddress);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else if (mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                    if (cardNumberInput.getText().toString().trim().length() <= 0) {
                        ErrorMsg = getString(R.string.entervalidcardno);
                        cardNumberInput.setError(ErrorMsg);
                        return;
                    } else {
                        cardNumber = cardNumberInput.getText().toString();
                        passengerName = nameInput.getText().toString() + nameInput.getText().toString();
                        otpInput.setVisibility(View.VISIBLE);
                        payNowButton.setVisibility(View.GONE);
                        bookCardButton.setVisibility(View.VISIBLE);
                    }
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

                    new PayDataTask().execute(new String[]{ACTION_CONFIRM_PAYMENT, requestBuilder.buildConfirmPassRequest(String.valueOf(bookingSession.getUserId()), onwardReferenceNumber, cardNumber, passengerName, mobileInput.getText().toString(), emailInput.getText().toString(), onwardJourney.getTotalSeat(), onwardJourney.getSeatNames(), combinedBaseFare, payableTotal)});
                    return;
                } else {
                    ErrorMsg = getString(R.string.PleaseEnterValidMobileNumber);
                    Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        bookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ErrorMsg = "";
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
                } else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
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
                    if (cardVerified == 1) {
                        cardPayPending = true;
                        payNowButton.performClick();
                    }
                } else {
                    otpInput.setError(getString(R.string.validOTPno));
                }
            }
        });

        if (bookingSession.getReturnTrip() == 2) {
            discardReturnButton.setVisibility(View.VISIBLE);
            returnTrip = 2;
            onwardSeaters = String.valueOf(onwardJourney.getTotalSeaters());
            onwardSeaterAmt = String.valueOf(onwardJourney.getTotalSeaterAmt());
            returnSeaters = String.valueOf(returnJourney.getTotalSeaters());
            returnSeaterAmt = String.valueOf(returnJourney.getTotalSeaterAmt());
            onwardTravelId = onwardJourney.getTravelId();
            returnTravelId = returnJourney.getTravelId();
            onwardReferenceNumber = onwardJourney.getReferenceNumber();
            returnReferenceNumber = returnJourney.getReferenceNumber();
            payableTotal = Double.parseDouble(onwardJourney.getTotalPay()) + Double.parseDouble(returnJourney.getTotalPay());
            onwardSeatCount = onwardJourney.getTotalSeat();
            returnSeatCount = returnJourney.getTotalSeat();
            onwardTotalPay = Double.parseDouble(onwardJourney.getTotalPay());
            returnTotalPay = Double.parseDouble(returnJourney.getTotalPay());
            onwardFare = onwardTotalPay;
            returnFare = returnTotalPay;
            onwardDateParts = bookingSession.getOnwardJourneyDate().split("-");
            returnDateParts = bookingSession.getReturnJourneyDate().split("-");
            onwardDateDisplay = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
            returnDateDisplay = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];
            if (bookingSession.getSurcharge().equals("1")) {
                if (onwardJourney.getTotalSurcharge() > 0.0 && returnJourney.getTotalSurcharge() > 0.0) {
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
            combinedBaseFare = Double.parseDouble(onwardJourney.getTotalBaseFare()) + Double.parseDouble(returnJourney.getTotalBaseFare());
            onwardSeatDetailsCompact = onwardJourney.getSeatDetailsCompact();
            onwardSeatDetails = onwardJourney.getSeatDetails();
            returnSeatDetailsCompact = returnJourney.getSeatDetailsCompact();
            returnSeatDetails = returnJourney.getSeatDetails();
            if (passengerDetailMode == 1) {
                onwardPassengerHeader.setVisibility(View.VISIBLE);
                returnPassengerHeader.setVisibility(View.VISIBLE);
                passengerDetailHeader.setVisibility(View.VISIBLE);

                onwardPassengerContainer.setVisibility(View.VISIBLE);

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

                    String[] fields = rows[i].split(",");

                    onwardPassengerRows[i] = new LinearLayout(context);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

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
                    onwardNameInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(30)});

                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 26) {
                        onwardNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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

                    // age input
                    onwardAgeInputs[i] = new EditText(context);
                    onwardAgeInputs[i].setLayoutParams(ageFieldParams);
                    onwardAgeInputs[i].setHint("Age");
                    if (sdk >= 17) {
                        onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    onwardAgeInputs[i].setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
                    onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (sdk >= 26) {
                        onwardAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardAgeInputs[i]);

                    // gender spinner
                    onwardGenderSpinners[i] = new Spinner(context);
                    onwardGenderSpinners[i].setLayoutParams(spinnerParams);
                    onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(R.color.white));
                    if (sdk >= 17) {
                        onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardGenderSpinners[i].setGravity(Gravity.CENTER);
                    }
                    onwardGenderSpinners[i].setAdapter(genderAdapter);
                    onwardPassengerRows[i].addView(onwardGenderSpinners[i]);

                    if (idProofMode != 0) {

                        onwardIdRows[i].setBackgroundColor(getResources().getColor(R.color.white));

                        // ID type
                        onwardIdTypeSpinners[i] = new Spinner(context);
                        onwardIdTypeSpinners[i].setLayoutParams(spinnerParams);
                        onwardIdTypeSpinners[i].setBackgroundColor(getResources().getColor(R.color.white));

                        if (sdk >= 17) {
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

                        if (sdk >= 26) {
                            onwardIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }
                        if (sdk >= 17) {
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
                    onwardSeatInputs[i].setLayoutParams(seatFieldParams);
                    onwardSeatInputs[i].setText(fields[0]);
                    onwardSeatInputs[i].setFocusable(false);
                    onwardSeatInputs[i].setLongClickable(false);

                    if (sdk >= 26) {
                        onwardSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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

                // Return journey

                returnLayout.setVisibility(View.VISIBLE);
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
                    if (sdk >= 26) {
                        returnNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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
                    if (sdk >= 17) {
                        returnAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    returnAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    if (sdk >= 26) {
                        returnAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    returnAgeInputs[i].setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
                    returnAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    returnAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));

                    returnPassengerRows[i].addView(returnAgeInputs[i]);

                    // Gender spinner
                    returnGenderSpinners[i] = new Spinner(context);
                    returnGenderSpinners[i].setLayoutParams(spinnerParams);
                    returnGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (sdk >= 17) {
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

                        if (sdk >= 17) {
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
                        if (sdk >= 26) {
                            returnIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }

                        returnIdNumberInputs[i].setSingleLine(true);
                        returnIdNumberInputs[i].setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(25)});
                        if (sdk >= 17) {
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
                    if (sdk >= 26) {
                        returnSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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

            String[] returnSeats = returnJourney.getSeatNames().split("\\|");
            String[] returnBaseFares = returnJourney.getSeatBaseFare().substring(1).split(",");
            String[] returnTaxes = returnJourney.getSeatServiceTax().substring(1).split(",");
            for (int i = 0; i < returnSeats.length; i++) {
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
            returnTrip = 1;
            onwardTravelId = onwardJourney.getTravelId();
            returnTravelId = 0;
            onwardReferenceNumber = onwardJourney.getReferenceNumber();
            returnReferenceNumber = "";
            onwardSeatDetailsCompact = onwardJourney.getSeatDetailsCompact();
            returnSeaters = "0.0";
            returnSeaterAmt = "0";
            returnSeatDetailsCompact = "";
            returnSeatDetails = "";
            onwardSeatDetails = onwardJourney.getSeatDetails();
            onwardFare = onwardTotalPay = Double.parseDouble(onwardJourney.getTotalPay());
            returnTotalPay = 0.0;
            returnFare = 0.0;
            onwardDateParts = bookingSession.getOnwardJourneyDate().split("-");
            onwardDateDisplay = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
            returnDateDisplay = "";
            payableTotal = Double.parseDouble(onwardJourney.getTotalPay());
            onwardSeatCount = onwardJourney.getTotalSeat();
            onwardSeaters = String.valueOf(onwardJourney.getTotalSeaters());
            onwardSeaterAmt = String.valueOf(onwardJourney.getTotalSeaterAmt());
            combinedBaseFare = Double.parseDouble(onwardJourney.getTotalBaseFare());
            if (bookingSession.getSurcharge().equals("1") && onwardJourney.getTotalSurcharge() > 0.0) {
                surchargeLayout.setVisibility(View.VISIBLE);
                convenienceFee = onwardJourney.getTotalSurcharge();
                surchargeAmountText.setText("" + convenienceFee);
                payableAmountView.setText("" + (payableTotal + convenienceFee));
            } else {
                payableAmountView.setText("" + payableTotal);
            }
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
                    if (sdk >= 26) {
                        onwardNameInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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
                    if (sdk >= 26) {
                        onwardAgeInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
                        onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        onwardAgeInputs[i].setGravity(Gravity.CENTER);
                    }
                    onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

                    onwardAgeInputs[i].setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
                    onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[i].addView(onwardAgeInputs[i]);

                    // Gender
                    onwardGenderSpinners[i] = new Spinner(context);
                    onwardGenderSpinners[i].setLayoutParams(spinnerParams);
                    onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (sdk >= 17) {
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

                        if (sdk >= 17) {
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
                        if (sdk >= 26) {
                            onwardIdNumberInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                        }
                        if (sdk >= 17) {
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
                    if (sdk >= 26) {
                        onwardSeatInputs[i].setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    if (sdk >= 17) {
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
            String[] onwardPassengers = onwardJourney.getSeatNames().split("\\|");
            String[] onwardBasefare = onwardJourney.getSeatBaseFare().substring(1).split(",");
            String[] onwardTax2 = onwardJourney.getSeatServiceTax().substring(1).split(",");
            for (int k = 0; k < onwardPassengers.length; k++) {
                double passengerTotal = Double.valueOf(onwardBasefare[k]) + Double.valueOf(onwardTax2[k]);
                if (k == 0) {
                    this.onwardFareSummary = onwardPassengers[k] + "," + onwardBasefare[k] + "," + onwardTax2[k] + "," + passengerTotal;
                } else {
                    this.onwardFareSummary = this.onwardFareSummary + "*" + onwardPassengers[k] + "," + onwardBasefare[k] + "," + onwardTax2[k] + "," + passengerTotal;
                }
            }
        }
        mobileInput.setText(bookingSession.getRegPhone());
        emailInput.setText(bookingSession.getRegEmail());
        if (passengerDetailMode == 0) {
            nameInput.setVisibility(View.VISIBLE);
        }
        if (bookingSession.getRegName().length() > 0) {
            nameInput.setText(bookingSession.getRegName());
        }
        if ((mobileInput.getText().toString() == null || emailInput.getText().toString() == null || nameInput.getText().toString() == null)
                && bookingSession.isPas()) {
            mobileInput.setText(bookingSession.getPasPhone());
            nameInput.setText(bookingSession.getPasName());
            emailInput.setText(bookingSession.getPasEmail());
        }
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

        nameInput.setSelection(nameInput.getText().length());
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), TermsConditionActivity.class);
                startActivity(intent);
            }
        });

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
                        if (!isFinishing()) {
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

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
                        bookingSession.setReturnTrip(0);
                        Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
                        startActivity(intent);
                        finish();
                        try {
                            ActivityTransitions.applyEnterTransition(PaymentSelectionActivityV2.this);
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

        redeemCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalMessage;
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
                } else if (emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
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
                        couponCode = couponInput.getText().toString().trim();
                        new PayDataTask().execute(new String[]{ACTION_APPLY_COUPON, requestBuilder.buildApplyCouponRequest(companyId, couponCode, emailInput.getText().toString(), onwardTravelId, returnTravelId, tripType, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber, bookingPhone, returnSeatCount, returnFare, "", "", onwardSeatDetails, returnSeatDetails, Double.valueOf(onwardSeaters).doubleValue(), Double.valueOf(returnSeaters).doubleValue(), onwardSeaterAmt, returnSeaterAmt)});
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

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalMessage;
                if (!networkChecker.isConnected()) {
                    finalMessage = getString(R.string.checkyournetConnction);
                    DialogUtils.showMessage(PaymentSelectionActivityV2.this, finalMessage);
                    return;
                }
                if (passengerDetailMode == 1) {
                    if (bookingSession.getReturnTrip() == 2) {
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
                                    onwardIdTypes = (String) documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                onwardAges = onwardAges + "," + onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNames + "," + onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    onwardIdTypes = onwardIdTypes + "," + ((String) documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition()));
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
                                    returnIdTypes = (String) documentIds.get(returnIdTypeSpinners[i].getSelectedItemPosition());
                                    returnIdNumbers = returnIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                returnAges = returnAges + "," + returnAgeInputs[i].getText().toString();
                                returnNames = returnNames + "," + returnNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    returnIdTypes = returnIdTypes + "," + ((String) documentIds.get(returnIdTypeSpinners[i].getSelectedItemPosition()));
                                    returnIdNumbers = returnIdNumbers + "," + returnIdNumberInputs[i].getText().toString().trim();
                                }
                            }
                        }

                    } else {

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
                                    onwardIdTypes = (String) documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition());
                                    onwardIdNumbers = onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            } else {
                                onwardAges = onwardAges + "," + onwardAgeInputs[i].getText().toString();
                                onwardNames = onwardNames + "," + onwardNameInputs[i].getText().toString();
                                if (idProofMode != 0) {
                                    onwardIdTypes = onwardIdTypes + "," + ((String) documentIds.get(onwardIdTypeSpinners[i].getSelectedItemPosition()));
                                    onwardIdNumbers = onwardIdNumbers + "," + onwardIdNumberInputs[i].getText().toString().trim();
                                }
                            }
                        }
                    }
                    onwardSeatDetails = "";
                    returnSeatDetails = "";
                    onwardSeatGenders = "";
                    returnSeatGenders = "";
                    onwardGenders = "";
                    returnGenders = "";
                    if (bookingSession.getReturnTrip() == 2) {
                        String[] onwardPassengers = onwardJourney.getSeatNames().split("\\|");
                        String[] onwardBaseFares = onwardJourney.getSeatBaseFare().substring(1).split(",");
                        String[] onwardTaxes = onwardJourney.getSeatServiceTax().substring(1).split(",");
                        for (int i = 0; i < onwardPassengers.length; i++) {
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
                        String[] returnPassengers = returnJourney.getSeatNames().split("\\|");
                        String[] returnBaseFares = returnJourney.getSeatBaseFare().substring(1).split(",");
                        String[] returnTaxes = returnJourney.getSeatServiceTax().substring(1).split(",");
                        for (int i2 = 0; i2 < returnJourney.getTotalSeat(); i2++) {
                            String gender2;
                            double total2 = Double.valueOf(returnBaseFares[i2]) + Double.valueOf(returnTaxes[i2]);
                            if (returnGenderSpinners[i2].getSelectedItem().toString().equals("Male")) {
                                gender2 = "M";
                            } else {
                                gender2 = "F";
                            }
                            String[] details2 = returnPassengers[i2].split(",");
                            if (i2 == 0) {
                                returnSeatDetails = details2[0] + "," + gender2 + "," + returnBaseFares[i2] + "," + returnTaxes[i2] + "," + total2;
                                returnSeatGenders = details2[0] + "," + gender2;
                                returnGenders = gender2;
                            } else {
                                returnSeatDetails = returnSeatDetails + "#" + details2[0] + "," + gender2 + "," + returnBaseFares[i2] + "," + returnTaxes[i2] + "," + total2;
                                returnSeatGenders = returnSeatGenders + "|" + details2[0] + "," + gender2;
                                returnGenders = returnGenders + "," + gender2;
                            }
                        }
                    } else {
                        returnSeatDetails = "";
                        String[] onwardPassengers2 = onwardJourney.getSeatNames().split("\\|");
                        String[] onwardBaseFares2 = onwardJourney.getSeatBaseFare().substring(1).split(",");
                        String[] onwardTaxes2 = onwardJourney.getSeatServiceTax().substring(1).split(",");
                        for (int i3 = 0; i3 < onwardJourney.getTotalSeat(); i3++) {
                            String gender3;
                            double total3 = Double.valueOf(onwardBaseFares2[i3]) + Double.valueOf(onwardTaxes2[i3]);
                            String[] details3 = onwardPassengers2[i3].split(",");
                            if (onwardGenderSpinners[i3].getSelectedItem().toString().equals("Male")) {
                                gender3 = "M";
                            } else {
                                gender3 = "F";
                            }
                            if (i3 == 0) {
                                onwardSeatDetails = details3[0] + "," + gender3 + "," + onwardBaseFares2[i3] + "," + onwardTaxes2[i3] + "," + total3;
                                onwardSeatGenders = details3[0] + "," + gender3;
                                onwardGenders = gender3;
                            } else {
                                onwardSeatDetails = onwardSeatDetails + "#" + details3[0] + "," + gender3 + "," + onwardBaseFares2[i3] + "," + onwardTaxes2[i3] + "," + total3;
                                onwardSeatGenders = onwardSeatGenders + "|" + details3[0] + "," + gender3;
                                onwardGenders = onwardGenders + "," + gender3;
                            }
                        }
                    }
                }
                if (configFlags[5].equals("0")) {
                    Intent intent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), DisabledActivity.class);
                    startActivity(intent);
                    return;
                }
                if (nameInput.getText().toString().length() > 0
                        && mobileInput.getText().toString().length() > 0
                        && emailInput.getText().toString().length() > 0) {
                    if (!emailInput.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailInput.setError(getString(R.string.validEmail));
                    } else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
                        mobileInput.setError(getString(R.string.validMobileNo));
                    } else if (termsCheckBox.isChecked()) {
                        payRequested = 1;
                        payNowButton.setEnabled(false);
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

    @Override
    protected void onResume() {
        super.onResume();

        if (configFlags[1].equals("0")) {
            Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public class PayDataTask extends AsyncTask<String, Void, String> {

        String actionName;

        @Override
        protected String doInBackground(String... strings) {
            actionName = strings[0];
            return PaymentSelectionActivityV2.this.serviceClient.sendRequest(strings[0], strings[1]);
        }
    }
}
