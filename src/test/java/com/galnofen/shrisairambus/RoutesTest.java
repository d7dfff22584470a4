/*
 * Robolectric tests that drive the app from the splash through the home screen's search, the route
 * list, the seat map and the boarding/dropping screens, checking what each screen shows and what
 * it saves to the booking preferences. The helpers chain into one path: search fills the home
 * screen and opens the route list, seats opens its first route, points taps a seat and presses
 * Done, and returnLeg picks the onward points so the return search opens. Each step waits, through
 * loaded or a fixed settle, for the screen's loader and dialogs before the next step reads views.
 * Dates are days from today through day, so assertions hold on any run date. block holds seats at
 * the server as another customer before a search, so the replies the screens receive already carry
 * those seats.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BookingPrefs;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;
import com.galnofen.shrisairambus.activity.AvailableRoutesActivity;
import com.galnofen.shrisairambus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrisairambus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrisairambus.activity.SeatArrangementActivity;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import com.galnofen.shrisairambus.activity.SplashScreen;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import model.RecentSearch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** Route search, the seat map and the boarding/dropping points, from the home screen's Find Buses. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * The rule supplies the server the app talks to; tests change its replies through app.server,
     * and block reaches the same server directly.
     */
    @Rule public final AppRun app = new AppRun();

    @Test
    public void routesOfTheSearchWithOtherDaysAmenitiesAndTheChosenRoute() {
        // another customer holds every seat of the 07:00 bus
        StringBuilder all = new StringBuilder();
        // Builds "1,M|2,M|...|40,M": the separator is left out only before the first seat, giving
        // 40 male-held seats joined by "|".
        for (int i = 1; i <= 40; i++) all.append(i == 1 ? "" : "|").append(i).append(",M");
        // The trip reference is a number, a dash and the travel date as yyyyMMdd, the same shape
        // the app saves further down for the route the user chooses ("1-" plus the date).
        block("3-" + day(1, "yyyyMMdd"), all.toString());
        // Tomorrow onward, 0 return days, so this is a one-way search.
        AvailableRoutesActivity routes = search("Chennai", "Bengaluru", 1, 0);
        assertEquals(day(1, "EEEE dd MMMM yyyy"), AppRun.text(routes, R.id.txtViewDate));
        ListView list = routes.findViewById(R.id.li_AvailableRoots);
        // The fully held trip is still listed, so there are two rows; its row shows "Sold Out"
        // where a fare would be.
        assertEquals(2, list.getAdapter().getCount());
        // findViewById on the activity returns the first matching view in the tree, so these three
        // reads come from the first row.
        assertEquals("Chennai - Bengaluru", AppRun.text(routes, R.id.tv_RouteName));
        assertEquals("10:00 PM", AppRun.text(routes, R.id.tv_Departure));
        assertEquals("1100.0", AppRun.text(routes, R.id.tv_Fare));
        assertEquals("Sold Out", ((TextView) list.getChildAt(1).findViewById(R.id.tv_Fare)).getText().toString());
        RecentSearch recent = new BusDatabaseHelper(routes).getRecentSearches().get(0);
        assertEquals("Chennai Bengaluru " + day(1, "dd-MM-yyyy"), recent.fromCity + " " + recent.toCity + " " + recent.date);

        // The next-day arrow reloads the list and also moves the saved onward date, which later
        // screens read.
        AppRun.click(routes, R.id.imgNextDate);
        loaded();
        assertEquals(day(2, "EEEE dd MMMM yyyy"), AppRun.text(routes, R.id.txtViewDate));
        assertEquals(day(2, "dd-MM-yyyy"), new PreferenceStore(routes).getOnwardJourneyDate());
        AppRun.click(routes, R.id.imgPrevDate);
        loaded();
        assertEquals(day(1, "EEEE dd MMMM yyyy"), AppRun.text(routes, R.id.txtViewDate));
        assertEquals(View.VISIBLE, routes.findViewById(R.id.imgPrevDate).getVisibility());

        // Gives the reloaded list time to lay out its rows before the first row's amenities icon
        // is clicked.
        AppRun.settle(1500);
        assertTrue(list.getChildAt(0).findViewById(R.id.img_RouteAminities).performClick());
        Dialog amenities = ShadowDialog.getLatestDialog();
        RecyclerView rows = amenities.findViewById(R.id.rv_amenities);
        AppRun.settle(100);
        // The first row's bus serves four amenities, Wi-Fi first; the dialog's OK button closes
        // it.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Wi-Fi", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_amenities_name)).getText().toString());
        assertTrue(amenities.findViewById(R.id.btnok).performClick());
        assertFalse(amenities.isShowing());

        // Clicking the sold-out row must start nothing, which getNextStartedActivity returning
        // null proves.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppRun.settle(100);
        assertNull(shadowOf(routes).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        SeatArrangementActivity seats = AppRun.next(routes, SeatArrangementActivity.class);
        assertEquals(0, seats.getIntent().getIntExtra("BUSTYPE", -1));
        // Choosing a route saves its trip reference, here route 1 on tomorrow's date.
        assertEquals("1-" + day(1, "yyyyMMdd"), new BookingPrefs(routes).getReferenceNumber());
        AppRun.click(routes, R.id.imgPrevDate); // today: no earlier day to go to
        loaded();
        assertEquals(day(0, "EEEE dd MMMM yyyy"), AppRun.text(routes, R.id.txtViewDate));
        // The earlier step back from tomorrow left the arrow visible; at today it is hidden.
        assertEquals(View.INVISIBLE, routes.findViewById(R.id.imgPrevDate).getVisibility());
    }

    @Test
    public void seatMapShowsTheDecksAndSavesTheChosenSeats() {
        // Holds L2 for a man and L3 for a woman on the route the seat map will open, so their
        // colours differ from a free seat's.
        block("1-" + day(1, "yyyyMMdd"), "L2,M|L3,F");
        SeatArrangementActivity seats = seats(search("Chennai", "Bengaluru", 1, 0));
        assertEquals("Chennai To Bengaluru", AppRun.text(seats, R.id.tv_FromTo));
        assertEquals(View.VISIBLE, seats.findViewById(R.id.btn_upper).getVisibility());
        assertColour("#BBDEFB", seat(seats, "L1"));
        assertColour("#9E9E9E", seat(seats, "L2"));
        assertColour("#F48FB1", seat(seats, "L3"));
        // A held seat refuses the click, so clickOn throws instead of selecting it.
        assertThrows(RuntimeException.class, () -> ShadowView.clickOn(seat(seats, "L2")));

        // Done with no seat chosen only alerts; no next screen starts.
        AppRun.click(seats, R.id.btn_done);
        assertEquals(seats.getString(R.string.Pleaseselectatleastseat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(seats).getNextStartedActivity());

        tap(seat(seats, "L4"));
        tap(seat(seats, "L5"));
        // A chosen seat turns green. Two seats at 1155.0 each give 2310.0; tapping L5 again
        // deselects it and the total drops back to 1155.0.
        assertColour("#4CAF50", seat(seats, "L5"));
        assertEquals("L4,L5 2310.0", AppRun.text(seats, R.id.txt_Seatname_list) + " " + AppRun.text(seats, R.id.fare_total));
        tap(seat(seats, "L5"));
        assertEquals("L4 1155.0", AppRun.text(seats, R.id.txt_Seatname_list) + " " + AppRun.text(seats, R.id.fare_total));
        // Switches to the upper deck; seats from both decks stay in one selection.
        AppRun.click(seats, R.id.btn_upper);
        tap(seat(seats, "U2"));
        AppRun.click(seats, R.id.btn_ViewSeatSelection);
        String summary = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The summary lists each seat with its berth (LB lower, UB upper) and fare, one per line,
        // and ends with the total.
        assertTrue(summary, summary.contains("L4 - LB - 1155.0\nU2 - UB - 1155.0") && summary.endsWith("Total Fare : 2310.0"));

        AppRun.click(seats, R.id.btn_done);
        AppRun.next(seats, DroppingBoardingSelectionActivity.class);
        BookingPrefs saved = new BookingPrefs(seats);
        // Saved as: seat numbers in tap order, the seat count, the total, the sleeper count and
        // each seat's fare joined by commas.
        assertEquals("L4,U2 2 2310.0 2 1155.0,1155.0", saved.getSeats() + " " + saved.getTotalSeat() + " "
                + saved.getTotalPay() + " " + saved.getTotalSleepers() + " " + saved.getSeatFares());
    }

    @Test
    public void everySeatsPassengerEntryRecordsItsFare() {
        SeatArrangementActivity seats = seats(search("Chennai", "Bengaluru", 1, 0));
        tap(seat(seats, "L4"));
        DroppingBoardingSelectionActivity points = points(seats, "L5");
        // Each seat's entry reads seat, gender, fare, 0, 1, with entries joined by "*"; with no
        // gender prompt both seats record F.
        assertEquals("L4,F,1155.0,0,1*L5,F,1155.0,0,1", new BookingPrefs(points).getSeatDetailsCompact());
    }

    @Test
    public void aBusWithOnlyUpperBerthsShowsThemAndTakesOne() {
        // The route list is loaded before the reply is changed, so only the seat-arrangement call
        // sees the upper-only layout.
        AvailableRoutesActivity routes = search("Chennai", "Bengaluru", 1, 0);
        StringBuilder upper = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // Each of the three entries is an available upper berth U1..U3 in its own row, column
            // 1, at 1155.0.
            upper.append("<ITSSeatDetails><UpLowBerth>UB</UpLowBerth><SeatID>").append(i).append("</SeatID><SeatNo>U").append(i)
                    .append("</SeatNo><IsLadiesSeat>N</IsLadiesSeat><SeatType>1</SeatType><SeatCategory>1</SeatCategory>")
                    .append("<SeatRate>1155.0</SeatRate><Row>").append(i).append("</Row><Column>1</Column><RowSpan>1</RowSpan>")
                    .append("<ColumnSpan>0</ColumnSpan><BlockType>0</BlockType><Available>Y</Available><IsLowPrice>0</IsLowPrice>")
                    .append("<ServiceTax>55.0</ServiceTax><TotalFare>1155.0</TotalFare><BaseFare>1100.0</BaseFare><StrMsg></StrMsg>")
                    .append("<Surcharges>0</Surcharges></ITSSeatDetails>");
        }
        app.server.setReply("GetSeatArrangementDetails_STax", upper.toString());
        SeatArrangementActivity seats = seats(routes);
        // With no lower seats, the upper deck is shown at once and the lower-deck button is gone.
        assertEquals(View.VISIBLE, seats.findViewById(R.id.li_UpLower).getVisibility());
        assertEquals(View.GONE, seats.findViewById(R.id.btn_lower).getVisibility());
        tap(seat(seats, "U2"));
        assertEquals("U2 1155.0", AppRun.text(seats, R.id.txt_Seatname_list) + " " + AppRun.text(seats, R.id.fare_total));
        AppRun.click(seats, R.id.btn_done);
        AppRun.next(seats, DroppingBoardingSelectionActivity.class);
        assertEquals("U2", new BookingPrefs(seats).getSeats());
    }

    @Test
    public void boardingThenDroppingPointOpensPaymentOnAOneWayTrip() {
        DroppingBoardingSelectionActivity points = points(seats(search("Chennai", "Bengaluru", 1, 0)), "L4");
        // Picking a boarding point puts its name on the tab, checks its radio button, moves the
        // pager to the dropping page (item 1) and saves its id, 102.
        pick(points, R.id.recycler_view_boarding, "Guindy");
        assertEquals("Guindy", DroppingBoardingSelectionActivity.tabBoardingName.getText().toString());
        assertEquals(1, ((ViewPager) points.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(((RadioButton) row(points, R.id.recycler_view_boarding, "Guindy").findViewById(R.id.radio_button)).isChecked());
        assertEquals(102, new BookingPrefs(points).getPickupId());
        pick(points, R.id.recycler_view_dropping, "Silk Board");
        // Picking the dropping point on a one-way trip goes straight on to payment, with the
        // return-trip flag left at 0.
        AppRun.next(points, PaymentSelectionActivityV2.class);
        assertEquals("202 Silk Board", new BookingPrefs(points).getDropId() + " " + new BookingPrefs(points).getDropName());
        assertEquals(0, new PreferenceStore(points).getReturnTrip());
    }

    @Test
    public void roundTripSearchesTheReturnLegWithTheCitiesSwappedThenPays() {
        // Three return days make this a round trip; the onward leg's seat is L4.
        DroppingBoardingSelectionActivity onward = points(seats(search("Chennai", "Bengaluru", 1, 3)), "L4");
        // Once both onward points are picked, the return search opens with the cities swapped,
        // dated three days out, and with a button to discard the return leg.
        AvailableRoutesActivity back = returnLeg(onward);
        assertEquals(2, new PreferenceStore(back).getReturnTrip());
        assertEquals(day(3, "EEEE dd MMMM yyyy"), AppRun.text(back, R.id.txtViewDate));
        assertEquals("Bengaluru - Chennai", AppRun.text(back, R.id.tv_RouteName));
        assertEquals(View.VISIBLE, back.findViewById(R.id.btn_discardReturnTripAvail).getVisibility());

        DroppingBoardingSelectionActivity points = points(seats(back), "L7");
        ReturnBookingPrefs returnLeg = new ReturnBookingPrefs(points);
        // The return leg's seat and its route-2 reference go to ReturnBookingPrefs, while the
        // onward seat stays in BookingPrefs.
        assertEquals("2-" + day(3, "yyyyMMdd") + " L7", returnLeg.getReferenceNumber() + " " + returnLeg.getSeats());
        assertEquals("L4", new BookingPrefs(points).getSeats());
        pick(points, R.id.recycler_view_boarding, "Silk Board");
        pick(points, R.id.recycler_view_dropping, "Guindy");
        AppRun.next(points, PaymentSelectionActivityV2.class);
        // The return leg's points are saved in its own preferences: Silk Board (202) for boarding
        // and Guindy (102) for dropping.
        assertEquals("202 102", returnLeg.getPickupId() + " " + returnLeg.getDropId());
        assertEquals(2, new PreferenceStore(points).getReturnTrip());
    }

    @Test
    public void returnLegGoesBackToTheOnwardLegOrIsDiscardedForPayment() {
        DroppingBoardingSelectionActivity onward = points(seats(search("Chennai", "Bengaluru", 1, 2)), "L4");
        AvailableRoutesActivity back = returnLeg(onward);
        // Backing out of the return search finishes it and sets the return-trip flag to 1.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(1, new PreferenceStore(back).getReturnTrip());

        // Picking the onward dropping point again reopens the return search.
        pick(onward, R.id.recycler_view_dropping, "Silk Board");
        back = AppRun.next(onward, AvailableRoutesActivity.class);
        loaded();
        AppRun.click(back, R.id.btn_discardReturnTripAvail);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(back.getString(R.string.discardreturntripdialog), ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        // Confirming the discard goes to payment with only the onward leg, and the flag drops to
        // 0.
        assertTrue(confirm.findViewById(R.id.btnPositive).performClick());
        AppRun.next(back, PaymentSelectionActivityV2.class);
        assertEquals(0, new PreferenceStore(back).getReturnTrip());
    }

    @Test
    public void genderPromptSeatLimitAndBookedSeats() {
        AvailableRoutesActivity routes = search("Chennai", "Bengaluru", 1, 0);
        SeatArrangementActivity seats = seats(routes);
        for (int i = 1; i <= 11; i++) {
            // The first ten taps take L1 to L10; the eleventh switches to the upper deck and taps
            // U1, which the ten-seat limit refuses.
            if (i <= 10) tap(seat(seats, "L" + i));
            else { AppRun.click(seats, R.id.btn_upper); tap(seat(seats, "U1")); }
        }
        assertEquals(seats.getString(R.string.YoucannotselectmorethanTenSeats), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("L1,L2,L3,L4,L5,L6,L7,L8,L9,L10", AppRun.text(seats, R.id.txt_Seatname_list));

        // the service's flag 14 "0" asks each passenger's gender
        android.preference.PreferenceManager.getDefaultSharedPreferences(routes).edit().putString("AllowMultiPassenger_PREF", "14:0").commit();
        // From here the same route list opens a second seat map that reads the gender flag and has
        // L6 held for a woman.
        block("1-" + day(1, "yyyyMMdd"), "L6,F");
        SeatArrangementActivity asking = seats(routes);
        assertColour("#F48FB1", seat(asking, "L6"));
        assertThrows(RuntimeException.class, () -> ShadowView.clickOn(seat(asking, "L6")));
        tap(seat(asking, "L4"));
        // With the flag set, tapping a free seat asks for its passenger's gender before selecting
        // it.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Set Gender For Seat No: L4"));
        answer(DialogInterface.BUTTON_NEUTRAL); // Cancel
        // Cancelling the first prompt leaves the seat unselected.
        assertEquals("", AppRun.text(asking, R.id.txt_Seatname_list));
        tap(seat(asking, "L4"));
        answer(DialogInterface.BUTTON_POSITIVE); // Male
        tap(seat(asking, "L5"));
        answer(DialogInterface.BUTTON_NEGATIVE); // Female
        // Tapping an already chosen seat prompts again, where the answer can change its gender or
        // deselect it.
        tap(seat(asking, "L4"));
        answer(DialogInterface.BUTTON_NEGATIVE); // now Female
        tap(seat(asking, "L5"));
        answer(DialogInterface.BUTTON_NEUTRAL); // Deselect
        tap(seat(asking, "L7"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("L4,L7 2310.0", AppRun.text(asking, R.id.txt_Seatname_list) + " " + AppRun.text(asking, R.id.fare_total));
        AppRun.click(asking, R.id.btn_done);
        AppRun.next(asking, DroppingBoardingSelectionActivity.class);
        // Saved as "seat,gender" pairs joined by "|", in selection order: L4 changed to F, L7 M.
        assertEquals("L4,F|L7,M", new BookingPrefs(asking).getSeatNames());
    }

    @Test
    public void aSearchWithNoRouteSaysSoAndIsNotRemembered() {
        SelectJourneyActivity home = home();
        PreferenceStore search = new PreferenceStore(home);
        // The search is set straight in the preferences, by city id and name, instead of through
        // the home screen's fields.
        search.saveFromCity(3, "Coimbatore");
        search.saveToCity(5, "Hyderabad");
        search.saveOnwardJourney(day(1, "dd-MM-yyyy"), day(1, "EEEE"));
        // The route list is built without an intent, so it takes its search only from those
        // preferences.
        AvailableRoutesActivity routes = Robolectric.buildActivity(AvailableRoutesActivity.class).setup().get();
        loaded();
        assertEquals(View.VISIBLE, routes.findViewById(R.id.tv_noRoute).getVisibility());
        assertEquals(routes.getString(R.string.routes_no_route), AppRun.text(routes, R.id.tv_noRoute));
        // A search that found no route is not added to the recent searches.
        assertEquals(0, new BusDatabaseHelper(routes).getRecentSearches().size());
    }

    static SelectJourneyActivity home() {
        // The splash leads to the home screen, which opens a dialog of its own; it is closed by
        // its close button.
        SelectJourneyActivity home = AppRun.next(Robolectric.buildActivity(SplashScreen.class).setup().get(),
                SelectJourneyActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick());
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        // Waits until the source-city field has cities to offer before a test types into it.
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        return home;
    }

    /** From the home screen: the cities typed, the dates picked (days from today; 0 = no return), Find Buses. */
    static AvailableRoutesActivity search(String from, String to, int onwardDays, int returnDays) {
        SelectJourneyActivity home = home();
        AutoCompleteTextView destination = home.findViewById(R.id.actv_DestiCity);
        // Kept to tell when choosing the source replaces the destination list with that city's
        // destinations.
        ListAdapter allCities = destination.getAdapter();
        ((TextView) home.findViewById(R.id.actv_SourceCity)).setText(from);
        AppRun.waitFor(() -> destination.getAdapter() != allCities);
        destination.setText(to);
        // pickDate reads the latest dialog as the date picker, so one must already be showing
        // here; for the return date rl_calender_r is clicked first to open it.
        pickDate(onwardDays);
        if (returnDays > 0) {
            AppRun.click(home, R.id.rl_calender_r);
            pickDate(returnDays);
        }
        AppRun.click(home, R.id.btn_FindBuses);
        AvailableRoutesActivity routes = AppRun.next(home, AvailableRoutesActivity.class);
        loaded();
        return routes;
    }

    /**
     * Calendar.add rolls the month and year, so 31 January plus 1 sets 1 February; the picker's
     * positive button confirms the date.
     */
    static void pickDate(int days) {
        AppRun.settle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        AppRun.settle(100);
    }

    /** Waits until the screen's loader is gone. */
    static void loaded() {
        // getShownDialogs keeps dialogs that have already closed, so only a progress dialog still
        // showing counts as loading.
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Picks the first route of the list and waits for its seats and points. */
    static SeatArrangementActivity seats(AvailableRoutesActivity routes) {
        ListView list = routes.findViewById(R.id.li_AvailableRoots);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SeatArrangementActivity seats = AppRun.next(routes, SeatArrangementActivity.class);
        loaded();
        // pickUpPoints is a static list on the seat screen; waiting until it is filled makes sure
        // the boarding step has points to show.
        AppRun.waitFor(() -> SeatArrangementActivity.pickUpPoints.size() > 0);
        return seats;
    }

    static DroppingBoardingSelectionActivity points(SeatArrangementActivity seats, String seat) {
        // Taps one more seat, on top of any already chosen, then Done.
        tap(seat(seats, seat));
        AppRun.click(seats, R.id.btn_done);
        DroppingBoardingSelectionActivity points = AppRun.next(seats, DroppingBoardingSelectionActivity.class);
        AppRun.settle(200);
        return points;
    }

    /** Both points of the onward leg picked: the return leg's search opens. */
    static AvailableRoutesActivity returnLeg(Activity onward) {
        // The onward leg's boarding and dropping points; picking both opens the return search on a
        // round trip.
        pick(onward, R.id.recycler_view_boarding, "Koyambedu");
        pick(onward, R.id.recycler_view_dropping, "Majestic");
        AvailableRoutesActivity back = AppRun.next(onward, AvailableRoutesActivity.class);
        loaded();
        return back;
    }

    static View seat(Activity seats, String no) {
        // Searches the lower-deck container, then the upper one, and returns the first child whose
        // text is the seat number; every child is cast to TextView.
        for (int deck : new int[]{R.id.li_Arrangement, R.id.li_UpLower}) {
            ViewGroup g = seats.findViewById(deck);
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((TextView) g.getChildAt(i)).getText().toString().equals(no)) return g.getChildAt(i);
            }
        }
        throw new AssertionError("no seat " + no);
    }

    static void tap(View v) {
        // clickOn returns whether a click listener handled the click; the short settle lets the
        // seat's redraw and total update run.
        assertTrue(ShadowView.clickOn(v));
        AppRun.settle(50);
    }

    static void answer(int button) {
        // Presses the given button of the newest alert, such as a gender prompt's Male, Female or
        // Cancel.
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick());
        AppRun.settle(50);
    }

    static View row(Activity points, int list, String name) {
        RecyclerView rows = points.findViewById(list);
        // A RecyclerView's children are only the rows currently laid out, so a row scrolled out of
        // view is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_pickup_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no point " + name);
    }

    static void pick(Activity points, int list, String name) {
        assertTrue(row(points, list, name).performClick());
        AppRun.settle(200);
    }

    static void assertColour(String colour, View seat) {
        // Compares against the seat background's first layer, and relies on PorterDuffColorFilter
        // equality, which compares colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN),
                ((LayerDrawable) seat.getBackground()).getDrawable(0).getColorFilter());
    }

    /** Another customer holds the seats ("no,gender|...") of a trip at the server. */
    void block(String reference, String seats) {
        // Calls the block-seat service straight through the client, outside any screen, so the
        // hold exists before the app asks for the trip.
        String reply = new WebServiceClient().callService("BlockSeatV2", new SoapRequestBuilder().buildBlockSeatRequest(85,
                reference, "Other", "30", seats, "other@example.com", "9000000000", 0, 0, 1));
        // On failure, the whole reply is the assertion message.
        assertTrue(reply, reply.contains("<Status>1</Status>"));
    }

    static String day(int days, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Default locale, so day names and month names come out as the app formats them on the
        // same machine, e.g. day(1, "dd-MM-yyyy") is tomorrow in that form.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime());
    }
}
