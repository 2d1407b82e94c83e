/*
 * Base fragment for an address screen that inflates fragment_adddireccion, which holds an embedded
 * map, origin and destination fields, a results list, a save button and a progress overlay.
 * onViewCreated looks up the views and registers this fragment as their click listener, and
 * onClick sends each click by view id to an abstract handler that a subclass implements. The
 * fragment passes its own lifecycle calls on to the MapView, and onStart requests the map
 * asynchronously. When the map arrives, onMapReady asks for coarse location permission through
 * BaseFragment.pedirPermiso. Once granted, it turns on the my-location layer and centres the
 * camera on the last known fix. A counter lets overlapping show and hide calls share the one
 * progress overlay.
 */
package com.fenrolin.akua_cliente.layouts;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * onConnected and onConnectionFailed from the two GoogleApiClient interfaces are not defined here,
 * so a concrete subclass must supply them along with the five click handlers.
 */
public abstract class AbsFragmentSolicitarAddDireccion
        extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

   protected EditText mAutocompleteView;
    protected FrameLayout framedestino;
    protected ImageView imgdeleteorigen;
    protected ImageView imgdeletedestino;
    protected LinearLayout lineardirecciones;
    protected TextView txtorigen;
    protected TextView txtdestino;
    protected RecyclerView mRecyclerView;
    protected LinearLayout linear_aceptar;
    protected FrameLayout globalProgressBar;
    /**
     * Counts showGlobalProgressBar calls that no hide has yet matched; the overlay stays visible
     * while the count is above zero.
     */
    private int _countGlobalProgressBar;
    protected Button btngrabar;
    protected GoogleMap map;

    protected MapView viewMap;
    /**
     * onMapReady reads this only when it is non-null and connected, and nothing in this class
     * assigns it.
     */
    protected GoogleApiClient mGoogleApiClient;


    protected ListView list_view;
    protected RecyclerView list;
    protected RelativeLayout relativecuenta;
    protected CircleImageView imgProfile;
    protected TextView nombreview;
    protected TextView telefonoview;
    protected LinearLayout btncerrar;
    /**
     * Constructor
     */
    public AbsFragmentSolicitarAddDireccion() {
        super();
        this._countGlobalProgressBar = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("Create View");
        return inflater.inflate(R.layout.fragment_adddireccion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        System.out.println("on View created");

        super.onViewCreated(view, savedInstanceState);
        viewMap = (MapView) view.findViewById(R.id.mapdestino);
        // A MapView must get onCreate before the onStart, onResume and other calls that are
        // forwarded to it later.
        viewMap.onCreate(null);
        imgdeleteorigen = (ImageView) view.findViewById(R.id.imgdelorigen);
        imgdeleteorigen.setOnClickListener(this);
        imgdeletedestino = (ImageView) view.findViewById(R.id.imgdeldestino);
        imgdeletedestino.setOnClickListener(this);
        lineardirecciones = (LinearLayout)view.findViewById(R.id.linearDirecciones);
        mAutocompleteView = (EditText) view.findViewById(R.id.autocomplete_places);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Looked up as an EditText but kept in a TextView field.
        txtorigen = (EditText)view.findViewById(R.id.txtOrigen);
        globalProgressBar = (FrameLayout) view.findViewById(R.id.global_progress_bar);
        linear_aceptar = (LinearLayout)view.findViewById(R.id.linear_aceptar);
        btngrabar = (Button) view.findViewById(R.id.btn_guardar);
        btngrabar.setOnClickListener(this);
        framedestino = (FrameLayout) view.findViewById(R.id.frame_destino);
        // Every listener set above routes to onClick, which picks the handler by view id.
        framedestino.setOnClickListener(this);


    }

    abstract public void onClickBtnBuscar(View v);
    abstract public void onClickdeleteorigen(View v);
    abstract public void onClickdeletedestino(View v);
    abstract public void onClickbtngrabar(View v);
    abstract public void onClickbtndestino(View v);

    /**
     * Ids with no case are ignored. For example, a tap on frame_destino reaches onClickbtndestino,
     * and a tap on btn_guardar reaches onClickbtngrabar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDestino:
                this.onClickBtnBuscar(v);
                break;
            case R.id.imgdelorigen:
                this.onClickdeleteorigen(v);
                break;
            case R.id.imgdeldestino:
                this.onClickdeletedestino(v);
                break;
            case R.id.btn_guardar:
                this.onClickbtngrabar(v);
                break;
            case R.id.frame_destino:
                this.onClickbtndestino(v);
                break;
        }
    }

    /**
     * A suspended connection needs no action here; onMapReady checks isConnected before it reads a
     * location.
     */
    @Override
    public void onConnectionSuspended(int cause) {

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

        // The map view was created with no saved state in onViewCreated. onMapReady then arrives
        // asynchronously.
        viewMap.onStart();
        viewMap.getMapAsync(this);
       }

    @Override
    public void onStop(){
        System.out.println("onStop");
        // The map stops before the fragment's own onStop, the reverse of onStart, which starts it
        // after super.
        viewMap.onStop();
        super.onStop();
     }

    @Override
    public void onPause() {
        viewMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed together with the view it lives in, because onViewCreated
        // creates it again each time the view is rebuilt.
        viewMap.onDestroy();
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        System.out.println("on resume");
        super.onResume();
        viewMap.onResume();

    }



    /**
     * Clears the shared task reference, lowers the counter without going below zero, and hides the
     * overlay only at zero. Example: two shows followed by one hide leave the count at 1 and the
     * overlay visible. A second hide brings it to 0 and hides it, and a third keeps it at 0.
     */
    public synchronized void hideGlobalProgressBar() {
        task = null;

        if (_countGlobalProgressBar>0) {
            --_countGlobalProgressBar;
        }
        if (_countGlobalProgressBar==0) {
            globalProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each call adds one to the counter, so the overlay disappears only after a matching hide for
     * every show.
     */
    public synchronized void showGlobalProgressBar() {
        ++_countGlobalProgressBar;
        globalProgressBar.setVisibility(View.VISIBLE);
    }

    // MARK: BaseFragment overridden

    @Override
    public void hideActivityIndicator() {
        // BaseFragment.showAlert calls this, so showing an alert also releases one level of the
        // progress counter.
        hideGlobalProgressBar();
    }

    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();
    }

    /**
     * Runs after getMapAsync in onStart. When the fragment has no context, nothing happens;
     * otherwise the map is stored and location permission is requested.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("on map ready");

        try {
            if (getContext() != null) {
                MapsInitializer.initialize(getContext());
                map = googleMap;
                // On grant, this enables the my-location dot, hides the built-in button and, if
                // the client is connected, moves the camera to the last fix at zoom level 15.
                final OnPermissionGranted onPermissionGranted = new OnPermissionGranted() {
                    @Override
                    public void permissionGranted() {
                        try {
                            //noinspection MissingPermission
                            map.setMyLocationEnabled(true);
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                            if (mGoogleApiClient != null) {
                                if (mGoogleApiClient.isConnected()) {
                                    //noinspection MissingPermission
                                    Location mapLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    // getLastLocation can return null when no fix is known, and
                                    // then the camera stays where it was.
                                    if (map != null && mapLastLocation != null) {
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapLastLocation.getLatitude(), mapLastLocation.getLongitude()), 15));
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void permissionNotGranted() {
                        // Refusing the permission finishes the whole hosting activity, not only
                        // this fragment.
                        getActivity().finish();
                    }
                };

                // If the permission is already held, or the device runs below Android 6, the
                // callback runs inside this call; otherwise it runs later from
                // onRequestPermissionsResult.
                this.pedirPermiso(Manifest.permission.ACCESS_COARSE_LOCATION, onPermissionGranted);
            }
        } catch (Exception ignored) {
        }
    }



}
