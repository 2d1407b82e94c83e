/*
 * Sets up the order-confirmation screen from activity_confirmaorden, with a note field and a
 * request-service button that go, with back, to abstract handlers. It keeps two independent
 * counted indicators, one for the login_progress bar and one for the global overlay. Each
 * indicator is shown by incrementing its own counter and is hidden only when that counter returns
 * to zero. onCreate must run first to bind the views.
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

public abstract class AbsActivityConfirmaOrden extends BaseActivity implements View.OnClickListener {

	protected ProgressBar loginProgress;
	protected ScrollView loginForm;

	protected Button pedirservicio;
	protected EditText txtnota;

	protected FrameLayout globalProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_confirmaorden);

		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		findViewById(R.id.temp_atras).setOnClickListener(this);
		pedirservicio = (Button) findViewById(R.id.pedirservicio);
		pedirservicio.setOnClickListener(this);
		txtnota = (EditText) findViewById(R.id.txt_nota);
		loginForm = (ScrollView) findViewById(R.id.login_form);

		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
	}

	@Override
	public void onClick(View v) {
		// Handles only back and request-service clicks. Other ids are ignored.
		switch (v.getId()) {
			case R.id.temp_atras:
				onClickAtras(v);
				break;
			case R.id.pedirservicio:
				onClickPedirServicio(v);
				break;

		}
	}


	/*
		FUNCIONES PARA UTILIZAR ANIMACION DE CARGA EN EL FORM DE EL LOGIN
	 */
	private int _countLoginProgress = 0;

	/**
	 * Works like the global hide but uses its own counter, so showing the login bar never keeps
	 * the overlay up. It also clears the inherited task field.
	 */
	public synchronized void hideLoginProgress() {
		this.task = null;
		if (this._countLoginProgress > 0) {
			this._countLoginProgress--;
		}
		if (this._countLoginProgress == 0) {
			this.loginProgress.setVisibility(View.GONE);
		}
	}

	public synchronized void showLoginProgress() {
		this._countLoginProgress++;
		this.loginProgress.setVisibility(View.VISIBLE);
	}
	/*
		FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears task, decrements down to a floor of 0, and sets GONE at 0. For example, 1 show then 2
	 * hides leave 0 and the overlay hidden.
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

	public abstract void onClickAtras(View v);
	public abstract void onClickPedirServicio(View v);
}
