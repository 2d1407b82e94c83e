/*
 * Base fragment for a transfer screen, inflated from fragment_transferir, with a new-transfer
 * button, a list and a balance text. onViewCreated looks up these views and wires the button to
 * onClick, which passes the click to the subclass's onClickBtnNewtransfer. BaseFragment's
 * indicator hooks drive a shared progress overlay through a counter, so nested show and hide pairs
 * keep it visible until the last hide.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsFragmentTransferir
        extends BaseFragment implements View.OnClickListener{



    protected Button btnNewtransfer;
    protected RecyclerView listTransfer;
    protected TextView txtsaldo;
    protected FrameLayout globalProgressBar;
    /**
     * Number of shows not yet matched by a hide; the overlay is hidden only when this returns to
     * zero.
     */
    private int _countGlobalProgressBar;


    /**
     * Constructor
     */
    public AbsFragmentTransferir() {
        super();
        _countGlobalProgressBar = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transferir, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNewtransfer = (Button) view.findViewById(R.id.btn_transferir);
        btnNewtransfer.setOnClickListener(this);
        listTransfer = (RecyclerView) view.findViewById(R.id.listTransfer);
        txtsaldo = (TextView) view.findViewById(R.id.txtsaldo);
        // This must be found before any show or hide call, because both of them use it.
        globalProgressBar = (FrameLayout) view.findViewById(R.id.global_progress_bar);

    }

    abstract public void onClickBtnNewtransfer(View v);


    @Override
    public void onClick(View v) {
        // Only btn_transferir has a listener here, so other ids fall through without effect.
        switch (v.getId()) {
            case R.id.btn_transferir:
                this.onClickBtnNewtransfer(v);
                break;
        }
    }


    /**
     * Clears task and decrements without going below zero. Example: two shows and one hide leave
     * the overlay up, and the next hide removes it.
     */
    public synchronized void hideGlobalProgressBar() {
        task = null;

        if (_countGlobalProgressBar>0) {
            --_countGlobalProgressBar;
        }
        if (_countGlobalProgressBar==0) {
            globalProgressBar.setVisibility(View.GONE);
        }
    }

    public synchronized void showGlobalProgressBar() {
        ++_countGlobalProgressBar;
        globalProgressBar.setVisibility(View.VISIBLE);
    }

    // MARK: BaseFragment overridden

    @Override
    public void hideActivityIndicator() {
        // Because showAlert calls this first, every alert uses up one pending show.
        hideGlobalProgressBar();
    }

    @Override
    public void showActivityIndicator() {
        showGlobalProgressBar();
    }
}
