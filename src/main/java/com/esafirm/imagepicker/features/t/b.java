/*
 * Checks whether any activity can handle the image-capture intent. If none can, it shows a long
 * toast with the no-camera message through the application context, and returns whether capture is
 * available.
 */
package com.esafirm.imagepicker.features.t;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import xyz.AlgoDriven.DriveExpert.R;

public class b {

    static public boolean a(Context context) {
        boolean cameraAvailable =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;

        if (!cameraAvailable) {
            Context appContext = context.getApplicationContext();
            Toast.makeText(appContext, appContext.getString(R.string.ef_error_no_camera), Toast.LENGTH_LONG).show();
        }
        return cameraAvailable;
    }
}
