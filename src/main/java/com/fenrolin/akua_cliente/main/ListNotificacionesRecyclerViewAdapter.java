package com.fenrolin.akua_cliente.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsRowNotificaciones;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for chat conversations: photo, name, count, last message and its date and time. A tap
 * hands the row's item to the listener.
 */
public class ListNotificacionesRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowNotificaciones<DatosUsuarioChat>> {

    OnSelectItemListener<DatosUsuarioChat> listener;
    private final List<DatosUsuarioChat> mValues;
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
    /**
     * Used only for Picasso loads; inflation takes the parent's context.
     */
    private Context context;

    public ListNotificacionesRecyclerViewAdapter(Context context, List<DatosUsuarioChat> items, OnSelectItemListener<DatosUsuarioChat> listener) {
        mValues = items;
        this.listener = listener;
        this.context = context;

    }

    @Override
    public AbsRowNotificaciones<DatosUsuarioChat> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notificaciones, parent, false);
        return new AbsRowNotificaciones<>(view);
    }

    @Override
    public void onBindViewHolder(final AbsRowNotificaciones<DatosUsuarioChat> holder, int position) {
        holder.item = mValues.get(position);
        // Null or blank photo values are never handed to Picasso; a recycled row's pending load
        // is cancelled and the image view shows the layout's grey background again.
        if (holder.item.foto != null && !holder.item.foto.trim().isEmpty()) {
            Picasso.with(context).load(holder.item.foto).into(holder.imgProfile);
        } else {
            Picasso.with(context).cancelRequest(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.background_gris);
        }

        holder.txtnombrepersona.setText(holder.item.nombre);
        // Concatenation turns count into text, because passing an int to setText would be read as
        // a string resource id.
        holder.txtnumnotificaciones.setText("" + holder.item.count);
        holder.txtnotificacion.setText(holder.item.lastText);

        // last is read as epoch milliseconds and formatted in the device's default time zone.
        holder.txtdate.setText(sdfDate.format(new Date(holder.item.last)));
        holder.txttime.setText(sdfHora.format(new Date(holder.item.last)));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onSelectItem(holder.item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

}
