/*
 * Exercises the chat screens, the push-message service and the two chat databases against a fresh
 * Servidor, with user 1 logged in. Chats open Mensajeria with a DatosUsuarioChat extra, and pushes
 * are fed straight into AkuaMessagingService.onMessageReceived. Outcomes are read from the lists,
 * from messages.db through ChatMessageDB.getAll, from ChatDB rows and from posted notifications.
 * Database writes and server replies finish asynchronously, so each check that depends on them
 * first waits with Anfitrion.esperar.
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.db.*;
import com.fenrolin.akua_cliente.layouts.AbsRowNotificaciones;
import com.fenrolin.akua_cliente.main.*;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.fenrolin.akua_cliente.services.AkuaMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Servidor;

/** Jobs 14 (chat with the driver), 15 (push messages), 16 (Notificaciones) and the chat databases. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderDelAnfitrion.class)
public class MensajeriaTest {

    private Servidor servidor;
    /**
     * The application context, shared by the databases, the notification manager and the intents
     * in every test.
     */
    private Application app;

    @Before
    public void iniciar() {
        app = RuntimeEnvironment.getApplication();
        // Also points the app's stored address at this server; some tests then repoint it at an
        // unreachable port or at averiado.
        servidor = Anfitrion.servidor();
        Mensajeria.OPEN = false; // a failed test may have left one open
        UsuarioController.setId(1, "ana@akua.test", "ana123", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void detener() {
        servidor.detener();
    }

    /** Opens Mensajeria as SolicitarFragment.onClickChat does. */
    private ActivityController<Mensajeria> abrirChat(long id, String nombre) {
        // The third DatosUsuarioChat argument is the photo, left empty here.
        Intent i = new Intent(app, Mensajeria.class).putExtra("chat", new DatosUsuarioChat(id, nombre, ""));
        return Robolectric.buildActivity(Mensajeria.class, i).setup();
    }

    private static void escribir(Activity a, String texto) {
        ((EditText) a.findViewById(R.id.eTEsribirMensaje)).setText(texto);
        a.findViewById(R.id.bTenviarMensaje).performClick();
    }

    /**
     * Joins the texts of the given views with "|" between them, e.g. "Juan Pérez|2|Ya salgo|"
     * followed by the date.
     */
    private static String texto(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }

    /** The rows shown in a list, as "1:text" for row_chat_propio and "2:text" for row_chat_otro. */
    private static String filas(Activity a, int lista) {
        RecyclerView rv = (RecyclerView) a.findViewById(lista);
        // A single idle flushes pending layout, so the view holders read below exist.
        Anfitrion.esperar(() -> true);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View fila = rv.findViewHolderForAdapterPosition(i).itemView;
            // Only the other party's row layout has an imgChat view, so its presence is what marks
            // a row as "2:".
            sb.append(fila.findViewById(R.id.imgChat) == null ? "1:" : "2:").append(texto(fila, R.id.txtChatCliente)).append(';');
        }
        return sb.toString();
    }

    /** Delivers a push message as the system would. */
    private static void recibir(String tipo, String idUsuario, String texto) {
        Map<String, String> datos = new HashMap<>();
        datos.put("tipo", tipo);
        datos.put("idUsuario", idUsuario);
        datos.put("texto", texto);
        // A fixed time keeps pushes alike apart from their type, sender and text.
        datos.put("hora", "10:15");
        // The service is created through Robolectric and its callback is called directly, as the
        // messaging system would after delivery.
        Robolectric.buildService(AkuaMessagingService.class).create().get().onMessageReceived(new RemoteMessage(datos));
    }

    /** messages.db for one chat, as "type:text;" oldest first. */
    private static String guardados(Context c, long chat) {
        StringBuilder sb = new StringBuilder();
        // Types are 1 for messages this user sent and 2 for received ones, as these tests store
        // them.
        for (ChatMessage m : new ChatMessageDB(c).getAll(chat)) sb.append(m.getTipoMensaje()).append(':').append(m.getMensaje()).append(';');
        return sb.toString();
    }

    private List<Notification> avisos() {
        // Every notification posted through NotificationManager so far in this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // Jobs 14/15: the driver's name; a typed message shown at once, stored (chat row from _usuariosgetchat)
    // and sent; an empty one isn't; a push from that driver to the open screen (broadcast MENSAJE) shows as
    // his, one from another driver doesn't, neither is notified; the history comes back on reopening.
    @Test
    public void chatConElConductor() {
        ActivityController<Mensajeria> c = abrirChat(101, "Juan Pérez");
        Mensajeria m = c.get();
        // The name shown comes from the intent's DatosUsuarioChat.
        assertEquals("Juan Pérez", texto(m.getWindow().getDecorView(), R.id.txtUser));

        // A message of only spaces is dropped: the list below has one row, and the server receives
        // one message.
        escribir(m, "   ");
        escribir(m, "Hola, estoy en la esquina");
        assertEquals("1:Hola, estoy en la esquina;", filas(m, R.id.rvMensajes));
        assertEquals("", texto(m.getWindow().getDecorView(), R.id.eTEsribirMensaje));
        // Sending and storing finish asynchronously, so both the server's record and messages.db
        // are awaited before they are read.
        Anfitrion.esperar(() -> servidor.mensajes().size() == 1 && !guardados(app, 101).isEmpty());
        Servidor.Mensaje enviado = servidor.mensajes().get(0);
        // The sender is the logged-in user 1, and the receiver is the chat's id 101.
        assertEquals("1>101 Hola, estoy en la esquina", enviado.emisor + ">" + enviado.receptor + " " + enviado.mensaje);
        assertEquals("Juan Pérez", ChatDB.exists(app, 101).nombre);
        assertEquals("1:Hola, estoy en la esquina;", guardados(app, 101));

        recibir("chat", "102", "De otro conductor");
        // The push from 102 must be ignored by the screen open on 101, so the list grows by one
        // row only.
        recibir("chat", "101", "Ya llego");
        Anfitrion.esperar(() -> ((RecyclerView) m.findViewById(R.id.rvMensajes)).getAdapter().getItemCount() == 2);
        assertEquals("1:Hola, estoy en la esquina;2:Ya llego;", filas(m, R.id.rvMensajes));
        // With the chat screen open, neither push posts a notification.
        assertTrue(avisos().isEmpty());
        c.pause().stop().destroy();

        ActivityController<Mensajeria> otra = abrirChat(101, "Juan Pérez");
        // A new screen rebuilds the history from messages.db, with the sent and the received
        // message in order.
        assertEquals("1:Hola, estoy en la esquina;2:Ya llego;", filas(otra.get(), R.id.rvMensajes));
        // Reopening the chat sends nothing again.
        assertEquals(1, servidor.mensajes().size());
        otra.pause().stop().destroy();
    }

    // Job 14: the server's codes 0 and -1 are toasted (it never answers -3); a server that can't be reached,
    // or that answers with an error status, is alerted, with the indicator hidden and the message still shown.
    @Test
    public void codigosDelServidorYServidorCaido() {
        // Receiver ids 999 and 3 each draw one of the server's error codes, and the toast text for
        // each code is checked.
        Object[][] casos = {{999L, "El usuario no existe"}, {3L, "El Token no existe"}};
        for (Object[] caso : casos) {
            ActivityController<Mensajeria> c = abrirChat((Long) caso[0], "Alguien");
            escribir(c.get(), "hola");
            Anfitrion.esperar(() -> caso[1].equals(ShadowToast.getTextOfLatestToast()));
            c.pause().stop().destroy();
        }

        // Port 1 on the local host, where nothing is expected to listen, so the request fails to
        // connect.
        UsuarioController.setIP("127.0.0.1:1/");
        ActivityController<Mensajeria> c = abrirChat(101, "Juan Pérez");
        Mensajeria m = c.get();
        escribir(m, "hola");
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error conectando al servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The progress indicator is hidden again after the failure.
        assertEquals(View.GONE, m.findViewById(R.id.global_progress_bar).getVisibility());
        // The message stays in the list although it never reached the server.
        assertEquals("1:hola;", filas(m, R.id.rvMensajes));
        c.pause().stop().destroy();

        HttpServer s = Anfitrion.averiado(500, "");
        // Clears the earlier alert, so the wait below ends only on a new one.
        ShadowAlertDialog.reset();
        ActivityController<Mensajeria> otra = abrirChat(101, "Juan Pérez");
        escribir(otra.get(), "hola");
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error conectando al servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        otra.pause().stop().destroy();
        s.stop(0);
    }

    // Job 15: with Mensajeria closed a push is notified; the order one's tap opens the request screen; the
    // chat one's tap opens MainActivity, which stores the driver's message and opens ChatActivity.
    @Test
    public void pushNotificadoAbreLaSolicitudOElChat() {
        // Stores an own message (type 1) for chat 101 first; put finishes asynchronously, hence
        // the wait.
        ChatMessageDB.put(app, new ChatMessage(101, "Buenas", new Date(), 1));
        Anfitrion.esperar(() -> !guardados(app, 101).isEmpty());

        recibir("orden", "101", "Tu conductor llegó");
        // The first notification's PendingIntent is read back as the Intent it was made from.
        Intent orden = shadowOf(avisos().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), orden.getComponent().getClassName());
        MainActivity mainOrden = Robolectric.buildActivity(MainActivity.class, orden).setup().get();
        Anfitrion.esperar(() -> mainOrden.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SolicitarFragment);
        assertEquals("Pedir taxi", mainOrden.getTitle().toString());

        recibir("chat", "101", "Estoy afuera");
        // The order notification is still posted, so there are two.
        assertEquals(2, avisos().size());
        Intent toque = shadowOf(avisos().get(0).contentIntent).getSavedIntent();
        // The order of getAllNotifications isn't relied on: whichever notification carries tipo
        // "chat" is taken.
        if (!"chat".equals(toque.getStringExtra("tipo"))) toque = shadowOf(avisos().get(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), toque.getComponent().getClassName());
        assertEquals("chat 101 Estoy afuera", toque.getStringExtra("tipo") + " " + toque.getStringExtra("idUsuario")
                + " " + toque.getStringExtra("texto"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toque).setup().get();
        // A one-element array, because the lambda can only capture effectively final variables;
        // MainActivity may start other activities first, so the wait drains them until
        // ChatActivity appears.
        Intent[] chat = new Intent[1];
        Anfitrion.esperar(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && ChatActivity.class.getName().equals(i.getComponent().getClassName())) chat[0] = i;
            return chat[0] != null;
        });
        // MainActivity stored the push as a received message, after the earlier own one.
        assertEquals("1:Buenas;2:Estoy afuera;", guardados(app, 101));
        ChatActivity ca = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
        assertEquals("Juan Pérez", texto(ca.getWindow().getDecorView(), R.id.txtUser));
        // ChatActivity's rows all carry imgChat, so both read as "2:" here although messages.db
        // holds types 1 and 2.
        assertEquals("2:Buenas;2:Estoy afuera;", filas(ca, R.id.listChat));
    }

    // Job 16: the drawer entry lists the chats with count, last text and date; a tap opens the history and
    // marks the chat seen; the drawer count follows.
    @Test
    public void notificacionesListaYAbreElChat() {
        // The first put is awaited, so chat 101 exists before the second put adds to it.
        ChatMessageDB.put(app, new ChatMessage(101, "Hola", new Date(), 2));
        Anfitrion.esperar(() -> !guardados(app, 101).isEmpty());
        ChatMessageDB.put(app, new ChatMessage(101, "Ya salgo", new Date(), 2));

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        TextView cuenta = (TextView) main.findViewById(R.id.navigationviewView).findViewById(R.id.txtNumNotificaciones);
        // The drawer shows 2 after the two received messages.
        assertEquals("2", cuenta.getText().toString());
        main.findViewById(R.id.btn_Notificaciones).performClick();
        Anfitrion.esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ListNotificacionesFragment);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.listNotificaciones);
        // Waits until the first row is laid out, since the list fills after the fragment loads.
        Anfitrion.esperar(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        View fila = rv.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the name, the unseen count, the last text and today's date formatted
        // dd.MM.yyyy.
        assertEquals("Juan Pérez|2|Ya salgo|" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                texto(fila, R.id.txtNombrePersona, R.id.txtNumNotificaciones, R.id.txtNotificacion, R.id.txtDate));

        fila.performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        ChatActivity ca = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        assertEquals("2:Hola;2:Ya salgo;", filas(ca, R.id.listChat));
        // Opening the row has set the chat's count to 0 in ChatDB.
        assertEquals(0, ChatDB.exists(app, 101).count);
        // Restarting MainActivity refreshes the drawer count from the cleared chat.
        c.pause().stop().restart().resume();
        assertEquals("0", cuenta.getText().toString());
    }

    // Job 16: a chat without photo on a recycled row that showed another chat's photo shows the grey
    // background, not that photo.
    @Test
    public void filaRecicladaSinFoto() {
        ListNotificacionesRecyclerViewAdapter a = new ListNotificacionesRecyclerViewAdapter(app, Arrays.asList(
                new DatosUsuarioChat(101, "Juan", "http://127.0.0.1:1/juan.jpg"), new DatosUsuarioChat(102, "Luis", "")), null);
        AbsRowNotificaciones<DatosUsuarioChat> fila = a.onCreateViewHolder(new FrameLayout(app), 0);
        a.onBindViewHolder(fila, 0);
        // The same holder is bound again to row 1, as when RecyclerView reuses it.
        a.onBindViewHolder(fila, 1);
        assertNotNull(fila.imgProfile.getDrawable());
        // The drawable must be created from background_gris, not be whatever row 0 left behind.
        assertEquals(R.drawable.background_gris, shadowOf(fila.imgProfile.getDrawable()).getCreatedFromResId());
    }

    // ChatDB: a new chat counts 1; update counts on, takes the text and moves it first; an existing id isn't
    // replaced; markseen clears only that chat; an unknown id isn't found.
    // ChatMessageDB.getAll: only that chat's messages, oldest first, with their type.
    @Test
    public void reglasDeLasBasesDeChat() throws Exception {
        ChatDB db = new ChatDB(app);
        db.put(new DatosUsuarioChat(101, "Juan", "f1"), new ChatMessage(101, "uno", new Date(), 2));
        // The puts are a few milliseconds apart, so they get distinct times and the newer chat,
        // 102, comes first.
        Thread.sleep(5);
        db.put(new DatosUsuarioChat(102, "Luis", "f2"), new ChatMessage(102, "dos", new Date(), 2));
        assertEquals("[102 dos 1, 101 uno 1]", resumen(db.getAll()));

        // Put again for the existing id 101 with another name and photo; the checks below show the
        // stored name and photo unchanged.
        db.put(new DatosUsuarioChat(101, "Otro", "x"), new ChatMessage(101, "tres", new Date(), 2));
        long t = System.currentTimeMillis() + 1000;
        // ChatMessageDB.put also updates ChatDB. "primero" is put last though dated before
        // "segundo", so chat 101 comes first and shows "primero", while messages.db orders by
        // date, with primero before segundo.
        ChatMessageDB.put(app, new ChatMessage(101, "segundo", new Date(t), 2));
        ChatMessageDB.put(app, new ChatMessage(102, "de Luis", new Date(t - 5000), 2));
        ChatMessageDB.put(app, new ChatMessage(101, "primero", new Date(t - 1000), 1));
        assertEquals("[101 primero 3, 102 de Luis 2]", resumen(db.getAll()));
        assertEquals("Juan f1", ChatDB.exists(app, 101).nombre + " " + ChatDB.exists(app, 101).foto);
        assertEquals("1:primero;2:segundo;", guardados(app, 101));
        assertEquals("2:de Luis;", guardados(app, 102));

        // markseen clears only chat 101's count; 102 keeps 2.
        db.markseen(ChatDB.exists(app, 101));
        assertEquals("[101 primero 0, 102 de Luis 2]", resumen(db.getAll()));
        // An id never put returns null.
        assertNull(ChatDB.exists(app, 103));
    }

    // ChatMessageDB.put: two messages from unknown chats before either reply each store their own message and
    // chat row; with the server down the chat row comes from the message's name and photo.
    @Test
    public void mensajesDeChatsNuevosSeGuardanCadaUno() {
        // The two puts aren't awaited apart, so both chat rows are created while neither put has
        // finished.
        ChatMessageDB.put(app, new ChatMessage(101, "uno", new Date(), 2));
        // This message carries a name and photo; the first has none and takes its name from the
        // server.
        ChatMessageDB.put(app, new ChatMessage(102, "dos", new Date(), 2, "Luis", "f2"));
        Anfitrion.esperar(() -> ChatDB.exists(app, 101) != null && ChatDB.exists(app, 102) != null);
        assertEquals("Juan Pérez 2:uno;", ChatDB.exists(app, 101).nombre + " " + guardados(app, 101));
        assertEquals("Luis 2:dos;", ChatDB.exists(app, 102).nombre + " " + guardados(app, 102));

        // With the server unreachable, the row for chat 103 can only come from the name and photo
        // the message carries.
        UsuarioController.setIP("127.0.0.1:1/");
        ChatMessageDB.put(app, new ChatMessage(103, "tres", new Date(), 2, "Pedro", "f3"));
        Anfitrion.esperar(() -> !guardados(app, 103).isEmpty());
        assertEquals("Pedro f3 2:tres;", ChatDB.exists(app, 103).nombre + " " + ChatDB.exists(app, 103).foto + " " + guardados(app, 103));
    }

    private static String resumen(List<DatosUsuarioChat> chats) {
        StringBuilder sb = new StringBuilder("[");
        // The separator is added once sb holds more than "[", giving e.g. "[102 dos 1, 101 uno
        // 1]".
        for (DatosUsuarioChat c : chats) sb.append(sb.length() > 1 ? ", " : "").append(c.id + " " + c.lastText + " " + c.count);
        return sb.append(']').toString();
    }
}
