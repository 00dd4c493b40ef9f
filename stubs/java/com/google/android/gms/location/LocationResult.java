// Stand-in for Google Play services' LocationResult (play-services-location): one fix from the
// GPS provider, as FusedLocationProviderClient's stand-in delivers it. Only the members the app calls.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
