/*
 * Robolectric tests drive the client's main screen, location service, settings and account screens
 * against a local backend.Servidor, then read the server's endpoints over plain HTTP to check what
 * it now holds. Each test starts as user 1 through UsuarioController, whose static state is shared
 * by every screen, so tests that switch the id put user 1 back before the step that needs it.
 * Screens are reached through MainActivity as a user would reach them, and the intents it starts
 * are rebuilt into the next activity. Asynchronous results are awaited with Anfitrion.esperar and
 * a condition rather than fixed sleeps.
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.db.ChatDB;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.main.ConfiguracionActivity;
import com.fenrolin.akua_cliente.main.CuentaActivity;
import com.fenrolin.akua_cliente.main.DialogGPS;
import com.fenrolin.akua_cliente.main.HistorialFragment;
import com.fenrolin.akua_cliente.main.ListNotificacionesFragment;
import com.fenrolin.akua_cliente.main.MainActivity;
import com.fenrolin.akua_cliente.main.SolicitarFragment;
import com.fenrolin.akua_cliente.main.TransferirFragment;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.fenrolin.akua_cliente.services.ReportLocationService;
import com.fenrolin.akua_cliente.utils.SimpleStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import backend.Servidor;

/**
 * GeocoderDelAnfitrion replaces the platform geocoder, so address lookups made by the screens are
 * answered inside the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderDelAnfitrion.class)
public class PrincipalTest {

    /**
     * The error text the account screen sets on a required field left empty; guardar reads it back
     * from the field.
     */
    private static final String OBLIGATORIO = "Este campo es obligatorio";
    /**
     * A fresh server per test, from Anfitrion.servidor in iniciar, so orders, passwords and photos
     * written by one test never reach the next.
     */
    private Servidor servidor;
    private Application app;

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Before
    public void iniciar() {
        // The Robolectric application is kept because permissions, started and stopped services,
        // and SimpleStore all go through it.
        app = RuntimeEnvironment.getApplication();
        servidor = Anfitrion.servidor();
        // Logs in as user 1 with the stored credentials and "recordarme" set; the configuration
        // test checks that logging out clears that flag.
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
    }

    @After
    public void detener() {
        // Photo tests point uploads at the temporary folder through this property, so it is
        // cleared before the next test runs.
        System.clearProperty("akua.storage");
        servidor.detener();
    }

    /**
     * Reads a whole server reply: the "\A" delimiter matches only at the start of input, so next()
     * returns the entire stream as one token. An empty body has no token, and "" is returned
     * instead of throwing.
     */
    private String pedir(String ruta) throws Exception {
        try (Scanner s = new Scanner(new URL(servidor.url() + ruta).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Location permissions are granted before the activity is built, so creating it raises no
     * permission request. It returns only once the user's name from the server ("Ana Benítez") is
     * on screen, so later assertions see loaded data.
     */
    private MainActivity abrirMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Anfitrion.esperar(() -> texto(main, R.id.txt_nombre).equals("Ana Benítez"));
        return main;
    }

    @Test
    public void mainMuestraElUsuarioAbreCadaEntradaYVuelveAtras() throws Exception {
        // Seeds the local chat store before MainActivity starts, so the notification counter shown
        // on the main screen includes these chats.
        ChatDB chats = new ChatDB(app);
        ChatMessage m = new ChatMessage(101, "hola", new Date(), 2);
        chats.put(new DatosUsuarioChat(101, "Juan", "", 0, 0), m);
        // Updating chat 101 with the last field raised to 1 leaves it with two unread messages, as
        // the note says.
        chats.update(new DatosUsuarioChat(101, "Juan", "", 0, 1), m); // 2 unread
        chats.put(new DatosUsuarioChat(102, "Luis", "", 0, 0), new ChatMessage(102, "ya", new Date(), 2));

        MainActivity main = abrirMain();
        assertEquals("4.8", texto(main, R.id.txt_puntaje));
        assertEquals("3", texto(main, R.id.txtNumNotificaciones));
        // Opening the main screen starts ReportLocationService, and it is the first service
        // recorded by the shadow application.
        assertEquals(ReportLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        String token = FirebaseInstanceId.getInstance().getToken();
        // The device token must first be saved as "lasttoken"; the message sent next is then
        // delivered by the server to that same token.
        Anfitrion.esperar(() -> token.equals(SimpleStore.getString(app, "lasttoken", null)));
        pedir("wsakua/enviarMensajes.php?emisor=101&receptor=1&mensaje=hola");
        assertEquals(token, servidor.mensajes().get(0).token);

        // Pairs of a button id and the fragment class that clicking it must place in R.id.content.
        Object[][] entradas = {{R.id.btn_Historial, HistorialFragment.class},
                {R.id.btn_Notificaciones, ListNotificacionesFragment.class},
                {R.id.btnTransferir, TransferirFragment.class}, {R.id.btn_Ordenes, SolicitarFragment.class}};
        for (Object[] e : entradas) {
            main.findViewById((Integer) e[0]).performClick();
            // Each click swaps the content fragment asynchronously, so the loop waits for the
            // expected class before the next click.
            Anfitrion.esperar(() -> ((Class<?>) e[1]).isInstance(
                    main.getSupportFragmentManager().findFragmentById(R.id.content)));
        }
        // Configuración and the photo: abrirDesdeMain below. Back: first drops the chosen addresses.
        UsuarioController.setDirecciones(2);
        // With addresses chosen, the first back press only resets the count to zero and keeps the
        // activity open; with none chosen, the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(0, UsuarioController.getDirecciones());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void elServicioGuardaEInformaCadaUbicacionYSigueAlGps() throws Exception {
        // The server shows reported positions only for drivers, so the stored id is driver 101's.
        UsuarioController.setId(101, "", "", false);
        // Only fine location is granted and the GPS provider is enabled before the service is
        // created, so getGpsEnabled is already true on creation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(ReportLocationService.class).create();
        assertTrue(UsuarioController.getGpsEnabled());
        // A simulated fix must reach both the server (as driver 101's position) and
        // UsuarioController's stored latitude and longitude.
        shadowOf(lm).simulateLocation(ubicacion(-25.2911, -57.6123));
        Anfitrion.esperar(() -> pedir("wsakua/getPosicionvehicles.php").contains("\"latitud\":-25.2911,\"longitud\":-57.6123"));
        assertEquals(-25.2911, UsuarioController.getLat(), 1e-6);
        assertEquals(-57.6123, UsuarioController.getLng(), 1e-6);
        // Turning the provider off must flip the stored GPS flag back to false without any new
        // location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Anfitrion.esperar(() -> !UsuarioController.getGpsEnabled());
        // The broadcasts: solicitarMuestraDialogGpsSegunElProveedor.
    }

    /**
     * Builds a GPS fix stamped with the current time, since the time is part of the fix handed to
     * the location listeners.
     */
    private static Location ubicacion(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void solicitarMuestraDialogGpsSegunElProveedor() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = abrirMain();
        // The service is built from the intent MainActivity itself started, so its location
        // broadcasts reach the receivers the main screen registered.
        Robolectric.buildService(ReportLocationService.class, shadowOf(app).getNextStartedService()).create();

        shadowOf(lm).simulateLocation(ubicacion(-25.2876, -57.6201));
        // While the provider is on and fixes arrive, no fragment is tagged "Dialog". Disabling GPS
        // must show DialogGPS under that tag, and enabling it again must remove it.
        Anfitrion.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog") == null);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Anfitrion.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof DialogGPS);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Anfitrion.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog") == null);
    }

    /**
     * Clicks an entry inside the navigation view, checks that the started intent targets clase,
     * and builds that activity from the same intent, so any extras MainActivity put in it carry
     * over.
     */
    private <T extends Activity> T abrirDesdeMain(int entrada, Class<T> clase) {
        MainActivity main = abrirMain();
        main.findViewById(R.id.navigationviewView).findViewById(entrada).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Collects the message of every AlertDialog shown so far in the test, not only the latest, so
     * waits can look for one text among several. A dialog without a message is listed as "null".
     */
    private static List<String> alertas() {
        List<String> r = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog) r.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        return r;
    }

    @Test
    public void configuracionMuestraElPerfilYCierraSesionSegunElCodigo() throws Exception {
        ConfiguracionActivity conf = abrirDesdeMain(R.id.btnConfiguracion, ConfiguracionActivity.class);
        assertEquals("Ana Benítez", texto(conf, R.id.nombreView));
        assertEquals("0981123456", texto(conf, R.id.telefonoView));
        assertEquals("ana@akua.test", texto(conf, R.id.txtMail));
        Anfitrion.esperar(() -> SimpleStore.getString(app, "lasttoken", null) != null);

        // The order created here for user 1 (fare 2) is still in process, so the first logout
        // attempt must be refused with an alert while the screen stays open.
        String orden = pedir("wsakua/servicioInsert.php?id=1&tarifa_id=2");
        conf.findViewById(R.id.btn_cerrar).performClick();
        Anfitrion.esperar(() -> alertas().contains("Tienes ordenes en proceso"));
        assertFalse(conf.isFinishing());

        pedir("wsakua/servicioCancelar.php?nroservi=" + orden);
        // Once the order is cancelled, an id the server does not know makes logout fail with a
        // generic error.
        UsuarioController.setId(99, "", "", true);
        conf.findViewById(R.id.btn_cerrar).performClick();
        Anfitrion.esperar(() -> alertas().contains("Ocurrió un error"));
        assertFalse(conf.isFinishing());

        // With the real user back, logout finishes the screen, stops the location service, clears
        // "recordarme" and removes the saved token.
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        conf.findViewById(R.id.btn_cerrar).performClick();
        Anfitrion.esperar(conf::isFinishing);
        assertEquals(ReportLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(UsuarioController.getRecordarme());
        assertNull(SimpleStore.getString(app, "lasttoken", null));
    }

    private CuentaActivity abrirCuenta() {
        // Storage permission is granted first, so the account screen can open the photo picker
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return abrirDesdeMain(R.id.img_profile, CuentaActivity.class);
    }

    private static EditText campo(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Taps save and, when conError names a field, returns that field's error text; with 0 it only
     * taps and returns null.
     */
    private static String guardar(CuentaActivity cuenta, int conError) {
        cuenta.findViewById(R.id.temp_btn_guardar).performClick();
        return conError == 0 ? null : String.valueOf(campo(cuenta, conError).getError());
    }

    @Test
    public void cuentaGuardaLosDatosYExigeNombreYTelefono() throws Exception {
        CuentaActivity cuenta = abrirCuenta();
        assertEquals("Ana", texto(cuenta, R.id.nombreView));
        assertEquals("Benítez", texto(cuenta, R.id.txtApellido));
        assertEquals("0981123456", texto(cuenta, R.id.telefonoView));

        campo(cuenta, R.id.telefonoView).setText("");
        assertEquals(OBLIGATORIO, guardar(cuenta, R.id.telefonoView));
        campo(cuenta, R.id.telefonoView).setText("0981555000");
        campo(cuenta, R.id.nombreView).setText("");
        assertEquals(OBLIGATORIO, guardar(cuenta, R.id.nombreView));
        // Nothing sent: the indicator shown before each request never appeared.
        assertEquals(View.GONE, cuenta.findViewById(R.id.global_progress_bar).getVisibility());

        campo(cuenta, R.id.nombreView).setText("Ana María");
        guardar(cuenta, 0);
        Anfitrion.esperar(() -> alertas().contains("Cambio realizado con éxito"));
        String datos = pedir("wsakua/usuariosgetdata.php?id=1");
        // The server's user data must hold the combined name and the new phone; the reply is
        // passed as the failure message so a mismatch shows it.
        assertTrue(datos, datos.contains("Ana María Benítez") && datos.contains("0981555000"));
        // Closing the success alert is what finishes the account screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Anfitrion.esperar(cuenta::isFinishing);
    }

    @Test
    public void cuentaCambiaLaContrasenaSoloConLaActualCorrecta() throws Exception {
        CuentaActivity cuenta = abrirCuenta();
        // A new password without the current one is rejected on the current-password field, with
        // the same required-field text.
        campo(cuenta, R.id.newpassword).setText("nueva456");
        assertEquals(OBLIGATORIO, guardar(cuenta, R.id.passwordView));

        campo(cuenta, R.id.passwordView).setText("otra");
        guardar(cuenta, 0);
        Anfitrion.esperar(() -> alertas().contains("El usuario no existe o la contraseña es incorrecta"));
        // After a wrong current password the server still refuses the new password ("0"); after
        // the right one it accepts it ("1"), and the new password is also stored locally.
        assertEquals("0", pedir("wsakua/login.php?username=ana@akua.test&clave=nueva456&tipologin=0"));

        campo(cuenta, R.id.passwordView).setText("ana123");
        guardar(cuenta, 0);
        Anfitrion.esperar(() -> alertas().contains("Contraseña modificada con éxito"));
        assertEquals("1", pedir("wsakua/login.php?username=ana@akua.test&clave=nueva456&tipologin=0"));
        assertEquals("nueva456", UsuarioController.getPass());
    }

    @Test
    public void cuentaSubeLaFotoElegidaYGuardaSuUrl() throws Exception {
        // The upload folder is redirected to the temporary folder, so the uploaded file can be
        // counted and its URI compared.
        System.setProperty("akua.storage", carpeta.getRoot().getPath());
        CuentaActivity cuenta = abrirCuenta();
        cuenta.findViewById(R.id.img_empty).performClick();
        Intent selector = shadowOf(cuenta).getNextStartedActivityForResult().intent;
        // A cancelled picker result changes nothing: the empty-photo placeholder stays visible.
        shadowOf(cuenta).receiveResult(selector, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, cuenta.findViewById(R.id.img_empty).getVisibility());

        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A result carrying a Bitmap in the "data" extra hides the placeholder and shows the
        // profile image, then uploads the photo.
        shadowOf(cuenta).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        assertEquals(View.GONE, cuenta.findViewById(R.id.img_empty).getVisibility());
        assertEquals(View.VISIBLE, cuenta.findViewById(R.id.img_profile).getVisibility());
        File subidas = new File(carpeta.getRoot(), "fotosUsuarios");
        // The wait ends once the server's record for user 1 holds a path inside the upload folder.
        // Exactly one file must have been written, and the saved URL must be that file's URI.
        Anfitrion.esperar(() -> pedir("wsakua/usuariosgetdata.php?id=1").contains(subidas.toURI().getPath()));
        assertEquals(1, subidas.listFiles().length);
        assertTrue(pedir("wsakua/usuariosgetdata.php?id=1").contains(Uri.fromFile(subidas.listFiles()[0]).toString()));
    }

    @Test
    public void mainAbiertaPorUnEnlaceSinDatosOAjenoMuestraElPedido() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both a VIEW intent without data and one with a non-map mailto URI must fall back to the
        // request screen.
        for (Uri datos : new Uri[]{null, Uri.parse("mailto:ana@akua.test")}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, datos)).setup().get();
            Anfitrion.esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SolicitarFragment);
        }
    }

    // Jobs 6, 20, 21: an error status (no body) from the server crashes no screen; settings and
    // account tell it as a failed connection.
    @Test
    public void respuestasDeErrorEnMainConfiguracionYCuentaNoCierranLaApp() throws Exception {
        // Settings and account are opened while the server still answers normally, so their data
        // is loaded before the failures start.
        System.setProperty("akua.storage", carpeta.getRoot().getPath());
        ConfiguracionActivity conf = abrirDesdeMain(R.id.btnConfiguracion, ConfiguracionActivity.class);
        CuentaActivity cuenta = abrirCuenta();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Anfitrion.esperar(() -> texto(main, R.id.txt_nombre).equals("Ana Benítez"));
        // From here the requests fail with status 500 and an empty body.
        HttpServer s = Anfitrion.averiado(500, "");
        c.stop().start(); // the user's data asked again
        // Restarting the activity asks for the user's data again; the failed reply must still end
        // with the progress indicator hidden.
        Anfitrion.esperar(() -> main.findViewById(R.id.global_progress_bar).getVisibility() == View.GONE);
        cuenta.findViewById(R.id.img_empty).performClick();
        Intent selector = shadowOf(cuenta).getNextStartedActivityForResult().intent;
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(cuenta).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        // Even with the failing server, the account keeps the chosen photo as a file under
        // fotosUsuarios.
        Anfitrion.esperar(() -> CuentaActivity.usuario.foto.contains("fotosUsuarios"));

        main.show_comercios();
        conf.findViewById(R.id.btn_cerrar).performClick();
        Anfitrion.esperar(() -> alertas().contains("Error en conexión al servidor"));
        campo(cuenta, R.id.passwordView).setText("ana123");
        campo(cuenta, R.id.newpassword).setText("nueva456");
        guardar(cuenta, 0);
        // The logout attempt shows its own connection error. "Error conectando al servidor" must
        // appear twice, and neither screen may finish.
        Anfitrion.esperar(() -> Collections.frequency(alertas(), "Error conectando al servidor") == 2);
        assertFalse(conf.isFinishing() || cuenta.isFinishing());
        // The failing server is stopped explicitly, since detener only stops the regular one.
        s.stop(0);
    }
}
