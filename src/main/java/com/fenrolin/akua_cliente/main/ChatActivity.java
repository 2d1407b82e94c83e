/*
 * Shows one chat conversation. It reads the chat passed in the launching intent, loads that chat's
 * stored messages from the local database into a list, and marks the chat as seen. It also fills
 * the header with the contact's name and photo.
 */
package com.fenrolin.akua_cliente.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.fenrolin.akua_cliente.db.ChatDB;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.db.ChatMessageDB;
import com.fenrolin.akua_cliente.layouts.AbsActivityChat;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends AbsActivityChat {
    List<ChatMessage> mensajes = new ArrayList<>();
    DatosUsuarioChat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity needs a Parcelable extra under the key "chat"; when the intent has no
        // extras, getExtras() returns null and this line throws.
        chat = getIntent().getExtras().getParcelable("chat");

        // The photo is loaded only when the URL is non-blank; otherwise the layout's own image
        // stays.
        if(chat.foto != null && !chat.foto.trim().isEmpty()){
            Picasso.with(this).load(chat.foto).into(imguserchat);
        }

        ChatMessageDB chatdb = new ChatMessageDB(this);
        mensajes = chatdb.getAll(chat.id);
        // Each database helper is closed right after its single call.
        chatdb.close();

        listchat.setLayoutManager(new LinearLayoutManager(this));

        listchat.setAdapter(new ChatRecyclerViewAdapter(this, chat,mensajes, new OnSelectItemListener<ChatMessage>() {
            @Override
            public void onSelectItem(ChatMessage item) {}
        }));

        // Jumps to the last loaded message, so the end of the conversation is visible when the
        // screen opens.
        listchat.scrollToPosition(mensajes.size()-1);

        ChatDB cdb = new ChatDB(this);
        // The chat is marked seen once its messages have been loaded for display.
        cdb.markseen(chat);
        cdb.close();

        txtuser.setText(chat.nombre);


    }

    @Override
    public void onClickAtras(View view) {
        finish();
    }

    @Override
    public void onClickBtnImage(View view) {

    }

    @Override
    public void onClickBtnCamera(View view) {

    }

    @Override
    public void onClickBtnAdjuntos(View view) {

    }

    @Override
    public void onClickBtnLetra(View view) {

    }

    @Override
    public void onClickBtnEnviar(View view) {

    }

}
