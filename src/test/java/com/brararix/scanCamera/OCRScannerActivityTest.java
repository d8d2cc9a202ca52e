/*
 * Tests the scanner screen under Robolectric, with YuvImage shadowed so camera frames can be
 * compressed to JPEG on the host. open optionally grants camera and storage permissions, starts
 * the screen for the front side and idles the looper. startPreview fires surfaceCreated on the
 * CameraPreview's fake holder, and sendFrame pushes a drawn card through the camera's preview
 * callback as an NV21 frame. The tests cover the layout, the refused-permission dialog, cancel and
 * gallery, cancel's position after rotation, a live scan that saves its image, and saving the last
 * frame without OCR. Results come back with code 2 and, in the "image" extra, the licence JSON or
 * the word gallery.
 */
package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

import xyz.AlgoDriven.DriveExpert.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class OCRScannerActivityTest {

    /**
     * A licence with no fields set, as cancel and a refused camera return it. Its JSON holds an
     * empty imageUrl entry, which the save-without-OCR test strips before comparing.
     */
    private static final String EMPTY_LICENCE = new DriverLicense().toJson().toString();

    private static ActivityController<OCRScannerActivity> open(boolean permitted) {
        // Without permission the screen's own request can be observed instead.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRScannerActivity.class).putExtra("type", "front");
        ActivityController<OCRScannerActivity> controller = Robolectric.buildActivity(OCRScannerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts the camera preview as the surface does when it is created. */
    private static Camera startPreview(OCRScannerActivity activity) {
        // The CameraPreview is expected as the preview layout's first child.
        SurfaceView preview = (SurfaceView) ((RelativeLayout) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling every registered callback sets the display, hooks the frame callback and starts
        // the preview, as creating a real surface would.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity.getCamera();
    }

    /**
     * Sends the card through the preview callback as a portrait camera frame, the card inside the
     * border: the screen turns frames by 90 degrees and crops the border's share of the width.
     */
    private static void sendFrame(OCRScannerActivity activity, Bitmap card) {
        int width = 1148;
        Bitmap upright = Bitmap.createBitmap(width, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(Color.WHITE);
        // The crop keeps the border's share of the preview width and the border's aspect, and left
        // and top centre it: a crop 1010 wide, for instance, would start at x 69.
        int cropWidth = width * ScanStates.borderWidth / ScanStates.previewWidth;
        int cropHeight = cropWidth * ScanStates.borderHeight / ScanStates.borderWidth;
        int left = (width - cropWidth) / 2;
        int top = (700 - cropHeight) / 2;
        canvas.drawBitmap(card, null, new Rect(left, top, left + cropWidth, top + cropHeight), null);
        Matrix turn = new Matrix();
        turn.postRotate(-90);
        // Rotating the 1148 by 700 picture by -90 degrees gives a 700 by 1148 portrait frame,
        // which the screen's 90-degree turn brings back upright.
        Bitmap frame = Bitmap.createBitmap(upright, 0, 0, width, 700, turn, true);

        Camera camera = startPreview(activity);
        Camera.Parameters parameters = camera.getParameters();
        // The camera's preview size is set to the frame's size so the NV21 bytes and the reported
        // dimensions agree.
        parameters.setPreviewSize(frame.getWidth(), frame.getHeight());
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(ShadowYuvImage.nv21(frame));
    }

    private static JSONObject resultLicence(OCRScannerActivity activity) throws Exception {
        // Code 2 is the result code the main screen acts on.
        assertEquals(2, shadowOf(activity).getResultCode());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("image"));
    }

    @Test
    public void opensWithThePreviewTheBorderAndTheHint() {
        OCRScannerActivity activity = open(true).get();

        RelativeLayout previewLayout = activity.findViewById(R.id.preview_layout);
        assertTrue(previewLayout.getChildAt(0) instanceof CameraPreview);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams border = (RelativeLayout.LayoutParams) OCRScannerActivity.borderView.getLayoutParams();
        // The border is 88% of the screen width with a width-to-height ratio of 1.583, both
        // truncated: a 1080-pixel screen gives 950 by 600.
        assertEquals((int) (screenWidth * 0.88), border.width);
        assertEquals((int) (border.width / 1.583), border.height);
        assertEquals(RelativeLayout.TRUE, border.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        TextView hint = activity.findViewById(R.id.textview);
        assertEquals("For best results, place licence on a flat, white background.", hint.getText().toString());
        RelativeLayout.LayoutParams hintRow = (RelativeLayout.LayoutParams) ((android.view.View) hint.getParent()).getLayoutParams();
        // The hint's row is laid out below the border view.
        assertEquals(OCRScannerActivity.borderView.getId(), hintRow.getRules()[RelativeLayout.BELOW]);

        Camera camera = startPreview(activity);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void refusedCameraAsksToEnableItAndOkClosesAsBack() throws Exception {
        OCRScannerActivity activity = open(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 with camera first; the answer then denies camera while granting the
        // storage permissions.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enable camera permission.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK must finish the screen with the same empty licence that cancel returns.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(EMPTY_LICENCE, resultLicence(activity).toString());
    }

    @Test
    public void cancelReturnsAnEmptyLicenceAndGalleryReturnsGallery() throws Exception {
        ActivityController<OCRScannerActivity> controller = open(true);
        OCRScannerActivity scanner = controller.get();
        // A wake lock is held while the screen is open and must be released once it is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        scanner.findViewById(R.id.button_cancel).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(EMPTY_LICENCE, resultLicence(scanner).toString());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        OCRScannerActivity gallery = open(true).get();
        // Gallery returns code 2 with the plain string "gallery" rather than a licence JSON.
        gallery.findViewById(R.id.button_gallery).performClick();
        assertEquals(2, shadowOf(gallery).getResultCode());
        assertEquals("gallery", shadowOf(gallery).getResultIntent().getStringExtra("image"));
    }

    @Test
    public void rotationMovesCancel() {
        ActivityController<OCRScannerActivity> controller = open(true);
        FrameLayout.LayoutParams cancel =
                (FrameLayout.LayoutParams) controller.get().findViewById(R.id.button_cancel).getLayoutParams();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The LayoutParams object captured before the changes is the one the screen updates, so
        // its gravity shows the new placement: right and centred vertically in landscape, bottom
        // and centred horizontally in portrait.
        controller.configurationChange(landscape);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, cancel.gravity);

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, cancel.gravity);
    }

    @Test
    public void liveScanReturnsTheLicenceWithItsSavedImage() throws Exception {
        OCRScannerActivity activity = open(true).get();
        // The scanner singleton gets this activity as its context before the frame arrives.
        LicenceScanner.getInstance().setContext(activity);
        sendFrame(activity, LicenceScannerTest.victoriaFront());

        // Recognition runs on another thread, so the loop alternates 100 ms of looper time with
        // real 50 ms sleeps, for at most 600 rounds, until the screen finishes.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        JSONObject licence = resultLicence(activity);
        assertEquals("123456789", licence.getString("number"));
        assertEquals("20-05-2028", licence.getString("expiry"));
        assertEquals("12-03-1985", licence.getString("dob"));
        File image = new File(licence.getString("imageUrl"));
        assertTrue(image.exists());
        // The saved image lies in the Drive_expert folder of the activity's cache directory.
        assertEquals(new File(activity.getCacheDir(), "Drive_expert"), image.getParentFile());
    }

    @Test
    public void saveWithoutOcrReturnsOnlyTheLastFrame() throws Exception {
        OCRScannerActivity activity = open(true).get();
        // With no frame yet, pressing save without OCR leaves the screen open.
        activity.findViewById(R.id.button_Save_without_OCR).performClick();
        assertFalse(activity.isFinishing());
        LicenceScanner.getInstance().setContext(activity);
        sendFrame(activity, new Cards().bitmap());
        // The blank card's scan has ended once the screen's processing flag is cleared.
        for (int i = 0; i < 600 && activity.processing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        activity.findViewById(R.id.button_Save_without_OCR).performClick();
        JSONObject licence = resultLicence(activity);
        assertTrue(new File(licence.getString("imageUrl")).exists());
        // Apart from its image path, the returned licence must equal an empty one, and onlyImage
        // must be set.
        licence.remove("imageUrl");
        assertEquals(EMPTY_LICENCE.replace(",\"imageUrl\":\"\"", ""), licence.toString());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("onlyImage", false));
    }
}
