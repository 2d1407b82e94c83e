/*
 * Drives the trip-history and transfer screens of MainActivity against a fresh in-process Servidor
 * per test, with user 1 logged in and location granted. Data is seeded and checked by plain HTTP
 * calls through pedir. Screens are opened from drawer entries by abrir, and results are read back
 * from the views through filas, texto and alerta. Every wait goes through Anfitrion.esperar, which
 * idles the main looper so Retrofit callbacks and posted work run. Tests that need an error reply
 * repoint the app at Anfitrion.averiado and stop that server themselves with stop(0).
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsRowHistorial;
import com.fenrolin.akua_cliente.main.*;
import com.fenrolin.akua_cliente.resultados.Historial;
import com.fenrolin.akua_cliente.utils.Constants;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import backend.Servidor;

/** Jobs 18 (Viajes) and 19 (Transferencias). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderDelAnfitrion.class)
public class CuentasTest {

    /**
     * Started in iniciar and stopped in detener, so each test begins from the seed data, untouched
     * by earlier tests.
     */
    private Servidor servidor;

    @Before
    public void iniciar() {
        // Must come before any screen is built, because it also points the app's stored address at
        // this server's port.
        servidor = Anfitrion.servidor();
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        // Both location permissions are granted before any activity is built, so setup runs as it
        // would once the user has allowed location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void detener() {
        // Stops only this test's server; servers from averiado are stopped by the tests that start
        // them.
        servidor.detener();
    }

    private String pedir(String ruta) throws Exception {
        // Plain HTTP GET on the server, outside the app, used both to seed data and to check what
        // the server holds afterwards.
        try (InputStream in = new URL(servidor.url() + ruta).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** MainActivity with one drawer entry opened. */
    private static ActivityController<MainActivity> abrir(int entrada, Class<?> fragmento) {
        // setup() takes the activity through create, start and resume, so its views and drawer are
        // ready for the click.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(entrada).performClick();
        // The fragment swap is not immediate, so this waits until the content container holds an
        // instance of the expected class.
        Anfitrion.esperar(() -> fragmento.isInstance(c.get().getSupportFragmentManager().findFragmentById(R.id.content)));
        return c;
    }

    /** The rows shown in a list, each as the texts of the given views followed by "|". */
    private static String filas(Activity a, int lista, int... ids) {
        RecyclerView rv = (RecyclerView) a.findViewById(lista);
        // A single idle flushes pending layout, so the view holders read below exist.
        Anfitrion.esperar(() -> true);
        StringBuilder sb = new StringBuilder();
        // findViewHolderForAdapterPosition only returns laid-out rows, so every row must fit on
        // screen; an empty adapter gives the empty string. One trip read with three ids gives
        // "Num. Orden: 2|Avenida España|" + MONEY_SIM + ". 15000|".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            for (int id : ids) sb.append(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText()).append('|');
        return sb.toString();
    }

    private static String alerta() {
        // Returns the message of the latest alert even after it was dismissed, or null when none
        // has been shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void elegir(Activity a, int opcion) {
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(opcion);
        // Idles the main looper once, so the selection's listener has run before the caller reads
        // the screen.
        Anfitrion.esperar(() -> { SystemClock.sleep(20); return true; });
    }

    private static void buscar(Activity a, String inicio, String fin) {
        ((EditText) a.findViewById(R.id.hastaView)).setText(inicio);
        ((EditText) a.findViewById(R.id.desdeView)).setText(fin);
        // The fields take dd/MM text such as "01/01"; the click validates both and only then
        // requests that range.
        a.findViewById(R.id.btn_buscar).performClick();
    }

    // Job 18: "Este mes" lists on opening and "Esta semana" at once; "Año anterior" / "Este año" show the
    // dd/MM fields and Buscar lists that range of that year.
    @Test
    public void viajesPorPeriodo() throws Exception {
        // Seeds a new trip for user 1; the server answers with its order number, 2, which is the
        // number the list must show.
        assertEquals("2", pedir("wsakua/servicioInsert.php?id=1&tarifa_id=2&destino=Avenida%20Espa%C3%B1a&importepactado=15000"));
        MainActivity main = abrir(R.id.btn_Historial, HistorialFragment.class).get();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.listHistorial);
        View campos = main.findViewById(R.id.layout_hist_campos);
        // The default period lists exactly one row, the trip just created.
        Anfitrion.esperar(() -> rv.getAdapter().getItemCount() == 1);
        String nueva = "Num. Orden: 2|Avenida España|" + Constants.MONEY_SIM + ". 15000|";
        assertEquals(nueva, filas(main, R.id.listHistorial, R.id.txt_num_orden, R.id.txtNombreLugar, R.id.txtCosto));
        assertEquals(View.GONE, campos.getVisibility());

        // Option 1 lists the same single trip, so the row content can't show when its result
        // arrived; the adapter object is kept, and the wait ends once a different one is set.
        RecyclerView.Adapter delMes = rv.getAdapter();
        elegir(main, 1);
        Anfitrion.esperar(() -> rv.getAdapter() != delMes);
        assertEquals(nueva, filas(main, R.id.listHistorial, R.id.txt_num_orden, R.id.txtNombreLugar, R.id.txtCosto));
        assertEquals(View.GONE, campos.getVisibility());

        elegir(main, 3);
        // Option 3 shows the date fields at once, before any search.
        assertEquals(View.VISIBLE, campos.getVisibility());
        buscar(main, "01/01", "31/12");
        // With the whole-year range, option 3 finds only the seed trip, order 1, while option 2
        // below finds only the new order 2, so the two options query different years.
        Anfitrion.esperar(() -> filas(main, R.id.listHistorial, R.id.txt_num_orden).equals("Num. Orden: 1|"));
        assertEquals("Mariscal López 3800, Asunción|", filas(main, R.id.listHistorial, R.id.txtNombreLugar));

        // Each option needs its own search; the same range under option 2 must replace order 1
        // with order 2.
        elegir(main, 2);
        buscar(main, "01/01", "31/12");
        Anfitrion.esperar(() -> filas(main, R.id.listHistorial, R.id.txt_num_orden).equals("Num. Orden: 2|"));
    }

    // Job 18: a badly typed start or end, and an end before the start, are alerted and nothing is asked;
    // an error reply leaves the list as it was.
    @Test
    public void viajesFechasMalEscritas() throws Exception {
        // The reply isn't checked here; the call only has to put one trip in the current month.
        pedir("wsakua/servicioInsert.php?id=1&tarifa_id=2&destino=Palma&importepactado=15000");
        MainActivity main = abrir(R.id.btn_Historial, HistorialFragment.class).get();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.listHistorial);
        Anfitrion.esperar(() -> rv.getAdapter().getItemCount() == 1);
        elegir(main, 3);
        // Kept so the end of the test can show that no reply replaced the list.
        RecyclerView.Adapter antes = rv.getAdapter();

        // Each case holds the start text, the end text and the expected alert: a start not in
        // dd/MM form, an empty end, and a start later than the end.
        String[][] casos = {{"1-ene", "31/12", "La fecha de inicio no está en el formato adecuado"},
                {"01/01", "", "La fecha de fin no está en el formato adecuado"},
                {"31/12", "01/01", "La fecha de inicio debe ser menor a la de fin"}};
        for (String[] c : casos) {
            buscar(main, c[0], c[1]);
            // getLatestAlertDialog still returns a dismissed dialog, so a case that raised no
            // alert would read the previous message; the three messages differ, so each match
            // proves a new alert.
            assertEquals(c[2], alerta());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // From here the app talks to a server that answers every request with status 500 and an
        // empty body; the in-process Servidor keeps running.
        HttpServer s = Anfitrion.averiado(500, "");
        buscar(main, "01/01", "31/12");
        Anfitrion.esperar(() -> { Thread.sleep(500); return true; });
        // The error reply must leave the very same adapter in place rather than set a new, empty
        // one.
        assertSame(antes, rv.getAdapter());
        s.stop(0);
    }

    // Job 18: a trip without a state on a recycled row that showed another trip's state shows none.
    @Test
    public void filaRecicladaSinEstado() {
        // Both trips get a start date, so the state code is the only difference between the two
        // binds.
        Historial conEstado = new Historial(), sinEstado = new Historial();
        conEstado.feini = sinEstado.feini = new Date();
        conEstado.codstserv = "7";
        ListHistorialRecyclerViewAdapter a = new ListHistorialRecyclerViewAdapter(Arrays.asList(conEstado, sinEstado), null);
        // One holder is created and bound twice, as RecyclerView does when it reuses a row for
        // another position.
        AbsRowHistorial<Historial> fila = a.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        a.onBindViewHolder(fila, 0);
        a.onBindViewHolder(fila, 1);
        // The state text left by the first bind, from code "7", must be cleared by the second
        // bind.
        assertEquals("", fila.txtEstado.getText().toString());
    }

    // Job 19: balance and list shown; a transfer to a known document with enough balance succeeds, the
    // screen closes after the alert, and the balances and both users' lists follow.
    @Test
    public void transferenciaExitosa() throws Exception {
        ActivityController<MainActivity> c = abrir(R.id.btnTransferir, TransferirFragment.class);
        MainActivity main = c.get();
        // User 1's balance of 150000 is shown with thousands grouping after the currency symbol.
        Anfitrion.esperar(() -> texto(main, R.id.txtsaldo).equals(Constants.MONEY_SIM + ". 150,000"));
        // The list has no rows yet, so filas returns the empty string.
        assertEquals("", filas(main, R.id.listTransfer, R.id.txtNombres));

        main.findViewById(R.id.btn_transferir).performClick();
        // Robolectric records started activities instead of launching them, so TransferirActivity
        // is built here from the recorded intent.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferirActivity.class.getName(), i.getComponent().getClassName());
        TransferirActivity t = Robolectric.buildActivity(TransferirActivity.class, i).setup().get();
        ((EditText) t.findViewById(R.id.txt_iddoc)).setText("7654321");
        ((EditText) t.findViewById(R.id.txt_montotransfer)).setText("50000");
        t.findViewById(R.id.btngrabartransfer).performClick();
        Anfitrion.esperar(() -> "Transferencia realizada exitosamente".equals(alerta()));
        // The form stays open while the success alert shows; only dismissing the alert closes it,
        // which the next wait checks.
        assertFalse(t.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Anfitrion.esperar(t::isFinishing);

        // Read directly from the server: the recipient with id 2 has the new balance, and its list
        // shows the sender's name and the 50000 received.
        assertTrue(pedir("wsakua/conductorgetsaldo.php?id=2").contains("\"saldo\":70000"));
        assertTrue(pedir("wsakua/getTransferencia.php?id=2").contains("\"nombres\":\"Ana Benítez\",\"monto\":\"50000\""));
        // Pausing and resuming makes the fragment load again, now showing 150000 − 50000 = 100,000
        // and one row with -50000 under the recipient's name.
        c.pause().resume();
        Anfitrion.esperar(() -> texto(main, R.id.txtsaldo).equals(Constants.MONEY_SIM + ". 100,000"));
        Anfitrion.esperar(() -> filas(main, R.id.listTransfer, R.id.txtNombres, R.id.txtCosto)
                .equals("Carlos Giménez|" + Constants.MONEY_SIM + ". -50000|"));
    }

    // Job 19: an empty document, an empty or zero amount are refused on the form; an unknown document and
    // too little balance are alerted from the server's codes; nothing moves; the back control closes it.
    @Test
    public void transferenciasRechazadas() throws Exception {
        TransferirActivity t = Robolectric.buildActivity(TransferirActivity.class).setup().get();
        EditText doc = (EditText) t.findViewById(R.id.txt_iddoc);
        EditText monto = (EditText) t.findViewById(R.id.txt_montotransfer);
        // Expected texts containing "|" are form errors, read as document error|amount error,
        // where a field without an error prints "null" through string concatenation; the others
        // are alerts produced from the server's codes.
        String[][] casos = {{"", "1000", "Este campo es obligatorio|null"}, {"7654321", "", "null|Debe ingresar el monto"},
                {"7654321", "0", "null|Debe ingresar el monto"},
                {"9999999", "1000", "No se encuentra documento de identificación"},
                {"7654321", "150001", "No tiene saldo para transferir"}};
        for (String[] c : casos) {
            // Errors are cleared each round, so an error left by an earlier case can't match the
            // current one.
            doc.setError(null);
            monto.setError(null);
            doc.setText(c[0]);
            monto.setText(c[1]);
            t.findViewById(R.id.btngrabartransfer).performClick();
            // Form errors are set during the click itself, so they're checked without waiting;
            // server alerts arrive later.
            if (c[2].contains("|")) assertEquals(c[2], doc.getError() + "|" + monto.getError());
            else Anfitrion.esperar(() -> c[2].equals(alerta()));
        }
        // Only the two server cases show a dialog; the three form cases show none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(t.isFinishing());
        // Nothing moved: user 1 keeps 150000 and has no transfers.
        assertTrue(pedir("wsakua/conductorgetsaldo.php?id=1").contains("\"saldo\":150000"));
        assertEquals("{\"recargas\":[]}", pedir("wsakua/getTransferencia.php?id=1"));
        t.findViewById(R.id.temp_atras).performClick(); // the back control closes the form
        assertTrue(t.isFinishing());
    }

    // Job 19: an amount of only "." is refused on the form; an error status from the server is told as
    // a failed connection.
    @Test
    public void transferenciaConMontoIlegibleORespuestaDeErrorAvisa() {
        TransferirActivity t = Robolectric.buildActivity(TransferirActivity.class).setup().get();
        EditText monto = (EditText) t.findViewById(R.id.txt_montotransfer);
        ((EditText) t.findViewById(R.id.txt_iddoc)).setText("7654321");
        // A lone "." gets the same form error as an empty amount, with no request sent.
        monto.setText(".");
        t.findViewById(R.id.btngrabartransfer).performClick();
        assertEquals("Debe ingresar el monto", monto.getError());

        // The document stays set and only the server changes, to one answering 500 with an empty
        // body.
        HttpServer s = Anfitrion.averiado(500, "");
        monto.setText("1000");
        t.findViewById(R.id.btngrabartransfer).performClick();
        // An error status is reported with the same text as a failed connection.
        Anfitrion.esperar(() -> "Error en conexión al servidor".equals(alerta()));
        s.stop(0);
    }
}
