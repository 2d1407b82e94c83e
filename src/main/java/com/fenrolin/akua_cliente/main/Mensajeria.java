/*
 * Runs a one-to-one chat screen between the signed-in user, whose id comes from UsuarioController,
 * and the counterpart passed in the "chat" extra. onStart reloads the saved conversation from
 * ChatMessageDB and builds the list and adapter, which CreateMensaje and setScrollbarChat then
 * rely on. Sending trims the typed text, posts it to the notification service, and at once appends
 * and stores it as type 1 without waiting for the reply. Incoming text arrives as a local
 * broadcast, and the receiver is registered only between onResume and onPause; it appends and
 * stores type 2 messages whose sender matches the counterpart.
 */
package com.fenrolin.akua_cliente.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.db.ChatMessageDB;
import com.fenrolin.akua_cliente.layouts.AbsActivityMensajeria;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.fenrolin.akua_cliente.resultados.Notificacion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Mensajeria extends AbsActivityMensajeria {

    DatosUsuarioChat chat;
    private RecyclerView rv;
    private Button bTEnviarMensaje;
    /**
     * Holds the trimmed text that MandarMensaje reads, so it must be set before that call.
     */
    private String MENSAJE_ENVIAR = "";
    private long EMISOR;
    /**
     * Counterpart id taken from the chat extra; it stays 0 when no chat was passed, and both
     * queries and saved messages are keyed by it.
     */
    private long RECEPTOR;
    /**
     * Replaced in onStart by the list read from the database, and the adapter is built over that
     * same list.
     */
    List<ChatMessage> mensajes = new ArrayList<>();
    private MensajeriaAdapter adapter;
    private EditText eTEscribirMensaje;
    private BroadcastReceiver bR;
    /**
     * Action name the local broadcast receiver is filtered on in onResume.
     */
    public final static String MENSAJE = "MENSAJE";
    /**
     * True only while the screen is between onResume and onPause.
     */
    public static Boolean OPEN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMISOR = UsuarioController.getId();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int val = extras.getInt("link");
            System.out.println("MENSAJERIA:" + val);
        }

        // Without extras there is no chat, so the header and RECEPTOR are left unset.
        chat = extras != null ? extras.getParcelable("chat") : null;
        System.out.println("MENSAJERIA chat " + chat);
        if (chat != null) {
            RECEPTOR = chat.id;

            // The photo is loaded only when the URL is non-blank.
            if (chat.foto != null && !chat.foto.trim().isEmpty())
                Glide.with(this).load(chat.foto).into(imguserchat);
            txtuser.setText(chat.nombre);
        }


        bTEnviarMensaje = (Button) findViewById(R.id.bTenviarMensaje);
        eTEscribirMensaje = (EditText) findViewById(R.id.eTEsribirMensaje);

        bTEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msg = eTEscribirMensaje.getText().toString().trim();
                // Empty or whitespace-only input sends nothing and leaves the field untouched.
                if (!msg.isEmpty()) {
                    MENSAJE_ENVIAR = msg;
                    MandarMensaje();
                    CreateMensaje(msg, new Date(), 1);
                    eTEscribirMensaje.setText("");
                }

            }
        });

        eTEscribirMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Wait until the keyboard is active before scrolling to the last message
                rv.postDelayed(new Runnable() {

                    public void run() {
                        InputMethodManager imm = (InputMethodManager) Mensajeria.this.getSystemService(INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            setScrollbarChat();
                        } else {
                            rv.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        });

        // Expects string extras "key_mensaje", "key_hora" and "key_emisor_PHP"; a sender id that
        // is not a number makes Long.parseLong throw.
        bR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String respesta = intent.getStringExtra("key_mensaje");
                intent.getStringExtra("key_hora").split("\\,");
                long EMISOR_msj = Long.parseLong(intent.getStringExtra("key_emisor_PHP"));
                System.out.println("RESP MENSAJERIA RESULT: " + respesta);
                // Messages from any other sender are ignored here, so only this conversation
                // grows.
                if (EMISOR_msj == RECEPTOR)
                    CreateMensaje(respesta, new Date(), 2);

            }
        };
    }

    @Override
    public void onClickAtras(View v) {
        finish();
    }

    /**
     * Sends EMISOR, RECEPTOR and MENSAJE_ENVIAR asynchronously. A null body or a network failure
     * shows a connection alert. Results 0, -1 and -3 show toasts, and any other value is treated
     * as success with no feedback.
     */
    private void MandarMensaje() {
        System.out.println("RESP MENSAJERIA: " + EMISOR);
        System.out.println("RESP MENSAJERIA: " + RECEPTOR);
        System.out.println("RESP MENSAJERIA: " + MENSAJE_ENVIAR);
        Call<Notificacion> call = ServiceBuilder.ServicioNotificaciones(Mensajeria.this).enviarmensaje(EMISOR, RECEPTOR, MENSAJE_ENVIAR);
        call.enqueue(new Callback<Notificacion>() {
            @Override
            public void onResponse(Call<Notificacion> call, Response<Notificacion> response) {
                if (response.body() == null) {
                    hideActivityIndicator();
                    showAlert("Error conectando al servidor", null);
                    return;
                }
                long result = response.body().resultado;
                System.out.println("RESP MENSAJERIA RESULT: " + result);
                if (result == 0) {
                    showToast("El usuario no existe");
                } else if (result == -1) {
                    showToast("El Token no existe");
                } else if (result == -3) {
                    showToast("Error al grabar");
                }
            }

            @Override
            public void onFailure(Call<Notificacion> call, Throwable t) {
                hideActivityIndicator();
                showAlert("Error conectando al servidor", null);
            }
        });
    }

    /**
     * Type 1 marks an outgoing message and type 2 an incoming one. The message is added to the
     * visible list, the list is refreshed and scrolled, and a separate copy is saved under
     * RECEPTOR. This needs onStart to have set adapter and rv first.
     */
    public void CreateMensaje(String msj, Date date, int type) {
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setId(RECEPTOR);
        mChatMessage.setMensaje(msj);
        mChatMessage.setTipoMensaje(type);
        mChatMessage.setHoraDelMensaje(date);

        mensajes.add(mChatMessage);
        adapter.notifyDataSetChanged();
        setScrollbarChat();

        ChatMessage mchatMessageDB = new ChatMessage(RECEPTOR, msj, date, type);
        ChatMessageDB.put(getBaseContext(), mchatMessageDB);

    }

    @Override
    protected void onPause() {
        super.onPause();
        OPEN = false;
        // Paired with the registration in onResume, so broadcasts received while paused are not
        // shown here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("MENSAJERIA onStart:");

        // Rebuilt on every start from the database, so messages saved while the screen was stopped
        // appear; the database is closed right after the read.
        ChatMessageDB chatMessageDB = new ChatMessageDB(this);
        mensajes = chatMessageDB.getAll(RECEPTOR);
        chatMessageDB.close();

        rv = (RecyclerView) findViewById(R.id.rvMensajes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors a short conversation to the bottom of the view, next to the input.
        layoutManager.setStackFromEnd(true);
        rv.setLayoutManager(layoutManager);

        adapter = new MensajeriaAdapter(mensajes, this);
        rv.setAdapter(adapter);
        setScrollbarChat();

    }

    @Override
    protected void onResume() {
        super.onResume();
        OPEN = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(bR, new IntentFilter(MENSAJE));

    }

    public void setScrollbarChat() {
        int ult = adapter.getItemCount() - 1;
        System.out.println("eTEscribirMensaje:" + ult);
        // Jumps to the last index, for example 4 when there are five messages.
        rv.scrollToPosition(adapter.getItemCount() - 1);
    }
}
