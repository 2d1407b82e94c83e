/*
 * Sets up the password-recovery screen and passes clicks on the back arrow and the email submit
 * button to abstract handlers. It keeps two separate counters, so the inline login spinner and the
 * full-screen overlay can each be held open by several pending operations. The activity-indicator
 * hooks from the base class drive only the overlay, never the inline spinner.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsActivityRecuperarContrasena extends BaseActivity implements View.OnClickListener {

    protected ProgressBar loginProgress;
    protected Button emailSignInButton;
    protected EditText emailview;
    protected LinearLayout emailLoginForm;
    protected ScrollView loginForm;
    protected FrameLayout globalProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_contrasena);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        emailSignInButton.setOnClickListener(this);
        ImageView temp_atras = (ImageView) findViewById(R.id.temp_atras);
        temp_atras.setOnClickListener(this);
        TextView tituloRecuperarContrasena = (TextView) findViewById(R.id.temp_titulo_recuperar_contrasena);
        TextView desc1 = (TextView) findViewById(R.id.temp_desc1);
        TextView desc2 = (TextView) findViewById(R.id.temp_desc2);
        emailview = (EditText) findViewById(R.id.emailView);
        emailLoginForm = (LinearLayout) findViewById(R.id.email_login_form);
        loginForm = (ScrollView) findViewById(R.id.login_form);
        globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate reach this switch; any other id does nothing.
        switch (v.getId()) {
            case R.id.temp_atras:
                onClickAtras(v);
                break;
            case R.id.email_sign_in_button:
                onClickEmailSignInButton(v);
                break;
        }
    }

    public abstract void onClickAtras(View v);

    public abstract void onClickEmailSignInButton(View v);

    /**
     * Pending-show count for the inline spinner. It is separate from the overlay's count, so
     * hiding one never changes the other.
     */
    private int _countLoginProgress = 0;

    /**
     * Example: show, show, hide leaves the count at 1 and the spinner visible; the next hide sets
     * GONE. Extra hides stop at 0. Both hide methods clear the inherited task field, so finishing
     * either one resets it even while the other indicator is still counted.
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
     * Base-class indicator requests map to the overlay counter only; loginProgress is changed
     * solely through show/hideLoginProgress.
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
