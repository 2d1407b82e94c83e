// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered from the device's Facebook account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers later on the main thread with the token's user: id, and name and email when that
     * user is the device account. Without a token the object is null, as for a failed request.
     */
    public void executeAsync() {
        final JSONObject object = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            String id = accessToken.getUserId();
            object.put("id", id);
            if (id.equals(FacebookSdk.getDeviceAccountId())) {
                object.put("name", FacebookSdk.getDeviceAccountName());
                object.put("email", FacebookSdk.getDeviceAccountEmail());
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
