/*
 * Shows a list of chat messages and picks one of two row layouts for each from its getTipoMensaje
 * value. The view type decides what onCreateViewHolder inflates, and the holder's class then
 * decides how onBindViewHolder sets the holder's item and text. The adapter keeps the caller's
 * list rather than a copy, so the owner's changes show once the adapter is notified.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.layouts.AbsRowChatOtro;
import com.fenrolin.akua_cliente.layouts.AbsRowChatPropio;

import java.util.List;

/**
 * Chat list of Mensajeria: own messages (type 1) in row_chat_propio, the other party's (type 2) in
 * row_chat_otro.
 */
public class MensajeriaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ChatMessage> mensajes;
    private final Context context;

    public MensajeriaAdapter(List<ChatMessage> mensajes, Context context) {
        this.mensajes = mensajes;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type is used directly as the view type, so RecyclerView recycles own rows
        // only into own rows.
        return mensajes.get(position).getTipoMensaje();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only type 1 gets the own-row layout; 2 and any other value fall through to the other
        // party's row.
        if (viewType == 1) {
            return new AbsRowChatPropio<ChatMessage>(inflater.inflate(R.layout.row_chat_propio, parent, false));
        }
        return new AbsRowChatOtro<ChatMessage>(inflater.inflate(R.layout.row_chat_otro, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage mensaje = mensajes.get(position);
        // Branching on the holder's class rather than the type keeps binding in step with whatever
        // onCreateViewHolder built.
        if (holder instanceof AbsRowChatPropio) {
            ((AbsRowChatPropio<ChatMessage>) holder).item = mensaje;
            ((AbsRowChatPropio<ChatMessage>) holder).txtchatcliente.setText(mensaje.getMensaje());
        } else {
            ((AbsRowChatOtro<ChatMessage>) holder).item = mensaje;
            ((AbsRowChatOtro<ChatMessage>) holder).txtchatcliente.setText(mensaje.getMensaje());
        }
    }

    @Override
    public int getItemCount() {
        return mensajes.size();
    }
}
