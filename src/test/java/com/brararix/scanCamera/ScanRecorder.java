package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.brararix.callback.ScanCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records what a scan reports, and runs the main looper until the scan has ended.
 */
class ScanRecorder implements ScanCallback {

    final List<String> events = new ArrayList<>();
    DriverLicense license;

    @Override
    public void onScanStart() {
        events.add("start");
    }

    @Override
    public void onScanSuccess(Bitmap bitmap, DriverLicense driverLicense) {
        events.add("success");
        license = driverLicense;
    }

    @Override
    public void onScanFailure() {
        events.add("failure");
    }

    /** Waits for the recognition on its own thread, running the listeners it posts. */
    ScanRecorder awaitEnd() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.contains("success") || events.contains("failure")) {
                return this;
            }
            Thread.sleep(50);
        }
        fail("the scan did not end");
        return this;
    }

    /** Scans the bitmap as the scanner screen's caller would, pre-cropped, and waits for the end. */
    static ScanRecorder scan(Bitmap bitmap, String side) throws InterruptedException {
        ScanRecorder recorder = new ScanRecorder();
        LicenceScanner.getInstance().scanImage(bitmap, "", side, true, recorder);
        return recorder.awaitEnd();
    }

    /** Scans the pre-cropped card, which must be parsed, and gives the licence as JSON. */
    static JSONObject parse(Bitmap card, String side) throws InterruptedException {
        ScanRecorder scan = scan(card, side);
        assertEquals(Arrays.asList("start", "success"), scan.events);
        return scan.license.toJson();
    }
}
