/*
 * Sets up the pickup screen from activity_recoger: a user card (photo, name, rating, phone), an
 * embedded map, the step buttons btnasignado, btnenpuerta, btnenruta and btnfinalizado, and
 * several action buttons. All of these share one click listener that calls abstract handlers the
 * subclass implements. The MapView is passed each activity lifecycle call. A Google API client
 * with the location service connects in onStart and disconnects in onStop. Once it connects, the
 * camera jumps to the last known location if the map is already ready. A shared counter keeps the
 * global progress overlay up while any request is pending.
 */
package com.fenrolin.akua_cliente.layouts;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public abstract class AbsActivityRecoger extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    protected CircleImageView imgUser;
    protected TextView txtUserName;
    protected RatingBar rating;
    protected TextView txtTelefono;
    protected LinearLayout layoutDetalle;
    protected MapView viewMap;
    protected TextView txtidayvuelta;

    protected LinearLayout btnasignado;
    protected FloatingActionButton btnImage;
    protected FloatingActionButton btnFoto;
    protected ImageView imgLibre;
    protected FrameLayout fondoLibre;
    protected ImageView imgAsignado;
    protected FrameLayout fondoAsignado;
    protected ImageView imgEnPuerta;
    protected FrameLayout fondoEnPuerta;
    protected LinearLayout btnenpuerta;
    protected ImageView imgEnRuta;
    protected FrameLayout fondoEnRuta;
    protected LinearLayout btnenruta;
    protected ImageView imgFinalizado;
    protected FrameLayout fondoFinalizado;
    protected LinearLayout btnfinalizado;
    protected Button btnfin;
    protected Button btninicio;
    protected FrameLayout globalProgressBar;

    /**
     * Set only in onMapReady, so it is null until the asynchronous map callback has run;
     * onConnected checks for that before moving the camera.
     */
    protected GoogleMap map;
    /**
     * Built on the first onStart and reused on later start/stop cycles, where only connect and
     * disconnect are repeated.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoger);
        imgUser = (CircleImageView) findViewById(R.id.img_user);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        rating = (RatingBar) findViewById(R.id.rating);
        txtTelefono = (TextView) findViewById(R.id.txt_telefono);
        txtTelefono.setOnClickListener(this);
        layoutDetalle = (LinearLayout) findViewById(R.id.layout_detalle);
        viewMap = (MapView) findViewById(R.id.map);
        // MapView needs its onCreate forwarded before the onStart, onResume, onPause, onStop and
        // onDestroy calls that this class forwards later.
        viewMap.onCreate(null);
        txtidayvuelta = (TextView) findViewById(R.id.txtIdayVuelta);
        btnfin = (Button) findViewById(R.id.btnFin);
        btnfin.setOnClickListener(this);
        btninicio = (Button) findViewById(R.id.btnInicio);
        btninicio.setOnClickListener(this);
        btnFoto = (FloatingActionButton) findViewById(R.id.btn_foto);
        btnFoto.setOnClickListener(this);
        btnImage = (FloatingActionButton) findViewById(R.id.btn_image);
        btnImage.setOnClickListener(this);
        imgLibre = (ImageView) findViewById(R.id.img_libre);
        fondoLibre = (FrameLayout) findViewById(R.id.fondo_libre);
        imgAsignado = (ImageView) findViewById(R.id.img_asignado);
        fondoAsignado = (FrameLayout) findViewById(R.id.fondo_asignado);
        btnasignado = (LinearLayout) findViewById(R.id.btnAsignado);
        btnasignado.setOnClickListener(this);
        imgEnPuerta = (ImageView) findViewById(R.id.img_en_puerta);
        fondoEnPuerta = (FrameLayout) findViewById(R.id.fondo_en_puerta);
        btnenpuerta = (LinearLayout) findViewById(R.id.btnEnpuerta);
        btnenpuerta.setOnClickListener(this);
        imgEnRuta = (ImageView) findViewById(R.id.img_en_ruta);
        fondoEnRuta = (FrameLayout) findViewById(R.id.fondo_en_ruta);
        btnenruta = (LinearLayout) findViewById(R.id.btnEnruta);
        btnenruta.setOnClickListener(this);
        imgFinalizado = (ImageView) findViewById(R.id.img_finalizado);
        fondoFinalizado = (FrameLayout) findViewById(R.id.fondo_finalizado);
        btnfinalizado = (LinearLayout) findViewById(R.id.btnFinalizado);
        btnfinalizado.setOnClickListener(this);

        LinearLayout barraLayout = (LinearLayout) findViewById(R.id.temp_barraLayout);

        globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);

    }

    @Override
    public void onStart() {
        // The MapView gets its lifecycle calls from this activity. It was created with a null
        // bundle in onCreate, so no saved map state is restored.
        viewMap.onStart();
        // getMapAsync is called on every onStart, so after a restart onMapReady may run again and
        // simply replaces the map reference.
        viewMap.getMapAsync(this);
        super.onStart();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so no location connection is held while the activity
        // is stopped.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        viewMap.onStop();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Checks the connection again before querying, since getLastLocation needs a connected
        // client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location currentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            // Either value can be missing: map stays null until onMapReady has run, and
            // getLastLocation returns null when no fix is cached. In both cases the camera is left
            // where it was.
            if (map != null && currentLocation != null) {
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // Zoom 12 on the Maps camera scale, where each step up doubles the map scale.
                // moveCamera jumps there without animating.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up the Maps factories such as CameraUpdateFactory, which onConnected uses once map
        // is non-null.
        MapsInitializer.initialize(this);
        map = googleMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewMap.onResume();
    }

    @Override
    public void onPause() {
        // The order mirrors onResume: there super runs first and then the map, while here and in
        // onStop and onDestroy the map is handled before super. The map is brought up after the
        // activity and taken down before it.
        viewMap.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each of the nine views registered in onCreate maps to one abstract handler; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btnAsignado:
                onClickBtnasignado(v);
                break;
            case R.id.btnEnpuerta:
                onClickBtnenpuerta(v);
                break;
            case R.id.btnEnruta:
                onClickBtnenruta(v);
                break;
            case R.id.btnFin:
                onClickBtnfin(v);
                break;
            case R.id.btnInicio:
                onClickBtninicio(v);
                break;
            case R.id.btnFinalizado:
                onClickBtnfinalizado(v);
                break;
            case R.id.btn_foto:
                onClickBtnFoto(v);
                break;
            case R.id.btn_image:
                onClickBtnImage(v);
                break;
            case R.id.txt_telefono:
                onClickTxtTelefono(v);
                break;
        }
    }

    public abstract void onClickBtnasignado(View v);

    public abstract void onClickBtnenpuerta(View v);

    public abstract void onClickBtnenruta(View v);

    public abstract void onClickBtnfin(View v);

    public abstract void onClickBtninicio(View v);

    public abstract void onClickBtnfinalizado(View v);

    public abstract void onClickBtnFoto(View v);

    public abstract void onClickBtnImage(View v);

    public abstract void onClickTxtTelefono(View v);

    /**
     * Count of pending show calls for the global overlay. It is guarded by the synchronized show
     * and hide methods, which lock on this activity.
     */
    private int _countGlobalProgressBar = 0;

    /**
     * Example: show, show, hide leaves the count at 1 and the overlay visible; the next hide
     * brings it to 0 and sets GONE. Extra hides stay at 0. Every call clears the inherited task
     * field, even while other shows are still counted.
     */
    public synchronized void hideGlobalProgressBar() {
        this.task = null;
        if (_countGlobalProgressBar > 0) _countGlobalProgressBar--;
        if (_countGlobalProgressBar == 0) globalProgressBar.setVisibility(View.GONE);
    }

    public synchronized void showGlobalProgressBar() {
        _countGlobalProgressBar++;
        globalProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActivityIndicator() {
        hideGlobalProgressBar();
    }

    /**
     * Indicator requests from the base class go to the counted global overlay, so they nest with
     * direct showGlobalProgressBar calls.
     */
    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();
    }
}
