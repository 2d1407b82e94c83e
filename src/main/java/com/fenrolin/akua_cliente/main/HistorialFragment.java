package com.fenrolin.akua_cliente.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.layouts.AbsFragmentHistorial;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.Historial;
import com.fenrolin.akua_cliente.resultados.RespuestaHistorial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order history filtered by a date range, taken either from spinner presets or from typed
 * day/month fields.
 */
public class HistorialFragment extends AbsFragmentHistorial implements OnSelectItemListener<Historial>, AdapterView.OnItemSelectedListener {

    /**
     * SimpleDateFormat isn't thread-safe, so these shared instances must only be used from the
     * main thread.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat SDF_serv = new SimpleDateFormat("yyyy-MM-dd");

    public Date fechaInicio;
    public Date fechaFin;
    /**
     * Chooses the year appended to typed dates: true is the current year, false the previous one.
     * It is set by the spinner.
     */
    public boolean currentYear = true;

    /**
     * Instancia la clase
     */
    public static HistorialFragment newInstance()
    {
        return new HistorialFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Asignando el recycler en la vista listhistorial
         * listhistorial.setLayoutManager = listar los elementos de forma vertical
         * listhistorial.setAdapter(crea un adaptador enviandole una lista, el cual le será utilizado por listhistorial
         */
        listhistorial.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty until the first server response replaces the adapter.
        listhistorial.setAdapter(new ListHistorialRecyclerViewAdapter(new ArrayList<Historial>(), this));
        /**
         * ArrayAdapter con las opciones de R.array.options_array para el spinner
         */
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.options_array, R.layout.layout_item_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Typed fields stay hidden until "Este año" or "Año anterior" is picked.
        layoutHistCampos.setVisibility(View.GONE);
    }

    @Override
    public void onClickBtnBuscar(android.view.View view)
    {
        /**
         * Returns a calendar using the default time zone and locale.
         */
        Calendar calendar = Calendar.getInstance();

        if (!currentYear)
        {
            /**
             * Calendar.YEAR; Field number for get and set indicating the year.
             * Calender.add() add a definite date or time unit to a number of Calendar fields.
             * calendar.add(Calendar.YEAR, -1); find the year before
             */
            calendar.add(Calendar.YEAR, -1);
        }

        /**
         * Año que se agrega a las fechas escritas en los campos
         */
        String sYear = calendar.get(Calendar.YEAR) + "";
        /**
         * SDF = SimpleDateFormat("dd/MM/yyyy") is a class for parsing and formatting dates
         * EditText hastaview
         */
        String date = hastaview.getText().toString() + "/" + sYear;
        try {

            fechaInicio = SDF.parse(date);
        } catch (ParseException e) {
            showAlert("La fecha de inicio no está en el formato adecuado", null);
            fechaInicio = null;
        }
        String datefin = desdeview.getText().toString() + "/" + sYear;
        try {
            fechaFin = SDF.parse(datefin);
        } catch (ParseException e) {
            showAlert("La fecha de fin no está en el formato adecuado", null);
            fechaFin = null;
        }

        // Both dates must parse. Each failure shows its own alert and no request is sent.
        if (fechaInicio != null && fechaFin != null) {
            getHistorial();
        }
    }

    public void getHistorial() {
        /**
         * getTime -> Convert Date in milliseconds
         * if -> fecha inicio compare to fecha fin
         */
        System.out.println("Historial:"+SDF_serv.format(fechaInicio)+","+SDF_serv.format(fechaFin));
        // Equal dates pass, which gives a single-day query. Preset dates keep the current time of
        // day, but only the yyyy-MM-dd part reaches the server.
        if (fechaInicio.getTime() <= fechaFin.getTime()) {
            showActivityIndicator();

            SharedPreferences preferences = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

            /**
             * Pedimos al servidor el historial del usuario entre las dos fechas
             */
            Call<RespuestaHistorial> historialPedidos = ServiceBuilder.ServicioHistorial(getContext()).ordenes_historial(UsuarioController.getId(), SDF_serv.format(fechaInicio), SDF_serv.format(fechaFin));
            historialPedidos.enqueue(new Callback<RespuestaHistorial>() {
                @Override
                public void onResponse(Call<RespuestaHistorial> call, Response<RespuestaHistorial> response) {
                    hideActivityIndicator();
                    if (response.body() != null)
                        listhistorial.setAdapter(new ListHistorialRecyclerViewAdapter(Arrays.asList(response.body().servicios), HistorialFragment.this));

                }

                @Override
                public void onFailure(Call<RespuestaHistorial> call, Throwable t) {
                    hideActivityIndicator();
                    t.printStackTrace();
                }
            });

        } else {
            showAlert("La fecha de inicio debe ser menor a la de fin", null);
        }
    }

    @Override
    public void onSelectItem(Historial item) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String selectedItem = (String) adapterView.getItemAtPosition(position);
        Calendar calendar = Calendar.getInstance();
        // Matches the displayed text of R.array.options_array, so renaming an entry there breaks
        // the matching here. A Spinner also reports its initial selection, so a preset in first
        // position loads when the screen opens.
        if (selectedItem.equalsIgnoreCase("Este mes")) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            fechaInicio = calendar.getTime();
            //Esto da el ultimo dia del mes
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            fechaFin = calendar.getTime();
            getHistorial();
            layoutHistCampos.setVisibility(View.GONE);
        } else if (selectedItem.equalsIgnoreCase("Esta semana")) {
            // Which Monday you get depends on the locale's first day of week. Where weeks start on
            // Sunday, a Sunday yields the following day.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            fechaInicio = calendar.getTime();
            //Fin del rango: siete días después del lunes
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            fechaFin = calendar.getTime();
            getHistorial();
            layoutHistCampos.setVisibility(View.GONE);
        } else if (selectedItem.equalsIgnoreCase("Este año")) {
            // Year options only reveal the fields. The query waits for Buscar.
            layoutHistCampos.setVisibility(View.VISIBLE);
            currentYear = true;
        } else if (selectedItem.equalsIgnoreCase("Año anterior")) {
            layoutHistCampos.setVisibility(View.VISIBLE);
            currentYear = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
