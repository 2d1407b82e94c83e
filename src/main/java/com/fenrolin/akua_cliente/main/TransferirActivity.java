/*
 * Transfer form screen on top of AbsActivityTransferir, which provides the txtdoc, txtmonto and
 * loginForm views. onClickGrabar checks that a document is entered and the amount is a positive
 * number, and only then does Grabar send a transfer for the current user id to the account
 * service. The numeric reply chooses the alert shown; only the success alert closes the screen,
 * once it is dismissed. The back button, the action bar up arrow and onClickAtras all just finish
 * the activity.
 */
package com.fenrolin.akua_cliente.main;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsActivityTransferir;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferirActivity extends AbsActivityTransferir
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClickAtras(View view) {
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When a hardware keyboard becomes available, the form scrolls back to its top, keeping
        // the document field's horizontal scroll offset.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            loginForm.scrollTo(txtdoc.getScrollX(),0);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickGrabar(View view) {
        // Text is used as typed, without trimming, so a field holding only spaces passes the empty
        // check.
        String doc = txtdoc.getText().toString();
        String smonto = txtmonto.getText().toString();

        if (TextUtils.isEmpty(doc)) {
            txtdoc.setError(getString(R.string.error_field_required));
            txtdoc.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(smonto)) {
            txtmonto.setError("Debe ingresar el monto");
            txtmonto.requestFocus();
            return;
        }
        double monto;
        try {
            // Double.parseDouble also trims whitespace and takes forms such as "1e3", which
            // becomes 1000 and passes the positive check.
            monto = Double.parseDouble(smonto);
        } catch (NumberFormatException e) {
            monto = 0;
        }
        // Zero, negative and unreadable amounts (such as ".") are rejected, so "0" and "0.00" show
        // the same error as an empty field.
        if(monto<=0){
            txtmonto.setError("Debe ingresar el monto");
            txtmonto.requestFocus();
            return;
        }

        Grabar(doc,monto);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The document field is cleared on every resume while the amount keeps its text; selecting
        // at the length of the empty text puts the cursor at 0.
        txtdoc.setText("");
        txtdoc.setSelection(txtdoc.length());
    }
    /**
     * Sends the transfer asynchronously and turns the server's numeric reply into an alert; the
     * indicator is hidden before any reply is handled.
     */
    private void Grabar(final  String doc , final double  monto) {
        showActivityIndicator();
        Call<ResponseBody> call = ServiceBuilder.ServicioCuenta(this).newTransferencia(UsuarioController.getId() , doc, monto);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideActivityIndicator();
                try {
                    // Codes: -1 document not found, -2 not enough balance, -3 save error, 1
                    // success, any other number a generic error. A null body or non-numeric text
                    // ends up in the connection-error catch.
                    long resp = Long.parseLong(response.body().string());
                    System.out.println("Grabar transfer RESP salir: " + resp);

                    if (resp == -1) {
                        showAlert("No se encuentra documento de identificación",null);
                    }
                    else if (resp == -2) {
                        showAlert("No tiene saldo para transferir",null);
                    }
                    else if (resp == -3) {
                        showAlert("Error al grabar",null);
                    }
                    else if(resp == 1){
                        // Success is the only case that closes the screen, and only after the user
                        // dismisses the alert, so the fragment behind it resumes and reloads.
                        showAlert("Transferencia realizada exitosamente", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                TransferirActivity.this.finish();
                            }
                        });
                    }
                    else {
                        showAlert("Ocurrió un error",null);
                    }
                } catch (IOException | RuntimeException e) {
                    showAlert("Error en conexión al servidor",null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideActivityIndicator();
                t.printStackTrace();
                showAlert("Error en conexión al servidor",null);
            }
        });
    }
}
