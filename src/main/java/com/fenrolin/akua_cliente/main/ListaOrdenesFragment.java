package com.fenrolin.akua_cliente.main;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsFragmentListOrdenes;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.Orden;
import com.fenrolin.akua_cliente.resultados.RespuestaServicios;
import com.fenrolin.akua_cliente.services.ReportLocationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListaOrdenesFragment extends AbsFragmentListOrdenes implements OnSelectItemListener<Orden> {

    public static final int CODE = 124578;
    private Marker location;
    /**
     * Every ReportLocationService broadcast triggers a full reload of orders from the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public static ListaOrdenesFragment newInstance(){
        return new ListaOrdenesFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty adapter is attached so the list has one before the first reload answers.
        list.setAdapter(new ListOrdenesRecyclerViewAdapter(new ArrayList<Orden>(), this));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Orders are fetched again each time the fragment becomes visible.
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter i = new IntentFilter();
        i.addAction(ReportLocationService.BROADCAST_ACTION);
        // Registration happens in onResume and unregistration in onPause. The two must stay
        // paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(receiver, i);
    }

    public void reload(){
        showActivityIndicator();
        ServiceBuilder.ServicioOrdenes(getContext()).getOrdenes(UsuarioController.getId()).enqueue(new Callback<RespuestaServicios>() {
            @Override
            public void onResponse(Call<RespuestaServicios> call, Response<RespuestaServicios> response) {
               hideActivityIndicator();
               if (response.body() == null) {
                   showAlert("Error conectando al servidor", null);
                   return;
               }
               // Sorting ascending by nroservi comes first, so the id string and the shown list
               // follow the same order.
               Arrays.sort(response.body().servicios, new Comparator<Orden>() {
                   @Override
                   public int compare(Orden orden, Orden otra) {
                       return orden.nroservi - otra.nroservi;
                   }
               });
               // Ids are joined with a trailing dash; for example, orders 3, 7 and 12 give
               // "3-7-12-". With no orders the string stays "".
               String last = "";
               for (Orden o : response.body().servicios) {
                   last += o.nroservi + "-";
               }
               UsuarioController.setLastOrden(last);
               // A new adapter replaces the old one. Arrays.asList wraps the sorted array as a
               // fixed-size list without copying it.
               list.setAdapter(new ListOrdenesRecyclerViewAdapter(Arrays.asList(response.body().servicios), ListaOrdenesFragment.this));
            }

            @Override
            public void onFailure(Call<RespuestaServicios> call, Throwable t) {
                hideActivityIndicator();
                showAlert("Error conectando al servidor", null);

            }
        });
    }

    @Override
    public void onSelectItem(Orden data) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The marker loop starts only once the map is ready, with its first run after delay ms.
        scheduleAlarm();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        // Stops the marker loop so it does not run while the fragment is paused.
        h.removeCallbacks(runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map != null) {
            // Clearing the map also removes the marker, so location is nulled and the next run
            // adds a new one.
            map.clear();
        }
        location = null;
    }

    private Handler h = new Handler();
    /**
     * Interval between marker refreshes: 8000 ms, which is 8 seconds.
     */
    int delay = 8000; //milliseconds
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When map is null the loop ends here and is not rescheduled.
            if(map != null){
                Bitmap icon = getBitmap(getContext(), R.drawable.ic_markermoto);
                // A null icon, which happens when there is no context, skips drawing for this tick
                // but the loop still reschedules.
                if(icon != null) {
                    if (location == null) {
                        // On the first placement anything else on the map is cleared before the
                        // location marker is added.
                        map.clear();
                        location = map.addMarker(new MarkerOptions().position(new LatLng(UsuarioController.getLat(), UsuarioController.getLng())).icon(BitmapDescriptorFactory.fromBitmap(icon)));
                    } else {
                        location.setPosition(new LatLng(UsuarioController.getLat(), UsuarioController.getLng()));
                    }
                    // The camera recentres on every tick at zoom 15, overriding any pan the user
                    // made.
                    if(map != null)
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(), UsuarioController.getLng()), 15));
                    System.out.println("Add Location "+UsuarioController.getLat()+","+UsuarioController.getLng());
                }

                h.postDelayed(runnable, delay);
            }
        }
    };

    public void scheduleAlarm() {
        h.postDelayed(runnable, delay);
    }

    /**
     * Returns the drawable as a 90×90 bitmap, or null when context is null. Drawable types other
     * than bitmap or vector throw IllegalArgumentException.
     */
    public Bitmap getBitmap(Context context, int drawableId) {
        if(context != null) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable instanceof BitmapDrawable) {
                return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), drawableId), 90, 90, false);
            } else if (drawable instanceof VectorDrawable) {
                return Bitmap.createScaledBitmap(getBitmap((VectorDrawable) drawable), 90, 90, false);
            } else {
                throw new IllegalArgumentException("unsupported drawable type");
            }
        }
        return null;
    }

    /**
     * Draws the vector at its intrinsic size, then scales it to 90×90 pixels without filtering.
     * Calls need API 21 or later, where VectorDrawable exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return Bitmap.createScaledBitmap(bitmap, 90, 90, false);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showAlert("Error al cargar el mapa. Por favor intentelo más tarde.", null);
    }
}
