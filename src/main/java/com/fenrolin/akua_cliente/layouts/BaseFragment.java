/*
 * Fragment counterpart of BaseActivity, providing an information alert, a toast, visibility
 * switching and one pending permission request. The request uses the fragment's own
 * requestPermissions, so the answer arrives in this fragment's onRequestPermissionsResult. There
 * the stored callback's grant or denial method runs, and the callback is then cleared. Subclasses
 * implement the activity indicator hooks, and showAlert hides the indicator first. The task field
 * is shared with subclasses, which null it in hideGlobalProgressBar.
 */
package com.fenrolin.akua_cliente.layouts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    /**
     * Builds the dialog on the hosting activity. Dismissing it in any way calls listenerOnDismiss,
     * and a BadTokenException from a window that is already gone skips the alert.
     */
    public void showAlert(String mensaje, DialogInterface.OnDismissListener listenerOnDismiss) {
        this.hideActivityIndicator();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("¡Información!").setMessage(mensaje).setPositiveButton ("OK", null);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(listenerOnDismiss);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void showToast(String texto) {
        try {
            // Uses the fragment's context; any exception is swallowed, so a failed toast makes no
            // sound or error.
            Toast toast = Toast.makeText(getContext(), texto, Toast.LENGTH_SHORT);
            toast.show();
        }catch (Exception e){

        }
    }

    public abstract void showActivityIndicator();
    public abstract void hideActivityIndicator();

    /**
     * Subclasses in this package set this to null whenever they hide their progress overlay.
     */
    protected AsyncTask task = null;

    //--------------------------------------------------
    // Permisos
    //--------------------------------------------------
    public static abstract class OnPermissionGranted { public abstract void permissionGranted(); public void permissionNotGranted() { } }
    /**
     * Compared in onRequestPermissionsResult so that unrelated request codes are ignored.
     */
    public final int REQUEST_PERMISSION = 3423;
    /**
     * Holds the callback only between a request and its answer; a newer request overwrites it.
     */
    private OnPermissionGranted listenerPermissions;

    /**
     * The callback runs synchronously when the permission is already held or the device is below
     * Android 6; otherwise it is stored and the system is asked.
     */
    public final void pedirPermiso(String permission, OnPermissionGranted listenerPermissions) {
        // Android 6+ requests dangerous permissions at runtime
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                this.listenerPermissions = listenerPermissions;
                if (ActivityCompat.checkSelfPermission(this.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // Fragment.requestPermissions sends the answer back to this fragment's
                    // onRequestPermissionsResult, not only to the activity's.
                    requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
                } else {
                    listenerPermissions.permissionGranted();
                }
            } else {
                listenerPermissions.permissionGranted();
            }
        } else {
            listenerPermissions.permissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==REQUEST_PERMISSION) {
            // Reads only the first entry, matching the single permission requested. An interrupted
            // request delivers no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                //Value of 'grantResults' indicates whether permission was granted or not.
                listenerPermissions.permissionGranted();
            } else {
                listenerPermissions.permissionNotGranted();
            }
            // Cleared so the callback, which may reference this fragment, is not kept after the
            // answer.
            listenerPermissions = null;
        }
    }

    protected void switchVisibility(View viewToShow, View viewToHide) {
        // GONE removes the view from layout, not just from sight.
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.GONE);
    }

}
