/*
 * Static dimension values shared in the package, each zero until assigned.
 */
package com.brararix.scanCamera;

public class ScanStates {

    static int borderHeight;
    static int borderWidth;
    static int layoutHeight;
    static int layoutWidth;
    static int previewWidth;
}
