/*
 * Exercises the home screen under Robolectric: the journey search and its checks, the date
 * pickers, the discount popup and banners, the seat colours kept in BusDatabaseHelper, the
 * server's messages, the menu, the update check, login state and recent searches. Each test gets
 * its own StubServer from the AppRun rule. serve() restarts that server with seed overrides and
 * must run before the app reads the overridden values. The helpers type text and then settle, so
 * that what the screen does after a short delay has run; route() and pick() build on that. Results
 * are read from PreferenceStore, the database, dialogs, toasts and captured intents.
 */
package com.galnofen.shrisairambus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.net.WebServiceClient;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import model.RecentSearch;
import model.SeatColorItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The home screen: the journey search, its banners and messages, its menu, and the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The rule stops whatever server app.server holds at the end, including one started by
     * serve().
     */
    @Rule public final AppRun app = new AppRun();

    /** Restarts the stand-in server with the seed file's values overridden by the given lines. */
    static void serve(AppRun app, String... seedLines) throws Exception {
        // The override lines are appended after the base seed, so they follow the values they
        // replace; the base file is read relative to the working directory.
        Path seed = Files.createTempFile("seed", ".properties");
        String base = new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed-data.properties")), UTF_8);
        Files.write(seed, (base + "\n" + String.join("\n", seedLines) + "\n").getBytes(UTF_8));
        // The old server is stopped before the new one is started, because it is replaced rather
        // than reused.
        app.server.stop();
        // The seed property is set only while the server starts, and cleared in finally so that
        // even a failed start does not leak it into later tests.
        System.setProperty(StubServer.SEED_PROPERTY, seed.toString());
        try {
            app.server = StubServer.start(0);
        } finally {
            System.clearProperty(StubServer.SEED_PROPERTY);
        }
        // Port 0 gives the new server a new port, so the app must be pointed at its URL again.
        System.setProperty(WebServiceClient.URL_PROPERTY, app.server.serviceUrl());
    }

    /** Launches the app to the home screen and waits for its seat colours, the discount popup and the cities. */
    static SelectJourneyActivity launch() {
        SelectJourneyActivity home = AppRun.next(StartTest.splash(), SelectJourneyActivity.class);
        BusDatabaseHelper db = new BusDatabaseHelper(home);
        // The seat colours are saved to the database by a background request; waiting for them
        // keeps later requests from overlapping it.
        AppRun.waitFor(() -> db.getSeatLayouts().size() > 0);
        // The first showing popup is the discount popup; it must be closed before the screen is
        // used.
        popups().get(0).findViewById(R.id.btnClose).performClick();
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        // Without loaded cities, route() could not get a destination list.
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        return home;
    }

    /**
     * Only dialogs still showing that carry a close button count, so closed popups and other
     * dialogs are left out.
     */
    static List<Dialog> popups() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btnClose) != null) shown.add(d);
        }
        return shown;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        // settle(200) waits 200 / 5 = 40 ms of real time while the looper advances in 100 ms
        // steps, so the screen's reaction to the new text has time to run.
        AppRun.settle(200);
    }

    /** Picks the route: the source, then (once its destinations came) the destination; returns those offered. */
    static List<Object> route(Activity home, String from, String to) {
        AutoCompleteTextView dest = home.findViewById(R.id.actv_DestiCity);
        // The destination adapter is replaced once the new source's destinations arrive; comparing
        // by identity detects that. If the adapter is never replaced, waitFor fails after thirty
        // seconds.
        Object before = dest.getAdapter();
        type(home, R.id.actv_SourceCity, from);
        AppRun.waitFor(() -> dest.getAdapter() != before);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < dest.getAdapter().getCount(); i++) offered.add(dest.getAdapter().getItem(i));
        // Typing a valid destination opens the departure date picker, and callers must pick a date
        // or dismiss it.
        type(home, R.id.actv_DestiCity, to);
        return offered;
    }

    /** Picks the day in the date picker that is open. */
    static void pick(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the -1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
    }

    /**
     * Reads the latest message box without closing it.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String dmy(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    static Intent started(Activity from, Class<?> expected) {
        // Consumes the next started intent, so the following call sees the screen started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void findBusesSavesTheSearchAndOpensTheRoutes() {
        SelectJourneyActivity home = launch();
        // The source cities are stored in the order the server sent them.
        assertEquals("[Chennai, Bengaluru, Coimbatore, Madurai, Hyderabad]",
                Arrays.toString(new BusDatabaseHelper(home).getSourceCityNames()));
        // Only the destinations the server offers for Chennai are listed.
        assertEquals(Arrays.asList("Bengaluru", "Madurai", "Hyderabad"), route(home, "Chennai", "Bengaluru"));
        LocalDate onward = LocalDate.now().plusDays(3), back = onward.plusDays(2);
        pick(onward); // the departure picker opens by itself once the destination is chosen
        assertEquals(dmy(onward), AppRun.text(home, R.id.txtSelJourneyDate));
        // The return calendar is opened explicitly; picking a return date sets the return-trip
        // flag.
        AppRun.click(home, R.id.rl_calender_r);
        pick(back);
        AppRun.click(home, R.id.btn_Go);
        started(home, AvailableRoutesActivity.class);
        PreferenceStore search = new PreferenceStore(home);
        // Find Buses stores the city ids and names, the dates and the day name (in the default
        // locale) before opening the routes.
        assertEquals(1, search.getFromCityId());
        assertEquals("Chennai", search.getFromCityName());
        assertEquals(2, search.getToCityId());
        assertEquals("Bengaluru", search.getToCityName());
        assertEquals(dmy(onward), search.getOnwardJourneyDate());
        assertEquals(onward.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), search.getOnwardJourneyDay());
        assertEquals(dmy(back), search.getReturnJourneyDate());
        // 1 marks a round trip; theReturnDateMayNotFallBeforeTheOnwardDate shows 0 with no return
        // date.
        assertEquals(1, search.getReturnTrip());
    }

    @Test
    public void theCityChecksAcceptOnlyARouteOfTwoCitiesAndSwapTurnsItRound() {
        SelectJourneyActivity home = launch();
        // "Chen" matches no city, so the source check fails first.
        type(home, R.id.actv_SourceCity, "Chen");
        AppRun.click(home, R.id.btn_Go);
        assertEquals(home.getString(R.string.validSourcecity), message());
        // Mumbai is not offered for Chennai, so the destination check fails.
        route(home, "Chennai", "Mumbai");
        AppRun.click(home, R.id.btn_Go);
        assertEquals(home.getString(R.string.validDestinationCity), message());

        // A valid destination opens the date picker by itself; it is dismissed so that swap is
        // tested alone.
        type(home, R.id.actv_DestiCity, "Bengaluru");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog);
        picker.dismiss();
        // Swap turns the route round, and no date picker opens after it.
        AppRun.click(home, R.id.ib_swap);
        AppRun.waitFor(() -> AppRun.text(home, R.id.actv_DestiCity).equals("Chennai"));
        assertEquals("Bengaluru", AppRun.text(home, R.id.actv_SourceCity));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no date picker after a swap", d instanceof DatePickerDialog && d.isShowing());
        }
        AppRun.click(home, R.id.btn_Go);
        started(home, AvailableRoutesActivity.class);
        // The stored ids follow the swapped route: Bengaluru is 2 and Chennai is 1.
        assertEquals(2, new PreferenceStore(home).getFromCityId());
        assertEquals(1, new PreferenceStore(home).getToCityId());

        // the same city on both sides: the source is turned to the destination's city
        type(home, R.id.actv_SourceCity, "Chennai");
        // settle(1000) is 200 ms of real time, enough for the screen to react to a source that
        // equals the destination.
        AppRun.settle(1000);
        AppRun.click(home, R.id.btn_Go);
        assertEquals(home.getString(R.string.SorandDestcantSame), message());
        // Refused: no screen was started after the earlier one, which started() already consumed.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anEmptyReplyOpensTheErrorScreenForTheCitiesButNotForTheSeatColours() {
        SplashScreen splash = StartTest.splash();
        // peek leaves the home intent in place, and the server is stopped only once the splash has
        // started it, so only the home screen's requests fail.
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        app.server.stop();
        SelectJourneyActivity home = AppRun.next(splash, SelectJourneyActivity.class);
        AppRun.settle(1000);
        // The failed seat-colour request opens no error screen, even after a second of the app's
        // clock.
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Closing the popup lets the city request's failure open the error screen, which records
        // its caller.
        popups().get(0).findViewById(R.id.btnClose).performClick();
        InternetErrorActivity error = AppRun.next(home, InternetErrorActivity.class);
        assertEquals("SelectJourneyActivity", error.getIntent().getStringExtra("caller"));
        error.onBackPressed();
        assertTrue(error.isFinishing());
        // Back from the error screen starts the home screen with FLAG_ACTIVITY_CLEAR_TASK and
        // finishes the error screen.
        assertNotEquals(0, started(error, SelectJourneyActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void theReturnDateMayNotFallBeforeTheOnwardDate() throws Exception {
        SelectJourneyActivity home = launch();
        LocalDate onward = LocalDate.now().plusDays(5);
        AppRun.click(home, R.id.rl_calender);
        pick(onward);
        AppRun.click(home, R.id.rl_calender_r);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The return picker's minimum is the onward date at midnight in the default zone, parsed
        // the same dd-MM-yyyy way.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse(dmy(onward)).getTime(), picker.getDatePicker().getMinDate());
        pick(onward.plusDays(1));
        assertEquals(dmy(onward.plusDays(1)), AppRun.text(home, R.id.txtSelJourneyDate_r));

        AppRun.click(home, R.id.rl_calender);
        // Moving the onward date past the return date clears the return date and shows a toast.
        pick(onward.plusDays(3));
        assertEquals("", AppRun.text(home, R.id.txtSelJourneyDate_r));
        assertEquals("Onward Journey Date should be less than Return Journey Date !!!", ShadowToast.getTextOfLatestToast());
        // Choosing the destination opens the date picker again; it is dismissed so that Go can be
        // tapped.
        route(home, "Chennai", "Madurai");
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.click(home, R.id.btn_Go);
        started(home, AvailableRoutesActivity.class);
        // With the return date cleared, the search is stored as one way with an empty return date.
        assertEquals(0, new PreferenceStore(home).getReturnTrip());
        assertEquals("", new PreferenceStore(home).getReturnJourneyDate());
    }

    @Test
    public void thePopupShowsTheOfferBannersOnceAndTheSeatColoursAreFetchedOnce() {
        SelectJourneyActivity home = AppRun.next(StartTest.splash(), SelectJourneyActivity.class);
        BusDatabaseHelper db = new BusDatabaseHelper(home);
        AppRun.waitFor(() -> db.getSeatLayouts().size() > 0);
        // Gives a second popup time to appear, so the count below proves there is only one.
        AppRun.settle(500);
        assertEquals(1, popups().size());
        Dialog popup = popups().get(0);
        ImageView offer = popup.findViewById(R.id.btnimgdis), bottom = home.findViewById(R.id.imgBottomBanner);
        // Both banner images load in the background after the popup appears.
        AppRun.waitFor(() -> offer.getDrawable() != null && bottom.getDrawable() != null);
        SeatColorItem colors = db.getSeatLayouts().get(0);
        // The first stored layout holds the colours the server sent.
        assertEquals(1, colors.seatId);
        assertEquals("#BBDEFB", colors.availableColor);
        assertEquals("#4CAF50", colors.selectedColor);

        assertTrue(popup.findViewById(R.id.btnClose).performClick());
        assertFalse(popup.isShowing());
        // Closing the popup stores the discount flag, which later launches read.
        assertTrue(new PreferenceStore(home).isDiscount());
        AppRun.waitFor(() -> ((AutoCompleteTextView) home.findViewById(R.id.actv_SourceCity)).getAdapter() != null);

        // with colours stored, the home screen asks for none; nor does it show the popup again
        colors.availableColor = "#000000";
        // The stored colours are replaced with a marked value, so a fresh fetch would show up as a
        // changed colour.
        db.clearSeatLayouts();
        db.saveSeatLayouts(Collections.singletonList(colors));
        // The Home entry starts a new home screen; with colours and the discount flag stored, it
        // neither fetches colours nor shows the popup.
        AppRun.click(home, R.id.txtHomeMenu);
        SelectJourneyActivity again = AppRun.next(home, SelectJourneyActivity.class);
        AppRun.settle(1000);
        assertEquals("#000000", db.getSeatLayouts().get(0).availableColor);
        assertEquals(0, popups().size());
        assertNotNull(((AutoCompleteTextView) again.findViewById(R.id.actv_SourceCity)).getAdapter());
    }

    @Test
    public void theWhatsNewAndUploadingMessagesShowInOneDialog() throws Exception {
        // These overrides turn on both the What's New message and the uploading message.
        serve(app, "app.isDisplay=1", "app.isUploading=1", "app.uploadingMessage=Bookings pause at midnight.");
        SelectJourneyActivity home = AppRun.next(StartTest.splash(), SelectJourneyActivity.class);
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only appcompat AlertDialogs are collected; the test expects exactly one, holding
            // both messages joined by a newline.
            if (d instanceof androidx.appcompat.app.AlertDialog) {
                messages.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            }
        }
        assertEquals(Collections.singletonList(
                "Book seats, manage bookings and pay with your pass card.\nBookings pause at midnight."), messages);
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        SelectJourneyActivity home = launch();
        // This array and the one below pair by index: each menu entry must start the screen at the
        // same position.
        int[] entries = {R.id.txtmybookingMenu, R.id.txtCancellationMenu, R.id.txtTrackBusMenu, R.id.txtMagicBoxMenu,
                R.id.txtfeedbackMenu, R.id.txtaboutusMenu, R.id.txtcontact_usMenu, R.id.txtGalleryeMenu,
                R.id.txtterms_conditionMenu, R.id.txtprivacy_policyMenu, R.id.recent_search_txt};
        Class<?>[] screens = {MyBookingActivity.class, CancellationActivity.class, TrackMyBusActivity.class,
                Activity_MagicBoxOpen.class, FeedbackActivity.class, AboutUsActivity.class, Activity_ContactUs.class,
                GalleryActivity.class, TermsConditionActivity.class, PrivacyPolicyActivity.class,
                Activity_RecentSearchList.class};
        for (int i = 0; i < entries.length; i++) {
            AppRun.click(home, entries[i]);
            // resolveActivity returns non-null only if the manifest declares the started screen.
            assertNotNull(home.getPackageManager().resolveActivity(started(home, screens[i]), 0));
        }
        AppRun.click(home, R.id.txtHomeMenu);
        // Home restarts the screen with FLAG_ACTIVITY_CLEAR_TASK and finishes the current one.
        assertNotEquals(0, started(home, SelectJourneyActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void entriesSwitchedOffByTheServerOpenTheDisabledScreen() throws Exception {
        // With this flag list the return-date row is hidden, and My Booking, Cancellation and Find
        // Buses open DisabledActivity instead of their screens.
        serve(app, "app.activity=1,1,0,0,0,1,1,1,1,1,0,1,1,1,1,1,1,1,1");
        SelectJourneyActivity home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.rl_calender_r).getVisibility());
        for (int entry : new int[]{R.id.txtmybookingMenu, R.id.txtCancellationMenu, R.id.btn_Go}) {
            AppRun.click(home, entry);
            started(home, DisabledActivity.class);
        }
        // the server switches the home screen off; the update check brings the flags, Home the screen
        serve(app, "app.activity=0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
        AppRun.click(home, R.id.txt_update);
        // Waits until the stored flag summary begins with the new list, that is, until the update
        // check has saved it.
        AppRun.waitFor(() -> "0,1,1".equals(new PreferenceStore(home).getActivityPrefsSummary().substring(0, 5)));
        AppRun.click(home, R.id.txtHomeMenu);
        // Home starts a new home screen, which then turns straight to DisabledActivity with the
        // route-search message.
        DisabledActivity off = AppRun.next(AppRun.next(home, SelectJourneyActivity.class), DisabledActivity.class);
        assertEquals(off.getString(R.string.route_search_unavailable), AppRun.text(off, R.id.tv_disableMessage));
    }

    @Test
    public void shareSendsTheStoreLinkAndExitAsksFirst() {
        SelectJourneyActivity home = launch();
        AppRun.click(home, R.id.txtshare_sliding_menu);
        // Share starts a chooser that wraps the SEND intent carrying the store link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus"));

        AppRun.click(home, R.id.txt_exit);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure you want to exit?", ((TextView) exit.findViewById(R.id.txtTitle)).getText().toString());
        // The negative button closes the exit dialog and leaves the screen running.
        assertTrue(exit.findViewById(R.id.btnNegative).performClick());
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }

    /** Runs the menu's update check and returns the dialog it shows. */
    static Dialog checkUpdate(SelectJourneyActivity home) {
        // Remembering the latest dialog lets the wait tell a new dialog from one shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.click(home, R.id.txt_update);
        // The loading spinner appears first and is skipped; the check's own dialog comes after it.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theUpdateCheckSaysLatestOrOffersTheUpdate() throws Exception {
        SelectJourneyActivity home = launch();
        Dialog latest = checkUpdate(home);
        assertEquals(home.getString(R.string.youusinglatestversion), ((TextView) latest.findViewById(R.id.txtTitle)).getText());
        // When the app is up to date, only the positive button is shown.
        assertEquals(View.GONE, latest.findViewById(R.id.btnNegative).getVisibility());
        latest.findViewById(R.id.btnPositive).performClick();

        // After setAppVersion(2, 1) the check offers the update with a dismiss button, and
        // dismissing keeps the app open.
        app.server.setAppVersion(2, 1);
        Dialog optional = checkUpdate(home);
        assertEquals(home.getString(R.string.newversionavailable), ((TextView) optional.findViewById(R.id.txtTitle)).getText());
        assertTrue(optional.findViewById(R.id.btnNegative).performClick());
        assertFalse(home.isFinishing());

        // With the server stopped, the check shows the interneterror toast instead of a dialog.
        app.server.stop();
        AppRun.click(home, R.id.txt_update);
        AppRun.waitFor(() -> home.getString(R.string.interneterror).equals(ShadowToast.getTextOfLatestToast()));

        // The server is restarted on the unmodified seed, so a version must be set again.
        serve(app);
        app.server.setAppVersion(2, 2);
        Dialog forced = checkUpdate(home);
        // After setAppVersion(2, 2) only the update button is offered; it opens the store page and
        // finishes the screen.
        assertEquals(View.GONE, forced.findViewById(R.id.btnNegative).getVisibility());
        assertTrue(forced.findViewById(R.id.btnPositive).performClick());
        assertEquals("market://details?id=com.galnofen.shrisairambus", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginOpensTheLoginScreenAndLogoutClearsTheUser() {
        SelectJourneyActivity home = launch();
        // With no stored user, the menu offers Login and greets a guest.
        assertEquals("Login", AppRun.text(home, R.id.txt_login));
        assertEquals("Hi Guest", AppRun.text(home, R.id.tv_userName));
        AppRun.click(home, R.id.txt_login);
        AppRun.next(home, LoginActivity.class);

        // A logged-in user is stored first; the newly built screen reads it when it is created.
        PreferenceStore user = new PreferenceStore(home);
        user.saveRegistration(true, "Ravi Kumar", "9876543210", "ravi@example.com");
        user.setUserId(1001);
        user.setLoggedIn(true);
        SelectJourneyActivity signedIn = Robolectric.buildActivity(SelectJourneyActivity.class).setup().get();
        assertEquals("Logout", AppRun.text(signedIn, R.id.txt_login));
        assertEquals("Ravi Kumar", AppRun.text(signedIn, R.id.tv_userName));
        // The mobile number is shown with a +91 prefix.
        assertEquals("+91 9876543210", AppRun.text(signedIn, R.id.tv_mobile));
        AppRun.click(signedIn, R.id.txt_login);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(signedIn.getString(R.string.aresurelogout), ((TextView) confirm.findViewById(R.id.txtTitle)).getText());
        // Confirming logout opens the login screen and clears the stored user: logged out, id 0
        // and an empty name.
        assertTrue(confirm.findViewById(R.id.btnPositive).performClick());
        AppRun.next(signedIn, LoginActivity.class);
        assertFalse(user.isLoggedIn());
        assertEquals(0, user.getUserId());
        assertEquals("", user.getRegName());
    }

    @Test
    public void aRecentSearchFillsTheHomeScreensCities() {
        SelectJourneyActivity home = launch();
        route(home, "Chennai", "Bengaluru");
        LocalDate onward = LocalDate.now().plusDays(4);
        pick(onward);
        AppRun.click(home, R.id.btn_Go);
        AppRun.next(home, AvailableRoutesActivity.class);
        BusDatabaseHelper db = new BusDatabaseHelper(home);
        // The recent search is saved in the background; the test waits for exactly one row.
        AppRun.waitFor(() -> db.getRecentSearches().size() == 1);

        AppRun.click(home, R.id.recent_search_txt);
        Activity_RecentSearchList list = AppRun.next(home, Activity_RecentSearchList.class);
        ListView rows = list.findViewById(R.id.lv_recentSearch);
        // Row 0 is built straight from the adapter, without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Chennai", ((TextView) row.findViewById(R.id.tv_fromcity)).getText().toString());
        assertEquals("Bengaluru", ((TextView) row.findViewById(R.id.tv_tocity)).getText().toString());
        Date day = Date.from(onward.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // The row's date uses the pattern "EEE MMM dd ,yyyy" in the default locale and zone.
        assertEquals(new SimpleDateFormat("EEE MMM dd ,yyyy").format(day), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        // Tapping the row opens a home screen with both cities filled in.
        assertTrue(row.performClick());

        SelectJourneyActivity again = AppRun.next(list, SelectJourneyActivity.class);
        assertEquals("Chennai", AppRun.text(again, R.id.actv_SourceCity));
        assertEquals("Bengaluru", AppRun.text(again, R.id.actv_DestiCity));
        // Lets the refilled screen finish its own loading before Go.
        AppRun.settle(1000);
        AppRun.click(again, R.id.btn_Go);
        started(again, AvailableRoutesActivity.class);
        assertEquals(1, new PreferenceStore(again).getFromCityId());
        assertEquals(2, new PreferenceStore(again).getToCityId());
    }

    @Test
    public void aRecentSearchWithNoCitiesStoredLeavesNoSpinnerOpen() {
        // A recent search built by hand and passed as the "data" extra, on a launch where no
        // cities are stored yet.
        RecentSearch search = new RecentSearch();
        search.fromId = "1";
        search.fromCity = "Chennai";
        search.toId = "2";
        search.toCity = "Bengaluru";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectJourneyActivity.class).putExtra("data", search);
        SelectJourneyActivity home = Robolectric.buildActivity(SelectJourneyActivity.class, intent).setup().get();
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity), dest = home.findViewById(R.id.actv_DestiCity);
        AppRun.waitFor(() -> source.getAdapter() != null && dest.getAdapter() != null);
        // Once both adapters are set, no loading spinner may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no spinner left open", d instanceof android.app.ProgressDialog && d.isShowing());
        }
    }
}
