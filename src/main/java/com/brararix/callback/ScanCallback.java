package com.brararix.callback;

import android.graphics.Bitmap;

import com.brararix.scanCamera.DriverLicense;

/**
 * Reports the progress of one licence scan.
 */
public interface ScanCallback {

    void onScanStart();

    void onScanSuccess(Bitmap bitmap, DriverLicense driverLicense);

    void onScanFailure();
}
