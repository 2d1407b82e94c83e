/*
 * Minimal base screen for notifications: it inflates the notifications layout and exposes its
 * recycler view to subclasses through listnotificaciones.
 */
package com.fenrolin.akua_cliente.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolin.akua_cliente.R;

public abstract class AbsFragmentNotificaciones extends BaseFragment {

    protected RecyclerView listnotificaciones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notificaciones, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listnotificaciones =(RecyclerView)view.findViewById(R.id.listNotificaciones);
    }

    /**
     * This class binds no progress view, so both indicator hooks from BaseFragment do nothing
     * here.
     */
    @Override
    public void hideActivityIndicator() {

    }

    @Override
    public void showActivityIndicator() {

    }
}
