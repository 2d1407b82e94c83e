package com.fenrolin.akua_cliente.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsRowHistorial;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.Historial;
import com.fenrolin.akua_cliente.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Historial} and makes a call to the
 * specified {@link OnSelectItemListener}.
 */
public class ListHistorialRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowHistorial<Historial>> {

    OnSelectItemListener<Historial> listener;
    private final List<Historial> mValues;
    /**
     * Dates show as two-digit day, month and four-digit year separated by dots; times use a
     * 24-hour clock.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
    private final static SimpleDateFormat SDF_Time = new SimpleDateFormat("HH:mm");

    public ListHistorialRecyclerViewAdapter(List<Historial> items, OnSelectItemListener<Historial> listener) {
        // The caller's list is kept by reference, so later changes to it appear only after a
        // notify call on this adapter.
        mValues = items;
        this.listener = listener;

    }

    @Override
    public AbsRowHistorial<Historial> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_historial, parent, false);
        return new AbsRowHistorial<>(view);
    }

    @Override
    public void onBindViewHolder(final AbsRowHistorial<Historial> holder, int position) {
        System.out.println("Position"+position);
        // The item is stored on the holder so the click listener reports whatever item this
        // recycled row shows now.
        holder.item = mValues.get(position);
        holder.txtdate.setText(SDF.format(holder.item.feini));
        holder.txttime.setText(SDF_Time.format(holder.item.feini));
        // A null numdest shows as " destinos" with nothing before it, never "null destinos".
        holder.txtdestinos.setText((holder.item.numdest!=null?holder.item.numdest:"")+" destinos");
        holder.txtnombrelugar.setText(holder.item.direccion);
        holder.txtcosto.setText(Constants.MONEY_SIM+". "+holder.item.monto);
        holder.txtNumOrden.setText("Num. Orden: " + holder.item.nroservi);
        // A null codstserv clears the estado text a recycled row showed before.
        if (holder.item.codstserv != null) {
            holder.txtEstado.setText(holder.item.codstserv);
        } else {
            holder.txtEstado.setText("");
        }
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
