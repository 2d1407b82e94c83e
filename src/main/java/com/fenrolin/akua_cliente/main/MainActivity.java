/*
 * Hosts the signed-in part of the app: a navigation drawer whose buttons swap fragments into
 * R.id.content, starting with SolicitarFragment. onCreate chooses that first fragment, passing
 * coordinates when the activity was opened from a geo or https link, and handles notification
 * extras that open a chat or the order screen. onStart asks for coarse location and starts
 * ReportLocationService, loads the user named by UsuarioController.getId() into the drawer header,
 * sends the Firebase token to the server and sums the unread chat counts. show_comercios loads
 * business markers into the static arrays other screens can read.
 */
package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.db.ChatDB;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.db.ChatMessageDB;
import com.fenrolin.akua_cliente.layouts.AbsActivityMain;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.fenrolin.akua_cliente.resultados.RespuestaUbimarker;
import com.fenrolin.akua_cliente.resultados.RespuestaUsuarios;
import com.fenrolin.akua_cliente.resultados.Ubimarker;
import com.fenrolin.akua_cliente.resultados.Usuario;
import com.fenrolin.akua_cliente.services.ReportLocationService;
import com.fenrolin.akua_cliente.utils.SimpleStore;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AbsActivityMain implements ConfiguracionActivity.ActualizarUsuarioInterface {
    /**
     * Static marker views filled by show_comercios, one per business in response order; it holds
     * at most 200 views.
     */
    public static View[] arr_img = new View[200];
    /**
     * The business list from the latest show_comercios response; null until a response with a body
     * arrives.
     */
    public static Ubimarker[] comercios=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setSupportActionBar(toolbar);


        // Joins the toolbar's home button to the drawer; the two overrides only call their super
        // methods.
        ActionBarDrawerToggle abdt = new ActionBarDrawerToggle(this, drawerlayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerlayout.addDrawerListener(abdt);


        // syncState sets the drawer indicator to match whether the drawer is open or closed.
        abdt.syncState();

        // Datos obtenidos de la invocación desde el navegador
        Intent appLinkIntent = getIntent();
        // Action and data of the launching intent, set when the activity is opened to view a link
        // or a geo URI.
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        // Every branch that is not a usable link opens SolicitarFragment without coordinates.
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            if (appLinkData != null) {

                if ("geo".equals(appLinkData.getScheme())||"https".equals(appLinkData.getScheme())) {
                    String lat="";
                    String lng="";
                    if ("geo".equals(appLinkData.getScheme())) {
                        // For a geo URI, the coordinates follow "q=", e.g. "geo:0,0?q=1.5,2.5"
                        // gives lat "1.5" and lng "2.5".
                        String[] result=appLinkData.toString().split("q=");
                        if (result.length>1) {
                            String coordenadas = result[1];

                            String[] arrayresult=coordenadas.split(",");
                            System.out.println("Mainactivity url " + arrayresult.length);
                            if (arrayresult.length>1) {
                                lat=arrayresult[0];
                                lng=arrayresult[1];
                            }
                        }
                    }else{
                        // For https links, a "sll=" parameter is tried first and split on the
                        // comma into latitude and longitude.
                        String[] result=appLinkData.toString().split("sll=");
                        if (result.length>1) {
                            String coordenadas = result[1];

                            String[] arrayresult = coordenadas.split(",");
                            if (arrayresult.length > 1) {
                                lat = arrayresult[0];
                                lng = arrayresult[1];
                            }
                        }else{
                            // Without "sll=", the "q=" value is used and a trailing query is cut
                            // off at "&": "q=1.5%2C2.5&z=3" has no plain comma, so it is split on
                            // "%2C" into "1.5" and "2.5&z=3", and lng becomes "2.5".
                            String[] arrayresult=appLinkData.toString().split("q=");
                            if (arrayresult.length>1) {

                                String[] coordenadas = arrayresult[1].split(",");
                                if (coordenadas.length<=1){
                                    coordenadas = arrayresult[1].split("%2C");
                                }

                                if (coordenadas.length>1) {

                                    lat = coordenadas[0];

                                    result= coordenadas[1].split("&");
                                    if(result.length>0){
                                        lng=result[0];
                                    }
                                }
                            }

                        }

                    }
                    // Coordinates go to SolicitarFragment only when both parts were found;
                    // otherwise it opens with no location.
                    if (lat.length()>0&&lng.length()>0) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, SolicitarFragment.newInstance(this, lat,lng)).commit();
                    }
                    else{
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, SolicitarFragment.newInstance()).commit();
                    }
                }
                else{
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, SolicitarFragment.newInstance()).commit();
                }
            }
            else{
                getSupportFragmentManager().beginTransaction().replace(R.id.content, SolicitarFragment.newInstance()).commit();
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, SolicitarFragment.newInstance()).commit();
        }


        // Extras from a notification: "tipo" chooses between opening a chat and the order screen.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            String tipo = getIntent().getExtras().getString("tipo");
            if("chat".equals(tipo)) {
                // The sender id arrives as a string extra and must be numeric for parseLong.
                long idUsuario = Long.parseLong(getIntent().getExtras().getString("idUsuario"));
                // Stores the incoming message with kind 2 in a background task, since
                // ChatMessageDB.put writes to the local database; the chat screen opens only if
                // put returns the chat's data.
                final ChatMessage chatm = new ChatMessage(idUsuario, getIntent().getExtras().getString("texto"), new Date(), 2);
                AsyncTask<Void, Void, DatosUsuarioChat> task = new AsyncTask<Void, Void, DatosUsuarioChat>() {
                    @Override
                    protected DatosUsuarioChat doInBackground(Void... params) {
                        return ChatMessageDB.put(getBaseContext(), chatm);
                    }

                    @Override
                    protected void onPostExecute(DatosUsuarioChat result) {
                        if (result != null) {
                            Intent chatIntent = new Intent(MainActivity.this, ChatActivity.class).putExtra("chat", result);
                            MainActivity.this.startActivity(chatIntent);
                        }
                    }
                };
                task.execute();

            }else if("orden".equals(tipo)) {
                // Shows the order screen just as the drawer's orders button does.
                onClickBtnOrdenes(null);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The Home/Up button opens the drawer.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            drawerlayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();



        getSharedPreferences("preferencias", MODE_PRIVATE);

        // Without coarse location the activity cannot run: a denial shows an alert and closes the
        // activity when it is dismissed.
        pedirPermiso(Manifest.permission.ACCESS_COARSE_LOCATION, new BaseActivity.OnPermissionGranted() {

            @Override
            public void permissionGranted() {
                startService(new Intent(MainActivity.this, ReportLocationService.class));

            }

            @Override
            public void permissionNotGranted() {
                showAlert("Permite obtener tu ubicación para mejores resultados", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });            }
        });


        showActivityIndicator();

        // Loads the profile of the id saved at sign-in to fill the drawer header.
        ServiceBuilder.ServicioCuenta(this).getDatosUsuario(UsuarioController.getId()).enqueue(new Callback<RespuestaUsuarios>() {
            @Override
            public void onResponse(Call<RespuestaUsuarios> call, Response<RespuestaUsuarios> response) {
                hideActivityIndicator();
                // A null body, such as on an error response, leaves the header as it was.
                if (response.body() == null) return;

                System.out.println("Mainactivity usuario "+response.body().usuario);
                Usuario[] usuarios = response.body().usuario;
                System.out.println("Mainactivity usuario "+usuarios.length);
                if (usuarios.length > 0) {
                    MainActivity.this.usuario = usuarios[0];

                    // Only the first user of the array is used; name and points are trimmed before
                    // they are shown.
                    txtNombre.setText(usuarios[0].nombrec.trim());
                    txtPuntaje.setText(usuarios[0].puntaje.trim());
                    //foto
                    if (!(MainActivity.this.usuario.foto == null || MainActivity.this.usuario.foto.isEmpty())) {
                        // The photo is loaded only when its URL is set and not empty, so the
                        // default header image stays otherwise.
                        Glide.with(MainActivity.this)
                                .load(MainActivity.this.usuario.foto)
                                .into(imgProfile);
                    }
                }



            }

            @Override
            public void onFailure(Call<RespuestaUsuarios> call, Throwable t) {
                hideActivityIndicator();
                t.printStackTrace();
            }
        });



        //Registrar notificaciones por token
        FirebaseInstanceId.getInstance().getToken();
        // Registers this device's Firebase token for the signed-in user so the server can send it
        // notifications.
        ServiceBuilder.ServicioNotificaciones(this).updateToken(UsuarioController.getId(),FirebaseInstanceId.getInstance().getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    System.out.println("RESP TOKEN"+UsuarioController.getId());
                    System.out.println(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                // The token is saved as "lasttoken" only on an HTTP success, whatever reading the
                // body did above.
                if (response.isSuccessful())
                    SimpleStore.putString(MainActivity.this, "lasttoken", FirebaseInstanceId.getInstance().getToken());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });



        // Reads the local chat database on every start, so the badge catches up with messages
        // stored while the activity was stopped.
        updateNumNotificaciones();
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Unlike onStart, a denial of fine location here only shows an alert; the activity
            // stays open.
            pedirPermiso(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.OnPermissionGranted() {
                @Override
                public void permissionGranted() {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }

                @Override
                public void permissionNotGranted() {
                    super.permissionNotGranted();
                    showAlert("Permite obtener tu ubicación para mejores resultados", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });



        } catch (Exception ex) {
        }

    }




    /**
     * Sums the count field of every stored chat into the drawer badge; with no chats it shows "0".
     */
    public void updateNumNotificaciones() {
        ChatDB chdb = new ChatDB(this);
        List<DatosUsuarioChat> chats = chdb.getAll();

        int total = 0;
        for (DatosUsuarioChat chat : chats) {
            total += chat.count;
        }

        txtnumnotificaciones.setText("" + total);
    }


    // Cuando le hacen click a Editar en el Menu Principal
    @Override
    public void onClickEditarCuenta(View v) {
        // The user is handed over through a static newInstance call before the activity starts;
        // usuario is null until getDatosUsuario or actualizarUsuario assigns it.
        CuentaActivity.newInstance(usuario);
        startActivity(new Intent(this, CuentaActivity.class));
        drawerlayout.closeDrawers();
    }

    @Override
    public void onClickBtnconfiguracion(View v) {
        ConfiguracionActivity.newInstance(usuario);
        startActivity(new Intent(this, ConfiguracionActivity.class));
        drawerlayout.closeDrawers();
    }

    @Override
    public void onClickBtnOrdenes(View v) {
        // Each drawer item replaces the content fragment without adding it to the back stack, sets
        // the title and closes the drawer.
        replaceFragment(SolicitarFragment.newInstance());
        setTitle("Pedir taxi");
        drawerlayout.closeDrawers();
    }

    @Override
    public void onClickBtnHistorial(View v) {
        replaceFragment(HistorialFragment.newInstance());
        setTitle("Viajes");
        drawerlayout.closeDrawers();
    }

    @Override
    public void onClickBtnNotificaciones(View v) {
        replaceFragment(ListNotificacionesFragment.newInstance());
        setTitle("Notificaciones");
        drawerlayout.closeDrawers();
    }

    @Override
    public void onClickBtnTransferir(View v) {
        replaceFragment(TransferirFragment.newInstance());
        setTitle("Transferencias");
        drawerlayout.closeDrawers();
    }

    private void replaceFragment(Fragment fragment) {
        // Uses replace without addToBackStack, so the back key does not return to the previous
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    //Cuando se le da al botón back del celular
    @Override
    public void onBackPressed() {
        // Counts entries on the support fragment manager's back stack to decide what back does.
        int cantidadFragment = getSupportFragmentManager().getBackStackEntryCount();

        if (cantidadFragment == 0) {
            System.out.println("Mainactivity onBackPressed 0: " + cantidadFragment);

            // With an empty back stack, a direcciones value of 0 leaves the app; finishAffinity
            // also closes the activities below this one in its task.
            if (UsuarioController.getDirecciones() == 0) {
                super.onBackPressed();
                finishAffinity();

            } else {
                // Any other direcciones value resets it to 0 and shows the request screen again,
                // so a second back press exits.
                UsuarioController.setDirecciones(0);
                replaceFragment(SolicitarFragment.newInstance());
            }

        } else if (cantidadFragment == 1) {
            System.out.println("Mainactivity onBackPressed 1: " + cantidadFragment);
            // With back stack entries, the default back handling runs and the framework fragment
            // manager is also asked to pop.
            super.onBackPressed();
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The signed-in user's profile; in this class it is set by the getDatosUsuario response and by
     * actualizarUsuario.
     */
    public Usuario usuario;

    @Override
    public void actualizarUsuario(Usuario usuario) {
        // Called through ConfiguracionActivity.ActualizarUsuarioInterface; updates the name and
        // photo but not the points.
        this.usuario = usuario;
        txtNombre.setText(this.usuario.nombrec);
        if (!(usuario.foto == null || usuario.foto.isEmpty())) {
            Glide.with(this)
                    .load(usuario.foto)
                    .into(imgProfile);
        }

    }


    public void show_comercios(){

        try {
            // Fetches the businesses and builds a marker view for each one; a failed request
            // changes nothing.
            ServiceBuilder.ServicioUbicacion(this).getComercios().enqueue(new Callback<RespuestaUbimarker>() {
                @Override
                public void onResponse(Call<RespuestaUbimarker> call, Response<RespuestaUbimarker> response) {
                    if (response.body() == null) return;
                    comercios = response.body().posicion;
                    System.out.println("getComercios ubicacion lenght" +comercios.length);
                    int i = 0;
                    for (Ubimarker comercio : response.body().posicion) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View rowView = inflater.inflate(R.layout.custom_marker_comerce, null);

                        System.out.println("getComercios ubicacion " +comercio.latitud);
                        ImageView btnmarker = (ImageView) rowView.findViewById(R.id.imgmarker);

                        Picasso.with(MainActivity.this).load(comercio.icono).into(btnmarker);
                        // The views are stored by position, so arr_img[i] matches comercios[i] for
                        // the same response.
                        arr_img[i] = rowView;
                        i++;
                    }
                }

                @Override
                public void onFailure(Call<RespuestaUbimarker> call, Throwable t) {

                }
            });

        }catch (Exception e){
            Log.d("Exception", e.toString());
        }

    }



}
