/*
 * Binds an already opened camera to this surface. When the surface is created it becomes the
 * preview display, each preview frame is forwarded to the scanner activity's processPreviewFrame,
 * and the preview starts. When the surface is destroyed, the frame callback is cleared and the
 * preview stops, and stopPreview can also be called directly.
 */
package com.brararix.scanCamera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on its surface and hands every preview frame to the scanner screen.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final OCRScannerActivity activity;
    private final Camera camera;
    private final int cameraId;

    public CameraPreview(OCRScannerActivity activity, Camera camera, int cameraId) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
        this.cameraId = cameraId;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    activity.processPreviewFrame(data, camera);
                }
            });
            camera.startPreview();
        } catch (IOException e) {
            // If the display can't be set, the exception skips both the frame callback and the
            // preview start, so no frames arrive and only a log line remains.
            Log.e("CameraPreview", "Camera #" + cameraId + " can't show its preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    public void stopPreview() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }
}
