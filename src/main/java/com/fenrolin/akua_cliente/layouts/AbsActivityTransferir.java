/*
 * Sets up the new-transfer form from activity_newtransfer, with a document field and an amount
 * field, and passes clicks on the back arrow and the save button to abstract handlers. Counted
 * show/hide pairs keep the inline spinner and the global overlay each visible until all their
 * requests have finished.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsActivityTransferir extends BaseActivity implements View.OnClickListener {

    protected ProgressBar loginProgress;
    protected EditText txtdoc;
    protected EditText txtmonto;
    protected ScrollView loginForm;
    protected Button btngrabar;
    protected FrameLayout globalProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtransfer);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        // The back arrow is not kept in a field; only its click listener is needed.
        findViewById(R.id.temp_atras).setOnClickListener(this);
        btngrabar = (Button) findViewById(R.id.btngrabartransfer);
        btngrabar.setOnClickListener(this);
        txtdoc = (EditText) findViewById(R.id.txt_iddoc);
        txtmonto = (EditText) findViewById(R.id.txt_montotransfer);
        loginForm = (ScrollView) findViewById(R.id.login_form);
        globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
    }

    @Override
    public void onClick(View v) {
        // temp_atras and btngrabartransfer are registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.temp_atras:
                onClickAtras(v);
                break;
            case R.id.btngrabartransfer:
                onClickGrabar(v);
                break;
        }
    }

    public abstract void onClickAtras(View v);

    public abstract void onClickGrabar(View v);

    /**
     * Pending-show count for the inline spinner. It is independent of the overlay count below.
     */
    private int _countLoginProgress = 0;

    /**
     * Example: show twice, hide once, and the spinner is still visible at count 1; the second hide
     * sets GONE. The count never drops below 0. Each call clears the inherited task field.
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
     * Same counting rule as hideLoginProgress, for the full-screen overlay.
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
     * The base class's indicator hooks use the overlay counter, not loginProgress.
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
