/*
 * Robolectric tests follow a ride or errand request from start to finish: choosing origin and
 * destination, route and fare estimates, saving the order, following it while a driver's calls
 * move it on, cancelling it, and rating the driver. A local backend.Servidor is started before
 * each test, and the static fields of UsuarioController, SolicitarFragment and Constants are reset
 * to a fixed user and position in Asunción, because the screens share that state and keep it
 * between tests. Static helpers open the request screen from a geo link, wait for its route and
 * fares, pick a fare row and save an order. The driver's steps and the order's state are driven
 * and read through direct HTTP calls to the server. Asynchronous UI work is awaited with
 * Anfitrion.esperar or by advancing the main looper's clock.
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.main.ConfirmaOrdenActivity;
import com.fenrolin.akua_cliente.main.FinalizarOrdenActivity;
import com.fenrolin.akua_cliente.main.ListaOrdenesFragment;
import com.fenrolin.akua_cliente.main.MainActivity;
import com.fenrolin.akua_cliente.main.SolicitarAddDireccionFragment;
import com.fenrolin.akua_cliente.main.SolicitarFragment;
import com.fenrolin.akua_cliente.resultados.Direccion;
import com.fenrolin.akua_cliente.services.FetchAddressIntentService;
import com.fenrolin.akua_cliente.services.ReportLocationService;
import com.fenrolin.akua_cliente.utils.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import backend.Servidor;

/**
 * Both the host geocoder and the empty Filter shadow below are installed for every test in the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderDelAnfitrion.class, SolicitarTest.FiltroDelDispositivo.class})
public class SolicitarTest {

    /** Robolectric's ShadowFilter filters on the calling (main) thread; a device filters on a worker thread. */
    @Implements(Filter.class)
    public static class FiltroDelDispositivo {
    }

    static final String ESPANA = "-25.287,-57.605"; // 3073 m from the stored position (Calle Palma)
    static final String PALMA = "Calle Palma, Asunción, Paraguay -25.2822,-57.6351; "; // the origin from the service
    private Servidor servidor;

    // SolicitarFragment and Constants keep their values in static fields that outlive an activity,
    // so each one is reset here to keep one test's route, fare, note or currency digits out of the
    // next.
    @Before
    public void antes() {
        servidor = Anfitrion.servidor();
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        // The stored position equals the origin in PALMA, so routes and distances start from
        // there.
        UsuarioController.setLat(-25.2822);
        UsuarioController.setLng(-57.6351);
        UsuarioController.setGpsEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SolicitarFragment.direcciones = null;
        SolicitarFragment.distancia = null;
        SolicitarFragment.tarifaselect = null;
        SolicitarFragment.abrir = false;
        SolicitarFragment.nota = "";
        SolicitarFragment.primeravez_zoom = true;
        // Zero fraction digits makes estimates round to hundreds; the rounding test raises this to
        // 2, and this line undoes it.
        Constants.MONEY_FRACCIONDIG = 0;
    }

    @After
    public void despues() {
        servidor.detener();
    }

    @Test
    public void eligeOrigenPorUbicacionYDestinoPorBusqueda() {
        // No location fix has arrived, so the origin comes from the stored position through
        // FetchAddressIntentService.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDirecciones(main);
        assertEquals("Calle Palma, Asunción, Paraguay", texto(main, R.id.txtOrigen));
        pausa(); // a user's pause: the origin field's own 750 ms lookup is over before typing
        EditText destino = main.findViewById(R.id.autocomplete_places);
        destino.requestFocus();
        destino.setText("Espa");
        RecyclerView sugerencias = main.findViewById(R.id.recyclerView);
        // Typing "Espa" must produce one suggestion. The tap is a real touch sequence rather than
        // performClick, so the list's own touch handling chooses the row.
        Anfitrion.esperar(() -> sugerencias.getChildCount() == 1);
        View fila = sugerencias.getChildAt(0);
        assertEquals("Avenida España", ((TextView) fila.findViewById(R.id.txtNombreLugar)).getText().toString());
        tocar(sugerencias, fila);

        Anfitrion.esperar(() -> fragmento(main) instanceof SolicitarFragment);
        // After the choice the screen returns to SolicitarFragment with exactly two addresses: the
        // origin, then the chosen place with its coordinates.
        assertEquals(PALMA + "Avenida España -25.287,-57.605; ", direcciones());
        assertEquals("Avenida España", texto(main, R.id.txtDestino));
        esperarTarifas(main);
    }

    // Place search: a query that finds nothing clears the suggestions of the one before.
    @Test
    public void busquedaSinResultadosVaciaLasSugerencias() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDirecciones(main);
        pausa();
        EditText destino = main.findViewById(R.id.autocomplete_places);
        destino.requestFocus();
        destino.setText("Espa");
        RecyclerView sugerencias = main.findViewById(R.id.recyclerView);
        Anfitrion.esperar(() -> sugerencias.getChildCount() == 1);
        // A query that finds nothing must empty the list left by "Espa", not keep its old row.
        destino.setText("Zzzz");
        Anfitrion.esperar(() -> sugerencias.getChildCount() == 0);
    }

    @Test
    public void destinoMoviendoElMapaBorrarYAceptar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDirecciones(main);
        main.findViewById(R.id.frame_destino).performClick();
        // Moving the destination map's camera triggers a reverse lookup, whose street name fills
        // the search field.
        mapa(main, R.id.mapdestino).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-25.30, -57.60), 16));
        Anfitrion.esperar(() -> texto(main, R.id.autocomplete_places).equals("Avenida Eusebio Ayala"));
        // Clearing both fields before saving still saves an origin and a destination, from the
        // stored position and the map's last point.
        main.findViewById(R.id.imgdelorigen).performClick();
        main.findViewById(R.id.imgdeldestino).performClick();
        assertEquals("", texto(main, R.id.txtOrigen));
        assertEquals("", texto(main, R.id.autocomplete_places));

        main.findViewById(R.id.btn_guardar).performClick();
        Anfitrion.esperar(() -> fragmento(main) instanceof SolicitarFragment);
        assertEquals(PALMA + "Avenida Eusebio Ayala -25.3,-57.6; ", direcciones());
        assertEquals("Avenida Eusebio Ayala", texto(main, R.id.txtDestino));
        esperarTarifas(main);
    }

    // Job 8: a map stop in the bay (no address) empties the destination field instead of crashing.
    @Test
    public void destinoEnElAguaSinDireccion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDirecciones(main);
        main.findViewById(R.id.frame_destino).performClick();
        GoogleMap mapa = mapa(main, R.id.mapdestino);
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-25.30, -57.60), 16));
        Anfitrion.esperar(() -> texto(main, R.id.autocomplete_places).equals("Avenida Eusebio Ayala"));
        // The second camera target has no address, so the field must become empty.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-25.272, -57.625), 16));
        Anfitrion.esperar(() -> texto(main, R.id.autocomplete_places).isEmpty());
    }

    // Job 11: a location broadcast as the screen resumes, before its map is ready, is taken without the
    // map; the vehicles' Timer thread ends with the screen.
    @Test
    public void ubicacionAntesDelMapaYTimerLiberado() {
        // A snapshot of live threads, so that only Timer threads started by this activity are
        // tracked below.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        // A sticky broadcast is delivered to a receiver at registration, so it arrives as the
        // screen resumes, before the map is ready; it is removed right after setup so no later
        // activity receives it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ReportLocationService.BROADCAST_ACTION));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.getApplication().removeStickyBroadcast(new Intent(ReportLocationService.BROADCAST_ACTION));
        // The broadcast must still end in exactly one client marker once the map exists.
        Anfitrion.esperar(() -> iconos(mapa(c.get(), R.id.map), R.drawable.ic_markercliente) == 1);
        List<Thread> timers = new ArrayList<>();
        for (Thread h : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number, which tells them
            // apart from other new threads.
            if (h.getName().startsWith("Timer-") && !antes.contains(h)) timers.add(h);
        }
        assertFalse(timers.isEmpty());
        // After destroy, every Timer thread started by the screen must stop.
        c.pause().stop().destroy();
        Anfitrion.esperar(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void pedidoDeUbicacionInterrumpidoCuentaComoNegado() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying coarse location makes opening the address screen ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        abrirDirecciones(main);
        Anfitrion.esperar(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, pedido.requestedPermissions[0]);
        // Empty permission and result arrays are what an interrupted request delivers; the screen
        // must treat it as a denial and finish.
        main.onRequestPermissionsResult(pedido.requestCode, new String[0], new int[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rutaTarifasYEstimadoRedondeado() {
        MainActivity main = pedir(ESPANA);
        // The route length to ESPANA is 3073 m, within half a metre; the estimates in the rows are
        // computed from it.
        assertEquals(3073.0, SolicitarFragment.distancia, 0.5);
        List<String> estimados = elegir(main, 1);
        // Each estimate is the fare's base plus kilometres times its rate, rounded to hundreds:
        // 12682.5 becomes 12700, 17755.5 becomes 17800 and 19219 becomes 19200.
        assertEquals("APROX. Gs.. 12700", estimados.get(0)); // 5000 + 3.073 × 2500 = 12682.5
        assertEquals("APROX. Gs.. 17800", estimados.get(1)); // 7000 + 3.073 × 3500 = 17755.5
        assertEquals("APROX. Gs.. 19200", estimados.get(2)); // 10000 + 3.073 × 3000 = 19219
        assertEquals("Taxi", texto(main, R.id.txtTarifa));
        // Row 1 was chosen, so the collapsed panel shows the Taxi fare and its 17800 estimate.
        assertEquals("APROX. Gs.. 17800", texto(main, R.id.txtcostoestimado));
    }

    @Test
    public void viajeCortoPagaElCostoMinimo() {
        // A 311 m trip is under every fare's minimum distance, so each row shows its minimum cost
        // rather than base plus distance.
        MainActivity main = pedir("-25.2850,-57.6351"); // 311 m, under every distanciaminima
        List<String> estimados = elegir(main, 2);
        assertEquals("APROX. Gs.. 8000", estimados.get(0));
        assertEquals("APROX. Gs.. 10000", estimados.get(1));
        assertEquals("APROX. Gs.. 15000", texto(main, R.id.txtcostoestimado));
    }

    @Test
    public void redondearSegunDecimalesDeLaMoneda() {
        // Rounding is to the nearest hundred with halves going up: 1249 becomes 1200 and 1250
        // becomes 1300.
        assertEquals(1200, SolicitarFragment.redondear(1249), 0);
        assertEquals(1300, SolicitarFragment.redondear(1250), 0);
        Constants.MONEY_FRACCIONDIG = 2;
        // With two fraction digits, 12.75 must give exactly 12.
        assertEquals(12, SolicitarFragment.redondear(12.75), 0);
    }

    @Test
    public void grabarCreaLaOrdenYBusca() {
        MainActivity main = ordenTaxi();
        // The new order for user 1 gets number 2, which conductor and orden use as nroservi.
        assertEquals(2, UsuarioController.getOrden());
        GoogleMap mapa = mapa(main, R.id.map); // the order's leg (serviciogetruta) with its two labels
        // The order's route is drawn as one polyline with two markers whose icons are not from
        // resources.
        Anfitrion.esperar(() -> mapa.getPolylines().size() == 1 && iconos(mapa, 0) == 2);
        // The server must store the order as searching (state 9), fare type 2, with the chosen
        // destination, the rounded estimate and the route length.
        String orden = orden();
        for (String campo : new String[]{"\"codstserv\":\"9\"", "\"tiposervicio_id\":\"2\"",
                "\"direccion\":\"Avenida España\"", "\"importe\":\"17800\"", "\"distancia\":\"3073\""}) {
            assertTrue(orden, orden.contains(campo));
        }
    }

    @Test
    public void mandadoPideNotaYSinVehiculosSeReiniciaAlCancelarse() {
        MainActivity main = pedir(ESPANA);
        // Row 2 is the errand fare: saving it opens ConfirmaOrdenActivity for a note rather than
        // creating the order directly.
        elegir(main, 2);
        main.findViewById(R.id.btngrabar).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConfirmaOrdenActivity.class.getName(), pedido.intent.getComponent().getClassName());
        ConfirmaOrdenActivity confirma = Robolectric.buildActivity(ConfirmaOrdenActivity.class, pedido.intent).setup().get();
        EditText nota = confirma.findViewById(R.id.txt_nota);
        confirma.findViewById(R.id.pedirservicio).performClick();
        assertEquals("Este campo es obligatorio", nota.getError().toString());
        assertFalse(confirma.isFinishing());
        // A second instance built from the same intent checks the back control without touching
        // the first.
        ConfirmaOrdenActivity otra = Robolectric.buildActivity(ConfirmaOrdenActivity.class, pedido.intent).setup().get();
        otra.findViewById(R.id.temp_atras).performClick(); // the back control closes the screen
        assertTrue(otra.isFinishing());
        nota.setText("Comprar pan");
        confirma.findViewById(R.id.pedirservicio).performClick();
        assertTrue(confirma.isFinishing());
        // Saving the errand finishes the note screen, and no order number is stored until its
        // result is delivered to main.
        assertEquals(0, UsuarioController.getOrden());
        // The note screen's result is handed back to main as the system would, and that starts the
        // order.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(confirma).getResultCode(), shadowOf(confirma).getResultIntent());

        // With no vehicle available, an order of type 3 ends in state 11, and the screen tells the
        // user so.
        Anfitrion.esperar(() -> texto(main, R.id.name).startsWith("No hay vehículos disponibles")); // type 3: state 11
        assertTrue(orden().contains("\"codstserv\":\"11\""));
        get("wsakua/servicioCancelar.php?nroservi=2"); // cancelled elsewhere: state 8 at the next reload
        recargar();
        Anfitrion.esperar(() -> UsuarioController.getOrden() == 0);
        assertEquals("", direcciones());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_solicita).getVisibility());
    }

    @Test
    public void grabarAlertaLosCodigosDeError() {
        MainActivity main = pedir(ESPANA);
        elegir(main, 1);
        // An unknown user id makes saving fail with the unregistered-user alert.
        UsuarioController.setId(999, "nadie@akua.test", "x", true);
        main.findViewById(R.id.btngrabar).performClick();
        assertEquals("Usuario no está registrado", alerta());

        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        SolicitarFragment.tarifaselect.id = "99"; // a fare the server no longer has
        // Clears the last alert, so that alerta waits for the new dialog instead of returning the
        // previous one.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.btngrabar).performClick();
        assertEquals("Error al grabar", alerta());
        assertEquals(0, UsuarioController.getOrden());
    }

    @Test
    public void seguimientoConductorEnCaminoYFinal() {
        MainActivity main = ordenTaxi();
        // After each driver step, recargar runs the 30 s reload, so the screen reads the order's
        // new state from the server.
        conductor("_ordenesaceptar");
        recargar();
        Anfitrion.esperar(() -> texto(main, R.id.txtnameconductor).equals("Juan"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeAsignado).getVisibility());
        // The assigned driver's surname, car make, model, plate and score are joined with spaces
        // so that a single comparison checks all five fields.
        assertEquals("Pérez Toyota Allion ABC 123 4.5", texto(main, R.id.txtApellidoconductor) + " "
                + texto(main, R.id.txtMarca) + " " + texto(main, R.id.txtModelo) + " "
                + texto(main, R.id.txtPlaca) + " " + texto(main, R.id.txt_puntajec));

        conductor("_ordenesenrutaset");
        recargar();
        // Once the trip is under way the cancel button for an assigned order is hidden.
        Anfitrion.esperar(() -> main.findViewById(R.id.btn_cancelarasig).getVisibility() == View.GONE);
        assertEquals("Viajando con:", texto(main, R.id.txtestado));

        conductor("_ordenesfinalizar");
        recargar();
        // When the driver finishes, the order number is cleared and the rating screen is started
        // with order 2 and its amount.
        Anfitrion.esperar(() -> UsuarioController.getOrden() == 0);
        Intent fin = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalizarOrdenActivity.class.getName(), fin.getComponent().getClassName());
        assertEquals(2, fin.getLongExtra("orden", 0));
        assertEquals("Gs.. 17800", fin.getStringExtra("monto"));
    }

    // Jobs 11 and 17: an error reply while following the order is toasted and the order kept; on the
    // rating screen an error status or a non-numeric reply is toasted and the screen stays.
    @Test
    public void respuestaDeErrorAlSeguirYAlCalificar() {
        ordenTaxi();
        // The failing server replaces the regular one for the reload; the order must be kept while
        // the error is toasted.
        HttpServer s = Anfitrion.averiado(500, "");
        ShadowToast.reset();
        recargar();
        Anfitrion.esperar(() -> "Error conectando al servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, UsuarioController.getOrden());
        s.stop(0);

        // One server fails with status 500 and the other returns 200 with a non-numeric body; each
        // in turn is set as the app's server address.
        for (HttpServer averiado : new HttpServer[]{Anfitrion.averiado(500, ""), Anfitrion.averiado(200, "x")}) {
            UsuarioController.setIP("127.0.0.1:" + averiado.getAddress().getPort() + "/");
            ShadowToast.reset();
            FinalizarOrdenActivity fin = finalizar();
            ((RatingBar) fin.findViewById(R.id.rating)).setRating(3);
            fin.findViewById(R.id.btnFinalizar).performClick();
            Anfitrion.esperar(() -> "Error conectando al servidor".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(fin.isFinishing());
            averiado.stop(0);
        }
    }

    // The orders list (no start reaches it) alerts an error reply.
    @Test
    public void listaDeOrdenesAlertaUnaRespuestaDeError() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HttpServer s = Anfitrion.averiado(500, "");
        // The fragment is placed directly, with commitNow so it is created at once, because no
        // flow on the start screen opens it.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, ListaOrdenesFragment.newInstance()).commitNow();
        assertEquals("Error conectando al servidor", alerta());
        s.stop(0);
    }

    @Test
    public void vehiculosLibresYComerciosEnElMapa() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap mapa = mapa(main, R.id.map);
        // Free vehicles appear as two car icons and one delivery icon. Shops are markers whose
        // icon is not a resource, so they are counted under 0.
        Anfitrion.esperar(() -> iconos(mapa, R.drawable.ic_car) == 2 && iconos(mapa, R.drawable.ic_delivery) == 1);
        Anfitrion.esperar(() -> iconos(mapa, 0) == 3); // the three shops, drawn as bitmaps
        assertEquals(1, iconos(mapa, R.drawable.ic_markercliente));
    }

    @Test
    public void cancelarBuscandoReiniciaYElServidorQuedaEnOcho() {
        MainActivity main = ordenTaxi();
        // Cancelling while searching clears the order locally; the server must then hold it in
        // state 8.
        main.findViewById(R.id.btncancelar).performClick();
        Anfitrion.esperar(() -> UsuarioController.getOrden() == 0);
        assertTrue(orden().contains("\"codstserv\":\"8\""));
        assertEquals("", direcciones());
        assertEquals(View.GONE, main.findViewById(R.id.relativeNoasignado).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_solicita).getVisibility());
    }

    @Test
    public void cancelarUnaOrdenYaFinalizadaAlerta() {
        MainActivity main = ordenTaxi();
        conductor("_ordenesaceptar");
        // Both steps run without a reload, so the screen still sees the order as searching while
        // the server already holds it as finished (state 7).
        conductor("_ordenesfinalizar");
        main.findViewById(R.id.btncancelar).performClick();
        // The server refuses the cancel, so the order number stays.
        assertEquals("Error al grabar", alerta());
        assertEquals(2, UsuarioController.getOrden());
        assertTrue(orden().contains("\"codstserv\":\"7\""));
    }

    @Test
    public void llamarAlConductorPidePermisoYLlamaYCancelarAsignado() {
        MainActivity main = ordenTaxi();
        conductor("_ordenesaceptar");
        recargar();
        Anfitrion.esperar(() -> texto(main, R.id.txtnameconductor).equals("Juan"));
        main.findViewById(R.id.imgTelefono).performClick();
        // Tapping the phone icon without CALL_PHONE first asks for the permission.
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, pedido.requestedPermissions[0]);
        // Asking for the permission itself records a started activity, which is cleared so the
        // next one read is the call.
        shadowOf(main).clearNextStartedActivities(); // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting through the callback must place an ACTION_CALL to the driver's number.
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent llamada = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals(Uri.parse("tel:0991111111"), llamada.getData());

        main.findViewById(R.id.btn_cancelarasig).performClick();
        Anfitrion.esperar(() -> UsuarioController.getOrden() == 0);
        assertTrue(orden().contains("\"codstserv\":\"8\""));
    }

    @Test
    public void finalizarMuestraElMontoYCalificaAlConductor() {
        // The driver to rate is id 101, whose score is checked on the server afterwards.
        UsuarioController.setIdconductor(101);
        FinalizarOrdenActivity fin = finalizar();
        assertEquals("Gs.. 22000", texto(fin, R.id.monto_recaudado));
        // With no stars the server replies -3, which is toasted as a save error, and the screen
        // stays open.
        fin.findViewById(R.id.btnFinalizar).performClick(); // no stars yet: -3
        Anfitrion.esperar(() -> "Error al grabar".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fin.isFinishing());
        ((RatingBar) fin.findViewById(R.id.rating)).setRating(3);
        fin.findViewById(R.id.btnFinalizar).performClick();
        Anfitrion.esperar(fin::isFinishing);
        // Rating 3 brings driver 101's average to 4.0: (5 + 4 + 3) / 3.
        assertTrue(get("wsakua/usuariosgetdata.php?id=101").contains("\"puntaje\":\"4.0\"")); // (5 + 4 + 3) / 3

        // With no driver known the reply is -1, toasted as an unknown user, and the screen stays
        // open.
        UsuarioController.setIdconductor(0); // no driver known: -1
        FinalizarOrdenActivity sinConductor = finalizar();
        ((RatingBar) sinConductor.findViewById(R.id.rating)).setRating(4);
        sinConductor.findViewById(R.id.btnFinalizar).performClick();
        Anfitrion.esperar(() -> "El usuario no existe".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sinConductor.isFinishing());
    }

    @Test
    public void enlacesGeoYHttpsAbrenElPedidoConEseDestino() {
        MainActivity main = pedir(ESPANA);
        // The geo link gives an origin at the stored position and a destination at ESPANA, named
        // by the geocoder.
        assertEquals("Calle Palma -25.2822,-57.6351; Avenida España -25.287,-57.605; ", direcciones());
        assertEquals("Avenida España", texto(main, R.id.txtDestino));
        // Four link forms (comma, encoded comma, no zoom, and sll with a separate ll) must all
        // resolve to the same point, -25.30,-57.60.
        for (String enlace : new String[]{"https://maps.google.com/?q=-25.30,-57.60&z=16",
                "https://maps.google.com/?q=-25.30%2C-57.60&z=16", "https://maps.google.com/?q=-25.30,-57.60",
                "https://maps.google.com/maps?ll=-25.1,-57.1&sll=-25.30,-57.60"}) {
            enlace(enlace);
            assertEquals(enlace, "Calle Palma -25.2822,-57.6351; Avenida Eusebio Ayala -25.3,-57.6; ", direcciones());
        }
        // A text query without coordinates leaves no addresses.
        enlace("https://maps.google.com/?q=Asuncion");
        assertEquals("", direcciones());
    }

    // Builds MainActivity as if a VIEW link had opened it.
    static MainActivity enlace(String enlace) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(enlace))).setup().get();
    }

    /** The request screen from the stored position to the point (a geo link), its route and fares loaded. */
    static MainActivity pedir(String punto) {
        // The q parameter of a geo link carries the destination; the 0,0 before it is not used as
        // the destination.
        MainActivity main = enlace("geo:0,0?q=" + punto);
        esperarTarifas(main);
        return main;
    }

    static void esperarTarifas(MainActivity main) {
        GoogleMap mapa = mapa(main, R.id.map);
        // Ready once a route line is drawn and a fare is selected.
        Anfitrion.esperar(() -> !mapa.getPolylines().isEmpty() && SolicitarFragment.tarifaselect != null);
    }

    /** Opens the fare list, picks a row; the rows' estimates. */
    static List<String> elegir(MainActivity main, int fila) {
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // Expanding the panel starts its animation, which only ends when frames are drawn, hence
        // animar.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        animar(main);
        RecyclerView lista = main.findViewById(R.id.list);
        // The fare list has three rows, and all three estimates are read before one is chosen.
        Anfitrion.esperar(() -> lista.getChildCount() == 3);
        List<String> estimados = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            estimados.add(((TextView) lista.getChildAt(i).findViewById(R.id.txtcostoestimado)).getText().toString());
        }
        lista.getChildAt(fila).performClick();
        animar(main);
        // Choosing a row must collapse the panel again.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        return estimados;
    }

    static MainActivity ordenTaxi() {
        MainActivity main = pedir(ESPANA);
        elegir(main, 1);
        main.findViewById(R.id.btngrabar).performClick();
        // Saving a Taxi order moves the screen to "Buscando....", searching for a vehicle.
        Anfitrion.esperar(() -> texto(main, R.id.name).equals("Buscando...."));
        return main;
    }

    /** Taps txtDestino; runs the started FetchAddressIntentService as the system would. */
    static void abrirDirecciones(MainActivity main) {
        main.findViewById(R.id.txtDestino).performClick();
        Anfitrion.esperar(() -> fragmento(main) instanceof SolicitarAddDireccionFragment);
        Intent servicio;
        // Earlier started services, such as the location service, are skipped until the address
        // service is found. handleIntent then runs it on the test thread, as the system would.
        do {
            servicio = shadowOf(main).getNextStartedService();
        } while (!FetchAddressIntentService.class.getName().equals(servicio.getComponent().getClassName()));
        Robolectric.buildIntentService(FetchAddressIntentService.class, servicio).create().handleIntent();
        // The origin field shows a text beginning "Obteniendo" until the address arrives.
        Anfitrion.esperar(() -> !texto(main, R.id.txtOrigen).startsWith("Obteniendo"));
    }

    static FinalizarOrdenActivity finalizar() {
        // Order 1 and amount "Gs.. 22000" are given directly, so the rating screen opens without a
        // finished order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalizarOrdenActivity.class)
                .putExtra("orden", 1L).putExtra("monto", "Gs.. 22000");
        return Robolectric.buildActivity(FinalizarOrdenActivity.class, intent).setup().get();
    }

    /** Past the 30 s reload. */
    static void recargar() {
        // Advances the main looper clock by 31 s, one second past the reload interval, so the
        // reload runs once without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    /** Driver 101 moves order 2 on, from where he is. */
    void conductor(String paso) {
        // The server answers "1" when the driver's step succeeds for order 2, so any other reply
        // fails the test here.
        assertEquals("1", get("appmensajeria/" + paso + ".php?id=101&nroservi=2&latitud=-25.2865&longitud=-57.647"));
    }

    /** Order 2 as the server tells its client. */
    String orden() {
        return get("wsakua/serviciogetdatauser.php?id=1&nroservi=2");
    }

    String get(String ruta) {
        // Unlike PrincipalTest.pedir, an empty reply is not accepted: next() throws, and every
        // failure becomes an AssertionError.
        try (Scanner s = new Scanner(new URL(servidor.url() + ruta).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** SolicitarFragment.direcciones as "dir1 lat,lng; " each. */
    static String direcciones() {
        StringBuilder b = new StringBuilder();
        // The coordinates are appended with Java's double formatting, so -25.30 shows as -25.3 in
        // the expected strings.
        for (Direccion d : SolicitarFragment.direcciones) {
            b.append(d.dir1).append(' ').append(d.getLat()).append(',').append(d.getLng()).append("; ");
        }
        return b.toString();
    }

    static Object fragmento(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String alerta() {
        // Waits for a dialog to be shown, then returns the latest one's message.
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static GoogleMap mapa(Activity activity, int id) {
        // getMapAsync delivers the map in a callback, and the lambda can only write into an array
        // element, not a local variable.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) activity.findViewById(id)).getMapAsync(m -> mapa[0] = m);
        Anfitrion.esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    static int iconos(GoogleMap mapa, int recurso) {
        int n = 0;
        for (Marker m : mapa.getMarkers()) {
            // Markers without an icon are never counted; recurso 0 counts icons that are not from
            // resources, such as bitmaps.
            n += m.getIcon() != null && m.getIcon().getResourceId() == recurso ? 1 : 0;
        }
        return n;
    }

    /** Draws frames as a device does, so the sliding panel's animations run to their end. */
    static void animar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Draws into a Bitmap the size of the window's root view, so the drawing runs the same
        // code a screen would.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames 20 ms apart give the panel 800 ms of looper time to finish animating.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /** Real time (the address fields' lookups run on java.util.Timer), then what it posted. */
    static void pausa() {
        try {
            // Robolectric's paused looper does not control java.util.Timer, so a real 1.5 s sleep
            // outlasts the 750 ms lookup, and idle then runs what the Timer posted.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (DOWN, UP) on a row of a list. */
    static void tocar(View lista, View fila) {
        // Touches the centre of the row, using its position inside the list.
        float x = fila.getX() + fila.getWidth() / 2f, y = fila.getY() + fila.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time, and the UP event comes 50 ms later, so the list
        // treats them as a tap.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
