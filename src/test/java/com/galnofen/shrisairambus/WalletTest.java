/*
 * Runs the app's wallet and my-bookings screens under Robolectric and checks what they show once
 * the server's replies arrive. loggedInHome logs in through the home menu, and fromMenu uses it to
 * open a menu entry, so every test built on fromMenu starts with a full login. Other tests skip
 * the login by writing the logged-in preferences directly with loggedIn. They then hold back a
 * request or stop the server to reach the empty-ledger, early-exit and error paths. The replies
 * are asynchronous, so each check waits with AppRun.waitFor before asserting.
 */
package com.galnofen.shrisairambus;

import static com.galnofen.shrisairambus.AppRun.click;
import static com.galnofen.shrisairambus.AppRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.InternetErrorActivity;
import com.galnofen.shrisairambus.activity.LoginActivity;
import com.galnofen.shrisairambus.activity.MyBookingActivity;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import com.galnofen.shrisairambus.activity.TrackMyBusActivity;
import com.galnofen.shrisairambus.activity.WalletActivity;
import com.google.android.material.tabs.TabLayout;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet and my bookings from the home menu against the stand-in server. Seed data: customer Ravi Kumar
 * (ravi@example.com / secret123) with a ledger of +1000, -300, +200 and the bookings PNR 70001 (past), 70002,
 * 70003 and 70004 (see CancellationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule public final AppRun app = new AppRun();

    /** Logs in through the home menu's login entry, as a user does, and returns the new home screen. */
    static SelectJourneyActivity loggedInHome() {
        SelectJourneyActivity home = CancellationTest.home();
        click(home, R.id.txt_login);
        LoginActivity login = AppRun.next(home, LoginActivity.class);
        CancellationTest.type(login, R.id.txtEmail_login, CancellationTest.EMAIL);
        CancellationTest.type(login, R.id.rg_login_password, "secret123");
        click(login, R.id.btnlogin);
        // The login screen leads to a new home screen, and this one, not the first, is returned to
        // callers. The user name in its header is the proof that the login took effect.
        SelectJourneyActivity again = AppRun.next(login, SelectJourneyActivity.class);
        assertEquals("Ravi Kumar", text(again, R.id.tv_userName));
        return again;
    }

    /** Opens a home menu entry after logging in. */
    static <T extends Activity> T fromMenu(int entry, Class<T> screen) {
        SelectJourneyActivity home = loggedInHome();
        click(home, entry);
        return AppRun.next(home, screen);
    }

    /**
     * A missing id makes findViewById return null, which fails here with a NullPointerException. A
     * view that is not a TextView fails with a ClassCastException.
     */
    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsTheLedgerAndBalance() {
        WalletActivity wallet = fromMenu(R.id.txtWalletMenu, WalletActivity.class);
        TabLayout tabs = wallet.findViewById(R.id.tabs);
        // Two tabs appear when no recharge flag is written. Compare
        // emptyLedgerShowsNoDataAndKeepsTheStoredBalance, where turning the flag off leaves one
        // tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Wallet", tabs.getTabAt(0).getText().toString());
        assertEquals("Transaction History", tabs.getTabAt(1).getText().toString());
        RecyclerView list = wallet.findViewById(R.id.recycler_transaction);
        // The adapter is set only after the reply is handled, so the test waits for it and for
        // exactly three laid-out rows before any assertion.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // The balance is the ledger total: 1000 - 300 + 200 = 900. It is shown with a rupee sign
        // and one decimal place.
        assertEquals("\u20b9 900.0", text(wallet, R.id.wallet_balance));
        // The same balance is also kept in the preferences, as the plain number text without the
        // sign.
        assertEquals("900.0", new PreferenceStore(wallet).getWalletBalance());
        // Rows are expected newest first, so child 0 is the +200 credit and child 1 is the -300
        // debit.
        View newest = list.getChildAt(0), debit = list.getChildAt(1);
        assertEquals("Cashback offer", rowText(newest, R.id.text_reason));
        assertEquals("+ Rs. 200.0", rowText(newest, R.id.text_amount));
        // The credit was made five days ago and is shown as the day without a leading zero
        // followed by the short month name.
        assertEquals(LocalDate.now().minusDays(5).format(DateTimeFormatter.ofPattern("d MMM")),
                rowText(newest, R.id.text_date));
        assertEquals("- Rs. 300.0", rowText(debit, R.id.text_amount));
        assertEquals("Paid for ticket", rowText(debit, R.id.text_reason));
    }

    @Test
    public void myBookingsShowDetailAndTrackTheBus() {
        MyBookingActivity bookings = fromMenu(R.id.txtmybookingMenu, MyBookingActivity.class);
        ListView list = bookings.findViewById(R.id.lv_mybooking);
        AppRun.waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // getView builds row 2 directly from the adapter, so its buttons can be clicked whether or
        // not the row is on screen. In newest-first order, index 2 is PNR 70002.
        View row = list.getAdapter().getView(2, null, list); // newest journey first: 70004, 70003, 70002, 70001
        assertEquals("PNR No: 70002", rowText(row, R.id.tvPNRNO));
        assertEquals("Sub Route: Chennai - Bengaluru", rowText(row, R.id.tvSubRoute));
        Button more = row.findViewById(R.id.btnMoreDetail);
        TextView detail = row.findViewById(R.id.tvMoreDetail);
        more.performClick();
        // The detail text is filled only after a reply to the click, so the test waits for it to
        // become non-empty.
        AppRun.waitFor(() -> detail.getText().length() > 0);
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("PNR: 70002\n"));
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Hide Detail", more.getText().toString());
        // The second click only hides the detail, with no wait, so the toggle back to "More
        // Detail" must happen at once.
        more.performClick();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("More Detail", more.getText().toString());
        row.findViewById(R.id.btnTrackBuses).performClick();
        // The track button passes this booking to TrackMyBusActivity, which shows the same PNR and
        // its pickup point.
        TrackMyBusActivity track = AppRun.next(bookings, TrackMyBusActivity.class);
        assertTrue(text(track, R.id.tv_trackDetail).contains("PNR No: 70002\n"));
        assertTrue(text(track, R.id.tv_trackDetail).contains("Pickup: Koyambedu"));
    }

    /** The prefs LoginActivity leaves for a logged-in customer. */
    static PreferenceStore loggedIn(int custId, String name, String mobile, String email) {
        // A bare Activity is built only to give PreferenceStore a context. The values are expected
        // to be the ones the screens read at setup.
        PreferenceStore prefs = new PreferenceStore(Robolectric.buildActivity(Activity.class).get());
        prefs.saveRegistration(true, name, mobile, email);
        prefs.setUserId(custId);
        prefs.setLoggedIn(true);
        return prefs;
    }

    @Test
    public void guestIsAskedToLogIn() {
        // No login preferences are written in this test, so the wallet opens for a guest and shows
        // the login prompt dialog.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(wallet.getString(R.string.walletlogindialog), CancellationTest.dialogText());
        Button login = prompt.findViewById(R.id.btnPositive);
        assertEquals(wallet.getString(R.string.login), login.getText().toString());
        login.performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(wallet.isFinishing());
        // A second wallet screen tests the negative button. Pressing it closes the screen without
        // starting anything.
        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        MyBookingActivity bookings = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        // My bookings is expected to have started the login screen right after setup, with no
        // button pressed.
        assertEquals(LoginActivity.class.getName(), shadowOf(bookings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyLedgerShowsNoDataAndKeepsTheStoredBalance() {
        // Customer 2001 has no ledger entries, so the wallet request returns no rows.
        PreferenceStore prefs = loggedIn(2001, "Asha", "9000000001", "asha@example.com");
        prefs.setWalletBalance("50");
        // flag 17 (WalletRechargeActivity) off: only the history page
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("WalletRechargeActivity", "18:0").commit();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TabLayout tabs = wallet.findViewById(R.id.tabs);
        // With the recharge page turned off, only the history tab is left.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Transaction History", tabs.getTabAt(0).getText().toString());
        AppRun.waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        // The screen shows 0 when there are no rows, while the stored "50" in the preferences is
        // left as it was.
        assertEquals("\u20b9 0", text(wallet, R.id.wallet_balance));
        assertEquals("50", prefs.getWalletBalance());
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.recycler_transaction)).getChildCount());
    }

    @Test
    public void leavingTheWalletBeforeTheReplyComesIsQuiet() {
        loggedIn(2001, "Asha", "9000000001", "asha@example.com"); // an empty ledger: the reply shows a toast
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add); // the request waits until the screen is gone
        // The screen is taken through its whole lifecycle to destroy while its one request is
        // still held in the list.
        Robolectric.buildActivity(WalletActivity.class).setup().pause().stop().destroy();
        assertEquals(1, requests.size());
        // The held request is run by hand on the test thread. Idling the main looper then delivers
        // its result to the destroyed screen.
        requests.get(0).run();
        shadowOf(Looper.getMainLooper()).idle(); // the reply reaches the detached page
        // A null latest toast means the empty-ledger reply showed no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReplyOpensTheErrorScreen() throws Exception {
        loggedIn(1001, "Ravi Kumar", "9876543210", CancellationTest.EMAIL);
        MyBookingActivity bookings = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        ListView list = bookings.findViewById(R.id.lv_mybooking);
        // The list is loaded while the server still answers. Only the later detail request runs
        // into the stopped server.
        AppRun.waitFor(() -> list.getAdapter() != null);
        app.server.stop(); // the service stops answering
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnMoreDetail).performClick();
        // peekNextStartedActivity waits without taking the intent, and getNextStartedActivity then
        // takes it for the checks.
        AppRun.waitFor(() -> shadowOf(bookings).peekNextStartedActivity() != null);
        Intent error = shadowOf(bookings).getNextStartedActivity();
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        // The caller extra tells the error screen which part of the app failed. Here it is the
        // booking list's adapter, and for the wallet below it is the history fragment.
        assertEquals("MyBooking Adapter", error.getStringExtra("caller"));
        assertTrue(bookings.isFinishing());
        // A wallet opened while the server is still stopped goes to the same error screen.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        AppRun.waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        error = shadowOf(wallet).getNextStartedActivity();
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("TransactionHistoryFragment", error.getStringExtra("caller"));
    }
}
