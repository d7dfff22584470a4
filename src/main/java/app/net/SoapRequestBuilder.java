/*
 * Assembles SOAP request bodies as strings, one public method per service operation; none of them
 * sends anything. Most methods pass the private varargs envelope alternating child names and
 * values, which splits them into parallel arrays for the array form of envelope. That form writes
 * the fixed header, one element per name in the given order with its value run through escape, and
 * the closing tags. The four order-insert methods instead build their name list with names from
 * the static name arrays and pass a separate value array, so the two must line up position by
 * position. The class has no instance fields.
 */
package app.net;

import java.util.Arrays;

/**
 * Builds the SOAP 1.1 envelopes the screens send. Each method returns the whole envelope with the
 * action element (namespace http://tempuri.org/) holding each argument, XML-escaped, as a child
 * element. The action is the name the caller passes to {@link WebServiceClient#callService}.
 */
public class SoapRequestBuilder {

    /** Children that open every order request. */
    private static final String[] ORDER = {
            "UserID", "CouponCode", "PassengerCount", "EmailID", "MobileNo", "PassengerName",
            "PayableAmount", "DiscountAmount", "PhoneNo", "ConvenienceFee"};
    /** The children of one journey leg of an order. */
    private static final String[] LEG = {
            "Ages", "ArrangementID", "ArrangementName", "TotalBaseFare", "ServiceTaxList", "BusType",
            "BusTypeName", "CityTime", "LegDiscount", "SeatDetails", "DropID", "DropName", "DropTime",
            "FromCityID", "FromCityName", "SeatStringPara", "IsIncludeTax", "JourneyDate", "RouteName",
            "TotalPay", "TotalPayable", "ExtraInfo", "PickUpID", "PickUpName", "PickUpTime",
            "ReferenceNumber", "BaseFareList", "RouteID", "RouteTime", "RouteTimeID",
            "ServiceTaxWithoutRoundUp", "ServiceTaxRoundUp", "SeatFares", "SeatTypeDetails", "SeatNos",
            "SeatGenders", "TotalServiceTax", "RoundUpList", "SeaterCountText", "SeaterAmountText",
            "ProductName", "Surcharge", "ToCityID", "ToCityName", "SeatCount", "SeaterAmount", "Seaters",
            "SleeperAmount", "Sleepers", "SemiSleeperAmount", "SemiSleepers"};
    /** Gateway authorisation of an order. */
    private static final String[] AUTH = {
            "AuthCode", "AuthToken"};
    /** Pass-card payment fields. */
    private static final String[] CARD = {
            "CardBaseFare", "CardSurcharge", "CardServiceTax", "CardPayableAmount", "CardBalance",
            "CardFlagA", "CardCode", "CardFlagB", "CardAmount", "CardNetAmount", "PassWalletID", "CardNo",
            "CardDiscount", "CardCashback", "CardCharges", "CardPoints", "CardDebitAmount", "CardTotalPay",
            "CardRemarkA", "CardRemarkB", "CardStatus", "AuthCode", "AuthToken"};
    /** A leg as the pass-card booking sends it: semi-sleeper totals before sleeper totals. */
    private static final String[] PASS_LEG = names(Arrays.copyOf(LEG, 47),
            new String[]{"SemiSleeperAmount", "SemiSleepers", "SleeperAmount", "Sleepers"});
    /**
     * Static fields initialise in textual order, so this and PASS_LEG must stay below the arrays
     * they derive from; moved above, the source would still be null and the class would fail to
     * load with a NullPointerException. Each name gains the prefix, e.g. "DropID" becomes
     * "ReturnDropID".
     */
    private static final String[] RETURN_LEG = prefixed(LEG);
    /**
     * PASS_LEG keeps LEG's first 47 names, through "Seaters", then appends the four berth totals
     * semi-sleeper first. This prefixed copy therefore ends ReturnSemiSleeperAmount,
     * ReturnSemiSleepers, ReturnSleeperAmount, ReturnSleepers.
     */
    private static final String[] RETURN_PASS_LEG = prefixed(PASS_LEG);
    /**
     * Yields ReturnAuthCode and ReturnAuthToken for the second leg of a round-trip order.
     */
    private static final String[] RETURN_AUTH = prefixed(AUTH);
    /**
     * CARD already ends with AuthCode and AuthToken, so this copy supplies ReturnAuthCode and
     * ReturnAuthToken as well, and the pass-card round trip uses no RETURN_AUTH.
     */
    private static final String[] RETURN_CARD = prefixed(CARD);

    /**
     * Ints are written in decimal by String.valueOf, e.g. userId 12 gives <UserID>12</UserID>.
     */
    public String buildApplicationVersionCheckEnvelope(int userId) {
        return envelope("ApplicationVersionCheck", "UserID", userId);
    }

    public String buildSplashScreenListEnvelope(int userId, String presentDate, int screenHeight,
            int screenWidth) {
        // Children appear in argument order: UserID, PresentDate, ScreenHeight, ScreenWidth. The
        // date string is sent as given, with no formatting applied.
        return envelope("ApplicationSplashScreenList",
                "UserID", userId,
                "PresentDate", presentDate,
                "ScreenHeight", screenHeight,
                "ScreenWidth", screenWidth);
    }

    /**
     * Same single-child shape as the other UserID-only requests; only the action name differs.
     */
    public String buildSourcesEnvelope(int userId) {
        return envelope("GetSources_B2CV2", "UserID", userId);
    }

    /**
     * SourceID follows UserID; both are ints, so escaping never alters them.
     */
    public String buildDestinationsEnvelope(int userId, int sourceId) {
        return envelope("GetDestinationsBasedOnSource", "UserID", userId, "SourceID", sourceId);
    }

    /**
     * One UserID child, written in decimal.
     */
    public String buildExtraSettingsEnvelope(int userId) {
        return envelope("GetApplicationExtraSettings", "UserID", userId);
    }

    /**
     * One UserID child under the GetCompanyAboutus action.
     */
    public String buildCompanyAboutusEnvelope(int userId) {
        return envelope("GetCompanyAboutus", "UserID", userId);
    }

    /**
     * One UserID child under the GetTermsAndConditions action.
     */
    public String buildTermsAndConditionsEnvelope(int userId) {
        return envelope("GetTermsAndConditions", "UserID", userId);
    }

    /**
     * ModifyDate is a caller-formatted string; a null date yields an empty
     * <ModifyDate></ModifyDate> element rather than omitting it.
     */
    public String buildContactDetailsListEnvelope(int userId, String modifyDate) {
        return envelope("ContactDetailsList", "UserID", userId, "ModifyDate", modifyDate);
    }

    public String buildSendFeedbackEnvelope(int userId, String email, String phoneNo, String name,
            String feedback, int subjectId, int feedbackTypeId) {
        // Free-text fields are escaped, so feedback such as "A & B" is sent as "A &amp; B".
        // SubjectID and FeedbackTypeID are ints.
        return envelope("Send_Feedback",
                "UserID", userId,
                "EmailID", email,
                "PhoneNo", phoneNo,
                "Name", name,
                "Feedback", feedback,
                "SubjectID", subjectId,
                "FeedbackTypeID", feedbackTypeId);
    }

    public String buildAvailableRoutesEnvelope(int agentId, int fromId, int toId, String journeyDate) {
        // Sends AgentID rather than UserID. The journey date string passes through unchanged apart
        // from escaping.
        return envelope("GetAvailableRoutes_STax",
                "AgentID", agentId,
                "FromID", fromId,
                "ToID", toId,
                "JourneyDate", journeyDate);
    }

    /**
     * The reference number is a String, so it is escaped like any other text.
     */
    public String buildSeatArrangementDetailsEnvelope(int userId, String referenceNumber) {
        return envelope("GetSeatArrangementDetails_STax",
                "UserID", userId,
                "ReferenceNumber", referenceNumber);
    }

    /**
     * ReferenceNumber comes before UserID here, the reverse of the seat-arrangement request,
     * because child order follows the argument pairs exactly.
     */
    public String buildBoardingDropDetailsEnvelope(String referenceNumber, int userId) {
        return envelope("GetBoardingDropDetails",
                "ReferenceNumber", referenceNumber,
                "UserID", userId);
    }

    /**
     * One UserID child under the GetCancellationPolicy action.
     */
    public String buildCancellationPolicyEnvelope(int userId) {
        return envelope("GetCancellationPolicy", "UserID", userId);
    }

    public String buildCancellationDetailsEnvelope(int userId, String email, int fromCityId,
            String journeyDate, String pnrNo, int toCityId) {
        // City ids are ints, and the PNR and journey date are strings. All six children are always
        // written, with a null string becoming an empty element.
        return envelope("CancellationDetails",
                "UserID", userId,
                "EmailID", email,
                "FromCityID", fromCityId,
                "JourneyDate", journeyDate,
                "PNRNo", pnrNo,
                "ToCityID", toCityId);
    }

    public String buildPartialCancellationEnvelope(int userId, String email, int fromCityId,
            String journeyDate, String seatList, String pnrNo, int toCityId) {
        // The CancellationDetails children plus SeatList, placed between JourneyDate and PNRNo.
        return envelope("PartialCancellationDetails",
                "UserID", userId,
                "EmailID", email,
                "FromCityID", fromCityId,
                "JourneyDate", journeyDate,
                "SeatList", seatList,
                "PNRNo", pnrNo,
                "ToCityID", toCityId);
    }

    /** Both legs of a round trip; the second set of children has the prefix "Return". */
    public String buildPartialCancellationTwoEnvelope(int userId, String email, int fromCityId,
            String journeyDate, String seatList, String pnrNo, int toCityId, String returnEmail,
            int returnFromCityId, String returnJourneyDate, String returnSeatList, String returnPnrNo,
            int returnToCityId) {
        // Uses the same action as the one-leg version. The seven one-leg children come first, then
        // six Return children, with ReturnEmailID where a return UserID might be expected.
        return envelope("PartialCancellationDetails",
                "UserID", userId,
                "EmailID", email,
                "FromCityID", fromCityId,
                "JourneyDate", journeyDate,
                "SeatList", seatList,
                "PNRNo", pnrNo,
                "ToCityID", toCityId,
                "ReturnEmailID", returnEmail,
                "ReturnFromCityID", returnFromCityId,
                "ReturnJourneyDate", returnJourneyDate,
                "ReturnSeatList", returnSeatList,
                "ReturnPNRNo", returnPnrNo,
                "ReturnToCityID", returnToCityId);
    }

    public String buildConfirmCancellationEnvelope(int userId, String orderDetailId,
            String returnOrderDetailId, String orderId, String pnrNo, String returnPnrNo,
            String refundAmount) {
        // Onward and return identifiers travel in one request; a null return id or PNR produces
        // empty ReturnOrderDetailID and ReturnPNRNo elements.
        return envelope("ConfirmCancellation",
                "UserID", userId,
                "OrderDetailID", orderDetailId,
                "ReturnOrderDetailID", returnOrderDetailId,
                "OrderID", orderId,
                "PNRNo", pnrNo,
                "ReturnPNRNo", returnPnrNo,
                "RefundAmount", refundAmount);
    }

    public String buildPartialConfirmCancellationEnvelope(int custId, String orderDetailId, String orderId,
            String mOrderId, String refundAmount, String seatList, String pnrNo) {
        // Keyed by CustID, not UserID. M_OrderID is written literally, since underscores are legal
        // in XML element names.
        return envelope("PartialConfirmCancellation",
                "CustID", custId,
                "OrderDetailID", orderDetailId,
                "OrderID", orderId,
                "M_OrderID", mOrderId,
                "RefundAmount", refundAmount,
                "SeatList", seatList,
                "PNRNo", pnrNo);
    }

    /** Both legs of a round trip; the second set of children has the prefix "Return". */
    public String buildPartialConfirmCancellationTwoEnvelope(int custId, String orderDetailId,
            String orderId, String mOrderId, String refundAmount, String seatList, String pnrNo,
            String returnOrderDetailId, String returnOrderId, String returnMOrderId,
            String returnRefundAmount, String returnSeatList, String returnPnrNo) {
        // Same action as the one-leg version. The return children are the one-leg names after
        // CustID with the prefix added, so M_OrderID becomes ReturnM_OrderID.
        return envelope("PartialConfirmCancellation",
                "CustID", custId,
                "OrderDetailID", orderDetailId,
                "OrderID", orderId,
                "M_OrderID", mOrderId,
                "RefundAmount", refundAmount,
                "SeatList", seatList,
                "PNRNo", pnrNo,
                "ReturnOrderDetailID", returnOrderDetailId,
                "ReturnOrderID", returnOrderId,
                "ReturnM_OrderID", returnMOrderId,
                "ReturnRefundAmount", returnRefundAmount,
                "ReturnSeatList", returnSeatList,
                "ReturnPNRNo", returnPnrNo);
    }

    public String buildPassengerJourneyDetailRequest(int userId, int orderNo, int pnrNo) {
        // Here the order and PNR numbers are ints written in decimal, whereas the cancellation
        // requests take the PNR as a string.
        return envelope("GetPassengerJourneyDetail",
                "UserID", userId,
                "OrderNo", orderNo,
                "PNRNo", pnrNo);
    }

    /** The logged-in customer's bookings: those of the customer id and those booked with the e-mail. */
    public String buildMyBookingDetailsEnvelope(int custId, String email) {
        // Two children only: CustID, then EmailID.
        return envelope("GetMyBookingDetails", "CustID", custId, "EmailID", email);
    }

    public String buildWalletDetailsEnvelope(int companyId, String mobile, String email, String apiKey) {
        // The API key is an ordinary escaped child element inside the body, like every other
        // value.
        return envelope("ITSWalletDetails",
                "CompanyID", companyId,
                "MobileNo", mobile,
                "EmailID", email,
                "ApiKey", apiKey);
    }

    /** The login id is an e-mail address or a mobile number. */
    public String buildMyBookingLoginEnvelope(int userType, String loginId, String password) {
        // The password goes in the body as text with only XML-special characters replaced, e.g.
        // a<b becomes a&lt;b.
        return envelope("MyBookingLogin",
                "UserType", userType,
                "LoginID", loginId,
                "Password", password);
    }

    /** The same request as {@link #buildMyBookingLoginEnvelope}. */
    public String buildForgetPasswordEnvelope(int userType, String email) {
        // Builds the ForgetPassword action with just UserType and EmailID.
        return envelope("ForgetPassword", "UserType", userType, "EmailID", email);
    }

    public String buildLoginRequest(int userType, String loginId, String password) {
        // Delegates, so it produces exactly the MyBookingLogin envelope.
        return buildMyBookingLoginEnvelope(userType, loginId, password);
    }

    public String buildVerifyWalletAccountEnvelope(String email, String custId, String mobile, String name,
            String password, String phoneNo, int userType) {
        // CustID is a String here, unlike the int CustID of the booking and cancellation requests,
        // so it is escaped as text.
        return envelope("GetVerifyWalletAccount",
                "EmailID", email,
                "CustID", custId,
                "MobileNo", mobile,
                "Name", name,
                "Password", password,
                "PhoneNo", phoneNo,
                "UserType", userType);
    }

    /** The same request as {@link #buildVerifyWalletAccountEnvelope}. */
    public String buildWalletVerificationRequest(String email, String custId, String mobile, String name,
            String password, String phoneNo, int userType) {
        // Pure delegation with the arguments in the same order, so any change to the verify
        // envelope applies here too.
        return buildVerifyWalletAccountEnvelope(email, custId, mobile, name, password, phoneNo, userType);
    }

    public String buildRegistrationRequest(int userType, String email, String gender, String mobile,
            String name, String password, String phoneNo) {
        // Seven children in argument order; Gender is free text and is escaped like the other
        // strings.
        return envelope("ApplicationRegistration",
                "UserType", userType,
                "EmailID", email,
                "Gender", gender,
                "MobileNo", mobile,
                "Name", name,
                "Password", password,
                "PhoneNo", phoneNo);
    }

    public String buildVerificationCodeRequest(int userType, String email, String mobile,
            String verificationCode) {
        // Sends the code with both EmailID and MobileNo; a null for either becomes an empty
        // element.
        return envelope("ApplicationVerifyVerificationCode",
                "UserType", userType,
                "EmailID", email,
                "MobileNo", mobile,
                "VerificationCode", verificationCode);
    }

    public String buildFetchDefaultDiscountCouponEnvelope(int companyId, String email, String mobileNumber,
            String mobile, String name, String orderId, String couponCode, String couponExtra, int amount) {
        // Both MobileNumber and MobileNo are sent, from separate arguments. Amount is an int, so
        // this method has no way to carry a fractional amount.
        return envelope("FetchDefaultDiscountCoupon",
                "CompanyID", companyId,
                "EmailID", email,
                "MobileNumber", mobileNumber,
                "MobileNo", mobile,
                "Name", name,
                "OrderID", orderId,
                "CouponCode", couponCode,
                "CouponExtra", couponExtra,
                "Amount", amount);
    }

    public String buildApplyCouponRequest(int companyId, String couponCode, String email, int onwardTravelId,
            int returnTravelId, int tripType, String mobile, int onwardSeatCount, double onwardFare,
            String onwardReferenceNumber, String returnReferenceNumber, String bookingPhone,
            int returnSeatCount, double returnFare, String extraA, String extraB, String onwardSeatDetails,
            String returnSeatDetails, double onwardSeaters, double returnSeaters, String onwardSeaterAmount,
            String returnSeaterAmount) {
        // Fares and seater totals are doubles written by String.valueOf, so 450.5 gives "450.5",
        // 450 gives "450.0", and values of ten million or more switch to exponent form such as
        // "1.0E7". Onward and return children are interleaved in argument order rather than
        // grouped by leg.
        return envelope("ApplyDiscountCoupon",
                "CompanyID", companyId,
                "CouponCode", couponCode,
                "EmailID", email,
                "OnwardTravelID", onwardTravelId,
                "ReturnTravelID", returnTravelId,
                "TripType", tripType,
                "MobileNo", mobile,
                "OnwardSeatCount", onwardSeatCount,
                "OnwardFare", onwardFare,
                "OnwardReferenceNumber", onwardReferenceNumber,
                "ReturnReferenceNumber", returnReferenceNumber,
                "BookingPhone", bookingPhone,
                "ReturnSeatCount", returnSeatCount,
                "ReturnFare", returnFare,
                "ExtraA", extraA,
                "ExtraB", extraB,
                "OnwardSeatDetails", onwardSeatDetails,
                "ReturnSeatDetails", returnSeatDetails,
                "OnwardSeaters", onwardSeaters,
                "ReturnSeaters", returnSeaters,
                "OnwardSeaterAmount", onwardSeaterAmount,
                "ReturnSeaterAmount", returnSeaterAmount);
    }

    public String buildResendOtpRequest(String userId, String cardNo, String email, String mobile) {
        // All four values are strings, UserID included.
        return envelope("GetCardCustomerResendOTP",
                "UserID", userId,
                "CardNo", cardNo,
                "EmailID", email,
                "MobileNo", mobile);
    }

    public String buildConfirmPassRequest(String userId, String referenceNumber, String cardNo,
            String passengerName, String mobile, String email, int totalSeat, String seatNames,
            double baseFare, double payableAmount) {
        // BaseFare and PayableAmount are doubles and always print with a fractional part, e.g.
        // 300.0; TotalSeat is an int.
        return envelope("B2C_CheckValidConfirmPass",
                "UserID", userId,
                "ReferenceNumber", referenceNumber,
                "CardNo", cardNo,
                "PassengerName", passengerName,
                "MobileNo", mobile,
                "EmailID", email,
                "TotalSeat", totalSeat,
                "SeatNames", seatNames,
                "BaseFare", baseFare,
                "PayableAmount", payableAmount);
    }

    /** Seat names are "seat,gender|seat,gender". */
    public String buildBlockSeatRequest(int companyId, String referenceNumber, String passengerName,
            String age, String seatNames, String email, String mobile, int pickUpId, double payableAmount,
            int seatCount) {
        // PickUpID and SeatCount are ints, PayableAmount a double, and Age is passed as a string.
        return envelope("BlockSeatV2",
                "CompanyID", companyId,
                "ReferenceNumber", referenceNumber,
                "PassengerName", passengerName,
                "Age", age,
                "SeatNames", seatNames,
                "EmailID", email,
                "MobileNo", mobile,
                "PickUpID", pickUpId,
                "PayableAmount", payableAmount,
                "SeatCount", seatCount);
    }

    /** One-way order: the order fields, one leg, the gateway authorisation. */
    public String buildInsertOrderRequest(
            int userId, String couponCode, int passengerCount, String email, String mobile,
            String passengerName, double payableAmount, double discountAmount, String phoneNo,
            String convenienceFee, String ages, int arrangementId, String arrangementName,
            double totalBaseFare, String serviceTaxList, int busType, String busTypeName, String cityTime,
            double legDiscount, String seatDetails, int dropId, String dropName, String dropTime,
            int fromCityId, String fromCityName, String seatStringPara, int isIncludeTax, String journeyDate,
            String routeName, double totalPay, double totalPayable, String extraInfo, int pickUpId,
            String pickUpName, String pickUpTime, String referenceNumber, String baseFareList, int routeId,
            String routeTime, int routeTimeId, double serviceTaxWithoutRoundUp, double serviceTaxRoundUp,
            String seatFares, String seatTypeDetails, String seatNos, String seatGenders,
            double totalServiceTax, String roundUpList, String seaterCountText, String seaterAmountText,
            String productName, String surcharge, int toCityId, String toCityName, int seatCount,
            double seaterAmount, int seaters, double sleeperAmount, int sleepers, double semiSleeperAmount,
            int semiSleepers, String authCode, String authToken) {
        // Names come from ORDER (10), LEG (51) and AUTH (2), 63 in all, and the value array lists
        // the 63 arguments in the same order; value i is written under name i. A value array
        // shorter than the names throws ArrayIndexOutOfBoundsException, and extra values are
        // dropped. Adding a field therefore means inserting it at the same position in both lists.
        return envelope("Insert_Order", names(ORDER, LEG, AUTH), new Object[]{
                userId, couponCode, passengerCount, email, mobile, passengerName, payableAmount,
                discountAmount, phoneNo, convenienceFee, ages, arrangementId, arrangementName, totalBaseFare,
                serviceTaxList, busType, busTypeName, cityTime, legDiscount, seatDetails, dropId, dropName,
                dropTime, fromCityId, fromCityName, seatStringPara, isIncludeTax, journeyDate, routeName,
                totalPay, totalPayable, extraInfo, pickUpId, pickUpName, pickUpTime, referenceNumber,
                baseFareList, routeId, routeTime, routeTimeId, serviceTaxWithoutRoundUp, serviceTaxRoundUp,
                seatFares, seatTypeDetails, seatNos, seatGenders, totalServiceTax, roundUpList,
                seaterCountText, seaterAmountText, productName, surcharge, toCityId, toCityName, seatCount,
                seaterAmount, seaters, sleeperAmount, sleepers, semiSleeperAmount, semiSleepers, authCode,
                authToken});
    }

    /** Round-trip order: the one-way fields, then the return leg with the prefix "Return". */
    public String buildInsertReturnOrderRequest(
            int userId, String couponCode, int passengerCount, String email, String mobile,
            String passengerName, double payableAmount, double discountAmount, String phoneNo,
            String convenienceFee, String ages, int arrangementId, String arrangementName,
            double totalBaseFare, String serviceTaxList, int busType, String busTypeName, String cityTime,
            double legDiscount, String seatDetails, int dropId, String dropName, String dropTime,
            int fromCityId, String fromCityName, String seatStringPara, int isIncludeTax, String journeyDate,
            String routeName, double totalPay, double totalPayable, String extraInfo, int pickUpId,
            String pickUpName, String pickUpTime, String referenceNumber, String baseFareList, int routeId,
            String routeTime, int routeTimeId, double serviceTaxWithoutRoundUp, double serviceTaxRoundUp,
            String seatFares, String seatTypeDetails, String seatNos, String seatGenders,
            double totalServiceTax, String roundUpList, String seaterCountText, String seaterAmountText,
            String productName, String surcharge, int toCityId, String toCityName, int seatCount,
            double seaterAmount, int seaters, double sleeperAmount, int sleepers, double semiSleeperAmount,
            int semiSleepers, String authCode, String authToken, String returnAges, int returnArrangementId,
            String returnArrangementName, double returnTotalBaseFare, String returnServiceTaxList,
            int returnBusType, String returnBusTypeName, String returnCityTime, double returnLegDiscount,
            String returnSeatDetails, int returnDropId, String returnDropName, String returnDropTime,
            int returnFromCityId, String returnFromCityName, String returnSeatStringPara,
            int returnIsIncludeTax, String returnJourneyDate, String returnRouteName, double returnTotalPay,
            double returnTotalPayable, String returnExtraInfo, int returnPickUpId, String returnPickUpName,
            String returnPickUpTime, String returnReferenceNumber, String returnBaseFareList,
            int returnRouteId, String returnRouteTime, int returnRouteTimeId,
            double returnServiceTaxWithoutRoundUp, double returnServiceTaxRoundUp, String returnSeatFares,
            String returnSeatTypeDetails, String returnSeatNos, String returnSeatGenders,
            double returnTotalServiceTax, String returnRoundUpList, String returnSeaterCountText,
            String returnSeaterAmountText, String returnProductName, String returnSurcharge,
            int returnToCityId, String returnToCityName, int returnSeatCount, double returnSeaterAmount,
            int returnSeaters, double returnSleeperAmount, int returnSleepers,
            double returnSemiSleeperAmount, int returnSemiSleepers, String returnAuthCode,
            String returnAuthToken) {
        // The 63 one-way names are followed by RETURN_LEG (51) and RETURN_AUTH (2), 116 in all.
        // The return values must follow the first authToken in exactly LEG order.
        return envelope("Insert_Order", names(ORDER, LEG, AUTH, RETURN_LEG, RETURN_AUTH), new Object[]{
                userId, couponCode, passengerCount, email, mobile, passengerName, payableAmount,
                discountAmount, phoneNo, convenienceFee, ages, arrangementId, arrangementName, totalBaseFare,
                serviceTaxList, busType, busTypeName, cityTime, legDiscount, seatDetails, dropId, dropName,
                dropTime, fromCityId, fromCityName, seatStringPara, isIncludeTax, journeyDate, routeName,
                totalPay, totalPayable, extraInfo, pickUpId, pickUpName, pickUpTime, referenceNumber,
                baseFareList, routeId, routeTime, routeTimeId, serviceTaxWithoutRoundUp, serviceTaxRoundUp,
                seatFares, seatTypeDetails, seatNos, seatGenders, totalServiceTax, roundUpList,
                seaterCountText, seaterAmountText, productName, surcharge, toCityId, toCityName, seatCount,
                seaterAmount, seaters, sleeperAmount, sleepers, semiSleeperAmount, semiSleepers, authCode,
                authToken, returnAges, returnArrangementId, returnArrangementName, returnTotalBaseFare,
                returnServiceTaxList, returnBusType, returnBusTypeName, returnCityTime, returnLegDiscount,
                returnSeatDetails, returnDropId, returnDropName, returnDropTime, returnFromCityId,
                returnFromCityName, returnSeatStringPara, returnIsIncludeTax, returnJourneyDate,
                returnRouteName, returnTotalPay, returnTotalPayable, returnExtraInfo, returnPickUpId,
                returnPickUpName, returnPickUpTime, returnReferenceNumber, returnBaseFareList, returnRouteId,
                returnRouteTime, returnRouteTimeId, returnServiceTaxWithoutRoundUp, returnServiceTaxRoundUp,
                returnSeatFares, returnSeatTypeDetails, returnSeatNos, returnSeatGenders,
                returnTotalServiceTax, returnRoundUpList, returnSeaterCountText, returnSeaterAmountText,
                returnProductName, returnSurcharge, returnToCityId, returnToCityName, returnSeatCount,
                returnSeaterAmount, returnSeaters, returnSleeperAmount, returnSleepers,
                returnSemiSleeperAmount, returnSemiSleepers, returnAuthCode, returnAuthToken});
    }

    /** One-way booking paid with a pass card (semi-sleeper totals before sleeper totals). */
    public String buildInsertConfirmPassBookingEnvelope(
            int userId, String couponCode, int passengerCount, String email, String mobile,
            String passengerName, double payableAmount, double discountAmount, String phoneNo,
            String convenienceFee, String ages, int arrangementId, String arrangementName,
            double totalBaseFare, String serviceTaxList, int busType, String busTypeName, String cityTime,
            double legDiscount, String seatDetails, int dropId, String dropName, String dropTime,
            int fromCityId, String fromCityName, String seatStringPara, int isIncludeTax, String journeyDate,
            String routeName, double totalPay, double totalPayable, String extraInfo, int pickUpId,
            String pickUpName, String pickUpTime, String referenceNumber, String baseFareList, int routeId,
            String routeTime, int routeTimeId, double serviceTaxWithoutRoundUp, double serviceTaxRoundUp,
            String seatFares, String seatTypeDetails, String seatNos, String seatGenders,
            double totalServiceTax, String roundUpList, String seaterCountText, String seaterAmountText,
            String productName, String surcharge, int toCityId, String toCityName, int seatCount,
            double seaterAmount, int seaters, double semiSleeperAmount, int semiSleepers,
            double sleeperAmount, int sleepers, String cardBaseFare, String cardSurcharge,
            String cardServiceTax, String cardPayableAmount, String cardBalance, String cardFlagA,
            String cardCode, String cardFlagB, String cardAmount, String cardNetAmount, String passWalletId,
            String cardNo, String cardDiscount, String cardCashback, String cardCharges, String cardPoints,
            String cardDebitAmount, String cardTotalPay, String cardRemarkA, String cardRemarkB,
            String cardStatus, String authCode, String authToken) {
        // ORDER (10), PASS_LEG (51) and CARD (23) give 84 names. In this value list
        // semiSleeperAmount and semiSleepers come before sleeperAmount and sleepers to match
        // PASS_LEG, and authCode and authToken are the last two CARD entries.
        return envelope("Insert_ConfirmPassBooking", names(ORDER, PASS_LEG, CARD), new Object[]{
                userId, couponCode, passengerCount, email, mobile, passengerName, payableAmount,
                discountAmount, phoneNo, convenienceFee, ages, arrangementId, arrangementName, totalBaseFare,
                serviceTaxList, busType, busTypeName, cityTime, legDiscount, seatDetails, dropId, dropName,
                dropTime, fromCityId, fromCityName, seatStringPara, isIncludeTax, journeyDate, routeName,
                totalPay, totalPayable, extraInfo, pickUpId, pickUpName, pickUpTime, referenceNumber,
                baseFareList, routeId, routeTime, routeTimeId, serviceTaxWithoutRoundUp, serviceTaxRoundUp,
                seatFares, seatTypeDetails, seatNos, seatGenders, totalServiceTax, roundUpList,
                seaterCountText, seaterAmountText, productName, surcharge, toCityId, toCityName, seatCount,
                seaterAmount, seaters, semiSleeperAmount, semiSleepers, sleeperAmount, sleepers,
                cardBaseFare, cardSurcharge, cardServiceTax, cardPayableAmount, cardBalance, cardFlagA,
                cardCode, cardFlagB, cardAmount, cardNetAmount, passWalletId, cardNo, cardDiscount,
                cardCashback, cardCharges, cardPoints, cardDebitAmount, cardTotalPay, cardRemarkA,
                cardRemarkB, cardStatus, authCode, authToken});
    }

    /** Round-trip booking paid with a pass card; the return leg has the prefix "Return". */
    public String buildInsertConfirmPassBookingTwoEnvelope(
            int userId, String couponCode, int passengerCount, String email, String mobile,
            String passengerName, double payableAmount, double discountAmount, String phoneNo,
            String convenienceFee, String ages, int arrangementId, String arrangementName,
            double totalBaseFare, String serviceTaxList, int busType, String busTypeName, String cityTime,
            double legDiscount, String seatDetails, int dropId, String dropName, String dropTime,
            int fromCityId, String fromCityName, String seatStringPara, int isIncludeTax, String journeyDate,
            String routeName, double totalPay, double totalPayable, String extraInfo, int pickUpId,
            String pickUpName, String pickUpTime, String referenceNumber, String baseFareList, int routeId,
            String routeTime, int routeTimeId, double serviceTaxWithoutRoundUp, double serviceTaxRoundUp,
            String seatFares, String seatTypeDetails, String seatNos, String seatGenders,
            double totalServiceTax, String roundUpList, String seaterCountText, String seaterAmountText,
            String productName, String surcharge, int toCityId, String toCityName, int seatCount,
            double seaterAmount, int seaters, double semiSleeperAmount, int semiSleepers,
            double sleeperAmount, int sleepers, String cardBaseFare, String cardSurcharge,
            String cardServiceTax, String cardPayableAmount, String cardBalance, String cardFlagA,
            String cardCode, String cardFlagB, String cardAmount, String cardNetAmount, String passWalletId,
            String cardNo, String cardDiscount, String cardCashback, String cardCharges, String cardPoints,
            String cardDebitAmount, String cardTotalPay, String cardRemarkA, String cardRemarkB,
            String cardStatus, String authCode, String authToken, String returnAges, int returnArrangementId,
            String returnArrangementName, double returnTotalBaseFare, String returnServiceTaxList,
            int returnBusType, String returnBusTypeName, String returnCityTime, double returnLegDiscount,
            String returnSeatDetails, int returnDropId, String returnDropName, String returnDropTime,
            int returnFromCityId, String returnFromCityName, String returnSeatStringPara,
            int returnIsIncludeTax, String returnJourneyDate, String returnRouteName, double returnTotalPay,
            double returnTotalPayable, String returnExtraInfo, int returnPickUpId, String returnPickUpName,
            String returnPickUpTime, String returnReferenceNumber, String returnBaseFareList,
            int returnRouteId, String returnRouteTime, int returnRouteTimeId,
            double returnServiceTaxWithoutRoundUp, double returnServiceTaxRoundUp, String returnSeatFares,
            String returnSeatTypeDetails, String returnSeatNos, String returnSeatGenders,
            double returnTotalServiceTax, String returnRoundUpList, String returnSeaterCountText,
            String returnSeaterAmountText, String returnProductName, String returnSurcharge,
            int returnToCityId, String returnToCityName, int returnSeatCount, double returnSeaterAmount,
            int returnSeaters, double returnSemiSleeperAmount, int returnSemiSleepers,
            double returnSleeperAmount, int returnSleepers, String returnCardBaseFare,
            String returnCardSurcharge, String returnCardServiceTax, String returnCardPayableAmount,
            String returnCardBalance, String returnCardFlagA, String returnCardCode, String returnCardFlagB,
            String returnCardAmount, String returnCardNetAmount, String returnPassWalletId,
            String returnCardNo, String returnCardDiscount, String returnCardCashback,
            String returnCardCharges, String returnCardPoints, String returnCardDebitAmount,
            String returnCardTotalPay, String returnCardRemarkA, String returnCardRemarkB,
            String returnCardStatus, String returnAuthCode, String returnAuthToken) {
        // The 84 one-way names are followed by RETURN_PASS_LEG (51) and RETURN_CARD (23), 158 in
        // all. The return values repeat the one-way leg-and-card order, semi-sleeper before
        // sleeper, and end with returnAuthCode and returnAuthToken.
        return envelope("Insert_ConfirmPassBooking",
                names(ORDER, PASS_LEG, CARD, RETURN_PASS_LEG, RETURN_CARD), new Object[]{
                userId, couponCode, passengerCount, email, mobile, passengerName, payableAmount,
                discountAmount, phoneNo, convenienceFee, ages, arrangementId, arrangementName, totalBaseFare,
                serviceTaxList, busType, busTypeName, cityTime, legDiscount, seatDetails, dropId, dropName,
                dropTime, fromCityId, fromCityName, seatStringPara, isIncludeTax, journeyDate, routeName,
                totalPay, totalPayable, extraInfo, pickUpId, pickUpName, pickUpTime, referenceNumber,
                baseFareList, routeId, routeTime, routeTimeId, serviceTaxWithoutRoundUp, serviceTaxRoundUp,
                seatFares, seatTypeDetails, seatNos, seatGenders, totalServiceTax, roundUpList,
                seaterCountText, seaterAmountText, productName, surcharge, toCityId, toCityName, seatCount,
                seaterAmount, seaters, semiSleeperAmount, semiSleepers, sleeperAmount, sleepers,
                cardBaseFare, cardSurcharge, cardServiceTax, cardPayableAmount, cardBalance, cardFlagA,
                cardCode, cardFlagB, cardAmount, cardNetAmount, passWalletId, cardNo, cardDiscount,
                cardCashback, cardCharges, cardPoints, cardDebitAmount, cardTotalPay, cardRemarkA,
                cardRemarkB, cardStatus, authCode, authToken, returnAges, returnArrangementId,
                returnArrangementName, returnTotalBaseFare, returnServiceTaxList, returnBusType,
                returnBusTypeName, returnCityTime, returnLegDiscount, returnSeatDetails, returnDropId,
                returnDropName, returnDropTime, returnFromCityId, returnFromCityName, returnSeatStringPara,
                returnIsIncludeTax, returnJourneyDate, returnRouteName, returnTotalPay, returnTotalPayable,
                returnExtraInfo, returnPickUpId, returnPickUpName, returnPickUpTime, returnReferenceNumber,
                returnBaseFareList, returnRouteId, returnRouteTime, returnRouteTimeId,
                returnServiceTaxWithoutRoundUp, returnServiceTaxRoundUp, returnSeatFares,
                returnSeatTypeDetails, returnSeatNos, returnSeatGenders, returnTotalServiceTax,
                returnRoundUpList, returnSeaterCountText, returnSeaterAmountText, returnProductName,
                returnSurcharge, returnToCityId, returnToCityName, returnSeatCount, returnSeaterAmount,
                returnSeaters, returnSemiSleeperAmount, returnSemiSleepers, returnSleeperAmount,
                returnSleepers, returnCardBaseFare, returnCardSurcharge, returnCardServiceTax,
                returnCardPayableAmount, returnCardBalance, returnCardFlagA, returnCardCode, returnCardFlagB,
                returnCardAmount, returnCardNetAmount, returnPassWalletId, returnCardNo, returnCardDiscount,
                returnCardCashback, returnCardCharges, returnCardPoints, returnCardDebitAmount,
                returnCardTotalPay, returnCardRemarkA, returnCardRemarkB, returnCardStatus, returnAuthCode,
                returnAuthToken});
    }
    /**
     * Splits alternating name and value arguments into parallel arrays. Integer division drops an
     * unpaired trailing name, so five arguments give two children. Each even-position argument is
     * cast to String, so a non-String there throws ClassCastException.
     */
    private static String envelope(String action, Object... namesAndValues) {
        String[] names = new String[namesAndValues.length / 2];
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) namesAndValues[2 * i];
            // Primitive values arrive boxed, e.g. an int as Integer, and escape later prints them
            // with String.valueOf.
            values[i] = namesAndValues[2 * i + 1];
        }
        return envelope(action, names, values);
    }

    /**
     * Children are written in array order, so element order on the wire follows the name array.
     * The action and child names are appended as is and must be valid XML names; only values are
     * escaped.
     */
    private static String envelope(String action, String[] names, Object[] values) {
        // The action element declares the default namespace, so every child element written below
        // inherits it without a prefix.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(action).append(" xmlns=\"").append(WebServiceClient.NAMESPACE).append("\">");
        for (int i = 0; i < names.length; i++) {
            // The loop bound is the name count, so values must be at least as long as names.
            xml.append('<').append(names[i]).append('>').append(escape(values[i]))
                    .append("</").append(names[i]).append('>');
        }
        // Closes the action element, then Body, then Envelope, the reverse of the opening order.
        return xml.append("</").append(action).append("></soap:Body></soap:Envelope>").toString();
    }

    /**
     * null becomes the empty string, so the element is still written, e.g.
     * <CouponCode></CouponCode>. Other objects go through String.valueOf, and each of the five XML
     * predefined special characters is replaced by its entity; every other character, non-ASCII
     * text included, is copied unchanged.
     */
    private static String escape(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value);
        // The initial capacity is the input length; escaping only ever lengthens the text.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Concatenates the given arrays, in argument order, into one new array. The first loop sizes
     * it, e.g. ORDER, LEG and AUTH give 10 + 51 + 2 = 63 slots, and the second copies each part at
     * the running offset. With no arguments it returns an empty array.
     */
    private static String[] names(String[]... parts) {
        int length = 0;
        for (String[] part : parts) {
            length += part.length;
        }
        String[] all = new String[length];
        int at = 0;
        for (String[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    /**
     * Returns a new array of the same length with each name prefixed by "Return", leaving the
     * input array unchanged.
     */
    private static String[] prefixed(String[] names) {
        String[] out = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = "Return" + names[i];
        }
        return out;
    }
}
