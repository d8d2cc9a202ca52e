/*
 * Runs a foreground service that streams device location to Firestore for one drive at a time.
 * startTrackingWithKey empties the shared static currentKey, stops any running instance, appends a
 * timestamp to a log file and, 1.5 s later, sets the key and starts the service. onCreate posts
 * the foreground notification, onStartCommand builds and connects a Google Play services location
 * client, and onConnected stores the last known fix and requests one-second high-accuracy updates.
 * Each fix in onLocationChanged is added as a Lat/Lng/trackTime map under
 * drivesLocation/<key>/Locations; while the key is empty nothing is written and the client is
 * disconnected.
 */
package com.brararix.locationservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brararix.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.CollectionReference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import xyz.AlgoDriven.DriveExpert.R;

public class GPSService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Created once when the class loads; every fix is written beneath the document of this
     * collection that is named by the current key.
     */
    static CollectionReference drivesCollection = FirebaseFirestore.getInstance().collection("drivesLocation");
    /**
     * Reassigned on each writeTimestampLog call and closed after its single write, so it holds no
     * open stream between calls.
     */
    public static BufferedWriter logWriter;
    /**
     * Set by startTrackingWithKey before writeTimestampLog and the delayed start read it; while it
     * is null, writeTimestampLog writes nothing.
     */
    public static Context appContext;
    /**
     * Shared by the static starter methods and the running service instance; the empty string
     * means no active drive, and every Firestore write is guarded on it being non-empty.
     */
    private static String currentKey = "";
    /**
     * The same id is used for the channel in createChannel and for the notification builder in
     * onCreate, so the notification lands in that channel on Android 8+.
     */
    String channelId = "CHANNEL_ID_driveExpert";
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;

    /**
     * Appends one line such as "Logged at9:5:7" (hours, minutes and seconds, not zero-padded) to
     * LogDriveExpert.txt in the app files directory; it writes nothing when appContext is null or
     * the directory is not writable.
     */
    public static void writeTimestampLog() throws IOException {
        File sd = appContext != null ? appContext.getFilesDir() : null;

        if (sd != null && sd.canWrite()) {
            File file = new File(sd, "LogDriveExpert.txt");
            if (!file.exists()) {
                try {
                    // A creation failure is only printed; opening the FileWriter below can then
                    // throw, and that IOException reaches the caller.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Append mode keeps the earlier log lines.
            FileWriter fileWriter = new FileWriter(file, true);
            logWriter = new BufferedWriter(fileWriter);

            Date d = new Date();
            String timeString;

            timeString = "Logged at" + d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds() + "\n";
            logWriter.write(timeString);
            logWriter.close();
        }
    }

    public static void startTrackingWithKey(final Context context, final String key) {

        try {
            // With the key emptied first, a fix still delivered to a running instance is not
            // stored under the old drive and instead disconnects that instance's client.
            currentKey = "";
            stopTrackingService(context, false);
            appContext = context;

            try {
                writeTimestampLog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The key is set only when the new start is issued 1500 ms later, which leaves time
            // for the stop above; during that gap currentKey stays empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setKey(key);
                    Intent intent = new Intent(appContext, GPSService.class);
                    // On Android 8+ a service started this way must call startForeground soon
                    // afterwards, which onCreate does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(appContext, intent);
                    } else {
                        appContext.startService(intent);
                    }

                }
            }, 1500);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopTrackingService(final Context context, boolean clearKey) {
        try {
            // Emptying the key before the stop keeps a fix that arrives before onDestroy from
            // being written.
            currentKey = "";
            if (isServiceRunning(context.getApplicationContext(), GPSService.class)) {

                context.stopService(new Intent(context, GPSService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the running-service list and compares each full class name with
     * serviceClass.getName(); returns false when no entry matches, including when the list is
     * empty.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("", String.format("Service:%s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns its argument unchanged so a caller can use the key inline.
     */
    static String setKey(String key) {
        currentKey = key;
        return key;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8, hence the version check; creating a
            // channel with an id that already exists does not add a second channel.
            NotificationChannel channel = new NotificationChannel(channelId, "Drive Expert", NotificationManager.IMPORTANCE_DEFAULT);

            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Builds a fresh client with this service as connection and failure listener, then connects;
     * onConnected or onConnectionFailed follows asynchronously.
     */
    private void buildApiClient() {
        Log.d("LocationService", "startTracking");

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);

        apiClientBuilder.addApi(LocationServices.API);

        apiClientBuilder.addConnectionCallbacks(this);

        apiClientBuilder.addOnConnectionFailedListener(this);

        apiClient = apiClientBuilder.build();

        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            apiClient.connect();
        }


    }

    private void disconnectApiClient() {
        // Only a connected client is disconnected, so calling this before buildApiClient or after
        // a failed connection does nothing.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LocationService", "onConnected");

        // Null when the provider has no cached fix, in which case no starting point is stored; a
        // starting point is also skipped while no key is set.
        Location startlocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (startlocation != null) {
            Map<String, Object> location = new HashMap<>();
            location.put("Lat", startlocation.getLatitude());
            location.put("Lng", startlocation.getLongitude());
            location.put("trackTime", System.currentTimeMillis());

            if (!currentKey.isEmpty()) {
                drivesCollection.document(currentKey).collection("Locations").add(location);
            }
        }

        locationRequest = LocationRequest.create();
        // Both the normal and the fastest interval are 1000 ms, so fixes can arrive about once per
        // second.
        locationRequest.setInterval(1 * 1000);
        locationRequest.setFastestInterval(1 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // Throws SecurityException when location permission is missing; it is logged and the
            // service then receives no updates.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException e) {
            Log.e("LocationService", "Go into settings and find Gps Tracker app and enable Location.");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; the client is not reconnected here.
        Log.e("LocationService", "GoogleApiClient connection has been suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("LocationService", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.e("LocationService", "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());

            Map<String, Object> locationPoint = new HashMap<>();
            locationPoint.put("Lat", location.getLatitude());
            locationPoint.put("Lng", location.getLongitude());
            // trackTime is the device clock at the moment the fix is received, not the fix's own
            // time from location.getTime().
            locationPoint.put("trackTime", System.currentTimeMillis());

            // With no key, the next fix disconnects the client. This is how updates end after the
            // key is cleared while the service still runs; onDestroy disconnects it too.
            if (!currentKey.isEmpty()) {
                // Every stored fix is also appended to the local log file.
                logMessage("key:" + currentKey + "lat:" + location.getLatitude() + " Lng:" + location.getLongitude());
                drivesCollection.document(currentKey).collection("Locations").add(locationPoint);
            } else {
                disconnectApiClient();
            }
        }
    }

    /**
     * Appends one line of the form "Logged at<h>:<m>:<s>:<message>" to the same LogDriveExpert.txt
     * that writeTimestampLog uses; I/O errors are printed and swallowed.
     */
    public void logMessage(String message) {
        try {
            File logDir = getFilesDir();
            File file = new File(logDir, "LogDriveExpert.txt");

            String timeString;
            Date d = new Date();
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            timeString = "Logged at" + d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds() + ":" + message;
            buf.append(timeString);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        NotificationCompat.Builder notifi = new NotificationCompat.Builder(this, channelId);
        notifi.setContentTitle("Drive Expert");
        notifi.setContentText("CHANNEL_ID_driveExpert");
        notifi.setSmallIcon(R.mipmap.ic_launcher);
        notifi.setContentIntent(pendingIntent);

        Notification notification = notifi.build();

        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        buildApiClient();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectApiClient();
    }

}
