/*
 * Wraps one Camera 1 device for barcode scanning. open chooses focus, preview size, picture size
 * and format, binds the preview to a SurfaceTexture and caches the chosen preview size. After
 * startPreview, each callbackPreview call applies zoom and arms a one-shot frame callback;
 * PreviewCallback posts the frame bytes with width and height to the given Handler. Text results
 * return through scannedText to onScanned. The synchronized lifecycle methods share camera,
 * parameters and isPreview, and close releases the device.
 */
package io.flutter.plugins.hms_scan.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Handles access to the Camera 1 API.
 */
@SuppressWarnings("deprecation")
public class OMHmsCamera {
    private static final String TAG = "OMHmsCamera";

    /**
     * Null until open succeeds and again after close; every camera operation checks it first.
     */
    private Camera camera = null;
    /**
     * Kept after open and reused for zoom and torch changes, so edits accumulate on this one
     * object and are pushed with setParameters. close does not clear it.
     */
    private Camera.Parameters parameters = null;
    /**
     * True between a successful startPreview and stopPreview, close or a failed callbackPreview
     * step; it guards against double starts and stops.
     */
    private boolean isPreview = false;
    /**
     * A single reusable instance. Because it is registered as a one-shot callback, each frame
     * needs a new callbackPreview call.
     */
    private final PreviewCallback previewCallback = new PreviewCallback();

    /**
     * Receiver of text passed to scannedText; when null, results are dropped.
     */
    public OMHmsCameraCallback onScanned;
    /**
     * Preview size from the last open. startPreview restores it into previewCallback because
     * stopPreview zeroes the callback's size.
     */
    private int cachedPreviewWidth = 0;
    private int cachedPreviewHeight = 0;

    /**
     * Any earlier camera is closed first, so calling open twice releases the old device before
     * Camera.open() takes the first back-facing camera.
     */
    public synchronized void open(SurfaceTexture surface, int screenWidth, int screenHeight) throws IOException {
        close();

        camera = Camera.open();
        parameters = camera.getParameters();

        // set focus
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Preference order is continuous picture, then auto, then whatever the device lists first.
        if (!focusModes.isEmpty()) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                parameters.setFocusMode(focusModes.get(0));
            }
        }

        // set preview size
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (!previewSizes.isEmpty()) {
            // Prefers a size close to the screen's aspect ratio, otherwise the largest one; the
            // first listed size is used if no size comes back.
            Camera.Size optimalPreviewSize = getOptimalPreviewSize(previewSizes, screenWidth, screenHeight);
            if (optimalPreviewSize != null) {
                parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            } else {
                parameters.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
            }
        }

        // set capture image size
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (!pictureSizes.isEmpty()) {
            // Exact 1920x1080 if offered, otherwise the size whose aspect ratio is nearest 16:9.
            if (containsSize(pictureSizes, 1920, 1080)) {
                parameters.setPictureSize(1920, 1080);
            } else {
                Camera.Size optimalPictureSize = getOptimalSize(pictureSizes, 1920, 1080);
                if (optimalPictureSize != null) {
                    parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
                } else {
                    parameters.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
                }
            }
        }

        // set image format
        List<Integer> pictureFormats = parameters.getSupportedPictureFormats();
        if (!pictureFormats.isEmpty()) {
            // NV21 is preferred, otherwise the first listed format.
            if (pictureFormats.contains(ImageFormat.NV21)) {
                parameters.setPictureFormat(ImageFormat.NV21);
            } else {
                parameters.setPictureFormat(pictureFormats.get(0));
            }
        }

        // video stabilization
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
        }

        // Texture and orientation are set before setParameters commits all the choices above; the
        // displayed preview is rotated 90 degrees.
        camera.setPreviewTexture(surface);
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);

        // cache preview size
        Camera.Size previewSize = parameters.getPreviewSize();
        previewCallback.setPreviewSize(previewSize.width, previewSize.height);
        cachedPreviewWidth = previewSize.width;
        cachedPreviewHeight = previewSize.height;
    }

    private boolean containsSize(List<Camera.Size> sizes, int width, int height) {
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two passes. First, among sizes whose width/height ratio is within 0.1 of
     * screenWidth/screenHeight, the tallest wins. Example: screen 1920x1080 gives 1.778; 1280x720
     * and 1920x1080 both match and 1920x1080 wins by height, while 1440x1080 (1.333) is skipped.
     * If nothing matches, the second pass takes the largest area, computed in long so width times
     * height cannot overflow.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        Camera.Size optimalSize = null;
        double targetRatio = (double) screenWidth / screenHeight;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= 0.1) {
                if (optimalSize == null || size.height > optimalSize.height) {
                    optimalSize = size;
                }
            }
        }

        if (optimalSize == null) {
            long maxArea = 0;
            for (Camera.Size size : sizes) {
                long area = (long) size.width * size.height;
                if (area > maxArea) {
                    maxArea = area;
                    optimalSize = size;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Chooses the size whose aspect ratio differs least from targetWidth/targetHeight, ignoring
     * pixel count. Because the comparison is strict, the earlier size wins a tie. Returns null
     * only for an empty list.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        Camera.Size optimalSize = null;
        float targetRatio = (float) targetWidth / targetHeight;
        float minDiff = Float.MAX_VALUE;

        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(ratio - targetRatio);
            if (diff < minDiff) {
                minDiff = diff;
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    /**
     * Each step has its own try, so a failing stopPreview still lets release run. State is reset
     * either way, and with no camera the call does nothing.
     */
    public synchronized void close() {
        if (null != camera) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                logE("close() stopPreview failed: " + e.getMessage());
            }
            try {
                camera.release();
            } catch (RuntimeException e) {
                logE("close() release failed: " + e.getMessage());
            }
            camera = null;
            isPreview = false;
        }
    }

    /**
     * Returns true only when this call started the preview. It returns false with no camera, when
     * already previewing, or when startPreview throws.
     */
    public synchronized boolean startPreview() {
        if (camera != null && !isPreview) {
            try {
                if (cachedPreviewWidth > 0) {
                    previewCallback.setPreviewSize(cachedPreviewWidth, cachedPreviewHeight);
                }
                camera.startPreview();
                isPreview = true;
                return true;
            } catch (RuntimeException e) {
                isPreview = false;
                logE("startPreview failed: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    public synchronized void stopPreview() {
        if (camera != null && isPreview) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                logE("stopPreview failed: " + e.getMessage());
            }
            // With no handler and a zero size, any frame that arrives after the stop is dropped in
            // onPreviewFrame.
            previewCallback.setProperties(null);
            previewCallback.setPreviewSize(0, 0);
            isPreview = false;
        }
    }

    /**
     * Does nothing unless the preview is running. The handler is set before the one-shot callback
     * is armed so the frame has a target. On a failure, isPreview is set to false so startPreview
     * can be called again.
     */
    public synchronized void callbackPreview(Handler handler, double zoom) {
        if (camera != null && isPreview) {
            previewCallback.setProperties(handler);

            try {
                // Zoom is applied only when supported and not 1.0, as the ratio index from
                // convertZoomInt. The change goes through the cached parameters so earlier focus,
                // size and flash settings travel with it.
                if (camera.getParameters().isZoomSupported() && zoom != 1.0) {
                    parameters.setZoom(convertZoomInt(zoom));
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                logE("callbackPreview getParameters failed: " + e.getMessage());
                isPreview = false;
                return;
            }

            try {
                camera.setOneShotPreviewCallback(previewCallback);
            } catch (RuntimeException e) {
                logE("callbackPreview setOneShotPreviewCallback failed: " + e.getMessage());
                isPreview = false;
            }
        }
    }

    public synchronized void scannedText(String code) {
        if (onScanned != null) onScanned.onScanned(code);
    }

    /**
     * Zoom ratios are in hundredths (100 means 1x). The result is the index of the first ratio at
     * or above the scale, 0 below the first ratio, or -1 without ratios. Example: for ratios
     * [100, 150, 200, 400] and scale 1.7, 170 falls between 150 and 200, giving 2. A scale of 4 or
     * more returns the last index.
     */
    public int convertZoomInt(double scale) {
        if (parameters == null) return -1;
        List<Integer> zoomList = parameters.getZoomRatios();
        if (zoomList == null || zoomList.isEmpty()) return -1;
        if (scale * 100 >= zoomList.get(zoomList.size() - 1))
            return zoomList.size() - 1;
        for (int i = 1; i < zoomList.size(); i++) {
            if (zoomList.get(i) >= scale * 100 && zoomList.get(i - 1) <= scale * 100) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps the cached flash mode to 0 for auto, 1 for torch and 2 for off. Returns null when the
     * device lists no flash modes or another mode is set. Reads the cached parameters, not the
     * camera.
     */
    public Number torchMode() {
        if (parameters != null && parameters.getSupportedFlashModes() != null && !parameters.getSupportedFlashModes().isEmpty()) {
            String flashMode = parameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) return 0;
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) return 1;
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) return 2;
        }
        return null;
    }

    public void turnOnTorch() {
        if (camera != null && parameters != null) {
            changeTorchMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    public void turnOffTorch() {
        if (camera != null && parameters != null) {
            changeTorchMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    public Camera.Size getPreviewSize() {
        if (parameters == null) return null;
        return parameters.getPreviewSize();
    }

    /**
     * Returns early when the mode is already set or the device does not list it; a failing
     * setParameters is only logged.
     */
    private void changeTorchMode(String mode) {
        if (camera != null && parameters != null) {
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && !flashModes.isEmpty()) {
                if (mode.equals(parameters.getFlashMode())) return;
                if (!flashModes.contains(mode)) return;
                try {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    logE("changeTorchMode failed: " + e.getMessage());
                }
            }
        }
    }

    private static void logE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Bridges camera frames to a Handler, forwarding a frame only while a handler is set and both
     * sizes are positive.
     */
    static class PreviewCallback implements Camera.PreviewCallback {
        private int previewWidth = 0;
        private int previewHeight = 0;
        private Handler handler;

        public void setProperties(Handler handler) {
            this.handler = handler;
        }

        public void setPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null && previewWidth > 0 && previewHeight > 0) {
                // what is 0, arg1 the width, arg2 the height and obj the raw preview bytes.
                Message message = handler.obtainMessage(0, previewWidth, previewHeight, data);
                message.sendToTarget();
            }
        }
    }
}
