/*
 * Runs the sign-in screen, which supports two routes that both end by storing the account id in
 * UsuarioController and opening MainActivity. For email and password, onClickEmailSignInButton
 * asks for fine location permission, checks the fields and posts them to the account service with
 * login type "0". For Facebook, the LoginButton callback and onResume's token check both call
 * isUserRegistrado with type "1"; a server answer of 0 loads the Facebook profile and opens
 * RegistroActivity instead. onCreate also fetches the server IP into UsuarioController, and
 * onResume either resumes the Facebook session or refills the form from SimpleStore.
 */
package com.fenrolin.akua_cliente.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsActivityLogin;
import com.fenrolin.akua_cliente.layouts.BaseActivity;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.IPAddress;
import com.fenrolin.akua_cliente.utils.SimpleStore;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AbsActivityLogin {
    /**
     * Extras of the launching intent, read in onCreate; nothing else in this class reads them.
     */
    Bundle extras;

    private LoginButton loginButton;
    /**
     * Receives the Facebook login result; onActivityResult must pass results to it, or the
     * LoginButton callback never fires.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseInstanceId.getInstance().getToken();


        extras = getIntent().getExtras();

        // Lets the keyboard action on the password field submit the form, the same as tapping the
        // sign-in button.
        passwordview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // EditorInfo.IME_NULL arrives when the enter key is pressed rather than an IME
                // action button, so both submit.
                if ((id == R.id.login || id == EditorInfo.IME_NULL)) {
                    onClickEmailSignInButton(textView);
                    return true;
                }
                return false;
            }
        });

        showActivityIndicator();

        // Fetches the server address record with id 1 while the spinner is shown; the spinner is
        // hidden on success and on failure.
        ServiceBuilder.ServicioGeneral().ipserverLeer(1L).enqueue(new Callback<IPAddress>() {
            @Override
            public void onResponse(Call<IPAddress> call, Response<IPAddress> response) {
                hideActivityIndicator();
                // Only the first entry of the ipaddress array is used; a null body or an empty
                // array leaves the IP in UsuarioController unchanged.
                if (response.body() != null && response.body().ipaddress.length > 0) {
                    System.out.println("IP: "+response.body().ipaddress[0].ip);
                    UsuarioController.setIP(response.body().ipaddress[0].ip);
                }
            }

            @Override
            public void onFailure(Call<IPAddress> call, Throwable t) {
                hideActivityIndicator();
            }
        });

        //*******Configuración de Facebook Login
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setPermissions(Arrays.asList("public_profile,email"));

        // The three outcomes of a Facebook login: success checks the Facebook user id against the
        // server, cancel and error only show a toast.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // "1" marks the login as Facebook, so the server looks the user up by Facebook id
                // and gets an empty password.
                isUserRegistrado(loginResult.getAccessToken().getUserId(), "1");
            }

            @Override
            public void onCancel() {
                showToast("Login Cancelado.");
            }

            @Override
            public void onError(FacebookException error) {
                String mensaje="No se inicio sesión, intenta nuevamente más tarde... "+error.toString();
                System.out.println("facebook error"+error.toString());
                showToast(mensaje);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("LoginActivity: start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("LoginActivity: resume");

        // Runs on every resume, so returning to this screen can sign the user in again without any
        // tap.
        check_login_facebook();
    }

    /**
     * Puts the saved email and password into the form and, when UsuarioController has "remember
     * me" set and an id other than -1, submits them straight away.
     */
    private void reload() {
        SimpleStore.getBoolean(this, "recordarme", false);
        String email = SimpleStore.getString(this, "email", null);
        String pass = SimpleStore.getString(this, "pass", null);

        emailview.setText(email);
        passwordview.setText(pass);

        if (UsuarioController.getRecordarme()) {
            if (UsuarioController.getId() != -1) {
                onClickEmailSignInButton(recordarme);
            }
        }
    }


    @Override
    public void onClickEmailSignInButton(View v) {
        // All email sign-in work runs inside the permission callback, so no request is sent until
        // fine location is granted.
        pedirPermiso(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.OnPermissionGranted() {
            @Override
            public void permissionGranted() {
                String email = emailview.getText().toString();
                String password = passwordview.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // An empty password passes this check; only a non-empty password of 2 characters
                // or fewer is rejected, e.g. "ab" fails and "abc" passes. The email is checked
                // only when the password passes.
                if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                    passwordview.setError(getString(R.string.error_invalid_password));
                    focusView = passwordview;
                    cancel = true;
                } else if (TextUtils.isEmpty(email)) {
                    emailview.setError(getString(R.string.error_field_required));
                    focusView = emailview;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the
                    // form field with the error.
                    focusView.requestFocus();
                } else {
                    // Show a progress spinner, and kick off a background task to
                    // perform the user login attempt.
                    showActivityIndicator();

                    // "0" is the login type for email and password, as opposed to "1" for
                    // Facebook.
                    ServiceBuilder.ServicioCuenta(LoginActivity.this).login(email, password, "0").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideActivityIndicator();
                            try {
                                String resp = response.body().string();
                                System.out.println("RESP: "+resp);
                                // The body must be a bare integer; text that is not a number
                                // throws NumberFormatException, and a null body throws
                                // NullPointerException, both caught below as RuntimeException.
                                long id = Long.parseLong(resp);
                                // Server codes: 0 wrong credentials, -1 suspended, -2 inactive,
                                // any positive value is the user id; other negative values change
                                // nothing on screen.
                                if (id == 0) showAlert("Usuario o clave incorrecta", null);
                                else if (id == -1) showAlert("El usuario está suspendido", null);
                                else if (id == -2) showAlert("El usuario está inactivo", null);
                                else if (id > 0) {
                                    // Saves the id with the typed credentials and the remember
                                    // flag set to true, which lets reload sign in again on a later
                                    // resume.
                                    UsuarioController.setId(id, email, password, true);
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                }
                            } catch (IOException | RuntimeException e) {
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

            @Override
            public void permissionNotGranted() {
                showAlert("Debes permitir el uso del GPS", null);
            }
        });
    }

    @Override
    public void onClickBtnolvidecontrasena(View v) {
        startActivity(new Intent(this, RecuperarContrasenaActivity.class));
    }

    @Override
    public void onClickRegistrar(View v) {
        Intent intent = new Intent(this, RegistroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Empty values with tipo_login "0" open registration as a plain email sign-up, unlike the
        // Facebook path which fills these from the profile.
        intent.putExtra("nombres", "");  // enviamos el usuario
        intent.putExtra("email", "");  // enviamos el email
        intent.putExtra("foto", "");
            intent.putExtra("tipo_login", "0");
        startActivity(intent);
    }

    //---------------------------------------------------------------------------------




    private boolean isPasswordValid(String password) {
        return password.length() > 2;
    }



    //-----------------------login Facebook-------------------------------------------------



    private long isUserRegistrado(String usuario, String appfacebook){
        // Sends the Facebook user id to the login endpoint and acts on the reply when it arrives:
        // 0 starts registration, -1 and -2 show a toast, a positive id opens MainActivity.
        System.out.println("RESP LOGIN APP: "+usuario);
        showActivityIndicator();
        // The empty string is the password; the server looks the user up by this id and the login
        // type in appfacebook.
        ServiceBuilder.ServicioCuenta(this).login(usuario, "", appfacebook).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    long id = Long.parseLong(response.body().string());
                    UsuarioController.setRegister(id);
                    // The id is stored before it is checked, so codes 0, -1 and -2 are also
                    // written to UsuarioController.
                    UsuarioController.setId(id,"", "", true);
                    System.out.println("RESP LOGIN: "+id);
                    // 0 means this Facebook account has no user yet, so the profile is loaded from
                    // the Graph API to fill in the registration form.
                    if (id == 0) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        //obtener email

                                        try {
                                            String email = object.getString("email");
                                            String nombres = object.getString("name");

                                            String idApp = object.getString("id");
                                            // Builds the public profile picture URL from the
                                            // Facebook id, e.g. id 123 gives
                                            // graph.facebook.com/123/picture?type=large.
                                            String foto = "https://graph.facebook.com/" + idApp + "/picture?type=large";

                                            System.out.println("facebook email "+foto);
                                            UsuarioController.setAppfacebook(idApp);

                                            Intent intent = new Intent(LoginActivity.this, RegistroActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            intent.putExtra("nombres", nombres);  // enviamos el usuario
                                            intent.putExtra("email", email);  // enviamos el email
                                            intent.putExtra("foto", foto);
                                            // tipo_login "1" tells RegistroActivity the account
                                            // comes from Facebook.
                                            intent.putExtra("tipo_login", "1");
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            showAlert(e.getMessage(), null);

                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks the Graph API for id, email, name and link; if the email or name
                        // key is missing, getString throws JSONException and its message is shown.
                        parameters.putString("fields", "id,email,name,link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else if (id==-1) {
                        showToast("El usuario está suspendido");
                    } else if (id==-2) {
                        showToast("El usuario está inactivo");
                    } else if (id>0) {
                        System.out.println("RESP CERRAR: "+ UsuarioController.getCerrar());
                        // The cerrar flag stops this automatic sign-in once: when it is true, the
                        // activity stays here and only clears it; either way it ends as false.
                        if (!UsuarioController.getCerrar()) {
                            UsuarioController.setCerrar(false);
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        else{
                            UsuarioController.setCerrar(false);
                        }
                    }


                    // Hidden only after the branches above, so for id 0 the spinner goes away
                    // before the Graph request completes.
                    hideActivityIndicator();

                } catch (IOException | RuntimeException e) {
                    hideActivityIndicator();
                    showAlert("Error conectando al servidor", null);
                }
            }



            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideActivityIndicator();
                showAlert("Error conectando al servidor", null);
            }
        });


        System.out.println("inicio register variable dentro:"+UsuarioController.getRegister());
        // Returns the register value UsuarioController holds when this method ends; the enqueued
        // call updates it only when its response arrives.
        return UsuarioController.getRegister();
    }



    /**
     * True only when the Facebook SDK holds a current access token that has not expired.
     */
    public boolean isLoggedIn(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void check_login_facebook(){
        loginButton.setEnabled(true);
        // With a valid Facebook session and "remember me" set, signs in with the stored Facebook
        // id; otherwise falls back to the saved email form.
        if (isLoggedIn()) {
            System.out.println("inicio facebook start:"+UsuarioController.getAppfacebook());
            if (UsuarioController.getRecordarme()) {
                long id = isUserRegistrado(UsuarioController.getAppfacebook(), "1");
            }
        } else {
            reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must run before anything else reads the result, so the Facebook SDK can route the login
        // activity result to the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
