/*
 * Drives the app's crash-report, analytics and online-service channels under Robolectric by
 * calling their methods as Dart would through app.dart, then checking the returned Answer,
 * Robolectric's logs and toasts, and the activities the app started. Each test gets a newly built
 * app from setUp.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;
import io.flutter.plugins.utls.ChanelConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Crash reports (Bugly), analytics (Umeng) and the online service, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Dart app;

    /**
     * Runs before each test, so no test sees channel handlers or activity state left by another;
     * Robolectric also resets its logs and toasts between tests, which the counts below rely on.
     */
    @Before
    public void setUp() {
        app = new Dart();
    }

    @Test
    public void crashReportsReachBuglyAndOtherMethodsAreNotImplemented() {
        String channel = "flutter_BuglyPlugin";
        // answered is also set by error and notImplemented, so these checks only prove some reply
        // came; the last call tells an unknown method apart through notImplemented.
        assertTrue(app.dart.invokeMethod(channel, "errorCapture", "boom").answered);
        Map<String, Object> crash = new HashMap<>();
        crash.put("crash_message", "boom");
        // Sent first with only crash_message, then again with detail and data added, so both the
        // bare and the full crash map must get a reply.
        assertTrue(app.dart.invokeMethod(channel, "errorStackCapture", crash).answered);
        crash.put("crash_detail", "at main.dart:1");
        crash.put("crash_data", Map.of("page", "home"));
        assertTrue(app.dart.invokeMethod(channel, "errorStackCapture", crash).answered);
        assertTrue(app.dart.invokeMethod(channel, "reportCustomLog", Map.of("title", "t", "message", "m")).answered);
        assertTrue(app.dart.invokeMethod(channel, "other", null).notImplemented);
    }

    @Test
    public void analyticsRecordsEventsAndFollowsResumeAndPause() {
        // Init must already have happened while the app was built, before any channel call.
        assertTrue(UMConfigure.getInitStatus());
        Answer answer = app.dart.invokeMethod("flutter_UmengSdkPlugin", "onEvent",
                Map.of("event", "print", "properties", Map.of("type", "receipt")));
        assertTrue(answer.answered);
        // errorCode stays null unless error() was called, so this rules out an error reply.
        assertNull(answer.errorCode);
        assertTrue(app.dart.invokeMethod("flutter_UmengSdkPlugin", "other", null).notImplemented);

        // Two onResume entries against one onPause means the activity was already resumed once
        // before this pause, plus this resume.
        app.controller.pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("UMLog").stream().filter(log -> log.msg.equals("onPause@MainActivity")).count());
        assertEquals(2, ShadowLog.getLogsForTag("UMLog").stream().filter(log -> log.msg.equals("onResume@MainActivity")).count());
    }

    @Test
    public void onlineServiceOpensTheQqChatOnlyWhenQqIsInstalled() {
        Map<String, Object> args = Map.of("qq", "10001");
        // No QQ package is installed yet, so this call must show the toast below and start
        // nothing.
        app.dart.invokeMethod(ChanelConstant.ONLINE_SERVIE_METHOD_CHANEL, "startQQChat", args);
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes the intent it returns, so the later check sees only
        // the second call's intent.
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering just this package name is what turns the same call from a toast into a chat.
        shadowOf(app.activity.getPackageManager()).installPackage(qq);
        app.dart.invokeMethod(ChanelConstant.ONLINE_SERVIE_METHOD_CHANEL, "startQQChat", args);
        Intent chat = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The qq argument 10001 ends up as the uin parameter of the chat link.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", chat.getDataString());
    }
}
