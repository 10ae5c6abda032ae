/*
 * Wraps android.os.Process.myPid(), returning the current process id.
 */
package io.flutter.plugins.utls;

import android.content.Context;

public class ProcessUtil {

    static int getProcessId(Context context) {
        return android.os.Process.myPid();
    }
}
