/*
 * RecyclerView adapter that shows chat messages, each in a row inflated from row_chat_otro with
 * the message text. Rows that have an image view also show the chat user's photo. The message list
 * is kept as passed, not copied, so it must not change without notifying the adapter.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.db.ChatMessage;
import com.fenrolin.akua_cliente.layouts.AbsRowChatOtro;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowChatOtro<ChatMessage>> {

    private final List<ChatMessage> mValues;
    DatosUsuarioChat usuario;
    OnSelectItemListener<ChatMessage> listener;
    private Context context;

    /**
     * chat supplies the one photo used for every row; listener may be null, and then clicks do
     * nothing.
     */
    public ChatRecyclerViewAdapter(Context context, DatosUsuarioChat chat, List<ChatMessage> mValues, OnSelectItemListener<ChatMessage> listener) {
        this.mValues = mValues;
        usuario=chat;
        this.listener = listener;
        this.context=context;
    }

    @Override
    public AbsRowChatOtro<ChatMessage> onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_chat_otro, parent, false);
        // Every position gets the same kind of row, since viewType is ignored.
        return new AbsRowChatOtro<ChatMessage>(view);
    }


    @Override
    public void onBindViewHolder(final AbsRowChatOtro<ChatMessage> holder, int position) {
        holder.item = mValues.get(position);
        // The photo is loaded only if the row has an image view and the user's URL is non-blank;
        // otherwise the image view is left as it is.
        if(holder.imgchat!=null && usuario.foto!=null && !usuario.foto.trim().isEmpty()){
            Picasso.with(context).load(usuario.foto).into( holder.imgchat);
        }

        holder.txtchatcliente.setText(holder.item.getMensaje());

        // A fresh click listener is attached on every bind, and it reads holder.item at click
        // time, so it reports the message currently bound to this recycled row.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSelectItem(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
}
