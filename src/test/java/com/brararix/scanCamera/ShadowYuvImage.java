/*
 * Stands in for YuvImage's JPEG compression and builds NV21 frames from bitmaps so tests can feed
 * drawn cards to the preview callback. nv21 writes a full-size luma plane followed by interleaved
 * V and U bytes, one pair per 2x2 block. compressToJpeg reads that layout back into opaque ARGB
 * pixels.
 */
package com.brararix.scanCamera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host's part of YuvImage that Robolectric lacks: turns the NV21 frame into a JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = real.getWidth();
        int height = real.getHeight();
        byte[] nv21 = real.getYuvData();
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // Chroma follows the width*height luma bytes, one chroma row per two pixel rows
                // and one V,U pair per two columns: in a 4 by 2 image, pixel (3,1) reads bytes 10
                // and 11.
                int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                // Inverse of the conversion in nv21, each channel clamped to 0..255 before
                // packing.
                colors[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /** The bitmap as an NV21 camera frame. */
    static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] colors = new int[width * height];
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);
        // A luma byte per pixel plus a V,U pair per 2x2 block makes 3/2 bytes per pixel; width and
        // height are expected to be even.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = colors[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * width + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                // Only the top-left pixel of each 2x2 block supplies its chroma.
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    // V comes before U, as NV21 orders them, offset by 128 so zero chroma is
                    // mid-range.
                    nv21[chroma] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    nv21[chroma + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }
}
