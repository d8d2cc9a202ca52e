/*
 * Builds card images with Cards and checks what the scanner reports through ScanRecorder. The
 * first two tests judge each card by its event list, and a card that is still undecided gets five
 * simulated seconds on the main looper. The other tests call ScanRecorder.parse and check single
 * JSON fields. These show formats that differ by region: Queensland and New South Wales dates are
 * rewritten with slashes, while Western Australia keeps them as printed.
 */
package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The layouts that the scanner tells apart, and the parsers whose licences reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class StateLayoutsTest {

    @Before
    public void setContext() {
        // Robolectric gives each test a fresh application, but the scanner is reached through
        // getInstance, so the context is set again before every test rather than once.
        LicenceScanner.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** Scans a pre-cropped card and tells how the scanner reported it. */
    private static String outcome(Bitmap card, String side) throws Exception {
        ScanRecorder scan = ScanRecorder.scan(card, side);
        // The whole list is compared, so only a start followed by a success, with nothing else,
        // counts as parsed. The area is returned so the test can check which layout matched.
        if (scan.events.equals(Arrays.asList("start", "success"))) {
            return "parsed " + scan.license.area;
        }
        // A success with no start before it is read as a scan that ended without recognising a
        // layout.
        if (scan.events.equals(Arrays.asList("success"))) {
            return "unrecognised";
        }
        // Any other list gets five seconds of main-looper time so that delayed posts can run. The
        // verdict then rests only on the last event: a success after the wait counts as countdown,
        // and anything else, including an empty list, counts as failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return scan.events.get(scan.events.size() - 1).equals("success") ? "countdown" : "failed";
    }

    @Test
    public void layoutsAreToldApartByTheirText() throws Exception {
        // The side matters. WESTERN AUSTRALIA parses on the front but is unrecognised on the back,
        // while four other front titles only reach countdown.
        assertEquals("countdown", outcome(new Cards().text(30, 30, "AUSTRALIAN CAPITAL TERRITORY").bitmap(), "front"));
        assertEquals("countdown", outcome(new Cards().text(30, 30, "SOUTH AUSTRALIA").bitmap(), "front"));
        assertEquals("unrecognised", outcome(new Cards().text(30, 30, "www.sa.gov.au").bitmap(), "back"));
        assertEquals("countdown", outcome(new Cards().text(30, 30, "NORTHERN TERRITORY").bitmap(), "front"));
        assertEquals("countdown", outcome(new Cards().text(30, 30, "UNITED ARAB EMIRATES").bitmap(), "front"));
        assertEquals("unrecognised", outcome(new Cards().text(30, 30, "www.myrta.com").bitmap(), "back"));
        assertEquals("parsed new south wales", outcome(new Cards().text(30, 30, "NEW SOUTH WALES").bitmap(), "front"));
        assertEquals("parsed queensland", outcome(new Cards().text(30, 30, "QUEENSLAND").bitmap(), "back"));
        assertEquals("parsed western australia", outcome(new Cards().text(30, 30, "WESTERN AUSTRALIA").bitmap(), "front"));
        assertEquals("unrecognised", outcome(new Cards().text(30, 30, "WESTERN AUSTRALIA").bitmap(), "back"));
    }

    @Test
    public void westernAustraliaBackIsFoundByItsLabelsAndPostcode() throws Exception {
        // Without a postcode the card only reaches countdown. back.text keeps adding to the same
        // Cards, so the second bitmap holds all the earlier text plus PERTH WA 6000, and that card
        // parses.
        Cards back = new Cards()
                .text(80, 30, "Issued in WESTERN AUSTRALIA")
                .text(80, 300, "EXPIRY DATE 20 MAY 2028", "DATE OF BIRTH 12 MAR 1985");
        assertEquals("countdown", outcome(back.bitmap(), "back"));
        back.text(80, 450, "PERTH WA 6000");
        assertEquals("parsed western australia", outcome(back.bitmap(), "back"));
    }

    @Test
    public void victoriaBackGivesTheAddress() throws Exception {
        // Only address, postal code and state are checked; the number and vicroads text are on the
        // card but not asserted.
        JSONObject licence = ScanRecorder.parse(new Cards()
                .text(80, 50, "CONDITIONS")
                .text(600, 150, "123456789")
                .text(30, 250, "12 SAMPLE STREET")
                .text(30, 330, "MELBOURNE VIC 3000")
                .text(600, 550, "vicroads")
                .bitmap(), "back");
        assertEquals("12 SAMPLE STREET", licence.getString("address"));
        assertEquals("3000", licence.getString("postalCode"));
        assertEquals("VIC", licence.getString("state"));

        // With no street line, the suburb line alone must still give the postcode and state.
        JSONObject suburbOnly = ScanRecorder.parse(new Cards()
                .text(30, 30, "VICROADS")
                .text(30, 200, "MELBOURNE VIC 3000")
                .bitmap(), "back");
        assertEquals("3000", suburbOnly.getString("postalCode"));
        assertEquals("VIC", suburbOnly.getString("state"));
    }

    @Test
    public void aLoneBirthDateIsTheDateOfBirth() throws Exception {
        // A card with one date must put it in dob and leave expiry as an empty string. getString
        // throws on a missing key, so the key must be present.
        JSONObject victoria = ScanRecorder.parse(new Cards()
                .text(280, 30, "VICTORIA AUSTRALIA")
                .text(30, 120, "JOHN CITIZEN")
                .text(620, 315, "DATE OF BIRTH", "12-03-1985")
                .bitmap(), "front");
        assertEquals("12-03-1985", victoria.getString("dob"));
        assertEquals("", victoria.getString("expiry"));

        // The date sits above and to the right of its label, far from it, yet it is still expected
        // as dob in its printed form.
        JSONObject westernAustralia = ScanRecorder.parse(new Cards()
                .text(30, 30, "WESTERN AUSTRALIA")
                .text(600, 100, "12 MAR 1985")
                .text(30, 400, "DATE OF BIRTH")
                .bitmap(), "front");
        assertEquals("12 MAR 1985", westernAustralia.getString("dob"));
        assertEquals("", westernAustralia.getString("expiry"));
    }

    @Test
    public void queenslandFrontGivesNumberNameAndDates() throws Exception {
        JSONObject licence = ScanRecorder.parse(new Cards()
                .text(400, 30, "QUEENSLAND DRIVER LICENCE")
                .text(30, 120, "JOHN", "CITIZEN")
                .text(700, 120, "LICENCE NO.", "123456789")
                .text(400, 300, "DOB", "12 Mar 1985")
                .text(700, 300, "Expiry", "20.05.28")
                .bitmap(), "front");
        assertEquals("123456789", licence.getString("number"));
        // The two name lines come back in reverse order, and both dates become day/month/year,
        // with the two-digit year 28 widened to 2028.
        assertEquals("CITIZEN JOHN", licence.getString("name"));
        assertEquals("12/03/1985", licence.getString("dob"));
        assertEquals("20/05/2028", licence.getString("expiry"));
        assertEquals("QLD", licence.getString("state"));
    }

    @Test
    public void newSouthWalesFrontGivesNumberNameAndDates() throws Exception {
        JSONObject licence = ScanRecorder.parse(new Cards()
                .text(30, 30, "NEW SOUTH WALES")
                .text(30, 110, "JOHN CITIZEN")
                .text(30, 200, "12 SAMPLE STREET", "SYDNEY NSW 2000")
                .text(600, 110, "Licence No", "12345678")
                .text(600, 250, "Licence Expiry", "20 MAY 2028")
                .text(600, 390, "Date of Birth", "12 MAR 1985")
                .bitmap(), "front");
        assertEquals("12345678", licence.getString("number"));
        // The name stays in printed order, and dates in words become numeric, for example 20 MAY
        // 2028 becomes 20/05/2028.
        assertEquals("JOHN CITIZEN", licence.getString("name"));
        assertEquals("20/05/2028", licence.getString("expiry"));
        assertEquals("12/03/1985", licence.getString("dob"));
        assertEquals("NSW", licence.getString("state"));
    }

    @Test
    public void westernAustraliaFrontGivesNumberNameAndDates() throws Exception {
        JSONObject licence = ScanRecorder.parse(new Cards()
                .text(30, 30, "WESTERN AUSTRALIA")
                .text(700, 90, "123456789")
                .text(30, 150, "CITIZEN,", "JOHN")
                .text(560, 170, "LICENCE NUMBER")
                .text(30, 400, "DATE OF BIRTH", "12 MAR 1985")
                .text(560, 400, "EXPIRY DATE", "20 MAY 2028")
                .bitmap(), "front");
        // The number printed above its LICENCE NUMBER label is still taken, the comma-marked
        // surname moves after the given name, and the dates stay as printed.
        assertEquals("123456789", licence.getString("number"));
        assertEquals("JOHN CITIZEN", licence.getString("name"));
        assertEquals("20 MAY 2028", licence.getString("expiry"));
        assertEquals("12 MAR 1985", licence.getString("dob"));
        assertEquals("WA", licence.getString("state"));
    }
}
