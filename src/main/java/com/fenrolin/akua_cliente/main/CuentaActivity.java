package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.funciones.ImagePicker;
import com.fenrolin.akua_cliente.layouts.AbsActivityEditarCuenta;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.Usuario;
import com.fenrolin.akua_cliente.utils.SimpleStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account edit screen. It reads the user from the static field usuario, which must be set before
 * the activity starts because onCreate reads its fields without a null check.
 */
public class CuentaActivity extends AbsActivityEditarCuenta {

    static final int REQUEST_TAKE_PHOTO = 123;
    private static final int PICK_IMAGE_ID = 234;

    String mCurrentPhotoPath;
    /**
     * Shared across screens. Its fields are overwritten here after a successful save or photo
     * upload.
     */
    public static Usuario usuario;
    public String fotoUrl;

    /**
     * Instancia la actividad, ponemos un static para poder pasar objetos a la nueva actividad
     */
    public static CuentaActivity newInstance(Usuario usuario)
    {
       CuentaActivity cuentaActivity = new CuentaActivity();
       CuentaActivity.usuario = usuario;
       return cuentaActivity;
    }

    private StorageReference mStorageRef;

    /**
     * Holds only the most recent upload. With several uris, earlier tasks are no longer referenced
     * here.
     */
    private StorageTask mUploadTask;
    private StorageMetadata metadata;
    private Uri mFileUri = null;
    /**
     * Uri of the last picked image. It stays null when the picker returns nothing usable.
     */
    private Uri FileUri = null;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Mostramos el boton de retroceder en la barrar de acciones
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * identificamos dentro de los datos del usuario, cuáles tienen contenido para insertar en las vistas
         */
        if (usuario.nombre != null) {
            nombreview.setText(usuario.nombre);
        }
        if (usuario.apellido != null) {
            txtapellido.setText(usuario.apellido);
        }
        if (usuario.celular != null) {
            telefonoview.setText(usuario.celular);
        }
        if (usuario.foto != null && !usuario.foto.isEmpty()) {
            Glide.with(this)
                    .load(usuario.foto)
                    .into(imgProfile);

            fotoUrl = usuario.foto;
        } else {
            imgEmpty.setVisibility(View.VISIBLE);
        }

        /**
         * Obtenemos la referencia de la base de datos para el storage de archivos
         */
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Override
    public void onStart() {
        super.onStart();

        /**
         * Pedimos el permiso para que podamos obtener fotos desde la cámara y galería
         */
        pedirPermiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.OnPermissionGranted() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionNotGranted() {
                showAlert("Debes permitir el uso del almacenamiento y cámara", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Método para el botón retroceder/salir de una actividad en la barra de acciones
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // ID of back button
                finish(); // close this activity and return to preview activity (if there is any)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickChangeImage(View view) {
        // The result comes back in onActivityResult under PICK_IMAGE_ID.
        openGalleryCamara(PICK_IMAGE_ID);
    }

    @Override
    public void onClickGuardar(View view) {
        // The two calls are independent and the boolean from cambiarContraseña is ignored. Data is
        // validated and sent even when the password part shows an error, and both requests can be
        // in flight at once.
        cambiarContraseña();
        cambiarDatos();
    }

    /**
     * Se abre la galería de imágenes y la cámara para obtener imágenes
     * @param requestCode
     */
    private void openGalleryCamara(int requestCode){
        UsuarioController.setPathImagen("");
        startActivityForResult(ImagePicker.getPickImageIntent(this), requestCode);
    }

    /**
     * Cambiar datos, básicos, de un usuario, número de telefono, nombre y apellido
     */
    private void cambiarDatos()
    {
        String txtNombre    = nombreview.getText().toString();
        String txtApellido  = txtapellido.getText().toString();
        String txtTelefono  = telefonoview.getText().toString();

        /**
         * Comprobamos que los datos telefono y nombre sean validos
         */
        if (TextUtils.isEmpty(txtTelefono)) {
            telefonoview.setError(getString(R.string.error_field_required));
            telefonoview.requestFocus();
        } else if (TextUtils.isEmpty(txtNombre)) {
            nombreview.setError(getString(R.string.error_field_required));
            nombreview.requestFocus();
        }
        else
        {
            /**
             * Enviamos al servidor para actualizar los datos de un usuario
             */
            showActivityIndicator();
            ServiceBuilder.ServicioCuenta(this).actualizarUsuario(UsuarioController.getId(), txtNombre,txtApellido,txtTelefono).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    hideActivityIndicator();
                    try {
                        // The body is expected to be a plain integer code.
                        String resp = response.body().string();

                        System.out.println("RESP: "+resp);

                        long idret = Long.parseLong(resp);

                        // -1 and -3 show an alert and a positive value means saved. 0 and other
                        // negatives show nothing.
                        if(idret == -1)
                        {
                            showAlert("El usuario no existe", null);
                        }
                        else if(idret == -3)
                        {
                            showAlert("Error al grabar", null);
                        }
                        else if(idret > 0)
                        {
                            /**
                             * Cambiamos en usuario estatico todos los datos para que pueda tomar los cambios
                             */
                            usuario.nombre   = txtNombre;
                            usuario.apellido = txtApellido;
                            // Full name is built with a single space. For example, "A" and "B"
                            // give "A B", and an empty apellido leaves "A ".
                            usuario.nombrec  = txtNombre+" "+txtApellido;
                            usuario.celular  = txtTelefono;

                            /**
                             * ConfiguracionActivity recibe los cambios realizados
                             */
                            ConfiguracionActivity.usuario = usuario;

                            showAlert("Cambio realizado con éxito", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    // The screen closes only after the user dismisses the success
                                    // alert.
                                    finish();
                                }
                            });
                        }
                    }
                    catch (IOException | RuntimeException e)
                    {
                        showAlert("Error conectando al servidor", null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // A network failure is only logged and no alert is shown.
                    hideActivityIndicator();
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Cambiar Password actual por un nuevo password
     * @return true si se envió la petición al servidor
     */
    private boolean cambiarContraseña()
    {
        String txtPass    = passwordview.getText().toString();
        final String txtPassNew = newpassword.getText().toString();

        /**
         * Comprobamos si el campo para el nuevo password no está vacio
         * Si el campo de Password actual está vacio se marca como requerido
         */
        if(!TextUtils.isEmpty(txtPassNew)){
            if(!TextUtils.isEmpty(txtPass))
            {
                /**
                 * Enviamos al servidor password actual y el new password
                 */
                showActivityIndicator();
                System.out.println("CAMBIAR CONTRASEÑA: ");
                ServiceBuilder.ServicioCuenta(this).actualizarPass(UsuarioController.getId(), txtPass, txtPassNew).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        hideActivityIndicator();
                        try {
                            String resp = response.body().string();

                            System.out.println("CAMBIAR CONTRASEÑA RESP: "+resp);

                            long idret = Long.parseLong(resp);

                            if(idret == -1)
                            {
                                showAlert("El usuario no existe o la contraseña es incorrecta", null);
                            }
                            else if(idret == -3)
                            {
                                showAlert("Error al grabar", null);
                            }
                            else if(idret > 0)
                            {
                                /**
                                 * agrega nuevamente en el controlador del usuario, los nuevos datos para que siga logueado
                                 */
                                UsuarioController.setId(UsuarioController.getId(), SimpleStore.getString(CuentaActivity.this, "email", null), txtPassNew, true);
                                // Clearing both fields keeps a second Guardar tap from sending the
                                // change again.
                                passwordview.setText("");
                                newpassword.setText("");
                                showAlert("Contraseña modificada con éxito", null);
                            }
                        }
                        catch (IOException | RuntimeException e)
                        {
                            showAlert("Error conectando al servidor", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        hideActivityIndicator();
                        t.printStackTrace();
                    }
                });
                // True means the request was queued, not that the server accepted it.
                return true;
            }else{
                passwordview.setError(getString(R.string.error_field_required));
                passwordview.requestFocus();
            }
        }
        return false;
    }

    /**
     * Sube a Firebase Storage las imágenes tomadas por la cámara o galería y guarda la URL de la foto
     * @param userId
     * @param uriimgs
     */
    private void publishImage(long userId, List<Uri> uriimgs) {
        try {
            for (final Uri uri : uriimgs)
            {
                String  lastpath = uri.getLastPathSegment();

                metadata = new StorageMetadata.Builder()
                            .setContentType("image/jpeg")
                            .build();

                mUploadTask = mStorageRef.child("fotosUsuarios").child(Long.toString(userId) + "-"+ uri.getLastPathSegment()+".jpg")
                                .putFile(uri, metadata);

                mUploadTask.addOnFailureListener(new  OnFailureListener() {
                    @Override
                    public void  onFailure(@NonNull Exception exception) {
                        System.out.println("FOTO:ERROR "+exception.getMessage());
                    }
                })
                .addOnSuccessListener(new  OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void  onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL needs a second async call after the upload.
                        // usuario.foto and the server are updated only when both steps succeed.
                        final Task<Uri> result = taskSnapshot.getMetadata().getReference().getDownloadUrl();
                        result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String url = uri.toString();
                                System.out.println("publishImage:Url " + url);
                                //Guardamos en el usuario la ruta de la imagen publicada en storage
                                usuario.foto = url;
                                UpdateFoto(url);
                            }
                        });
                    }
                });
            }
        }catch (Exception e){

        }

    }

    /**
     * Método para capturar imagenes del intent seleccionar imagen
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PICK_IMAGE_ID:
                // A null uri leaves the placeholder visible and nothing is uploaded.
                Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                this.FileUri = ImagePicker.getUri();
                /**
                 * Cargamos la imagen a mostrar en la vista y cargamos la imagenes en storage de firebase
                 */
                if(this.FileUri !=null) {

                    imgEmpty.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);
                    // The preview comes from the local bitmap straight away, before the upload
                    // finishes.
                    imgProfile.setImageBitmap(bitmap);

                    List<Uri> lst_uris = new ArrayList<Uri>();
                    lst_uris.add(this.FileUri);
                    publishImage(UsuarioController.getId(), lst_uris);
                }
                else{
                    imgEmpty.setVisibility(View.VISIBLE);
                }

                break;

            default:
                // Any other request code is left to the parent class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Actualizar la dirección URL de la imagen de perfil
     * @param foto
     */
    private void UpdateFoto(String foto) {
        if(foto!="") {
            System.out.println("RESPFOTO: "+foto);
            System.out.println("RESPFOTO ID: "+UsuarioController.getId());
            ServiceBuilder.ServicioCuenta(this).updatefoto(UsuarioController.getId(), foto).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String resp = response.body().string();

                        System.out.println("RESPFOTO RESP: "+resp);

                        long idret = Long.parseLong(resp);

                        if(idret == -1)
                        {
                            System.out.println("RESP: "+resp);
                        }
                        else if(idret == -3)
                        {
                            System.out.println("RESP: "+resp);
                        }
                    } catch (IOException | RuntimeException e) {
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

    }
}
