/*
 * Holds the place-name text view of one list row, plus the root view and a slot for the bound
 * item.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowDireccion <Item> extends RecyclerView.ViewHolder {

    public final TextView txtnombrelugar;
    public final View view;
    /**
     * Left null by the constructor and set during binding.
     */
    public Item item;

    public AbsRowDireccion(View itemView) {
        super(itemView);
        this.view = itemView;
        txtnombrelugar = (TextView) itemView.findViewById(R.id.txtNombreLugar);

    }
}
