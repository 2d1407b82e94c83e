/*
 * Lists the current user's transfers and shows their balance. When the view is created, the list
 * gets an empty adapter. Every resume then starts two independent asynchronous requests keyed by
 * UsuarioController.getId(): one swaps in an adapter built from the returned records, and the
 * other writes the formatted balance. The new-transfer button opens TransferirActivity, and coming
 * back from it triggers onResume, so both refresh.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsFragmentTransferir;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.Recarga;
import com.fenrolin.akua_cliente.resultados.RespuestaRecarga;
import com.fenrolin.akua_cliente.resultados.RespuestaSaldo;
import com.fenrolin.akua_cliente.utils.Constants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferirFragment extends AbsFragmentTransferir implements OnSelectItemListener<Recarga> {
    public static final SimpleDateFormat SDF_serv = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");

    public static TransferirFragment newInstance() {
        return new TransferirFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            listTransfer.setLayoutManager(new LinearLayoutManager(getContext()));
            // An empty adapter makes the list valid before the first reply arrives, and it stays
            // in place if that reply fails.
            listTransfer.setAdapter(new ListRecargaRecyclerViewAdapter(new ArrayList<Recarga>(), this));
        }
        catch(Exception ex)
        {
            Log.d("Exception",ex.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Both requests run on every resume, including the return from TransferirActivity, so
            // a new transfer and the changed balance show up without a manual refresh.
            getTransferencias();
            saldo();
        }
        catch(Exception ex)
        {
            Log.d("Exception",ex.toString());
        }
    }

    @Override
    public void onClickBtnNewtransfer(View view) {
        startActivity(new Intent(getContext(), TransferirActivity.class));
    }
    public void  getTransferencias()
    {
        try {
            System.out.println("getTransferencias usuario:" + UsuarioController.getId());
            Call<RespuestaRecarga> call = ServiceBuilder.ServicioCuenta(getContext()).getTransferencia(UsuarioController.getId());

            call.enqueue(new Callback<RespuestaRecarga>() {
                @Override
                public void onResponse(Call<RespuestaRecarga> call, Response<RespuestaRecarga> response) {
                    try {
                        System.out.println("getTransferencias:" + response.body().recargas.length);
                        // Each reply replaces the whole adapter rather than updating it. A null
                        // body or null record array throws here and becomes the error toast.
                        listTransfer.setAdapter(new ListRecargaRecyclerViewAdapter(Arrays.asList(response.body().recargas), TransferirFragment.this));
                    } catch (Exception e) {
                        showToast("Error al cargar transferencias");
                    }
                }

                @Override
                public void onFailure(Call<RespuestaRecarga> call, Throwable t) {
                    // A failed call is only logged; the list keeps whatever it showed before.
                    t.printStackTrace();
                    System.out.println("getTransferencias error:" + t.getMessage());
                }
            });
        }
        catch(Exception ex)
        {
            Log.d("Exception",ex.toString());
            showToast("Error al cargar transferencias");
        }
    }

    /**
     * Left empty, so tapping a transfer row does nothing.
     */
    @Override
    public void onSelectItem(Recarga item) {

    }

    private void saldo() {

        try {
            Call<RespuestaSaldo> call = ServiceBuilder.ServicioCuenta(getActivity()).saldorecarga(UsuarioController.getId());
            call.enqueue(new Callback<RespuestaSaldo>() {
                @Override
                public void onResponse(Call<RespuestaSaldo> call, Response<RespuestaSaldo> response) {

                    try {
                        // Only a positive result code writes the balance. The code 0, -1, -3 and
                        // any other negative value leave the previous text unchanged.
                        long resp_saldo = response.body().resultado;
                        float saldo = response.body().saldo;
                        // Groups digits in threes with no decimals, so 1234567.0 prints as
                        // "1,234,567" with locale-dependent separators. When MONEY_FRACCIONDIG is
                        // positive, the pattern switches to two decimals, giving "1,234,567.00".
                        NumberFormat formatter = new DecimalFormat("###,###,##0");
                        if (Constants.MONEY_FRACCIONDIG > 0)
                            formatter = new DecimalFormat("###,###,##0.00");

                        System.out.println("RESP SALDO: " + resp_saldo);
                        if (resp_saldo == 0) {

                        } else if (resp_saldo == -1) {
                        } else if (resp_saldo == -3) {
                        } else if (resp_saldo > 0) {
                            // Shown as the money symbol, a dot and a space, then the formatted
                            // amount.
                            txtsaldo.setText(Constants.MONEY_SIM + ". " + formatter.format(saldo));
                        }
                    } catch (Exception ex) {
                        showToast("Error al cargar saldo");
                    }
                }

                @Override
                public void onFailure(Call<RespuestaSaldo> call, Throwable t) {
                    // A failed balance call only prints the stack trace and leaves the balance
                    // text as it was.
                    t.printStackTrace();
                }
            });
        }
        catch (Exception ex){
            Log.d("Exception",ex.toString());
            showToast("Error al cargar saldo");
        }
    }
}
