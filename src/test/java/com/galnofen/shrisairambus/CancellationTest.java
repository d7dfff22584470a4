/*
 * Drives cancellation end to end under Robolectric, from the home menu or a freshly built
 * CancellationActivity, through the look-up form, to ConfirmCancelActivity and its results. The
 * AppRun rule gives each test its own StubServer, so seats freed by one test are booked again in
 * the next. Static helpers do the user's steps: picking cities through the adapter's item
 * listener, choosing a date in the picker, ticking terms and tapping. Other helpers read the
 * outcome back from dialogs, views and the server itself. The order of steps matters: pause() must
 * come between taps the screens would otherwise drop, and waitFor must run the looper while the
 * background requests finish. Some tests replace one server reply with setReply to check that each
 * request is judged by its own reply.
 */
package com.galnofen.shrisairambus;

import static com.galnofen.shrisairambus.AppRun.click;
import static com.galnofen.shrisairambus.AppRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import com.galnofen.shrisairambus.activity.CancellationActivity;
import com.galnofen.shrisairambus.activity.ConfirmCancelActivity;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import com.galnofen.shrisairambus.activity.SplashScreen;
import com.galnofen.shrisairambus.activity.TicketPrintActivity;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cancellation from the home menu against the stand-in server. Seed data: customer ravi@example.com has a one-way
 * booking PNR 70002 (Chennai - Bengaluru, seat L3, in 6 days) and a round trip PNR 70003 (Chennai - Bengaluru,
 * seats 11,12 in 20 days) with PNR 70004 (back, seats 11,12 in 22 days); 577.5 a seat, 90% refunded this early.
 */
@RunWith(RobolectricTestRunner.class)
public class CancellationTest {
    /**
     * before() starts the server on port 0 and points WebServiceClient at its URL, so every test
     * sees the seed bookings untouched.
     */
    @Rule public final AppRun app = new AppRun();

    /**
     * The customer the seed bookings belong to; the look-up sends it with the PNR, route and date,
     * so all four must match a seed booking.
     */
    static final String EMAIL = "ravi@example.com";

    /** A reply of the kind a failing server gives: a message and no Status. */
    static final String NO_STATUS = "<StatusMessage><StatusMessage>Service unavailable</StatusMessage></StatusMessage>";

    /** Starts the app as a user does and returns the home screen with its cities loaded. */
    static SelectJourneyActivity home() {
        // setup() runs the splash's lifecycle; the splash then starts the home screen, which
        // next() waits for and builds from the captured intent.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SelectJourneyActivity home = AppRun.next(splash, SelectJourneyActivity.class);
        // The home screen opens with a popup that has a close button, and it covers the screen
        // until closed; assertTrue fails the test if the button has no click listener.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick());
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        // The cities arrive from a background request, and until then the adapter is null or
        // empty; pick() would then fail with "not offered".
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        return home;
    }

    /** Picks a city from the field's drop-down list, as a tap on the list entry does. */
    static void pick(AutoCompleteTextView field, String city) {
        // The drop-down's own adapter is searched, so only a name the screen was given can be
        // chosen.
        ListAdapter cities = field.getAdapter();
        for (int i = 0; i < cities.getCount(); i++) {
            // An exact, case-sensitive match is needed: "Chen" finds nothing and the test fails.
            if (city.equals(cities.getItem(i))) {
                // The false argument fills the field without filtering, so no drop-down opens. The
                // listener is then called with position i as both position and id, standing in for
                // the tap on that entry, and null for the parent and the view.
                field.setText(city, false);
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // Reached when no entry matches, for example when the cities have not loaded yet or the
        // route offers no such city.
        fail(city + " is not offered");
    }

    /** Lets two seconds of the app's clock pass: the screens ignore a tap within a second of the last. */
    static void pause() {
        // idleFor moves the main looper's clock on and runs whatever falls due. Without it a tap
        // made right after another would be ignored, because the second would land within the
        // one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps a check box, unless it is ticked already. */
    static void tick(Activity a, int id) {
        CheckBox box = a.findViewById(id);
        // performClick toggles, so an unconditional tap on a ticked box would untick it; the check
        // makes tick() safe to repeat.
        if (!box.isChecked()) box.performClick();
        assertTrue(box.isChecked());
    }

    /**
     * Sets the text at once and does not run the looper: nothing the screen posts on a text change
     * runs until the next idle.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the cancellation form and asks for the booking's details. */
    static void lookUp(CancellationActivity cancel, String pnr, String email, int days) {
        // The fields are filled first and the terms ticked last, just before the button;
        // formRefusesMissingFields shows the order in which the screen checks them.
        type(cancel, R.id.et_Pay_PNR, pnr);
        type(cancel, R.id.et_email, email);
        pick(cancel.findViewById(R.id.actv_SourceCity_Cancel), "Chennai");
        pick(cancel.findViewById(R.id.actv_DestiCity_Cancel), "Bengaluru");
        // Tapping the date field opens a DatePickerDialog, which then becomes the latest dialog.
        click(cancel, R.id.et_journeyD);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().plusDays(days);
        // DatePicker months count from zero, hence the -1: a date in March is set as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Without this pause the assertion below could see a stale field, and the next tap would
        // fall inside the one-second guard.
        pause();
        assertEquals(date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(cancel, R.id.et_journeyD));
        tick(cancel, R.id.chk_Pay_AcceptTerms_cancel);
        // The look-up runs in the background; callers then wait either for the next screen (next)
        // or for a message box (answer).
        click(cancel, R.id.btn_CancelDetails);
    }

    /**
     * The days must match the seed journey date: 6 for 70002 and 20 for 70003. Otherwise the
     * look-up finds nothing and next() times out.
     */
    static ConfirmCancelActivity details(String pnr, int days) {
        SelectJourneyActivity home = home();
        click(home, R.id.txtCancellationMenu);
        CancellationActivity cancel = AppRun.next(home, CancellationActivity.class);
        lookUp(cancel, pnr, EMAIL, days);
        ConfirmCancelActivity confirm = AppRun.next(cancel, ConfirmCancelActivity.class);
        // Keeps the first tap on the new screen away from the look-up tap's one-second guard.
        pause();
        return confirm;
    }

    /** The text of the app's own dialog (layout exitdialog) shown last; "" while another dialog is on top. */
    static String dialogText() {
        // The latest dialog may be a spinner or a date picker without txtTitle; "" then lets
        // waitFor conditions keep waiting instead of throwing.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle);
        return title == null ? "" : title.getText().toString();
    }

    /** The message of the last message box, which is then closed. */
    static String alert() {
        // Only the latest message box is read, so a test must call this once per expected message,
        // in order.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // Closing the box and pausing lets the next tap on the screen count.
        alert.dismiss();
        pause();
        return message;
    }

    /** Waits for the server's answer to show in a message box, and returns its message. */
    static String answer() {
        // ProgressDialog extends AlertDialog, so while a request runs, the latest message box is
        // the loading spinner; the wait goes on until another box is latest and showing.
        AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return alert();
    }

    static void dialogButton(int id) {
        // Keeps the tap clear of the one-second guard; idle() afterwards runs the work the click
        // posted.
        pause();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the cancellation policy and returns the page its web view loads from the server. */
    static String policy(Activity a, int button, int panel) {
        click(a, button);
        // The policy's web view is the first child of the panel that the button shows.
        WebView page = (WebView) ((ViewGroup) a.findViewById(panel)).getChildAt(0);
        // the button shows what is held at once (nothing the first time) and the server's policy when it arrives
        AppRun.waitFor(() -> shadowOf(page).getLastLoadData().data != null && !shadowOf(page).getLastLoadData().data.isEmpty());
        // This is the HTML the web view was last given, not a rendered page; tests check it with
        // contains().
        return shadowOf(page).getLastLoadData().data;
    }

    /** Whether the server offers the seat of the service's trip on the day (a second request, as the seat map makes). */
    boolean free(int service, int days, String seat) {
        // The trip reference is the service number, a dash and the journey date as eight digits
        // (BASIC_ISO_DATE, yyyyMMdd): service 3, twenty days on, gives "3-" followed by that date.
        String ref = service + "-" + LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The server is called on the test thread, outside the app, so the check sees the server's
        // state rather than anything the app holds.
        WebServiceClient client = new WebServiceClient();
        NodeList seats = client.parseXml(client.callService("GetSeatArrangementDetails_STax",
                new SoapRequestBuilder().buildSeatArrangementDetailsEnvelope(0, ref))).getElementsByTagName("ITSSeatDetails");
        for (int i = 0; i < seats.getLength(); i++) {
            Element e = (Element) seats.item(i);
            // Only the first SeatNo in each seat element is compared; a seat counts as free only
            // when Available is exactly "Y".
            if (e.getElementsByTagName("SeatNo").item(0).getTextContent().equals(seat)) {
                return e.getElementsByTagName("Available").item(0).getTextContent().equals("Y");
            }
        }
        // A seat missing from the map fails the test rather than counting as booked.
        throw new AssertionError("no seat " + seat);
    }

    @Test
    public void lookupShowsBothJourneysWithTheServersRefunds() {
        // 70003 is a round trip, so the return panel is filled from its paired booking 70004.
        ConfirmCancelActivity confirm = details("70003", 20);
        assertEquals("70003", text(confirm, R.id.tv_PNR));
        assertEquals("70004", text(confirm, R.id.r_tv_PNR));
        assertEquals("Ravi Kumar - 9876543210", text(confirm, R.id.tv_Pax));
        assertEquals("Bengaluru - Chennai", text(confirm, R.id.r_tv_subRoute));
        assertEquals(LocalDate.now().plusDays(22).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(confirm, R.id.r_tv_journeyDate));
        // Two seats at 577.5 make 1155.0; 90% of that is the 1039.5 shown for each journey.
        assertEquals("1155.0", text(confirm, R.id.tv_totalFare));
        assertEquals("1039.5 ( 90% )", text(confirm, R.id.tv_refundAmount));
        assertEquals("1039.5 ( 90% )", text(confirm, R.id.r_tv_refundAmount));
        click(confirm, R.id.chk_onward_trip);
        click(confirm, R.id.chk_return_trip);
        // With both journeys ticked, the total adds the two refunds, 1039.5 + 1039.5, and is shown
        // as "2079".
        assertEquals("2079", text(confirm, R.id.r_tv_refundAmount_total));
        assertTrue(policy(confirm, R.id.btn_policy, R.id.bTextconfirm).contains("48 hours or more</td><td>90%"));
    }

    @Test
    public void fullCancelFreesTheSeatsAndShowsTheRefund() {
        ConfirmCancelActivity confirm = details("70002", 6);
        // A one-seat booking offers no partial cancel, and with no return journey the return PNR
        // is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.chk_Partial_Cancel).getVisibility()); // one seat
        assertEquals(View.GONE, confirm.findViewById(R.id.r_tv_PNR).getVisibility());
        click(confirm, R.id.chk_onward_trip);
        tick(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        // The first confirm tap only asks: the cancelticket dialog must be accepted before
        // anything is sent.
        assertEquals(confirm.getString(R.string.cancelticket), dialogText());
        dialogButton(R.id.btnPositive);
        // The message view is hidden until the server's cancel reply has been handled.
        AppRun.waitFor(() -> confirm.findViewById(R.id.tv_Message).getVisibility() == View.VISIBLE);
        assertEquals("Refund Status : PNR 70002: Rs 1039.5 credited to your wallet  \n\n Ticket Status : PNR 70002 cancelled",
                text(confirm, R.id.tv_Message));
        // The booking was service 1 on day 6, so seat L3 on that trip must be offered again.
        assertTrue(free(1, 6, "L3"));
        // After a cancel, the menu button starts the home screen; before one, it finishes the
        // screen instead (see partialCancelNeedsSeatsAndItsFlag).
        click(confirm, R.id.ib_menuButton); // after a cancel, back leads home
        assertEquals(SelectJourneyActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partialCancelOfChosenSeatsThenTheNewTicket() {
        ConfirmCancelActivity confirm = details("70003", 20);
        click(confirm, R.id.chk_Partial_Cancel);
        ViewGroup onwardSeats = confirm.findViewById(R.id.llHorizontalul);
        // One check box per onward seat (11 and 12), each inside its own wrapper layout.
        assertEquals(2, onwardSeats.getChildCount());
        CheckBox seat11 = (CheckBox) ((ViewGroup) onwardSeats.getChildAt(0)).getChildAt(0);
        assertEquals("11", seat11.getText().toString());
        // The box is set directly; btnload then asks the server for the refund of the ticked seats
        // only.
        seat11.setChecked(true);
        click(confirm, R.id.btnload); // the partial details first: the refund of the chosen seat
        // One seat refunds 90% of 577.5, which is 519.75.
        AppRun.waitFor(() -> text(confirm, R.id.tv_refundAmount).startsWith("519.75"));
        assertEquals("519.75", text(confirm, R.id.r_tv_refundAmount_total));
        tick(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        // Ticking the terms was the last tap; the pause keeps the confirm tap from being ignored.
        pause();
        click(confirm, R.id.btn_confirmCancel);
        AppRun.waitFor(() -> dialogText().equals(confirm.getString(R.string.cancelticket)));
        dialogButton(R.id.btnPositive);
        // The result comes in the app's own dialog; it states the cancelled seats, the refund and
        // the new PNR issued for the seat that is kept.
        AppRun.waitFor(() -> dialogText().startsWith("Onward Journey"));
        assertEquals("Onward Journey \nSeats 11 of PNR 70003 cancelled, Rs 519.75 credited to your wallet."
                + "\nRefund Amount :519.75\nNew PNR No:70005", dialogText());
        // Only seat 11 of the onward trip (service 3) is freed; seat 12 and the return trip
        // (service 4) stay booked.
        assertTrue(free(3, 20, "11"));
        assertFalse(free(3, 20, "12"));
        assertFalse(free(4, 22, "11"));
        Button view = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive);
        assertEquals("View Ticket", view.getText().toString());
        view.performClick();
        TicketPrintActivity ticket = AppRun.next(confirm, TicketPrintActivity.class);
        // The ticket text is the assertion message, so a failure shows what was printed.
        assertTrue(text(ticket, R.id.tv_ticketPrint), text(ticket, R.id.tv_ticketPrint).startsWith("PNR: 70005\n"));
        // The new ticket 70005 holds just the seat that is kept.
        assertTrue(text(ticket, R.id.tv_ticketPrint).contains("Seats: 12 (F)"));
        ticket.onBackPressed(); // the ticket opened as a new task: back leads home
        assertEquals(SelectJourneyActivity.class.getName(),
                shadowOf(ticket).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formRefusesMissingFieldsAndShowsTheServersMessage() {
        // opened with no cities stored: they come from the server
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        AutoCompleteTextView source = cancel.findViewById(R.id.actv_SourceCity_Cancel);
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() == 5);
        pause();
        click(cancel, R.id.btn_CancelDetails);
        // The checks run in this order: terms first, then empty fields, then e-mail form, then
        // cities. Each alert() closes its box before the next tap.
        assertEquals(cancel.getString(R.string.agreeTandC), alert());
        tick(cancel, R.id.chk_Pay_AcceptTerms_cancel);
        click(cancel, R.id.btn_CancelDetails);
        assertEquals(cancel.getString(R.string.FillDetails), alert());
        type(cancel, R.id.et_Pay_PNR, "70002");
        type(cancel, R.id.et_email, "ravi@example");
        click(cancel, R.id.btn_CancelDetails);
        assertEquals(cancel.getString(R.string.ValidMail), alert());
        type(cancel, R.id.et_email, EMAIL);
        click(cancel, R.id.btn_CancelDetails);
        assertEquals(cancel.getString(R.string.selectValidCity), alert());
        // PNR 70009 is not in the seed, so the server answers with its message and no screen is
        // opened.
        lookUp(cancel, "70009", EMAIL, 6);
        AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No ticket matches this PNR, e-mail, route and date.", alert());
        assertNull(shadowOf(cancel).getNextStartedActivity());
        // The form has its own policy button and panel; the page comes from the same server
        // request.
        assertTrue(policy(cancel, R.id.btn_cancelpolicy, R.id.bTextcancel).contains("Less than the above</td><td>0%"));
    }

    @Test
    public void onwardOnlyCancelKeepsTheReturnJourney() {
        ConfirmCancelActivity confirm = details("70003", 20);
        // With neither the terms nor a trip ticked, the terms are refused first; validTrip follows
        // once they are ticked.
        click(confirm, R.id.btn_confirmCancel);
        assertEquals(confirm.getString(R.string.agreeTandC), alert());
        tick(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        assertEquals(confirm.getString(R.string.validTrip), alert());
        click(confirm, R.id.chk_return_trip);
        // The return trip alone refunds 1039.5; with no trip ticked the total shows "--".
        assertEquals("1039.5", text(confirm, R.id.r_tv_refundAmount_total));
        click(confirm, R.id.chk_return_trip);
        assertEquals("--", text(confirm, R.id.r_tv_refundAmount_total));
        click(confirm, R.id.chk_onward_trip);
        click(confirm, R.id.btn_confirmCancel);
        dialogButton(R.id.btnPositive);
        AppRun.waitFor(() -> confirm.findViewById(R.id.tv_Message).getVisibility() == View.VISIBLE);
        assertEquals("Refund Status : PNR 70003: Rs 1039.5 credited to your wallet  \n\n Ticket Status : PNR 70003 cancelled",
                text(confirm, R.id.tv_Message));
        // Only the onward booking is cancelled: both its seats are free and both return seats stay
        // booked.
        assertTrue(free(3, 20, "11") && free(3, 20, "12"));
        assertFalse(free(4, 22, "11") || free(4, 22, "12"));
    }

    @Test
    public void partialCancelNeedsSeatsAndItsFlag() {
        ConfirmCancelActivity confirm = details("70003", 20);
        // Partial cancel ticked with no seat chosen: both the refund request and the confirm are
        // refused with the same message.
        click(confirm, R.id.chk_Partial_Cancel);
        click(confirm, R.id.btnload);
        assertEquals("Please, Select seats.", alert());
        tick(confirm, R.id.chk_Pay_AcceptTerms_Confirm);
        click(confirm, R.id.btn_confirmCancel);
        assertEquals("Please, Select seats.", alert());
        // Before any cancel, the menu button just finishes this screen and starts nothing.
        click(confirm, R.id.ib_menuButton); // back to the form it came from
        assertTrue(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // flag 12 (AllowPartialCancellation) off: no partial cancellation
        PreferenceManager.getDefaultSharedPreferences(confirm).edit().putString("AllowPartialCancellation_PREF", "13:0").commit();
        // Rebuilt from the same intent, so only the flag differs; the screen that was already open
        // keeps its box visible.
        ConfirmCancelActivity again = Robolectric.buildActivity(ConfirmCancelActivity.class, confirm.getIntent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.chk_Partial_Cancel).getVisibility());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.chk_Partial_Cancel).getVisibility());
    }

    @Test
    public void aPolicyReplyWithoutStatusShowsItsMessageOnBothScreens() {
        // Replaced before the app starts, so every policy request in this test gets the reply
        // without a Status.
        app.server.setReply("GetCancellationPolicy", NO_STATUS);
        SelectJourneyActivity home = home();
        click(home, R.id.txtCancellationMenu);
        CancellationActivity cancel = AppRun.next(home, CancellationActivity.class);
        click(cancel, R.id.btn_cancelpolicy);
        // answer() waits past the loading spinner; the box shows the reply's StatusMessage text.
        assertEquals("Service unavailable", answer());
        lookUp(cancel, "70002", EMAIL, 6);
        ConfirmCancelActivity confirm = AppRun.next(cancel, ConfirmCancelActivity.class);
        click(confirm, R.id.btn_policy);
        assertEquals("Service unavailable", answer());
    }

    @Test
    public void aLookUpActsOnItsOwnReplyNotTheLastOnes() {
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        AutoCompleteTextView source = cancel.findViewById(R.id.actv_SourceCity_Cancel);
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() == 5);
        lookUp(cancel, "70002", EMAIL, 6);
        // The first look-up succeeds; next() consumes its intent, so any later started screen
        // would show up as a new one.
        AppRun.next(cancel, ConfirmCancelActivity.class);
        // a reply without a status is a failure, whatever the last look-up found
        app.server.setReply("CancellationDetails", NO_STATUS);
        // The last tap was the look-up; without the pause the tap below could be ignored.
        pause();
        click(cancel, R.id.btn_CancelDetails);
        assertEquals("Service unavailable", answer());
        // found, yet no journey in it: nothing to open
        app.server.setReply("CancellationDetails", "<StatusMessage><Status>1</Status><StatusMessage>Ticket found</StatusMessage></StatusMessage>");
        click(cancel, R.id.btn_CancelDetails);
        // Right after the tap the latest dialog is the loading spinner; the test waits for it to
        // close.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(cancel).getNextStartedActivity());
    }

    @Test
    public void untickingPartialCancelShowsTheRefundWhenNoPercentCame() {
        // A real look-up's intent is copied, so every other extra stays as the app passed it.
        Intent noPercent = new Intent(details("70003", 20).getIntent());
        noPercent.putExtra("RefundPer", (String) null); // what the look-up passes for a reply without RefundPer
        ConfirmCancelActivity confirm = Robolectric.buildActivity(ConfirmCancelActivity.class, noPercent).setup().get();
        // With no percent received, only the amount is shown, without the "( 90% )" suffix.
        assertEquals("1039.5", text(confirm, R.id.tv_refundAmount));
        click(confirm, R.id.chk_Partial_Cancel);
        // Ticking and then unticking partial cancel must restore the full-booking values. The
        // total is the sum of both journeys, 1039.5 + 1039.5.
        click(confirm, R.id.chk_Partial_Cancel);
        assertEquals("1039.5", text(confirm, R.id.tv_refundAmount));
        assertEquals("2079", text(confirm, R.id.r_tv_refundAmount_total));
    }

    @Test
    public void aPartialReplyWithoutStatusIsNotTakenForTheLastOne() {
        ConfirmCancelActivity confirm = details("70003", 20);
        click(confirm, R.id.chk_Partial_Cancel);
        ViewGroup onwardSeats = confirm.findViewById(R.id.llHorizontalul);
        ((CheckBox) ((ViewGroup) onwardSeats.getChildAt(0)).getChildAt(0)).setChecked(true);
        click(confirm, R.id.btnload);
        // A successful partial request first shows 519.75, so the failing reply below cannot pass
        // by doing nothing.
        AppRun.waitFor(() -> text(confirm, R.id.tv_refundAmount).startsWith("519.75"));
        app.server.setReply("PartialCancellationDetails", NO_STATUS);
        click(confirm, R.id.btnload);
        // The second reply has no Status, so its message box appears; the earlier 519.75 result is
        // not reused.
        assertEquals("Service unavailable", answer());
    }
}
