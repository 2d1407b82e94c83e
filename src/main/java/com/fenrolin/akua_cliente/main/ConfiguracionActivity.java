/*
 * Settings screen that shows the signed-in user's name, phone, email and photo, and offers account
 * editing and logout. The user comes from the static field usuario, which newInstance sets before
 * the activity is started. reload reads that field in both onCreate and onStart, so the fields are
 * refreshed on every return to the screen. Logout calls the account service and acts on its
 * numeric reply: -1 means orders are still in process, 1 ends the session, and any other value
 * shows an error.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsActivityConfiguracion;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.Usuario;
import com.fenrolin.akua_cliente.services.ReportLocationService;
import com.fenrolin.akua_cliente.utils.SimpleStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfiguracionActivity extends AbsActivityConfiguracion {
    public static Usuario usuario;
    public String fotoUrl;
    private ActualizarUsuarioInterface listener;

    public interface ActualizarUsuarioInterface {
        void actualizarUsuario(Usuario request);
    }

    /**
     * Only sets the static usuario; Android creates its own instance when an Intent starts this
     * class, so the returned object is not the one shown, and this call must come before starting
     * the activity.
     */
    public static ConfiguracionActivity newInstance(Usuario request) {
        ConfiguracionActivity configuracionActivity = new ConfiguracionActivity();
        usuario = request;
        return configuracionActivity;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again each time the screen becomes visible, for example after returning from
        // CuentaActivity, so changes made to the shared usuario appear.
        reload();
    }

    private void reload(){
        System.out.println("CONFIGURACION reload");
        nombreview.setText(usuario.nombrec);
        telefonoview.setText(usuario.celular);
        txtmail.setText(usuario.mail);
        // Without a photo URL the empty placeholder is shown instead; fotoUrl keeps the last URL
        // that was loaded.
        if (usuario.foto != null && !usuario.foto.isEmpty()) {
            Glide.with(this).load(usuario.foto).into(imgProfile);
            fotoUrl = usuario.foto;
        } else {
            imgEmpty.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickBtnEditCuenta(View v) {
        // Hands the user object to CuentaActivity through its static newInstance before the Intent
        // starts it.
        CuentaActivity.newInstance(usuario);
        Intent i = new Intent(this, CuentaActivity.class);
        startActivity(i);
    }


    @Override
    public void onClickBtnCerrarsesion(View v) {
        showActivityIndicator();
        // The indicator stays up until the server answers or the call fails.
        ServiceBuilder.ServicioCuenta(this).logout(UsuarioController.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideActivityIndicator();
                try {
                    // The body is expected to be a plain integer; a null body or non-numeric text
                    // throws a RuntimeException, which the catch below turns into the
                    // connection-error alert.
                    long res = Long.parseLong(response.body().string());
                    System.out.println("CONFIGURACION RESP salir: "+res);
                    if (res == -1) {
                        showAlert("Tienes ordenes en proceso",null);
                        return;
                    }else if(res == 1){
                        // A successful logout stops location reporting, clears the stored token
                        // and the remember-me flag, and then closes this activity and the ones
                        // beneath it in the task.
                        stopService(new Intent(ConfiguracionActivity.this, ReportLocationService.class));
                        SimpleStore.putString(ConfiguracionActivity.this, "lasttoken", null);
                        UsuarioController.setRecordarme(false);
                        finishAffinity();
                        return;
                    }else {
                        showAlert("Ocurrió un error", null);
                    }
                } catch (IOException | RuntimeException e) {
                    showAlert("Error en conexión al servidor",null);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the indicator is hidden, and the user sees no message.
                hideActivityIndicator();
                t.printStackTrace();
            }
        });
    }


}
