package common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds amounts of money, and holds the device and version details the screens share.
 */
public class AmountRounder {

    public static String deviceId;
    public static int versionCode;
    public static String versionName;
    public static String deviceName;

    /**
     * Rounds an amount to two decimal places, halves up.
     *
     * @param amount amount to round
     * @return the rounded amount
     */
    public static double round(double amount) {
        // valueOf works from the double's decimal string, so 2.675 becomes 2.68 and 1.005 becomes
        // 1.01.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
