/*
 * Keeps the app's user, journey, wallet and feature-flag values in the default SharedPreferences
 * file of the given context, with one typed getter or setter per value. Every method fetches that
 * same file afresh and works on it by a string key. A value written by one method is therefore
 * seen by any other that uses the same key, such as "whatsNew", which saveUploadStatus writes and
 * getWhatsNew reads. Writers build an editor, put their values and call commit, which writes
 * synchronously; its boolean result is not checked. Getters return a fixed default (mostly "", 0
 * or false) when their key was never written, and clearRegistration empties the whole file.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Caches no values; only the context is kept, so each read reflects the latest commit by any
 * instance using the same default file.
 */
public class PreferenceStore {


    /**
     * Context used to reach the default shared preferences
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context context of the source
     */
    public PreferenceStore(Activity context) {
        // The activity is held as a plain Context for the store's whole life and is the only
        // instance state; every method hands it to getDefaultSharedPreferences.
        this.context = context;

    }


    /**
     * Get the saved wallet balance
     *
     * @return saved wallet balance
     */
    public String getWalletBalance() {
        // Returns "" when no balance was saved; the value is text exactly as setWalletBalance
        // stored it, with no number parsing.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String walletBalance = settings.getString("WalletBalance", "");
        return walletBalance;
    }

    /**
     * Reads the "whatsNew" text that saveUploadStatus writes; "" when unset.
     */
    public String getWhatsNew() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String whatsNew = settings.getString("whatsNew", "");
        return whatsNew;
    }


    /**
     * Get the modify date
     *
     * @return saved modify date, or null if none was saved
     */
    public String getModifyDate() {
        // Unlike most getters here, the default is null, so a caller can tell "never set" apart
        // from a saved empty string.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String dateOnline = settings.getString("Modify_DATE", null);
        return dateOnline;
    }


    /**
     * Check if user is Passenger or not
     *
     * @return true if passenger details were saved, else false.
     */

    public boolean isPas() {
        // Reads the IS_PAS flag that savePassenger writes; false until that has run with true.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean state = settings.getBoolean("IS_PAS", false);
        return state;
    }

    /**
     * Get the saved Email
     *
     * @return return the saved Email
     */
    public String getRegEmail() {
        // Reads the REG_EMAIL value written by saveRegistration; "" when none.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String email = settings.getString("REG_EMAIL", "");
        return email;
    }

    /**
     * Reads REG_NAME from saveRegistration, defaulting to "".
     */
    public String getRegName() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String name = settings.getString("REG_NAME", "");
        return name;
    }

    /**
     * Reads REG_PHONE from saveRegistration, defaulting to "".
     */
    public String getRegPhone() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String phone = settings.getString("REG_PHONE", "");
        return phone;
    }

    /*Passenger Details*/


    public String getPasEmail() {
        // The PAS_ keys are a separate set from the REG_ keys, so passenger details and
        // registered-user details can differ; savePassenger writes all of them.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String email = settings.getString("PAS_EMAIL", "");
        return email;
    }

    public String getPasName() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String name = settings.getString("PAS_NAME", "");
        return name;
    }

    public String getPasPhone() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String phone = settings.getString("PAS_PHONE", "");
        return phone;
    }


    /**
     * Save the document ids and names as JSON
     *
     * @param documentIds
     * @param documentNames
     */
    public void saveDocuments(List<String> documentIds, List<String> documentNames) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        // Each list is serialized to a JSON array string, e.g. ["7","9"], under its own key;
        // nothing ties the two lengths together, so keeping ids and names index-aligned is up to
        // the caller.
        editor.putString("Document_Id", gson.toJson(documentIds));
        editor.putString("Document_Name", gson.toJson(documentNames));
        // Both keys go out in one commit, so a reader does not see a new id list beside an old
        // name list.
        editor.commit();
    }


    /**
     * save from city id and name
     *
     * @param fromCityId
     * @param fromCityName
     */
    public void saveFromCity(int fromCityId, String fromCityName) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // getFromCityId returns 0 and getFromCityName "" when unset, so a saved id of 0 reads the
        // same as none saved.
        editor.putInt("FROM_CITY_ID", fromCityId);
        editor.putString("FROM_CITY_NAME", fromCityName);
        editor.commit();
    }

    /**
     * Save the onward journey date
     *
     * @param date the journey date
     * @param day  the journey day
     */
    public void saveOnwardJourney(String date, String day) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Date and day are kept as separate free strings; nothing here checks that they agree.
        editor.putString("ONWARD_JOURNEY_DATE", date);
        editor.putString("ONWARD_JOURNEY_DAY", day);
        editor.commit();

    }

    /**
     * Method for save registered user details.
     *
     * @param isReg is the boolean value which say whether the user is registered or not
     * @param name  is the registered name
     */
    public void saveRegistration(boolean isReg, String name, String phone, String email) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // All four registration values go into a single commit; getRegName, getRegPhone and
        // getRegEmail read them back.
        editor.putBoolean("IS_REG", isReg);
        editor.putString("REG_NAME", name);
        editor.putString("REG_PHONE", phone);
        editor.putString("REG_EMAIL", email);

        editor.commit();

    }

    public void savePassenger(boolean isPas, String name, String phone, String email) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Sets IS_PAS, read by isPas, together with the PAS_ details in one commit.
        editor.putBoolean("IS_PAS", isPas);
        editor.putString("PAS_NAME", name);
        editor.putString("PAS_PHONE", phone);
        editor.putString("PAS_EMAIL", email);

        editor.commit();
    }


    /**
     * Return journey date
     *
     * @param date the journey date
     * @param day  the journey day
     */
    public void saveReturnJourney(String date, String day) {
        // Mirrors saveOnwardJourney under the RETURN_ keys, read by getReturnJourneyDate and
        // getReturnJourneyDay.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("RETURN_JOURNEY_DATE", date);
        editor.putString("RETURN_JOURNEY_DAY", day);
        editor.commit();

    }


    /**
     * save to city id and name
     *
     * @param toCityId
     * @param toCityName
     */
    public void saveToCity(int toCityId, String toCityName) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // getToCityId returns 0 and getToCityName "" when these keys are unset.
        editor.putInt("TO_CITY_ID", toCityId);
        editor.putString("TO_CITY_NAME", toCityName);
        editor.commit();
    }

    /**
     * Stores the pair read back by getVersionCode and getVersionName; saveDownloadInfo uses
     * different keys and does not change these.
     */
    public void setVersion(int versionCode, String versionName) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("VERSIONCODE", versionCode);
        editor.putString("VERSIONNAME", versionName);
        editor.commit();
    }


    /**
     * set the Modify Date
     *
     * @param modifyDate
     */
    public void setModifyDate(String modifyDate) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Stored as given; on Android, putting null removes the key, after which getModifyDate
        // again returns null.
        editor.putString("Modify_DATE", modifyDate);
        editor.commit();
    }


    /**
     * Stores nineteen screen or feature settings, one per key, in a single commit, and
     * getActivityPrefsSummary reads the same keys back. Each value needs the "a:b" form, because
     * the summary keeps only the text between the first and second colon.
     */
    public void saveActivityPrefs(String homePref, String bookingPref, String myBookingPref,
                                  String cancellationPref, String avlRoutesPref,
                                  String paymentPref, String payForPhoneBookingPref,
                                  String phoneRechargePref, String phoneBookingPref,
                                  String payFromWalletActivityPref, String returnPref, String droppingPointPref,
                                  String partialCancellation, String allowMultiPassenger, String aboutUsPref, String feedbackPref,
                                  String contactUsPref, String walletRechargePref, String documentSelectionPref) {


        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("HomeActivity_PREF", homePref);
        editor.putString("BookingActivity_PREF", bookingPref);
        editor.putString("MyBookingActivity_PREF", myBookingPref);
        editor.putString("CancellationActivity_PREF", cancellationPref);
        editor.putString("AvailableRoutesActivity_PREF", avlRoutesPref);
        editor.putString("PaymentGatewayActivity_PREF", paymentPref);
        editor.putString("PayForPhoneBookingActivity_PREF", payForPhoneBookingPref);
        editor.putString("PhoneRechargeActivity_PREF", phoneRechargePref);
        editor.putString("PhoneBookingActivity_PREF", phoneBookingPref);
        editor.putString("PayFromWalletActivity_PREF", payFromWalletActivityPref);
        editor.putString("ReturnBooking_PREF", returnPref);
        editor.putString("DroppingPoint_PREF", droppingPointPref);
        editor.putString("AllowPartialCancellation_PREF", partialCancellation);
        editor.putString("AllowMultiPassenger_PREF", allowMultiPassenger);
        editor.putString("AboutUs_PREF", aboutUsPref);
        editor.putString("Feedback_PREF", feedbackPref);
        editor.putString("ContactUs_PREF", contactUsPref);
        // The last two keys lack the _PREF suffix; getActivityPrefsSummary reads them under these
        // exact names, so the two methods have to stay in step.
        editor.putString("WalletRechargeActivity", walletRechargePref);
        editor.putString("DocumentSelectionDisplay", documentSelectionPref);

        // Commit the edits!
        editor.commit();
    }

    /**
     * flag is a boxed Boolean but putBoolean takes a primitive, so null throws
     * NullPointerException on unboxing before anything is written.
     */
    public void setClearDataFlag(Boolean flag) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("ClearDataFlag", flag);
        editor.commit();
    }

    /**
     * Read back by isDiscount, which defaults to false.
     */
    public void setDiscount(boolean discount) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("Discount", discount);
        editor.commit();
    }


    /**
     * Save the display flag, what's new text, upload status and surcharge.
     *
     * @param displayFlag
     * @param whatNew
     * @param applicationUploading
     * @param uploadingMessage
     * @param surcharge
     */
    public void saveUploadStatus(int displayFlag, String whatNew, int applicationUploading, String uploadingMessage, String surcharge) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // displayFlag goes under "isDisplayDisplay" for getDisplayFlag and whatNew under
        // "whatsNew" for getWhatsNew. The other three are read by getApplicationUploading,
        // getUploadingMessage and getSurcharge.
        editor.putInt("isDisplayDisplay", displayFlag);
        editor.putString("whatsNew", whatNew);
        editor.putInt("isApplicationUploading", applicationUploading);
        editor.putString("uploadingMessage", uploadingMessage);
        editor.putString("IsSurcharge", surcharge);
        editor.commit();
    }


    /**
     * As with setClearDataFlag, a null flag fails on unboxing; isLoggedIn reads the stored value.
     */
    public void setLoggedIn(Boolean flag) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("IS_LOGIN", flag);
        editor.commit();
    }


    /**
     * The trip flag is an int, not a boolean; getReturnTrip returns 0 when it was never set.
     */
    public void setReturnTrip(int flag) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("IS_RETURNTRIP", flag);
        editor.commit();
    }

    /**
     * Read back by getPassWalletId, which defaults to "".
     */
    public void setPassWalletId(String value) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("PassWalletID", value);
        editor.commit();
    }

    /**
     * false when IS_LOGIN was never written, or after clearRegistration has emptied the file.
     */
    public boolean isLoggedIn() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean state = settings.getBoolean("IS_LOGIN", false);
        return state;
    }

    /**
     * Same unboxing rule as the other Boolean setters: null throws before the commit.
     */
    public void setCoded(Boolean flag) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("IS_CODED", flag);
        editor.commit();
    }

    public int getReturnTrip() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int state = settings.getInt("IS_RETURNTRIP", 0);
        return state;
    }


    /**
     * getTicket returns "" when this key is absent.
     */
    public void setTicket(String ticket) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("TICKET", ticket);
        editor.commit();
    }


    /**
     * clear() removes every key in the default preferences file, not only the REG_ ones. Login
     * state, cities, journey dates, document lists and the stored password hash all fall back to
     * their getters' defaults.
     */
    public void clearRegistration(boolean isReg, String name, String phone, String email) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("IS_REG", isReg);
        editor.putString("REG_NAME", name);
        editor.putString("REG_PHONE", phone);
        editor.putString("REG_EMAIL", email);

        // Only a fresh editor's clear is committed; the values put above are never written.
        settings.edit().clear().commit();


    }

    /**
     * getUserId returns 0 when none was saved, so a saved 0 and an absent id look alike.
     */
    public void setUserId(int id) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("UserId", id);
        editor.commit();
    }

    /**
     * Builds a comma-separated list from the second ':'-separated field of each key written by
     * saveActivityPrefs, in that method's parameter order. With nothing saved, each default such
     * as "5:1" yields "1", so the result is nineteen 1s joined by commas.
     */
    public String getActivityPrefsSummary() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The default "1:1" splits to {"1","1"}; a stored "1:0" gives "0" at index 1.
        String homePref = settings.getString("HomeActivity_PREF", "1:1");
        // Every split below needs a non-empty part after the first colon: "4" or "4:" splits to a
        // one-element array, because trailing empty strings are dropped, and index 1 then throws
        // ArrayIndexOutOfBoundsException.
        String[] homeArray = homePref.split(":");

        String bookingPref = settings.getString("BookingActivity_PREF", "2:1");
        String[] bookingArray = bookingPref.split(":");

        String myBookingPref = settings.getString("MyBookingActivity_PREF", "3:1");
        String[] myBookingArray = myBookingPref.split(":");

        String cancellationPref = settings.getString("CancellationActivity_PREF", "4:1");
        String[] cancellationArray = cancellationPref.split(":");

        String avlRoutesPref = settings.getString("AvailableRoutesActivity_PREF", "5:1");
        String[] avlRoutesArray = avlRoutesPref.split(":");

        String paymentPref = settings.getString("PaymentGatewayActivity_PREF", "6:1");
        String[] paymentArray = paymentPref.split(":");

        String payForPhoneBookingPref = settings.getString("PayForPhoneBookingActivity_PREF", "7:1");
        String[] payForPhoneBookingArray = payForPhoneBookingPref.split(":");

        String phoneRechargePref = settings.getString("PhoneRechargeActivity_PREF", "8:1");
        String[] phoneRechargeArray = phoneRechargePref.split(":");

        String phoneBookingPref = settings.getString("PhoneBookingActivity_PREF", "9:1");
        String[] phoneBookingArray = phoneBookingPref.split(":");

        String payFromWalletActivityPref = settings.getString("PayFromWalletActivity_PREF", "10:1");
        String[] payFromWalletActivityArray = payFromWalletActivityPref.split(":");

        String returnPref = settings.getString("ReturnBooking_PREF", "11:1");
        String[] returnArray = returnPref.split(":");

        String droppingPointPref = settings.getString("DroppingPoint_PREF", "12:1");
        String[] droppingPointArray = droppingPointPref.split(":");

        String partialCancellation = settings.getString("AllowPartialCancellation_PREF", "13:1");
        String[] allowPartialCancellationArray = partialCancellation.split(":");

        String allowMultiPassenger = settings.getString("AllowMultiPassenger_PREF", "14:1");
        String[] allowMultiPassengerArray = allowMultiPassenger.split(":");

        String aboutUsPref = settings.getString("AboutUs_PREF", "15:1");
        String[] aboutUsArray = aboutUsPref.split(":");

        String feedbackPref = settings.getString("Feedback_PREF", "16:1");
        String[] feedbackArray = feedbackPref.split(":");

        String contactUsPref = settings.getString("ContactUs_PREF", "17:1");
        String[] contactUsArray = contactUsPref.split(":");

        String walletRechargePref = settings.getString("WalletRechargeActivity", "18:1");
        String[] walletRechargeArray = walletRechargePref.split(":");

        String documentSelectionPref = settings.getString("DocumentSelectionDisplay", "19:1");
        String[] documentSelectionArray = documentSelectionPref.split(":");

        // Only index 1 is used, so "2:1:9" contributes "1". With all defaults except booking saved
        // as "2:0", the result begins "1,0,1,1" and the rest are 1s.
        String listPref = homeArray[1] + "," + bookingArray[1] + "," + myBookingArray[1] + "," + cancellationArray[1] + "," + avlRoutesArray[1]
                + "," + paymentArray[1] + "," + payForPhoneBookingArray[1] + "," + phoneRechargeArray[1] + "," + phoneBookingArray[1] + "," + payFromWalletActivityArray[1] + ","
                + returnArray[1] + "," + droppingPointArray[1] + "," + allowPartialCancellationArray[1] + "," + allowMultiPassengerArray[1] + "," + aboutUsArray[1] + "," + feedbackArray[1] + "," +
                contactUsArray[1] + "," + walletRechargeArray[1] + "," + documentSelectionArray[1];

        return listPref;
    }


    public void setUserPassword(String userPassword) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Only a salted hash of the password is kept ("salt:hash", Base64), never the password itself.
        try {
            // A fresh random 16-byte salt on each call means saving the same password twice stores
            // different strings.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length gives a 32-byte
            // hash. A null userPassword throws NullPointerException at toCharArray, and the catch
            // below handles it like any other failure.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(userPassword.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps each part on one line. 16 salt bytes encode to 24 characters and 32
            // hash bytes to 44, so the stored value is 69 characters with the colon at index 24.
            // Checking a password means splitting at that colon, decoding the salt and rerunning
            // the same derivation with the same parameters.
            editor.putString("UserPassword", Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (Exception e) {
            // On any failure the key is removed rather than left holding an earlier hash, so
            // getUserPassword then returns "".
            editor.remove("UserPassword");
        }
        // Commit runs on both paths, writing either the new hash or the removal.
        editor.commit();
    }

    /**
     * false when never set, or after clearRegistration.
     */
    public boolean isClearDataFlag() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean flag = settings.getBoolean("ClearDataFlag", false);
        return flag;
    }


    /**
     * Writes under PREF_ keys distinct from setVersion's, so getVersionCode and getVersionName are
     * unaffected.
     */
    public void saveDownloadInfo(int id, int versionCode, int downloadType) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREF_versionCode", versionCode);
        editor.putInt("PREF_downloadType", downloadType);
        editor.commit();
    }

    public boolean isDiscount() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean discount = settings.getBoolean("Discount", false);
        return discount;
    }

    /**
     * Kept as a string, so any formatting such as decimals is whatever the caller passed;
     * getWalletBalance returns it unchanged.
     */
    public void setWalletBalance(String walletBalance) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("WalletBalance", walletBalance);

        editor.commit();
    }

    /**
     * 0 when no from-city was saved.
     */
    public int getFromCityId() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int fromCityId = settings.getInt("FROM_CITY_ID", 0);
        return fromCityId;
    }

    public String getFromCityName() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String fromCityName = settings.getString("FROM_CITY_NAME", "");
        return fromCityName;
    }

    /**
     * Parses the JSON written by saveDocuments back into an ArrayList. When the key was never set,
     * json is null and Gson returns null rather than an empty list, so callers have to check for
     * null; an empty list saved earlier comes back empty.
     */
    public List<String> getDocumentIds() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        String json = settings.getString("Document_Id", null);

        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the ArrayList<String> element type at runtime,
        // which a plain class literal could not give Gson.
        List<String> documentIds = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());

        return documentIds;

    }

    public List<String> getDocumentNames() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        String json = settings.getString("Document_Name", null);

        Gson gson = new Gson();

        // Same parsing and null rule as getDocumentIds; the lists are read separately, so pairing
        // by index holds only if saveDocuments got aligned lists.
        List<String> documentNames =
                gson.fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
        return documentNames;
    }


    /**
     * Reads the int that saveUploadStatus stores; 0 when unset.
     */
    public int getApplicationUploading() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int applicationStatus = settings.getInt("isApplicationUploading", 0);
        return applicationStatus;
    }

    /**
     * The key spelling "isDisplayDisplay" has to match saveUploadStatus exactly, or this returns
     * 0.
     */
    public int getDisplayFlag() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int displayFlag = settings.getInt("isDisplayDisplay", 0);
        return displayFlag;
    }


    /**
     * The surcharge is stored as text; "" when unset.
     */
    public String getSurcharge() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String surcharge = settings.getString("IsSurcharge", "");
        return surcharge;
    }


    /**
     * Written by saveOnwardJourney; "" when unset.
     */
    public String getOnwardJourneyDate() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String date = settings.getString("ONWARD_JOURNEY_DATE", "");
        return date;
    }

    public String getOnwardJourneyDay() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String day = settings.getString("ONWARD_JOURNEY_DAY", "");
        return day;
    }


    /**
     * "" when setPassWalletId never ran or the file was cleared.
     */
    public String getPassWalletId() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String walletPass = settings.getString("PassWalletID", "");
        return walletPass;
    }

    public String getReturnJourneyDate() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String date = settings.getString("RETURN_JOURNEY_DATE", "");
        return date;
    }

    public String getReturnJourneyDay() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String day = settings.getString("RETURN_JOURNEY_DAY", "");
        return day;
    }

    /**
     * Returns the string setTicket stored; "" when absent.
     */
    public String getTicket() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String ticket = settings.getString("TICKET", "");
        return ticket;
    }

    /**
     * 0 when no to-city was saved, matching getFromCityId's rule.
     */
    public int getToCityId() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int toCityId = settings.getInt("TO_CITY_ID", 0);
        return toCityId;
    }

    public String getToCityName() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String toCityName = settings.getString("TO_CITY_NAME", "");
        return toCityName;
    }

    /**
     * Written by saveUploadStatus; "" when unset.
     */
    public String getUploadingMessage() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String uploadingMessage = settings.getString("uploadingMessage", "");
        return uploadingMessage;
    }

    public int getUserId() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int id = settings.getInt("UserId", 0);
        return id;
    }

    /**
     * Returns the Base64 "salt:hash" text written by setUserPassword, not the password; "" when
     * unset or after a failed save.
     */
    public String getUserPassword() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String pass = settings.getString("UserPassword", "");
        return pass;
    }

    /**
     * 0 when setVersion never ran; saveDownloadInfo's PREF_versionCode is a separate key.
     */
    public int getVersionCode() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int verCode = settings.getInt("VERSIONCODE", 0);
        return verCode;
    }

    /**
     * "" when setVersion never ran.
     */
    public String getVersionName() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String verName = settings.getString("VERSIONNAME", "");
        return verName;
    }

}
