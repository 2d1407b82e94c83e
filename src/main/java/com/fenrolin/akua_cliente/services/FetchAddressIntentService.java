/*
 * Handles one reverse-geocoding request per intent on the IntentService worker thread. It reads
 * the receiver and location extras, asks Geocoder for at most one address, and sends back either
 * success with two strings or failure.
 */
package com.fenrolin.akua_cliente.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fenrolin.akua_cliente.utils.Constants;

import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the location extra and answers the receiver with the full address
 * (RESULT_DATA_KEY) and the street (RESULT_DATA_KEY2), or FAILURE_RESULT.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // Without a receiver there is nowhere to answer, so the request is dropped.
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                bundle.putString(Constants.RESULT_DATA_KEY, addresses.get(0).getAddressLine(0));
                // getThoroughfare can be null when the address has no street name.
                bundle.putString(Constants.RESULT_DATA_KEY2, addresses.get(0).getThoroughfare());
                receiver.send(Constants.SUCCESS_RESULT, bundle);
                return;
            }
        } catch (Exception e) {
        }
        // A null location extra, a Geocoder error and an empty result all fall through to here,
        // giving FAILURE_RESULT with an empty bundle.
        receiver.send(Constants.FAILURE_RESULT, bundle);
    }
}
