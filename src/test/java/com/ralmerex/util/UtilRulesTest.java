/*
 * Checks UrlUtils signing, MoneyUtil arithmetic, ValidateUtils mobile checks and DateUtils' date
 * format against values worked out in the tests themselves.
 */
package com.ralmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** The signing, money, validation and date rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void signUrlAddsTheTokenAndSignsTheSortedParameters() {
        // A token with a space checks that the value comes back from the signed URL unchanged.
        PrefsStore.setAccessToken("tok en");
        Uri signed = Uri.parse(UrlUtils.signUrl("https://m.shop.example/Order/List?x=1",
                Collections.singletonMap("state", "2")));

        assertEquals("1", signed.getQueryParameter("x"));
        assertEquals("tok en", signed.getQueryParameter("token"));
        String timestamp = signed.getQueryParameter("timestamp");
        // The expected sign is the MD5 of the parameter names in sorted order (appkey, state,
        // timestamp, token), each followed by its value, with the secret appended at the end. The
        // x already in the URL is kept in the query but not signed.
        assertEquals(Md5Util.md5("appkeyYOUR_APP_KEYstate2timestamp" + timestamp + "tokentok enYOUR_APP_SECRET"),
                signed.getQueryParameter("sign"));

        // With an empty token, the signed URL gets no token parameter at all.
        PrefsStore.setAccessToken("");
        assertEquals(null, Uri.parse(UrlUtils.signUrl("https://m.shop.example/Home/Gift", null)).getQueryParameter("token"));
    }

    @Test
    public void moneyIsAddedSubtractedAndMultipliedWithoutDoubleErrors() {
        // The delta is 0, and plain double addition gives 0.30000000000000004, so MoneyUtil has to
        // return exactly 0.3.
        assertEquals(0.3, MoneyUtil.add(0.1, 0.2), 0);
        assertEquals(0.1, MoneyUtil.subtract(1.0, 0.9), 0);
        assertEquals(3.3, MoneyUtil.multiply(1.1, 3), 0);
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        // Exactly eleven digits, all numeric, starting with 1. Ten digits, a leading 2, a letter
        // or null are each rejected.
        assertTrue(ValidateUtils.isValidMobile("13800000001"));
        assertFalse(ValidateUtils.isValidMobile("1380000000"));
        assertFalse(ValidateUtils.isValidMobile("23800000001"));
        assertFalse(ValidateUtils.isValidMobile("1380000000a"));
        assertFalse(ValidateUtils.isValidMobile(null));
    }

    @Test
    public void currentDateIsTodayAsYearMonthDay() {
        // The expected value is today's date formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateUtils.currentDate());
    }
}
