/*
 * Scans a driver licence from the camera preview and returns the outcome to the calling activity
 * with result code 2. setupPreview opens a camera and lays a border, hint text and progress bar
 * over the preview, recording the border size in ScanStates. processPreviewFrame turns each NV21
 * frame into a bitmap and, unless a scan is running, hands it to LicenceScanner; success saves the
 * cropped image to the cache directory and returns the licence as JSON, while failure reopens the
 * gate for the next frame. Gallery, save-without-OCR and cancel also return with code 2, and the
 * finished flag keeps the OCR and save paths from delivering a second result.
 */
package com.brararix.scanCamera;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brararix.callback.ScanCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import xyz.AlgoDriven.DriveExpert.R;

@SuppressWarnings("deprecation")
public class OCRScannerActivity extends AppCompatActivity {
    private CameraPreview preview;
    private Camera camera;
    /**
     * Starts at 0, so openCamera opens camera 0 directly; the search for a back-facing camera runs
     * only for a negative id.
     */
    private int cameraId;
    /**
     * True while a frame is being scanned; processPreviewFrame drops every frame until a scan
     * failure or an exception in finishWithResult or saveWithoutOcr sets it back to false.
     */
    Boolean processing = false;
    /**
     * Replaced by each setupPreview call.
     */
    public static ImageView borderView;
    ImageView tickImage;
    ProgressBar progressBar;
    TextView hintText;
    /**
     * Overwritten in onCreate by the "type" intent extra and passed unchanged to LicenceScanner.
     */
    private String scanType = "front";
    /**
     * Set once a result is delivered; finishWithResult and saveWithoutOcr check it, so only the
     * first of them sets a result.
     */
    boolean finished = false;
    /**
     * The file last written by saveImageToCache; its absolute path becomes the licence imageUrl.
     */
    File imageFile;
    /**
     * Written from a background thread by cacheBitmapCopy and read as the fallback image; it stays
     * null until the first frame has been copied.
     */
    private Bitmap pendingBitmap = null;
    /**
     * Acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /** Move the cancel button when screen orientation changes. */
    private void updateButtonGravity(int orientation) {
        // Only landscape and portrait change the gravity; any other orientation value leaves the
        // button where it is.
        FrameLayout.LayoutParams cancel_btn =
            (FrameLayout.LayoutParams) findViewById(R.id.button_cancel).getLayoutParams();
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                cancel_btn.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                cancel_btn.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
    }

    /**
     * Copies the bitmap on a background thread so a full frame is kept as a fallback.
     */
    private void cacheBitmapCopy(final Bitmap source) {
        new Thread(new Runnable() {
            @Override public void run() {
                // The mutable copy is made off the calling thread; when several copies are in
                // flight, whichever thread finishes last sets the field.
                pendingBitmap = source.copy(source.getConfig(), true);
            }
        }).start();
    }

    /**
     * Saves the scanned image and returns the licence data to the caller.
     */
    private void finishWithResult(Bitmap bitmap, DriverLicense driverLicense) {
        try {
            if (tickImage != null) tickImage.setVisibility(View.VISIBLE);

            // Fall back to the cached frame when no bitmap was passed
            saveImageToCache(bitmap == null ? pendingBitmap : bitmap);

            // A failure to stop the preview is printed and does not block the result.
            try { preview.stopPreview(); } catch (Exception e) { e.printStackTrace(); }
            if (!finished) {
                finished = true;
                driverLicense.imageUrl = imageFile.getAbsolutePath();
                // The result is set and the activity finished 1500 ms later, while the tick image
                // stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("image", driverLicense.toJson().toString());
                        setResult(2, returnIntent);
                        finish();
                    }
                }, 1500);
            }
        } catch (Exception e) {
            // Resetting the gate lets the next preview frame be scanned when saving or building
            // the result fails.
            processing = false;
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named <currentMillis>Image.jpg under
     * cacheDir/Drive_expert and leaves that file in imageFile; I/O errors are printed, not thrown.
     */
    private void saveImageToCache(Bitmap bitmap) {
        FileOutputStream fos;
        File mediaStorageDir = new File(getCacheDir(), "Drive_expert");
        boolean success = true;
        if (!mediaStorageDir.exists()) {
            success = mediaStorageDir.mkdirs();
        }
        try {
            if (success) {
                imageFile = new File(mediaStorageDir.getAbsolutePath() + File.separator +
                    System.currentTimeMillis() + "Image.jpg");
                imageFile.createNewFile();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The image is compressed into memory first and written in one call; the finally block
            // closes the stream even when the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            fos = new FileOutputStream(imageFile);
            try {
                fos.write(bytes.toByteArray());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put("_data", imageFile.getAbsolutePath());
    }

    /** Save the current frame as an image without running OCR. */
    private void saveWithoutOcr() {
        try {
            // Before the first frame is cached there is nothing to save, and the preview runs on.
            if (pendingBitmap == null) {
                return;
            }
            // Unlike finishWithResult, there is no delay here: the result carries onlyImage=true
            // and the activity finishes at once.
            saveImageToCache(pendingBitmap);
            try {
                if (preview != null) preview.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!finished) {
                finished = true;
                DriverLicense driverLicense = new DriverLicense();
                driverLicense.imageUrl = imageFile.getAbsolutePath();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("image", driverLicense.toJson().toString());
                // This flag lets the caller tell an image without OCR data from a scanned licence.
                returnIntent.putExtra("onlyImage", true);
                setResult(2, returnIntent);
                finish();
            }
        } catch (Exception e) {
            processing = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a camera is already held or one opens. The order tried is cameraId when it
     * is non-negative, otherwise the first back-facing camera that opens, and finally the default
     * Camera.open() with cameraId recorded as 0.
     */
    private boolean openCamera() {
        if (camera != null) {
            Log.i("NiceCameraExample", "setCameraInstance(): camera is already set, nothing to do");
            return true;
        }
        // Camera.open(int) and Camera.getCameraInfo need API level 9, hence this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (cameraId >= 0) {
                try {
                    camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    // A locked camera is only logged here; the default-camera attempt below still
                    // runs.
                    Log.e("NiceCameraExample",
                        "setCameraInstance(): trying to re-open camera #" + cameraId + " but it's locked",
                        e);
                }
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            camera = Camera.open(i);
                            cameraId = i;
                            return true;
                        } catch (RuntimeException e) {
                            Log.e("NiceCameraExample",
                                "setCameraInstance(): trying to open camera #" + i + " but it's locked",
                                e);
                        }
                    }
                }
            }
        }

        // Reached when the attempts above opened nothing, or on devices below API level 9.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraId = 0;
            } catch (RuntimeException e) {
                Log.e("NiceCameraExample",
                    "setCameraInstance(): trying to open default camera but it's locked. The camera is not available for this app at the moment.",
                    e);
                return false;
            }
        }
        Log.i("NiceCameraExample", "setCameraInstance(): successfully set camera #" + cameraId);
        return true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please enable camera permission.");
        builder.setCancelable(true);
        builder.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // OK leaves the screen through onBackPressed, so the caller still receives an
                    // empty result.
                    onBackPressed();
                }
            });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Converts an NV21 preview buffer to a bitmap by compressing the full preview size to a
     * quality-100 JPEG and decoding it. In display rotation 0 or 180 the bitmap is turned 90
     * degrees clockwise, so a 1280x720 frame becomes 720x1280. Any conversion failure leaves
     * bitmap null and the frame is skipped.
     */
    public void processPreviewFrame(byte[] data, Camera camera) {
        if (processing) {
            return;
        }
        Bitmap bitmap = null;
        try {
            Camera.Parameters parameters = camera.getParameters();
            int w = parameters.getPreviewSize().width;
            int h = parameters.getPreviewSize().height;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, w, h, null);
            yuv.compressToJpeg(new Rect(0, 0, w, h), 100, out);
            byte[] bytes = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                Matrix mat = new Matrix();
                mat.postRotate(90);
                bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat,
                        true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // A copy is cached before scanning so that saveWithoutOcr and finishWithResult have a
            // frame to fall back on.
            cacheBitmapCopy(bitmap);
            // The gate closes before scanImage runs, so frames arriving during the scan are
            // dropped.
            processing = true;
            LicenceScanner.getInstance().scanImage(
                bitmap, "", scanType, false,
                new ScanCallback() {
                    // Shows the tick, hint and progress bar and stops the preview while OCR runs.
                    @Override public void onScanStart() {
                        if (tickImage != null) tickImage.setVisibility(View.VISIBLE);
                        if (hintText  != null) hintText.setText("Processing licence - please wait.");
                        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                        if (preview != null) preview.stopPreview();
                    }
                    @Override public void onScanSuccess(final Bitmap cropped, final DriverLicense driverLicense) {
                        finishWithResult(cropped, driverLicense);
                    }
                    @Override public void onScanFailure() {
                        // ready for the next frame
                        processing = false;
                    }
                });
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Builds the scan overlay on top of the camera preview; it runs once the permissions are
     * granted, and finish is requested when no camera opens.
     */
    public void setupPreview() {
        processing = false;
        if (openCamera()) {
            preview = new CameraPreview(this, camera, cameraId);
        } else {
            finish();
        }
        final RelativeLayout previewLayout = findViewById(R.id.preview_layout);
        previewLayout.addView(preview);
        RelativeLayout.LayoutParams matchParentParams =
            (RelativeLayout.LayoutParams) preview.getLayoutParams();
        matchParentParams.width = LayoutParams.MATCH_PARENT;
        matchParentParams.height = LayoutParams.MATCH_PARENT;
        preview.setLayoutParams(matchParentParams);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The border is 88% of the screen width with a width-to-height ratio of 1.583; on a 1080
        // px wide screen that gives 950 by 600 px.
        int mScreenWidth = (int) (displaymetrics.widthPixels * 0.88);
        borderView = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth, (int)(mScreenWidth / 1.583));
        borderView.setLayoutParams(layoutParams);

        // Stored in ScanStates so that other scan code can read the border size.
        ScanStates.borderHeight = (int)(mScreenWidth / 1.583);
        ScanStates.borderWidth = mScreenWidth;
        borderView.setId(View.generateViewId());
        borderView.setImageResource(R.drawable.border);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        previewLayout.addView(borderView);

        progressBar = new ProgressBar(this, null,
            android.R.attr.progressBarStyleSmall);

        hintText = new TextView(this);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.BELOW, borderView.getId());
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // With a 600 px tall border, the hint sits 450 px below it.
        hintParams.topMargin = (int)(ScanStates.borderHeight * 0.75);  // shift text below box
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(hintParams);
        // For a 950 px wide border this is 950 * 0.3 / 1.583, about 180 px, the distance the tick
        // image is moved up.
        float checkImageHeight = (float)(mScreenWidth * 0.3F / 1.583);
        tickImage.setY(tickImage.getY() - checkImageHeight);
        hintText.setId(R.id.textview);
        hintText.setText("For best results, place licence on a flat, white background.");
        hintText.setTextSize(11);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.parseColor("#ffffff"));

        container.addView(progressBar);
        // Hidden until onScanStart shows it.
        progressBar.setVisibility(View.INVISIBLE);
        container.addView(hintText);
        previewLayout.addView(container);

        // The preview width is known only after layout, so it is read in a posted runnable.
        // ScanStates.previewWidth then holds that width.
        previewLayout.post(new Runnable() {
            @Override public void run() {
                ScanStates.previewWidth = previewLayout.getWidth();
            }
        });
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) borderView.getLayoutParams();
        // Centers the border over the preview.
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Places the cancel button for the starting orientation; onConfigurationChanged handles
        // later changes.
        updateButtonGravity(getResources().getConfiguration().orientation);
    }

    @Override
    public void onBackPressed() {
        if (preview != null) preview.stopPreview();
        finished = true;
        Intent returnIntent = new Intent();
        DriverLicense data = new DriverLicense();
        returnIntent.putExtra("image", data.toJson().toString());
        setResult(2, returnIntent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonGravity(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-on flag and this partial wake lock keep the device awake while scanning. The
        // lock is released in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();
        finished = false;
        // Null when the starting intent carries no "type" extra.
        scanType = getIntent().getStringExtra("type");
        setContentView(R.layout.camera_activity);
        tickImage = findViewById(R.id.tickbtn);
        final Button cancelButton = findViewById(R.id.button_cancel);
        final Button saveWithoutOcrButton = findViewById(R.id.button_Save_without_OCR);
        Button button_gallery = findViewById(R.id.button_gallery);
        button_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preview != null) preview.stopPreview();
                finished = true;
                Intent returnIntent = new Intent();
                // The plain string "gallery" takes the place of licence JSON, so the caller can
                // tell this exit from a scan.
                returnIntent.putExtra("image", "gallery");
                setResult(2, returnIntent);
                finish();
            }
        });

        saveWithoutOcrButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { saveWithoutOcr(); }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // The preview is set up only when the camera permission and both storage permissions
            // are granted; otherwise all three are requested with request code 1, and setup waits
            // for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            } else {
                setupPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, the camera permission, is checked before the preview is
                // set up.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        setupPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A denial shows the dialog, whose OK button returns an empty result.
                    showPermissionDialog();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onCreate.
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the LicenceScanner singleton again on every resume.
        LicenceScanner.getInstance().setContext(OCRScannerActivity.this);
    }
}
