/*
 * Checks the fields DriverLicense.toJson derives. The state code comes from the area text unless
 * state is already set. An Emirates area sets the state to Dubai and cuts expiry and dob down to
 * their last line.
 */
package com.brararix.scanCamera;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverLicenseTest {

    /**
     * Sets only area and state on a fresh licence and returns the state toJson writes.
     */
    private static String stateOf(String area, String state) throws Exception {
        DriverLicense license = new DriverLicense();
        license.area = area;
        license.state = state;
        return license.toJson().getString("state");
    }

    @Test
    public void stateComesFromTheAreaUnlessAlreadySet() throws Exception {
        assertEquals("VIC", stateOf("Victoria Australia", ""));
        assertEquals("NSW", stateOf("new south wales", ""));
        assertEquals("NT", stateOf("northern territory", ""));
        assertEquals("ACT", stateOf("australian capital territory", ""));
        assertEquals("SA", stateOf("south australia", ""));
        assertEquals("TAS", stateOf("tasmania australia", ""));
        assertEquals("QLD", stateOf("queensland", ""));
        assertEquals("WA", stateOf("western australia", ""));
        // An area naming no known state leaves the state empty.
        assertEquals("", stateOf("somewhere else", ""));
        // A preset state wins even when the area names another one.
        assertEquals("QLD", stateOf("victoria australia", "QLD"));
    }

    @Test
    public void emiratesKeepTheLastLineOfExpiryAndDob() throws Exception {
        DriverLicense license = new DriverLicense();
        license.area = "united arab emirates";
        license.expiry = "Expiry Date\n01/02/2030";
        license.dob = "Date of Birth\n03/04/1990";
        JSONObject json = license.toJson();
        assertEquals("Dubai", json.getString("state"));
        assertEquals("01/02/2030", json.getString("expiry"));
        assertEquals("03/04/1990", json.getString("dob"));

        DriverLicense victoria = new DriverLicense();
        victoria.area = "victoria australia";
        victoria.expiry = "Expiry Date\n01/02/2030";
        // Outside the Emirates the label line stays in expiry, line break included.
        assertEquals("Expiry Date\n01/02/2030", victoria.toJson().getString("expiry"));
    }
}
