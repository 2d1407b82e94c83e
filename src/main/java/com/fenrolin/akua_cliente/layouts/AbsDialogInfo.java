/*
 * Builds an alert dialog from dialog_info and looks up its order, amount, note, address and
 * contact text views into protected fields. Clicks on the call view go to the abstract
 * onClickBtnllamar. onDialogCreated runs after these fields are filled, so a subclass can write
 * into them there.
 */
package com.fenrolin.akua_cliente.layouts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsDialogInfo extends DialogFragment implements View.OnClickListener {

    protected TextView labelNumOrden;
    protected TextView txtNumOrden;
    protected TextView labelMonto;
    protected TextView txtMonto;
    protected TextView labelNota;
    protected TextView txtNota;
    protected TextView txtDireccion;
    protected TextView labelDatoscont;
    protected TextView txtDatoscontacto;
    protected TextView btnllamar;

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because setView supplies the dialog's container. Layout
        // params on the root of dialog_info therefore are not applied at inflation.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info,null);
        TextView temp_label_direccion = (TextView) view.findViewById(R.id.temp_label_direccion);
        txtDireccion = (TextView) view.findViewById(R.id.txt_direccion);
        labelDatoscont = (TextView) view.findViewById(R.id.label_datoscont);
        txtDatoscontacto = (TextView) view.findViewById(R.id.txt_datoscontacto);
        btnllamar = (TextView) view.findViewById(R.id.btnLlamar);
        btnllamar.setOnClickListener(this);
        labelNota = (TextView) view.findViewById(R.id.label_nota);
        txtNota = (TextView) view.findViewById(R.id.txt_nota);
        labelMonto = (TextView) view.findViewById(R.id.label_monto);
        txtMonto = (TextView) view.findViewById(R.id.txt_monto);
        labelNumOrden = (TextView) view.findViewById(R.id.label_num_orden);
        txtNumOrden = (TextView) view.findViewById(R.id.txt_num_orden);
        builder.setView(view);
        // Runs after all lookups and setView but before create(), so the fields are ready while
        // the Dialog itself is not yet built.
        onDialogCreated();
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Only btnLlamar is registered with this listener; other ids are ignored.
        switch (v.getId()) {
            case R.id.btnLlamar:
                onClickBtnllamar(v);
                break;
        }
    }

    public abstract void onClickBtnllamar(View v);

    public void showActivityIndicator() {}

    public void hideActivityIndicator() {}

    public void onDialogCreated() {}

}
