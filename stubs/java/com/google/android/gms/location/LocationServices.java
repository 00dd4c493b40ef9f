// Stand-in for Google Play services' LocationServices (play-services-location), whose services
// app no machine here has. It hands out a FusedLocationProviderClient that answers from Android's
// LocationManager GPS provider. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
