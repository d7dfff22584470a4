/*
 * Drives the login, sign-up with code verification, and forgot-password screens end to end,
 * checking alert messages, the activities started and what PreferenceStore saved. Most tests begin
 * at the login screen, and the sign-up ones chain into the verification screen. Tests read the
 * last code the server sent through app.server, or override its reply for one named service before
 * the flow calls it. Typing and alert-button presses come from PaymentTest's static helpers. Each
 * alert is awaited as a new dialog rather than the last one seen, so successive messages in one
 * test are not confused.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static com.galnofen.shrisairambus.PaymentTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import app.prefs.PreferenceStore;
import com.galnofen.shrisairambus.activity.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, sign-up with mobile verification, and forgot password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit needs the rule field to be public; tests reach the server through it as app.server.
     */
    @Rule public final AppRun app = new AppRun();

    /** The login screen as its callers open it (no extras), once its version check has saved the flags. */
    static LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A saved prefs summary longer than 30 characters is taken as the sign that the version
        // check is done; typing earlier could race it.
        AppRun.waitFor(() -> new PreferenceStore(login).getActivityPrefsSummary().length() > 30);
        return login;
    }

    /** Waits for a new alert (the previous one closed) and returns its message. */
    static String alert(AlertDialog before) {
        // A new alert must differ from before (null when there was none), exist, and not be a
        // ProgressDialog. ProgressDialog extends AlertDialog, so without that last check a
        // "sending" spinner would be returned as the answer.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // String.valueOf turns a null message into "null", so a missing message fails an equality
        // check instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Opens sign-up from the given screen, fills every field, picks the female radio button and
     * submits, returning the verification screen; each test passes its own phone number.
     */
    static VerificationActivity signUp(Activity login, String phone) {
        AppRun.click(login, R.id.txt_sign);
        RegistrationActivity form = AppRun.next(login, RegistrationActivity.class);
        type(form, R.id.et_reg_name, "Meena & Co");
        type(form, R.id.et_reg_mobile, phone);
        type(form, R.id.et_reg_email, "meena@example.com");
        type(form, R.id.et_reg_password, "pw1");
        ((android.widget.RadioButton) form.findViewById(R.id.rb_reg_female)).setChecked(true);
        AppRun.click(form, R.id.btn_register);
        return AppRun.next(form, VerificationActivity.class);
    }

    @Test
    public void loginFromTheMenuShowsTheNameOnHomeAndVerifiesTheWallet() {
        SelectJourneyActivity home = AppRun.next(Robolectric.buildActivity(SplashScreen.class).setup().get(),
                SelectJourneyActivity.class);
        // Before any login the home greeting names a guest.
        assertEquals("Hi Guest", AppRun.text(home, R.id.tv_userName));
        AppRun.click(home, R.id.txt_login);
        LoginActivity login = AppRun.next(home, LoginActivity.class);
        // Same wait as login(), needed here because this login screen was opened from the home
        // menu.
        AppRun.waitFor(() -> new PreferenceStore(login).getActivityPrefsSummary().length() > 30);
        type(login, R.id.txtEmail_login, "ravi@example.com");
        type(login, R.id.rg_login_password, "secret123");
        AppRun.click(login, R.id.btnlogin);
        SelectJourneyActivity after = AppRun.next(login, SelectJourneyActivity.class);
        assertTrue(AppRun.text(after, R.id.tv_userName).contains("Ravi Kumar"));
        PreferenceStore prefs = new PreferenceStore(login);
        assertTrue(prefs.isLoggedIn());
        // The user id and the wallet id are the values the server returns for this account.
        assertEquals(1001, prefs.getUserId());
        assertEquals("501", prefs.getPassWalletId()); // GetVerifyWalletAccount ran after the login
        // only a salted hash of the password is kept
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getAll().containsValue("secret123"));
        // The stored value splits on ":" into exactly two parts; because split drops trailing
        // empty strings, a value ending in ":" would give 1 and fail.
        assertEquals(2, prefs.getUserPassword().split(":").length);
    }

    @Test
    public void badEmailAndWrongPasswordAreRefusedAndTheLinksOpenSignUpAndForgotPassword() {
        LoginActivity login = login();
        type(login, R.id.txtEmail_login, "ravi@");
        AppRun.click(login, R.id.btnlogin);
        // No earlier alert exists, so null is passed; the message is the ValidMail resource.
        assertEquals(login.getString(R.string.ValidMail), alert(null));
        // Kept so the next alert() waits for a different dialog instead of returning this one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        type(login, R.id.txtEmail_login, "ravi@example.com");
        type(login, R.id.rg_login_password, "wrong");
        AppRun.click(login, R.id.btnlogin);
        assertEquals("Invalid login id or password.", alert(first));
        assertFalse(new PreferenceStore(login).isLoggedIn());
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        AppRun.click(login, R.id.txt_forgetpassword);
        AppRun.next(login, Activity_ForgotPassword.class);
        AppRun.click(login, R.id.txt_sign);
        AppRun.next(login, RegistrationActivity.class);
        // After the sign-up link is followed, the login screen is finishing.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpSendsTheCodeAndTheVerificationLogsTheNewCustomerIn() {
        VerificationActivity verify = signUp(login(), "9876500001");
        // The entered number is shown with a +91 prefix and a space after five digits: 9876500001
        // becomes "+91 98765 00001".
        assertEquals("+91 98765 00001", AppRun.text(verify, R.id.tv_mob_num));
        // The server generates the code, so the test reads it back instead of relying on a fixed
        // value.
        type(verify, R.id.et_VarificationCode, app.server.lastVerificationCode());
        AppRun.click(verify, R.id.btn_Submit);
        assertEquals("Your mobile number is verified.", alert(null));
        alertButton(DialogInterface.BUTTON_POSITIVE); // logs in with the mobile number and the password given at sign-up
        SelectJourneyActivity home = AppRun.next(verify, SelectJourneyActivity.class);
        // The name containing an ampersand comes back intact in the greeting.
        assertTrue(AppRun.text(home, R.id.tv_userName).contains("Meena & Co"));
        PreferenceStore prefs = new PreferenceStore(verify);
        assertTrue(prefs.isLoggedIn());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(verify).getAll().containsValue("pw1"));
        assertEquals(2, prefs.getUserPassword().split(":").length);
        // A positive wallet id shows that the wallet check ran for the newly created customer.
        assertTrue(Integer.parseInt(prefs.getPassWalletId()) > 0);
    }

    /** Enters the code the server sent and confirms the verified message, which logs in; returns that message. */
    AlertDialog enterTheCode(VerificationActivity verify) {
        // Returns the verified dialog so a caller can pass it to alert() and wait for whatever
        // appears after it.
        type(verify, R.id.et_VarificationCode, app.server.lastVerificationCode());
        AppRun.click(verify, R.id.btn_Submit);
        assertEquals("Your mobile number is verified.", alert(null));
        AlertDialog verified = ShadowAlertDialog.getLatestAlertDialog();
        alertButton(DialogInterface.BUTTON_POSITIVE);
        return verified;
    }

    @Test
    public void aLoginReplyWithoutAStatusAfterTheVerificationShowsItsMessage() {
        // The login reply has CustID 0 and no Status element, only a message; the test expects
        // that message to be shown and no login to be saved.
        app.server.setReply("MyBookingLogin", "<LoginDetails><CustID>0</CustID></LoginDetails>"
                + "<StatusMessage><StatusMessage>Please log in later.</StatusMessage></StatusMessage>");
        VerificationActivity verify = signUp(login(), "9876500003");
        assertEquals("Please log in later.", alert(enterTheCode(verify)));
        assertFalse(new PreferenceStore(verify).isLoggedIn());
    }

    @Test
    public void aWalletReplyWithoutAStatusShowsItsMessageAndGoesHome() {
        // The wallet reply carries only a message. It is shown, confirming it goes home, and the
        // login saved before it stays in place.
        app.server.setReply("GetVerifyWalletAccount",
                "<VerifyWalletAccount><StatusMessage>The wallet is not ready yet.</StatusMessage></VerifyWalletAccount>");
        VerificationActivity verify = signUp(login(), "9876500004");
        assertEquals("The wallet is not ready yet.", alert(enterTheCode(verify)));
        alertButton(DialogInterface.BUTTON_POSITIVE);
        AppRun.next(verify, SelectJourneyActivity.class);
        assertTrue(new PreferenceStore(verify).isLoggedIn());
    }

    @Test
    public void aWrongCodeIsRefusedResendNeedsTheCaptchaAndChangeMobileGoesBackToSignUp() {
        VerificationActivity verify = signUp(login(), "9876500002");
        String code = app.server.lastVerificationCode();
        // Chooses a code that is sure to differ from the one sent: 4321 when 1234 was sent,
        // otherwise 1234.
        type(verify, R.id.et_VarificationCode, code.equals("1234") ? "4321" : "1234");
        AppRun.click(verify, R.id.btn_Submit);
        assertEquals("The verification code is wrong.", alert(null));
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(verify).getNextStartedActivity());

        // tv_click reveals the Resend button and a five-character captcha.
        AppRun.click(verify, R.id.tv_click);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_Resend).getVisibility());
        String captcha = AppRun.text(verify, R.id.tv_captcha);
        assertEquals(5, captcha.length());
        // The refusal dialog is saved so the captcha error is recognised as a new alert.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The "x" prefix makes a six-character entry, which cannot match the captcha.
        type(verify, R.id.et_captcha, "x" + captcha);
        AppRun.click(verify, R.id.btn_Resend);
        assertEquals(verify.getString(R.string.ValidCaptchacode), alert(refused));
        type(verify, R.id.et_captcha, captcha);
        AppRun.click(verify, R.id.btn_Resend);
        // A matching captcha hides Resend and shows a progress dialog with the Sendinguserinfo
        // text.
        assertEquals(View.GONE, verify.findViewById(R.id.btn_Resend).getVisibility());
        android.app.ProgressDialog sending = (android.app.ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(verify.getString(R.string.Sendinguserinfo), shadowOf(sending).getMessage().toString());
        AppRun.waitFor(() -> !sending.isShowing()); // ApplicationRegistration sent again
        type(verify, R.id.et_VarificationCode, app.server.lastVerificationCode()); // the code sent again
        // The wait after Submit skips this dialog, the last one shown before the click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.click(verify, R.id.btn_Submit);
        assertEquals("Your mobile number is verified.", alert(before));

        AppRun.click(verify, R.id.tv_click_mo);
        Intent back = shadowOf(verify).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested by masking, because other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void forgotPasswordSendsTheRequestAndShowsTheServersAnswer() {
        LoginActivity login = login();
        AppRun.click(login, R.id.txt_forgetpassword);
        Activity_ForgotPassword forgot = AppRun.next(login, Activity_ForgotPassword.class);
        type(forgot, R.id.et_forgot_email, "nobody@example.com");
        AppRun.click(forgot, R.id.btn_forgot_send);
        // The unknown-account message comes from the server, and confirming it leaves the screen
        // open.
        assertEquals("No account has that e-mail or mobile number.", alert(null));
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(forgot.isFinishing());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        type(forgot, R.id.et_forgot_email, "ravi@example.com");
        AppRun.click(forgot, R.id.btn_forgot_send);
        // For a known account the server's reply shows only the phone's last four digits;
        // confirming it finishes the screen.
        assertEquals("Your password was sent to ******3210.", alert(first));
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
    }
}
