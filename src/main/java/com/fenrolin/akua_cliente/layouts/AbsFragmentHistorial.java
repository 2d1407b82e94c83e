/*
 * Base screen for a date-range history search. It inflates the history layout and binds the filter
 * fields, the result list and the total label into protected fields for subclasses. The search
 * button is routed to the abstract onClickBtnBuscar. The BaseFragment activity indicator hooks
 * drive a counted progress overlay, so overlapping loads keep it visible until the last one
 * finishes.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolin.akua_cliente.R;

public abstract class AbsFragmentHistorial extends BaseFragment implements View.OnClickListener {

    /**
     * Number of show calls not yet matched by a hide; the overlay stays visible while this is
     * above zero.
     */
    private int _countGlobalProgressBar = 0;

    protected Spinner spinner;
    protected EditText hastaview;
    protected EditText desdeview;
    protected Button btnBuscar;
    protected LinearLayout layoutHistCampos;
    protected RecyclerView listhistorial;
    protected TextView txtrecaudado;
    protected FrameLayout globalProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_historial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tempBuscar = (TextView) view.findViewById(R.id.temp_buscar);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        LinearLayout tempBarraHist = (LinearLayout) view.findViewById(R.id.temp_barra_hist);
        TextView tempDesde = (TextView) view.findViewById(R.id.temp_desde);
        hastaview = (EditText) view.findViewById(R.id.hastaView);
        TextView tempHasta = (TextView) view.findViewById(R.id.temp_hasta);
        desdeview = (EditText) view.findViewById(R.id.desdeView);
        btnBuscar = (Button) view.findViewById(R.id.btn_buscar);
        // The fragment itself is the listener, and onClick below dispatches by view id.
        btnBuscar.setOnClickListener(this);
        layoutHistCampos=(LinearLayout)view.findViewById(R.id.layout_hist_campos);
        listhistorial =(RecyclerView)view.findViewById(R.id.listHistorial);
        TextView tempMontoRecaudado = (TextView) view.findViewById(R.id.temp_monto_recaudado);
        txtrecaudado=(TextView)view.findViewById(R.id.txtRecaudado);
        RelativeLayout tempBarra=(RelativeLayout)view.findViewById(R.id.temp_barra);
        globalProgressBar = (FrameLayout) view.findViewById(R.id.global_progress_bar);
    }

    public abstract void onClickBtnBuscar(View view);

    @Override
    public void onClick(View view) {
        // Only the search button is registered with this listener, so any other id falls through
        // and is ignored.
        switch (view.getId()) {
            case R.id.btn_buscar:
                onClickBtnBuscar(view);
                break;
        }
    }

    /**
     * The count drops by one but never below zero, so an unmatched hide does no harm. For example,
     * two shows then one hide leave the count at 1 and the overlay visible; the second hide drops
     * it to 0 and hides it. Each call also clears the inherited task reference.
     */
    public synchronized void hideGlobalProgressBar() {
        task = null;
        if (_countGlobalProgressBar > 0)
            --_countGlobalProgressBar;

        if (_countGlobalProgressBar == 0)
            globalProgressBar.setVisibility(View.GONE);
    }

    public synchronized void showGlobalProgressBar() {
        // Every show raises the count, even when the overlay is already visible, so each show must
        // be paired with exactly one hide.
        ++_countGlobalProgressBar;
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
