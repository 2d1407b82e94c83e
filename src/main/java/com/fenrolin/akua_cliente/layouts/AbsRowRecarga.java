/*
 * Holds one top-up row's name, date and cost text views together with the root view and the bound
 * item.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowRecarga <Item> extends RecyclerView.ViewHolder {

    public final TextView txtnombres;
    public final TextView txtdate;
    public final TextView txtcosto;
    public final View view;
    public Item item;

public AbsRowRecarga(View itemView) {
    super(itemView);

    this.view = itemView;
    txtnombres = (TextView) itemView.findViewById(R.id.txtNombres);
    // The date view is found by the id txtfecha, not txtDate as in the other row holders.
    txtdate = (TextView) itemView.findViewById(R.id.txtfecha);
    txtcosto = (TextView) itemView.findViewById(R.id.txtCosto);

    }
}
