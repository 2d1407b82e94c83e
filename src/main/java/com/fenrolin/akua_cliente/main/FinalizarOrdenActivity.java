/*
 * Closes out a finished order. The collected amount comes from the launching intent and is
 * displayed. Pressing the finish button sends the rating bar value to the server together with the
 * driver id, user id and order id. The reply is read as a number: a positive value closes the
 * screen, -1 or -3 show a toast, and any other value leaves the screen open with no message.
 */
package com.fenrolin.akua_cliente.main;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsActivityFinalizarOrden;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalizarOrdenActivity extends AbsActivityFinalizarOrden {

    private long orden;
    private String monto;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /**
         * Obtenemos datos de la actividad anterior
         */
        orden = getIntent().getExtras().getLong("orden");
        monto = getIntent().getExtras().getString("monto");

        System.out.println("PUNTAJE: "+orden);
        System.out.println("PUNTAJE monto: "+monto);

        /**
         * Cargamos los datos obtenidos
         */
        montoRecaudado.setText(monto);
    }

    @Override
    public void onClickBtnfinalizar(android.view.View view)
    {
        showActivityIndicator();

        SharedPreferences preferences = getSharedPreferences("preferencias", MODE_PRIVATE);

        /**
         * Obtenemos el puntaje y GrabarPuntaje
         */
        float puntaje = rating.getRating();
        System.out.println("GRABAR PUNTAJE:"+orden+" "+puntaje);
        GrabarPuntaje(orden,puntaje);
    }

    /**
     * Grabar el puntaje al servidor
     * @param idorden
     * @param puntaje
     */
    private void GrabarPuntaje(long idorden, float puntaje) {

        System.out.println("RESP GRABAR PUNTAJE: "+puntaje);
        showActivityIndicator();

        // The driver and user ids come from UsuarioController. The rating is the float from the
        // rating bar, for example 3.5 for three and a half stars.
        ServiceBuilder.ServicioCuenta(this).puntajeupdate(UsuarioController.getIdconductor(), UsuarioController.getId(), puntaje,idorden).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideActivityIndicator();
                try {
                    String resp = response.body().string();

                    System.out.println("RESP CALIFICA: "+resp);

                    // A non-numeric body makes parseLong throw NumberFormatException, a
                    // RuntimeException, which is caught below and shown as a connection error; a
                    // null body throws NullPointerException and is caught the same way.
                    long idret = Long.parseLong(resp);

                    if (idret == -1) {
                        showToast("El usuario no existe");
                    } else if (idret == -3) {
                        showToast("Error al grabar");
                    } else if (idret > 0) {
                        // Only a positive reply closes the screen; 0 or any negative value other
                        // than -1 and -3 leaves it open silently.
                        finish();
                    }
                } catch (IOException | RuntimeException e) {
                    showToast("Error conectando al servidor");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the indicator and logs the error, which leaves the
                // user on this screen to press finish again.
                hideActivityIndicator();
                t.printStackTrace();
            }
        });
    }
}
