/*
 * Sets up the edit-account screen from activity_cuenta, binding name, surname, phone,
 * current-password and new-password inputs plus the profile images for a subclass to read and
 * fill. Taps on any of the three image views go to onClickChangeImage, and the save button goes to
 * onClickGuardar. A global progress overlay is reference counted, so overlapping operations keep
 * it visible until the last one ends. onCreate must finish before any handler runs, since the
 * handlers and progress methods rely on its fields.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsActivityEditarCuenta extends BaseActivity implements View.OnClickListener{

	protected CircleImageView imgProfile;
	protected ImageView imgEmpty;
	protected ImageView imgMiniFoto;
	protected EditText nombreview;
	protected EditText txtapellido;
	protected EditText newpassword;
	protected AutoCompleteTextView telefonoview;
	protected EditText passwordview;
	protected Button btnguardar;
	protected RelativeLayout btnEditCuenta;

	protected FrameLayout globalProgressBar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the lookups, or each one returns null.
		this.setContentView(R.layout.activity_cuenta);

		imgProfile = (CircleImageView) findViewById(R.id.img_profile);
		imgProfile.setOnClickListener(this);
		imgEmpty = (ImageView) findViewById(R.id.img_empty);
		imgEmpty.setOnClickListener(this);
		imgMiniFoto = (ImageView) findViewById(R.id.img_mini_foto);
		imgMiniFoto.setOnClickListener(this);
		nombreview = (EditText) findViewById(R.id.nombreView);
		txtapellido = (EditText) findViewById(R.id.txtApellido);
		telefonoview = (AutoCompleteTextView) findViewById(R.id.telefonoView);
		passwordview = (EditText) findViewById(R.id.passwordView);
		newpassword = (EditText) findViewById(R.id.newpassword);
		btnguardar = (Button) findViewById(R.id.temp_btn_guardar);
		btnguardar.setOnClickListener(this);
		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
	}

	@Override
	public void onClick(View v) {
		// img_profile, img_empty and img_mini_foto share one handler, so tapping any picture
		// changes the image. Unlisted ids are ignored.
		switch (v.getId()) {
			case R.id.img_profile:
				onClickChangeImage(v);
				break;
			case R.id.img_empty:
				onClickChangeImage(v);
				break;
			case R.id.img_mini_foto:
				onClickChangeImage(v);
				break;
			case R.id.temp_btn_guardar:
				onClickGuardar(v);
				break;

		}
	}
	/*
		FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears the inherited task field, lowers the count without going negative, and hides the
	 * overlay at zero. Three shows need three hides before it disappears.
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
	 * Increments first, then shows. Visibility always follows the latest call.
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

	public abstract void onClickChangeImage(View v);
	public abstract void onClickGuardar(View v);

}
