/*
 * Runs environment checks for the app and, where a check fires, shows a warning toast while the
 * app keeps running. checkDebuggableInNotDebugModel records the current pid on the calling thread,
 * then starts a "SafeGuardThread". That thread runs the checks in a fixed order and stops at the
 * first one that fires: debuggable flag, root, attached debugger, TracerPid, hook, then pid
 * change. exitApp goes further: it shows the toast, clears activities, kills the background
 * processes of a fixed package and ends the process with System.exit(0).
 */
package io.flutter.plugins.utls;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class DebuggerUtils {
    private static String TAG = "DebuggerUtils";
    private static boolean exit = false;
    /**
     * Starts at -1 and is written before the worker thread starts, so the worker's final check
     * compares against the pid seen by the caller.
     */
    private static int pid = -1;

    /**
     * Masks the application flags with FLAG_DEBUGGABLE, so any nonzero bit means debuggable; an
     * exception from the context reports false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * Each check returns right after its toast, so one call shows at most one toast, and none if
     * nothing fires. The catch only covers creating and starting the thread; exceptions inside run
     * are not caught here.
     */
    public static void checkDebuggableInNotDebugModel(final Context context) {
        // ProcessUtil.getProcessId returns android.os.Process.myPid(), which is what the check
        // inside the thread compares against.
        pid = ProcessUtil.getProcessId(context);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isDebuggable(context)) {
                        toastNotExitApp(context, "检测到调试模式,请谨慎使用");
                        return;
                    }

                    if (CheckRoot.isDeviceRooted()) {
                        toastNotExitApp(context, "当前环境为Root环境，请谨慎使用");
                        return;
                    }

                    if (Debug.isDebuggerConnected()) {
                        toastNotExitApp(context, "检测到调试模式,请谨慎使用");
                        return;
                    }

                    if (isUnderTraced()) {
                        toastNotExitApp(context, "检测到进程被跟踪,请谨慎使用");
                        return;
                    }

                    if (CheckHook.isHook(context)) {
                        toastNotExitApp(context, "检测到有动态注入风险,请谨慎使用");
                        return;
                    }

                    if (pid != ProcessUtil.getProcessId(context)) {
                        toastNotExitApp(context, "检测到进程id变化,请谨慎使用");
                        return;
                    }


                }
            }, "SafeGuardThread").start();
        } catch (Exception e) {
            Log.e(TAG, "checkDebuggableInNotDebugModel: ");
        }
    }


    /**
     * Uses its own local pid from myPid, not the static field. Only a line containing "TracerPid"
     * that splits on ':' into exactly two parts is tested. For example, "TracerPid:\t1234" gives
     * "\t1234", which trims to 1234, which is not 0, so the result is true. "TracerPid:\t0" keeps
     * reading. End of file, a missing file or a non-numeric value all give false.
     */
    private static boolean isUnderTraced() {
        int pid = android.os.Process.myPid();
        String statusPath = String.format(Locale.US, "/proc/%d/status", pid);
        BufferedReader reader;
        try {
            File f = new File(statusPath);
            reader = new BufferedReader(new FileReader(f));
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                if (readLine.contains("TracerPid")) {
                    String[] tracerPid = readLine.split(":");
                    if (tracerPid.length == 2) {
                        if (Integer.parseInt(tracerPid[1].trim()) != 0) {
                            reader.close();
                            return true;
                        }
                    }
                }
            }

            reader.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void exitApp(Context context, String errmsg) {
        exit = true;
        // Shows the toast first; off the main thread that returns once it has shown.
        toastNotExitApp(context, errmsg);

        // These steps run only after toastNotExitApp returns, so on a worker thread the process
        // exits after the toast's 3.5 s loop.
        ActivityManagerUtil.clearAll();
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses("halo.drasaren.com.halo");
        System.exit(0);
    }

    public static void toastNotExitApp(Context context, String errmsg) {
        // Toast needs a Looper on the calling thread, and a worker thread has none. Looper.prepare
        // throws if one already exists, so it is only prepared when missing. On a worker thread
        // Looper.loop blocks while the toast shows, and returns when the looper quits 3.5 s later.
        // The main thread's looper can't be quit, so there it returns at once.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The Handler is bound to this thread's looper, so quitSafely runs on it after the
            // delay and ends the Looper.loop call below.
            new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
            Looper.loop();
        }
    }

}
