/*
 * Concrete GPS dialog: the factory returns a fresh instance, and the creation hook adds nothing.
 */
package com.fenrolin.akua_cliente.main;

import com.fenrolin.akua_cliente.layouts.AbsDialogGPS;

public class DialogGPS extends AbsDialogGPS {

    /**
     * Instancia el dialogo
     */
    public static DialogGPS getInstance()
    {
        return new DialogGPS();
    }

    @Override
    public void onDialogCreated() {

    }
}
