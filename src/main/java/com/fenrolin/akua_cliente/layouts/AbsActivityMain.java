/*
 * Sets up the main screen from activity_main: a toolbar, a content frame, and a navigation drawer
 * showing the profile, name, plate, vehicle, score and notification count. It wires the profile
 * image and five drawer entries to abstract handlers. onClick maps the profile image to
 * onClickEditarCuenta and each drawer entry to its own handler, so a subclass only implements the
 * actions. A reference-counted global progress overlay stays visible while any show lacks a
 * matching hide. onCreate must run first, because it assigns the fields that onClick and the
 * progress methods read.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsActivityMain extends BaseActivity implements View.OnClickListener {

	protected Toolbar toolbar;
	protected FrameLayout content;
	protected CircleImageView imgProfile;
	protected TextView txtNombre;
	protected TextView txtPlaca;
	protected TextView txtMoto;
	protected LinearLayout btnconfiguracion;
	protected LinearLayout btnOrdenes;
	protected LinearLayout btnHistorial;
	protected TextView txtPuntaje;
	protected TextView txtnumnotificaciones;
	protected RelativeLayout btnNotificaciones;
	protected NavigationView navigationviewview;
	protected DrawerLayout drawerlayout;
	protected LinearLayout btnTransferir;
	protected LinearLayout btnCerrarsesion;

	protected FrameLayout globalProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups, or each one returns null and the first
		// setOnClickListener throws.
		this.setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		content = (FrameLayout) findViewById(R.id.content);
		// The overlay is looked up here with the other views, so the progress methods can use it
		// once onCreate returns.
		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
		imgProfile = (CircleImageView) findViewById(R.id.img_profile);
		imgProfile.setOnClickListener(this);
		txtNombre = (TextView) findViewById(R.id.txt_nombre);
		txtPlaca = (TextView) findViewById(R.id.txt_placa);
		txtMoto = (TextView) findViewById(R.id.txt_moto);
		btnconfiguracion = (LinearLayout) findViewById(R.id.btnConfiguracion);
		btnconfiguracion.setOnClickListener(this);
		TextView temptitbtnordenes = (TextView) findViewById(R.id.temp_tit_btn_ordenes);
		btnOrdenes = (LinearLayout) findViewById(R.id.btn_Ordenes);
		btnOrdenes.setOnClickListener(this);
		TextView temptithistorial = (TextView) findViewById(R.id.temp_tit_btn_historial);
		btnHistorial = (LinearLayout) findViewById(R.id.btn_Historial);
		btnHistorial.setOnClickListener(this);
		txtPuntaje = (TextView) findViewById(R.id.txt_puntaje);
		TextView temptitbtnnots = (TextView) findViewById(R.id.temp_tit_btn_nots);
		txtnumnotificaciones = (TextView) findViewById(R.id.txtNumNotificaciones);
		// The notifications entry is a RelativeLayout, so the cast must match the layout type or a
		// ClassCastException follows.
		btnNotificaciones = (RelativeLayout) findViewById(R.id.btn_Notificaciones);
		btnNotificaciones.setOnClickListener(this);
		navigationviewview = (NavigationView) findViewById(R.id.navigationviewView);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		btnTransferir = (LinearLayout) findViewById(R.id.btnTransferir);
		btnTransferir.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Six ids are dispatched, and any other id falls through without action.
		switch (v.getId()) {
			case R.id.img_profile:
				onClickEditarCuenta(v);
				break;
			case R.id.btnConfiguracion:
				onClickBtnconfiguracion(v);
				break;
			case R.id.btnTransferir:
				onClickBtnTransferir(v);
				break;
			case R.id.btn_Ordenes:
				onClickBtnOrdenes(v);
				break;
			case R.id.btn_Historial:
				onClickBtnHistorial(v);
				break;
			case R.id.btn_Notificaciones:
				onClickBtnNotificaciones(v);
				break;

		}
	}

	/*
	FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears the inherited task field, decrements down to a floor of 0, and sets GONE only at 0.
	 * Example: two shows give 2, one hide leaves 1 and the overlay stays visible, and a second
	 * hide reaches 0 and hides it. A third hide keeps 0.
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
	 * Counts one more pending operation and makes the overlay visible right away.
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


	public abstract void onClickBtnTransferir(View v);
	public abstract void onClickEditarCuenta(View v);
	public abstract void onClickBtnNotificaciones(View v);
	public abstract void onClickBtnHistorial(View v);
	public abstract void onClickBtnOrdenes(View v);
	public abstract void onClickBtnconfiguracion(View v);


}
