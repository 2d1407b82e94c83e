/*
 * Holds one service-type row's icon and its time, rate and estimated-cost text views, found once
 * by id so binding can fill them.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowTiposervicio<Item> extends RecyclerView.ViewHolder {

    public final ImageView imgIcono;
    public final TextView txttime;
    public final TextView txttarifa;
    public final TextView txtcosto;
    public final View view;

    public Item item;

    public AbsRowTiposervicio(View itemView) {
        super(itemView);
        this.view = itemView;
        imgIcono = (ImageView) itemView.findViewById(R.id.imgIcono);
        // The time view comes from the id txt_tiempo.
        txttime = (TextView) itemView.findViewById(R.id.txt_tiempo);
        txttarifa = (TextView) itemView.findViewById(R.id.txtTarifa);
        // The cost view comes from the id txtcostoestimado, not txtCosto as in the other rows.
        txtcosto = (TextView) itemView.findViewById(R.id.txtcostoestimado);
    }
}
