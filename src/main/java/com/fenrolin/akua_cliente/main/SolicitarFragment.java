/*
 * Drives the client's ride-request map screen: it collects an origin and a destination into the
 * shared static direcciones list, fetches directions and service rates, estimates a price, submits
 * an order, and then follows that order on the map and in a sliding panel. Address lookups feed
 * showTarifas and GetDirections, whose result sets the static distancia and costo that set_tarifa
 * and Grabar read. Once UsuarioController holds an order id above zero, reload polls the order
 * every 30 seconds from onMapReady and switches the panel, driver data and route drawing by the
 * returned status code. Location broadcasts, camera moves, taps and the my-location button write
 * the client position back into UsuarioController, while a Timer refreshes nearby vehicle markers
 * every 10 seconds while there is no order and no address. Much of this state is static, so it
 * outlives a single instance and is shared between instances.
 */
package com.fenrolin.akua_cliente.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsFragmentSolicitar;
import com.fenrolin.akua_cliente.layouts.BaseFragment;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.DatosOrden;
import com.fenrolin.akua_cliente.resultados.DatosRuta;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.fenrolin.akua_cliente.resultados.Direccion;
import com.fenrolin.akua_cliente.resultados.RespuestaDatosOrden;
import com.fenrolin.akua_cliente.resultados.RespuestaDatosRuta;
import com.fenrolin.akua_cliente.resultados.RespuestaTarifas;
import com.fenrolin.akua_cliente.resultados.RespuestaUbicacion;
import com.fenrolin.akua_cliente.resultados.RespuestaUbimarker;
import com.fenrolin.akua_cliente.resultados.Tarifa;
import com.fenrolin.akua_cliente.resultados.Ubicacion;
import com.fenrolin.akua_cliente.resultados.Ubimarker;
import com.fenrolin.akua_cliente.services.ReportLocationService;
import com.fenrolin.akua_cliente.utils.Constants;
import com.fenrolin.akua_cliente.utils.DataParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for camera-idle and rate-selection callbacks; the views it drives (list, mLayout, the
 * relative sections, the text views) and the map field are inherited rather than declared here.
 */
public class SolicitarFragment extends AbsFragmentSolicitar implements GoogleMap.OnCameraIdleListener,OnSelectItemListener<Tarifa> {
    public static final int CODE=124578;
    /**
     * Request code passed to requestPermissions for fine location; the activity receives the
     * permission result under this code.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Last location from the fused provider, set by the my-location button handler and cleared by
     * updateLocationUI when permission is missing.
     */
    private Location mLastKnownLocation;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Set to true only by getLocationPermission when the permission is already held; it gates the
     * my-location layer and the my-location button handler.
     */
    private boolean mLocationPermissionGranted;
    /**
     * location is the single client marker that handlers move or replace; locationConductor is the
     * single driver marker that setMarker replaces on every call.
     */
    private Marker location,locationConductor;
    /**
     * Last client position used for the client marker, written by location broadcasts, map taps,
     * the my-location button and onMapReady.
     */
    LatLng ubicacion;
    /**
     * INI_ZOOM is the starting camera zoom; VIEW_ZOOM is passed as the padding argument when the
     * camera is fitted to a route.
     */
    private static final int INI_ZOOM=16, VIEW_ZOOM=14;
    /**
     * Estimated price, computed both in set_tarifa and in GetDirections from the selected rate,
     * and sent with the order by Grabar.
     */
    private double costo;
    /**
     * Static, so every instance shares it: index 0 holds the origin and index 1 the destination,
     * and two or more entries mean a route can be priced and ordered.
     */
    public static List<Direccion> direcciones;
    private InputMethodManager imm;
    /**
     * primeravez_zoom chooses whether the next route result refits the camera to the route ends;
     * abrir makes the next showTarifas fetch rates instead of only expanding the panel.
     */
    public static boolean primeravez_zoom=true,abrir;
    /**
     * Route length from the first leg of the last parsed directions response; null until one is
     * parsed, and set_tarifa shows nothing while it is null.
     */
    public static Double distancia=null;
    /**
     * Time term of the price formula, multiplied by the rate's costotiempo.
     */
    public static double tiempo=0;
    /**
     * First and last points of the last drawn route, used to fit the camera when primeravez_zoom
     * is set.
     */
    public static LatLng first_position_latlng;
    public static LatLng last_position_latlng;
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Becomes true once the user moves the camera; while true, location broadcasts no longer
     * recenter the map. It is reset when the address screen is opened.
     */
    private boolean movelocation=false;
    /**
     * Camera target used when the last-location task fails.
     */
    private final LatLng mDefaultLocation = new LatLng(-33.8523341, 151.2106085);
    /**
     * Rate list adapter, rebuilt on each rates response and refreshed after each route result.
     */
    public RecyclerView.Adapter mAdapter;
    /**
     * The only route line kept, so each new route result removes the previous line before drawing
     * its own.
     */
    private Polyline polyline;
    //**aceptacion ordenes
    int ACEPTA_ORDEN=1004;
    private DialogGPS dialog;
    /**
     * Bound to the looper of the thread that constructs the fragment, so vehicle refresh work
     * posted from the Timer thread runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * One Timer for the fragment's whole life; onDestroy cancels it, after which Timer.schedule
     * throws IllegalStateException, which simulation_vehicles catches and logs.
     */
    Timer t = new Timer();
    /**
     * Current vehicle refresh task, cancelled in onStop.
     */
    TimerTask mTimerTask;
    /**
     * Rate currently chosen; getTarifas defaults it to the first returned rate and a list click
     * replaces it. GetDirections and Grabar read its fields, so it must be set before an order is
     * saved.
     */
    public static Tarifa tarifaselect;
    public static Tarifa[] tarifas;
    /**
     * Service type of the order being followed, set by reload; "2" switches the driver marker to
     * the vehicle icon and "3" changes the status label.
     */
    public static String tiposervicio_id="";
    public static String nota="";
    //****vehiculos y comercios
    List<Marker> vehicles = new ArrayList<Marker>();
    /**
     * Driver phone taken from the last assigned or busy order status, dialled by onClickLlamar.
     */
    private String telefonoconductor;
    private static final int HEIGHT_PANEL=150;
    //*****

    public static SolicitarFragment newInstance(final Context context, final String latitude, final String longitude) {
        // Starts a fresh address list and resets the stored address count, then turns null
        // coordinates into 0.0. The origin comes from the position stored in UsuarioController and
        // is geocoded first so it lands at index 0; the destination follows at index 1. The
        // lookups run on a separate instance, but because direcciones is static the instance
        // returned below sees both entries. When both lookups succeed, getAddress also sets abrir
        // and calls showTarifas.
        direcciones=null;
        direcciones=new ArrayList<>();
        UsuarioController.setDirecciones(0);
        Double lat=0.0;
        Double lng=0.0;
        if(latitude!=null)
            lat=Double.parseDouble(latitude);
        if(longitude!=null)
            lng=Double.parseDouble(longitude);
        SolicitarFragment fragment=newInstance();
        //obtener la direccion de origen
        fragment.getAddress(context,UsuarioController.getLat(),UsuarioController.getLng(),0);
        //obtener la direccion de destino
        fragment.getAddress(context,lat,lng,1);
        return new SolicitarFragment();
    }
    /**
     * Empties the shared address list before creating the fragment, so the new screen starts
     * without a route.
     */
    public static SolicitarFragment newInstance() {
        direcciones=new ArrayList<>();
        return new SolicitarFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The panel starts hidden, with both driver sections gone. The slide listener maps panel
        // states to content: expanded shows the rate list, and collapsed shows the chosen rate's
        // summary and recomputes its price through set_tarifa. This is how a rate click or
        // onClickSeleccionar updates the estimate.
        super.onViewCreated(view, savedInstanceState);
        System.out.println("onViewCreated");
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        list.setLayoutManager(new LinearLayoutManager(mLayout.getContext()));
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        relativeNoasignado.setVisibility(View.GONE);
        relativeAsignado.setVisibility(View.GONE);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("ContentValues", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("ContentValues", "onPanelStateChanged " + newState);
                Log.i("ContentValues", "onPanelStateChanged state" + mLayout.getPanelState());

                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Expanded mode shows the full rate list and hides the single-rate summary.
                    layout_frameahora.setVisibility(View.VISIBLE);
                    relativetiposervicio.setVisibility(View.GONE);
                    System.out.println("SlidingUpPanelLayout tarifas "+tarifas);
                    list.setVisibility(View.VISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    relativetiposervicio.setVisibility(View.VISIBLE);
                    layout_frameahora.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    // tarifaselect may still be null here; set_tarifa then clears the icon, price
                    // and rate name.
                    set_tarifa(tarifaselect);
                }

            }
        });
    }

    //obtener la direccion de una coordenada y guardarla en la posicion indicada
    public String getAddress(Context context, Double latitude, Double longitude, int posicion){
        // Reverse-geocodes one point, stores it as a Direccion at posicion and returns the short
        // name. The street name is preferred, with the full first address line as the fallback
        // when the street is empty. An empty geocoder result, a missing list or an I/O error lands
        // in the catch, and the method returns whatever direccion held; the list is unchanged when
        // the failure comes before the add.
        String direccion="";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            direccion = addresses.get(0).getThoroughfare();
            String address = addresses.get(0).getAddressLine(0);
            // Replacement removes the entry at posicion and then appends the new one: with [A, B]
            // and posicion 1 the list becomes [A, C].
            if(direcciones!=null && direcciones.size()-1>=posicion)
                direcciones.remove(posicion);
            if(TextUtils.isEmpty(direccion))
                direccion=address;
            System.out.println("direcc:"+address);
            direcciones.add(new Direccion(direccion,address,latitude,longitude));
            System.out.println("direcc:"+direcciones.size());
            // The second stored address completes the route, and abrir makes showTarifas fetch
            // rates for it.
            if(direcciones!=null && direcciones.size()>=2){
                abrir=true;
                showTarifas();
            }
        } catch (NullPointerException | IndexOutOfBoundsException | IOException e) {
        }
        return direccion;
    }

    /**
     * Shows the chosen rate's icon, name and price estimate, or clears all three when there is no
     * rate or no route distance yet. The price is the start fee, plus kilometres times the per-km
     * cost, plus tiempo times the per-time cost. With arranque 5, distancia 3500, costodistancia 2
     * and tiempo 0 that is 5 + 3.5 × 2 = 12. When the rate's minimum distance is at or above the
     * route distance, costominimo replaces the result.
     */
    private void set_tarifa(Tarifa tarifa){
        if(tarifa!=null && distancia!=null){
            if(tarifa.icono!=null && !tarifa.icono.trim().isEmpty())
                imgIcono.setImageResource(getImageId(getContext(),tarifa.icono));
            costo=tarifa.arranque + (distancia / 1000) * tarifa.costodistancia + tiempo * tarifa.costotiempo;
            System.out.println("ParserTask costo"+costo);
            txtTarifa.setText(tarifa.ds);
            if(tarifa.distanciaminima>=distancia)
                costo=tarifa.costominimo;
            // Both branches round through redondear, which already depends on the currency's
            // fraction digits, and show only the integer part after the currency symbol.
            if(Constants.MONEY_FRACCIONDIG>0){
                costo=redondear(costo);
                txtcostoestimado.setText("APROX. "+Constants.MONEY_SIM+". "+Integer.toString((int)costo));
            }else{
                costo=redondear(costo);
                txtcostoestimado.setText("APROX. "+Constants.MONEY_SIM+". "+Integer.toString((int)costo));
            }
        }else{
            imgIcono.setImageResource(R.drawable.background_btn_gris);
            txtcostoestimado.setText("");
            txtTarifa.setText("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("onCreate");
        super.onCreate(savedInstanceState);
        // The fused provider client is created here so the my-location button handler can read the
        // last known location.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    //guardar orden
    @Override
    public void onClickGrabar(View view) {
        // Needs both addresses, and tarifaselect must already have been set by getTarifas. Service
        // type "3" first goes through ConfirmaOrdenActivity, and onActivityResult saves only when
        // the user accepts; other types are saved at once.
        if(direcciones==null || direcciones.size()<2)
            return;
        System.out.println("onClick grabar "+tarifaselect.tiposervicio_id );
        if(tarifaselect.tiposervicio_id.equals("3"))
            startActivityForResult(new Intent(getContext(), ConfirmaOrdenActivity.class),ACEPTA_ORDEN);
        else
            Grabar();
    }

    /**
     * Submits the order with the origin and destination names and coordinates, the address count,
     * rate id, note, distance and estimated cost. The button is disabled first so a second tap
     * cannot send another request while this one is pending; the exception and failure paths in
     * the callback turn it back on. A positive response is the new order id: the route is cleared,
     * the id is stored in UsuarioController, and reload switches the screen to order tracking.
     */
    public void Grabar() {
        btnGrabar.setEnabled(false);
        // discapacidad stays the empty literal, so the reference comparison below holds and null
        // is sent for it.
        String discapacidad = "";
        try {
            //verificar si se ha seleccionado dos direcciones
            if (direcciones != null && direcciones.size() >= 2) {
                showActivityIndicator();
                ServiceBuilder.ServicioOrdenes(getActivity()).servicioInsert(
                        UsuarioController.getId(),
                        "",
                        tarifaselect.id,
                        direcciones.get(0).dir1,
                        direcciones.get(1).dir1,
                        direcciones.size(),
                        discapacidad == "" ? null : discapacidad,
                        direcciones.get(0).getLat(),
                        direcciones.get(0).getLng(),
                        direcciones.get(1).getLat(),
                        direcciones.get(1).getLng(),
                        nota,
                        distancia,
                        costo
                ).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        hideActivityIndicator();
                        try {
                            String resp = response.body().string();
                            System.out.println("RESP: " + resp);
                            // The body is a bare number; negative values are error codes, and a
                            // body that does not parse lands in the generic catch.
                            long ordenservicio= Long.parseLong(resp);
                            // -1, -2 and -3 map to the alerts below; zero matches no branch and
                            // nothing further happens.
                            if(ordenservicio==-1)
                                showAlert("Usuario no está registrado",null);
                            else if(ordenservicio==-2)
                                showAlert("El usuario ya existe",null);
                            else if(ordenservicio==-3)
                                showAlert("Error al grabar",null);
                            else if(ordenservicio>0) {
                                //guardar la orden
                                direcciones = null;
                                // Clearing the shared list and the stored count stops showTarifas
                                // and the location receiver from treating the saved route as one
                                // still being requested.
                                direcciones = new ArrayList<>();
                                UsuarioController.setDirecciones(0);
                                UsuarioController.setOrden(ordenservicio);
                                reload();
                            }
                        } catch (IOException e) {
                            showAlert("Error, intente nuevamente",null);
                            btnGrabar.setEnabled(true);
                        }catch (Exception ex){
                            showAlert("Error, intente nuevamente",null);
                            btnGrabar.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideActivityIndicator();
                        t.printStackTrace();
                        showAlert("Error conectando al servidor. Intentalo de nuevo",null);
                        btnGrabar.setEnabled(true);
                    }
                });
            }
        }catch (Exception e){ }
    }

    @Override
    public void onClickCancelar(View view) {
        cancelar();
    }

    @Override
    public void onClickLlamar(View view) {
        // Asks for CALL_PHONE through the base fragment's helper, and only after it is granted
        // dials the phone number taken from the last assigned or busy order status.
        if (this instanceof BaseFragment) {
            pedirPermiso(android.Manifest.permission.CALL_PHONE, new BaseFragment.OnPermissionGranted() {
                @Override
                public void permissionGranted() {
                    startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:"+telefonoconductor)));
                }
            });
        }
    }

    @Override
    public void onClickChat(View view) {
        // Opens messaging with the driver id and photo stored by reload, and a name joined from
        // the first and last names shown in the panel.
        Intent intent = new Intent(getActivity(), Mensajeria.class);
        String nombreconductor=txtNameconductor.getText().toString()+" "+txtApellidoconductor.getText().toString();
        intent.putExtra("chat", new DatosUsuarioChat(UsuarioController.getIdconductor(),nombreconductor, UsuarioController.getFotoconductor()));
        getActivity().startActivity(intent);
    }


    /**
     * Only acts while an order is being followed. A positive server reply clears the route and
     * order id, returns the panel to its request layout and resets the map to the client marker;
     * negative codes show alerts and leave the order in place.
     */
    private void cancelar() {
        System.out.println("cancelar");
        if(UsuarioController.getOrden()>0){
            showActivityIndicator();
            ServiceBuilder.ServicioOrdenes(getActivity()).servicioCancelar(UsuarioController.getOrden()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideActivityIndicator();
                    try {
                        String resp = response.body().string();
                        System.out.println("RESP cancelar: " + resp);
                        // As with saving, negative numbers are error codes and only a positive
                        // reply confirms the cancellation.
                        long estado = Long.parseLong(resp);
                        if(estado==-1)
                            showAlert("Servicio no existe",null);
                        else if(estado==-2)
                            showAlert("El usuario ya existe",null);
                        else if(estado==-3)
                            showAlert("Error al grabar",null);
                        else if(estado>0) {
                            direcciones = null;
                            direcciones= new ArrayList<>();
                            UsuarioController.setOrden(0);
                            HabilitarPanel(false,"");
                            initMapa();
                        }
                    } catch (IOException | RuntimeException e) {
                        showToast("Error conectando al servidor");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideActivityIndicator();
                    t.printStackTrace();
                    showToast("Error conectando al servidor. Intentalo de nuevo");
                }
            });
        }
    }

    /**
     * Runs the order polling loop on the thread that created the fragment.
     */
    private Handler h = new Handler();
    int delay = 30000; //milliseconds
    /**
     * Each run reloads the order and re-posts itself 30 seconds later, so one call in onMapReady
     * starts a loop that lasts until onPause removes it or map is null when it fires.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
            if(map!=null){
                reload();
                h.postDelayed(runnable, delay);
            }
        }
    };

    /**
     * Adds a labelled marker: the text goes into custom_marker_layout, which is rendered to a
     * bitmap and used as the icon. Any failure, including a fragment with no activity, is only
     * printed and no marker is added.
     */
    private void setUpMap(final double latitude, final double longitude, final String texto) {
        try{
            if(map!=null){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_marker_layout, null);
                final TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                numTxt.setText(texto);
                final LatLng ubicacion = new LatLng(latitude, longitude);

                System.out.println("RESP setUpMap: " + latitude);
                System.out.println("RESP setUpMap: " + longitude);
                map.addMarker(new MarkerOptions()
                        .position(ubicacion)
                        .title("Title")
                        .snippet("Description")
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(createDrawableFromView(getActivity(), marker))));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Method used to pass a custom view and get a bitmap image eqivalent
    public Bitmap createDrawableFromView(final Context context, final View view) {

        // Renders a view that is not attached to any window into a bitmap: it gets wrap-content
        // params, is measured and laid out against the screen size read from the activity's
        // display metrics, and is drawn into an ARGB bitmap of its measured width and height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    //inicializar con ubicacion
    private void initMapa() {
        // Returns the map to the no-order view: all markers and lines go, the camera centres on
        // the stored client position at INI_ZOOM, and a fresh client marker is added and kept in
        // location, since clear removed the old one.
        if(map!=null){
            map.clear();
        }
        ubicacion = new LatLng(UsuarioController.getLat(), UsuarioController.getLng());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(), UsuarioController.getLng()), INI_ZOOM));
        location= map.addMarker(new MarkerOptions()
                .position(ubicacion)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_markercliente)));
    }

    /**
     * Keeps at most one driver marker: the previous one is removed before the new one is added
     * with the given icon resource. Calling it twice in a row, as the service type "2" paths do,
     * leaves only the second icon on the map.
     */
    private void setMarker(double lat,double lng,int res) {
        final LatLng ubicacion = new LatLng(lat, lng);
        if(locationConductor!=null)
            locationConductor.remove();
        locationConductor = map.addMarker(new MarkerOptions()
                .position(ubicacion)
                .draggable(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(res)));

    }
    /**
     * Adds the measured heights of the visible panel sections and halves the total once it passes
     * 200; with sections of 150 and 120 the total is 270 and the result 135. Heights are 0 before
     * the views have been measured.
     */
    private int getAltoDrawpanel(){
        int alto=0;
        if(relativeAsignado.getVisibility()== View.VISIBLE)
            alto+= relativeAsignado.getMeasuredHeight();
        if(relativeNoasignado.getVisibility()== View.VISIBLE)
            alto+=relativeNoasignado.getMeasuredHeight();
        if(relativegrabar.getVisibility()== View.VISIBLE)
            alto+=relativegrabar.getMeasuredHeight();

        if(alto>200){
           alto=alto/2;
        }
        return alto;
    }
    /**
     * true switches the panel to content mode: the title is set, the request layout is hidden and
     * the panel can be dragged. false restores the request layout, hides the panel if it is
     * showing, hides both driver sections and stops dragging.
     */
    private void HabilitarPanel(boolean habilita,String titulo){
        if(habilita){

            txtTitle.setText(titulo);

            System.out.println("panel 1:"+(getAltoDrawpanel()));
            System.out.println("panel 1:");
            layoutsolicita.setVisibility(View.GONE);
            mLayout.setTouchEnabled(true);

        }else{
            System.out.println("panel 0:");
            layoutsolicita.setVisibility(View.VISIBLE);
            txtTitle.setText(titulo);
            if(direcciones!=null) {
                int sz=direcciones.size();
            }
            if(mLayout.getPanelState()!= SlidingUpPanelLayout.PanelState.HIDDEN) {
                System.out.println("panel 01:");
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            relativeNoasignado.setVisibility(View.GONE);
            relativeAsignado.setVisibility(View.GONE);
            mLayout.setTouchEnabled(false);
        }
    }
    /**
     * Builds a directions URL for one leg and starts an asynchronous download; the line is drawn
     * later in GetDirections.onPostExecute, which also recomputes distancia and costo from that
     * leg.
     */
    private void ShowRuta(double lat1,double lng1,double lat2,double lng2){
        //crear ruta
        LatLng origen = new LatLng(lat1, lng1);
        LatLng destino = new LatLng(lat2, lng2);
        String url = getUrl(origen, destino);
        new GetDirections().execute(url);
    }
    /**
     * Fetches the stored stops of the current order and draws them leg by leg with a labelled
     * marker at each end. With stops A, B and C it starts ShowRuta for A to B and for B to C, and
     * adds markers at A, B, B and C. Because only one polyline is kept, the line left on screen
     * after all requests finish is the leg whose response came last.
     */
    private void LoadRuta() {
        if(UsuarioController.getOrden()>0) {
            ServiceBuilder.ServicioOrdenes(getActivity()).getRuta(UsuarioController.getId(), UsuarioController.getOrden(), "T").enqueue(new Callback<RespuestaDatosRuta>() {
                @Override
                public void onResponse(Call<RespuestaDatosRuta> call, Response<RespuestaDatosRuta> response) {
                    // A null body covers both an error status and an empty reply.
                    if (response.body() == null) {
                        showToast("Error conectando al servidor");
                        return;
                    }
                    // Index 0 only seeds anterior; each later point draws one leg from the point
                    // before it.
                    if (response.body().servicio.length > 0) {
                        DatosRuta anterior=response.body().servicio[0];
                        int i=1;
                        for (DatosRuta ruta : response.body().servicio) {
                            if(i>1) {
                                ShowRuta(anterior.latitud,anterior.longitud,ruta.latitud,ruta.longitud);
                                setUpMap(anterior.latitud, anterior.longitud,anterior.direccion);
                                setUpMap(ruta.latitud, ruta.longitud,ruta.direccion);
                                anterior=ruta;
                            }
                            i++;
                        }

                    }
                }

                @Override
                public void onFailure(Call<RespuestaDatosRuta> call, Throwable t) {
                    System.out.println("Error:" + t.getMessage());
                    showToast("Error conectando al servidor");
                }
            });
        }

    }
    /**
     * Walks the stops like LoadRuta, but the first stop is moved to the driver position stored by
     * reload, so the first leg runs from the driver to the second stop. The driver marker is
     * placed at the start of each leg and replaced each time, so after the loop it stands at the
     * start of the last leg; only leg ends get labelled markers.
     */
    private void LoadRutaOcupado() {
        if(UsuarioController.getOrden()>0) {
            ServiceBuilder.ServicioOrdenes(getActivity()).getRuta(UsuarioController.getId(), UsuarioController.getOrden(), "T").enqueue(new Callback<RespuestaDatosRuta>() {
                @Override
                public void onResponse(Call<RespuestaDatosRuta> call, Response<RespuestaDatosRuta> response) {
                    if (response.body() == null) {
                        showToast("Error conectando al servidor");
                        return;
                    }
                    if (response.body().servicio.length > 0) {
                        DatosRuta anterior=response.body().servicio[0];
                        anterior.latitud= UsuarioController.getLatConductor();
                        anterior.longitud= UsuarioController.getLngConductor();

                        System.out.println("ocupado punto1 lat:"+anterior.latitud);
                        System.out.println("ocupado punto1 lng:"+anterior.longitud);
                        int i=1;
                        for (DatosRuta ruta : response.body().servicio) {
                            if(i>1) {
                                ShowRuta(anterior.latitud,anterior.longitud,ruta.latitud,ruta.longitud);
                                setMarker(anterior.latitud, anterior.longitud,R.drawable.delivery);
                                // Service type "2" swaps the delivery icon just placed for the
                                // vehicle icon.
                                if(tiposervicio_id.equals("2")){
                                    setMarker(anterior.latitud, anterior.longitud,R.drawable.ic_vehiculo);
                                }
                                setUpMap(ruta.latitud, ruta.longitud,ruta.direccion);
                                anterior=ruta;
                            }
                            i++;
                        }

                    }
                }

                @Override
                public void onFailure(Call<RespuestaDatosRuta> call, Throwable t) {
                    System.out.println("Error:" + t.getMessage());
                    showToast("Error conectando al servidor");
                }
            });
        }

    }

    /**
     * Resets abrir first, so later showTarifas calls only expand the panel until a new address
     * pair sets it again. Rates are requested for the origin coordinates. A null body, an empty
     * array or any thrown exception, such as an empty address list, leaves the panel as it was.
     */
    private void getTarifas(){
        try{
            System.out.println("tarifas");
            abrir=false;
            ServiceBuilder.ServicioCuenta(getActivity())
                    .getTarifas(0,direcciones.get(0).getLat(),direcciones.get(0).getLng())
                    .enqueue(new Callback<RespuestaTarifas>() {
                        @Override
                        public void onResponse(Call<RespuestaTarifas> call, Response<RespuestaTarifas> response) {
                            if (response.body() == null)
                                return;
                            list.setLayoutManager(new LinearLayoutManager(mLayout.getContext()));
                            System.out.println("Mainactivity tarifas "+response.body().tarifas);
                            final Tarifa [] tar=response.body().tarifas;
                            if(tar!=null){
                                System.out.println("Mainactivity tarifas "+tar.length);
                                if(tar.length>0) {
                                    // The first rate becomes the default until the user picks
                                    // another one.
                                    tarifaselect=tar[0];

                                    txtTarifa.setText(tar[0].ds);
                                    if(tarifaselect.icono!=null && !tarifaselect.icono.trim().isEmpty())
                                    {

                                        imgIcono.setImageResource(getImageId(getContext(),tarifaselect.icono));
                                    }
                                    relativetiposervicio.setVisibility(View.VISIBLE);
                                    relativegrabar.setVisibility(View.VISIBLE);
                                    relativeNoasignado.setVisibility(View.GONE);
                                    relativeAsignado.setVisibility(View.GONE);
                                    HabilitarPanel(true,"");
                                    layoutsolicita.setVisibility(View.VISIBLE);
                                    System.out.println("getTarifas ENTRO");
                                    // The click stores the chosen rate and collapses the panel;
                                    // the collapse fires the slide listener, which shows that rate
                                    // and its price.
                                    mAdapter=new ListTiposerviciosRecyclerViewAdapter(getContext(),Arrays.asList(tar),SolicitarFragment.this,new ListTiposerviciosRecyclerViewAdapter.MyOnClickListener() {
                                        @Override
                                        public void btnselecc(View v, int position, Tarifa tarifa) {
                                            System.out.println("getTarifas Aqui "+tarifa);
                                            tarifaselect=tarifa;
                                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        }
                                    });
                                    list.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                    // An anchor point of 1 puts the anchor at the fully expanded
                                    // position.
                                    mLayout.setAnchorPoint(1f);
                                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RespuestaTarifas> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }catch (Exception ex){

        }
    }

    @Override
    public void onCameraIdle() {
        System.out.println("onCameraIdle"+map.getCameraPosition().target.latitude+","+UsuarioController.getLng());
    }

    /**
     * Clearing movelocation lets location broadcasts recenter the map again. The address fragment
     * replaces this one in the content container and is added to the back stack, so Back returns
     * here.
     */
    @Override
    public void onClickSolicitarDirecciones(View view) {
        movelocation=false;
        SolicitarAddDireccionFragment fragment=new SolicitarAddDireccionFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment)
                .addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds a directions request with origin and destination as comma-separated
     * latitude,longitude and JSON output. The base URL can be overridden through the
     * akua.directions system property and otherwise is the public Google Maps Directions endpoint.
     */
    private String getUrl(LatLng origin, LatLng dest) {

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = System.getProperty("akua.directions", "https://maps.googleapis.com/maps/api/directions/") + output + "?" + parameters + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        return url;
    }

    /**
     * Downloads and parses one directions response off the main thread, then draws the route and
     * moves the camera. It writes the shared distancia and costo fields from the background
     * thread, and the slide listener and Grabar read them later.
     */
    private class GetDirections extends AsyncTask<String, Void, List<List<HashMap<String, String>>> > {
        @Override
        protected List<List<HashMap<String, String>>>  doInBackground(String... url) {
            // data stays empty when the download fails; the JSON constructor then throws and
            // routes stays null.
            String data = "";
            try {
                HttpURLConnection urlConnection = null;
                InputStream iStream = null;
                try {
                    URL urls = new URL(url[0]);
                    System.out.println("ruta "+urls.toString());
                    urlConnection = (HttpURLConnection) urls.openConnection();
                    urlConnection.connect();
                    iStream = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                    StringBuffer sb  = new StringBuffer();
                    String line = "";
                    while( ( line = br.readLine())  != null){
                        sb.append(line);
                    }
                    data = sb.toString();
                    Log.d("downloadUrl",data.toString());
                    br.close();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                } finally {
                    // The stream and the connection are released in finally even when reading
                    // failed.
                    if (iStream != null)
                        iStream.close();
                    urlConnection.disconnect();
                }
                Log.d("Background Task data", data.toString());
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(data);
                DataParser parser = new DataParser();
                routes = parser.parse(jObject);
                // Distance is taken from the first leg of the first route; the Directions service
                // reports it in metres, which the price formula divides by 1000.
                JSONArray routesArray = jObject.getJSONArray("routes");
                JSONObject firstRoute = routesArray.getJSONObject(0);
                JSONObject legsObject=firstRoute.getJSONArray("legs").getJSONObject(0);
                final JSONObject distanceOb=legsObject.getJSONObject("distance");
                distancia=distanceOb.getDouble("value");
                System.out.println("ParserTask distancia"+distancia);
                // When tarifaselect is null this line throws; routes is already set, so the line
                // is still drawn, but costo keeps its old value.
                System.out.println("ParserTask tarifa minima"+tarifaselect.costominimo);
                System.out.println("ParserTask distancia minima"+tarifaselect.distanciaminima);
                costo=tarifaselect.arranque + (distancia / 1000) * tarifaselect.costodistancia + tiempo * tarifaselect.costotiempo;
                if (tarifaselect.distanciaminima >= distancia) {
                    costo = tarifaselect.costominimo;
                }
                costo = redondear(costo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * With no order yet, the panel is collapsed, which makes the slide listener show the new
         * estimate. The first decoded path becomes the polyline, and its points set the route
         * bounds and the first and last positions. A null result reaches the outer catch and is
         * only logged; an empty result shows the no-route toast.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            try {
                // The adapter is refreshed so the rate rows can reflect the new route.
                if(mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
                if(UsuarioController.getOrden()==0){
                    System.out.println("geturl postexecute collapsed");
                    mLayout.setAnchorPoint(1f);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                ArrayList points = null;
                PolylineOptions lineOptions = null;
                //buscar la boundary
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                if (result.size() > 0) {
                    points = new ArrayList();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(0);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        // Each point is a map with string lat and lng entries, as built by
                        // DataParser.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                        builder.include(position);
                        if(j==0)
                            first_position_latlng=position;
                        last_position_latlng=position;
                    }

                    try{
                        lineOptions.addAll(points);
                        lineOptions.width(12);
                        lineOptions.color(ResourcesCompat.getColor(getResources(), R.color.azulMuyClaro, null));
                    }catch (Exception ex){
                        Log.d("Exception onPostExecute", ex.toString());
                    }
                }
                //draw path
                if (lineOptions != null) {
                    if(polyline!=null)
                        polyline.remove();
                    polyline = map.addPolyline(lineOptions);

                    // Fits the camera to the two route ends inside an area ancho wide and 800
                    // high, after a bottom map padding of 350 leaves room for the panel. The last
                    // argument of newLatLngBounds is padding, so VIEW_ZOOM gives a 14-pixel
                    // margin. The zoom is then saved for the next fit.
                    if(primeravez_zoom) {
                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                        builder2.include(first_position_latlng);
                        builder2.include(last_position_latlng);
                        LatLngBounds bounds2 = builder2.build();
                        //calcular ancho alto
                        framecontent.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        int alto=framecontent.getHeight();
                        // ancho is the content frame width less 10 pixels.
                        int ancho=framecontent.getWidth()-10;
                        System.out.println("geturl postexecute alto"+alto);
                        System.out.println("geturl postexecute ancho"+ancho);
                        layoutdrag.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        int altoslide=layoutdrag.getHeight();
                        int altopedir=layoutsolicita.getHeight();
                        System.out.println("geturl postexecute altoslide"+altoslide);
                        System.out.println("geturl postexecute altopedir"+altopedir);

                        //***limites de la camara
                        map.setPadding(0,0,0,350);

                        CameraUpdate update=CameraUpdateFactory.newLatLngBounds(bounds2,ancho,800,VIEW_ZOOM);
                        map.animateCamera(update);


                        float zoom=map.getCameraPosition().zoom;
                        //guardando el zoom
                        UsuarioController.setZoom(map.getCameraPosition().zoom);
                        System.out.println("geturl postexecute"+zoom);
                    }
                    else{

                        // Here the saved zoom is passed as integer padding to the bounds fit, and
                        // the second call centres on the bounds' centre at the saved zoom level.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int)UsuarioController.getZoom()));
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(),(UsuarioController.getZoom())));
                    }

                }else{
                    showToast("No se ha encontrado una ruta a tu destino");
                }
            }catch(Exception ex){
                Log.d("Exception onPostExecute", ex.toString());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Once the map exists, it starts the 30-second order poll, the vehicle Timer and the shop
        // markers, then centres on the stored client position and saves INI_ZOOM as the zoom. With
        // a route pending it marks both addresses; with neither a route nor an order it adds the
        // client marker and wires the camera, my-location and permission handling. When an order
        // exists, the first poll run draws it instead.
        super.onMapReady(googleMap);

        try{
            if(map!=null) {
                // run is called directly, so reload happens now and the next run is posted 30
                // seconds later.
                runnable.run();
                simulation_vehicles();
                show_comercios();
                ubicacion = new LatLng(UsuarioController.getLat(), UsuarioController.getLng());
                System.out.println("position gps map" + UsuarioController.getLat() + " " + UsuarioController.getLng());
                UsuarioController.setZoom(INI_ZOOM);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(), UsuarioController.getLng()), INI_ZOOM));
                if(direcciones!=null && direcciones.size()>=2){
                    //activa el punto inicial y final
                    setUpMap(direcciones.get(0).getLat(), direcciones.get(0).getLng(),direcciones.get(0).dir1);
                    setUpMap(direcciones.get(1).getLat(), direcciones.get(1).getLng(),direcciones.get(1).dir1);

                }else if(UsuarioController.getOrden()<=0){
                    //solo activa el punto del cliente
                    System.out.println("position gps orden" + UsuarioController.getOrden());

                    location = map.addMarker(new MarkerOptions()
                            .position(ubicacion)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_markercliente)));

                    map.setOnCameraIdleListener(this);
                    // Without location permission this throws SecurityException; the request
                    // below then asks for it.
                    try {
                        map.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                    }
                    map.setOnMyLocationButtonClickListener(new ButtonClickListener());
                    map.setOnCameraMoveListener(new moveCamara());

                    // Permission is checked before updateLocationUI so the flag it reads is
                    // current.
                    getLocationPermission();
                    updateLocationUI();

                }

            }
            scheduleAlarm();
        }catch (SecurityException e){
        }

    }
    //rastreo ubicacion de vehiculos REFRESH
    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume and stops the order poll.
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        //rastreo vehiculo
        h.removeCallbacks(runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("onStop");
        // The next onStart makes the map ready again, and onMapReady schedules a new task.
        if (mTimerTask != null)
            mTimerTask.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this cancel the Timer accepts no more tasks.
        t.cancel();
    }

    @Override
    public void onResume() {
        // getCountry runs first so the currency symbol and fraction digits are set before
        // showTarifas can show a price.
        super.onResume();
        getCountry(UsuarioController.getLat(),UsuarioController.getLng());
        // Hides the soft keyboard for this fragment's window.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        System.out.println("SolicitarFragment onResume"+UsuarioController.getOrden());
        //rastreo ubicacion
        if(dialog != null){
            dialog.dismiss();
        }
        if(!UsuarioController.getGpsEnabled()) {
            dialog = DialogGPS.getInstance();
            dialog.show(getFragmentManager(), "Dialog");
        }
        // The location receiver is registered here and unregistered in onPause, so the two calls
        // stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ReportLocationService.BROADCAST_ACTION);
        getActivity().registerReceiver(receiver,intentFilter);
        showTarifas();
        UsuarioController.getOrden();
    }
    /**
     * Works only while no order exists and both addresses are set. It stores the address count,
     * shows the destination name and starts the directions download from origin to destination.
     * The first call after a new address pair fetches rates, because abrir is true; later calls
     * just expand the panel.
     */
    public void showTarifas(){
        //tarifas
        if(UsuarioController.getOrden()<=0 && direcciones != null && direcciones.size()>=2) {

            System.out.println("showTarifas:" + direcciones.size());
            txtdestino.setText(direcciones.get(1).dir1);
            UsuarioController.setDirecciones(direcciones.size());
            LatLng destino = new LatLng(direcciones.get(1).getLat(), direcciones.get(1).getLng());
            LatLng origen = new LatLng(direcciones.get(0).getLat(), direcciones.get(0).getLng());
            String url = getUrl(origen, destino);
            new GetDirections().execute(url);

            if(abrir){
                //mostrar las tarifas
                getTarifas();
            }else {

                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    @TargetApi(21)
    public static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return  Bitmap.createScaledBitmap(bitmap, 90, 90, false);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showAlert("Error al cargar el mapa. Por favor intentelo más tarde.",null);
    }
    /**
     * Writes the client position into UsuarioController, where initMapa, onMapReady and the
     * receiver read it.
     */
    private void setUbicacion(double lat,double lng){
        UsuarioController.setLat(lat);
        UsuarioController.setLng(lng);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        System.out.println("solicitar onConnected "+UsuarioController.getLat()+","+UsuarioController.getLng());
    }
    /**
     * Prompts the user for permission to use the device location.
     */
    private void getLocationPermission() {
        // Sets the flag only when the permission is already held; otherwise it asks through the
        // activity with PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, and the flag stays false here.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

    }
    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // Turns the my-location layer and button on when the flag is set. Otherwise it turns them
        // off, drops the last known location and asks for permission again. A SecurityException
        // from the layer call is logged.
        if (map == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }
    /**
     * Refreshes the followed order and switches the screen state by its status code. The map is
     * cleared first, so every branch redraws its own markers and route. Without an order, the
     * panel is hidden only when no address pair is pending, so a route being priced keeps its
     * view.
     */
    private void reload(){
        System.out.println("orden:"+UsuarioController.getOrden());
        System.out.println("orden: id usuario"+UsuarioController.getId());
        if(UsuarioController.getOrden()>0){
            if(map!=null)
                map.clear();

            ServiceBuilder.ServicioOrdenes(getActivity()).getServicio(UsuarioController.getId(),UsuarioController.getOrden()).enqueue(new Callback<RespuestaDatosOrden>() {
                @Override
                public void onResponse(Call<RespuestaDatosOrden> call, Response<RespuestaDatosOrden> response) {
                    if (response.body() == null) {
                        showToast("Error conectando al servidor");
                        return;
                    }
                    DatosOrden [] orden=response.body().servicio;
                    if(orden.length>0){
                        // Only the first entry of the response array is read.
                        String cod= orden[0].codstserv;//codigo estado servicio
                        System.out.println("estado "+cod);
                        //actualizar el estado
                        tiposervicio_id=orden[0].tiposervicio_id;
                        relativeNoasignado.setVisibility(View.VISIBLE);
                        relativegrabar.setVisibility(View.GONE);
                        // The server cancelled the order: same reset as a local cancel, and when
                        // more than one back stack entry exists the activity's Back handling runs
                        // once.
                        if(cod.equals(Constants.CANCELADO)){
                            direcciones=null;
                            direcciones= new ArrayList<>();
                            UsuarioController.setOrden(0);
                            HabilitarPanel(false,"");
                            initMapa();
                            if (getFragmentManager().getBackStackEntryCount() > 1) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception ex) {
                                    Log.d("Exception", ex.toString());
                                }
                            }


                        }
                        else if(cod.equals(Constants.TIMEOUT)){
                            // No driver was found: the stops are redrawn, and the panel is
                            // expanded with the message and held in place by turning touch off.
                            LoadRuta();
                            relativeNoasignado.setVisibility(View.VISIBLE);
                            relativeAsignado.setVisibility(View.GONE);
                            HabilitarPanel(true,"No hay vehículos disponibles. Vuelva a intentar más tarde");
                            mLayout.setAnchorPoint(1f);
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            mLayout.setTouchEnabled(false);

                        }
                        else if(cod.equals(Constants.BUSCANDO) || cod.equals(Constants.CONSULTANDO)){
                            // While a driver is searched for, the stops are drawn and the panel
                            // shows the searching title without driver data.
                            relativeNoasignado.setVisibility(View.VISIBLE);
                            //ocultar los datos del conductor
                            relativeAsignado.setVisibility(View.GONE);
                            LoadRuta();
                            HabilitarPanel(true,"Buscando....");
                            mLayout.setAnchorPoint(1f);
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            mLayout.setTouchEnabled(false);

                        }
                        else if(cod.equals(Constants.ASIGNADO) || cod.equals(Constants.ENPUERTA)){
                            // Driver data is stored for calls and chat and shown in the panel. The
                            // map gets the line between client and driver, a waiting marker at the
                            // client, and the driver marker.
                            UsuarioController.setIdconductor(orden[0].idconductor);
                            UsuarioController.setFotoconductor(orden[0].fotoconductor);
                            telefonoconductor =orden[0].telefonoconductor;
                            relativeNoasignado.setVisibility(View.GONE);
                            relativeAsignado.setVisibility(View.VISIBLE);
                            //seteando los datos del conductor
                            txtNameconductor.setText(orden[0].nombreconductor);
                            txtApellidoconductor.setText(orden[0].apellidoconductor);
                            txtPuntaje.setText(orden[0].puntajeconductor);
                            // The photo is loaded only when a URL is given; otherwise the previous
                            // image stays.
                            if(orden[0].fotoconductor!=null && !orden[0].fotoconductor.isEmpty())
                                Picasso.with(getActivity())
                                        .load(orden[0].fotoconductor)
                                        .into(imgProfile);

                            txtMarca.setText(orden[0].marca);
                            txtModelo.setText(orden[0].modelo);
                            txtPlaca.setText(orden[0].matricula);

                            txtestado.setText("Viajando con:");
                            if(tiposervicio_id.equals("3"))
                                txtestado.setText("Gestionando con:");
                            //si es conductor asignado visualizar la ruta de donde ha cogido el auto
                            ShowRuta(orden[0].latitudcliente
                                    ,orden[0].longitudcliente,orden[0].latitudconductor
                                    ,orden[0].longitudconductor);
                            setUpMap(orden[0].latitudcliente, orden[0].longitudcliente,"Espera aquí");
                            setMarker(orden[0].latitudconductor, orden[0].longitudconductor,R.drawable.delivery);
                            if(tiposervicio_id.equals("2")){
                                setMarker(orden[0].latitudconductor, orden[0].longitudconductor,R.drawable.ic_vehiculo);
                            }

                            HabilitarPanel(true,"");
                            mLayout.setAnchorPoint(1f);
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            mLayout.setTouchEnabled(false);
                        }
                        else if(cod.equals(Constants.OCUPADO)){
                            // Trip in progress: the cancel button is hidden and the driver
                            // position is saved for LoadRutaOcupado, which draws from the driver
                            // to the remaining stops.
                            System.out.println("Ocupado");
                            txtestado.setText("Viajando con:");
                            if(tiposervicio_id.equals("3"))
                                txtestado.setText("Gestionando con:");
                            UsuarioController.setIdconductor(orden[0].idconductor);
                            UsuarioController.setFotoconductor(orden[0].fotoconductor);
                            telefonoconductor=orden[0].telefonoconductor;
                            relativeNoasignado.setVisibility(View.GONE);
                            relativeAsignado.setVisibility(View.VISIBLE);
                            btn_CancelarAsig.setVisibility(View.GONE);
                            //seteando los datos del conductor
                            txtNameconductor.setText(orden[0].nombreconductor);
                            txtApellidoconductor.setText(orden[0].apellidoconductor);
                            txtPuntaje.setText(orden[0].puntajeconductor);
                            if(orden[0].fotoconductor!=null && !orden[0].fotoconductor.isEmpty()){
                                Picasso.with(getActivity())
                                        .load(orden[0].fotoconductor)
                                        .into(imgProfile);

                            }
                            txtMarca.setText(orden[0].marca);
                            txtModelo.setText(orden[0].modelo);
                            txtPlaca.setText(orden[0].matricula);
                            UsuarioController.setLngConductor(orden[0].longitudconductor);
                            UsuarioController.setLatConductor(orden[0].latitudconductor);
                            LoadRutaOcupado();
                            HabilitarPanel(true,"");
                            mLayout.setAnchorPoint(1f);
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            mLayout.setTouchEnabled(false);
                        }
                        else if(cod.equals(Constants.FINALIZADO)){
                            // Opens the finish screen with the order id and the amount prefixed by
                            // the currency symbol, then clears the route and order so the next
                            // poll does nothing.
                            System.out.println("finalizado orden:"+UsuarioController.getOrden());
                            UsuarioController.setIdconductor(orden[0].idconductor);
                            if(UsuarioController.getOrden()>0){
                                Intent intent=new Intent(getActivity(), FinalizarOrdenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("orden",UsuarioController.getOrden());
                                intent.putExtra("monto",Constants.MONEY_SIM + ". " +orden[0].importe);
                                startActivity(intent);
                            }
                            direcciones=null;
                            direcciones= new ArrayList<>();
                            UsuarioController.setOrden(0);
                            HabilitarPanel(false,"");
                            initMapa();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RespuestaDatosOrden> call, Throwable t) {
                    System.out.println("Error:"+t.getMessage());
                    showToast("Error conectando al servidor");

                }
            });
        }
        else{
            //si va a pedir la orden que no cierre el mapa
            if(direcciones==null || direcciones.size()<2)
                HabilitarPanel(false,"");
        }

    }
    //****RECEIVE UBICACION
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Handles position broadcasts from ReportLocationService. The GPS dialog is replaced on
        // each broadcast and shown only while GPS is off. With GPS on, no order and no route, the
        // client marker is redrawn at the stored position and the camera follows at the saved
        // zoom, unless the user has moved the camera since the address screen was last opened.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(dialog != null) {
                dialog.dismiss();
            }
            if (!UsuarioController.getGpsEnabled()) {
                dialog = DialogGPS.getInstance();
                dialog.show(getFragmentManager(), "Dialog");
            } else {
                if ((direcciones == null || direcciones.size() < 2) && UsuarioController.getOrden()<=0) {
                    ubicacion = new LatLng(UsuarioController.getLat(), UsuarioController.getLng());
                    System.out.println("position gps orden BroadcastReceiver" + UsuarioController.getOrden());
                    System.out.println("position gps movelocation " +movelocation);
                    if(!movelocation && map != null){
                        //removiendo la ubicacion actual
                        if(location !=null)
                            location .remove();
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(), UsuarioController.getLng()), UsuarioController.getZoom()));
                        location = map.addMarker(new MarkerOptions()
                                .position(ubicacion)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_markercliente)));
                    }
                }
            }
        }
    };

    /**
     * Replaces the default my-location behaviour, and returning true marks the click as handled.
     * With permission it reads the fused provider's last location: a location recentres the map at
     * DEFAULT_ZOOM, redraws the client marker and stores the position; a null location changes
     * nothing; a failed task moves to the fallback location and disables the button.
     */
    public class ButtonClickListener
            implements GoogleMap.OnMyLocationButtonClickListener {
        @Override
        public boolean onMyLocationButtonClick() {
            try {
                if (mLocationPermissionGranted) {

                    Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                    locationResult.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful()) {
                                mLastKnownLocation = task.getResult();
                                if (mLastKnownLocation != null) {
                                    ubicacion = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
                                    if(location !=null)
                                        location .remove();
                                    location= map.addMarker(new MarkerOptions()
                                            .position(ubicacion)
                                            .icon(BitmapDescriptorFactory
                                                    .fromResource(R.drawable.ic_markercliente)));
                                    setUbicacion(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                }
                            } else {
                                map.moveCamera(CameraUpdateFactory
                                        .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                                map.getUiSettings().setMyLocationButtonEnabled(false);
                            }
                        }
                    });


                }
            } catch (SecurityException e) {
                Log.e("Exception: %s", e.getMessage());
            }
            return true;
        }
    }
    //***** aceptacion ordenes
    @Override
    public void onSelectItem(Tarifa item) {

    }

    /**
     * Collapsing fires the slide listener, which shows the chosen rate and its price.
     */
    @Override
    public void onClickSeleccionar(View view) {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Saves only when the confirmation activity finished with RESULT_OK and its ACEPTA extra
        // is OK; any other result leaves the order unsent.
        if(requestCode==ACEPTA_ORDEN) {
            if (resultCode == Activity.RESULT_OK) {
                String opt=data.getStringExtra("ACEPTA");
                if(opt.equals("OK"))
                    Grabar();
            }
        }
    }
    /**
     * When the local currency has no fraction digits, the amount is rounded to the nearest
     * hundred: 1234 becomes 12.34, rounds to 12 and returns 1200, while 1250 gives 12.5 and
     * returns 1300. Otherwise the fraction is dropped, so 12.79 becomes 12. The float cast keeps
     * about seven significant digits.
     */
    public static double redondear(double amount) {
        double amt=0;
        System.out.println("costo"+Integer.toString((int)amount));
        if(Constants.MONEY_FRACCIONDIG==0){
            float hundreds = ((float) amount)/100;
            System.out.println("costo" + Integer.toString((int) hundreds));
            int roundedHundreds = Math.round(hundreds);
            amt = roundedHundreds * 100;
        }
        else{
            float amountFloat = ((float) amount);
            System.out.println("costo"+Integer.toString((int)amountFloat));
            amt=(int)amountFloat;
        }
        return  amt;
    }

    //***vehiculos
    public void simulation_vehicles(){
        // Schedules the vehicle refresh at once and then every 10 seconds on the fragment's Timer.
        // Each tick removes the previous vehicle markers, and only when there is no order and no
        // address asks for vehicle positions. Car icons are used for service type 2 and delivery
        // icons for every other type.
        try {
            mTimerTask =new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so the map and network work is
                    // posted to handler.
                    handler.post(new Runnable() {
                        public void run() {
                            //show vehiculos
                            try {
                                remove_vehicles();
                                //si no hay orden ni direccion
                                if(UsuarioController.getOrden()==0 && (direcciones==null || direcciones.size()<=0)){
                                    ServiceBuilder.ServicioUbicacion(getContext()).getPosicionVehicles().enqueue(new Callback<RespuestaUbicacion>() {
                                        @Override
                                        public void onResponse(Call<RespuestaUbicacion> call, Response<RespuestaUbicacion> response) {
                                            if (response.body() != null && response.body().posicion.length > 0) {

                                                for(Ubicacion x: response.body().posicion){

                                                    System.out.println("ubicacion "+x.latitud);
                                                    if(map!=null){
                                                        final LatLng ubicacion = new LatLng(x.latitud, x.longitud);
                                                        Marker marker=map.addMarker(new MarkerOptions()
                                                                .position(ubicacion)
                                                                .draggable(true));
                                                        if(x.tiposervicio_id==2)
                                                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));
                                                        else
                                                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_delivery));
                                                        // Tracking each marker lets remove_vehicles take it
                                                        // off on the next tick.
                                                        vehicles.add(marker);

                                                    }

                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<RespuestaUbicacion> call, Throwable t) {

                                        }
                                    });
                                }
                            }catch (Exception ex){
                                Log.d("Exception", ex.toString());
                            }
                        }
                    });
                }
            };
            // Delay 0 and a period of 10000 ms; on a Timer already cancelled in onDestroy this
            // throws, and the catch logs it.
            t.schedule(mTimerTask, 0, 10000);

        } catch (Exception e) {
            Log.d("Deb",""+ e.getMessage());
        }

    }

    /**
     * Removes every tracked vehicle marker from the map and empties the list, so the next response
     * starts from none.
     */
    private void remove_vehicles(){
        if(vehicles!=null){
            System.out.println("remove_vehicles");
            for(Marker m :vehicles){
                m.remove();
            }
            vehicles.clear();
        }
    }


    /**
     * Returns subcadena when cadena contains it and an empty string otherwise, including for a
     * null cadena: ("abc", "b") gives "b" and ("abc", "x") gives "".
     */
    private String getString(String cadena,String subcadena){
        String salida="";
        try {
            if (cadena != null) {
                if (cadena.contains(subcadena)) {
                    System.out.println("getCity cadena" + cadena);
                    System.out.println("getCity subcadena" + subcadena);
                    try {
                        System.out.println("getCity " + subcadena);
                        salida = subcadena;
                    } catch (Exception ex) {
                        salida = subcadena;
                    }
                }
            }
        }catch (Exception ex){}
        return salida;
    }
    public static void displayCurrencyInfoForLocale(Locale locale) {
        // Sets the global currency symbol and fraction digits from the locale's country.
        // Currency.getInstance throws IllegalArgumentException for a country it does not support,
        // which leaves both values as they were.
        System.out.println("Locale: " + locale.getDisplayName());
        Currency currency = Currency.getInstance(locale);
        Constants.MONEY_SIM=currency.getSymbol(locale);
        Constants.MONEY_FRACCIONDIG=currency.getDefaultFractionDigits();
        System.out.println("Default Fraction Digits: " + currency.getDefaultFractionDigits());
        System.out.println();
    }
    private void getCountry(Double lat,Double lng){
        // Reverse-geocodes the stored client position to a country code, keeps the code globally
        // and derives the currency from a Spanish-language locale for that country. A missing
        // result or any thrown exception keeps the previous code and currency values.
        try {
            String city="";
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getContext(), Locale.getDefault());
            addresses = geocoder.getFromLocation(lat, lng, 1);
            String location = addresses.get(0).getAddressLine(0);
            city = addresses.get(0).getSubAdminArea();
            Constants.COUNTRY_CODE=addresses.get(0).getCountryCode();
            displayCurrencyInfoForLocale(new Locale("ES",Constants.COUNTRY_CODE));
            System.out.println("getCountry: " + Constants.COUNTRY_CODE);
        }catch (Exception ex){

        }
    }
    /**
     * comercios
     */
    public void show_comercios(){
        // Adds one fixed marker per shop returned by the service, each with an icon rendered by
        // createCustomMarker. These markers are not tracked, so the next map.clear in reload or
        // initMapa removes them.
        try {
            ServiceBuilder.ServicioUbicacion(getContext()).getComercios().enqueue(new Callback<RespuestaUbimarker>() {
                @Override
                public void onResponse(Call<RespuestaUbimarker> call, Response<RespuestaUbimarker> response) {
                    if (response.body() == null)
                        return;
                    for(Ubimarker x: response.body().posicion){
                        if(map!=null){
                            final LatLng ubicacion = new LatLng(x.latitud, x.longitud);
                            ImageView imv=new ImageView(getContext());
                            map.addMarker(new MarkerOptions()
                                    .position(ubicacion)
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(),x.icono))));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RespuestaUbimarker> call, Throwable t) {

                }
            });
        }catch (Exception ex){
            Log.d("Exception", ex.toString());
        }
    }
    public static Bitmap createCustomMarker(Context context, String icono) {
        // Renders the shop icon named by icono into custom_marker_comerce, 52 pixels wide, and
        // returns it as a bitmap. The context must be an Activity, because its window manager
        // supplies the display metrics; any other context throws ClassCastException.
        System.out.println("createCustomMarker icono"+icono);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.custom_marker_comerce, null);
        ImageView markerImage = (ImageView) marker.findViewById(R.id.imgmarker);
        markerImage.setImageResource(getImageId(context,icono));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);

        return bitmap;
    }
    public static int getImageId(Context context, String imageName) {
        // Resolves a drawable by name in this app's package; Resources.getIdentifier returns 0
        // when no such drawable exists.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
    // ALARM
    public void scheduleAlarm() {
    }

    ///MOVER LA CAMARA PARA OBTENER LA DIRECCION SELECCIONADA
    public class moveCamara implements GoogleMap.OnCameraMoveListener {

        @Override
        public void onCameraMove() {
            // Runs on every camera movement. While no order exists, the client marker follows the
            // camera centre and that centre is stored as the client position, so panning picks the
            // pickup point. It also marks the camera as moved, saves the zoom, and sets
            // primeravez_zoom so the next route result refits the camera only while both addresses
            // exist.
            movelocation=true;

            if (UsuarioController.getOrden()<=0) {
                LatLng ubicacion=new LatLng(map.getCameraPosition().target.latitude,map.getCameraPosition().target.longitude);
                setUbicacion(ubicacion.latitude,ubicacion.longitude);
                if (location == null) {
                    location = map.addMarker(new MarkerOptions()
                            .position(ubicacion)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_markercliente)));
                }
                else {
                    System.out.println("onCameraMove" + ubicacion);
                    location.setPosition(ubicacion);
                }
            }

            System.out.println("onCameraMove "+map.getCameraPosition().zoom);
            // The saved zoom is reused by location broadcasts and by the next route fit.
            UsuarioController.setZoom(map.getCameraPosition().zoom);

            if(direcciones != null && direcciones.size()>=2){
                primeravez_zoom=true;
                System.out.println("onCameraMove entro");
            }
            else
                primeravez_zoom=false;

            System.out.println("onCameraMove2 "+UsuarioController.getZoom());
        }
    }

    //MOVIENDO EL MARKER
    public class moveMarker implements  GoogleMap.OnMarkerDragListener  {

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Stores a dragged marker's position at drag start and again at drag end; at the end a
            // new client marker is added there and becomes the tracked one.
            System.out.println("moveMarker "+UsuarioController.getLat()+","+UsuarioController.getLng());
            LatLng ubicacion=marker.getPosition();
            setUbicacion(ubicacion.latitude,ubicacion.longitude);

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            System.out.println("moveMarker end"+UsuarioController.getLat()+","+UsuarioController.getLng());
            LatLng ubicacion=marker.getPosition();
            setUbicacion(ubicacion.latitude,ubicacion.longitude);
            location= map.addMarker(new MarkerOptions()
                    .position(ubicacion)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_markercliente)));
        }
    }
    public class ClickListener
            implements GoogleMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng position) {
            // A map tap moves the client marker to the tapped point and stores that point as the
            // client position.
            ubicacion=position;
            if(ubicacion != null) {
                //removiendo la ubicacion actual
                if(location !=null)
                    location .remove();
                location = map.addMarker(new MarkerOptions()
                        .position(ubicacion)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_markercliente)));
                setUbicacion(position.latitude,position.longitude);
            }
        }

    }
}
