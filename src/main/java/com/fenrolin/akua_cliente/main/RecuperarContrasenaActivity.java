/*
 * Runs a password-recovery screen that sends the entered email to the account service and acts on
 * the plain-text number it returns. An empty field only sets an error and moves focus to it.
 * Otherwise the activity indicator is shown, and both callbacks hide it again. A reply of 0 or -1
 * shows an alert. A positive reply shows a success alert whose dismissal closes the screen.
 */
package com.fenrolin.akua_cliente.main;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsActivityRecuperarContrasena;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecuperarContrasenaActivity extends AbsActivityRecuperarContrasena {

    @Override
    public void onClickAtras(View v) {
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a hardware keyboard is exposed, the form scrolls back to the top and keeps the
        // email view's horizontal offset.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

            loginForm.scrollTo(emailview.getScrollX(), 0);
        }
    }

    @Override
    public void onClickEmailSignInButton(View v) {
        String email = emailview.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailview.setError(getString(R.string.error_field_required));
            emailview.requestFocus();
        }
        else {
            showActivityIndicator();

            getSharedPreferences("preferencias", MODE_PRIVATE);
            Call<ResponseBody> call = ServiceBuilder
                    .ServicioCuenta(RecuperarContrasenaActivity.this)
                    .recuperarPassword(email);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideActivityIndicator();
                    // A null body raises NullPointerException, which the RuntimeException branch
                    // also catches.
                    try {
                    String respuesta = response.body().string();
                    System.out.println("RESP: "+respuesta);

                        // For example "3" parses to 3, a success, while "-2" matches no branch and
                        // shows nothing.
                        long result = Long.parseLong(respuesta);
                        if (result == 0) { // No se pudo enviar el correo
                            showAlert("No se pudo enviar el correo", null);
                        }
                        else if (result == -1) { // El correo no está registrado
                            showAlert("El correo no está registrado", null);
                        }
                        else if (result > 0) { // Correo enviado exitosamente
                            showAlert("Correo enviado exitosamente", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                    } catch (IOException | RuntimeException e) {

                        // Reached when the response body cannot be read or is not a number, so it
                        // is reported the same way as a connection failure.
                        showAlert("Error conectando al servidor", null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The indicator is hidden before the alert, as in onResponse, so it never
                    // stays up after a failed call.
                    hideActivityIndicator();
                    t.printStackTrace();
                    showAlert("Error conectando al servidor. Intentalo de nuevo", null);
                }
            });
        }
    }
}
