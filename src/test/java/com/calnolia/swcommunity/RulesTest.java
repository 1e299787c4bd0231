/*
 * Pins down two input rules with fixed cases: IdcardUtils accepts an 18-character identity number
 * when its check digit is right (a lowercase x included) and its birth date exists. Constants
 * turns a server UTC timestamp into local "yyyy-MM-dd HH:mm:ss" text, or "" for null or another
 * format.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.IdcardUtils;

import org.junit.Test;

import java.util.TimeZone;

public class RulesTest {
    @Test
    public void idCardNumbersNeedTheCheckDigitAndARealBirthDate() {
        assertTrue(IdcardUtils.isIdentityCard("330106198801011233"));
        assertTrue(IdcardUtils.isIdentityCard("33010619920229001x"));
        assertFalse(IdcardUtils.isIdentityCard("330106198801011234"));   // wrong check digit
        assertFalse(IdcardUtils.isIdentityCard("330106199102290012"));   // 29 Feb 1991
        assertFalse(IdcardUtils.isIdentityCard("33010619880101123"));    // 17 digits
    }

    @Test
    public void serverDatesShowInLocalTime() {
        TimeZone zone = TimeZone.getDefault();
        // Shanghai is UTC+8 with no daylight saving, so each expected value is the UTC time plus
        // eight hours. The finally block restores the old default so later tests keep their own
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("2025-05-20 09:00:00", Constants.UTCStringtODefaultString("2025-05-20T01:00:00.000Z"));
            // 23:59:59 UTC plus eight hours crosses both midnight and the year, giving 2026-01-01
            // 07:59:59.
            assertEquals("2026-01-01 07:59:59", Constants.UTCStringtODefaultString("2025-12-31T23:59:59.000Z"));
            assertEquals("", Constants.UTCStringtODefaultString(null));
            assertEquals("", Constants.UTCStringtODefaultString("2025-05-20 01:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
