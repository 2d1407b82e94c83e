// Stand-in for Google Places' PlacesClient: predictions from the platform Geocoder, places from what it found.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PlacesClient {
    private static final AtomicLong nextId = new AtomicLong(1);

    private final Context context;
    private final Map<String, Place> places = new HashMap<>();

    /** Made by Places.createClient. */
    public PlacesClient(Context context) {
        this.context = context;
    }

    /**
     * Asks the Geocoder for up to five addresses named by the query, keeps those in the request's
     * country (all when it has none), and answers with a completed task. It runs on the calling
     * thread, so call it off the main thread.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(context).getFromLocationName(request.getQuery(), 5);
        } catch (IOException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (addresses != null) {
            String country = request.getCountry();
            for (Address address : addresses) {
                if (country != null && !country.equalsIgnoreCase(address.getCountryCode())) {
                    continue;
                }
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                String placeId = "place-" + nextId.getAndIncrement();
                String primary = primaryText(address);
                String secondary = secondaryText(address);
                synchronized (places) {
                    places.put(placeId, new Place(placeId, primary,
                            new LatLng(address.getLatitude(), address.getLongitude())));
                }
                predictions.add(new AutocompletePrediction(placeId, primary, secondary));
            }
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
    }

    /** The place of a prediction this client made; a failed task with an ApiException otherwise. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Place place;
        synchronized (places) {
            place = places.get(request.getPlaceId());
        }
        if (place == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "Place not found: " + request.getPlaceId())));
        }
        return Tasks.forResult(FetchPlaceResponse.newInstance(place));
    }

    private static String primaryText(Address address) {
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        if (address.getThoroughfare() != null) {
            return address.getThoroughfare();
        }
        return nonNull(address.getAddressLine(0));
    }

    private static String secondaryText(Address address) {
        if (address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        return nonNull(address.getLocality());
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }
}
