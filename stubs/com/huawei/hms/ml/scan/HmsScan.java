// Replacement for the Huawei HMS scan kit's HmsScan (served by no registry): one decoded code, its
// text and corner points. The scan-type flags are this replacement's own bits, one a format.
package com.huawei.hms.ml.scan;

import android.graphics.Point;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 1 << 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 2;
    public static final int PDF417_SCAN_TYPE = 1 << 3;
    public static final int CODE39_SCAN_TYPE = 1 << 4;
    public static final int CODE93_SCAN_TYPE = 1 << 5;
    public static final int CODE128_SCAN_TYPE = 1 << 6;
    public static final int EAN13_SCAN_TYPE = 1 << 7;
    public static final int EAN8_SCAN_TYPE = 1 << 8;
    public static final int ITF14_SCAN_TYPE = 1 << 9;
    public static final int UPCCODE_A_SCAN_TYPE = 1 << 10;
    public static final int UPCCODE_E_SCAN_TYPE = 1 << 11;
    public static final int CODABAR_SCAN_TYPE = 1 << 12;
    /** No format of its own here: zxing reads none of the kit's multi-functional codes. */
    public static final int MULTI_FUNCTIONAL_SCAN_TYPE = 0;

    private final String originalValue;
    private final Point[] cornerPoints;

    public HmsScan(String originalValue, Point[] cornerPoints) {
        this.originalValue = originalValue;
        this.cornerPoints = cornerPoints;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }
}
