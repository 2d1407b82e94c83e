/*
 * Asks the user for a note before an order is confirmed and hands that note back to the caller.
 * The note is written to the static SolicitarFragment.nota, and the activity finishes with
 * RESULT_OK and an "ACEPTA" extra. onResume empties both the field and that static each time the
 * screen comes back.
 */
package com.fenrolin.akua_cliente.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.layouts.AbsActivityConfirmaOrden;

public class ConfirmaOrdenActivity extends AbsActivityConfirmaOrden {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClickAtras(View view) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When a hardware keyboard is exposed, the form scrolls horizontally to the note's scroll
        // offset and back to the top.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            loginForm.scrollTo(txtnota.getScrollX(),0);
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickPedirServicio(View v) {
        // An empty note blocks confirmation: the field shows the required-field error and takes
        // focus.
        if (TextUtils.isEmpty(txtnota.getText().toString())) {
            txtnota.setError(getString(R.string.error_field_required));
            txtnota.requestFocus();
        } else {

            // The note travels through this static field, while the result Intent carries only the
            // acceptance flag.
            SolicitarFragment.nota = txtnota.getText().toString();
            Intent i = new Intent();
            i.putExtra("ACEPTA", "OK");
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override public void onResume() {
        super.onResume();
        txtnota.setText("");
        // Places the cursor at the end of the text, which is position 0 because the field was just
        // cleared.
        txtnota.setSelection(txtnota.length());
        SolicitarFragment.nota = "";
    }
}
