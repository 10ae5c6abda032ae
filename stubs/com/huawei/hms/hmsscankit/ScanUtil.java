// Replacement for the Huawei HMS scan kit's ScanUtil (served by no registry): decode hands the
// NV21 frame on to zxing core, limited to the formats the options ask for, and returns what zxing
// really finds. The camera's frame is read as the portrait screen shows it (its Y plane turned 90°
// clockwise), then as it is; corner points are always in the turned frame, where the scan box is.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Point;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.huawei.hms.ml.scan.HmsScanResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanUtil {
    private static final int[] SCAN_TYPES = {
            HmsScan.QRCODE_SCAN_TYPE, HmsScan.AZTEC_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE, HmsScan.PDF417_SCAN_TYPE,
            HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE, HmsScan.CODE128_SCAN_TYPE, HmsScan.EAN13_SCAN_TYPE,
            HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE, HmsScan.UPCCODE_A_SCAN_TYPE, HmsScan.UPCCODE_E_SCAN_TYPE,
            HmsScan.CODABAR_SCAN_TYPE};
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.QR_CODE, BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODABAR};

    public static HmsScanResult decode(Context context, HmsScanFrame frame, HmsScanFrameOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < SCAN_TYPES.length; i++) {
            if ((options.getHmsScanTypes() & SCAN_TYPES[i]) != 0) {
                formats.add(FORMATS[i]);
            }
        }
        if (formats.isEmpty()) {
            return new HmsScanResult(new HmsScan[0]);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        YuvImage image = frame.getYuvImage();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] yuv = image.getYuvData();
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + height - 1 - y] = yuv[y * width + x];
            }
        }
        Result result = decode(turned, height, width, hints);
        boolean unturned = result == null;
        if (unturned) {
            result = decode(yuv, width, height, hints);
            if (result == null) {
                return new HmsScanResult(new HmsScan[0]);
            }
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        Point[] corners = new Point[resultPoints == null ? 0 : resultPoints.length];
        for (int i = 0; i < corners.length; i++) {
            int x = (int) resultPoints[i].getX();
            int y = (int) resultPoints[i].getY();
            corners[i] = unturned ? new Point(height - 1 - y, x) : new Point(x, y);
        }
        return new HmsScanResult(new HmsScan[]{new HmsScan(result.getText(), corners)});
    }

    /** What zxing finds in the luminance plane of the given size, or null. */
    private static Result decode(byte[] luminance, int width, int height, Map<DecodeHintType, Object> hints) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
