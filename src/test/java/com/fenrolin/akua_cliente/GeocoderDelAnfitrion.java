/*
 * Replaces Geocoder in tests that name this class in @Config, answering from the fixed CALLES
 * table with no network. Reverse lookups pick the nearest row by plain degree distance, forward
 * lookups match names by case-insensitive substring, and both build their results through
 * direccion.
 */
package com.fenrolin.akua_cliente;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder for tests: a few streets of Asunción. A point answers the nearest street,
 * except in the bay (water), which answers no address; a name answers the streets that contain it.
 */
@Implements(Geocoder.class)
public class GeocoderDelAnfitrion {

    /**
     * Each row is {name, latitude, longitude}; direccion and distancia read the rows by these
     * indexes and casts.
     */
    static final Object[][] CALLES = {
            {"Avenida Mariscal López", -25.2900, -57.6100},
            {"Calle Palma", -25.2820, -57.6350},
            {"Avenida España", -25.2870, -57.6050},
            {"Avenida Eusebio Ayala", -25.3000, -57.6000},
    };

    /**
     * Not a street: a point with the same layout as a CALLES row, used only for the water check in
     * getFromLocation.
     */
    static final Object[] BAHIA = {"Bahía de Asunción", -25.2720, -57.6250};

    static Address direccion(Object[] calle) {
        Address address = new Address(new Locale("es", "PY"));
        address.setThoroughfare((String) calle[0]);
        address.setFeatureName((String) calle[0]);
        address.setAddressLine(0, calle[0] + ", Asunción, Paraguay");
        address.setLocality("Asunción");
        address.setCountryCode("PY");
        address.setLatitude((Double) calle[1]);
        address.setLongitude((Double) calle[2]);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Starts from the first row; the strict < below keeps the earlier row on a tie.
        Object[] cercana = CALLES[0];
        for (Object[] calle : CALLES) {
            if (distancia(calle, latitude, longitude) < distancia(cercana, latitude, longitude)) {
                cercana = calle;
            }
        }
        List<Address> lista = new ArrayList<>();
        // Points within 0.004 degrees of BAHIA get an empty list whatever street is nearest, e.g.
        // the bay point itself at distance 0; maxResults is unused, so at most one address comes
        // back.
        if (distancia(BAHIA, latitude, longitude) > 0.004) lista.add(direccion(cercana));
        return lista;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> lista = new ArrayList<>();
        for (Object[] calle : CALLES) {
            // Case-insensitive substring match in table order, capped by maxResults: "avenida"
            // with maxResults 2 gives Mariscal López and España.
            if (((String) calle[0]).toLowerCase().contains(locationName.toLowerCase()) && lista.size() < maxResults) {
                lista.add(direccion(calle));
            }
        }
        return lista;
    }

    private static double distancia(Object[] calle, double latitude, double longitude) {
        // Straight-line distance in degrees, with no correction for latitude.
        return Math.hypot((Double) calle[1] - latitude, (Double) calle[2] - longitude);
    }
}
