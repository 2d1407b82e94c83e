/*
 * Abstract base activity that gives its subclasses shared helpers for dialogs, runtime
 * permissions, navigation and view visibility, while each subclass supplies its own activity
 * indicator. showAlert hides that indicator before it shows the dialog. When the system has to ask
 * the user, pedirPermiso stores the OnPermissionGranted callback in a field, and
 * onRequestPermissionsResult later calls it and clears it. Only one listener is held at a time, so
 * a second request made before the first result arrives replaces the first callback.
 */
package com.fenrolin.akua_cliente.layouts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected AsyncTask task = null;

    public void showAlert(String msg, DialogInterface.OnDismissListener listener) {
        hideActivityIndicator();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¡Información!").setMessage(msg).setPositiveButton("OK", null);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(listener);
        try {
            // show() throws BadTokenException when the activity window is no longer valid; the
            // exception is swallowed and the dialog is simply not shown.
            dialog.show();
        } catch (WindowManager.BadTokenException e) { }
    }

    /**
     * Request code that onRequestPermissionsResult checks, so that results of other permission
     * requests are ignored here.
     */
    public final int REQUEST_PERMISSION = 3423;
    private OnPermissionGranted listenerPermissions;

    public final void pedirPermiso(String permission, OnPermissionGranted listenerPermissions) {
        // Below API level 23 permissions are granted at install time, so the callback runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionStatus = ContextCompat.checkSelfPermission(this, permission);

            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                // Kept until the asynchronous answer reaches onRequestPermissionsResult, which is
                // the only place that reads it.
                this.listenerPermissions = listenerPermissions;
                ActivityCompat.requestPermissions(this, new String[]{ permission }, REQUEST_PERMISSION);
            } else {
                listenerPermissions.permissionGranted();
            }
        } else {
            listenerPermissions.permissionGranted();
        }
    }

    public abstract static class OnPermissionGranted {
        public abstract void permissionGranted();

        /**
         * Does nothing by default, so a caller overrides it only when it must react to a refusal.
         */
        public void permissionNotGranted() { }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION) {
            // An interrupted request delivers no results; treat it as denied
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is read, because pedirPermiso always asks for exactly one
                // permission.
                listenerPermissions.permissionGranted();
            } else {
                listenerPermissions.permissionNotGranted();
            }

            // Cleared so the callback is not held after its answer has been delivered.
            listenerPermissions = null;
        }
    }

    public final void finishAndStart(Intent intent) {
        // finish() only schedules the end of this activity, so the new activity can still be
        // started from it afterwards.
        this.finish();
        this.startActivity(intent);
    }

    public void setResultAndFinish(int result) {
        setResult(result);
        finish();
    }

    protected void switchVisibility(View show, View hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    public abstract void showActivityIndicator();
    public abstract void hideActivityIndicator();
}
