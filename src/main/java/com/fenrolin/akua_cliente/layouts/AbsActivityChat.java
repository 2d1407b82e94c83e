/*
 * Sets up a chat screen from the activity_chat layout and keeps the header, message list and input
 * buttons in protected fields for a concrete subclass. Taps on the back, send and four input
 * buttons come through onClick and go to abstract handlers that the subclass supplies. onCreate
 * assigns every field the other methods use, so it must run first. A global progress overlay is
 * reference counted: show raises a counter and reveals it, and hide lowers the counter and removes
 * the overlay only at zero.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsActivityChat extends BaseActivity implements View.OnClickListener  {

	protected TextView txtuser;
	protected RecyclerView listchat;
	protected ImageView btnLetra;
	protected ImageView btnImage;
	protected ImageView btnCamera;
	protected ImageView btnAdjuntos;
	protected CircleImageView imguserchat;

	protected FrameLayout globalProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the lookups below. Without it each findViewById returns
		// null and the first setOnClickListener throws.
		this.setContentView(R.layout.activity_chat);

		ImageView tempatras = (ImageView) findViewById(R.id.temp_atras);
		tempatras.setOnClickListener(this);

		imguserchat = (CircleImageView) findViewById(R.id.imgUserChat);
		txtuser = (TextView) findViewById(R.id.txtUser);
		LinearLayout templayoutbar = (LinearLayout) findViewById(R.id.temp_layout_bar);
		listchat = (RecyclerView) findViewById(R.id.listChat);
		View templine = findViewById(R.id.temp_line);
		LinearLayout templayoutedit = (LinearLayout) findViewById(R.id.temp_layout_edit);
		btnLetra = (ImageView) findViewById(R.id.btn_letra);
		btnLetra.setOnClickListener(this);
		btnImage = (ImageView) findViewById(R.id.btn_image);
		btnImage.setOnClickListener(this);
		btnCamera = (ImageView) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(this);
		btnAdjuntos = (ImageView) findViewById(R.id.btn_adjuntos);
		btnAdjuntos.setOnClickListener(this);
		ImageView tempbtnenviar = (ImageView) findViewById(R.id.temp_btn_enviar);
		tempbtnenviar.setOnClickListener(this);
		RelativeLayout templayouttxt = (RelativeLayout) findViewById(R.id.temp_layout_txt);

		globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. An id not listed matches no case, so the click is silently
		// dropped.
		switch (v.getId()) {
			case R.id.btn_adjuntos:
				onClickBtnAdjuntos(v);
				break;
			case R.id.btn_camera:
				onClickBtnCamera(v);
				break;
			case R.id.btn_image:
				onClickBtnImage(v);
				break;
			case R.id.btn_letra:
				onClickBtnLetra(v);
				break;
			case R.id.temp_atras:
				onClickAtras(v);
				break;
			case R.id.temp_btn_enviar:
				onClickBtnEnviar(v);
				break;

		}
	}
	/*
		FUNCIONES PARA UTILIZAR PROGRESS BAR GLOBAL
	 */
	private int _countGlobalProgressBar = 0;


	/**
	 * Clears the inherited task field, decrements without going below zero, and hides the overlay
	 * only at zero. Example: two show calls make the count 2. The first hide leaves 1 and the
	 * overlay stays visible, and the second reaches 0 and sets GONE. An extra hide stays at 0.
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
	 * Pair each call with one hide, or the overlay stays visible.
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

	public abstract	void onClickBtnAdjuntos(View v);
	public abstract void onClickBtnCamera(View v);
	public abstract void onClickBtnImage(View v);
	public abstract void onClickBtnLetra(View v);
	public abstract void onClickAtras(View v);
	public abstract void onClickBtnEnviar(View v);

}
