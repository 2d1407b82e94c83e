/*
 * Holds the avatar and text views of one chat row, found once by id so that binding can reuse them
 * instead of searching again.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AbsRowChatOtro <Item> extends RecyclerView.ViewHolder {

    public final TextView txtchatcliente;
    public final View view;
    public final CircleImageView imgchat;
    /**
     * Filled in by whoever binds the row; the constructor leaves it null.
     */
    public Item item;

    public AbsRowChatOtro(View itemView) {
        super(itemView);
        this.view = itemView;
        imgchat = (CircleImageView) itemView.findViewById(R.id.imgChat);
        txtchatcliente = (TextView) itemView.findViewById(R.id.txtChatCliente);

    }
}
