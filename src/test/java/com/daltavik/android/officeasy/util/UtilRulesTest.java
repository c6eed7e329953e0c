/*
 * Checks how DateUtil renders server timestamps, given in seconds, in the default time zone. It
 * also checks that those timestamps reach the models through Gson and a Parcel without losing
 * digits. The rest covers ConvertUtils' dp/px rounding, its phone-number check and its MD5 hex.
 * The date tests set the JVM default zone to Shanghai, and restoreZone puts back the zone captured
 * when the test instance was made, so the change does not carry into later tests.
 */
package com.daltavik.android.officeasy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.daltavik.android.officeasy.model.Invoice;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.StatusLite;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** The date, size and phone-number rules the screens show and check with. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone that was the default just
     * before that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateUtilFormatsServerSecondsInLocalTime() {
        // Shanghai is UTC+8 all year, so the expected strings hold whatever zone the machine
        // running the test uses.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        long t = 1546321920L; // 2019-01-01 05:52 UTC = 13:52 in Shanghai; t and t*1000 are exact as floats
        assertEquals("13:52  1月01日", DateUtil.getDateForDiscovery(t));
        assertEquals("1月01日  13:52", DateUtil.getDateForDiscovery2(t));
        assertEquals("01-01", DateUtil.getDateToMMdd(t));
        assertEquals("01/01", DateUtil.getDateToMMdd2(t));
        assertEquals("13:52", DateUtil.getDateToHHmm(t));
        assertEquals("2019.01.01   13:52", DateUtil.getDateForInvoice(t));
        assertEquals("2019-01-01 13:52", DateUtil.getDateForNewActivity(t));
        assertEquals("2019年01月01日", DateUtil.getDateForActivityList(t));
        assertEquals("2019年01月01日 13:52", DateUtil.getDateForActivityItemStatus(t));
        // The day changes at local midnight (16:00 UTC): 15:28 UTC is still 31 December, 16:32 is 1 January.
        assertEquals("2018-12-31", DateUtil.getDateToyyyyMMdd(1546270080L));
        assertEquals("2019-01-01", DateUtil.getDateToyyyyMMdd(1546273920L));
    }

    @Test
    public void serverSecondsKeepEveryDigitThroughModelsAndParcels() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // 23:59:59 on 5 December in Shanghai; a float rounds it to 00:00 the next day.
        String t = "1764950399";
        // A float keeps 24 significant bits, so near 1.76e9 it steps by 128 seconds. It would turn
        // 1764950399 into 1764950400, which is 00:00 on 6 December, so 23:59 here shows the long
        // path keeps every digit.
        assertEquals("2025.12.05   23:59", DateUtil.getDateForInvoice(Long.parseLong(t)));
        // The same value goes to the top-level times and to a time inside the nested Payments
        // list, which Invoice must also carry through its Parcel code.
        String json = "{\"ApplicationTime\":" + t + ",\"CreatedAt\":" + t + ",\"Payments\":[{\"PayAt\":" + t + "}]}";
        Parcel parcel = Parcel.obtain();
        new Gson().fromJson(json, Invoice.class).writeToParcel(parcel, 0);
        // Reading must start from the beginning; without the rewind, createFromParcel would read
        // from the end of what was written.
        parcel.setDataPosition(0);
        Invoice invoice = Invoice.CREATOR.createFromParcel(parcel);
        assertEquals("2025.12.05   23:59", DateUtil.getDateForInvoice(invoice.ApplicationTime));
        assertEquals("2025.12.05   23:59", DateUtil.getDateForInvoice(invoice.Payments.get(0).PayAt));
        assertEquals("12-05", DateUtil.getDateForActivityItemCreatedTime(new Gson().fromJson(json, OEActivity.class).CreatedAt));
        assertEquals("12月05日  23:59", DateUtil.getDateForDiscovery2(new Gson().fromJson(json, StatusLite.class).CreatedAt));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertUtilsRoundsSizesAndChecksPhoneNumbers() {
        // The hdpi qualifier gives a display density of 1.5, which every expected size here rests
        // on.
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(15, ConvertUtils.dip2px(ctx, 10));   // 15.0 at density 1.5
        assertEquals(2, ConvertUtils.dip2px(ctx, 1));     // 1.5 rounds up
        assertEquals(107, ConvertUtils.px2dip(ctx, 160)); // 106.7 rounds to the nearest

        // Exactly eleven digits are required, and the second digit decides: 3 and 7 pass, 2 fails.
        assertTrue(ConvertUtils.isMobileNO("13812345678"));
        assertTrue(ConvertUtils.isMobileNO("17012345678"));
        assertFalse(ConvertUtils.isMobileNO("12812345678"));
        assertFalse(ConvertUtils.isMobileNO("1381234567"));
        assertFalse(ConvertUtils.isMobileNO("138123456789"));
        assertFalse(ConvertUtils.isMobileNO(""));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", ConvertUtils.md5("abc"));
        // The parts are hashed as one joined string, so an empty part changes nothing.
        assertEquals(ConvertUtils.md5("abc"), ConvertUtils.md5("a", "", "bc"));
        // The digest of "27" begins with the byte 0x02, so each byte must be written as two hex
        // digits for the result to stay 32 characters.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", ConvertUtils.md5("27")); // leading zero kept
        // The catch accepts any RuntimeException, so which exception the call throws is left open.
        try {
            ConvertUtils.md5("", null);
            fail("empty input must be refused");
        } catch (RuntimeException expected) {
        }
    }
}
