/*
 * Lets the user pick an origin and a destination address and stores them as Direccion entries in
 * the shared static list SolicitarFragment.direcciones, with the origin at index 0 and the
 * destination at index 1. Typing in either text field starts a debounced Places autocomplete
 * search, and tapping a suggestion fetches that place's coordinates and writes it into the slot
 * chosen by posicion. The destination can also be picked on the map: a marker follows the camera,
 * and when the camera stops, its center is reverse-geocoded into slot 1. On start, the origin is
 * either restored from the list or resolved from the stored user coordinates through
 * FetchAddressIntentService, whose reply arrives in AddressResultReceiver. The GoogleApiClient
 * connects in onResume and disconnects in onPause, and text lookups only run while it is
 * connected.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.adapters.PlacesAutoCompleteAdapterNew;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsFragmentSolicitarAddDireccion;
import com.fenrolin.akua_cliente.listeners.RecyclerItemClickListener;
import com.fenrolin.akua_cliente.resultados.Direccion;
import com.fenrolin.akua_cliente.resultados.Usuario;
import com.fenrolin.akua_cliente.services.FetchAddressIntentService;
import com.fenrolin.akua_cliente.utils.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//fragment de google para direccion
public class SolicitarAddDireccionFragment extends AbsFragmentSolicitarAddDireccion implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        GoogleMap.OnCameraIdleListener{
    /**
     * Passed to the autocomplete adapter as its search rectangle; LatLngBounds takes the southwest
     * corner first and the northeast corner second.
     */
    private static final LatLngBounds BOUNDS_ECUADOR = new LatLngBounds(
            new LatLng(-5.0143510,-92.60380), new LatLng(+2.29550, -75.188794));

    /**
     * Static, so it is shared by every instance; newInstance overwrites it, and the last call
     * wins.
     */
    public static Usuario usuario;
    PlacesAutoCompleteAdapterNew mAutoCompleteAdapter;
    PlacesClient placesClient;

    /**
     * Built in onViewCreated, connected in onResume and disconnected in onPause; both text
     * watchers check isConnected before filtering.
     */
    protected GoogleApiClient mGoogleApiClient;
    LatLng ubicacion;
    private static  final  int INI_ZOOM =16;
    /**
     * Last address text delivered by AddressResultReceiver, shown in the origin field by
     * displayAddressOutput.
     */
    private String mAddressOutput;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private boolean mLocationPermissionGranted;
    private Location mLastKnownLocation;
    /**
     * Origin point built in onStart from UsuarioController's stored coordinates and sent to
     * FetchAddressIntentService.
     */
    private Location mLastLocation;
    private LinearLayoutManager mLinearLayoutManager;
    private AddressResultReceiver mResultReceiver;

    /**
     * Map marker that onCameraMove keeps at the camera target; it is created there if it is still
     * null.
     */
    private Marker location;
    /**
     * Debounce time in milliseconds: a lookup runs only after 750 ms with no further typing in
     * that field.
     */
    int delay = 750;
    int posicion = 0;
    /**
     * One Timer per field; onTextChanged cancels it, and afterTextChanged replaces it, because a
     * cancelled Timer cannot schedule new tasks.
     */
    Timer timer= new Timer();
    Timer timerdestino= new Timer();
    /**
     * Set by onCameraMove; while true, neither watcher filters, so text written by onCameraIdle
     * does not start a suggestion search. onResume and the destination field's focus listener
     * reset it to false.
     */
    Boolean movermapa=false;
    /**
     * These hold each field's current focus, so a delayed lookup only filters for the field the
     * user is typing in, not for one whose text was set by code.
     */
    Boolean focusorigen=false;
    Boolean focusdestino=false;
    /**
     * The user goes into a static field rather than the fragment's arguments, so it is not stored
     * in the fragment's saved arguments.
     */
    public static SolicitarAddDireccionFragment newInstance(Usuario usuario1) {
        SolicitarAddDireccionFragment fragment = new SolicitarAddDireccionFragment();
        usuario=usuario1;
        return fragment;
    }
    @Override
    public void onViewCreated( View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Must come before the adapter is created below, because the adapter is handed
        // mGoogleApiClient.
        buildGoogleApiClient();
        SolicitarFragment.abrir=true;


        // The Handler is created on the main thread, so onReceiveResult runs there and can touch
        // the text field directly.
        mResultReceiver =  new AddressResultReceiver(new Handler());

        String apiKey = getString(R.string.places_api_key);
        // With no key configured, setup stops here: placesClient and the adapter stay null, and no
        // watchers or suggestion click listener are attached.
        if (apiKey.equals("")) {
            Toast.makeText(getContext(), getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        // Places.initialize is only called when Places is not already initialized, for example
        // when the fragment is created again in the same process.
        if(!Places.isInitialized()){
            Places.initialize(getContext(), apiKey);
        }
        // Create a new Places client instance
        placesClient = Places.createClient(getContext());

        SolicitarFragment.primeravez_zoom=true;
        // One adapter serves both fields; whichever field filters last decides which suggestions
        // are listed.
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapterNew(getActivity(), R.layout.row_direccion,
                mGoogleApiClient,placesClient, BOUNDS_ECUADOR, null);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAutoCompleteAdapter);

        txtorigen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusorigen=hasFocus;
                if(hasFocus) {
                    // posicion picks the slot in SolicitarFragment.direcciones that a chosen
                    // suggestion writes: 0 for origin, 1 for destination.
                    posicion=0;
                }
            }
        });
        // Timer tasks run on the Timer's own thread; posting through these main-thread handlers
        // moves the filter call and the toast onto the UI thread.
        final Handler handler = new Handler();
        final Handler handlerdestino = new Handler();
        txtorigen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending lookup and purge drops the cancelled task.
                // For example, typing five letters 200 ms apart gives one filter call, 750 ms
                // after the last letter.
                timer.cancel();
                timer.purge();
            }
            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Set again when the lookup fires, so tapping one of these
                                        // suggestions writes the origin slot even if posicion was
                                        // changed in the meantime.
                                        posicion=0;
                                        // Empty text, a disconnected client, a map move or lost
                                        // focus all skip filtering; only the disconnected case
                                        // shows a toast.
                                        if (!s.toString().equals("") && mGoogleApiClient.isConnected() && !movermapa && focusorigen) {
                                            mAutoCompleteAdapter.getFilter().filter(s.toString());
                                        } else if (!mGoogleApiClient.isConnected()) {
                                            Toast.makeText(getContext().getApplicationContext(), Constants.API_NOT_CONNECTED, Toast.LENGTH_SHORT).show();
                                      }

                                    }catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }
                            });
                        }
                    }, delay);
                } catch (Exception e) {
                    Log.d("Deb",""+e.getMessage());
                }
            }
        });


        // Gaining focus here clears movermapa, so typing works again after the map was moved, and
        // points posicion at the destination slot.
        mAutocompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusdestino=hasFocus;
                if(hasFocus) {
                    movermapa=false;
                    posicion=1;
                }
            }
        });
        mAutocompleteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timerdestino.cancel();
                timerdestino.purge();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                timerdestino = new Timer();
                timerdestino.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handlerdestino.post(new Runnable() {
                            @Override
                            public void run() {
                            try {
                                // Same as in the origin watcher: a fired destination lookup makes
                                // the next chosen suggestion go to slot 1.
                                posicion=1;
                                if (!s.toString().equals("") && mGoogleApiClient.isConnected() && !movermapa && focusdestino) {
                                    mAutoCompleteAdapter.getFilter().filter(s.toString());
                                } else if (!mGoogleApiClient.isConnected()) {
                                    Toast.makeText(getContext().getApplicationContext(), Constants.API_NOT_CONNECTED, Toast.LENGTH_SHORT).show();
                                }

                            }catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                            }
                        });
                    }
                }, delay);
            }
        });
        // A tapped suggestion is resolved to coordinates by fetchPlace; the text stored in the
        // Direccion comes from the suggestion itself, and the place is used only for its LatLng.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                try {
                    final PlacesAutoCompleteAdapterNew.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
                    final String placeId = String.valueOf(item.placeId);
                    Log.i("TAG", "Autocomplete item selected: " + item.description);


                    List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG);

                    // Construct a request object, passing the place ID and fields array.
                    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();


                    // Runs asynchronously once the place arrives, so posicion is read at that
                    // moment, not at the time of the tap.
                    placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
                        try {
                            Place place = response.getPlace();
                            if (posicion==0) {
                                txtorigen.setText(item.description.toString());
                                // Replaces index 0 when the list has an entry there; on an empty
                                // list it appends, and the new entry becomes index 0. A null entry
                                // at index 0 leads to an append, which leaves the null in place.
                                if (SolicitarFragment.direcciones != null &&
                                        SolicitarFragment.direcciones.size() -1 >= 0) {
                                    if (SolicitarFragment.direcciones.get(0) == null) {
                                        SolicitarFragment.direcciones.add(new Direccion(item.description.toString(), item.ubicacion.toString(),
                                                place.getLatLng().latitude,
                                                place.getLatLng().longitude));
                                    } else {
                                        SolicitarFragment.direcciones.set(0, (new Direccion(item.description.toString(), item.ubicacion.toString(),
                                                place.getLatLng().latitude,
                                                place.getLatLng().longitude)));
                                    }
                                } else {
                                    SolicitarFragment.direcciones.add(new Direccion(item.description.toString(), item.ubicacion.toString(),
                                            place.getLatLng().latitude,
                                            place.getLatLng().longitude));
                                }

                            } else {
                                // Destination case: with two or more entries, slot 1 is replaced;
                                // with only the origin present (size 1), the entry is appended and
                                // lands at index 1.
                                if (posicion==1)
                                mAutocompleteView.setText(item.description.toString());
                                if (SolicitarFragment.direcciones != null &&
                                        SolicitarFragment.direcciones.size() -1 >= posicion) {
                                    if (SolicitarFragment.direcciones.get(posicion) == null) {
                                        SolicitarFragment.direcciones.add(new Direccion(item.description.toString(), item.ubicacion.toString(),
                                                place.getLatLng().latitude,
                                                place.getLatLng().longitude));
                                    } else {
                                        SolicitarFragment.direcciones.set(posicion, (new Direccion(item.description.toString(), item.ubicacion.toString(),
                                                place.getLatLng().latitude,
                                                place.getLatLng().longitude)));
                                    }
                                } else {
                                    SolicitarFragment.direcciones.add(new Direccion(item.description.toString(), item.ubicacion.toString(),
                                            place.getLatLng().latitude,
                                            place.getLatLng().longitude));
                                }
                                // Only a destination choice closes the screen; after choosing an
                                // origin, the user stays here to pick the destination.
                                getActivity().onBackPressed();
                            }
                        } catch (NullPointerException e) {
                            showToast("Error al obtener la dirección");
                        } catch (Exception e) {
                            showToast("Error al obtener la dirección");
                        }
                    }).addOnFailureListener((exception) -> {
                        // Failures are only logged; the fields and the list stay unchanged.
                        if (exception instanceof ApiException) {
                            ApiException apiException = (ApiException) exception;
                            int statusCode = apiException.getStatusCode();
                            Log.e("TAG", "Place not found: " + exception.getMessage());
                        }
                    });

                }catch (Exception e){
                }
            }
        }));
    }	@Override
    public void onStart() {


        super.onStart();
        // The provider name is only a label for a Location built by hand from stored coordinates,
        // not from a location fix.
        mLastLocation = new Location("dummyprovider");
        mLastLocation.setLatitude(UsuarioController.getLat());
        mLastLocation.setLongitude(UsuarioController.getLng());
        // Runs before the fields are filled, so Constants.COUNTRY_CODE is updated from these
        // coordinates whenever the screen starts.
        getCountry( mLastLocation.getLatitude(),mLastLocation.getLongitude());
        System.out.println("Solicitar Place onStart"+mLastLocation);
        // Fields are filled only when UsuarioController.getOrden() is zero or less; with two
        // stored addresses their texts are restored, otherwise a placeholder is shown until the
        // service answers.
        if(UsuarioController.getOrden()<=0) {
            if(SolicitarFragment.direcciones!=null && SolicitarFragment.direcciones.size() >= 2) {
                txtorigen.setText(SolicitarFragment.direcciones.get(0).dir1);
                mAutocompleteView.setText(SolicitarFragment.direcciones.get(1).dir1);

            } else {

                txtorigen.setText("Obteniendo dirección...");
                if (mLastLocation != null) {
                    startIntentService();
                }
            }

        }

    }

    /**
     * Takes the country code of the first geocoder result into the shared Constants.COUNTRY_CODE;
     * any failure, including an empty result list, leaves it unchanged.
     */
    private void getCountry(Double mLatitude, Double mLongitude) {
        try{
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(
                    mLatitude,
                    mLongitude, 1);
            String 	cityName = addresses.get(0).getAddressLine(0),
                    stateName = addresses.get(0).getSubAdminArea(),
                    countryCode = addresses.get(0).getCountryCode();
            Constants.COUNTRY_CODE=countryCode;
            System.out.println("getCountry: "+Constants.COUNTRY_CODE);
        }catch (Exception e){

        }
    }	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is consumed here with no action; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }	@Override
    public void onClickdeleteorigen(View v) {
        // Clearing the text fires the watcher, but empty text never starts a lookup.
        txtorigen.setText("");
    }	@Override
    public void onClickdeletedestino(View v) {

        mAutocompleteView.setText("");
    }	protected synchronized void buildGoogleApiClient() {
        // Registers this fragment for the connection callbacks and adds only the LocationServices
        // API; connecting is left to onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The three callbacks only log; no other code in this fragment depends on them.
        Log.v("Google API Callback","Connection Done");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.v("Google API Callback","Connection Suspended");
        Log.v("Code",String.valueOf(cause));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v("Google API Callback","Connection Failed");
        Log.v("Error Code",String.valueOf(connectionResult.getErrorCode()));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts in list mode with map-driven edits allowed to filter again; the map
        // is shown only by onClickbtndestino.
        movermapa=false;
        lineardirecciones.setVisibility(View.VISIBLE);
        viewMap.setVisibility(View.GONE);
        //Now lets connect to the API
        if(!mGoogleApiClient.isConnected()&&!mGoogleApiClient.isConnecting()) {
            Log.v("Google API", "Connecting");
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the connect in onResume.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last lookup Timer of each field would otherwise keep its thread alive.
        timer.cancel();
        timerdestino.cancel();
    }

    /**
     * The receiver and the location go under the extra names in Constants, the ones that
     * FetchAddressIntentService reads.
     */
    private void startIntentService() {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra(Constants.RECEIVER, mResultReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        System.out.println("startIntentService" + Constants.LOCATION_DATA_EXTRA);

        // Start the service.
        getContext().startService(intent);

    }	private void displayAddressOutput() {
        // Called from AddressResultReceiver on the main thread.
        txtorigen.setText(mAddressOutput);
    }
    @Override
    public void onCameraIdle() {

                 // Reverse-geocodes the camera center into slot 1 and shows it as the destination
                 // text; movermapa and the cleared focus stop this text from starting a suggestion
                 // search.
                 mAutocompleteView.setText
                        (getAddress(map.getCameraPosition().target.latitude,map.getCameraPosition().target.longitude,1));

    }
    // Limpia el mapa y centra la camara en la ubicacion del usuario
    private void initMapa() {
        if(map!=null) {
            map.clear();
        }

        ubicacion=new LatLng(UsuarioController.getLat(),UsuarioController.getLng());
        // Moves the camera to the stored user coordinates at zoom level 16.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(),UsuarioController.getLng()), INI_ZOOM));

    }
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The flag is set here only when the permission is already held; otherwise a request
            // is started and the flag stays as it was.
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }
    private void updateLocationUI() {
        // Nothing is done before the map is ready.
        if (map == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                // Without permission, the my-location layer and button are turned off, the cached
                // location is dropped and permission is requested again.
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {


        // map is checked after the superclass call; when it is null, no marker or listener is set
        // up.
        super.onMapReady(googleMap);

        try
        {
            if (map!= null) {
                // With two stored addresses, the camera and the marker start on the destination
                // (index 1); otherwise they start on the stored user coordinates.
                if(SolicitarFragment.direcciones!=null && SolicitarFragment.direcciones.size() >= 2) {
                    ubicacion=new LatLng(SolicitarFragment.direcciones.get(1).getLat(),SolicitarFragment.direcciones.get(1).getLng());
                    System.out.println("position gps map"+UsuarioController.getLat()+" "+UsuarioController.getLng());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(SolicitarFragment.direcciones.get(1).getLat(),SolicitarFragment.direcciones.get(1).getLng()), INI_ZOOM));

                    System.out.println("position gps orden direcciones"+SolicitarFragment.direcciones.size());

                    location=map.addMarker(new MarkerOptions().position(ubicacion).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_markercliente)));

                    // The move listener keeps the marker under the camera center, and the idle
                    // listener turns that center into the destination address.
                    map.setOnCameraMoveListener(new moveCamara());

                    map.setOnCameraIdleListener(this);
                    // Without location permission this throws SecurityException; the request
                    // below then asks for it.
                    try {
                        map.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                    }
                    getLocationPermission();
                    updateLocationUI();
                } else {
                    // No saved destination yet, so the camera and the marker start on the user's
                    // stored coordinates.
                    ubicacion=new LatLng(UsuarioController.getLat(),UsuarioController.getLng());
                    System.out.println("position gps map"+UsuarioController.getLat()+" "+UsuarioController.getLng());
                    System.out.println("position gps orden direcc"+UsuarioController.getOrden());

                    location=map.addMarker(new MarkerOptions().position(ubicacion).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_markercliente)));

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UsuarioController.getLat(),UsuarioController.getLng()), INI_ZOOM));

                    map.setOnCameraMoveListener(new moveCamara());

                    map.setOnCameraIdleListener(this);
                    // Without location permission this throws SecurityException; the request
                    // below then asks for it.
                    try {
                        map.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                    }
                    getLocationPermission();
                    updateLocationUI();
                }
            }

        }
        catch(SecurityException e)  {}
    }
    /**
     * Reverse-geocodes one point into slot direc. If that slot exists, it is removed and the new
     * entry is appended; with size 2 and direc 1, the new entry ends up at index 1 again. The
     * street name falls back to the full address line when the thoroughfare is empty. On
     * IOException a toast is shown and "" is returned; a point with no address (open water)
     * returns "" and leaves the list as it was.
     */
    private String getAddress(Double mLatitude, Double mLongitude,int direc) {
        String calle= "";
        Geocoder geocoder;
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(mLatitude,mLongitude, 1);
            calle = addresses.get(0).getThoroughfare();
            String dir1= addresses.get(0).getAddressLine(0);
            if(SolicitarFragment.direcciones!=null &&
                    SolicitarFragment.direcciones.size() -1 >= direc)
                SolicitarFragment.direcciones.remove(direc);
            if (TextUtils.isEmpty(calle)){
                calle=dir1;
            }
            System.out.println("direcc:"+dir1);
            // Stores the camera target coordinates that were passed in, not those of the geocoded
            // address, with the street name first and the full line second.
            SolicitarFragment.direcciones.add(new Direccion(calle,dir1, mLatitude,mLongitude));
        } catch (IOException e) {
            showToast(("Velocidad de internet mas alta requerida"));
        } catch (IndexOutOfBoundsException e) {
        }
        return calle;
    }


    /**
     * Each camera move, only while UsuarioController.getOrden() is zero or less, takes focus from
     * the destination field (which sets focusdestino to false), sets movermapa and keeps the
     * marker at the camera center.
     */
    public class moveCamara implements GoogleMap.OnCameraMoveListener {

        @Override
        public void onCameraMove() {
            if(UsuarioController.getOrden()<=0) {
                mAutocompleteView.clearFocus();
                movermapa=true;
                System.out.println("onCameraIdle"+map.getCameraPosition().target.latitude+","+UsuarioController.getLng());
                if(location!=null) {
                    location.setPosition(new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
                }else {
                    // Creates the marker on the first move if none exists yet.
                    location=map.addMarker(new MarkerOptions().position(new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude)).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_markercliente)));
                }


            }
        }
    }
    /**
     * On drag end, a new marker is added at the drop point and location then refers to it; the
     * dragged marker stays on the map.
     */
    public class moveMarker implements GoogleMap.OnMarkerDragListener {

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            System.out.println("moveMarker "+UsuarioController.getLat()+","+UsuarioController.getLng());
            LatLng dragPosition = marker.getPosition();
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            System.out.println("moveMarker end"+UsuarioController.getLat()+","+UsuarioController.getLng());

            LatLng markerPosition=marker.getPosition();

            location=map.addMarker(new MarkerOptions().position(markerPosition).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_markercliente)));
        }
    }
    /**
     * Receives the service's reply on the main thread, through the Handler given in onViewCreated.
     */
    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            System.out.println("AddressResultReceiver onReceiveResult resultCode"+resultCode);
            if(resultCode==Constants.SUCCESS_RESULT) {
                // The text under RESULT_DATA_KEY becomes the shown address; when it is missing,
                // the street name under RESULT_DATA_KEY2 is used instead.
                mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
                String calle=resultData.getString(Constants.RESULT_DATA_KEY2);
                if(mAddressOutput==null) {
                    mAddressOutput=calle;
                }
                System.out.println("AddressResultReceiver onReceiveResult "+mAddressOutput);

                displayAddressOutput();
                // Replaces the first entry, if any, with the detected origin at the stored user
                // coordinates, so a destination chosen meanwhile stays second.
                if(SolicitarFragment.direcciones!=null &&
                        SolicitarFragment.direcciones.size() -1 >= 0)
                    SolicitarFragment.direcciones.remove(0);
                // For example, [A, B] becomes [B] after the removal and [new, B] after this
                // insert; on an empty list the removal is skipped and the new entry is the only
                // one.
                SolicitarFragment.direcciones.add(0, new Direccion(mAddressOutput,calle, UsuarioController.getLat(),UsuarioController.getLng()));

            }

            else  {
                // Any result code other than SUCCESS_RESULT only shows a toast, and the list is
                // left as it was.
                showToast(getString(R.string.address_found));
            }
        }

    }


    @Override
    public void onClickbtndestino(View v) {

        // Switches from the address list to map mode, where moving the camera sets the
        // destination.
        lineardirecciones.setVisibility(View.GONE);
        viewMap.setVisibility(View.VISIBLE);
        linear_aceptar.setVisibility(View.VISIBLE);
        framedestino.setVisibility(View.GONE);
    }
    @Override
    public void onClickBtnBuscar(View v) {
    }
    @Override
    public void onClickbtngrabar(View v) {
        // Leaves the screen; the list already holds what getAddress or a tapped suggestion wrote,
        // so nothing is saved here.
        getActivity().onBackPressed();
    }
}
