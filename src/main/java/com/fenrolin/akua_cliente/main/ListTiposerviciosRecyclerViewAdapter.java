package com.fenrolin.akua_cliente.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsRowTiposervicio;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.Tarifa;
import com.fenrolin.akua_cliente.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Tarifa} and makes a call to the
 * specified {@link OnSelectItemListener}.
 */
public class ListTiposerviciosRecyclerViewAdapter extends RecyclerView.Adapter<AbsRowTiposervicio<Tarifa>> {

    OnSelectItemListener<Tarifa> listener;
    private final List<Tarifa> mValues;

    private Context context;

    private final static SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
    private final static SimpleDateFormat SDF_Time = new SimpleDateFormat("HH:mm");
    /**
     * Index of the row drawn with the selected background; -1 means no row is selected.
     */
    int selectedPosition = -1;
    int posicion = -1;
    public ListTiposerviciosRecyclerViewAdapter(Context context, List<Tarifa> items, OnSelectItemListener<Tarifa> listener, MyOnClickListener onClickListener) {
        mValues = items;
        this.listener = listener;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public AbsRowTiposervicio<Tarifa> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_tipo_servicio, parent, false);
        return new AbsRowTiposervicio<>(view);
    }

    @Override
    public void onBindViewHolder(final AbsRowTiposervicio<Tarifa> holder, final int position) {
        System.out.println("Position" + position);
        posicion = position;
        holder.item = mValues.get(position);
        holder.txttarifa.setText(holder.item.ds);

        // Without a distance from SolicitarFragment no price is written, and the cost view keeps
        // its previous text.
        if (SolicitarFragment.distancia != null) {
            // Fare = arranque + (distancia / 1000) × costodistancia + tiempo × costotiempo. For
            // example, arranque 5, distancia 2500 at 2 per thousand and tiempo 10 at 0.5 give 5 +
            // 5 + 5 = 15.
            double tarifa = holder.item.arranque + (SolicitarFragment.distancia / 1000.0) * holder.item.costodistancia + SolicitarFragment.tiempo * holder.item.costotiempo;

            // Below the minimum distance the minimum cost applies
            if (holder.item.distanciaminima >= SolicitarFragment.distancia) {
                // The comparison is inclusive, so a distance exactly equal to distanciaminima is
                // charged costominimo, replacing the computed fare.
                tarifa = holder.item.costominimo;
            }
            if (Constants.MONEY_FRACCIONDIG > 0) {
                // The cast truncates, so any fraction left by redondear is dropped.
                holder.txtcosto.setText("APROX. " + Constants.MONEY_SIM + ". " + Integer.toString((int) SolicitarFragment.redondear(tarifa)));
            } else {
                holder.txtcosto.setText("APROX. " + Constants.MONEY_SIM + ". " + Integer.toString((int) SolicitarFragment.redondear(tarifa)));
            }

        }
        System.out.println("icono" + holder.item.icono);
        if (holder.item.icono != null && !holder.item.icono.trim().isEmpty()) {
            // icono must name a drawable resource. getIdentifier returns 0 when no drawable has
            // that name.
            holder.imgIcono.setImageResource(getImageId(context, holder.item.icono));
        }


        if (selectedPosition == position)
            holder.itemView.setBackgroundResource(R.drawable.background_select_gris);
        else
            holder.itemView.setBackgroundResource(R.drawable.background_gris);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                System.out.println("posicion item" + position);

                        // This position was captured at bind time. The highlight uses it, while
                        // the callback receives getAdapterPosition, which can differ if the list
                        // changed after binding.
                        selectedPosition = position;
                        // A full rebind is needed so the previously highlighted row loses its
                        // selected background.
                        notifyDataSetChanged();

                // onClickListener is called without a null check, so it must be non-null, unlike
                // listener.
                onClickListener.btnselecc(view, holder.getAdapterPosition(), holder.item);
                view.setSelected(true);
                if (listener != null) {
                    listener.onSelectItem(holder.item);
                }
            }

        });

    }

    /**
     * Resolves a drawable by name in this app's package and returns 0 when no drawable has that
     * name.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }


    public interface MyOnClickListener {
        public void btnselecc(View v, int position, Tarifa item);

    }

    public MyOnClickListener onClickListener;

    @Override
    public int getItemCount() {
        System.out.println("getItemCount" + mValues.size());
        return mValues.size();
    }
}
