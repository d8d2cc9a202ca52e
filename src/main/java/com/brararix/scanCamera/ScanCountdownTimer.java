/*
 * Counts down and reports a scan failure to the callback on every tick. When time runs out, it
 * reports a scan start and then a success, passing null and the stored licence. The scanner
 * argument is not kept.
 */
package com.brararix.scanCamera;

import android.os.CountDownTimer;

import com.brararix.callback.ScanCallback;

class ScanCountdownTimer extends CountDownTimer {

    final ScanCallback callback;
    final DriverLicense license;

    ScanCountdownTimer(LicenceScanner scanner, long millisInFuture,
                       long countDownInterval, ScanCallback callback, DriverLicense license) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
        this.license = license;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onScanFailure();
    }

    @Override
    public void onFinish() {
        callback.onScanStart();
        callback.onScanSuccess(null, license);
    }
}
