/*
 * Holds the text read from a scanned driver licence, with every field starting as an empty string,
 * and turns it into a JSONObject. When state is empty, toJson first fills it in from the area
 * name. For one area it also cuts expiry and dob down to their last line. toJson changes the
 * object itself, so later calls see the derived state and the shortened values.
 */
package com.brararix.scanCamera;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLicense {

    String area = "";
    String name = "";
    String address = "";
    String suburb = "";
    String state = "";
    String postalCode = "";
    String expiry = "";
    String number = "";
    String imageUrl = "";
    String dob = "";
    String rawAddress = "";

    public JSONObject toJson() {

        // Derive the state code from the area name when no state is set
        if (state.length() == 0) {
            // Each match is case-insensitive but must cover the whole string, so an area of just
            // "Victoria" leaves state empty.
            if (area.equalsIgnoreCase("victoria australia")) {
                state = "VIC";
            } else if (area.equalsIgnoreCase("new south wales")) {
                state = "NSW";
            } else if (area.equalsIgnoreCase("northern territory")) {
                state = "NT";
            } else if (area.equalsIgnoreCase("australian capital territory")) {
                state = "ACT";
            } else if (area.equalsIgnoreCase("south australia")) {
                state = "SA";
            } else if (area.equalsIgnoreCase("tasmania australia")) {
                state = "TAS";
            } else if (area.equalsIgnoreCase("queensland")) {
                state = "QLD";
            } else if (area.equalsIgnoreCase("western australia")) {
                state = "WA";
            } else if (area.equalsIgnoreCase("united arab emirates")) {
                // This branch runs only while state is still empty; once state is set here, a
                // later toJson call skips the line trimming.
                state = "Dubai";
                // Keep only the last line of multi-line values
                if (!TextUtils.isEmpty(expiry)) {
                    // Splitting on "\n" and keeping the last piece turns "a\nb" into "b"; a value
                    // with no newline stays unchanged.
                    String arrElements[] = expiry.split("\n");
                    expiry = arrElements[arrElements.length - 1];
                }
                if (!TextUtils.isEmpty(dob)) {
                    String arrElements[] = dob.split("\n");
                    dob = arrElements[arrElements.length - 1];
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("area", area);
            jsonObject.put("name", name);
            jsonObject.put("address", address);
            // The suburb goes under the key exactly as spelled here, so readers of this JSON must
            // use that key.
            jsonObject.put("subrub", suburb);
            jsonObject.put("state", state);
            jsonObject.put("postalCode", postalCode);
            jsonObject.put("expiry", expiry);
            jsonObject.put("number", number);
            jsonObject.put("dob", dob);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("rawAddress", rawAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    @Override
    public String toString() {
        // Each call to toString also writes a warning log under the tag "TAG".
        Log.w("TAG", "name = " + name + ", number = " + number + ", expiry = " + expiry);
        return "name = " + name + ", number = " + number + ", expiry = "
                + expiry;
    }
}
