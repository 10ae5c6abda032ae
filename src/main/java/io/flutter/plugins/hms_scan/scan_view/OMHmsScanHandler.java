/*
 * Decodes barcodes from camera preview frames on a background thread and hands the first accepted
 * result to the main thread. Each frame reaches the decode handler as NV21 bytes, with its width
 * in arg1 and height in arg2. The frame is decoded with ScanUtil and filtered to a non-empty value
 * whose center lies in the scan rect. The match is posted to this main-looper handler, which
 * passes the text to the camera. The volatile scannedCallbackDisable flag is shared across
 * threads: a match, stop or quit sets it, and start clears it. After every frame, restart requests
 * another preview callback, so the loop runs until the looper quits.
 */
package io.flutter.plugins.hms_scan.scan_view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;

import io.flutter.plugins.hms_scan.camera.OMHmsCamera;

public class OMHmsScanHandler extends Handler {

  private static final String TAG = "OMHmsScanHandler";  // 日志标签
  private static final double DEFAULT_ZOOM = 1.0;  // 默认缩放倍数
  private static void logD(String msg) {
  }

  private static void logE(String msg) {
  }


  // This object decodes the preview, and report any successful scans
  private final Handler decodeHandler;
  private final HandlerThread decodeHandlerThread;

  /**
   * Read on the decode thread and written from other threads, hence volatile. While it is true,
   * frames still arrive and the next one is still requested, but none are decoded.
   */
  private volatile boolean scannedCallbackDisable = false;
  private final OMHmsCamera camera;

  // The context in which to pull resources
  private final Context context;

  private Integer scanTypes = null;
  private Rect scanRect = null;

  public OMHmsScanHandler(final Context context, final OMHmsCamera camera, Integer scanTypes) {
    // Bound to the main looper so scanned results reach camera.scannedText on the UI thread.
    super(Looper.getMainLooper());
    this.context = context;
    this.camera = camera;
    this.scanTypes = scanTypes;

    decodeHandlerThread = new HandlerThread("com.OMHmsScan.decodeThread");

    // The thread must be started before its looper is read, because getLooper returns null for a
    // thread that is not alive.
    decodeHandlerThread.start();
    decodeHandler = new Handler(decodeHandlerThread.getLooper()) {
      private int frameCount = 0;
      private long lastLogTime = 0;

      @Override
      public void handleMessage(Message msg) {
        frameCount++;
        long currentTime = System.currentTimeMillis();
        // Throttles the status log to once every 3000 ms; a lastLogTime of 0 marks the first
        // frame.
        if (lastLogTime == 0 || currentTime - lastLogTime > 3000) {
          logD("decode loop active - frames=" + frameCount + ", scannedCallbackDisable=" + scannedCallbackDisable);
          lastLogTime = currentTime;
        }

        if (!scannedCallbackDisable) {
          // Null strides are passed to YuvImage; msg.obj must hold NV21 bytes matching the arg1 by
          // arg2 size.
          YuvImage yuv = new YuvImage((byte[]) msg.obj, ImageFormat.NV21, msg.arg1, msg.arg2, null);
          HmsScanFrame scanFrame = new HmsScanFrame(yuv);
          HmsScanFrameOptions options = null;
          if (scanTypes != null) {
            // Traced cases: 1 selects the listed barcode types, 2 selects QR only, and 0 or any
            // other value selects mask 8191, as null does below.
            if (scanTypes == 0 || scanTypes != 1) {
              if (scanTypes == 2) {
                options = new HmsScanFrameOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create();
              } else {
                options = new HmsScanFrameOptions.Creator().setHmsScanTypes(8191).create();
              }
            } else {
              options = new HmsScanFrameOptions.Creator()
                      .setHmsScanTypes(HmsScan.EAN8_SCAN_TYPE | HmsScan.EAN13_SCAN_TYPE | HmsScan.UPCCODE_A_SCAN_TYPE | HmsScan.UPCCODE_E_SCAN_TYPE | HmsScan.CODE39_SCAN_TYPE | HmsScan.CODE93_SCAN_TYPE | HmsScan.CODE128_SCAN_TYPE | HmsScan.ITF14_SCAN_TYPE | HmsScan.CODABAR_SCAN_TYPE | HmsScan.PDF417_SCAN_TYPE | HmsScan.AZTEC_SCAN_TYPE | HmsScan.DATAMATRIX_SCAN_TYPE | HmsScan.MULTI_FUNCTIONAL_SCAN_TYPE)
                      .create();
            }
          } else {
            options = new HmsScanFrameOptions.Creator().setHmsScanTypes(8191).create();
          }
          // getHmsScans may return null, which the check below treats as no result.
          HmsScan[] scans = ScanUtil.decode(context, scanFrame, options).getHmsScans();
          if (scans != null && scans.length > 0) {
            for (HmsScan hmsScan : scans) {
              if (!TextUtils.isEmpty(hmsScan.getOriginalValue()) && isInScanRect(hmsScan)) {
                logD("decode found barcode: " + hmsScan.getOriginalValue());
                // Set before posting so later frames skip decoding and only one result is sent per
                // start; break drops other matches in the same frame.
                scannedCallbackDisable = true;
                Message newMsg = new Message();
                // Reuses the incoming what; the main handler only acts on what 0.
                newMsg.what = msg.what;
                newMsg.obj = hmsScan;
                OMHmsScanHandler.this.sendMessage(newMsg);
                break;
              }
            }
          }
        }

        // Runs for every frame, decoded or not, to request the next one; a failure is only logged,
        // leaving the decode thread alive.
        try {
          restart(DEFAULT_ZOOM);
        } catch (RuntimeException e) {
          logE("decode loop restart failed: " + e.getMessage());
        }
      }
    };
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == 0) {
      scanned((HmsScan) message.obj);
    }
  }

  public void setScanRect(Rect rect) {
    scanRect = rect;
    if (rect != null) {
      logD("scanRect: left=" + rect.left + " top=" + rect.top + " right=" + rect.right + " bottom=" + rect.bottom);
    }
  }

  /**
   * Accepts the code when no rect is set or no corner points exist. Otherwise it takes the integer
   * average of the corners. Example: corners (100,100), (200,100), (200,200) and (100,200) give
   * center (150,150), which is inside a rect of 50,50,300,300.
   */
  private boolean isInScanRect(HmsScan hmsScan) {
    if (scanRect == null) return true;
    Point[] points = hmsScan.getCornerPoints();
    if (points == null || points.length == 0) return true;
    int sumX = 0;
    int sumY = 0;
    for (Point point : points) {
      sumX += point.x;
      sumY += point.y;
    }
    int centerX = sumX / points.length;
    int centerY = sumY / points.length;
    boolean inside = scanRect.left <= centerX && centerX <= scanRect.right
           && scanRect.top <= centerY && centerY <= scanRect.bottom;
    if (!inside) {
      logD("Barcode center (" + centerX + "," + centerY + ") outside scanRect, ignored");
    }
    return inside;
  }

  /**
   * Order matters: the flag stops decoding first, then the preview stops, then the looper quits,
   * and the caller waits up to 500 ms for the thread. The thread cannot be restarted afterwards.
   */
  public void quit() {
    logD("quit() called");
    try {
      // Ask the decode thread to quit
       scannedCallbackDisable = true;
       camera.stopPreview();
      decodeHandler.getLooper().quit();
      decodeHandlerThread.join(500L);
      logD("quit() completed");
    } catch (InterruptedException e) {
      logE("quit() interrupted: " + e.getMessage());
    } catch (RuntimeException e) {
      logE("quit() RuntimeException: " + e.getMessage());
    }
  }

  /**
   * Clears the flag before starting the preview so the first frame is decoded; if the preview
   * fails, it returns false without requesting frames.
   */
  public boolean start() {
    logD("start() called - scannedCallbackDisable=" + scannedCallbackDisable);
    this.scannedCallbackDisable = false;
    boolean previewStarted = camera.startPreview();
    logD("start() - camera.startPreview()=" + previewStarted);
    if (previewStarted) {
      restart(DEFAULT_ZOOM);
      logD("start() succeeded");
      return true;
    }
    logE("start() - FAILED to start preview");
    return false;
  }
  /**
   * Unlike quit, leaves the decode thread running so start can resume scanning.
   */
  public void stop() {
    logD("stop() called - scannedCallbackDisable=" + scannedCallbackDisable);
    scannedCallbackDisable = true;
    camera.stopPreview();
    logD("stop() completed");
  }

  public void restart(final double zoom) {
    // The camera delivers the next frame to decodeHandler, which runs the decode loop above.
    this.camera.callbackPreview(this.decodeHandler, zoom);
  }

  public void scanned(HmsScan hmsScan) {
    camera.scannedText(hmsScan.getOriginalValue());
  }
  public void setScannedCallbackDisable(boolean disable) {
    logD("setScannedCallbackDisable(" + disable + ")");
    this.scannedCallbackDisable = disable;
  }
}
