/*
 * Pins the edge cases of the static helpers StringUtil, Arith, MD5Util and DateTime. Each test
 * feeds values just inside and just outside a rule and asserts the exact answer, so changing a
 * rule breaks a named case here.
 */
package com.ralvator.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules and number and date helpers that the screens' checks rest on. */
public class FoundationRulesTest {

    @Test
    public void emptyValuesAreNull() {
        assertTrue(StringUtil.isNull(null));
        // Blank text such as a single space counts as empty, while the number 0 does not.
        assertTrue(StringUtil.isNull(" "));
        assertFalse(StringUtil.isNull(0));
        assertTrue(StringUtil.isNotNull("a"));
    }

    @Test
    public void inputFormats() {
        // A phone number is 11 digits starting with 1: ten digits fail, and so does a leading 2.
        assertTrue(StringUtil.isTel("13800138000"));
        assertFalse(StringUtil.isTel("1380013800"));
        assertFalse(StringUtil.isTel("23800138000"));
        assertTrue(StringUtil.isPwd("123456"));
        // Passwords run from 6 to 31 characters; 5 and 32 both fail.
        assertFalse(StringUtil.isPwd("12345"));
        assertTrue(StringUtil.isPwd("1234567890123456789012345678901"));
        assertFalse(StringUtil.isPwd("12345678901234567890123456789012"));
        assertTrue(StringUtil.isEmail("a.b@example.com"));
        assertFalse(StringUtil.isEmail("a.b@example"));
        // Both 18-character ID numbers, whose last character may be X, and 15-digit ones pass; 16
        // digits fail.
        assertTrue(StringUtil.isCode("11010519491231002X"));
        assertTrue(StringUtil.isCode("110105491231002"));
        assertFalse(StringUtil.isCode("1101051949123100"));
    }

    @Test
    public void subCutsLongTextOnly() {
        // Text longer than the limit keeps its first limit characters plus "...", so ten
        // characters with limit 8 keep eight. Shorter text comes back unchanged.
        assertEquals("红包商城积分兑换...", StringUtil.sub("红包商城积分兑换礼品", 8));
        assertEquals("红包", StringUtil.sub("红包", 8));
    }

    @Test
    public void roundHalfUp() {
        // Rounding is half-up to two places. 1.005, stored as a double just under 1.005, still
        // gives 1.01. A quotient that need not be exactly 200 in double arithmetic gives 200.0.
        // -1.235 goes away from zero to -1.24.
        assertEquals(1.01, Arith.round(1.005, 2), 0);
        assertEquals(200.0, Arith.round(201.2 / 100.6 * 100, 2), 0);
        assertEquals(-1.24, Arith.round(-1.235, 2), 0);
    }

    @Test
    public void passwordDigestIsLowerHexMd5() {
        // The digest is the MD5 of the text written as 32 lowercase hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getpwd("123456"));
    }

    @Test
    public void dayDifference() {
        // The result is the first date minus the second, in days. 3 Oct minus 19 Oct is -16, and 1
        // Mar minus 29 Feb 2016 is 1, so 29 Feb 2016 parses as a real day. A date not written
        // yyyy-MM-dd gives null instead of an exception.
        assertEquals(Integer.valueOf(-16), DateTime.differDay("2016-10-03", "2016-10-19"));
        assertEquals(Integer.valueOf(1), DateTime.differDay("2016-03-01", "2016-02-29"));
        assertNull(DateTime.differDay("2016/10/03", "2016-10-19"));
    }
}
