/*
 * Sets up the finish-order screen from activity_finalizar_orden, showing the collected amount and
 * a rating bar, with a finish button routed to an abstract handler. A counted global progress
 * overlay stays visible while any show is still unmatched by a hide.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsActivityFinalizarOrden extends BaseActivity implements View.OnClickListener {

	protected TextView montoRecaudado;
	protected RatingBar rating;
	protected Button btnfinalizar;

	protected FrameLayout globalProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups below depend on this layout being set first.
		this.setContentView(R.layout.activity_finalizar_orden);

		TextView tempmontorecaudado = (TextView) findViewById(R.id.temp_monto_recaudado);
		montoRecaudado = (TextView) findViewById(R.id.monto_recaudado);
		TextView tempcalifica = (TextView) findViewById(R.id.temp_califica);
		rating = (RatingBar) findViewById(R.id.rating);
		btnfinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnfinalizar.setOnClickListener(this);

		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
	}

	@Override
	public void onClick(View v) {
		// Only btnFinalizar is dispatched. Other ids are ignored.
		switch (v.getId()) {
			case R.id.btnFinalizar:
				onClickBtnfinalizar(v);
				break;

		}
	}

	/*
		FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears task, decrements to no lower than 0, and hides at 0. For example, 2 shows then 1 hide
	 * leave the overlay visible.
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

	public abstract void onClickBtnfinalizar(View v);

}
