// Stand-in for the Alibaba push SDK (com.alibaba.sdk.android.push, served by no registry; its
// other end is a push server): init marks the SDK initialised, and the push service registers
// this install without any server.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static CloudPushService getCloudPushService() {
        return new CloudPushService(initialized);
    }
}
