/*
 * Sets up the registration form from activity_registro and keeps its name, email, password,
 * confirmation, phone, photo, link and terms views in protected fields for the subclass to read.
 * Clicks on the back arrow, the photo tile and the register button go to abstract handlers. Two
 * counters keep the inline spinner and the global overlay each visible until every show has been
 * matched by a hide. The base class's indicator hooks use the overlay.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsActivityRegistro extends BaseActivity implements View.OnClickListener {

    protected ProgressBar loginProgress;
    protected AutoCompleteTextView nombres;
    protected AutoCompleteTextView apellidos;
    protected AutoCompleteTextView email;
    protected EditText password;
    protected EditText passwordconf;
    protected AutoCompleteTextView telefono;
    protected FrameLayout imgEmpty;
    protected ImageView imgProfile;
    protected TextView txtlink;
    protected CheckBox checkterminos;
    protected Button btnRegister;
    protected LinearLayout emailLoginForm;
    protected ScrollView loginForm;
    protected FrameLayout globalProgressBar;
    protected RelativeLayout btnFoto;
    protected AutoCompleteTextView matricula;
    protected AutoCompleteTextView color;
    protected AutoCompleteTextView marca;
    protected AutoCompleteTextView modelo;
    protected AutoCompleteTextView anio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        ImageView temp_atras = (ImageView) findViewById(R.id.temp_atras);
        temp_atras.setOnClickListener(this);
        email = (AutoCompleteTextView) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        passwordconf = (EditText) findViewById(R.id.passwordConf);
        nombres = (AutoCompleteTextView) findViewById(R.id.nombres);
        apellidos = (AutoCompleteTextView) findViewById(R.id.apellidos);
        telefono = (AutoCompleteTextView) findViewById(R.id.telefono);
        imgEmpty = (FrameLayout) findViewById(R.id.img_empty);
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        // The photo tile is a RelativeLayout rather than a button; registering it with this
        // listener is what makes taps on it reach onClickBtnFoto.
        btnFoto = (RelativeLayout) findViewById(R.id.btn_foto);
        btnFoto.setOnClickListener(this);
        txtlink = (TextView) findViewById(R.id.txt_link);
        checkterminos = (CheckBox) findViewById(R.id.checkTerminos);
        // The field btnRegister is looked up by temp_btn_register, and onClick switches on that
        // same id.
        btnRegister = (Button) findViewById(R.id.temp_btn_register);
        btnRegister.setOnClickListener(this);
        emailLoginForm = (LinearLayout) findViewById(R.id.email_login_form);
        loginForm = (ScrollView) findViewById(R.id.login_form);
        globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in onCreate are dispatched; ids of other views fall
        // through and are ignored.
        switch (v.getId()) {
            case R.id.temp_atras:
                onClickAtras(v);
                break;
            case R.id.btn_foto:
                onClickBtnFoto(v);
                break;
            case R.id.temp_btn_register:
                onClickBtnRegister(v);
                break;
        }
    }

    public abstract void onClickAtras(View v);

    public abstract void onClickBtnFoto(View v);

    public abstract void onClickBtnRegister(View v);

    /**
     * Pending-show count for the inline spinner. It is kept apart from the overlay count, so the
     * two indicators can be shown and hidden independently.
     */
    private int _countLoginProgress = 0;

    /**
     * Decrements without going below 0 and hides the spinner only when the count reaches 0.
     * Example: two shows need two hides before it disappears. It also clears the inherited task
     * field on each call.
     */
    public synchronized void hideLoginProgress() {
        this.task = null;
        if (_countLoginProgress > 0) _countLoginProgress--;
        if (_countLoginProgress == 0) loginProgress.setVisibility(View.GONE);
    }

    public synchronized void showLoginProgress() {
        _countLoginProgress++;
        loginProgress.setVisibility(View.VISIBLE);
    }

    private int _countGlobalProgressBar = 0;

    /**
     * Same counting as hideLoginProgress, applied to the overlay. A hide with nothing pending
     * still sets GONE and leaves the count at 0.
     */
    public synchronized void hideGlobalProgressBar() {
        this.task = null;
        if (_countGlobalProgressBar > 0) _countGlobalProgressBar--;
        if (_countGlobalProgressBar == 0) globalProgressBar.setVisibility(View.GONE);
    }

    public synchronized void showGlobalProgressBar() {
        _countGlobalProgressBar++;
        globalProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Indicator calls from the base class go through the overlay counter, so a request started
     * this way needs its matching hide before the overlay goes away.
     */
    @Override
    public void hideActivityIndicator() {
        hideGlobalProgressBar();
    }

    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();
    }
}
