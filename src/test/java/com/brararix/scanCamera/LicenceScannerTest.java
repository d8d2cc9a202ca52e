/*
 * Runs LicenceScanner.scanImage on cards drawn by Cards and checks what its ScanCallback reports.
 * A Victoria front must parse into number, expiry, birth date and state VIC, and loading the same
 * card from a PNG path must give the same licence. Text that is no licence succeeds with an empty
 * licence only when marked pre-cropped. A layout the scanner cannot read keeps reporting failures
 * until a countdown on the main looper ends with a start and an empty success.
 */
package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceScannerTest {

    /**
     * Expiry and birth date sit side by side under one joint label, so the parser must split
     * "20-05-2028 12-03-1985" into the two dates.
     */
    static Bitmap victoriaFront() {
        return new Cards()
                .text(30, 30, "DRIVER LICENCE")
                .text(280, 30, "VICTORIA AUSTRALIA")
                .text(30, 120, "JOHN", "CITIZEN")
                .text(30, 250, "12 SAMPLE STREET", "MELBOURNE VIC 3000")
                .text(620, 185, "LICENCE NO.", "123456789")
                .text(620, 315, "EXPIRY DATE OF BIRTH", "20-05-2028 12-03-1985")
                .text(30, 520, "LICENCE TYPE CAR")
                .bitmap();
    }

    @Before
    public void setContext() {
        LicenceScanner.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void victoriaFrontIsScannedIntoALicence() throws Exception {
        JSONObject json = ScanRecorder.parse(victoriaFront(), "front");
        assertEquals("123456789", json.getString("number"));
        assertEquals("20-05-2028", json.getString("expiry"));
        assertEquals("12-03-1985", json.getString("dob"));
        assertEquals("VIC", json.getString("state"));
    }

    @Test
    public void anImageFileGivesTheSameLicenceAsItsBitmap() throws Exception {
        Bitmap card = victoriaFront();
        File file = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanRecorder fromFile = new ScanRecorder();
        // A null bitmap with a file path makes the scanner load the image itself; true marks it
        // pre-cropped, as ScanRecorder.scan does.
        LicenceScanner.getInstance().scanImage(null, file.getPath(), "front", true, fromFile);
        fromFile.awaitEnd();

        assertEquals(Arrays.asList("start", "success"), fromFile.events);
        assertEquals(ScanRecorder.scan(card, "front").license.toJson().toString(), fromFile.license.toJson().toString());
    }

    @Test
    public void textWithoutALicenceFailsUnlessPreCropped() throws Exception {
        // A blank card fails at once, without even a start event.
        assertEquals(Arrays.asList("failure"), ScanRecorder.scan(new Cards().bitmap(), "front").events);

        Bitmap note = new Cards().text(100, 200, "SHOPPING LIST", "MILK AND BREAD").bitmap();
        ScanRecorder preCropped = ScanRecorder.scan(note, "front");
        assertEquals(Arrays.asList("success"), preCropped.events);
        assertEquals(new DriverLicense().toJson().toString(), preCropped.license.toJson().toString());

        ScanRecorder frame = new ScanRecorder();
        // The same note as a live frame, not pre-cropped, fails instead of returning an empty
        // licence.
        LicenceScanner.getInstance().scanImage(note, "", "front", false, frame);
        assertEquals(Arrays.asList("failure"), frame.awaitEnd().events);
    }

    @Test
    public void otherLayoutsReportThroughTheCountdown() throws Exception {
        Bitmap tasmania = new Cards().text(30, 30, "TASMANIA", "DRIVER LICENCE").text(30, 200, "JOHN CITIZEN").bitmap();
        ScanRecorder scan = ScanRecorder.scan(tasmania, "front");
        assertEquals(Arrays.asList("failure"), scan.events);

        // Five seconds of looper time let the countdown run out: more than two failures, then
        // start and success with an empty licence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> last = scan.events.subList(scan.events.size() - 2, scan.events.size());
        assertEquals(Arrays.asList("start", "success"), last);
        assertEquals(Collections.nCopies(scan.events.size() - 2, "failure"), scan.events.subList(0, scan.events.size() - 2));
        assertTrue(scan.events.size() > 4);
        assertEquals(new DriverLicense().toJson().toString(), scan.license.toJson().toString());
    }
}
