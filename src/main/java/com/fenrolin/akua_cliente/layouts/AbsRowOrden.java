/*
 * Holds one order row's five text views (place, date, time, destinations and state) and the root
 * view, found by id in the constructor so binding can reuse them.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowOrden <Item> extends RecyclerView.ViewHolder {

    public final TextView txtnombrelugar;
    public final TextView txtdate;
    public final TextView txttime;
    public final TextView txtdestinos;
    public final TextView txtestado;
    public final View view;
    /**
     * Set by the binding code; null right after construction.
     */
    public Item item;

    public AbsRowOrden(View itemView) {
        super(itemView);
        this.view = itemView;
        txtnombrelugar = (TextView) itemView.findViewById(R.id.txtNombreLugar);
        txtdate = (TextView) itemView.findViewById(R.id.txtDate);
        txttime = (TextView) itemView.findViewById(R.id.txtTime);
        txtdestinos = (TextView) itemView.findViewById(R.id.txtDestinos);
        txtestado = (TextView) itemView.findViewById(R.id.txtEstado);

    }
}
