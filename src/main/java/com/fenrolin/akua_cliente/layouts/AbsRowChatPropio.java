/*
 * Holds the message text view of one chat row that has txtChatCliente but, unlike AbsRowChatOtro,
 * no image.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public class AbsRowChatPropio <Item> extends RecyclerView.ViewHolder {

    public final TextView txtchatcliente;
    public final View view;
    /**
     * Null until the binding code assigns it.
     */
    public Item item;

    public AbsRowChatPropio(View itemView) {
        super(itemView);
        this.view = itemView;

        txtchatcliente = (TextView) itemView.findViewById(R.id.txtChatCliente);

    }
}
