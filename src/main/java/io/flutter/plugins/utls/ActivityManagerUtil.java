/*
 * Keeps one shared, process-wide list of activities, so that all of them can be finished at once.
 */
package io.flutter.plugins.utls;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerUtil {

    public static List<Activity> activityList = new ArrayList<Activity>();

    public static void add(Activity activity) {
        if(activity!=null) {
            activityList.add(activity);
        }
    }

    public static void remove(Activity activity) {
        if(activity!=null) {
            activityList.remove(activity);
        }
    }

    /**
     * Finishes each tracked activity in the order added, then empties the list.
     */
    public static void clearAll() {
        for (final Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
