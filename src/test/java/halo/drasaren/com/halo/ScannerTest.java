/*
 * Tests the scan platform view registered under VIEW_TYPE and the separate scan sound channel.
 * Each view id gets its own method channel for commands such as the torch, scanning, re-enabling
 * results and voices, plus its own message channel on which decoded texts reach Dart; call and
 * results address both by id. Without scanMode a view drives an android Camera on a TextureView,
 * and the tests feed that camera NV21 frames built by frame. A scanMode other than 0 gives a zxing
 * DecoratedBarcodeView instead. Every MediaPlayer created is recorded in players, so tests can
 * check which sounds were made and their states.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugins.utls.ChanelConstant;
import io.flutter.plugins.utls.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The scanner view (OMHmsScanPlugin's factory) and the scan sounds. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static final String VIEW_TYPE = "plugins/hms_scan";

    private Dart app;
    /**
     * Filled in creation order by the create listener, so index 0 is the first sound made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // the phone can play the raw sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app = new Dart();
    }

    private PlatformView createView(int id, Map<String, Object> params) {
        // Goes through the engine's platform views controller, the same path Flutter takes, so the
        // registered factory builds the view.
        return app.engine.getPlatformViewsController().createView(VIEW_TYPE, id, params);
    }

    private Object call(int id, String method, Object arguments) {
        // The channel name carries the view id, so views with different ids do not share commands.
        return app.dart.invokeMethod("plugins/hms_scan/method_channel_" + id, method, arguments).value;
    }

    private List<Object> results(int id) {
        return app.dart.sent("plugins/hms_scan/basic_message_channel_" + id);
    }

    /** Shows the view's texture, as Flutter does once the view is laid out. */
    private static Camera showTexture(PlatformView view) {
        // The test calls the texture listener itself with a 1080x1920 size, since nothing lays the
        // view out here.
        TextureView scanView = view.getView().findViewById(R.id.scan_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        scanView.setSurfaceTexture(texture);
        scanView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        // The view's camera field holds a wrapper whose own camera field is the android Camera;
        // reflection reaches it so the shadow can feed frames.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "camera"), "camera");
    }

    /** An NV21 preview frame of the camera's preview size holding a QR code in its middle. */
    private static byte[] qrFrame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 200x200 code centred in the frame, placed in camera coordinates (onScreen false).
        return frame(camera, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), size.width / 2, size.height / 2, false);
    }

    /**
     * An NV21 preview frame of the camera's preview size holding the code centred at (centerX, centerY) of the
     * portrait screen, which shows the frame turned 90° clockwise, or of the camera's frame where onScreen is false.
     */
    private static byte[] frame(Camera camera, BitMatrix code, int centerX, int centerY, boolean onScreen) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes plus half as many chroma bytes; for 640x480 that is
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All luma starts white, so only the code's dark modules are black.
        Arrays.fill(frame, (byte) 255);
        // Chroma set to 128 carries no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Shifts by half the code's size so the code is centred on (centerX, centerY).
                int codeX = centerX - code.getWidth() / 2 + x;
                int codeY = centerY - code.getHeight() / 2 + y;
                if (code.get(x, y)) {
                    // A screen point (x, y) lies in frame row height-1-x and column y; on 640x480
                    // frames, screen (240, 400) lands in row 239, column 400.
                    frame[onScreen ? (size.height - 1 - codeX) * size.width + codeY : codeY * size.width + codeX] = 0;
                }
            }
        }
        return frame;
    }

    /** Runs the main looper a while, so a frame can be decoded and its result posted. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        // Waits 500 ms of wall-clock time while Dart.await runs the looper; tests use this to show
        // that no result arrives.
        Dart.await(() -> System.currentTimeMillis() > end);
    }

    private static Map<String, Object> hmsParams(int scanTypes) {
        Map<String, Object> params = new HashMap<>();
        params.put("prompt", true);
        // With 0, QR codes are read (first test); with 1 they are ignored (third test).
        params.put("scanTypes", scanTypes);
        return params;
    }

    @Test
    public void hmsViewOpensTheCameraAndSendsEachDecodedCodeOnce() throws WriterException {
        PlatformView view = createView(1, hmsParams(0));
        Camera camera = showTexture(view);
        // Preview starts only once the texture is available.
        assertTrue(shadowOf(camera).isPreviewing());

        byte[] frame = qrFrame(camera, "HALO-QR-1");
        shadowOf(camera).invokePreviewCallback(frame);
        Dart.await(() -> results(1).size() == 1);
        assertEquals("HALO-QR-1", results(1).get(0));

        // The same frame again sends nothing: after a result, results stay off until
        // scannedCallbackDisable is called with disable false.
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
        assertEquals(1, results(1).size());

        call(1, "scannedCallbackDisable", Map.of("disable", false));
        shadowOf(camera).invokePreviewCallback(frame);
        Dart.await(() -> results(1).size() == 2);

        // Stopping ends the preview and releases the camera.
        call(1, "stopScanning", null);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        call(1, "startScanning", null);
        // Starting opens a new Camera, so it is read again from the wrapper.
        camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "camera"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void hmsViewReadsCodesAsTheScreenShowsThemAndOnlyInsideTheScanBox() throws WriterException {
        PlatformView view = createView(1, hmsParams(0));
        Camera camera = showTexture(view);
        // 640x480 frames: the screen shows them 480 wide and 640 high, with the scan box at x 114-366, y 194-446
        BitMatrix qr = new QRCodeWriter().encode("HALO-QR", BarcodeFormat.QR_CODE, 120, 120);
        // Centred at y 560, the 120-high code spans y 500-620, wholly below the box's bottom at
        // 446, so nothing is sent.
        shadowOf(camera).invokePreviewCallback(frame(camera, qr, 240, 560, true));
        settle();
        assertTrue(results(1).isEmpty());
        // Centred at y 400, the code's centre lies inside the box, and it is decoded.
        shadowOf(camera).invokePreviewCallback(frame(camera, qr, 240, 400, true));
        Dart.await(() -> results(1).size() == 1);

        BitMatrix code128 = new Code128Writer().encode("HALO-128", BarcodeFormat.CODE_128, 240, 80);
        // Results are switched back on before each further frame, since each result switches them
        // off.
        call(1, "scannedCallbackDisable", Map.of("disable", false));
        shadowOf(camera).invokePreviewCallback(frame(camera, code128, 240, 320, true)); // across the screen
        Dart.await(() -> results(1).size() == 2);
        call(1, "scannedCallbackDisable", Map.of("disable", false));
        // In camera coordinates; on screen this code shows turned, centred near (339, 320), and it
        // is still read.
        shadowOf(camera).invokePreviewCallback(frame(camera, code128, 320, 140, false)); // upright, right of centre
        Dart.await(() -> results(1).size() == 3);
        assertEquals(List.of("HALO-QR", "HALO-128", "HALO-128"), results(1));
    }

    @Test
    public void hmsViewWithScanTypesOneIgnoresQrCodesAndSwitchesTheTorch() throws WriterException {
        PlatformView view = createView(1, hmsParams(1));
        Camera camera = showTexture(view);
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "HALO-QR"));
        settle();
        assertTrue(results(1).isEmpty());

        // The wrapper's Camera.Parameters are given torch support so the torch commands have a
        // mode to switch to.
        Camera.Parameters parameters = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "camera"), "parameters");
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // torchMode answers 2 while the torch is off and 1 while it is on.
        assertEquals(2, call(1, "torchMode", null));
        call(1, "turnOnTorch", null);
        assertEquals(1, call(1, "torchMode", null));
        call(1, "turnOffTorch", null);
        assertEquals(2, call(1, "torchMode", null));
    }

    @Test
    public void zxingViewSizedFromItsHeightSendsFilteredResultsAndTracksTheTorch() {
        Map<String, Object> params = new HashMap<>();
        params.put("scanMode", 1);
        // The height in dp becomes the view's layout height in pixels through dip2px.
        params.put("height", 240.0);
        params.put("scanTypes", 1);
        PlatformView view = createView(1, params);
        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) view.getView();
        assertEquals(DensityUtil.dip2px(app.activity, 240f), barcodeView.getLayoutParams().height);

        // The zxing callback is invoked directly, with no camera frames involved.
        BarcodeCallback callback = ReflectionHelpers.getField(view, "callback");
        callback.barcodeResult(new BarcodeResult(new Result("HALO-QR", null, null, BarcodeFormat.QR_CODE), null));
        callback.barcodeResult(new BarcodeResult(new Result("HALO-128", null, null, BarcodeFormat.CODE_128), null));
        // With scanTypes 1, the QR result is dropped and only the Code 128 text is sent.
        assertEquals(List.of("HALO-128"), results(1));

        call(1, "turnOnTorch", null);
        assertEquals(1, call(1, "torchMode", null));
        call(1, "turnOffTorch", null);
        assertEquals(2, call(1, "torchMode", null));

        // Attaching opens the zxing camera, and dispose must close it.
        view.onFlutterViewAttached(barcodeView);
        assertNotNull(barcodeView.getBarcodeView().getCameraInstance());
        view.dispose();
        assertNull(barcodeView.getBarcodeView().getCameraInstance()); // its camera closes with the view

        params.put("scanMode", 2); // any mode but 0 is the zxing view
        assertTrue(createView(2, params).getView() instanceof DecoratedBarcodeView);
    }

    @Test
    public void scanVoicesPlayAndVibrateInNormalModeOnly() {
        createView(1, hmsParams(0));
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // In silent mode, even with alert true, no player is made and there is no vibration.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call(1, "playScanSuccessVoice", Map.of("alert", true));
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // In normal mode the failure voice starts playing and the phone vibrates for 200 ms.
        call(1, "playScanFailureVoice", Map.of("alert", true));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void scanSoundChannelPlaysInNormalModeOnlyAndDisposes() {
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode counts as not normal, so no sound is made.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.dart.invokeMethod(ChanelConstant.SCAN_SOUND_CHANEL, "success", null);
        assertTrue(players.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.dart.invokeMethod(ChanelConstant.SCAN_SOUND_CHANEL, "error", null);
        // After an error and a success call, there is exactly one player, and it is started.
        app.dart.invokeMethod(ChanelConstant.SCAN_SOUND_CHANEL, "success", null);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Dispose moves that player to its END state.
        app.dart.invokeMethod(ChanelConstant.SCAN_SOUND_CHANEL, "dispose", null);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
