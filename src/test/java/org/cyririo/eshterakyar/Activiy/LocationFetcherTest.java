/*
 * Tests LocationFetcher under Robolectric, with `answers` recording each callback as
 * "longitude,latitude" or as "failed: " plus the message, so a single list comparison checks both
 * the content and the number of replies. One test grants fine location, enables GPS on the shadow
 * LocationManager and feeds it locations; the other denies the permission.
 */
package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    private final List<String> answers = new ArrayList<>();

    private final LocationFetcher.Callback callback = new LocationFetcher.Callback() {
        @Override
        public void onLocationReceived(double longitude, double latitude) {
            // Longitude is written first, following the callback's parameter order, so 51.4 and
            // 35.7 become "51.4,35.7".
            answers.add(longitude + "," + latitude);
        }

        @Override
        public void onLocationFailed(String error) {
            answers.add("failed: " + error);
        }
    };

    @Test
    public void reportsTheDevicesFixLongitudeFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant, fetchLocation takes the permission-failure path tested below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        new LocationFetcher(app).fetchLocation(callback);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        // The same location is delivered twice, yet the expected list holds one entry, so the
        // fetcher must answer only once per request.
        gps.simulateLocation(fix);
        gps.simulateLocation(fix);
        // Runs anything the fetcher posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // One request, one answer.
        assertEquals(List.of("51.4,35.7"), answers);
    }

    @Test
    public void reportsTheMissingPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // No looper idling follows, so the denied permission must be reported synchronously from
        // fetchLocation.
        new LocationFetcher(app).fetchLocation(callback);

        assertEquals(List.of("failed: دسترسی به موقعیت مکانی داده نشده"), answers);
    }
}
