package com.brararix.scanCamera;

/**
 * Each field has no initializer and none is final, so all start at 0 until some code assigns them.
 */
public class ScanStates {

    static int SCAN_IDLE;
    static int SCAN_RUNNING;
    static int SCAN_DONE;
    static int SCAN_FAILED;
    static int SCAN_CANCELLED;
}
