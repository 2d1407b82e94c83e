/*
 * Shows an order's details in the dialog set up by AbsDialogInfo. getInstance stores the order and
 * a flag, then onDialogCreated fills the views. The address and order number are always set. The
 * driver's contact, amount and note are shown only when the flag is true. Both the call button and
 * the contact text ask the host BaseActivity for CALL_PHONE and, once it is granted, dial the
 * driver's phone from the order.
 */
package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenrolin.akua_cliente.layouts.AbsDialogInfo;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.resultados.DatosOrden;

public class DialogInfo extends AbsDialogInfo {

    /**
     * Set by getInstance before the dialog is shown; onDialogCreated and both call handlers read
     * it without null checks.
     */
    public DatosOrden datosOrden;
    public boolean showAll;

    /**
     * Nothing happens when the host activity is not a BaseActivity, because the permission request
     * lives there.
     */
    @Override
    public void onClickBtnllamar(View view) {
        //Pide el permiso de llamadas telefónicas y llama al conductor
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).pedirPermiso(Manifest.permission.CALL_PHONE, new BaseActivity.OnPermissionGranted() {
                // Only the granted case is overridden here, so a refused permission starts no
                // call.
                @Override
                public void permissionGranted() {
                    startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + datosOrden.telefonoconductor)));

                }
            });
        }
    }

    /**
     * Instancia el dialogo
     */
    public static DialogInfo getInstance(DatosOrden datosOrden, boolean showall )
    {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.datosOrden = datosOrden;
        dialogInfo.showAll    = showall;
        return dialogInfo;
    }

    @Override
    public void onDialogCreated() {
        txtDireccion.setText(datosOrden.direccion);

        // When showAll is false, the contact, amount and note views, their labels and the call
        // button are all hidden, leaving only the address and order number.
        if(!showAll)
        {
            txtDatoscontacto.setVisibility(View.GONE);
            txtMonto.setVisibility(View.GONE);
            txtNota.setVisibility(View.GONE);
            labelDatoscont.setVisibility(View.GONE);
            labelMonto.setVisibility(View.GONE);
            labelNota.setVisibility(View.GONE);
            btnllamar.setVisibility(View.GONE);
        }
        else{
            /**
             * Mostramos los datos de una orden y el telefono del conductor, que al pulsarlo permite llamarlo
             */
            btnllamar.setVisibility(View.VISIBLE);
            // The shown text joins the driver name, " | Tel. " and the phone, so the number
            // displayed is the same one that is dialed.
            txtDatoscontacto.setText(datosOrden.nombreconductor+" | Tel. "+datosOrden.telefonoconductor);
            txtDatoscontacto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() instanceof BaseActivity){
                        ((BaseActivity)getActivity()).pedirPermiso(Manifest.permission.CALL_PHONE, new BaseActivity.OnPermissionGranted() {
                            @Override
                            public void permissionGranted() {
                                //Con el permiso concedido se llama al conductor
                                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + datosOrden.telefonoconductor)));
                            }
                        });
                    }
                }
            });
        }

        // This is set after both branches, so the order number appears in the reduced view too;
        // for example, nroservi 42 shows as "#42".
        txtNumOrden.setText("#"+datosOrden.nroservi);
    }
}
