/*
 * Checks whether a string is a valid mainland resident ID number, in the 18-digit form or the
 * older 15-digit form. Each form has its own format checks, and then both share the region-code
 * check and the birth-date check.
 */
package com.calnolia.swcommunity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验
 */
public final class IdcardUtils {

    // 省级行政区代码前两位
    private static final String PROVINCES =
            ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    private IdcardUtils() {
    }

    /**
     * 18 位：前 17 位数字 + ISO 7064 MOD 11-2 校验码；15 位：旧号码（出生年份 19xx）。都要求地区码和出生日期有效。
     */
    public static boolean isIdentityCard(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        // Upper-casing lets a lowercase x check digit pass.
        String id = idNumber.toUpperCase(Locale.ROOT);
        String birth;
        if (id.matches("\\d{17}[0-9X]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The weight for position i is 2^(17-i) mod 11: position 0 gets 131072 % 11 = 7
                // and position 16 gets 2.
                sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            }
            // The remainder picks the expected last character; for example, a remainder of 2
            // requires X.
            if (id.charAt(17) != "10X98765432".charAt(sum % 11)) {
                return false;
            }
            birth = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            // The 15-digit form stores a two-digit year at positions 6-11, so "19" is put in front
            // to make yyyyMMdd.
            birth = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        // The commas at both ends of PROVINCES make ",11," match only a whole two-digit code.
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects impossible dates such as month 13 or day 30 of February instead
        // of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // The string comparison passes any birth string that starts with 1900 or a later year,
            // because "1900" is a shorter prefix, while one that starts with 1899 fails; the date
            // also must not be later than now.
            return birth.compareTo("1900") > 0 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
