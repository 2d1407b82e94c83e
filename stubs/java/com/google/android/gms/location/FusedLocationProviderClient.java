// Stand-in for Google Play services' FusedLocationProviderClient: the last known fix as a Task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the platform's last known fix (null when none); fails without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(LocationServices.readLastKnownLocation(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
