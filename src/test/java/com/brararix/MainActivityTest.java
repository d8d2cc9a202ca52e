/*
 * Drives the main screen under Robolectric. Pressing the back-scan button must start the scanner
 * screen for a result with type "back". A returned result with code 2 must put its "image" string
 * into the result text unchanged, and pressing start tracking must start GPSService.
 */
package com.brararix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brararix.locationservice.GPSService;
import com.brararix.scanCamera.OCRScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import xyz.AlgoDriven.DriveExpert.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void scansAndShowsTheResultAndStartsTracking() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.button_scan_back).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(OCRScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("back", started.intent.getStringExtra("type"));

        String json = "{\"number\":\"123456789\",\"state\":\"VIC\"}";
        // Result code 2 is the only one the screen shows; the JSON is displayed as raw text, not
        // parsed.
        shadow.receiveResult(started.intent, 2, new Intent().putExtra("image", json));
        assertEquals(json, ((TextView) activity.findViewById(R.id.text_result)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_drive_key)).setText("drive-1");
        activity.findViewById(R.id.button_start_tracking).performClick();
        // GPSService is started only after a delay of 1500 ms, as GPSServiceTest pins down, so the
        // looper is advanced that far before the started service is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GPSService.class.getName(), service.getComponent().getClassName());
    }
}
