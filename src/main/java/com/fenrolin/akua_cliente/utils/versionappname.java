/*
 * Preference subclass that reads this app's own package info and reports its version name and
 * version code.
 */
package com.fenrolin.akua_cliente.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;

public class versionappname extends Preference {
    Context cntx;
    public versionappname(Context context) {
        super(context);
        cntx = context;
    }

    public String getVersionName() {
        PackageManager manager = cntx.getPackageManager();
        // Stays null if the package manager is missing or the package lookup fails, so callers
        // must handle null.
        String name = null;
        if (manager != null) {
            try {
                // Flags of 0 request only the basic package info, which already includes both
                // version fields.
                PackageInfo info = manager.getPackageInfo(cntx.getPackageName(), 0);
                name = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return name;
    }

    public int getVersionCode() {
        PackageManager manager = cntx.getPackageManager();
        // Falls back to 0 under the same failure cases as getVersionName.
        int code = 0;
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(cntx.getPackageName(), 0);
                code = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return code;
    }
}
