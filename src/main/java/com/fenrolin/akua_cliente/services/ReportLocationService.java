/*
 * Runs as a sticky started service that subscribes to GPS and network location updates in onCreate
 * and drops them in onDestroy. Each fix goes through onLocationChanged, which updates
 * UsuarioController's coordinates and GPS flag, posts the fix to the location web service, and
 * then sends BROADCAST_ACTION with no extras, so the values reach others only through
 * UsuarioController. When the GPS provider is switched on or off, the flag is refreshed and the
 * broadcast is sent as well, without a fix.
 */
package com.fenrolin.akua_cliente.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows the device's location: each fix is stored, reported to the server and broadcast as
 * BROADCAST_ACTION; the GPS provider's state is kept in UsuarioController.setGpsEnabled.
 */
public class ReportLocationService extends Service implements LocationListener {

    public static final String BROADCAST_ACTION = "com.fenrolin.akua_cliente.services.UBICACION";
    /**
     * Each provider delivers updates roughly every 10 seconds, and only after a move of 5 metres.
     */
    private static final long INTERVALO_MS = 10000;
    private static final float DISTANCIA_M = 5;

    private LocationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Set before any update, so the flag is right even if no fix ever arrives.
        UsuarioController.setGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        try {
            // Both requests share one try, so a SecurityException (no location permission) or an
            // IllegalArgumentException (no such provider) on the GPS request also skips the
            // network request.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVALO_MS, DISTANCIA_M, this);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVALO_MS, DISTANCIA_M, this);
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; nothing else
        // happens here because onCreate already registered the listener.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters this listener; otherwise the LocationManager would keep calling a destroyed
        // service.
        manager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; binding is not offered.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        UsuarioController.setLat(location.getLatitude());
        UsuarioController.setLng(location.getLongitude());
        UsuarioController.setGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        // Minute precision in the default time zone, taken from the fix's own time rather than
        // from the clock.
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(location.getTime()));
        // Both the reply and any failure are ignored, and the next fix is sent regardless.
        ServiceBuilder.ServicioUbicacion(this).actualizar_ubicacion(UsuarioController.getId(),
                location.getLatitude(), location.getLongitude(), fecha, location.getProvider())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
        sendBroadcast(new Intent(BROADCAST_ACTION));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        gpsCambiado(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        gpsCambiado(provider);
    }

    private void gpsCambiado(String provider) {
        // Network provider changes are ignored; only GPS drives the flag.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            UsuarioController.setGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            sendBroadcast(new Intent(BROADCAST_ACTION));
        }
    }
}
