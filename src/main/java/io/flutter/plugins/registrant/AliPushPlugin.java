/*
 * Connects the Alibaba push SDK to Flutter over one method channel and keeps a notification click
 * until Dart can handle it. Static fields let the static onOfflineNotificationClick reach the most
 * recently attached instance. A click is cached first. If the plugin is attached, Dart is asked
 * isAppInitialized, and when it answers true it receives onNotificationOpened with the data and
 * the cache is cleared. Otherwise Dart collects the cached data later through
 * getOfflineNotificationCache, which also clears it.
 */
package io.flutter.plugins.registrant;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class AliPushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private FlutterPluginBinding flutterPluginBinding;
    public static final String CHANNEL = "halo.drasaren.com.halo/alipush";
    private MethodChannel channel;
    private static AliPushPlugin instance; // 插件实例
    /**
     * Static so the click handler can check attachment without an instance. It is false after
     * detach even though instance still points to the old plugin.
     */
    private static boolean isAttachedToEngine = false; // 标志是否已绑定
    /**
     * Holds only one notification, so a later click replaces an earlier one that has not been
     * delivered yet.
     */
    private static Map<String, Object> offlineNotificationCache;// 离线缓存通知

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding;
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
        isAttachedToEngine = true;
        instance = this;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = null;
        isAttachedToEngine = false;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initPushConfig":
                // Without a binding nothing is initialised, yet the call still answers success.
                if (flutterPluginBinding != null) {
                    Context context = flutterPluginBinding.getApplicationContext();
                    PushServiceFactory.init(context);// 阿里推送初始化
                    registerPush(context);
                }
                result.success(null);
                break;
            case "getOfflineNotificationCache":
                Log.d("阿里厂商渠道推送","app已初始化完成，开始获取离线缓存推送:"+offlineNotificationCache);
                // Returned and then cleared, so a second call gets null until another click
                // arrives.
                result.success(offlineNotificationCache);
                offlineNotificationCache = null;// 用完后清除缓存
                break;
        }
    }

    public void registerPush(Context context) {
        PushServiceFactory.getCloudPushService().register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("register push", "onSuccess: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }
    /**
     * flutter 是否初始化完成
     * @param callback return 是否初始化完成
     * */
    void checkAppInitialized(Consumer<Boolean> callback) {
        // Only a Boolean true from Dart counts as initialised. Any other result, an error or a
        // missing handler reports false.
        channel.invokeMethod("isAppInitialized", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                boolean isInitialized = result instanceof Boolean && (boolean) result;
                callback.accept(isInitialized); // 调用回调函数
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                callback.accept(false); // 出错时返回 false
            }

            @Override
            public void notImplemented() {
                callback.accept(false); // 方法未实现时返回 false
            }
        });
    }

    /**
     * 外部调用点击推送执行靜態方法
     * */
    public static void onOfflineNotificationClick(Map<String,Object> data) {
        if(data == null){
            return;
        }
        // 保存离线时收到的通知数据
        Log.d("阿里厂商渠道推送","点击推送:缓存推送");
        // Cached before the attachment check so the data survives when no engine is attached.
        offlineNotificationCache = data;

        // 如果插件与FlutterEngine已绑定，尝试立即推送通知
        Log.d("阿里厂商渠道推送","isAttachedToEngine="+isAttachedToEngine+",instance="+instance);
        if (isAttachedToEngine && instance != null) {
            // 检查app是否已初始化完成
            Log.d("阿里厂商渠道推送","点击推送:插件已绑定，检查app是否初始化完成");
            instance.checkAppInitialized(isInitialized -> {
                        // Rechecks the cache because the answer arrives asynchronously, and Dart
                        // may have fetched the data through getOfflineNotificationCache in the
                        // meantime.
                        if (isInitialized && offlineNotificationCache != null) {
                            Log.d("阿里厂商渠道推送","点击推送:app已初始化完成，直接跳转页面");
                            instance.channel.invokeMethod("onNotificationOpened", offlineNotificationCache);
                            offlineNotificationCache = null;
                            Log.d("阿里厂商渠道推送", "Real-time notification sent to Flutter.");
                        }
                    }
            );
        }
    }

}
