/*
 * Identifies printer-equipped device models by model string. ubxK319Printer tests a model passed
 * in by the caller, while the other methods compare Build.MODEL exactly and case-sensitively.
 */
package io.flutter.plugins.utls;

import android.os.Build;
import android.text.TextUtils;

public class PrinterDeviceTool {
    public static final String CM330 = "CM330";
    public static final String UBX_K319 = "K319";
    public static final String UBX_k319 = "k319";

    public static boolean ubxK319Printer(String model){
        if (TextUtils.isEmpty(model)){
            return false;
        }
        // Null or empty gives false. The K319 test is a case-sensitive substring match in two
        // spellings, so "xK319y" matches. CM330 must equal the whole string, ignoring case.
        return ((model.contains(UBX_K319)) || model.contains(UBX_k319) || CM330.equalsIgnoreCase(model));
    }

    public static boolean isUBXi9000(){
        return ((Build.MODEL.equals("i9000s") || Build.MODEL.equals("i9000S")));
    }

    public static boolean isUBXi9100(){
        return Build.MODEL.equals("i9100") || Build.MODEL.equals("i9100") || Build.MODEL.equals("CM2900") || Build.MODEL.equals("CM2900");
    }

    public static boolean isWW8(){
        return Build.MODEL.equals("ww808_emmc");
    }
}
