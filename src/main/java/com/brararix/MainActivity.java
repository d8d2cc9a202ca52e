/*
 * Runs the app's main screen: the two scan buttons open OCRScannerActivity for a result with a
 * "type" extra of "front" or "back", and the two tracking buttons pass the typed drive key to
 * GPSService or ask it to stop. A returned result is shown only when its result code is 2 and it
 * carries data, in which case its "image" string extra replaces the result text.
 */
package com.brararix;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brararix.locationservice.GPSService;
import com.brararix.scanCamera.OCRScannerActivity;

import xyz.AlgoDriven.DriveExpert.R;

/**
 * The app's start: scans either side of a licence and starts or stops drive tracking.
 */
public class MainActivity extends AppCompatActivity {

    private TextView resultText;
    private EditText driveKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultText = findViewById(R.id.text_result);
        driveKey = findViewById(R.id.edit_drive_key);
        findViewById(R.id.button_scan_front).setOnClickListener(v -> startScanner("front"));
        findViewById(R.id.button_scan_back).setOnClickListener(v -> startScanner("back"));
        findViewById(R.id.button_start_tracking).setOnClickListener(
                v -> GPSService.startTrackingWithKey(this, driveKey.getText().toString()));
        findViewById(R.id.button_stop_tracking).setOnClickListener(
                v -> GPSService.stopTrackingService(this, true));
    }

    private void startScanner(String type) {
        Intent intent = new Intent(this, OCRScannerActivity.class);
        intent.putExtra("type", type);
        // Request code 1 is sent, but onActivityResult does not look at it, so any request
        // returning code 2 updates the text.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && data != null) {
            resultText.setText(data.getStringExtra("image"));
        }
    }
}
