/*
 * Base screen for an order list shown over a map. It inflates the orders layout, binds the map
 * view, the list and the status filter buttons with their icons and backgrounds, and leaves their
 * behaviour to subclasses. The fragment lifecycle is forwarded to the MapView. A location client
 * is connected on start and disconnected on stop. Once both the map and a last known location
 * exist, the camera is centered on the device at zoom 15, whichever of the two arrives last. A
 * reference-counted overlay backs the BaseFragment activity indicator.
 */
package com.fenrolin.akua_cliente.layouts;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.fenrolin.akua_cliente.R;

public abstract class AbsFragmentListOrdenes extends BaseFragment
      implements
        OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Show calls still waiting for a matching hide; see hideGlobalProgressBar.
     */
    private int _countGlobalProgressBar = 0;

    /**
     * Null until onMapReady runs with an attached context, so every use checks it first.
     */
    protected GoogleMap map;
    protected MapView viewMap;
    protected RecyclerView list;
    protected ImageView imgLibre;
    protected FrameLayout fondoLibre;
    protected ImageView imgAsignado;
    protected FrameLayout fondoAsignado;
    protected LinearLayout btnasignado;
    protected ImageView imgEnPuerta;
    protected FrameLayout fondoEnPuerta;
    protected LinearLayout btnenpuerta;
    protected ImageView imgEnRuta;
    protected FrameLayout fondoEnRuta;
    protected LinearLayout btnenruta;
    protected ImageView imgFinalizado;
    protected FrameLayout fondoFinalizado;
    protected LinearLayout btnfinalizado;
    protected FrameLayout globalProgressBar;
    /**
     * Created on the first onStart and reused afterwards; it is connected on every start and
     * disconnected on every stop.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("Create View");
        return inflater.inflate(R.layout.fragment_list_ordenes, container, false);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        System.out.println("on View created");
        super.onViewCreated(view, savedInstanceState);
        viewMap= (MapView) view.findViewById(R.id.map);
        // MapView needs the host to forward its lifecycle calls. Passing null means no saved map
        // state is restored.
        viewMap.onCreate(null);
        list=(RecyclerView)view.findViewById(R.id.list);
        imgLibre=(ImageView)view.findViewById(R.id.img_libre);
        fondoLibre=(FrameLayout)view.findViewById(R.id.fondo_libre);
        imgAsignado=(ImageView)view.findViewById(R.id.img_asignado);
        fondoAsignado=(FrameLayout)view.findViewById(R.id.fondo_asignado);
        btnasignado=(LinearLayout)view.findViewById(R.id.btnAsignado);
        imgEnPuerta=(ImageView)view.findViewById(R.id.img_en_puerta);
        fondoEnPuerta=(FrameLayout)view.findViewById(R.id.fondo_en_puerta);
        btnenpuerta=(LinearLayout)view.findViewById(R.id.btnEnpuerta);
        imgEnRuta=(ImageView)view.findViewById(R.id.img_en_ruta);
        fondoEnRuta=(FrameLayout)view.findViewById(R.id.fondo_en_ruta);
        btnenruta=(LinearLayout)view.findViewById(R.id.btnEnruta);
        imgFinalizado=(ImageView)view.findViewById(R.id.img_finalizado);
        fondoFinalizado=(FrameLayout)view.findViewById(R.id.fondo_finalizado);
        btnfinalizado=(LinearLayout)view.findViewById(R.id.btnFinalizado);
        LinearLayout tempBarraLayout=(LinearLayout)view.findViewById(R.id.temp_barraLayout);
        globalProgressBar = (FrameLayout) view.findViewById(R.id.global_progress_bar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        System.out.println("start");
        super.onStart();
        // Building only when null keeps one client, with one set of callbacks, across stop/start
        // cycles.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();

        this.viewMap.onStart();
        // This is requested on every start, so onMapReady can run again after each restart and
        // reassign map.
        this.viewMap.getMapAsync(this);

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onStop() {
        System.out.println("onStop");

        // The null check covers a stop that arrives before any start has built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        this.viewMap.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        System.out.println("on pause");
        this.viewMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        this.viewMap.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // The connection and the map arrive independently. If the map is not ready yet, this does
        // nothing, and the permission callback in onMapReady centers the camera once both exist.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (this.map != null && location != null) {
                // Uses the same fixed zoom of 15 as the centering path in onMapReady.
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("on map ready");

        // A detached fragment has no context, so the map is neither initialized nor stored.
        if (getContext()!= null) {
            MapsInitializer.initialize(getContext());
            this.map = googleMap;
            // The my-location layer is enabled only after coarse location permission is granted,
            // and the built-in locate button is hidden.
            pedirPermiso(android.Manifest.permission.ACCESS_COARSE_LOCATION, new OnPermissionGranted() {
                @Override
                public void permissionGranted() {
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    // This covers the case where the client connected before the map was ready, so
                    // onConnected found map still null and skipped centering.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        if (map != null && location != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                        }
                    }
                }

                @Override
                public void permissionNotGranted() {
                    // Refusing the permission closes the whole host activity, not just this
                    // screen.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        System.out.println("on resume");
        super.onResume();
        this.viewMap.onResume();

    }

    /**
     * The count never goes below zero, and the overlay hides only when the last outstanding show
     * is matched. For example, show, show, hide keeps it visible until a second hide. Each call
     * also clears the inherited task reference.
     */
    public synchronized void hideGlobalProgressBar() {
        task = null;
        if (_countGlobalProgressBar > 0)
            --_countGlobalProgressBar;

        if (_countGlobalProgressBar == 0)
            globalProgressBar.setVisibility(View.GONE);
    }

    public synchronized void showGlobalProgressBar() {
        // Each call raises the count, even when the overlay is already visible.
        ++_countGlobalProgressBar;
        globalProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActivityIndicator() {
        hideGlobalProgressBar();

    }

    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();

    }
}
