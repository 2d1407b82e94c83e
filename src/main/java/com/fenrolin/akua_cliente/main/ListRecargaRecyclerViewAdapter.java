package com.fenrolin.akua_cliente.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsRowRecarga;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.Recarga;
import com.fenrolin.akua_cliente.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Recarga} and makes a call to the
 * specified {@link OnSelectItemListener}.
 */
public class ListRecargaRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowRecarga<Recarga>> {

    OnSelectItemListener<Recarga> listener;
    private final List<Recarga> mValues;
    private final static SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
    private final static SimpleDateFormat SDF_Time = new SimpleDateFormat("HH:mm");

    public ListRecargaRecyclerViewAdapter(List<Recarga> items, OnSelectItemListener<Recarga> listener) {
        mValues = items;
        this.listener = listener;

    }

    @Override
    public AbsRowRecarga<Recarga> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_transfer, parent, false);
        return new AbsRowRecarga<>(view);
    }

    @Override
    public void onBindViewHolder(final AbsRowRecarga<Recarga> holder, int position) {
        System.out.println("Position"+position);
        holder.item = mValues.get(position);
        // feing is shown exactly as stored; SDF and SDF_Time are not applied to it.
        holder.txtdate.setText(holder.item.feing);
        holder.txtnombres.setText(holder.item.nombres);
        // The amount is prefixed by Constants.MONEY_SIM followed by ". ".
        holder.txtcosto.setText(Constants.MONEY_SIM+". "+holder.item.monto);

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
