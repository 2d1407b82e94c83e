/*
 * Drives the sign-in, splash, sign-up and password-recovery screens under Robolectric against a
 * backend that Anfitrion.servidor() starts for each test. It asserts on the activity each flow
 * starts, the alert, toast or field error it shows, and what UsuarioController keeps. The screens
 * answer asynchronously, so the helpers wait with Anfitrion.esperar before reading results.
 * UsuarioController and the Facebook account set on FacebookSdk are static state, so each test
 * sets them explicitly, and the account is cleared before and after every test.
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.main.LoginActivity;
import com.fenrolin.akua_cliente.main.MainActivity;
import com.fenrolin.akua_cliente.main.RecuperarContrasenaActivity;
import com.fenrolin.akua_cliente.main.RegistroActivity;
import com.fenrolin.akua_cliente.main.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import backend.Servidor;

/** Jobs 1-5: splash, sign in (e-mail and Facebook), register, recover the password. */
@RunWith(RobolectricTestRunner.class)
public class AccesoTest {

    /**
     * A fresh server for each test, stopped in detener; its correos() list records each mail it
     * was asked to send, with the recipient in para.
     */
    private Servidor servidor;

    @Before
    public void iniciar() {
        servidor = Anfitrion.servidor();
        FacebookSdk.setDeviceAccount(null, null, null);
        // Granted up front so the splash does not stop at the location prompt; the denial test
        // takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void detener() {
        FacebookSdk.setDeviceAccount(null, null, null);
        servidor.detener();
    }

    // helpers

    private static Intent siguiente(Activity a) {
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity that was started.
        Anfitrion.esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private static String abiertaPor(Activity a) {
        return siguiente(a).getComponent().getClassName();
    }

    /** Clicks and returns the message of the alert that the click brings up, dismissing it. */
    private static String alerta(View boton) {
        // The dialog shown before the click is kept, so a leftover alert is not mistaken for the
        // new one.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        boton.performClick();
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String texto = shadowOf(d).getMessage().toString();
        d.dismiss();
        Anfitrion.esperar(() -> true);
        return texto;
    }

    private static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    private LoginActivity login() {
        // Cleared so that the wait below ends only once LoginActivity has stored the backend's
        // address.
        UsuarioController.setIP("");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String ip = "127.0.0.1:" + servidor.puerto() + "/";
        Anfitrion.esperar(() -> ip.equals(UsuarioController.getIP()));
        return a;
    }

    private String http(String ruta) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + ruta).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // \A matches only at the start of the input, so the single token is the whole body.
            return s.useDelimiter("\\A").next();
        }
    }

    // 1. Splash

    @Test
    public void splashConCuentaRecordadaAbreMain() {
        // A remembered account (id 1, its mail and password, recordarme true) takes the splash
        // straight to Main.
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), abiertaPor(splash));
        Anfitrion.esperar(splash::isFinishing);
    }

    @Test
    public void splashPideLaUbicacionYSinElPermisoAvisa() {
        // Takes back the grant from iniciar, so the splash has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
        // Answering the request as denied is what raises the GPS alert.
        splash.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Debes permitir el uso del GPS para continuar", shadowOf(aviso).getMessage().toString());

        // An interrupted request delivers no results: a denial too.
        SplashActivity otra = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Empty arrays stand for an interrupted request; assertNotSame proves a new alert was
        // shown rather than the earlier one read again.
        otra.onRequestPermissionsResult(pedido.requestCode, new String[0], new int[0]);
        assertNotSame(aviso, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Debes permitir el uso del GPS para continuar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void splashSinCuentaOConCuentaRechazadaAbreLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), abiertaPor(splash));
        // Without a stored account, no server answer is shown as a toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each row is a mail, a password, and the toast expected when the server rejects that
        // account.
        String[][] casos = {{"ana@akua.test", "otra123", "Usuario o clave incorrecta"},
                {"sofia@akua.test", "sofia123", "El usuario está suspendido"},
                {"diego@akua.test", "diego123", "El usuario está inactivo"}};
        for (String[] c : casos) {
            UsuarioController.setId(9, c[0], c[1], true);
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), abiertaPor(splash));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // Each splash finishes after opening Login.
            Anfitrion.esperar(splash::isFinishing);
        }
    }

    // 2. Login by e-mail

    @Test
    public void loginGuardaLaDireccionYConCuentaBuenaAbreMain() {
        LoginActivity a = login();
        escribir(a, R.id.emailView, "ana@akua.test");
        escribir(a, R.id.passwordView, "ana123");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(MainActivity.class.getName(), abiertaPor(a));
        // The backend answers this account with id 1, which is stored along with the credentials
        // and recordarme.
        assertEquals(1, UsuarioController.getId());
        assertEquals("ana@akua.test", UsuarioController.getMail());
        assertEquals("ana123", UsuarioController.getPass());
        assertTrue(UsuarioController.getRecordarme());
    }

    @Test
    public void loginMarcaLosCamposSinEnviar() {
        LoginActivity a = login();
        View progreso = a.findViewById(R.id.global_progress_bar);
        escribir(a, R.id.emailView, "ana@akua.test");
        // Two characters are rejected before sending, and the progress bar staying GONE shows that
        // no request went out.
        escribir(a, R.id.passwordView, "an");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.passwordView));
        assertEquals(View.GONE, progreso.getVisibility());

        // With a valid password, the empty e-mail is the field that gets marked.
        escribir(a, R.id.emailView, "");
        escribir(a, R.id.passwordView, "ana123");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(a.getString(R.string.error_field_required), error(a, R.id.emailView));
        assertEquals(View.GONE, progreso.getVisibility());
        Anfitrion.esperar(() -> true);
        // No dialog and no started activity confirm that neither check reached the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginAvisaCadaCodigoDelServidor() {
        LoginActivity a = login();
        View boton = a.findViewById(R.id.email_sign_in_button);
        // An empty password is not rejected locally like the two-character one above; it reaches
        // the server and comes back as wrong credentials.
        String[][] casos = {{"ana@akua.test", "", "Usuario o clave incorrecta"},
                {"sofia@akua.test", "sofia123", "El usuario está suspendido"},
                {"diego@akua.test", "diego123", "El usuario está inactivo"}};
        for (String[] c : casos) {
            escribir(a, R.id.emailView, c[0]);
            escribir(a, R.id.passwordView, c[1]);
            assertEquals(c[2], alerta(boton));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        // Failed logins leave recordarme false.
        assertFalse(UsuarioController.getRecordarme());
    }

    // 3. Facebook

    @Test
    public void facebookConocidoAbreMainYSinCuentaCancela() {
        LoginActivity a = login();
        // With no Facebook account set, the login ends cancelled.
        a.findViewById(R.id.login_button).performClick();
        assertEquals("Login Cancelado.", ShadowToast.getTextOfLatestToast());

        // The backend already knows account 10001, so Main opens without registering.
        FacebookSdk.setDeviceAccount("10001", "Ana Benítez", "ana@akua.test");
        a.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), abiertaPor(a));
    }

    @Test
    public void facebookNuevoPasaPorRegistroYQuedaRegistrado() throws Exception {
        // Set before Login opens; an account the backend does not have leads to Registro with its
        // profile in the extras.
        FacebookSdk.setDeviceAccount("20002", "Marta López", "marta@fb.test");
        LoginActivity a = login();
        a.findViewById(R.id.login_button).performClick();
        Intent registro = siguiente(a);
        assertEquals(RegistroActivity.class.getName(), registro.getComponent().getClassName());
        assertEquals("Marta López", registro.getStringExtra("nombres"));
        assertEquals("marta@fb.test", registro.getStringExtra("email"));
        // The photo extra is the Graph picture URL built from the account id.
        assertEquals("https://graph.facebook.com/20002/picture?type=large", registro.getStringExtra("foto"));
        // "1" makes RegistroActivity skip the password checks.
        assertEquals("1", registro.getStringExtra("tipo_login"));

        RegistroActivity r = Robolectric.buildActivity(RegistroActivity.class, registro).setup().get();
        assertEquals("marta@fb.test", ((TextView) r.findViewById(R.id.email)).getText().toString());
        escribir(r, R.id.apellidos, "López");
        // Only the fields the extras left empty are filled, and the password stays empty.
        escribir(r, R.id.telefono, "0985555555");
        ((CheckBox) r.findViewById(R.id.checkTerminos)).setChecked(true);
        r.findViewById(R.id.temp_btn_register).performClick();
        assertEquals(MainActivity.class.getName(), abiertaPor(r));
        long id = UsuarioController.getId();
        assertTrue(id > 4);
        // Logging in with the Facebook id, an empty password and tipologin=1 returns the same id,
        // so the account was stored under that id.
        assertEquals(String.valueOf(id), http("wsakua/login.php?username=20002&clave=&tipologin=1"));
    }

    // 4. Register

    private RegistroActivity registro() {
        LoginActivity a = login();
        // Registro is built from the intent that Login started, then filled with a valid e-mail
        // sign-up.
        a.findViewById(R.id.btnRegistrar).performClick();
        RegistroActivity r = Robolectric.buildActivity(RegistroActivity.class, siguiente(a)).setup().get();
        escribir(r, R.id.nombres, "Marta");
        escribir(r, R.id.apellidos, "López");
        escribir(r, R.id.telefono, "0985555555");
        escribir(r, R.id.email, "marta@akua.test");
        escribir(r, R.id.password, "marta123");
        escribir(r, R.id.passwordConf, "marta123");
        ((CheckBox) r.findViewById(R.id.checkTerminos)).setChecked(true);
        return r;
    }

    @Test
    public void registroCreaUnaCuentaQueLuegoInicia() throws Exception {
        RegistroActivity r = registro();
        r.findViewById(R.id.temp_btn_register).performClick();
        assertEquals(MainActivity.class.getName(), abiertaPor(r));
        long id = UsuarioController.getId();
        assertTrue(id > 4);
        assertEquals("marta@akua.test", UsuarioController.getMail());
        // Logging in with the new mail and password returns the same id.
        assertEquals(String.valueOf(id), http("wsakua/login.php?username=marta@akua.test&clave=marta123&tipologin=0"));
    }

    @Test
    public void registroRevisaElFormularioYRechazaCorreoTomado() {
        RegistroActivity r = registro();
        View boton = r.findViewById(R.id.temp_btn_register);
        // Each check is triggered on its own and the field restored afterwards, because validation
        // stops at the first failing field.
        escribir(r, R.id.telefono, "");
        boton.performClick();
        assertEquals(r.getString(R.string.error_field_required), error(r, R.id.telefono));
        escribir(r, R.id.telefono, "0985555555");

        escribir(r, R.id.password, "ma");
        boton.performClick();
        assertEquals(r.getString(R.string.error_invalid_password), error(r, R.id.password));
        // Eight characters pass the length rule, so the mismatch with passwordConf is what fails.
        escribir(r, R.id.password, "marta124");
        boton.performClick();
        assertEquals("Las contraseñas no coinciden", error(r, R.id.passwordConf));
        escribir(r, R.id.password, "marta123");

        ((CheckBox) r.findViewById(R.id.checkTerminos)).setChecked(false);
        assertEquals("Debes aceptar los términos y condiciones", alerta(boton));
        ((CheckBox) r.findViewById(R.id.checkTerminos)).setChecked(true);

        // The form is now valid, so the request goes out and the server answers that this mail is
        // taken.
        escribir(r, R.id.email, "ana@akua.test");
        assertEquals("El usuario ya existe", alerta(boton));
        // No activity starts for any of these failures.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    // 5. Recover the password

    @Test
    public void recuperarConCorreoConocidoEnviaYCierraTrasElAviso() {
        LoginActivity a = login();
        a.findViewById(R.id.btnOlvideContrasena).performClick();
        RecuperarContrasenaActivity r =
                Robolectric.buildActivity(RecuperarContrasenaActivity.class, siguiente(a)).setup().get();
        escribir(r, R.id.emailView, "ana@akua.test");
        r.findViewById(R.id.email_sign_in_button).performClick();
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Correo enviado exitosamente", shadowOf(d).getMessage().toString());
        // The screen stays open while the alert shows and closes only after the alert is
        // dismissed.
        assertFalse(r.isFinishing());
        d.dismiss();
        Anfitrion.esperar(r::isFinishing);
        // The backend recorded exactly one mail, addressed to the entered account.
        assertEquals(1, servidor.correos().size());
        assertEquals("ana@akua.test", servidor.correos().get(0).para);
    }

    @Test
    public void recuperarMarcaCorreoVacioYAvisaCorreoDesconocido() {
        // Built directly, without going through Login.
        RecuperarContrasenaActivity r = Robolectric.buildActivity(RecuperarContrasenaActivity.class).setup().get();
        View boton = r.findViewById(R.id.email_sign_in_button);
        boton.performClick();
        assertEquals(r.getString(R.string.error_field_required), error(r, R.id.emailView));
        // The progress bar staying GONE shows that the empty field stopped the request.
        assertEquals(View.GONE, r.findViewById(R.id.global_progress_bar).getVisibility());

        escribir(r, R.id.emailView, "nadie@akua.test");
        assertEquals("El correo no está registrado", alerta(boton));
        assertFalse(r.isFinishing());
        // An unknown address sends no mail.
        assertTrue(servidor.correos().isEmpty());
    }

    // 1, 2, 3, 5: an error status (no body) or a non-numeric body is told as a failed connection on
    // each screen; the splash stays, and the stored address is kept.
    @Test
    public void respuestasDeErrorAvisanEnCadaPantallaDeAcceso() {
        // Each row is an HTTP status and a body: 500 with no body, and 200 with the non-numeric
        // body "x".
        String[][] respuestas = {{"500", ""}, {"200", "x"}};
        for (String[] r : respuestas) {
            // Anfitrion.averiado is given the row's status and body, and the server it returns is
            // stopped at the end of the row.
            HttpServer s = Anfitrion.averiado(Integer.parseInt(r[0]), r[1]);
            // The stored address is read before Login opens and compared afterwards, so the bad
            // answers must not overwrite it.
            String ip = UsuarioController.getIP();
            System.setProperty("akua.servidor", "http://" + ip);
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Anfitrion.esperar(() -> a.findViewById(R.id.global_progress_bar).getVisibility() == View.GONE);
            assertEquals(ip, UsuarioController.getIP());
            escribir(a, R.id.emailView, "ana@akua.test");
            escribir(a, R.id.passwordView, "ana123");
            assertEquals("Error conectando al servidor", alerta(a.findViewById(R.id.email_sign_in_button)));
            // The known Facebook account is set so the Facebook button reaches the server too, and
            // it is cleared again right after.
            FacebookSdk.setDeviceAccount("10001", "Ana Benítez", "ana@akua.test");
            assertEquals("Error conectando al servidor", alerta(a.findViewById(R.id.login_button)));
            FacebookSdk.setDeviceAccount(null, null, null);

            RecuperarContrasenaActivity rc = Robolectric.buildActivity(RecuperarContrasenaActivity.class).setup().get();
            escribir(rc, R.id.emailView, "ana@akua.test");
            assertEquals("Error conectando al servidor", alerta(rc.findViewById(R.id.email_sign_in_button)));

            // A remembered account makes the splash contact the server instead of opening Login.
            UsuarioController.setId(1, "ana@akua.test", "ana123", true);
            // Cleared so that a toast from an earlier step cannot satisfy the wait.
            ShadowToast.reset();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Anfitrion.esperar(() -> "Error conectando al servidor".equals(ShadowToast.getTextOfLatestToast()));
            // On a connection error the splash stays open.
            assertFalse(splash.isFinishing());
            // Reset so the next row and later tests start without a remembered account.
            UsuarioController.setRecordarme(false);
            // Stops the server with no delay before the next row.
            s.stop(0);
        }
    }
}
