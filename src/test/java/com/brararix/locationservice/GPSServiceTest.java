/*
 * Tests GPSService's tracking life cycle under Robolectric, after granting fine-location
 * permission and enabling the GPS provider. Each test calls startTrackingWithKey, advances the
 * main looper 1500 ms until the delayed service start is recorded, then builds the service from
 * that intent and idles so it connects. Fixes are pushed through the shadow LocationManager and
 * read back from drivesLocation/<key>/Locations. Stopping is checked by the stopped-service record
 * and an empty listener list.
 */
package com.brararix.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.brararix.MainActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current wall-clock and
     * elapsed-realtime times.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Each stored fix comes back as a map with fields such as Lat, Lng and trackTime; the tests
     * read index 1 as the second fix stored.
     */
    private static List<Map<String, Object>> stored(String key) {
        return FirebaseFirestore.getInstance().collection("drivesLocation").document(key).collection("Locations").getDocuments();
    }

    /**
     * isServiceRunning reads the activity manager's running services, which Robolectric leaves
     * empty unless set, so tests list or unlist GPSService here.
     */
    private static void listServiceAsRunning(Context context, boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, GPSService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Starts the service as startTrackingWithKey does, and lets the client connect. */
    private ServiceController<GPSService> startService() {
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the recorded intent with no flags and start id 1; the idle
        // then runs what the service posted, such as the client connection.
        ServiceController<GPSService> controller = Robolectric.buildService(GPSService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void tracksADriveUnderItsKeyUntilStopped() throws Exception {
        // The last known fix gives the first stored row, which must be there as soon as the
        // connected service is built.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-37.81, 144.96));
        File log = new File(app.getFilesDir(), "LogDriveExpert.txt");

        GPSService.startTrackingWithKey(app, "drive-1");
        // The log file gets its "Logged at" line during startTrackingWithKey itself, before any
        // service exists.
        assertTrue(Files.readAllLines(log.toPath()).get(0).startsWith("Logged at"));
        // 1499 ms shows no service yet and one more millisecond shows it, so the start delay is
        // exactly 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        GPSService service = startService().get();

        Intent opens = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, stored("drive-1").size());
        assertEquals(-37.81, stored("drive-1").get(0).get("Lat"));

        locations.simulateLocation(fix(-37.82, 144.97));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> second = stored("drive-1").get(1);
        assertEquals(-37.82, second.get("Lat"));
        assertEquals(144.97, second.get("Lng"));
        assertTrue(second.get("trackTime") instanceof Long);
        // The log line runs key and latitude together with no separator, as the expected suffix
        // shows.
        assertTrue(Files.readAllLines(log.toPath()).get(1).endsWith("key:drive-1lat:-37.82 Lng:144.97"));

        // The stop is issued while the service is listed as running; after it, a later fix must
        // not be stored and no location listener may remain.
        listServiceAsRunning(app, true);
        GPSService.stopTrackingService(app, true);
        assertEquals(GPSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        locations.simulateLocation(fix(-37.83, 144.98));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stored("drive-1").size());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRestartUnderANewKeyStoresEachFixOnce() {
        GPSService.startTrackingWithKey(app, "old-drive");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ServiceController<GPSService> old = startService();

        listServiceAsRunning(app, true);
        GPSService.startTrackingWithKey(app, "new-drive");
        // The old service is destroyed only after the new key is handed over, so both briefly
        // overlap; with no last known fix set, old-drive must stay empty.
        old.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        startService();

        locations.simulateLocation(fix(-31.95, 115.86));
        shadowOf(Looper.getMainLooper()).idle();
        // One row for the one simulated fix shows it was stored once, not once per service.
        assertEquals(1, stored("new-drive").size());
        assertTrue(stored("old-drive").isEmpty());
    }

    @Test
    public void storesNothingWithAnEmptyKey() {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.86, 151.20));
        // An empty key must store neither the last known fix nor a later one, and must leave no
        // listener registered.
        GPSService.startTrackingWithKey(app, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        startService();

        locations.simulateLocation(fix(-33.87, 151.21));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored("").isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void isServiceRunningOnlyWhenListed() {
        listServiceAsRunning(app, false);
        assertFalse(GPSService.isServiceRunning(app, GPSService.class));
        listServiceAsRunning(app, true);
        assertTrue(GPSService.isServiceRunning(app, GPSService.class));
    }
}
