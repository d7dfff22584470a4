/*
 * Stores the details of one booking in the app's default SharedPreferences and reads them back
 * with typed getters: the trip selection, its fares and taxes, the seat summary, and the pickup
 * and drop points. Each save method puts its group of values through one shared Editor and ends
 * with commit(), so the group is written in one synchronous step and survives process restarts.
 * Getters read straight from the preferences. They return "", 0 or 0.0 for any key whose save
 * method has not yet run. Saving again overwrites the same keys, so only the latest values are
 * kept.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Instances hold no booking data of their own; everything lives in the default preferences file,
 * so an instance built from any Activity of the app reads what another instance saved.
 */
public class BookingPrefs {

    Context context;
    SharedPreferences preferences;
    /**
     * Created once and reused by every save method; puts made through it stay pending until the
     * next commit().
     */
    SharedPreferences.Editor editor;

    /**
     * The Activity is used only as a Context to find the default preferences; both handles are
     * fetched here once and used by every later call.
     */
    public BookingPrefs(Activity c) {
        this.context = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor      = preferences.edit();
    }

    /**
     * Public keys, so other code can pass them to SharedPreferences directly; emptySeats is stored
     * with putInt and has no getter here, so a reader must use getInt with it.
     */
    public static String boardingPoints         = "BOARDING_POINTS";
    public static String droppingPoints         = "DROPPING_POINTS";
    public static String emptySeats             = "EMPTY_SEATS";
    public static String referenceNumber        = "REFERENCE_NUMBER";

    /**
     * The six service-tax keys here and the six base-fare keys below are written as strings by
     * saveBooking and have no getter in this class.
     */
    public static String acSeatServiceTax       = "AC_SEAT_SERVICE_TAX";
    public static String acSlpServiceTax        = "AC_SLP_SERVICE_TAX";
    public static String acSlmbServiceTax       = "AC_SLMB_SERVICE_TAX";

    public static String nonAcSeatServiceTax    = "NONAC_SEAT_SERVICE_TAX";
    public static String nonAcSlpServiceTax     = "NONAC_SLP_SERVICE_TAX";
    public static String nonAcSlmbServiceTax    = "NONAC_SLMB_SERVICE_TAX";

    public static String baseAcSeat             = "BASE_AC_SEAT";
    public static String baseAcSlp              = "BASE_AC_SLP";
    public static String baseAcSlmb             = "BASE_AC_SLMB";

    public static String baseNonAcSeat          = "BASE_NONAC_SEAT";
    public static String baseNonAcSlp           = "BASE_NONAC_SLP";
    public static String baseNonAcSlmb          = "BASE_NONAC_SLMB";

    /**
     * Stored with putInt and read with getInt by getIsIncludeTax; reading it with getString would
     * throw ClassCastException.
     */
    public static String isIncludeTax           = "ISINCLUDETAX";

    /**
     * saveBooking writes these; saveSeatSummary's serviceTax parameter goes to TOTAL_SERVICE_TAX
     * instead, not to this key.
     */
    public static String serviceTax             = "SERVICETAX";
    public static String serviceTaxRoundUp      = "SERVICETAXROUNDUP";

    /**
     * Writes the four drop values and commits them together; getDropId, getDropName and
     * getDropTime read back id, nm and time, and a second call replaces the first.
     */
    public void saveDropPoint(String name, int id, String nm, String time) {
        editor.putString(dropPoint,name);
        editor.putInt(dropId,id);
        editor.putString(dropName, nm);
        editor.putString(dropTime, time);
        editor.commit();
    }
    /**
     * Private, so the drop methods are the only way through this class to these entries; declaring
     * them after their use works because static fields are set when the class initializes, before
     * any instance exists.
     */
    private static String dropPoint             = "DROP_POINT";
    private static String dropId                = "DROP_ID";
    private static String dropName              = "DROP_NAME";
    private static String dropTime              = "DROP_TIME";

    /**
     * The first five getters read keys filled by saveSeatSummary and the last three keys filled by
     * saveBooking; before the matching save they return "" or 0.
     */
    public String getSeatGenders() { return preferences.getString(seatGenders,""); }
    public String getSeatServiceTax() { return preferences.getString(seatServiceTax,""); }
    public String getSeatBaseFare() { return preferences.getString(seatBaseFare,""); }
    public String getSeatDetailsCompact() { return preferences.getString(seatDetailsCompact,""); }
    public String getSeatDetails() { return preferences.getString(seatDetails,""); }
    public String getServiceTaxRoundUp() { return preferences.getString(serviceTaxRoundUp,""); }
    public String getServiceTax() { return preferences.getString(serviceTax,""); }
    public int getIsIncludeTax() { return preferences.getInt(isIncludeTax,0); }

    /**
     * Writes the whole trip selection in one commit. Arguments are positional and many share a
     * type, so swapping two String arguments at a call site still compiles and stores values under
     * the wrong keys.
     */
    public void saveBooking(int acId, String ac, int fcId, String fc, int tcId, String tc, int rId, int rtId, String routeNm, String time, String cts, String ats, int bt, String btName, String date,
                            int arr, String arrName, String acSeat, String acSlp, String acSlmb, String nonacSeat, String nonacSlp, String nonacSlmb, String boardingPnt, String dropPnt,
                            int empty, String refNum , String acSeatSrvTx, String acSlpSrvTx, String acSlmbSrvTx, String nonAcSeatSrvTx, String nonacSlpSrvTx, String nonacSlmbSrvTx,
                            String baseAcSeat, String baseAcSlp, String baseAcSlmb, String baseNonAcSeat, String baseNonAcSlp, String baseNonAcSlmb, int busSeatType,
                            String serviceTax, String serviceTaxRoundUp, int isIncludeTax) {
        // Ids and counts go in with putInt, names, times and amounts with putString; each getter
        // must use the same type as the put here.
        editor.putInt(companyId,acId);
        editor.putString(companyName,ac);
        editor.putInt(fromCityId,fcId);
        editor.putString(fromCityName,fc);
        editor.putInt(toCityId,tcId);
        editor.putString(toCityName,tc);
        editor.putInt(routeId,rId);
        editor.putInt(routeTimeId,rtId);
        editor.putString(routeName,routeNm);
        editor.putString(routeTime,time);
        editor.putString(cityTime,cts);
        editor.putString(arrivalTime,ats);
        editor.putInt(busType,bt);
        editor.putString(busTypeName,btName);
        editor.putString(bookingDate,date);
        editor.putInt(arrangementId,arr);
        editor.putString(arrangementName,arrName);

        editor.putString(acSeatRate,acSeat);
        editor.putString(acSleeperRate,acSlp);
        editor.putString(acSlumberRate,acSlmb);

        editor.putString(nonAcSeatRate,nonacSeat);
        editor.putString(nonAcSleeperRate,nonacSlp);
        editor.putString(nonAcSlumberRate,nonacSlmb);

        editor.putString(boardingPoints,boardingPnt);
        editor.putString(droppingPoints,dropPnt);
        editor.putInt(emptySeats, empty);
        editor.putString(referenceNumber, refNum);

        editor.putString(acSeatServiceTax, acSeatSrvTx);
        editor.putString(acSlpServiceTax, acSlpSrvTx);
        editor.putString(acSlmbServiceTax, acSlmbSrvTx);

        editor.putString(nonAcSeatServiceTax, nonAcSeatSrvTx);
        editor.putString(nonAcSlpServiceTax, nonacSlpSrvTx);
        editor.putString(nonAcSlmbServiceTax, nonacSlmbSrvTx);

        // Qualified with the class name because parameters of the same names shadow the static
        // keys; unqualified, putString would use the argument value itself as the key.
        editor.putString(BookingPrefs.baseAcSeat, baseAcSeat);
        editor.putString(BookingPrefs.baseAcSlp, baseAcSlp);
        editor.putString(BookingPrefs.baseAcSlmb, baseAcSlmb);

        editor.putString(BookingPrefs.baseNonAcSeat, baseNonAcSeat);
        editor.putString(BookingPrefs.baseNonAcSlp, baseNonAcSlp);
        editor.putString(BookingPrefs.baseNonAcSlmb, baseNonAcSlmb);

        // The seat-type key is a literal string here rather than a field, and there is no getter
        // for it; a reader must call getInt with exactly this text.
        editor.putInt("BUSSEATTYPE", busSeatType);
        // Same shadowing as the base-fare keys: serviceTax, serviceTaxRoundUp and isIncludeTax are
        // parameter names too.
        editor.putString(BookingPrefs.serviceTax, serviceTax);
        editor.putString(BookingPrefs.serviceTaxRoundUp, serviceTaxRoundUp);
        editor.putInt(BookingPrefs.isIncludeTax, isIncludeTax);

        // commit() writes every put since the last commit synchronously on the calling thread and
        // returns whether it succeeded; the result is ignored here.
        editor.commit();
    }

    /**
     * Among these, companyId, companyName, fromCityId, toCityId and bookingDate have no getter in
     * this class.
     */
    public static String companyId              = "COMPANY_ID";
    public static String companyName            = "COMPANY_NAME";
    public static String fromCityId             = "FROM_CITY_ID";
    public static String fromCityName           = "FROM_CITY_NAME";
    public static String toCityId               = "TO_CITY_ID";
    public static String toCityName             = "TO_CITY_NAME";
    public static String routeId                = "ROUTE_ID";
    public static String routeTimeId            = "ROUTE_TIME_ID";
    public static String routeName              = "ROUTE_NAME";
    public static String routeTime              = "ROUTE_TIME";
    public static String cityTime               = "CITY_TIME";
    /**
     * Key strings must stay exactly as spelled; changing one leaves values saved under the old
     * text unreachable, and the getter then returns its default.
     */
    public static String arrivalTime            = "ARRAIVAL_TIME";
    public static String busType                = "BUS_TYPE";
    public static String busTypeName            = "BUS_TYPE_NAME";
    public static String bookingDate            = "BOOKING_DATE";
    public static String arrangementId          = "ARRANGEMENT_ID";
    public static String arrangementName        = "ARRANGEMENT_NAME";

    /**
     * The six rate keys are stored as strings and have no getter here.
     */
    public static String acSeatRate             = "AC_SEAT_RATE";
    public static String acSleeperRate          = "AC_SLEEPER_RATE";
    public static String acSlumberRate          = "AC_SLUMBER_RATE";

    public static String nonAcSeatRate          = "NONAC_SEAT_RATE";
    public static String nonAcSleeperRate       = "NONAC_SLEEPER_RATE";
    public static String nonAcSlumberRate       = "NONAC_SLUMBER_RATE";

    public String getCityTime() { return preferences.getString(cityTime,""); }
    public String getArrangementName() { return preferences.getString(arrangementName,""); }
    public String getArrivalTime() { return preferences.getString(arrivalTime,""); }
    /**
     * Int getters return 0 for an absent key, so an unsaved value cannot be told apart from a
     * saved 0.
     */
    public int getBusType() { return preferences.getInt(busType,0); }
    public String getBoardingPoints() { return preferences.getString(boardingPoints,""); }
    public String getDroppingPoints() { return preferences.getString(droppingPoints,""); }
    public String getReferenceNumber() { return preferences.getString(referenceNumber,""); }
    public String getRouteName() { return preferences.getString(routeName,""); }
    public int getRouteId() { return preferences.getInt(routeId,0); }
    public int getRouteTimeId() { return preferences.getInt(routeTimeId,0); }
    public String getRouteTime() { return preferences.getString(routeTime,""); }
    public String getFromCityName() { return preferences.getString(fromCityName,""); }
    public String getBusTypeName() { return preferences.getString(busTypeName,""); }
    public String getToCityName() { return preferences.getString(toCityName,""); }
    public int getArrangementId() { return preferences.getInt(arrangementId,0); }

    private static String pickupPoint            = "PICKUP_POINT";
    private static String pickupId               = "PICKUP_ID";
    private static String pickupName             = "PICKUP_NAME";
    private static String pickupTime             = "PICKUP_TIME";

    /**
     * Writes the seat summary in one commit: counts as ints, amounts and per-seat lists as
     * strings. The serviceTax and baseFare parameters go to TOTAL_SERVICE_TAX and TOTAL_BASE_FARE,
     * while seatServiceTax and seatBaseFare go to their own keys. Parameters that share a name
     * with a static key are written through the class-qualified key.
     */
    public void saveSeatSummary(int tot, String seatPer, String total, String serviceTax, String baseFare, String seatNames,
                                int seaterSeat, int sleeperSeat, int semisleeperSeat,
                                String seaterFare, String sleeperFare, String semisleeperFare,
                                String seatFares, String seatGenders, String seatServiceTax,
                                String seatBaseFare, String seatDetailsCompact, String seatDetails, String totalSurcharge) {

        editor.putInt(totalSeat, tot);
        editor.putString(seats, seatPer);
        editor.putString(totalPay, total);
        editor.putString(totalServiceTax, serviceTax);
        editor.putString(totalBaseFare, baseFare);
        editor.putString(BookingPrefs.seatNames, seatNames);
        editor.putInt(totalSeaters, seaterSeat);
        editor.putInt(totalSleepers, sleeperSeat);
        editor.putInt(totalSemisleepers, semisleeperSeat);
        editor.putString(totalSeaterAmt, seaterFare);
        editor.putString(totalSleeperAmt, sleeperFare);
        editor.putString(totalSemisleeperAmt, semisleeperFare);
        editor.putString(BookingPrefs.seatFares, seatFares);
        editor.putString(BookingPrefs.seatGenders, seatGenders);
        editor.putString(BookingPrefs.seatServiceTax, seatServiceTax);
        editor.putString(BookingPrefs.seatBaseFare, seatBaseFare);
        editor.putString(BookingPrefs.seatDetailsCompact, seatDetailsCompact);
        editor.putString(BookingPrefs.seatDetails, seatDetails);
        // A null totalSurcharge removes the key, since Editor treats putString with null as
        // remove; getTotalSurcharge then falls back to 0.0.
        editor.putString(BookingPrefs.totalSurcharge,totalSurcharge);
        editor.commit();
    }
    private static String totalSeat             = "TOTAL_SEAT";
    private static String seats                 = "SEATS";
    private static String totalPay              = "TOTAL_PAY";
    private static String totalServiceTax       = "TOTAL_SERVICE_TAX";
    private static String totalBaseFare         = "TOTAL_BASE_FARE";
    private static String seatNames             = "SEAT_NAMES";
    private static String totalSeaters          = "TOTAL_SEATERS";
    private static String totalSleepers         = "TOTAL_SLEEPERS";
    /**
     * SEATDETAILS and SEAT_DETAILS differ only by the underscore and name two distinct entries, so
     * edits must keep them apart.
     */
    private static String seatDetailsCompact    = "SEATDETAILS";
    private static String seatDetails           = "SEAT_DETAILS";
    private static String seatServiceTax        = "SEAT_SERVICETAX";
    private static String seatBaseFare          = "SEAT_BASEFARE";
    private static String totalSemisleepers     = "TOTAL_SEMISLEEPERS";
    private static String totalSeaterAmt        = "TOTAL_SEATER_AMT";
    private static String totalSleeperAmt       = "TOTAL_SLEEPER_AMT";
    private static String totalSemisleeperAmt   = "TOTAL_SEMISLEEPER_AMT";
    private static String seatFares             = "SEAT_FARES";
    private static String seatGenders           = "SEAT_GENDERS";
    private static String totalSurcharge        = "TOTAL_SURCHARGE";

    /**
     * Each getter uses the same type that saveSeatSummary put: getInt with default 0 for counts,
     * getString with default "" for the rest.
     */
    public int getTotalSeat() { return  preferences.getInt(totalSeat, 0); }
    public String getSeats() { return  preferences.getString(seats, ""); }
    public String getTotalPay() { return  preferences.getString(totalPay, ""); }
    public String getTotalServiceTax() { return  preferences.getString(totalServiceTax, ""); }
    public String getTotalBaseFare() { return  preferences.getString(totalBaseFare, ""); }
    public String getSeatNames() { return  preferences.getString(seatNames, ""); }
    public int getTotalSeaters() { return  preferences.getInt(totalSeaters, 0); }
    public int getTotalSleepers() { return  preferences.getInt(totalSleepers, 0); }
    public int getTotalSemisleepers() { return  preferences.getInt(totalSemisleepers, 0); }
    public String getTotalSeaterAmt() { return  preferences.getString(totalSeaterAmt, ""); }
    public String getTotalSleeperAmt() { return  preferences.getString(totalSleeperAmt, ""); }
    public String getTotalSemisleeperAmt() { return  preferences.getString(totalSemisleeperAmt, ""); }
    public String getSeatFares() { return  preferences.getString(seatFares, ""); }

    /**
     * Parsed on each read: a stored "12.5" gives 12.5, an absent key gives the default "0.0" and
     * so 0.0, and a string Double.parseDouble rejects, such as "abc", throws NumberFormatException
     * to the caller.
     */
    public double getTotalSurcharge() { return Double.parseDouble(preferences.getString(totalSurcharge, "0.0")); }

    /**
     * Read what savePickupPoint and saveDropPoint last stored; the first argument of those methods
     * has no getter here.
     */
    public int getPickupId() { return  preferences.getInt(pickupId, 0); }
    public String getPickupTime() { return  preferences.getString(pickupTime, ""); }
    public String getPickupName() { return  preferences.getString(pickupName, ""); }

    public int getDropId() { return  preferences.getInt(dropId, 0); }
    public String getDropTime() { return  preferences.getString(dropTime, ""); }
    public String getDropName() { return  preferences.getString(dropName, ""); }

    /**
     * Same shape as saveDropPoint but under the pickup keys, committed together; a second call
     * replaces the first pickup.
     */
    public void savePickupPoint(String name, int id, String nm, String time) {
        editor.putString(pickupPoint,name);
        editor.putInt(pickupId,id);
        editor.putString(pickupName, nm);
        editor.putString(pickupTime, time);
        editor.commit();
    }
}
