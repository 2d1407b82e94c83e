/*
 * Holds the seven text views of one row in a historical list (place, date, time, destinations,
 * cost, order number and state), looked up once by id in the constructor.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowHistorial <Item> extends RecyclerView.ViewHolder {

    public final TextView txtnombrelugar;
    public final TextView txtdate;
    public final TextView txttime;
    public final TextView txtdestinos;
    public final TextView txtcosto;
    public final TextView txtNumOrden;
    public final View view;
    public final TextView txtEstado;
    /**
     * Null until an adapter binds an item to this row.
     */
    public Item item;

    public AbsRowHistorial(View itemView) {
        super(itemView);
        this.view = itemView;
        txtnombrelugar = (TextView) itemView.findViewById(R.id.txtNombreLugar);
        txtdate = (TextView) itemView.findViewById(R.id.txtDate);
        txttime = (TextView) itemView.findViewById(R.id.txtTime);
        txtdestinos = (TextView) itemView.findViewById(R.id.txtDestinos);
        // The order number comes from the id txt_num_orden, which is spelled differently from the
        // camel-case ids around it.
        txtNumOrden = (TextView) itemView.findViewById(R.id.txt_num_orden);
        txtcosto = (TextView) itemView.findViewById(R.id.txtCosto);
        txtEstado = (TextView) itemView.findViewById(R.id.txtEstado);

    }
}
