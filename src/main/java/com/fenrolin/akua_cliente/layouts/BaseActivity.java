/*
 * Abstract activity base that gives subclasses a toast, an information alert, visibility
 * switching, finish helpers and a runtime permission request. pedirPermiso either calls its
 * callback at once or stores it and asks the system. onRequestPermissionsResult then calls the
 * grant or denial method and clears the stored callback. Subclasses provide the activity
 * indicator, which showAlert hides before it opens a dialog.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract void showActivityIndicator();
    public abstract void hideActivityIndicator();

    protected AsyncTask task = null;
    //--------------------------------------------------
    // Permisos
    //--------------------------------------------------
    public static abstract class OnPermissionGranted {
        public abstract void permissionGranted();
        /**
         * Refusal does nothing by default, so callers override this only when they must react to
         * it.
         */
        public void permissionNotGranted() { }
    }

    /**
     * Sent with each request and compared in onRequestPermissionsResult; other request codes pass
     * through to super untouched.
     */
    public final int REQUEST_PERMISSION = 3423;
    /**
     * Kept only while a request is pending. A second request before the answer replaces it, so the
     * first caller's callback is never called.
     */
    private OnPermissionGranted listenerPermissions;

    /**
     * The result is set before finishing so that the calling activity receives resultCode.
     */
    public void setResultAndFinish(int resultCode) {
        this.setResult(resultCode);
        this.finish();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
     */
    protected void switchVisibility(View viewToShow, View viewToHide) {
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.GONE);
    }
    /**
     * Uses the application context; any failure to show the toast is silently ignored.
     */
    public void showToast(String texto) {
        try {
            Toast toast = Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT);
            toast.show();
        }catch (Exception e){

        }
    }
    /**
     * Hides the indicator first so it does not stay up behind the dialog. The OK button has no
     * handler of its own, so closing the dialog in any way reaches listenerOnDismiss. A
     * BadTokenException means the window is gone, and the alert is then skipped.
     */
    public void showAlert(String mensaje, DialogInterface.OnDismissListener listenerOnDismiss) {
        this.hideActivityIndicator();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¡Información!").setMessage(mensaje).setPositiveButton ("OK", null);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(listenerOnDismiss);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public final void pedirPermiso(String permission, OnPermissionGranted listenerPermissions) {
        try {
            // Android 6+ requests dangerous permissions at runtime
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Stored before the request so the result handler can find it.
                    this.listenerPermissions = listenerPermissions;
                    ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
                } else {
                    // The permission is already held, so no dialog appears and the callback runs
                    // now.
                    listenerPermissions.permissionGranted();
                }
            } else {
                listenerPermissions.permissionGranted();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION) {
            // Reads only the first result, since pedirPermiso asks for a single permission. An
            // interrupted request delivers no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Value of 'grantResults' indicates whether permission was granted or not.
                listenerPermissions.permissionGranted();
            } else {
                listenerPermissions.permissionNotGranted();
            }
            // Cleared after the answer so the callback, and whatever it references, is not kept.
            listenerPermissions = null;
        }
    }

    /**
     * Finishes before starting, so this activity leaves the back stack and Back does not return to
     * it.
     */
    public final void finishAndStart(Intent intent) {
        finish();
        startActivity(intent);
    }
}
