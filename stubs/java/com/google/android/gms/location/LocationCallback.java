// Stand-in for Google Play services' LocationCallback (play-services-location): what
// FusedLocationProviderClient's stand-in calls with each fix. Only the members the app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
