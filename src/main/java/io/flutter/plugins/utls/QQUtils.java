/*
 * Opens a chat session for a given number through a custom-scheme VIEW intent. It does this only
 * after isQQAvailable finds the target package among the installed packages.
 */
package io.flutter.plugins.utls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public class QQUtils {

    /**
     * 打开与指定QQ号的会话
     */
    public static void startQQChat(Context context, String qqnum) {
        if (isQQAvailable(context)) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqnum;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Compares every installed package name exactly against one fixed package. When none matches,
     * the method itself shows the install prompt toast before returning false, so it must be
     * called on a thread with a Looper.
     */
    public static boolean isQQAvailable(Context context) {
        final PackageManager mPackageManager = context.getPackageManager();
        List<PackageInfo> mPackageInfos = mPackageManager.getInstalledPackages(0);
        for (int i = 0; i < mPackageInfos.size(); i++) {
            if ((mPackageInfos.get(i)).packageName.equals("com.tencent.mobileqq"))
                return true;
        }
        Toast.makeText(context, "请先安装QQ", Toast.LENGTH_LONG).show();
        return false;
    }
}
