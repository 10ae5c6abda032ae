/*
 * Holds default drawing settings for a scan-box overlay as public mutable fields. Sizes in dp are
 * converted to pixels with the system display metrics when each instance is created.
 */
package io.flutter.plugins.hms_scan.scan_view;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class OMHmsScanViewConfig {
    //遮拦层颜色
    public int scanMaskColor = 0x7f000000;
    //扫描线2dp
    public int scanLineStep = dp2px(2f);
    //扫描框边框宽度,默认0.2dp宽的白色线条.可根据自己需求去写
    public int scanBoxBorderWidth = dp2px(0.2f);
    public int scanBoxBorderColor = Color.WHITE;
    //扫描框拐角的宽度为  1dp
    public int scanBoxCornerWidth = dp2px(1f);
    //扫描框拐角的长度为 25dp
    public int scanBoxCornerLength = dp2px(25f);
    //扫描框拐角的颜色,默认绿色
    public int scanBoxCornerColor = Color.GREEN;
    //扫描框拐角的位置
    public OMHmsScanBoxCornerLocation scanBoxCornerLocation = OMHmsScanBoxCornerLocation.DEFAULT;

    /**
     * 刷新fps
     */
    public int refreshRate = 55;
    /**
     * 文本的margin
     * 距离扫描框
     */
    public int promptMarginTop = dp2px(10f);


    /**
     * Adds 0.5 before truncating, so positive sizes round to the nearest pixel; for example, 2 dp
     * at density 2.75 gives 5.5, which becomes 6.
     */
    private int dp2px(Float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics()) + 0.5);
    }
}
