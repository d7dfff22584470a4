/*
 * Keeps a second, independent set of booking details in the same default SharedPreferences that
 * BookingPrefs uses: trip selection, fares and taxes, seat summary, and pickup and drop points.
 * Every key it writes starts with RETURN_, so the two sets never overwrite each other. It mirrors
 * BookingPrefs method for method with identical parameter lists and adds one extra getter. Each
 * save method pushes its values through one Editor created in the constructor and finishes with a
 * synchronous commit(). Getters read directly from the preferences and fall back to "", 0 or 0.0
 * until the matching save has run.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds no booking data itself; values live in the preferences file, so separate instances read
 * and write the same RETURN_ entries.
 */
public class ReturnBookingPrefs {

    Context context;
    SharedPreferences preferences;
    /**
     * One Editor for the object's lifetime; each save method adds its puts and flushes them with
     * its own commit().
     */
    SharedPreferences.Editor editor;

    /**
     * The Activity is only used as a Context to locate the default preferences; both handles are
     * obtained once here.
     */
    public ReturnBookingPrefs(Activity c) {
        this.context = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor      = preferences.edit();
    }

    /**
     * Public so other code can read entries directly; the RETURN_ prefix is what separates them
     * from the BookingPrefs entries in the same file, so any new key here needs it too. emptySeats
     * is stored as an int and has no getter here.
     */
    public static String boardingPoints         = "RETURN_BOARDING_POINTS";
    public static String droppingPoints         = "RETURN_DROPPING_POINTS";
    public static String emptySeats             = "RETURN_EMPTY_SEATS";
    public static String referenceNumber        = "RETURN_REFERENCE_NUMBER";

    /**
     * These six service-tax keys and the six base-fare keys below are written as strings by
     * saveBooking and have no getters in this class.
     */
    public static String acSeatServiceTax       = "RETURN_AC_SEAT_SERVICE_TAX";
    public static String acSlpServiceTax        = "RETURN_AC_SLP_SERVICE_TAX";
    public static String acSlmbServiceTax       = "RETURN_AC_SLMB_SERVICE_TAX";

    public static String nonAcSeatServiceTax    = "RETURN_NONAC_SEAT_SERVICE_TAX";
    public static String nonAcSlpServiceTax     = "RETURN_NONAC_SLP_SERVICE_TAX";
    public static String nonAcSlmbServiceTax    = "RETURN_NONAC_SLMB_SERVICE_TAX";

    public static String baseAcSeat             = "RETURN_BASE_AC_SEAT";
    public static String baseAcSlp              = "RETURN_BASE_AC_SLP";
    public static String baseAcSlmb             = "RETURN_BASE_AC_SLMB";

    public static String baseNonAcSeat          = "RETURN_BASE_NONAC_SEAT";
    public static String baseNonAcSlp           = "RETURN_BASE_NONAC_SLP";
    public static String baseNonAcSlmb          = "RETURN_BASE_NONAC_SLMB";

    /**
     * Unlike BookingPrefs, which writes its seat type under a literal key, this one is a public
     * field; the value goes in with putInt and has no getter here.
     */
    public static String busSeatType            = "RETURN_BUSSEATTYPE";

    /**
     * serviceTax and serviceTaxRoundUp hold strings and isIncludeTax an int; the getters below use
     * the matching types, and a mismatched read throws ClassCastException.
     */
    public static String serviceTax             = "RETURN_SERVICETAX";
    public static String serviceTaxRoundUp      = "RETURN_SERVICETAXROUNDUP";
    public static String isIncludeTax           = "RETURN_ISINCLUDETAX";

    /**
     * Writes the four drop values in one commit; getDropId, getDropName and getDropTime return id,
     * nm and time, and another call replaces them.
     */
    public void saveDropPoint(String name, int id, String nm, String time) {
        editor.putString(dropPoint,name);
        editor.putInt(dropId,id);
        editor.putString(dropName, nm);
        editor.putString(dropTime, time);
        editor.commit();
    }
    /**
     * Private and declared after their use, which works because static fields are initialized when
     * the class initializes, before any constructor runs.
     */
    private static String dropPoint             = "RETURN_DROP_POINT";
    private static String dropId                = "RETURN_DROP_ID";
    private static String dropName              = "RETURN_DROP_NAME";
    private static String dropTime              = "RETURN_DROP_TIME";

    /**
     * The first five read entries from saveSeatSummary and the next three entries from
     * saveBooking, each returning "" or 0 until that save has run.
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
     * Reads a key without the RETURN_ prefix that none of this class's save methods write, so it
     * returns 0 unless something else stored an int under exactly that text.
     */
    public int getAcFareIncludeTax() { return preferences.getInt("OM_ACFareIncludeTax",0); }

    /**
     * Stores the whole trip selection with one commit. Arguments are positional and many are
     * Strings, so two swapped at a call site still compile and land under each other's keys.
     */
    public void saveBooking(int acId, String ac, int fcId, String fc, int tcId, String tc, int rId, int rtId, String routeNm,
                            String time, String cts, String ats, int bt, String btName, String date,
                            int arr, String arrName, String acSeat, String acSlp, String acSlmb, String nonacSeat,
                            String nonacSlp, String nonacSlmb, String boardingPnt, String dropPnt,
                            int empty, String refNum , String acSeatSrvTx, String acSlpSrvTx,
                            String acSlmbSrvTx, String nonAcSeatSrvTx, String nonacSlpSrvTx, String nonacSlmbSrvTx,
                            String baseAcSeat, String baseAcSlp, String baseAcSlmb, String baseNonAcSeat, String baseNonAcSlp, String baseNonAcSlmb,
                            int busSeatType, String serviceTax, String serviceTaxRoundUp, int isIncludeTax) {
        // Ids and counts use putInt, names, times and amounts putString; a getter reading any of
        // these must use the same type.
        editor.putInt(companyId,acId);
        editor.putString(companyName, ac);
        editor.putInt(fromCityId, fcId);
        editor.putString(fromCityName, fc);
        editor.putInt(toCityId, tcId);
        editor.putString(toCityName, tc);
        editor.putInt(routeId, rId);
        editor.putInt(routeTimeId, rtId);
        editor.putString(routeName, routeNm);
        editor.putString(routeTime, time);
        editor.putString(cityTime, cts);
        editor.putString(arrivalTime, ats);
        editor.putInt(busType, bt);
        editor.putString(busTypeName, btName);
        editor.putString(bookingDate, date);
        editor.putInt(arrangementId, arr);
        editor.putString(arrangementName, arrName);

        // The six rate keys take strings and have no getters in this class.
        editor.putString(acSeatRate, acSeat);
        editor.putString(acSleeperRate, acSlp);
        editor.putString(acSlumberRate, acSlmb);

        editor.putString(nonAcSeatRate, nonacSeat);
        editor.putString(nonAcSleeperRate, nonacSlp);
        editor.putString(nonAcSlumberRate, nonacSlmb);

        // Boarding and dropping points and the reference number come back through their getters;
        // the empty-seat count does not.
        editor.putString(boardingPoints, boardingPnt);
        editor.putString(droppingPoints, dropPnt);
        editor.putInt(emptySeats, empty);
        editor.putString(referenceNumber, refNum);

        editor.putString(acSeatServiceTax, acSeatSrvTx);
        editor.putString(acSlpServiceTax, acSlpSrvTx);
        editor.putString(acSlmbServiceTax, acSlmbSrvTx);

        editor.putString(nonAcSeatServiceTax, nonAcSeatSrvTx);
        editor.putString(nonAcSlpServiceTax, nonacSlpSrvTx);
        editor.putString(nonAcSlmbServiceTax, nonacSlmbSrvTx);

        // The class qualifier is needed because parameters with the same names shadow the static
        // keys; without it putString would use the argument as its own key.
        editor.putString(ReturnBookingPrefs.baseAcSeat, baseAcSeat);
        editor.putString(ReturnBookingPrefs.baseAcSlp, baseAcSlp);
        editor.putString(ReturnBookingPrefs.baseAcSlmb, baseAcSlmb);

        editor.putString(ReturnBookingPrefs.baseNonAcSeat, baseNonAcSeat);
        editor.putString(ReturnBookingPrefs.baseNonAcSlp, baseNonAcSlp);
        editor.putString(ReturnBookingPrefs.baseNonAcSlmb, baseNonAcSlmb);

        // busSeatType is both a parameter and a static key; the qualifier selects the String key,
        // and without it putInt would get an int where a key is expected and fail to compile.
        editor.putInt(ReturnBookingPrefs.busSeatType, busSeatType);
        editor.putString(ReturnBookingPrefs.serviceTax, serviceTax);
        editor.putString(ReturnBookingPrefs.serviceTaxRoundUp, serviceTaxRoundUp);
        editor.putInt(ReturnBookingPrefs.isIncludeTax, isIncludeTax);

        // commit() writes all pending puts synchronously on the calling thread and returns a
        // success flag, which is ignored here.
        editor.commit();
    }

    /**
     * companyId, companyName, fromCityId, toCityId and bookingDate are stored but have no getters
     * in this class.
     */
    public static String companyId              = "RETURN_COMPANY_ID";
    public static String companyName            = "RETURN_COMPANY_NAME";
    public static String fromCityId             = "RETURN_FROM_CITY_ID";
    public static String fromCityName           = "RETURN_FROM_CITY_NAME";
    public static String toCityId               = "RETURN_TO_CITY_ID";
    public static String toCityName             = "RETURN_TO_CITY_NAME";
    public static String routeId                = "RETURN_ROUTE_ID";
    public static String routeTimeId            = "RETURN_ROUTE_TIME_ID";
    public static String routeName              = "RETURN_ROUTE_NAME";
    public static String routeTime              = "RETURN_ROUTE_TIME";
    public static String cityTime               = "RETURN_CITY_TIME";
    /**
     * Key text must stay exactly as written; changing any string strands values saved under the
     * old text, and the getter returns its default instead.
     */
    public static String arrivalTime            = "RETURN_ARRAIVAL_TIME";
    public static String busType                = "RETURN_BUS_TYPE";
    public static String busTypeName            = "RETURN_BUS_TYPE_NAME";
    public static String bookingDate            = "RETURN_BOOKING_DATE";
    public static String arrangementId          = "RETURN_ARRANGEMENT_ID";
    public static String arrangementName        = "RETURN_ARRANGEMENT_NAME";

    public static String acSeatRate             = "RETURN_AC_SEAT_RATE";
    public static String acSleeperRate          = "RETURN_AC_SLEEPER_RATE";
    public static String acSlumberRate          = "RETURN_AC_SLUMBER_RATE";

    public static String nonAcSeatRate          = "RETURN_NONAC_SEAT_RATE";
    public static String nonAcSleeperRate       = "RETURN_NONAC_SLEEPER_RATE";
    public static String nonAcSlumberRate       = "RETURN_NONAC_SLUMBER_RATE";

    public String getCityTime() { return preferences.getString(cityTime,""); }
    public String getArrangementName() { return preferences.getString(arrangementName,""); }
    public String getArrivalTime() { return preferences.getString(arrivalTime,""); }
    /**
     * An absent int key reads as 0, so a missing bus type, route or arrangement id looks the same
     * as a saved 0.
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

    /**
     * Private pickup keys, reached only through savePickupPoint and the pickup getters.
     */
    private static String pickupPoint            = "RETURN_PICKUP_POINT";
    private static String pickupId               = "RETURN_PICKUP_ID";
    private static String pickupName             = "RETURN_PICKUP_NAME";
    private static String pickupTime             = "RETURN_PICKUP_TIME";

    /**
     * Saves the seat summary in one commit: counts as ints, totals and per-seat lists as strings.
     * Parameters sharing a name with a static key are written through the class-qualified key.
     */
    public void saveSeatSummary(int tot, String seatPer, String total, String serviceTax, String baseFare, String seatNames,
                                int seaterSeat, int sleeperSeat, int semisleeperSeat,
                                String seaterFare, String sleeperFare, String semisleeperFare,
                                String seatFares, String seatGenders, String seatServiceTax,
                                String seatBaseFare, String seatDetailsCompact, String seatDetails, String totalSurcharge) {

        editor.putInt(totalSeat, tot);
        editor.putString(seats, seatPer);
        editor.putString(totalPay, total);
        // The serviceTax argument is stored under RETURN_TOTAL_SERVICE_TAX, not under the
        // RETURN_SERVICETAX key that saveBooking fills.
        editor.putString(totalServiceTax, serviceTax);
        editor.putString(totalBaseFare, baseFare);
        editor.putString(ReturnBookingPrefs.seatNames, seatNames);
        editor.putInt(totalSeaters, seaterSeat);
        editor.putInt(totalSleepers, sleeperSeat);
        editor.putInt(totalSemisleepers, semisleeperSeat);
        editor.putString(totalSeaterAmt, seaterFare);
        editor.putString(totalSleeperAmt, sleeperFare);
        editor.putString(totalSemisleeperAmt, semisleeperFare);
        editor.putString(ReturnBookingPrefs.seatFares, seatFares);
        editor.putString(ReturnBookingPrefs.seatGenders, seatGenders);
        editor.putString(ReturnBookingPrefs.seatServiceTax, seatServiceTax);
        editor.putString(ReturnBookingPrefs.seatBaseFare, seatBaseFare);
        editor.putString(ReturnBookingPrefs.seatDetailsCompact, seatDetailsCompact);
        editor.putString(ReturnBookingPrefs.seatDetails, seatDetails);
        // A null totalSurcharge removes the entry, since Editor treats putString with null as
        // remove; getTotalSurcharge then returns 0.0.
        editor.putString(ReturnBookingPrefs.totalSurcharge,totalSurcharge);
        editor.commit();
    }

    private static String totalSeat             = "RETURN_TOTAL_SEAT";
    private static String seats                 = "RETURN_SEATS";
    private static String totalPay              = "RETURN_TOTAL_PAY";
    private static String totalServiceTax       = "RETURN_TOTAL_SERVICE_TAX";
    private static String totalBaseFare         = "RETURN_TOTAL_BASE_FARE";
    private static String seatNames             = "RETURN_SEAT_NAMES";
    private static String totalSeaters          = "RETURN_TOTAL_SEATERS";
    private static String totalSleepers         = "RETURN_TOTAL_SLEEPERS";
    /**
     * RETURN_SEATDETAILS and RETURN_SEAT_DETAILS are separate entries that differ only by one
     * underscore.
     */
    private static String seatDetailsCompact    = "RETURN_SEATDETAILS";
    private static String seatDetails           = "RETURN_SEAT_DETAILS";
    private static String seatServiceTax        = "RETURN_SEAT_SERVICETAX";
    private static String seatBaseFare          = "RETURN_SEAT_BASEFARE";
    private static String totalSemisleepers     = "RETURN_TOTAL_SEMISLEEPERS";
    private static String totalSeaterAmt        = "RETURN_TOTAL_SEATER_AMT";
    private static String totalSleeperAmt       = "RETURN_TOTAL_SLEEPER_AMT";
    private static String totalSemisleeperAmt   = "RETURN_TOTAL_SEMISLEEPER_AMT";
    private static String seatFares             = "RETURN_SEAT_FARES";
    private static String seatGenders           = "RETURN_SEAT_GENDERS";
    private static String totalSurcharge         = "RETURN_TOTAL_SURCHARGE";

    /**
     * Types match saveSeatSummary: getInt with default 0 for counts, getString with default "" for
     * amounts and lists.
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
     * Parsed on every read: "8.25" gives 8.25, an absent entry gives "0.0" and so 0.0, and a
     * string Double.parseDouble rejects, such as "abc", throws NumberFormatException.
     */
    public double getTotalSurcharge() { return Double.parseDouble(preferences.getString(totalSurcharge, "0.0")); }

    /**
     * Return what savePickupPoint last stored; the name argument of that method has no getter.
     */
    public int getPickupId() { return  preferences.getInt(pickupId, 0); }
    public String getPickupTime() { return  preferences.getString(pickupTime, ""); }
    public String getPickupName() { return  preferences.getString(pickupName, ""); }

    /**
     * Return what saveDropPoint last stored, or 0 and "" before it has run.
     */
    public int getDropId() { return  preferences.getInt(dropId, 0); }
    public String getDropTime() { return  preferences.getString(dropTime, ""); }
    public String getDropName() { return  preferences.getString(dropName, ""); }

    /**
     * Same four-value layout as saveDropPoint under the pickup keys, committed together; a later
     * call replaces the earlier pickup.
     */
    public void savePickupPoint(String name, int id, String nm, String time) {
        editor.putString(pickupPoint,name);
        editor.putInt(pickupId,id);
        editor.putString(pickupName, nm);
        editor.putString(pickupTime, time);
        editor.commit();
    }
}
