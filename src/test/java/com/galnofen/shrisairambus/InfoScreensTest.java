/*
 * Opens the home menu's information screens under Robolectric against a local SOAP stub server,
 * and checks what each screen shows, stores in the app's database and preferences, and sends.
 * Helpers open the home screen with its menu uncovered, tap an entry and return the next activity,
 * read the HTML handed to a WebView or the text of the latest alert, and pick spinner items by
 * text. Tests that need other server data either set a canned reply for one SOAP action or reseed
 * a fresh server before they build the screen that asks. Waits poll through AppRun until replies
 * handled on the main looper have reached the views.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.net.WebServiceClient;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.*;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/** About us, terms, contact us, feedback, gallery, privacy policy and magic box, from the home menu (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * The rule's server field is reassigned by serverWithout, so code reads app.server each time
     * it needs it rather than keeping its own reference.
     */
    @Rule public final AppRun app = new AppRun();

    /** Starts the app, closes the discount popup and slides the search panel down to uncover the menu. */
    static SelectJourneyActivity homeMenu() {
        // setup runs create, start and resume, and AppRun.next returns the activity the splash
        // launched rather than building a second home screen.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SelectJourneyActivity home = AppRun.next(splash, SelectJourneyActivity.class);
        // performClick returns true only when a click listener ran, so this fails if the popup's
        // close button has no handler.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick());
        AppRun.settle(1500);
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout);
        // The panel's second child is the sliding view, and the tap starts it moving.
        assertTrue(panel.getChildAt(1).performClick()); // a tap on the panel slides it down
        // The wait can end only once the panel reports COLLAPSED, which needs the scroll steps
        // below to run on every poll.
        AppRun.waitFor(() -> {
            panel.computeScroll(); // the frames that move the panel
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        return home;
    }

    /**
     * Clicks a menu entry on the home screen and returns the activity that click started, typed as
     * the given screen class.
     */
    static <T extends Activity> T tap(SelectJourneyActivity home, int entry, Class<T> screen) {
        AppRun.click(home, entry);
        return AppRun.next(home, screen);
    }

    /**
     * The container's first child must be the WebView; the wait holds until loadData has been
     * called, and the raw HTML string passed to it is returned, not rendered text.
     */
    static String webText(Activity screen, int container) {
        WebView web = (WebView) ((LinearLayout) screen.findViewById(container)).getChildAt(0);
        AppRun.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        return shadowOf(web).getLastLoadData().data;
    }

    /**
     * ProgressDialog extends AlertDialog, so the wait skips a loading spinner and stops only on a
     * message alert.
     */
    static String alertMessage() {
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Points the app at a second stand-in server, whose seed lacks the given keys. */
    void serverWithout(String... keys) throws Exception {
        // The seed is copied from the default file minus the given keys, for example
        // serverWithout("banner.3", "banner.4") drops both gallery banners.
        Properties seed = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/stubserver/seed-data.properties")) {
            seed.load(in);
        }
        for (String key : keys) seed.remove(key);
        File file = File.createTempFile("seed", ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            seed.store(out, null);
        }
        // The running server is stopped before its replacement starts; the seed property is
        // cleared right after start so later servers read the default seed, and the client URL is
        // reset because the new server's address can differ.
        app.server.stop();
        System.setProperty(StubServer.SEED_PROPERTY, file.getPath());
        app.server = StubServer.start(0);
        System.clearProperty(StubServer.SEED_PROPERTY);
        System.setProperty(WebServiceClient.URL_PROPERTY, app.server.serviceUrl());
    }

    @Test
    public void aboutUsShowsTheServersHtml() {
        AboutUsActivity about = tap(homeMenu(), R.id.txtaboutusMenu, AboutUsActivity.class);
        assertEquals("About Us", AppRun.text(about, R.id.txtTitle));
        // The check is on the HTML the screen loaded, so it holds whatever markup surrounds the
        // sentence.
        assertTrue(webText(about, R.id.tv_AboutUs).contains("Demo Bus Lines runs day and night coaches"));
    }

    @Test
    public void termsShowTheTermsHtml() {
        TermsConditionActivity terms = tap(homeMenu(), R.id.txtterms_conditionMenu, TermsConditionActivity.class);
        assertTrue(webText(terms, R.id.bText).contains("<li>Carry a valid photo ID proof during the journey.</li>"));
        // After the terms load, the latest alert is still the loading ProgressDialog, now hidden,
        // which shows no error alert followed it.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog(); // no alert after the loading one
        assertTrue(latest instanceof ProgressDialog && !latest.isShowing());
    }

    @Test
    public void termsWithStatusNotOneShowTheServersMessage() throws Exception {
        // With the terms key gone the server answers without a status of one, and the screen shows
        // the server's message as an alert.
        serverWithout("terms");
        Robolectric.buildActivity(TermsConditionActivity.class).setup();
        assertEquals("The terms and conditions are not available.", alertMessage());
    }

    @Test
    public void termsReplyWithoutAStatusShowsTheServersMessage() {
        // The canned reply has a nested StatusMessage but no Status element; the screen must still
        // show that message.
        app.server.setReply("GetTermsAndConditions", "<TermsAndConditions><TermsAndConditions>Terms</TermsAndConditions>"
                + "</TermsAndConditions><StatusMessage><StatusMessage>Please try again later.</StatusMessage></StatusMessage>");
        Robolectric.buildActivity(TermsConditionActivity.class).setup();
        assertEquals("Please try again later.", alertMessage());
    }

    @Test
    public void contactUsShowsHeadOfficeCachesBranchesAndListsTheChosenCity() {
        Activity_ContactUs contact = tap(homeMenu(), R.id.txtcontact_usMenu, Activity_ContactUs.class);
        AppRun.waitFor(() -> AppRun.text(contact, R.id.txtCustomerCare).contains("Koyambedu"));
        // The head-office block is area, address, city, state, number and email, one per line.
        assertEquals("Koyambedu\nNo. 12, CMBT Complex, Koyambedu, Chennai 600107\nChennai\nTamil Nadu\n04420000100\n"
                + "chennai@example.com", AppRun.text(contact, R.id.txtCustomerCare).trim());
        // Reading the rows straight from BusDatabaseHelper checks that the reply was stored, not
        // only shown.
        assertEquals(4, new BusDatabaseHelper(contact).getContactUsInfos().size());
        Spinner cities = contact.findViewById(R.id.sp_contact_Us);
        assertEquals(5, cities.getAdapter().getCount());
        // Until a city is picked, the detail area holds this prompt.
        assertEquals("Please select any city.", AppRun.text(contact, R.id.tv_contactUs_detail));
        choose(cities, "Madurai");
        String detail = AppRun.text(contact, R.id.tv_contactUs_detail);
        // The Madurai detail must not mention Chennai, so the list is filtered to the chosen city.
        assertTrue(detail, detail.startsWith("Mattuthavani") && detail.contains("Bay 7, Mattuthavani Bus Stand")
                && detail.contains("Madurai, Tamil Nadu") && !detail.contains("Chennai"));
        // Storing the list records a modify date in preferences: a four-digit year, two-digit
        // month and day, then a T.
        assertTrue(new PreferenceStore(contact).getModifyDate().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    }

    /** Contact us opened, once its city list is filled. */
    static Activity_ContactUs contactUs() {
        Activity_ContactUs contact = Robolectric.buildActivity(Activity_ContactUs.class).setup().get();
        // The adapter is set only after the branch list arrives, so its presence marks the end of
        // loading.
        AppRun.waitFor(() -> ((Spinner) contact.findViewById(R.id.sp_contact_Us)).getAdapter() != null);
        return contact;
    }

    @Test
    public void contactUsReplyWithOnlyAStatusKeepsTheStoredBranches() {
        contactUs();
        // The first contactUs call filled the cache; this reply carries a status but no branches,
        // and the second screen must still list five entries.
        app.server.setReply("ContactDetailsList", "<StatusMessage><Status>1</Status><StatusMessage>Success</StatusMessage></StatusMessage>");
        assertEquals(5, ((Spinner) contactUs().findViewById(R.id.sp_contact_Us)).getAdapter().getCount());
    }

    @Test
    public void contactUsShowsAHeadOfficeWithoutAnEmail() {
        app.server.setReply("ContactDetailsList", "<ContactDetailsList><id>1</id><CityName>Chennai</CityName>"
                + "<CityAreaName>Koyambedu</CityAreaName><Address>CMBT Complex</Address><StateName>Tamil Nadu</StateName>"
                + "<ContactNumber>04420000100</ContactNumber><IsHoOffice>1</IsHoOffice><IsActive>1</IsActive><OrderBy>1</OrderBy>"
                + "</ContactDetailsList><StatusMessage><Status>1</Status><StatusMessage>Success</StatusMessage></StatusMessage>");
        // With no Email element the block ends at the contact number, with no empty line left for
        // the email.
        assertEquals("Koyambedu\nCMBT Complex\nChennai\nTamil Nadu\n04420000100", AppRun.text(contactUs(), R.id.txtCustomerCare).trim());
    }

    /**
     * Selects each matching item, waits 500 ms for the selection listener, then asserts it took,
     * so a misspelt item fails here and not in a later check.
     */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        AppRun.settle(500);
        assertEquals(item, spinner.getSelectedItem());
    }

    @Test
    public void contactUsWithoutAConnectionListsTheCachedBranches() {
        // The first screen, online, fills the local cache that the two later screens fall back on.
        Activity_ContactUs online = Robolectric.buildActivity(Activity_ContactUs.class).setup().get();
        AppRun.waitFor(() -> ((Spinner) online.findViewById(R.id.sp_contact_Us)).getAdapter() != null);
        // the server can't be reached: the reply is empty
        app.server.stop();
        Activity_ContactUs unreached = Robolectric.buildActivity(Activity_ContactUs.class).setup().get();
        Spinner cities = unreached.findViewById(R.id.sp_contact_Us);
        AppRun.waitFor(() -> cities.getAdapter() != null);
        assertEquals(5, cities.getAdapter().getCount());
        // no network at all: the screen doesn't ask
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to ConnectivityManager callers.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity_ContactUs offline = Robolectric.buildActivity(Activity_ContactUs.class).setup().get();
        Spinner cached = offline.findViewById(R.id.sp_contact_Us);
        // No wait is needed here: offline, the adapter is set during setup from the cache.
        assertEquals(5, cached.getAdapter().getCount());
        choose(cached, "Bengaluru");
        assertTrue(AppRun.text(offline, R.id.tv_contactUs_detail).startsWith("Majestic"));
        // Offline the head-office block is left empty.
        assertEquals("", AppRun.text(offline, R.id.txtCustomerCare));
    }

    /**
     * Overwrites all four fields each time, so a test can refill the same screen for each case.
     */
    static FeedbackActivity fill(FeedbackActivity feedback, String name, String phone, String email, String comment) {
        ((EditText) feedback.findViewById(R.id.fb_et_name)).setText(name);
        ((EditText) feedback.findViewById(R.id.fb_et_phone)).setText(phone);
        ((EditText) feedback.findViewById(R.id.fb_et_email)).setText(email);
        ((EditText) feedback.findViewById(R.id.fb_et_comment)).setText(comment);
        return feedback;
    }

    @Test
    public void feedbackSendsTypeAndSubjectShowsTheServersMessageAndCloses() {
        FeedbackActivity feedback = tap(homeMenu(), R.id.txtfeedbackMenu, FeedbackActivity.class);
        fill(feedback, "Asha", "9123456780", "asha@example.com", "Clean coaches");
        choose(feedback.findViewById(R.id.sp_feedbackType), "Complaints");
        choose(feedback.findViewById(R.id.sp_subject), "Android Application");
        AppRun.click(feedback, R.id.btn_submit_Feedback);
        // Only the result dialog has btnPositive, which tells it apart from the loading dialog.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Thank you Asha, your feedback no. 1 has been received.",
                ((TextView) done.findViewById(R.id.txtTitle)).getText().toString());
        // The server keeps one entry per feedback it received.
        assertEquals(1, app.server.feedback().size());
        String held = app.server.feedback().get(0);
        // Complaints was sent as type 2 and Android Application as subject 5, and the stored text
        // starts with the sender's name and email and ends with the comment.
        assertTrue(held, held.startsWith("Asha <asha@example.com>, type 2, subject 5: Android ID: ")
                && held.endsWith("\nComment: Clean coaches"));
        assertTrue(done.findViewById(R.id.btnPositive).performClick());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackAnsweredAfterTheScreenWasRotatedAwayShowsNoDialogOnIt() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        fill(screen.get(), "Asha", "9123456780", "asha@example.com", "Clean coaches");
        assertTrue(screen.get().findViewById(R.id.btn_submit_Feedback).performClick());
        // The screen is destroyed after the request is sent but before its reply is handled.
        screen.pause().stop().destroy(); // rotated while the request is out; the reply comes after
        AppRun.waitFor(() -> app.server.feedback().size() == 1);
        AppRun.settle(500);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog is showing, or the showing one lacks the result dialog's
        // btnPositive button.
        assertFalse(latest != null && latest.isShowing() && latest.findViewById(R.id.btnPositive) != null);
    }

    @Test
    public void feedbackChecksEachFieldBeforeSending() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Each row is name, phone, email, comment and the expected alert; a nine-digit number and
        // a plus-prefixed one both fail the ten-digit check, and an email with no dot after the at
        // sign fails too.
        String[][] cases = {
                {"", "9123456780", "asha@example.com", "Hi", "Please fill in all the details."},
                {"Asha", "", "asha@example.com", "Hi", "Please fill in all the details."},
                {"Asha", "9123456780", "", "Hi", "Please fill in all the details."},
                {"Asha", "912345678", "asha@example.com", "Hi", "Please enter a valid 10 digit mobile number."},
                {"Asha", "+919123456780", "asha@example.com", "Hi", "Please enter a valid 10 digit mobile number."},
                {"Asha", "9123456780", "asha@example", "Hi", "Please enter a valid email address"},
                {"Asha", "9123456780", "asha@example.com", "", "Please add your comment."}};
        for (String[] c : cases) {
            fill(feedback, c[0], c[1], c[2], c[3]);
            AppRun.click(feedback, R.id.btn_submit_Feedback);
            // The joined row is the failure message, so a failing case names its inputs.
            assertEquals(String.join("|", c), c[4], alertMessage());
            // Each alert is dismissed before the next row is filled and submitted.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        AppRun.settle(500);
        // After all rows, nothing may have reached the server and the screen must still be open.
        assertTrue(app.server.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void galleryPagesThroughTheGalleryBannersByItself() {
        GalleryActivity gallery = tap(homeMenu(), R.id.txtGalleryeMenu, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pager);
        AppRun.waitFor(() -> pager.getAdapter() != null);
        // The seed holds two gallery banners, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        AppRun.settle(500);
        // The page label counts from one, so the first of two pages reads 1 / 2.
        assertEquals(" < 1 / 2 >   Images ", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_imgcount)).getText());
        ImageView image = pager.getChildAt(0).findViewById(R.id.iv_pageImage);
        AppRun.waitFor(() -> image.getDrawable() != null);
        // The pager reaches the second page with no swipe, from its own timer.
        AppRun.waitFor(() -> pager.getCurrentItem() == 1);
    }

    /** Two gallery banners shown a second each, and the given status element. */
    String galleryReply(String status) {
        // The image URL is the server's SOAP URL with its path swapped, so the banner image is
        // fetched from the same server.
        String image = app.server.serviceUrl().replace("/soap", "/images/banner3.png");
        // The format is filled with ids 3 and 4; each banner is type 3 with a duration of 1.
        String banner = "<SplashScreenList><id>%d</id><Type>3</Type><Details>" + image + "</Details><Duration>1</Duration></SplashScreenList>";
        return String.format(banner, 3) + String.format(banner, 4) + status;
    }

    @Test
    public void galleryReplyWithoutAStatusShowsTheBanners() {
        // An empty status string leaves the reply with no StatusMessage at all.
        app.server.setReply("ApplicationSplashScreenList", galleryReply(""));
        ViewPager pager = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.pager);
        AppRun.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void galleryLeftStopsPaging() {
        app.server.setReply("ApplicationSplashScreenList",
                galleryReply("<StatusMessage><Status>1</Status><StatusMessage>Success</StatusMessage></StatusMessage>"));
        ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.pager);
        // Waiting for item 1 ensures the timer has turned once before the screen is left.
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000; // past two more turns of the timer
        AppRun.waitFor(() -> System.currentTimeMillis() >= end);
        // The page is still 1 after the wait, so the timer stopped turning once the screen was
        // left.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void galleryWithoutGalleryBannersSaysSoAndCloses() throws Exception {
        // With both banner keys gone, the gallery reply has no banners.
        serverWithout("banner.3", "banner.4");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals("Data Not Found.", alertMessage());
        // Pressing OK on the alert is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void privacyPolicyShowsThePolicyAndMagicBoxOpens() {
        SelectJourneyActivity home = homeMenu();
        PrivacyPolicyActivity privacy = tap(home, R.id.txtprivacy_policyMenu, PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", AppRun.text(privacy, R.id.txtTitle));
        assertTrue(privacy.findViewById(R.id.tv_privacyPolicy).isShown());
        // The policy text comes from a string resource, so the view must match that resource
        // exactly.
        assertEquals(privacy.getString(R.string.privacy_policy_text), AppRun.text(privacy, R.id.tv_privacyPolicy));
        // Magic Box is tapped from the same home screen, still open after the privacy screen
        // started.
        assertEquals("Magic Box", AppRun.text(tap(home, R.id.txtMagicBoxMenu, Activity_MagicBoxOpen.class), R.id.txtTitle));
    }
}
