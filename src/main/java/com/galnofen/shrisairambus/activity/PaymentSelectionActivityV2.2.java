package com.galnofen.shrisairambus.activity;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galnofen.shrisairambus.R;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import util.ActivityTransitions;
import util.DialogUtils;
import base.BaseActivity;

// Parses server XML responses into fields, submits the e-mail to fetch the default coupon,
// and provides an MD5 hashing helper.
public class PaymentSelectionActivityV2 extends BaseActivity {

    // NET
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient xmlParser = new WebServiceClient();
    private ProgressDialog progressDialog;

    // UI
    private EditText nameInput;
    private EditText mobileInput;
    private EditText emailInput;
    private Button payButton2;
    private LinearLayout[] linearLayouts;

    // STATE
    private String mobileNumber;
    private String email;
    private String confirmMessage;
    private String couponValue;
    private String cardValidUntil;
    private String customerEmail;

    private String loginToken;
    private String loginStatusCode;

    private String ecommerceOrderId;
    private String orderPgUrl;
    private int orderStatus;
    private String bookingOrderNo;
    private String resendOtpMessage = "";

    // Booking / block / coupon
    private String blockId1;
    private String blockStatus1;
    private String blockId2;
    private String blockStatus2;
    private String blockMessage;
    private String blockIdText;
    private String blockStatusText;
    private int blockCallCount = 0;

    private int couponId;
    private String couponCodeText = "";


    private String bookingPhoneText = "";
    private String pgUrlText = "";
    private String alertMessage = "";

    private int customerId;
    private String orderId;
    private int amount;
    private String couponRequestExtra;
    public String sharedValue;

    private String bookingPhone;
    private String couponDialogTitle;
    private int companyId;


    private int[] discountTypes;
    private double[] baseFares;
    private double[] gstAmounts;
    private double[] discountAmounts;
    private double[] payableAmounts;
    private double[] discountAmounts2;
    private double[] childFares;
    private String[] ageValues;
    private String[] discountTypeNames;
    private String[] discountLabels;
    private String[] discountOffers;
    private int[] discountStatuses;
    private String couponCodeInput;

    // ======================== XML PARSING ========================


    public void parseOrderResponse(String xmlResponse, String tagName) {
        NodeList nodes = null;
        // Each tag lookup below has its own try block. A missing tag, or text that does not parse
        // as an int, leaves the field at its previous value instead of aborting the whole
        // response.
        Document doc = xmlParser.parseDocument(xmlResponse);
        if (doc != null) nodes = doc.getElementsByTagName(tagName);

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                try {
                    ecommerceOrderId = e.getElementsByTagName("OrderNo").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    // The value is read but not stored. Only its exception is swallowed.
                    e.getElementsByTagName("M_OrderID").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    orderPgUrl = e.getElementsByTagName("PGURL").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    // When the text is not an integer, orderStatus keeps whatever value it had
                    // before this call.
                    orderStatus = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());
                } catch (Exception ex) {
                }
                try {
                    String m = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    confirmMessage =m;
                } catch (Exception ex) {

                }
            }
        }
    }

    public void submitEmailAndFetchCoupon() {
        email = emailInput.getText().toString();
        bookingPhone = mobileInput.getText().toString();

        // bookingPhoneText is filled only once, from the first non-empty submission. Later
        // submissions do not overwrite it, although bookingPhone is refreshed every time.
        if (bookingPhoneText == null || bookingPhoneText.length() <= 0) {
            bookingPhoneText = bookingPhone;
        }

        if (email != null && email.length() > 0 &&
                email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {

            // The pay button is disabled before the request starts so it cannot send a second
            // concurrent coupon request. Nothing in this class re-enables it.
            payButton2.setEnabled(false);

            // Any failure while showing the dialog is ignored, so the request is still sent even
            // when no progress dialog appears.
            try {
                progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading,Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }

            // The first element names the service method and the second is the SOAP envelope. The
            // e-mail, phone and name are re-read from the inputs at this point rather than taken
            // from the fields set above.
            new PaymentSelectionActivityV2.BookingSubmitTask().execute(
                    new String[]{
                            "FetchDefaultDiscountCoupon",
                            requestBuilder.buildFetchDefaultDiscountCouponEnvelope(companyId, emailInput.getText().toString(), mobileNumber, mobileInput.getText().toString(), nameInput.getText().toString(), orderId, couponCodeInput, couponRequestExtra, amount)
                    });

        } else {
            // An invalid or empty e-mail only shows a message. No request is sent and the button
            // state is left unchanged.
            DialogUtils.showMessage(PaymentSelectionActivityV2.this, getString(R.string.validEmail));
        }
    }

    // ======================== COUPON PARSING ========================

    public void parseCouponCode(String xmlResponse, String tagName) {
        // Unlike parseOrderResponse, there is no null check on the document here, so a response
        // that fails to parse throws out of this method.
        Document doc1 = xmlParser.parseDocument(xmlResponse);
        NodeList nodes = doc1.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        // When several nodes carry a CouponCode, the last one read is kept.
                        couponCodeText = e.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public void parseBlockStatus(String xmlResponse, String tagName) {
        NodeList nodes = null;
        Document doc1 = xmlParser.parseDocument(xmlResponse);
        if (doc1 != null) nodes = doc1.getElementsByTagName(tagName);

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
                        blockStatus1 = blockStatusText;
                        blockId1 = blockIdText;
                    } else if (blockCallCount == 1) {
                        blockStatus2 = blockStatusText;
                        blockId2 = blockIdText;
                    }
                }
            }
        }
        // Incremented even when the document is null or holds no matching nodes, so an empty
        // response still uses up a slot.
        blockCallCount++;
    }

    // ======================== FARE DETAILS PARSER ========================

    public void parseFareDetails(String xmlResponse, String tagName) {
        Document fareDoc = xmlParser.parseDocument(xmlResponse);


        NodeList nodes = fareDoc.getElementsByTagName(tagName);
        // All twelve arrays are reallocated to the node count before parsing, so results from a
        // previous fare response are always discarded. With zero nodes, they become empty arrays.
        this.discountTypes = new int[nodes.getLength()];
        this.baseFares = new double[nodes.getLength()];
        this.gstAmounts = new double[nodes.getLength()];
        this.discountAmounts = new double[nodes.getLength()];
        this.payableAmounts = new double[nodes.getLength()];
        this.discountAmounts2 = new double[nodes.getLength()];
        this.childFares = new double[nodes.getLength()];
        this.ageValues = new String[nodes.getLength()];
        this.discountTypeNames = new String[nodes.getLength()];
        this.discountLabels = new String[nodes.getLength()];
        this.discountOffers = new String[nodes.getLength()];
        this.discountStatuses = new int[nodes.getLength()];
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        // Each tag is read in its own try block. A missing or non-numeric value
                        // leaves that array slot at its default (0, 0.0 or null) and does not stop
                        // the other fields from being read.
                        this.discountTypes[i] = Integer.parseInt(e.getElementsByTagName("JourneyType").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        // couponId, couponCodeText and couponDialogTitle are scalars, so when
                        // several nodes are present the last node that has the tag wins.
                        couponId = Integer.parseInt(e.getElementsByTagName("CouponId").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponCodeText = e.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.baseFares[i] = Double.valueOf(e.getElementsByTagName("TotalBaseFare").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.gstAmounts[i] = Double.valueOf(e.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());

                    } catch (Exception ex) {
                    }
                    try {
                        this.discountAmounts[i] = Double.valueOf(e.getElementsByTagName("TotalStax").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.payableAmounts[i] = Double.valueOf(e.getElementsByTagName("Totalpayableamount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.discountAmounts2[i] = Double.valueOf(e.getElementsByTagName("TotalDiscount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        this.childFares[i] = Double.valueOf(e.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());

                    } catch (Exception ex) {
                    }
                    try {
                        this.ageValues[i] = e.getElementsByTagName("BaseFareList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.discountTypeNames[i] = e.getElementsByTagName("ServiceTaxList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.discountLabels[i] = e.getElementsByTagName("RoundUpList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponDialogTitle = e.getElementsByTagName("CouponMsg").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        this.discountOffers[i] = e.getElementsByTagName("SeatStringPara").item(0).getTextContent();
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

        Document doc1 = xmlParser.parseDocument(xmlResponse);
        NodeList nodes = null;
        if (doc1 != null) nodes = doc1.getElementsByTagName(tagName);

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        bookingOrderNo = e.getElementsByTagName("OrderNo").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        pgUrlText = e.getElementsByTagName("PGURL").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {

                        // alertMessage is used for this response's StatusMessage. confirmMessage
                        // is filled only by parseOrderResponse.
                        alertMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        // The Password text is stored as loginToken.
                        String m = e.getElementsByTagName("Password").item(0).getTextContent();

                        loginToken = m;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // ======================== CUSTOMER DETAILS PARSER ========================

    public void parseCustomerDetails(String xmlResponse, String tagName) {
        Document doc = xmlParser.parseDocument(xmlResponse);
        // There is no null check on the parsed document here, so an unparseable response throws
        // out of this method.
        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        // When CustID is not an integer, customerId keeps its previous value while
                        // the other customer fields may still update.
                        customerId = Integer.parseInt(e.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponValue = e.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerEmail = e.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        cardValidUntil = e.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // ======================== STATUS PARSER ========================

    public void parseStatusResponse(String xmlResponse, String tagName) {
        Document doc = xmlParser.parseDocument(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        // StatusMessage is read but discarded. Only Status is kept, as a string.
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
        Document doc1 = xmlParser.parseDocument(xmlResponse);
        // There is no null check on the document, and the loop has no `e != null` guard, so a null
        // element reaches the try block and is absorbed there.
        NodeList nodes = doc1.getElementsByTagName(tagName);

        for (int i = 0; i <= nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            try {
                // resendOtpMessage starts as "", so it stays empty when no node carries a
                // StatusMessage.
                resendOtpMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the transition animation is applied. A failure in the
        // animation is ignored, so leaving the screen never depends on it.
        finish();
        try {
            ActivityTransitions.animateBack(PaymentSelectionActivityV2.this);
        } catch (Exception e) {
        }
    }

    // ======================== MD5 HELPER ========================

    public String md5Hex(String message) {
        MessageDigest digest;
        try {
            // Every JVM and Android runtime provides MD5, so the null return below is reached only
            // if the algorithm is missing.
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on devices with different defaults. A null message throws a
            // NullPointerException, which is not caught.
            digest.update(message.getBytes());

            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255. For example,
                // byte -1 becomes "ff" rather than "ffffffff".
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
}
