/*
 * Drives the sign-up form. onCreate prefills it from the extras, the photo button picks an image
 * and uploads it to Firebase Storage, and the register button checks the fields and posts them to
 * the account service. fotoUrl and tipoLogin are the shared state: fotoUrl comes from the extras
 * or from the upload, and tipoLogin decides both the password checks and which username is sent.
 * The server answers with a number that picks the outcome: an existing user, a new id that signs
 * in, or an error.
 */
package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.funciones.ImagePicker;
import com.fenrolin.akua_cliente.layouts.AbsActivityRegistro;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up of a client, by e-mail (tipo_login "0") or with the Facebook profile (tipo_login "1")
 * that LoginActivity passes in the extras. On success the user is signed in and Main opens.
 */
public class RegistroActivity extends AbsActivityRegistro {

    private static final int PICK_IMAGE_ID = 234;

    /**
     * Stays "0", an e-mail sign-up, when no extras arrive.
     */
    private String tipoLogin = "0";
    /**
     * Sent to the server exactly as it is, so an empty value means no photo.
     */
    private String fotoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nombres.setText(extras.getString("nombres", ""));
            email.setText(extras.getString("email", ""));
            fotoUrl = extras.getString("foto", "");
            tipoLogin = extras.getString("tipo_login", "0");
        }
        // Only a prefilled photo is shown here; a picked photo is set in onActivityResult.
        if (!TextUtils.isEmpty(fotoUrl)) {
            imgEmpty.setVisibility(View.GONE);
            Glide.with(this).load(fotoUrl).into(imgProfile);
        }
    }

    @Override
    public void onClickAtras(View v) {
        finish();
    }

    @Override
    public void onClickBtnFoto(View v) {
        // The chooser opens only from permissionGranted; a denial shows an alert and leaves the
        // photo as it was.
        pedirPermiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.OnPermissionGranted() {
            @Override
            public void permissionGranted() {
                startActivityForResult(ImagePicker.getPickImageIntent(RegistroActivity.this), PICK_IMAGE_ID);
            }

            @Override
            public void permissionNotGranted() {
                showAlert("Debes permitir el uso del almacenamiento y cámara", null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes still reach the base class.
        if (requestCode != PICK_IMAGE_ID) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
        Uri uri = ImagePicker.getUri();
        // A null uri covers a cancelled pick, an empty result and a failed decode or save, and in
        // each case the form is left unchanged.
        if (uri == null) {
            return;
        }
        imgEmpty.setVisibility(View.GONE);
        imgProfile.setImageBitmap(bitmap);
        // The indicator is hidden again when the upload fails or when the download URL arrives.
        showActivityIndicator();
        StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpeg").build();
        // Stored under fotosUsuarios with the cache file's name prefixed by "registro-", for
        // example registro-foto<millis>.jpg.
        FirebaseStorage.getInstance().getReference().child("fotosUsuarios")
                .child("registro-" + uri.getLastPathSegment()).putFile(uri, metadata)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        hideActivityIndicator();
                        showToast("No se pudo subir la foto");
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // fotoUrl changes only when this URL arrives, so a registration sent
                        // before then carries the earlier value: empty, or the prefilled photo.
                        taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri url) {
                                hideActivityIndicator();
                                fotoUrl = url.toString();
                            }
                        });
                    }
                });
    }

    /**
     * Marks the first empty required field; the password rules apply to e-mail sign-up only.
     */
    private boolean camposValidos(String clave) {
        // Checked in this order without trimming, so a field that holds only spaces counts as
        // filled.
        EditText[] requeridos = {nombres, apellidos, email, telefono};
        for (EditText campo : requeridos) {
            if (TextUtils.isEmpty(campo.getText().toString())) {
                campo.setError(getString(R.string.error_field_required));
                campo.requestFocus();
                return false;
            }
        }
        if ("0".equals(tipoLogin)) {
            // Two characters or fewer fail: "ma" is rejected and "mar" passes.
            if (clave.length() <= 2) {
                password.setError(getString(R.string.error_invalid_password));
                password.requestFocus();
                return false;
            }
            if (!clave.equals(passwordconf.getText().toString())) {
                passwordconf.setError("Las contraseñas no coinciden");
                passwordconf.requestFocus();
                return false;
            }
        }
        // Checked last, so field errors show before the terms alert.
        if (!checkterminos.isChecked()) {
            showAlert("Debes aceptar los términos y condiciones", null);
            return false;
        }
        return true;
    }

    @Override
    public void onClickBtnRegister(View v) {
        final String clave = password.getText().toString();
        if (!camposValidos(clave)) {
            return;
        }
        final String mail = email.getText().toString().trim();
        // A Facebook sign-up sends UsuarioController.getAppfacebook() as the username and an
        // e-mail sign-up sends the trimmed mail; the mail is also passed as the last argument in
        // both cases.
        String username = "1".equals(tipoLogin) ? UsuarioController.getAppfacebook() : mail;

        showActivityIndicator();
        ServiceBuilder.ServicioCuenta(this).registrar(nombres.getText().toString(), apellidos.getText().toString(),
                telefono.getText().toString(), clave, fotoUrl, username, UsuarioController.getLat(), UsuarioController.getLng(),
                constants.CLIENTE, tipoLogin, mail).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideActivityIndicator();
                try {
                    // The body is the outcome as a number: -2 means the username is taken, a
                    // positive value is the new user id, and anything else, such as 0, is reported
                    // as a save error.
                    long id = Long.parseLong(response.body().string());
                    if (id == -2) {
                        showAlert("El usuario ya existe", null);
                    } else if (id > 0) {
                        // Stores the new id with the mail and the typed password before Main
                        // replaces this screen.
                        UsuarioController.setId(id, mail, clave, true);
                        Intent intent = new Intent(RegistroActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finishAndStart(intent);
                    } else {
                        showAlert("Error al grabar", null);
                    }
                } catch (IOException e) {
                    // Reading the body can throw IOException, and that is reported as a connection
                    // error, the same as onFailure.
                    showAlert("Error conectando al servidor", null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideActivityIndicator();
                showAlert("Error conectando al servidor", null);
            }
        });
    }
}
