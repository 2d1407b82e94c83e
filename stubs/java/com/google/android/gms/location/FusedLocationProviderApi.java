// Stand-in for Google Play services' FusedLocationProviderApi: the last known fix through a connected GoogleApiClient.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /** The platform's last known fix (GPS, else network), or null when there is none or no permission. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return LocationServices.lastKnownLocation(client.getContext());
    }
}
