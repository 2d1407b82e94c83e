/*
 * Sets up the login screen from activity_login with email and password inputs, a remember-me
 * checkbox and sign-in, forgot-password and register buttons. Clicks are dispatched by id to three
 * abstract handlers, and both the register row and the register button lead to onClickRegistrar. A
 * global progress overlay is reference counted: show increments and reveals it, and hide
 * decrements and removes it only at zero. onCreate must run before any handler or progress call,
 * because those rely on the fields it assigns.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsActivityLogin extends BaseActivity implements View.OnClickListener {

	// UI references.
	protected EditText emailview;
	protected EditText passwordview;
	protected LinearLayout emailLoginForm;
	protected ScrollView loginForm;
	protected Button emailSignInButton;
	protected CheckBox recordarme;
	protected Button btnolvidecontrasena;
	protected Button btnregistrar;

	protected FrameLayout globalProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout before the lookups, so none of them returns null.
		this.setContentView(R.layout.activity_login);

		TextView temptitulo = (TextView) findViewById(R.id.temp_titulo_inicio_sesion);
		emailview = (EditText) findViewById(R.id.emailView);
		passwordview = (EditText) findViewById(R.id.passwordView);
		LinearLayout tempregistrar = (LinearLayout) findViewById(R.id.temp_registrar);
		// The registration row is clickable as well as btnRegistrar, and both reach the same
		// handler.
		tempregistrar.setOnClickListener(this);

		emailLoginForm = (LinearLayout) findViewById(R.id.email_login_form);
		loginForm = (ScrollView) findViewById(R.id.login_form);
		emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		emailSignInButton.setOnClickListener(this);
		btnolvidecontrasena = (Button) findViewById(R.id.btnOlvideContrasena);
		btnolvidecontrasena.setOnClickListener(this);
		btnregistrar = (Button) findViewById(R.id.btnRegistrar);
		btnregistrar.setOnClickListener(this);

		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
	}

	@Override
	public void onClick(View v) {
		// Only these ids are dispatched. Any other view using this listener is ignored.
		switch (v.getId()) {
			case R.id.temp_registrar:
			case R.id.btnRegistrar:
				onClickRegistrar(v);
				break;
			case R.id.btnOlvideContrasena:
				onClickBtnolvidecontrasena(v);
				break;
			case R.id.email_sign_in_button:
				onClickEmailSignInButton(v);
				break;

		}
	}

	/*
			FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
		 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears the inherited task field and lowers the count, never below 0. The overlay hides only
	 * when the count reaches 0, so two overlapping requests keep it up until both finish.
	 */
	public synchronized void hideGlobalProgressBar() {
		this.task = null;
		if (this._countGlobalProgressBar > 0) {
			this._countGlobalProgressBar--;
		}
		if (this._countGlobalProgressBar == 0) {
			this.globalProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Every call must be matched by a hide.
	 */
	public synchronized void showGlobalProgressBar() {
		this._countGlobalProgressBar++;
		this.globalProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideActivityIndicator() {
		this.hideGlobalProgressBar();
	}

	@Override
	public void showActivityIndicator() {
		this.showGlobalProgressBar();
	}
	/*
		TERMINA FUNCIONES PROGRESSBAR GLOBAL
  */

	public abstract void onClickEmailSignInButton(View v);
	public abstract void onClickBtnolvidecontrasena(View v);
	public abstract void onClickRegistrar(View v);
}
