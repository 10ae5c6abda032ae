/*
 * One-method listener for each text passed to OMHmsCamera.scannedText.
 */
package io.flutter.plugins.hms_scan.camera;

public interface OMHmsCameraCallback {
    void onScanned(String value);
}
