/*
 * Builds an alert dialog from the dialog_gps layout. It gives subclasses an onDialogCreated hook
 * and empty indicator methods to override.
 */
package com.fenrolin.akua_cliente.layouts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsDialogGPS extends DialogFragment {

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
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_gps,null));
        // The hook runs before builder.create(), so the Dialog object does not exist yet when
        // onDialogCreated is called.
        onDialogCreated();
        return builder.create();
    }

    /**
     * Both indicator methods are no-op defaults for a subclass to override.
     */
    public void showActivityIndicator() {}

    public void hideActivityIndicator() {}

    public void onDialogCreated() {}

}
