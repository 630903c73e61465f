/*
 * Checks that constructing ApiEndPoint sets its static URL and path fields, either from the saved
 * base URL or from the state's own server, and saves the chosen URL back to preferences. The
 * fields are static, so each assertion reads whatever the most recent constructor call left.
 */
package org.pelrevik.eanmapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state code picks the server, which is saved and composes every endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ApiEndPointTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves state 8 and a base URL in the preferences ApiEndPoint reads. commit writes
     * synchronously, so the constructor sees both values.
     */
    private SharedPreferences setUpDevice(String baseUrl) {
        SharedPreferences pref = context.getSharedPreferences(ApiEndPoint.STATECODEPREF, Context.MODE_PRIVATE);
        pref.edit().putString("state_code", "8").putString("base_url", baseUrl).commit();
        return pref;
    }

    @Test
    public void unlistedStateKeepsTheSavedServer() {
        SharedPreferences pref = setUpDevice("http://127.0.0.1:8089/");
        new ApiEndPoint(context, 8);
        // State 8 has no server of its own, so the saved URL stays, and every full URL is built on
        // it with its %s placeholders left for later formatting.
        assertEquals("http://127.0.0.1:8089/", ApiEndPoint.BASE_URL);
        assertEquals("http://127.0.0.1:8089/aisnotifications/isupdateavailable?stateId=%s", ApiEndPoint.AUTHORIZATION_CHECK);
        assertEquals("http://127.0.0.1:8089/utility/utility/statusbyhashcode?hashCode=%s&stateId=%s", ApiEndPoint.GET_STATUS_URL);
        assertEquals("woman-de/ec/register", ApiEndPoint.ENDPOINT_EC_REG);
        assertEquals("child-de/insertmcpdata", ApiEndPoint.ENDPOINT_MCP_DATA);
        assertEquals("http://127.0.0.1:8089/", pref.getString("base_url", ""));
    }

    @Test
    public void listedStateTakesItsProductionServer() {
        SharedPreferences pref = setUpDevice("http://127.0.0.1:8089/");
        new ApiEndPoint(context, 9);
        // For state 9 the state's own server replaces the saved one, both in the static field and
        // in preferences.
        assertEquals("https://state-up.health.example/", ApiEndPoint.BASE_URL);
        assertEquals("https://state-up.health.example/", pref.getString("base_url", ""));
        assertEquals("https://state-up.health.example/utility/getmissinghashcodes?stateId=%s", ApiEndPoint.MISSING_HASHCODE);
        new ApiEndPoint(context, 22);
        assertEquals("https://203.0.113.16/", ApiEndPoint.BASE_URL);     // production traffic is encrypted
    }

    @Test
    public void mtServerGetsTheMtPrefixes() {
        // A saved base URL containing mt- switches the service paths to their -mt forms. The NDHM
        // save path stays unprefixed.
        setUpDevice("http://mt-127.0.0.1:8089/");
        new ApiEndPoint(context, 8);
        assertEquals("woman-de-mt/ec/register", ApiEndPoint.ENDPOINT_EC_REG);
        assertEquals("http://mt-127.0.0.1:8089/aisnotifications-mt/isupdateavailable?stateId=%s", ApiEndPoint.AUTHORIZATION_CHECK);
        assertEquals("ndhm/savendhmdata", ApiEndPoint.ENDPOINT_SAVE_NDHM_DATA);
    }
}
