/*
 * Sets up the chat screen from activity_mensajes in onCreate and passes clicks on the back arrow
 * to the subclass through onClickAtras. One counter per instance lets overlapping operations share
 * a single full-screen progress overlay. The base class's activity-indicator hooks drive that
 * overlay.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbsActivityMensajeria extends BaseActivity implements View.OnClickListener {

    protected RecyclerView listchat;
    protected CircleImageView imguserchat;
    protected TextView txtuser;
    protected FrameLayout globalProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensajes);

        listchat = (RecyclerView) findViewById(R.id.listChat);
        imguserchat = (CircleImageView) findViewById(R.id.imgUserChat);
        txtuser = (TextView) findViewById(R.id.txtUser);
        globalProgressBar = (FrameLayout) findViewById(R.id.global_progress_bar);

        ImageView temp_atras = (ImageView) findViewById(R.id.temp_atras);
        temp_atras.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any other view id falls through
        // the switch and is ignored.
        switch (v.getId()) {
            case R.id.temp_atras:
                onClickAtras(v);
                break;
        }
    }

    public abstract void onClickAtras(View v);

    /**
     * Number of show calls not yet matched by a hide. The overlay stays visible while this is
     * above zero.
     */
    private int _countGlobalProgressBar = 0;

    /**
     * Example: two shows then one hide leave the count at 1, so the overlay stays up. A second
     * hide reaches 0 and sets GONE. A hide at 0 keeps the count at 0 rather than going negative,
     * and still sets GONE. Every call also clears the inherited task field.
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

    @Override
    public void hideActivityIndicator() {
        hideGlobalProgressBar();
    }

    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();
    }
}
