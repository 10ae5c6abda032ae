// Stand-in for the Alibaba push SDK's CloudPushService (served by no registry; see
// PushServiceFactory). No push server is reached: register answers with this install's device id.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "push_stand_in";
    private static final String DEVICE_ID = "device_id";

    private final boolean initialized;

    public CloudPushService(boolean initialized) {
        this.initialized = initialized;
    }

    public void register(Context context, CommonCallback callback) {
        if (!initialized) {
            callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID, deviceId).apply();
        }
        callback.onSuccess(deviceId);
    }
}
