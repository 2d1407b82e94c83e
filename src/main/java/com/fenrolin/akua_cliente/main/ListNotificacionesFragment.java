package com.fenrolin.akua_cliente.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.fenrolin.akua_cliente.db.ChatDB;
import com.fenrolin.akua_cliente.layouts.AbsFragmentNotificaciones;
import com.fenrolin.akua_cliente.layouts.OnSelectItemListener;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;

import java.util.ArrayList;
import java.util.List;

public class ListNotificacionesFragment extends AbsFragmentNotificaciones implements OnSelectItemListener<DatosUsuarioChat> {

    List<DatosUsuarioChat> chats = new ArrayList<>();

    public static ListNotificacionesFragment newInstance(){
        return new ListNotificacionesFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chats are read from the local ChatDB once, when the view is created; the list changes
        // only when the view is created again.
        chats = new ChatDB(getContext()).getAll();
        listnotificaciones.setLayoutManager(new LinearLayoutManager(getContext()));
        listnotificaciones.setAdapter(new ListNotificacionesRecyclerViewAdapter(getContext(), chats, this));
    }

    @Override
    public void onSelectItem(DatosUsuarioChat data) {
        Intent i = new Intent(getContext(), ChatActivity.class);
        // The whole chat record is passed under the "chat" key, so DatosUsuarioChat must remain
        // Serializable or Parcelable for putExtra to accept it.
        i.putExtra("chat", data);
        startActivity(i);
    }
}
