/*
 * Receives push callbacks by subclassing the Alibaba push SDK's MessageReceiver; every override
 * here has an empty body, so notifications and messages arrive but the app takes no action on
 * them.
 */
package halo.drasaren.com.halo;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * 自定义接收消息
 */
public class PushMessageReceiver extends MessageReceiver {
    /**
     * Takes no arguments and does nothing itself, leaving any setup to the superclass constructor.
     */
    public PushMessageReceiver() {
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {

    }


    @Override
    protected void onMessage(Context context, CPushMessage message) {
    }

    /**
     * Here extraMap arrives as a single String, unlike the Map given to onNotification.
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }
}
