/*
 * Holds one notification row's circular profile image and its five text views (name, message,
 * date, time and a count), each found by id once when the holder is created.
 */
package com.fenrolin.akua_cliente.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AbsRowNotificaciones <Item> extends RecyclerView.ViewHolder {

    public final CircleImageView imgProfile;
    public final TextView txtnombrepersona;
    public final View view;
    public final TextView txtnotificacion;
    public final TextView txtdate;
    public final TextView txttime;
    /**
     * Looked up by txtNumNotificaciones and held like the other fields; nothing here sets its
     * text.
     */
    public final TextView txtnumnotificaciones;
    /**
     * Stays null until binding sets it.
     */
    public Item item;

    public AbsRowNotificaciones(View itemView) {
        super(itemView);
        this.view = itemView;
        imgProfile = (CircleImageView) itemView.findViewById(R.id.img_profile);
        txtnombrepersona = (TextView) itemView.findViewById(R.id.txtNombrePersona);
        txtnotificacion = (TextView) itemView.findViewById(R.id.txtNotificacion);
        txtdate = (TextView) itemView.findViewById(R.id.txtDate);
        txttime = (TextView) itemView.findViewById(R.id.txtTime);
        txtnumnotificaciones = (TextView) itemView.findViewById(R.id.txtNumNotificaciones);



    }
}
