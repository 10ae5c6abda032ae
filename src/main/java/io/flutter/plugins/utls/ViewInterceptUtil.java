/*
 * Warns the user when the app may have left the foreground. check starts a thread that asks
 * checkActivityIsTop whether the top task belongs to the foreground process found by
 * getCurrentPkgName. It also asks isReflectScreen whether the keyguard is locked, and shows a
 * toast only when neither holds. getCurrentPkgName finds the foreground process by reading the
 * processState field of RunningAppProcessInfo through reflection. checkActivity and isHome are
 * further foreground tests built on the same ActivityManager queries.
 */
package io.flutter.plugins.utls;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewInterceptUtil {

    /**
     * Runs on a new thread, which has no Looper yet, so prepare cannot throw. The toast is shown
     * only when this app is not on top and the keyguard is not locked; the thread's looper quits
     * once it has shown, 3.5 s later, and the thread ends.
     */
    public static void check(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both checks get the application context, not the caller's context.
                boolean isTop = checkActivityIsTop(context.getApplicationContext());
                boolean isClose = isReflectScreen(context.getApplicationContext());
                if(!isTop && !isClose){
                    Looper.prepare();
                    Toast.makeText(context.getApplicationContext(), "云端账本移动版APP已进入后台运行,请谨慎使用!", Toast.LENGTH_LONG).show();
                    new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                    Looper.loop();
                }
            }
        }).start();

    }

    /**
     * Compares, ignoring case, the package of the single task returned by getRunningTasks(1) with
     * the foreground process name. A null name from getCurrentPkgName makes equalsIgnoreCase
     * return false, and no task also gives false.
     */
    public static boolean checkActivityIsTop(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo top = list.get(0);
            if (top.topActivity.getPackageName().equalsIgnoreCase(getCurrentPkgName(context))) {
                return true;
            }
        }

        return false;
    }
    /**
     * Returns true only when the foreground process name equals this context's package name; a
     * null foreground name gives false.
     */
    public static boolean checkActivity(Context context) {

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
        List<String> packages = new ArrayList<String>();
        String currentPkgName = getCurrentPkgName(context);
        if (currentPkgName != null) {
            if (currentPkgName.equals(context.getPackageName())) {
                return true;
            }
            for (String pkgName : packages) {

                if (pkgName.equals(currentPkgName)) {
                    return true;
                }
            }
        }
        return false;
    }


    // 取得前台进程的包名

    @SuppressWarnings("deprecation")
    private static String getCurrentPkgName(Context context) {
        String currentApp = null;
        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (activityManager != null) {
            processes = activityManager.getRunningAppProcesses();
        }
        ActivityManager.RunningAppProcessInfo currentProcessInfo = null;
        for (int i = 0; i < ((processes != null) ? processes.size() : 0); i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                Integer processState = null;

                try {

                    if (processStateField != null)

                        processState = processStateField.getInt(process);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                if (processState == null) {

                    continue;

                }


                // 2 为系统隐藏常量 PROCESS_STATE_TOP
                if (processState == 2) {

                    currentProcessInfo = process;

                    break;

                }

            }

        }

        if (currentProcessInfo != null) {
            currentApp = currentProcessInfo.processName;
        }
        return currentApp;
    }

    /**
     * Compares the top task's package with every package that resolves as a home screen. Without
     * a task, as from a background service, it is not the home screen.
     */
    public static boolean isHome(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        // 判断当前界面是否是桌面
        return !rti.isEmpty() && getHomes(context).contains(rti.get(0).topActivity.getPackageName());

    }

    /**
     * Collects the package of every activity that resolves for MAIN with CATEGORY_HOME. A package
     * can appear more than once, which does not affect the contains test in isHome.
     */
    private static List<String> getHomes(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            // activityInfo.packageName=当前的桌面包名
            // activityInfo.name=桌面Activity名称
        }
        return names;
    }

    /**
     * 息屏判断
     */

    public static boolean isReflectScreen(Context context) {
        boolean isScreenLocked = false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (null != km) {
            isScreenLocked = km.isKeyguardLocked();
        }
        return isScreenLocked;
    }

}
