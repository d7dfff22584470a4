/*
 * Walks the booking flow from home through routes, seats and boarding/dropping points to
 * PaymentSelectionActivityV2, optionally with a return leg. It then checks fares, coupons, field
 * validation, the hand-off to the payment-gateway activity, round trips and pass-card payment
 * against the server from the AppRun rule. Static helpers shared with LoginTest type text, read
 * the latest alert or dialog title, press alert buttons and fetch pages. Results are read from the
 * screen's views, the extras of the started activity's intent, the order page fetched over HTTP,
 * and PreferenceStore.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.*;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** The payment screen as the booking flow reaches it, and its pass-card path, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule public final AppRun app = new AppRun();

    /** Home → Find Buses → route → seats → boarding/dropping (and the return leg) → the payment screen. */
    static PaymentSelectionActivityV2 toPayment(String time, String returnTime, String... seats) {
        SelectJourneyActivity home = AppRun.next(Robolectric.buildActivity(SplashScreen.class).setup().get(),
                SelectJourneyActivity.class);
        // The discount popup must be closed before the city lists load.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick());
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        AutoCompleteTextView dest = home.findViewById(R.id.actv_DestiCity);
        // The source list is awaited first and the destination list only after a source is typed,
        // because the destination suggestions arrive after that.
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        source.setText("Chennai");
        AppRun.waitFor(() -> dest.getAdapter() != null && dest.getAdapter().getCount() > 0);
        dest.setText("Bengaluru"); // opens the departure date picker
        // The onward date is three days ahead and the return date four, so the return always comes
        // after the onward trip.
        pickDate(3);
        // A null returnTime means a one-way booking.
        if (returnTime != null) {
            AppRun.click(home, R.id.rl_calender_r);
            pickDate(4);
        }
        AppRun.click(home, R.id.btn_FindBuses);
        // leg returns the boarding/dropping screen, which is where the return leg or the payment
        // screen is reached from.
        Activity last = leg(home, time, seats);
        if (returnTime != null) last = leg(last, returnTime, seats);
        return AppRun.next(last, PaymentSelectionActivityV2.class);
    }

    static void pickDate(int daysAhead) {
        // Waits until the most recent dialog is a DatePickerDialog, opened by the step before.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Adding days rolls over months and years, e.g. 30 January plus 3 gives 2 February.
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar months are 0-based, the same as updateDate expects, so no adjustment is needed.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
    }

    static Activity leg(Activity from, String time, String... seats) {
        AvailableRoutesActivity routes = AppRun.next(from, AvailableRoutesActivity.class);
        ListView list = routes.findViewById(R.id.li_AvailableRoots);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds each row through the adapter and clicks every row whose departure text contains
        // time; the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_Departure)).getText().toString().contains(time)) {
                // The position doubles as the item id.
                list.performItemClick(row, i, i);
            }
        }
        SeatArrangementActivity seat = AppRun.next(routes, SeatArrangementActivity.class);
        ViewGroup deck = seat.findViewById(R.id.li_Arrangement);
        // pickUpPoints is a static list on SeatArrangementActivity, so it is read directly and
        // awaited along with the seat views.
        AppRun.waitFor(() -> deck.getChildCount() > 0 && !SeatArrangementActivity.pickUpPoints.isEmpty());
        AppRun.settle(1500);
        // Seats are matched on their exact label, so "3" does not select "L3".
        for (String s : seats) {
            for (int i = 0; i < deck.getChildCount(); i++) {
                if (((TextView) deck.getChildAt(i)).getText().toString().equals(s)) deck.getChildAt(i).performClick();
            }
        }
        AppRun.click(seat, R.id.btn_done);
        DroppingBoardingSelectionActivity points = AppRun.next(seat, DroppingBoardingSelectionActivity.class);
        // The boarding list, then the dropping list: the first stop in each is clicked.
        for (int list2 : new int[] {R.id.recycler_view_boarding, R.id.recycler_view_dropping}) {
            RecyclerView stops = points.findViewById(list2);
            AppRun.waitFor(() -> stops.getChildCount() > 0);
            stops.getChildAt(0).performClick();
            AppRun.settle(300);
        }
        return points;
    }

    /** Fills the per-passenger rows (name, age, the first ID proof and its number). */
    static void passengers(Activity pay, int rowsId, String name, String age) {
        ViewGroup rows = pay.findViewById(rowsId);
        // Rows come in pairs: the even child holds name and age, the next holds the ID spinner and
        // its number, so an even child count is assumed.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            // Names get the pair index as a suffix (Asha0, Asha1), while ID numbers use the child
            // index (ID0, ID2).
            ViewGroup row = (ViewGroup) rows.getChildAt(i), id = (ViewGroup) rows.getChildAt(i + 1);
            ((EditText) row.getChildAt(0)).setText(name + (i / 2));
            ((EditText) row.getChildAt(1)).setText(age);
            ((Spinner) id.getChildAt(0)).setSelection(1);
            ((EditText) id.getChildAt(1)).setText("ID" + i);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // The pause lets listeners fired by the text change, such as validation and lookups, run
        // before the next step.
        AppRun.settle(100);
    }

    /** The latest alert's message, and the title of the latest app dialog (layout exitdialog). */
    static String alert() {
        // Returns null when no alert has been shown yet.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String title() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle);
        // Returns null when the latest dialog has no txtTitle view.
        return t == null ? null : t.getText().toString();
    }

    static void alertButton(int which) {
        // A true result from performClick shows the button had a listener.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick());
        AppRun.settle(100);
    }

    static String page(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Name, email and a 10-digit phone: the phone fetches the default coupon and applies it. */
    static void contact(PaymentSelectionActivityV2 pay, String email, String phone) {
        type(pay, R.id.et_Pay_EmailID, email);
        type(pay, R.id.et_Pay_PhoneNo, phone);
        // Pay Now becomes enabled once the coupon lookup started by the phone number has finished.
        AppRun.waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
    }

    /** Accepts the terms, presses Pay Now and waits for the fare summary. */
    static void payNow(PaymentSelectionActivityV2 pay, int button) {
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        AppRun.click(pay, button);
        // The fare summary alert is recognised by the "Seat List" text it contains.
        AppRun.waitFor(() -> alert() != null && alert().contains("Seat List"));
    }

    @Test
    public void oneWayPaymentAppliesTheDefaultCouponBlocksOrdersAndOpensTheUnpaidGatewayPage() throws Exception {
        PaymentSelectionActivityV2 pay = toPayment("07:00", null, "3", "4");
        assertEquals("1155.0", AppRun.text(pay, R.id.tv_Pay_Amount)); // two seater seats of 550 + 5% GST
        passengers(pay, R.id.ll_passenger_detail, "Asha", "30");
        contact(pay, "asha@example.com", "9000000001");
        // 10% of 1155 is 115.5, leaving 1039.5.
        assertEquals("1039.5", AppRun.text(pay, R.id.tv_Pay_Amount)); // FIRST10: 10% off
        assertEquals("115.5", AppRun.text(pay, R.id.tv_discount_amount_rs));
        assertEquals("1100.0", AppRun.text(pay, R.id.tv_ticket_amount_rs)); // the base fare before the discount

        payNow(pay, R.id.btn_Pay_Paynow);
        // Seats appear in the summary as "3,M|4,M": each seat is followed by ",M" and the seats
        // are joined by "|".
        assertTrue(alert(), alert().contains("Chennai To Bengaluru") && alert().contains("3,M|4,M") && alert().contains("1039.5"));
        alertButton(DialogInterface.BUTTON_POSITIVE);

        PayCCAvenueActivity gateway = AppRun.next(pay, PayCCAvenueActivity.class);
        Intent opened = gateway.getIntent();
        // EcommerceOrderId is the server's order number, and the redirect URL must end with a
        // query naming it.
        String orderNo = opened.getStringExtra("EcommerceOrderId");
        assertTrue(opened.getStringExtra("RedirectURL"), opened.getStringExtra("RedirectURL").endsWith("/pay?order=" + orderNo));
        // The gateway's ORDER_ID is a separate 32-character value.
        assertEquals(32, opened.getStringExtra("ORDER_ID").length());
        assertTrue(page(opened.getStringExtra("RedirectURL")).contains("Rs 1039.5: UNPAID"));
        assertTrue(AppRun.text(gateway, R.id.tv_payment_summary).contains("Chennai To Bengaluru (2 seats): Rs 1039.5"));
        // the order holds the seats: the gateway's word marks it paid once
        assertTrue(app.server.markOrderPaid(Integer.parseInt(orderNo)));
        assertTrue(page(opened.getStringExtra("RedirectURL")).contains("PAID (payment gateway)"));
        // the guest is logged in in the background with the password the order created
        AppRun.waitFor(() -> new PreferenceStore(pay).isLoggedIn());
        assertEquals("Asha0", new PreferenceStore(pay).getRegName());
    }

    @Test
    public void roundTripPaysBothLegsAndDiscardingTheReturnTripGoesOneWay() throws Exception {
        PaymentSelectionActivityV2 pay = toPayment("07:00", "02:00 PM", "3", "4");
        // Two legs at 1155 each give 2310; the 10% coupon brings this to 2079.0.
        assertEquals("2310.0", AppRun.text(pay, R.id.tv_Pay_Amount));
        passengers(pay, R.id.ll_passenger_detail, "Asha", "30");
        // The return leg's passengers have their own row container.
        passengers(pay, R.id.ll_passenger_detail_r, "Asha", "30");
        contact(pay, "asha@example.com", "9000000001");
        assertEquals("2079.0", AppRun.text(pay, R.id.tv_Pay_Amount));
        payNow(pay, R.id.btn_Pay_Paynow);
        assertTrue(alert(), alert().contains("*Return Journey*\n\nBengaluru To Chennai") && alert().contains("Total Payable Amount : \t2079.0"));
        alertButton(DialogInterface.BUTTON_POSITIVE);

        PayCCAvenueActivity gateway = AppRun.next(pay, PayCCAvenueActivity.class);
        // IsReturnTrip is 2 for a round trip; 0 is the default if the extra is missing.
        assertEquals(2, gateway.getIntent().getIntExtra("IsReturnTrip", 0));
        assertTrue(AppRun.text(gateway, R.id.tv_payment_summary).contains("\nBengaluru To Chennai (2 seats): Rs 1039.5"));
        assertTrue(page(gateway.getIntent().getStringExtra("RedirectURL")).contains("Rs 2079.0: UNPAID"));
        // The payment screen was not finished, so going back returns to it.
        gateway.onBackPressed();

        // back on the payment screen: discard the return trip, confirm, and the screen opens again one way
        AppRun.click(pay, R.id.btn_discardReturnTrip);
        assertEquals(pay.getString(R.string.discardreturntripdialog), title());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
        PaymentSelectionActivityV2 oneWay = AppRun.next(pay, PaymentSelectionActivityV2.class);
        assertTrue(pay.isFinishing());
        // Discarding resets the saved return-trip flag to 0.
        assertEquals(0, new PreferenceStore(pay).getReturnTrip());
        assertEquals(View.GONE, oneWay.findViewById(R.id.btn_discardReturnTrip).getVisibility());
        assertEquals(View.GONE, oneWay.findViewById(R.id.ll_passenger_detail_r).getVisibility());
        // The amount is recalculated with the coupon after the screen reopens, so the test waits
        // for it.
        AppRun.waitFor(() -> AppRun.text(oneWay, R.id.tv_Pay_Amount).equals("1039.5")); // the onward leg alone, coupon applied
        AppRun.click(oneWay, R.id.ib_menuButton); // back
        assertTrue(oneWay.isFinishing());
    }

    @Test
    public void passCardChecksTheCardSendsAndResendsTheOtpAndBooksPaidWithTheCard() throws Exception {
        PaymentSelectionActivityV2 pay = toPayment("07:00", null, "3", "4");
        passengers(pay, R.id.ll_passenger_detail, "Asha", "30");
        contact(pay, "asha@example.com", "9000000001");
        AppRun.click(pay, R.id.btnReedemCard);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_carddetail).getVisibility());
        // Opening the card panel disables Pay Now until the screen settles, so the test waits
        // again.
        AppRun.waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());

        EditText card = pay.findViewById(R.id.txtCardNo), otp = pay.findViewById(R.id.txtOtp);
        // The server rejects this number, and the error is set on the field rather than shown as
        // an alert.
        card.setText("4000000000000000");
        AppRun.click(pay, R.id.btnGenerateOtp);
        AppRun.waitFor(() -> card.getError() != null);
        assertEquals("Invalid pass card number.", card.getError().toString());

        card.setText("4000123412341234");
        AppRun.click(pay, R.id.btnGenerateOtp);
        // After the first send to a valid card, the button's label changes to resend_otp.
        AppRun.waitFor(() -> AppRun.text(pay, R.id.btnGenerateOtp).equals(pay.getString(R.string.resend_otp)));
        // The code is read before the resend, and this value is the one used to book at the end.
        String sent = app.server.lastVerificationCode();
        AppRun.click(pay, R.id.btnGenerateOtp); // now "Resend OTP"
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("OTP sent again to"));

        // Chooses an OTP that is sure to be wrong: 111111 if 000000 was sent, otherwise 000000.
        otp.setText("000000".equals(sent) ? "111111" : "000000");
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        AppRun.click(pay, R.id.btnBookCard);
        // A wrong OTP marks the OTP field with validOTPno instead of opening an alert.
        assertEquals(pay.getString(R.string.validOTPno), otp.getError().toString());

        otp.setText(sent);
        payNow(pay, R.id.btnBookCard); // runs Pay Now with the card
        alertButton(DialogInterface.BUTTON_POSITIVE);
        PayCCAvenueActivity gateway = AppRun.next(pay, PayCCAvenueActivity.class);
        assertTrue(pay.isFinishing());
        // The order page shows it paid with the card number, with no gateway step needed.
        assertTrue(page(gateway.getIntent().getStringExtra("RedirectURL")).contains("Rs 1039.5: PAID (pass card 4000123412341234)"));
    }

    @Test
    public void requiredFieldsAreCheckedTermsOpenAndCancelGoesHome() {
        // A single seat means one pair of passenger rows.
        PaymentSelectionActivityV2 pay = toPayment("07:00", null, "5");
        ViewGroup rows = pay.findViewById(R.id.ll_passenger_detail);
        ViewGroup row = (ViewGroup) rows.getChildAt(0), id = (ViewGroup) rows.getChildAt(1);
        EditText name = (EditText) row.getChildAt(0), age = (EditText) row.getChildAt(1);
        Runnable[] fill = {() -> {}, () -> name.setText("Ravi"), () -> age.setText("0"), () -> age.setText("41"),
                () -> ((Spinner) id.getChildAt(0)).setSelection(2), () -> ((EditText) id.getChildAt(1)).setText("AB12")};
        // Step by step: with nothing filled the alert is validName; after the name it is validAge;
        // age 0 gives validAgeZero; age 41 gives validDoc; a chosen document gives validDocNo; and
        // a document number moves the check on to fillDetails.
        int[] says = {R.string.validName, R.string.validAge, R.string.validAgeZero, R.string.validDoc,
                R.string.validDocNo, R.string.fillDetails}; // what Pay Now says until the next field is filled
        for (int i = 0; i < fill.length; i++) {
            fill[i].run();
            AppRun.click(pay, R.id.btn_Pay_Paynow);
            assertEquals(pay.getString(says[i]), alert());
            alertButton(DialogInterface.BUTTON_POSITIVE);
        }
        EditText email = pay.findViewById(R.id.et_Pay_EmailID), phone = pay.findViewById(R.id.et_Pay_PhoneNo);
        type(pay, R.id.et_Pay_EmailID, "ravi@example");
        type(pay, R.id.et_Pay_PhoneNo, "9876543210"); // a 10-digit phone with a bad e-mail fetches nothing
        // Entering the phone alone raises the validEmail alert, because the e-mail is malformed.
        assertEquals(pay.getString(R.string.validEmail), alert());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        AppRun.click(pay, R.id.btn_Pay_Paynow);
        // On Pay Now the same bad e-mail becomes a field error instead of an alert.
        assertEquals(pay.getString(R.string.validEmail), email.getError().toString());
        email.setText("ravi@example.com");
        phone.setText("98765");
        AppRun.click(pay, R.id.btn_Pay_Paynow);
        // Five digits fail the 10-digit check and set validMobileNo on the field.
        assertEquals(pay.getString(R.string.validMobileNo), phone.getError().toString());
        contact(pay, "ravi@example.com", "9876543210");
        AppRun.click(pay, R.id.btn_Pay_Paynow);
        // Every field is now valid, so only the unticked terms stop the payment and no activity
        // starts.
        assertEquals(pay.getString(R.string.agreeTandC), alert());
        assertNull(shadowOf(pay).getNextStartedActivity());

        AppRun.click(pay, R.id.btn_Pay_Terms);
        AppRun.next(pay, TermsConditionActivity.class);
        // The negative answer keeps the screen open; the positive one finishes it and starts home
        // with the task cleared.
        for (int answer : new int[] {R.id.btnNegative, R.id.btnPositive}) { // stay, then leave
            AppRun.click(pay, R.id.btn_Pay_Cancel);
            assertEquals(pay.getString(R.string.canceltransaction), title());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(answer).performClick());
            assertEquals(answer == R.id.btnPositive, pay.isFinishing());
        }
        Intent home = shadowOf(pay).getNextStartedActivity();
        assertEquals(SelectJourneyActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aBadCouponALowCardBalanceAndSeatsTakenMeanwhileAreRefusedWithTheServersMessage() throws Exception {
        PaymentSelectionActivityV2 pay = toPayment("10:00 PM", null, "L3", "L4", "L5"); // three sleeper berths
        passengers(pay, R.id.ll_passenger_detail, "Asha", "30");
        contact(pay, "asha@example.com", "9000000001");
        // Three berths at 1155 give 3465, and 10% would be 346.5, but the saving applied is 150,
        // leaving 3315.
        assertEquals("3315.0", AppRun.text(pay, R.id.tv_Pay_Amount)); // 3465 less the largest FIRST10 discount

        AppRun.click(pay, R.id.btn_redeem);
        // An invalid code drops the discount back to 3465.0; the lowercase code is accepted as
        // FIRST10 and brings back the 150 saving.
        for (String[] c : new String[][] {{"BOGUS", "Invalid coupon code BOGUS", "3465.0"},
                {"first10", "Coupon FIRST10 applied: you save Rs 150.0", "3315.0"}}) {
            type(pay, R.id.et_coupon_code, c[0]);
            AppRun.click(pay, R.id.btn_redeem_code);
            // The result dialog is found by its title, then closed with its positive button.
            AppRun.waitFor(() -> c[1].equals(title()));
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
            assertEquals(c[2], AppRun.text(pay, R.id.tv_Pay_Amount));
        }

        AppRun.click(pay, R.id.btnReedemCard);
        AppRun.waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        EditText card = pay.findViewById(R.id.txtCardNo);
        card.setText("4000123412341234");
        AppRun.click(pay, R.id.btnGenerateOtp);
        AppRun.waitFor(() -> card.getError() != null);
        // The card's 2500 balance is below the 3315 owed, so the server refuses it.
        assertEquals("The card balance Rs 2500.0 is too low.", card.getError().toString());
        AppRun.click(pay, R.id.btnDiscardCard); // back to paying at the gateway
        AppRun.waitFor(() -> pay.findViewById(R.id.btn_Pay_Paynow).isEnabled());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_Pay_Paynow).getVisibility());

        // another customer holds berth L4 before this one pays
        String ref = new app.prefs.BookingPrefs(pay).getReferenceNumber();
        // The reference number from BookingPrefs identifies this booking. A direct BlockSeatV2
        // call then blocks L4 for another customer, and the assertion checks that the server
        // reported Status 1.
        assertTrue(new app.net.WebServiceClient().callService("BlockSeatV2", new app.net.SoapRequestBuilder()
                .buildBlockSeatRequest(0, ref, "Other", "0", "L4,M", "o@example.com", "9111111111", 0, 1155, 1))
                .contains("<Status>1</Status>"));
        payNow(pay, R.id.btn_Pay_Paynow);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // After confirming the summary, the server's refusal appears as a dialog title, and no
        // gateway activity starts.
        AppRun.waitFor(() -> "Seat L4 is no longer available.".equals(title()));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
