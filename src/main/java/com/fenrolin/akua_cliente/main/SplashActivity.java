/*
 * Shows the splash layout and, on each resume, asks through BaseActivity for fine location
 * permission; only after it is granted does it schedule a single Login call 3 seconds later. Login
 * reads the stored remember-me flag, user id, mail and password from UsuarioController. It either
 * opens LoginActivity at once or calls the account service's login and opens LoginActivity or
 * MainActivity according to the numeric reply, finishing the splash whenever it opens one of them.
 * The tiempo field is the only state shared between resumes.
 */
package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.net.ServiceBuilder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    /**
     * Timer that owns the pending Login task; null until permission is first granted, then
     * replaced on every grant.
     */
    private Timer tiempo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This runs on every resume, so each return to this screen asks for permission again
            // and, once granted, schedules a login attempt in place of any pending one.
            pedirPermiso(Manifest.permission.ACCESS_FINE_LOCATION,
                    new BaseActivity.OnPermissionGranted() {
                        @Override
                        public void permissionGranted() {

                            TimerTask tarea =new TimerTask() {
                                @Override
                                public void run() {
                                    Login();
                                }
                            };
                            // Cancelling the previous timer discards its unfired task, so two
                            // quick resumes cannot run Login twice and open two screens.
                            if (tiempo != null) tiempo.cancel();
                            tiempo=new Timer();
                            //3 segundos para comprobar datos ingresados en la app
                            int tiempo_ms = 3000;
                            // One-shot schedule: the task runs once, on the Timer's own background
                            // thread rather than the UI thread.
                            tiempo.schedule(tarea,tiempo_ms);



                        }

                        @Override
                        public void permissionNotGranted() {
                            super.permissionNotGranted();
                            // The dismiss listener does nothing, so the app stays on the splash
                            // with no login scheduled until the next resume asks again.
                            showAlert("Debes permitir el uso del GPS para continuar", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            });
                        }
                    });
        }
        catch(Exception ex)
        {
            // Any exception thrown while asking for permission is only logged, which leaves the
            // splash shown with nothing scheduled.
            Log.d("Exception",ex.toString());
        }
    }


    /**
     * Both indicator hooks are empty here, so the calls in Login show and hide nothing on this
     * screen.
     */
    @Override
    public void showActivityIndicator() {
    }

    @Override
    public void hideActivityIndicator() {

    }
    /**
     * Decides where to go from the saved session: the stored credentials are checked locally
     * first, and the network is used only when they look usable.
     */
    private void Login() {

        Boolean recordarme=UsuarioController.getRecordarme();
        String correo = UsuarioController.getMail();
        String pass = UsuarioController.getPass();

        // Auto-login needs both the remember flag and a stored id other than -1; failing either
        // sends the user to the login screen below.
        if(UsuarioController.getRecordarme() && UsuarioController.getId() !=-1){
            // A stored password of one or two characters, such as "ab", goes to the login screen.
            // An empty password skips this branch and, if a mail is present, is still sent to the
            // server.
            if (!TextUtils.isEmpty(pass) && !isPasswordValid(pass) ) {
                System.out.println("SPLASH RESP PASS: " + pass.length());
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
            else if(TextUtils.isEmpty(correo)){
                System.out.println("SPLASH RESP MAIL: " + correo);
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
            else {
                showActivityIndicator();
                // The request is asynchronous; the callbacks below run later, and the splash stays
                // open until one of them opens another screen.
                Call<ResponseBody> call = ServiceBuilder.ServicioCuenta(SplashActivity.this).login(correo, pass, "0");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        hideActivityIndicator();

                        try {
                            String respuesta = response.body().string();
                            System.out.println("SPLASH RESP: " + respuesta);

                            // The body must be a plain number: 0 wrong credentials, -1 suspended,
                            // -2 inactive, above 0 success. Other negative values open nothing,
                            // and an error status or a non-numeric body shows the connection
                            // error, so the splash stays shown.
                            long resp = Long.parseLong(respuesta);
                            if (resp == 0) {
                                showToast("Usuario o clave incorrecta");
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                            else if (resp == -1) {
                                showToast("El usuario está suspendido");
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                            else if (resp == -2) {
                                showToast("El usuario está inactivo");
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                            else if(resp > 0){
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        } catch (IOException | RuntimeException e) {
                            showToast("Error conectando al servidor");
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideActivityIndicator();
                        // A network failure only shows a toast; no retry is scheduled until the
                        // activity resumes again.
                        showToast("Error conectando al servidor");
                    }
                });
            }
        }
        else{
            // Reached when the user did not ask to be remembered or no id is stored.
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Accepts any password longer than two characters: "abc" passes, "ab" does not.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }
}
