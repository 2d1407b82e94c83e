/*
 * Base screen for requesting a service over a map with a sliding bottom panel. It inflates the
 * request layout and binds the destination field, detail text fields, images and action buttons
 * into protected fields. Their clicks go through a single onClick switch to hook methods that
 * subclasses supply. The MapView receives the fragment lifecycle, and a location client is
 * connected on start and disconnected on stop, though its connection callback does nothing here. A
 * reference-counted overlay backs the BaseFragment activity indicator.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.fenrolin.akua_cliente.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsFragmentSolicitar extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener {

    /**
     * Show calls still waiting for a matching hide; the overlay stays visible while this is above
     * zero.
     */
    private int _countGlobalProgressBar = 0;

    /**
     * Set only in onMapReady when a context is attached, so it stays null before that and must be
     * checked.
     */
    protected GoogleMap map;

    protected MapView viewMap;

    protected RecyclerView list;
    protected LinearLayout relativegrabar;
    protected LinearLayout relativeNoasignado;
    protected LinearLayout relativeAsignado;
    protected LinearLayout relativetiposervicio;
    protected TextView txtNameconductor;
    protected TextView txtApellidoconductor;
    protected CircleImageView imgProfile;
    protected TextView txtMarca;
    protected TextView txtModelo;
    protected TextView txtPlaca;
    protected TextView txtestado;
    protected ImageView btnTelefono;
    protected ImageView btnChat;
    protected LinearLayout layout_frameahora;
    protected Button btnselecc;
    protected ImageView imgIcono;
    protected LinearLayout layoutsolicita;
    protected TextView txtPuntaje;
    protected LinearLayout layoutdrag;
    protected FrameLayout framecontent;
    protected TextView txtTitle;
    protected TextView txtTarifa;
    protected SlidingUpPanelLayout mLayout;
    protected TextView txtcostoestimado;
    protected TextView txtdestino;
    protected FrameLayout globalProgressBar;
    protected Button btnGrabar;
    protected Button btnCancelar;
    protected Button btn_CancelarAsig;
    /**
     * Created on the first onStart and reused afterwards; it is connected on every start and
     * disconnected on every stop.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("Create View");
        return inflater.inflate(R.layout.fragment_solicitar, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        System.out.println("on View created");
        super.onViewCreated(view, savedInstanceState);
        viewMap = (MapView) view.findViewById(R.id.map);
        // MapView needs the host to forward its lifecycle calls. Passing null means no saved map
        // state is restored.
        viewMap.onCreate(null);
        txtdestino = (TextView) view.findViewById(R.id.txtDestino);
        // The fragment is the click listener for each control registered here, and onClick
        // dispatches by view id.
        txtdestino.setOnClickListener(this);
        globalProgressBar = (FrameLayout) view.findViewById(R.id.global_progress_bar);

        btnGrabar = (Button) view.findViewById(R.id.btngrabar);
        btnGrabar.setOnClickListener(this);
        btnCancelar = (Button) view.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(this);
        list = (RecyclerView) view.findViewById(R.id.list);

        btn_CancelarAsig = (Button) view.findViewById(R.id.btn_cancelarasig);
        btn_CancelarAsig.setOnClickListener(this);
        txtNameconductor = (TextView) view.findViewById(R.id.txtnameconductor);
        txtApellidoconductor = (TextView) view.findViewById(R.id.txtApellidoconductor);
        imgProfile = (CircleImageView) view.findViewById(R.id.img_profile);
        txtMarca = (TextView) view.findViewById(R.id.txtMarca);
        txtModelo = (TextView) view.findViewById(R.id.txtModelo);
        txtPlaca = (TextView) view.findViewById(R.id.txtPlaca);
        txtestado = (TextView) view.findViewById(R.id.txtestado);
        btnTelefono = (ImageView) view.findViewById(R.id.imgTelefono);
        btnTelefono.setOnClickListener(this);

        //irapantallallamada
        btnTelefono = (ImageView) view.findViewById(R.id.imgTelefono);
        btnTelefono.setOnClickListener(this);

        btnChat = (ImageView) view.findViewById(R.id.imgChat);
        btnChat.setOnClickListener(this);
        txtPuntaje = (TextView) view.findViewById(R.id.txt_puntajec);

        layoutsolicita = (LinearLayout) view.findViewById(R.id.layout_solicita);
        layoutsolicita.setOnClickListener(this);
        relativeNoasignado = (LinearLayout) view.findViewById(R.id.relativeNoasignado);
        relativeAsignado = (LinearLayout) view.findViewById(R.id.relativeAsignado);
        relativegrabar = (LinearLayout) view.findViewById(R.id.relativegrabar);
        relativetiposervicio = (LinearLayout) view.findViewById(R.id.relativeTiposervicio);
        layout_frameahora = (LinearLayout) view.findViewById(R.id.layout_frameahora);
        imgIcono = (ImageView) view.findViewById(R.id.imgIcono);
        btnselecc = (Button) view.findViewById(R.id.btnselecc);
        btnselecc.setOnClickListener(this);
        layoutdrag = (LinearLayout) view.findViewById(R.id.dragView);
        framecontent = (FrameLayout) view.findViewById(R.id.email_login_form);
        txtTitle = (TextView) view.findViewById(R.id.name);
        txtTarifa = (TextView) view.findViewById(R.id.txtTarifa);
        txtcostoestimado = (TextView) view.findViewById(R.id.txtcostoestimado);
        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

        // Both listener methods are empty, so sliding and state changes trigger nothing beyond the
        // panel's own behaviour.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        // Tapping the dimmed area outside the panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Several views share a handler. Both cancel buttons call onClickCancelar, and the request
        // layout and destination text both call onClickSolicitarDirecciones. Ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_cancelarasig:
                onClickCancelar(v);
                break;

            case R.id.btncancelar:
                onClickCancelar(v);
                break;

            case R.id.btngrabar:
                onClickGrabar(v);
                break;

            case R.id.imgTelefono:
                onClickLlamar(v);
                break;

            case R.id.imgChat:
                onClickChat(v);
                break;

            case R.id.btnselecc:
                onClickSeleccionar(v);
                break;

            case R.id.layout_solicita:
            case R.id.txtDestino:
                onClickSolicitarDirecciones(v);
                break;

        }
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
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("on map ready");
        // A detached fragment has no context, so the map is neither initialized nor stored and map
        // stays as it was.
        if (getContext() != null) {
            MapsInitializer.initialize(getContext());
            this.map = googleMap;

        }

    }

    @Override
    public void onResume() {
        System.out.println("on resume");
        super.onResume();
        this.viewMap.onResume();

    }

    @Override
    public void onPause() {
        this.viewMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        this.viewMap.onDestroy();
        super.onDestroyView();
    }

    LocationRequest mLocationRequest;


    /**
     * Nothing happens when the client connects; this class never moves the camera.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * The count drops by one but never below zero, and the overlay hides only at zero. For
     * example, two shows then one hide keep it visible; the second hide hides it. Each call also
     * clears the inherited task reference.
     */
    public synchronized void hideGlobalProgressBar() {
        task = null;
        if (_countGlobalProgressBar > 0)
            --_countGlobalProgressBar;

        if (_countGlobalProgressBar == 0)
            globalProgressBar.setVisibility(View.GONE);
    }

    public synchronized void showGlobalProgressBar() {
        // Each call raises the count, even when the overlay is already visible, so it must be
        // paired with one hide.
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

    /**
     * Subclasses must implement the grabar, cancelar, solicitar direcciones and chat handlers.
     * onClickLlamar and onClickSeleccionar default to doing nothing, so overriding them is
     * optional.
     */
    public abstract void onClickGrabar(View view);

    public abstract void onClickCancelar(View view);

    public abstract void onClickSolicitarDirecciones(View view);

    public void onClickLlamar(View view) {
    }

    public abstract void onClickChat(View view);

    public void onClickSeleccionar(View view) {
    }

}
