/*
 * Sets up the account settings screen from the fragment_configuracion layout and keeps the profile
 * picture, name, phone and mail views for a subclass to fill. The profile image, the placeholder
 * image, the mini photo and the account row all lead to the same edit-account handler, and the
 * close button leads to sign-out. A reference-counted global progress overlay stays visible until
 * every show has a matching hide. onCreate must run before onClick or the progress methods,
 * because they read the fields it assigns.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsActivityConfiguracion extends BaseActivity implements View.OnClickListener{

	protected CircleImageView imgProfile;
	protected ImageView imgEmpty;
	protected ImageView imgMiniFoto;
	protected RelativeLayout relativecuenta;
	protected LinearLayout btncerrar;
	protected TextView nombreview;
	protected TextView telefonoview;
	protected TextView txtmail;
	protected FrameLayout globalProgressBar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so the lookups below find their views. A missing id yields null
		// and throws at setOnClickListener.
		this.setContentView(R.layout.fragment_configuracion);

		imgProfile = (CircleImageView) findViewById(R.id.img_profile);
		imgProfile.setOnClickListener(this);
		imgEmpty = (ImageView) findViewById(R.id.img_empty);
		imgEmpty.setOnClickListener(this);
		imgMiniFoto = (ImageView) findViewById(R.id.img_mini_foto);
		imgMiniFoto.setOnClickListener(this);
		relativecuenta = (RelativeLayout) findViewById(R.id.relativeCuenta);
		relativecuenta.setOnClickListener(this);

		btncerrar = (LinearLayout) findViewById(R.id.btn_cerrar);
		btncerrar.setOnClickListener(this);
		nombreview = (TextView) findViewById(R.id.nombreView);
		telefonoview = (TextView) findViewById(R.id.telefonoView);
		txtmail = (TextView) findViewById(R.id.txtMail);

		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);

	}

	@Override
	public void onClick(View v) {
		// Four separate ids go to onClickBtnEditCuenta, so the whole profile area acts as one
		// target. Other ids are ignored.
		switch (v.getId()) {
			case R.id.img_profile:
				onClickBtnEditCuenta(v);
				break;
			case R.id.img_empty:
				onClickBtnEditCuenta(v);
				break;
			case R.id.img_mini_foto:
				onClickBtnEditCuenta(v);
				break;
			case R.id.relativeCuenta:
				onClickBtnEditCuenta(v);
				break;
			case R.id.btn_cerrar:
				onClickBtnCerrarsesion(v);
				break;

		}
	}

	public abstract void onClickBtnEditCuenta(View v);
	public abstract void onClickBtnCerrarsesion(View v);


	/*
		FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears the inherited task field and lowers the count, never below zero. The overlay hides
	 * only when the count reaches 0, so 2 shows followed by 1 hide keep it visible.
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
	 * Each call adds one to the count the overlay waits on.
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

}
