package io.flutter.plugins.um;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
    /**
     * This device's id (ANDROID_ID), which identifies the user in crash reports.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
