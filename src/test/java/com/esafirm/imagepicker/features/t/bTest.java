/*
 * Calls b.a twice with Robolectric's application. Before any activity handles image capture, it
 * expects false and a long No camera found toast. After one is registered, it expects true and no
 * toast.
 */
package com.esafirm.imagepicker.features.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class bTest {

    @Test
    public void cameraCheckToastsWhenNoActivityTakesPictures() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(b.a(app));
        assertEquals("No camera found", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The activity must exist in the package manager before a filter can be attached to it.
        // CATEGORY_DEFAULT is added because implicit activity intents resolve only to filters in
        // that category under default-only matching.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // This clears the first call's toast, so the count below reflects only the second call.
        ShadowToast.reset();
        assertTrue(b.a(app));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
