package com.fenrolin.akua_cliente.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsRowOrden;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.Orden;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Orden} and makes a call to the
 * specified {@link OnSelectItemListener}.
 */
public class ListOrdenesRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowOrden<Orden>> {

    OnSelectItemListener<Orden> listener;
    private final List<Orden> mValues;
    private final static SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
    private final static SimpleDateFormat SDF_Time = new SimpleDateFormat("HH:mm");

    public ListOrdenesRecyclerViewAdapter(List<Orden> items, OnSelectItemListener<Orden> listener) {
        mValues = items;
        this.listener = listener;

    }

    @Override
    public AbsRowOrden<Orden> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_orden, parent, false);
        return new AbsRowOrden<>(view);
    }

    @Override
    public void onBindViewHolder(final AbsRowOrden<Orden> holder, int position) {
        System.out.println("OnBind View HOlder");
        // Stored on the holder so the click below reports the order currently bound to this
        // recycled row.
        holder.item = mValues.get(position);
        // feini is formatted twice, as day.month.year for the date view and as 24-hour HH:mm for
        // the time view.
        holder.txtdate.setText(SDF.format(holder.item.feini));
        holder.txttime.setText(SDF_Time.format(holder.item.feini));
        // A null numdest prints only " destinos", never "null".
        holder.txtdestinos.setText((holder.item.numdest!=null?holder.item.numdest:"")+" destinos");
        holder.txtnombrelugar.setText(holder.item.direccion);
        holder.txtestado.setText(holder.item.stserv);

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
