/*
 * Gets one fresh location fix from the fused location provider and passes its longitude and
 * latitude to a callback. It reports a failure message instead when fine-location permission is
 * missing or the result holds no location. fetchLocation checks permission, builds a single-update
 * high-accuracy request and registers a callback that removes itself on the first result.
 */
package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationFetcher {
    private final FusedLocationProviderClient fusedLocationClient;
    private final Context context;

    public interface Callback {
        /**
         * Longitude is passed first, then latitude.
         */
        void onLocationReceived(double longitude, double latitude);
        void onLocationFailed(String error);
    }

    public LocationFetcher(Context context) {
        this.context = context;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; without it the callback fails at once and no request
     * is made.
     */
    public void fetchLocation(Callback callback) {
        // بررسی مجوز دسترسی به موقعیت مکانی
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocationFailed("دسترسی به موقعیت مکانی داده نشده");
            return;
        }

        // تنظیم درخواست موقعیت مکانی
        LocationRequest locationRequest = new LocationRequest.Builder(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                0
        )
                .setWaitForAccurateLocation(true)
                .setMaxUpdateDelayMillis(0) // بدون تأخیر در ارسال آپدیت
                .setMinUpdateIntervalMillis(0)
                .setMaxUpdates(1)
                .build();

        // درخواست آپدیت موقعیت مکانی
        fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            // Results arrive on the context's main looper, so both callback methods run on the
            // main thread.
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Unregisters before reporting so that no further updates reach this callback.
                fusedLocationClient.removeLocationUpdates(this); // حذف لیسنر
                Location location = locationResult.getLastLocation();

                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    callback.onLocationReceived(longitude, latitude);
                } else {
                    callback.onLocationFailed("موقعیت مکانی یافت نشد");
                }
            }
        }, context.getMainLooper());
    }
}
