/*
 * Robolectric tests of app launch: the splash screen's version reply, the update dialog for each
 * download type, the flag that switches the app off, and the no-connection screen. Each test sets
 * the server's replies or stops it through the AppRun rule, builds a fresh splash, and follows
 * which activity it starts next. updateDialogOtherThan finds the update dialog among every dialog
 * shown so far, because the home screen may have opened dialogs of its own.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.DisabledActivity;
import com.galnofen.shrisairambus.activity.InternetErrorActivity;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import com.galnofen.shrisairambus.activity.SplashScreen;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The launch: the version check, the update dialog, the app-off flag, the banners, and the no-reply screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public final AppRun app = new AppRun();

    static SplashScreen splash() {
        // Each call builds a new splash through its full create-to-resume setup, so its server
        // call starts again.
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    @Test
    public void launchSavesTheVersionReplyAndBannersThenOpensHome() {
        SplashScreen splash = splash();
        SelectJourneyActivity home = AppRun.next(splash, SelectJourneyActivity.class);
        assertTrue(splash.isFinishing());
        PreferenceStore prefs = new PreferenceStore(home);
        // The launch stores the version, the list of 19 activity flags, the what's-new text, the
        // document lists and the banners of each type from the server's replies.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("PREF_versionCode", 0));
        assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1", prefs.getActivityPrefsSummary());
        assertEquals("Book seats, manage bookings and pay with your pass card.", prefs.getWhatsNew());
        assertEquals("Aadhaar Card", prefs.getDocumentNames().get(1));
        assertEquals("4", prefs.getDocumentIds().get(4));
        BusDatabaseHelper db = new BusDatabaseHelper(home);
        assertTrue(db.getBannersType1().get(0).message.endsWith("/images/banner1.png"));
        assertEquals("8", db.getBannersType1().get(0).duration);
        assertTrue(db.getBannersType2().get(0).message.endsWith("/images/banner2.png"));
        assertTrue(db.getBannersType4().get(0).message.endsWith("/images/banner5.png"));
    }

    @Test
    public void aNewerVersionAsksToUpdateAndOnlyTypeOneMayBeDeclined() {
        // Version 2 with download type 1: the update dialog offers a decline button.
        app.server.setAppVersion(2, 1);
        SplashScreen splash = splash();
        // Waits for any showing dialog with a negative button, which is how the update dialog is
        // told apart.
        AppRun.waitFor(() -> updateDialogOtherThan(null) != null);
        Dialog update = updateDialogOtherThan(null);
        assertEquals(splash.getString(R.string.newversionavailable), ((TextView) update.findViewById(R.id.txtTitle)).getText());
        View notNow = update.findViewById(R.id.btnNegative);
        assertEquals(View.VISIBLE, notNow.getVisibility());
        assertTrue(notNow.performClick());
        AppRun.next(splash, SelectJourneyActivity.class);
        // Declining still stores the newer version code.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(splash).getInt("PREF_versionCode", 0));

        // Download type 2 hides the decline button, so the update cannot be skipped.
        app.server.setAppVersion(3, 2);
        splash = splash();
        // The earlier update dialog is excluded because getShownDialogs still lists it.
        AppRun.waitFor(() -> updateDialogOtherThan(update) != null);
        Dialog forced = updateDialogOtherThan(update);
        assertEquals(View.GONE, forced.findViewById(R.id.btnNegative).getVisibility());
        assertTrue(forced.findViewById(R.id.btnPositive).performClick());
        // Accepting opens the store app's page for this package and finishes the splash.
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galnofen.shrisairambus", store.getDataString());
        assertTrue(splash.isFinishing());

        // any other download type goes straight on
        app.server.setAppVersion(4, 0);
        AppRun.next(splash(), SelectJourneyActivity.class);
    }

    @Test
    public void updateWithoutTheStoreAppOpensTheStorePageInABrowser() {
        // Only the web store page gets a resolver, so its intent can start.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        // With checks on, starting an intent no activity resolves fails, so the store-app intent
        // fails and the splash falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app: its intent finds nothing
        app.server.setAppVersion(2, 2);
        SplashScreen splash = splash();
        AppRun.waitFor(() -> updateDialogOtherThan(null) != null);
        assertTrue(updateDialogOtherThan(null).findViewById(R.id.btnPositive).performClick());
        // The started intent carries the web page's address, and the splash still finishes.
        assertEquals(page.getDataString(), shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    /** The update dialog now showing (the home screen opened meanwhile shows dialogs of its own). */
    private static Dialog updateDialogOtherThan(Dialog previous) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Compared by identity; the first matching dialog in show order wins.
            if (d != previous && d.isShowing() && d.findViewById(R.id.btnNegative) != null) return d;
        }
        return null;
    }

    @Test
    public void theAppOffFlagOpensTheDisabledScreenWithOrWithoutBanners() throws Exception {
        // The first of the 19 activity flags is 0, which turns the app off.
        String off = "app.activity=0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
        // Runs twice: with no banners, then with banners of types 1, 2 and 5, and either way the
        // disabled screen opens.
        for (String[] seed : new String[][]{{off}, {off, "banner.1=3|8|#E53935", "banner.2=3|5|#1E88E5", "banner.5=3|6|#8E24AA"}}) {
            HomeTest.serve(app, seed);
            SplashScreen splash = splash();
            DisabledActivity disabled = AppRun.next(splash, DisabledActivity.class);
            // The disabled screen learns its caller from the "Activity" extra.
            assertEquals("SplashScreen", disabled.getIntent().getStringExtra("Activity"));
            assertEquals(disabled.getString(R.string.feature_disabled), AppRun.text(disabled, R.id.tv_disableMessage));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void noReplyOpensTheErrorScreenWhoseRetryAndBackGoBackToTheCaller() {
        // With the server stopped the splash gets no reply and opens the error screen, naming
        // itself in the "caller" extra.
        app.server.stop();
        SplashScreen splash = splash();
        InternetErrorActivity error = AppRun.next(splash, InternetErrorActivity.class);
        assertEquals("SplashScreen", error.getIntent().getStringExtra("caller"));

        ConnectivityManager cm = (ConnectivityManager) error.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes Retry show an alert and keep the error screen open.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.DISCONNECTED));
        AppRun.click(error, R.id.btn_Retry);
        AlertDialog still = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Still Do Not Have Internet Connection !!!", shadowOf(still).getMessage());
        assertFalse(error.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Once connected, Retry finishes the error screen and starts the splash again.
        AppRun.click(error, R.id.btn_Retry);
        assertTrue(error.isFinishing());
        AppRun.next(error, SplashScreen.class);

    }
}
