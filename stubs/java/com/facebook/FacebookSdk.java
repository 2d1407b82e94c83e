// Stand-in for the Facebook SDK's FacebookSdk: holds the Facebook account signed in on this device, set by the host.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String accountId;
    private static String accountName;
    private static String accountEmail;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Host hook: the Facebook account on this device (null id = none). A token already handed out
     * for another account is dropped.
     */
    public static synchronized void setDeviceAccount(String id, String name, String email) {
        accountId = id;
        accountName = id != null ? name : null;
        accountEmail = id != null ? email : null;
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.getUserId().equals(id)) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** The device account's id, or null when there is none; LoginButton signs this one in. */
    public static synchronized String getDeviceAccountId() {
        return accountId;
    }

    static synchronized String getDeviceAccountName() {
        return accountName;
    }

    static synchronized String getDeviceAccountEmail() {
        return accountEmail;
    }
}
