package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LicenceScannerTest {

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
        ScanRecorder scan = ScanRecorder.scan(victoriaFront(), "front");

        assertEquals(Arrays.asList("start", "success"), scan.events);
        JSONObject json = scan.license.toJson();
        assertEquals("123456789", json.getString("number"));
        assertEquals("20-05-2028", json.getString("expiry"));
        assertEquals("12-03-1985", json.getString("dob"));
        assertEquals("VIC", json.getString("state"));
    }
}
