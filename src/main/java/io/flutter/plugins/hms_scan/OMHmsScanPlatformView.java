/*
 * Shows a camera barcode scanner as a Flutter platform view, backed either by the HMS camera
 * classes or by a zxing DecoratedBarcodeView, chosen once in the constructor from scanMode. Each
 * instance opens a method channel for commands (start/stop, torch, feedback sounds, re-enabling
 * results) and a basic message channel that sends decoded text back to Dart after
 * StringUtils.fixScanEncoding; both channel names carry the view id. In HMS mode the camera opens
 * only when the TextureView surface becomes available, through TextureViewHolderCallback, and is
 * torn down when that surface is destroyed. isShow records that state and gates re-initialisation
 * from startScanning. In zxing mode the scanner is paused and resumed by Flutter attach and detach
 * and by commands, and it stops decoding after each result until something restarts it.
 */
package io.flutter.plugins.hms_scan;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import halo.drasaren.com.halo.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugins.hms_scan.camera.OMHmsCamera;
import io.flutter.plugins.hms_scan.scan_view.OMHmsScanAnimationView;
import io.flutter.plugins.hms_scan.scan_view.OMHmsScanBoxCornerLocation;
import io.flutter.plugins.hms_scan.scan_view.OMHmsScanHandler;
import io.flutter.plugins.hms_scan.scan_view.OMHmsScanView;
import io.flutter.plugins.hms_scan.scan_view.OMHmsScanViewConfig;
import io.flutter.plugins.utls.DensityUtil;
import io.flutter.plugins.utls.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class OMHmsScanPlatformView implements PlatformView{
    /** 当前设备上下文 */
    private final Context context;
    /** 根节点视图 */
    private View view;
    /** 视图是否展示 */
    private boolean isShow;
    /** 参数: 调试模式 */
    private Boolean debug;
    /** 参数: 是否显示界面提示文字 */
    private Boolean prompt;
    /** 参数: 界面提示文字 */
    private String promptText;
    /** 参数: 根节点高度 ; 默认值 0 */
    private Double flutterHeight;
    /** 参数 : 0-HMS 相机 ; 1-其他相机*/
    Integer scanMode = 0;
    /** 参数 : 扫码类型*/
    Integer scanTypes = 0;
    /** HMS扫码视图 */
    private OMHmsScanView scanView;
    /** HMS扫码视图动画 */
    private OMHmsScanAnimationView scanAnimationView;
    /** HMS 相机  */
    private OMHmsCamera camera;
    /** HMS 解析处理  */
    private OMHmsScanHandler scanHandler;
    /** 其他相机 */
    private DecoratedBarcodeView decoratedBarcodeView;
    /** 其他相机 扫码结果回调*/
    private BarcodeCallback callback;
    /** 声音播放器 */
    private MediaPlayer scanSoundPlayer;

    /**
     * Created in setupBasicMessageChannel before either init method runs, so both scan callbacks
     * can send on it.
     */
    private BasicMessageChannel<Object> basicMessageChannel;

    /**
     * Written only by the zxing torch listener; HMS mode never reads it and asks the camera
     * instead.
     */
    private boolean isTorchOpen = false;

    /**
     * Creation args are read only when they are a Map. A missing scanMode or scanTypes becomes 0,
     * a non-String promptText becomes null, and if args are not a Map every parameter keeps its
     * field default.
     */
    OMHmsScanPlatformView(Context context, FlutterEngine flutterEngine, int id, Object args) {
        this.context = context;
        if (args instanceof Map) {
            Map<String,Object> maps = (Map<String,Object>)args;
            this.debug = (Boolean) maps.get("debug");
            this.prompt = (Boolean) maps.get("prompt");
            Object promptTextValue = maps.get("promptText");
            this.promptText = (promptTextValue instanceof String) ? (String) promptTextValue : null;
            this.flutterHeight = (Double)maps.get("height");
            Integer scanModeGet = (Integer)maps.get("scanMode");
            this.scanMode = scanModeGet != null ? scanModeGet : 0;
            // A missing or zero height forces mode 0 whatever was requested. For example, scanMode
            // 1 with height 0.0 still builds the HMS path.
            if (this.flutterHeight == null || this.flutterHeight == 0){
                this.scanMode = 0;
            }
            Integer scanTypesGet = (Integer)maps.get("scanTypes");
            this.scanTypes = scanTypesGet != null ? scanTypesGet : 0;
        }
        // The channels are set up before the init methods because the scan callbacks built there
        // send on basicMessageChannel.
        setupMethodChannel(flutterEngine, id);
        setupBasicMessageChannel(flutterEngine, id);

        // The mode is fixed for the life of the instance. Later methods branch on isHmsMode and
        // expect only that mode's fields to be populated: view, scanView and camera for mode 0,
        // decoratedBarcodeView otherwise.
        if (scanMode == 0){
            initHmsScan(context,scanTypes);
        }else {
            initDecoredBarcodeView(scanTypes);
        }
    }

    /**
     * Must follow the same branch the constructor took. In any mode but 0 the field view is never
     * inflated, and in mode 0 decoratedBarcodeView is never built.
     */
    @Override
    public View getView() {
        // get view
        if (!isHmsMode()) {
            return decoratedBarcodeView;
        }else {
            return view;
        }

    }

    /**
     * Releases the scan handler first, then the current mode's camera, then the sound player.
     * scanHandler and scanSoundPlayer are nulled, so a repeated call skips them.
     */
    @Override
    public void dispose() {
        // dispose
        if (scanHandler != null) {
            scanHandler.quit();
            scanHandler = null;
        }
        // HMS 视图
        if (isHmsMode()) {
            if (camera != null) camera.close();
            // When no surface is showing, the listener is removed so a later availability event
            // cannot reopen the camera. While showing, the listener stays attached and
            // onSurfaceTextureDestroyed runs its own teardown.
            if (!isShow) scanView.setSurfaceTextureListener(null);
        }
        // 其他相机: its camera closes with the view
        if (!isHmsMode() && decoratedBarcodeView != null) {
            decoratedBarcodeView.pause();
        }
        // 释放播放器
        if (scanSoundPlayer != null) {
            scanSoundPlayer.release();
            scanSoundPlayer = null;
        }
    }

    /// 其他组件产品 初始化扫码控件
    public void initDecoredBarcodeView(Integer scanTypes){
        if (flutterHeight == null){
            flutterHeight = 0.0;
        }
        decoratedBarcodeView = new DecoratedBarcodeView(context);



        CameraSettings cameraSettings = decoratedBarcodeView.getCameraSettings();
        cameraSettings.setFocusMode(CameraSettings.FocusMode.AUTO);
        // Autofocus is set through the view's CameraSettings, and the empty status text clears the
        // default hint. The height set below is a positive flutterHeight converted from dp to px
        // through its string form (for example 300.0 becomes 300f dp); any other value gives
        // MATCH_PARENT.
        decoratedBarcodeView.setStatusText("");

        //设置宽高
        decoratedBarcodeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flutterHeight > 0?DensityUtil.dip2px(context, Float.parseFloat(flutterHeight.toString())):ViewGroup.LayoutParams.MATCH_PARENT));

        //扫码结果回调
        callback = new BarcodeCallback() {
            // Runs for each decoded code. Once a result passes the filter, decoding stops, so one
            // code yields one message until startScanning or scannedCallbackDisable(false) calls
            // decodeContinuous again.
            @Override
            public void barcodeResult(BarcodeResult result) {

                // Filter by scanTypes (zxing backend has no native type filter)
                if (scanTypes != null && scanTypes != 0) {
                    // Only the values 1 and 2 filter results; any other non-zero scanTypes lets
                    // every format through.
                    BarcodeFormat format = result.getBarcodeFormat();
                    if (scanTypes == 1 && format == BarcodeFormat.QR_CODE) {
                        // scanTypes=1: only non-QR codes; skip QR results
                        logD("zxing filter: ignored QR_CODE (scanTypes=1)");
                        return;
                    } else if (scanTypes == 2 && format != BarcodeFormat.QR_CODE) {
                        // scanTypes=2: QR code only; skip non-QR results
                        logD("zxing filter: ignored " + format + " (scanTypes=2)");
                        return;
                    }
                }

                // The text is normalised once and the same string is logged and sent.
                String resultStr = StringUtils.fixScanEncoding(result.getText());
                Log.e("扫码结果", "barcodeResult: " + resultStr );
                //停止解码,并将结果发送给 Flutter
                decoratedBarcodeView.getBarcodeView().stopDecoding();
                basicMessageChannel.send(resultStr);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
        //获取手电筒状态监听
        decoratedBarcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            // Keeps isTorchOpen in step with the view, so the torchMode command can answer without
            // querying the camera.
            @Override
            public void onTorchOn() {
                isTorchOpen = true;
            }

            @Override
            public void onTorchOff() {
                isTorchOpen = false;
            }
        });
        //开启连续扫码
        decoratedBarcodeView.decodeContinuous(callback);


    }


    /** 初始化HMS视图*/
    public void initHmsScan(Context context, Integer scanTypes){
        // 获取根节点视图
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent. layoutSubviews later looks up scan_tips in this same tree,
        // and scan_view must be an OMHmsScanView.
        this.view = inflater.inflate(R.layout.hms_scan_view, null, false);
        // 扫码视图
        this.scanView = this.view.findViewById(R.id.scan_view);
        // 扫码动画视图
        OMHmsScanViewConfig config = new OMHmsScanViewConfig();
        // Corner location INSIDE is applied only when the animation view exists. That view's
        // measured size also feeds the scan rect in initCamera.
        config.scanBoxCornerLocation = OMHmsScanBoxCornerLocation.INSIDE;
        this.scanAnimationView = this.view.findViewById(R.id.scan_animation_view);
        if (this.scanAnimationView != null) {
            this.scanAnimationView.setupWithConfig(config);
        }
        // 调整布局
        layoutSubviews(scanView);

        // 初始化相机拍摄需要的类
        this.camera = new OMHmsCamera();

        // 配置回调
        this.camera.onScanned = result -> {
            // HMS results are normalised and sent the same way as zxing results, but nothing here
            // stops scanning after a result.
            String resultStr = StringUtils.fixScanEncoding(result);
            basicMessageChannel.send(resultStr);
        };

        // 配置扫码视图状态监听
        TextureViewHolderCallback callback = new TextureViewHolderCallback();
        // isShow stays false until the first onSurfaceTextureAvailable. The listener is attached
        // last, so the callback finds the camera and its onScanned handler already set.
        isShow = false;
        scanView.setSurfaceTextureListener(callback);
    }
    /** 配置MethodChannel */
    private void setupMethodChannel(FlutterEngine flutterEngine, int id) {
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The view id suffix gives each platform view instance its own channel; the Dart side must
        // build the same name.
        String name = "plugins/hms_scan/method_channel_" + id;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, name);
        methodChannel.setMethodCallHandler(this::onMethodCall);
    }
    /** 配置BasicMessageChannel */
    private void setupBasicMessageChannel(FlutterEngine flutterEngine, int id) {
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        String name = "plugins/hms_scan/basic_message_channel_" + id;
        // The standard codec lets Dart receive each result as a plain String on a channel with
        // this same name.
        basicMessageChannel = new BasicMessageChannel<>(binaryMessenger, name, StandardMessageCodec.INSTANCE);
    }
    /** 调整HMS视图布局*/
    private void layoutSubviews(TextureView scanView) {
        // 是否拥有系统窗口服务器
        if (context.getSystemService(Context.WINDOW_SERVICE) == null) return;
        // prompt is unboxed below, so this method expects the prompt parameter to have been
        // supplied.
        TextView tipsLabel = this.view.findViewById(R.id.scan_tips);
        // 扫码视图约束
        FrameLayout.LayoutParams constraints = (FrameLayout.LayoutParams) scanView.getLayoutParams();
        // 屏幕宽高
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize gives the full display size in pixels, including system bars.
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        float screenWidth = point.x;
        float screenHeight = point.y;
        // 调整扫码视图约束
        constraints.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The scan view fills its parent with no offset; the tips position below is computed from
        // the screen size instead.
        constraints.height = ViewGroup.LayoutParams.MATCH_PARENT;
        constraints.topMargin = 0;
        constraints.leftMargin = 0;
        // 业务处理
        // 是否展示提示语
        if (this.prompt) {
            // 展示
            tipsLabel.setVisibility(View.VISIBLE);
            // 提示语
            if (this.promptText != null && !this.promptText.isEmpty()) {
                tipsLabel.setText(this.promptText);
            }
            // 根据提示语调整约束
            RelativeLayout.LayoutParams tipsConstraints = (RelativeLayout.LayoutParams) tipsLabel.getLayoutParams();
            // h is a box edge of 70% of the width in portrait or 65% of the height in landscape.
            // For a 1080x2340 screen, h = 756 and t = (2340-756)*0.5 + 756 = 1548, plus
            // promptMarginTop. That is the bottom of a vertically centred box of height h.
            float h = (float) (screenHeight >= screenWidth ? screenWidth * 0.70 : screenHeight * 0.65);
            float t = (float) ((screenHeight - h) * 0.5 + h +  scanAnimationView.getConfig().promptMarginTop);
            // Truncated to int pixels; the label sits just below the scan box by the configured
            // margin.
            tipsConstraints.topMargin = (int) t;
        }else {
            // 不展示
            tipsLabel.setVisibility(View.GONE);
        }
    }
    /** 初始化相机 */
    private void initCamera(int width, int height) {
        // The order matters: open establishes the preview size that configureTransform uses. The
        // handler then gets the scan rect before start begins its loop.
        try {
            // 视图或纹理不可用时不打开相机
            if (this.scanView == null || this.scanView.getSurfaceTexture() == null) {
                // Returns without touching isShow, so startScanning can try again later while the
                // surface is shown.
                logE("initCamera aborted: scanView or surfaceTexture is null");
                return;
            }

            // open camera
            this.camera.open(this.scanView.getSurfaceTexture(), width, height);
            // configure transform
            this.scanView.configureTransform(this.camera.getPreviewSize(), width, height);
            // scan handler
            if (scanHandler == null) {
                // Created once and reused across reopenings until quit nulls it, in dispose or in
                // onSurfaceTextureDestroyed.
                scanHandler = new OMHmsScanHandler(context, camera, scanTypes);
            }
            // 在设置扫码区域前，确保ScanRect已经同步
            if (this.scanAnimationView != null && this.scanAnimationView.getMeasuredWidth() > 0 && this.scanAnimationView.getMeasuredHeight() > 0) {
                // Before the first layout pass the measured sizes are 0, so this sync is skipped
                // and the scan view's existing rect is used.
                this.scanView.updateScanRectFromAnimationView(this.scanAnimationView.getMeasuredWidth(), this.scanAnimationView.getMeasuredHeight());
            }
            // 将ScanRect设置给Handler
            scanHandler.setScanRect(this.scanView.getScanRect());
            // start loop scan
            scanHandler.start();
        }catch (IOException e) {
            // Every failure ends in these catch blocks, so callers such as startScanning see
            // initCamera return normally either way.
            logE("initCamera IOException: " + e.getMessage());
        }catch (Exception e) {
            logE("initCamera Exception: " + e.getMessage());
        }
    }


    @Override
    public void onFlutterViewAttached(View flutterView) {
        // Only zxing mode reacts to attach and detach; the HMS camera follows the surface
        // callbacks instead.
        if (!isHmsMode()&&decoratedBarcodeView != null){
            decoratedBarcodeView.resume();
        }
    }

    @Override
    public void onFlutterViewDetached() {
        if (!isHmsMode()&&decoratedBarcodeView != null){
            // Decoding stops before pause, so no result is delivered while the view is detached.
            decoratedBarcodeView.getBarcodeView().stopDecoding();
            decoratedBarcodeView.pause();
        }
    }

    // TextureViewHolderCallback - HMS Surface监听器
    class TextureViewHolderCallback implements TextureView.SurfaceTextureListener {

        // TextureView可获得
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            logD("=== onSurfaceTextureAvailable - width=" + width + ", height=" + height);
            // isShow allows one initCamera per availability cycle; onSurfaceTextureDestroyed
            // resets it.
            if (!isShow) {
                isShow = true;
                logD("  -> calling initCamera");
                initCamera(width, height);
                logD("  -> initCamera completed");
            }
        }

        // TextureView尺寸变化
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
           // don't handle this
        }

        // TextureView不可获得
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            logD("=== onSurfaceTextureDestroyed");
            isShow = false;
            // The handler is quit and nulled first, so a later startScanning goes down the
            // null-handler branch and rebuilds through initCamera.
            if (scanHandler != null) {
                logD("  -> calling scanHandler.quit()");
                scanHandler.quit();
                scanHandler = null;
            }
            if (camera != null) {
                logD("  -> stopping and closing camera");
                camera.stopPreview();
                camera.close();
            }
            // Returning true lets the TextureView release the SurfaceTexture; the camera was
            // closed just before.
            return true;
        }

        // TextureView的内容更新
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // don't handle this
        }
    }

    // logD/logE - no-op
    private static void logD(String msg) {}
    private static void logE(String msg) {}

    // ===== 是否HMS平台下 =====

    boolean isHmsMode() {
        // Every scanMode other than 0 counts as zxing mode.
        return scanMode == 0;
    }

    // ===== Channel Method Call Handler =====

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Commands are matched by name; only the sound and scannedCallbackDisable cases read
        // call.arguments.
        switch (call.method) {
            // startScanning
            case "startScanning": {
                logD("=== native startScanning called, isHmsMode=" + isHmsMode() + ", scanHandler=" + (scanHandler != null ? "exists" : "null"));
                if (this.isHmsMode()) {
                    if (scanHandler != null) {
                        logD("  -> calling scanHandler.start()");
                        // A false return closes the camera and rebuilds it through initCamera,
                        // which reuses this handler because it is not null.
                        boolean ok = scanHandler.start();
                        logD("  -> scanHandler.start() returned: " + ok);
                        if (!ok) {
                            // startPreview 失败，关闭相机并重新初始化
                            logD("  -> startPreview failed, trying initCamera");
                            camera.close();
                            // Rebuilds only while the surface is shown and available, using the
                            // scan view's current width and height.
                            if (isShow && scanView != null && scanView.isAvailable()) {
                                try {
                                    initCamera(scanView.getWidth(), scanView.getHeight());
                                } catch (Exception e) {
                                    logE("  -> initCamera exception: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                logD("  -> cannot initCamera: isShow=" + isShow + ", scanView=" + (scanView != null) + ", available=" + (scanView != null && scanView.isAvailable()));
                            }
                        }
                    } else {
                        // scanHandler 为 null，重新初始化相机
                        logD("  -> scanHandler is null, isShow=" + isShow + ", scanView=" + (scanView != null) + ", available=" + (scanView != null && scanView.isAvailable()));
                        // The handler is null after onSurfaceTextureDestroyed or dispose;
                        // initCamera creates a new one.
                        if (isShow && scanView != null && scanView.isAvailable()) {
                            try {
                                initCamera(scanView.getWidth(), scanView.getHeight());
                                logD("  -> initCamera completed");
                            } catch (Exception e) {
                                logE("  -> initCamera exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            logD("  -> cannot initCamera");
                        }
                    }
                    // The animation starts whether or not the camera came up.
                    if (scanAnimationView != null) {
                        scanAnimationView.start();
                    }
                } else {
                    logD("  -> decoratedBarcodeView mode, resume+decodeContinuous");
                    if (decoratedBarcodeView != null){
                        // Runs on the view's thread. Pause then resume restarts the camera, and
                        // decodeContinuous re-arms the callback that barcodeResult stopped.
                        // Separate try blocks keep a pause failure from skipping the resume.
                        decoratedBarcodeView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    decoratedBarcodeView.pause();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {

                                    decoratedBarcodeView.resume();

                                    decoratedBarcodeView.decodeContinuous(callback);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
                result.success(null);
                break;
            }
            // stopScanning
            case "stopScanning": {
                logD("=== native stopScanning called, isHmsMode=" + isHmsMode());
                if (this.isHmsMode()) {
                    if (scanHandler != null) {
                        // The handler is stopped but kept, so the next startScanning calls start()
                        // on it and falls back to initCamera if that returns false.
                        scanHandler.stop();
                        logD("  -> scanHandler.stop() completed");
                    } else {
                        logD("  -> scanHandler is null, skipping stop");
                    }
                    if (scanAnimationView != null) {
                        scanAnimationView.stop();
                    }
                    // 停止扫码后关闭相机，释放硬件资源
                    if (camera != null) {
                        logD("  -> closing camera to release hardware");
                        // Closing here frees the camera while the surface may still be shown;
                        // isShow stays true, which lets startScanning reopen it.
                        camera.close();
                    }
                } else {
                    if (decoratedBarcodeView != null){
                        decoratedBarcodeView.getBarcodeView().stopDecoding();
                        try {

                            decoratedBarcodeView.pause();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                result.success(null);
                break;
            }
            // playScanSuccessVoice
            case "playScanSuccessVoice": {
                playSuccessSound(call.arguments);
                result.success(null);
                break;
            }
            // playScanFailureVoice
            case "playScanFailureVoice": {
                playFailureSound(call.arguments);
                result.success(null);
                break;
            }
            // torchMode
            case "torchMode": {
                if (this.isHmsMode()) {
                    // HMS returns whatever the camera reports; zxing mode returns 1 when the torch
                    // is on and 2 when it is off, as tracked by the torch listener.
                    result.success(camera.torchMode());
                }else {
                    if (decoratedBarcodeView != null){
                        result.success(isTorchOpen ? 1 : 2 );
                    }
                }

                break;
            }
            // turnOnTorch
            case "turnOnTorch": {
                if (this.isHmsMode()) {
                    camera.turnOnTorch();
                }else {
                    if (decoratedBarcodeView != null){
                        decoratedBarcodeView.setTorchOn();
                    }
                }
                result.success(null);
                break;
            }
            // turnOffTorch
            case "turnOffTorch": {
                if (this.isHmsMode()) {
                    camera.turnOffTorch();
                }else {
                    if (decoratedBarcodeView != null){
                        decoratedBarcodeView.setTorchOff();
                    }
                }
                result.success(null);
                break;
            }
            // scannedCallbackDisable
            case "scannedCallbackDisable": {
                logD("=== native scannedCallbackDisable called, args=" + call.arguments);
                // Only the value false re-enables results; see scannedCallbackDisable.
                scannedCallbackDisable(call.arguments);
                result.success(null);
                break;
            }
            // default
            default:
                break;
        }
    }

    // ===== Sound & Vibrate Feedbacks =====

    /** Success feedback */
    private void playSuccessSound(Object arguments) {
        // The alert key decides vibration; a missing key or non-Map arguments mean no vibration.
        Boolean vibrate = false;
        if (arguments instanceof Map) {
            Map<String, Object> maps = (Map<String, Object>) arguments;
            vibrate = (Boolean) maps.get("alert");
        }
        playSound(R.raw.suc, vibrate != null ? vibrate : false);
    }

    /** Failure feedback */
    private void playFailureSound(Object arguments) {
        Boolean vibrate = false;
        if (arguments instanceof Map) {
            Map<String, Object> maps = (Map<String, Object>) arguments;
            vibrate = (Boolean) maps.get("alert");
        }
        playSound(R.raw.error, vibrate != null ? vibrate : false);
    }


    /**
     * 控制扫码结果回调；disable 为 false（默认）时重新启用扫码结果回调。
     */
    private void scannedCallbackDisable(Object arguments) {
                // A missing or null disable key counts as false, which re-enables results.
                boolean disable = false;
                if (arguments instanceof Map ){
                    Map<String, Object> arg = (Map<String, Object>) arguments;
                    Boolean disableValue = (Boolean) arg.get("disable");
                    disable = disableValue != null && disableValue;
                }
        Log.d("生命周期","scannedCallbackDisable: "+disable);
        // Only re-enabling is handled; disable = true leaves both scanners unchanged.
        if (!disable){
            if (isHmsMode()){
                if ( scanHandler != null){
                    scanHandler.setScannedCallbackDisable(disable);

                }
            }else{
                if (decoratedBarcodeView != null){
                    // Resume plus decodeContinuous restarts zxing decoding after barcodeResult
                    // called stopDecoding.
                    decoratedBarcodeView.resume();
                    decoratedBarcodeView.decodeContinuous(callback);
                }
            }
        }
    }

    /** Vibrate in 200 duration */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        // A single 200 ms vibration.
        vibrator.vibrate(200);
    }

    /** Play sound with a resource id (respect whatever current profile do) */
    private void playSound(int rawId, boolean vibrate) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        // Ringer mode chooses the feedback. Normal plays the sound and vibrates if asked, vibrate
        // mode only vibrates if asked, and silent mode does nothing.
        int ringerMode = audioManager.getRingerMode();
        if (AudioManager.RINGER_MODE_NORMAL == ringerMode) { // normal
            try {
                // media player
                if (scanSoundPlayer == null) {
                    // One player is reused across calls; reset clears the previous source before
                    // each new one.
                    scanSoundPlayer = new MediaPlayer();
                }
                AssetFileDescriptor file = context.getResources().openRawResourceFd(rawId);
                try {
                    scanSoundPlayer.reset();
                    scanSoundPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    // The descriptor is closed once the player has taken its source.
                    file.close();
                    // Do not play sound if it's playing
                    if (!scanSoundPlayer.isPlaying()) {
                        scanSoundPlayer.prepare();
                        scanSoundPlayer.start();
                        scanSoundPlayer.setLooping(false);
                        if (vibrate) {
                            vibrate();
                        }
                    }
                } catch (IOException e) {
                    // Dropping the reference makes the next call build a fresh MediaPlayer.
                    scanSoundPlayer = null;
                }
            } catch (Exception e) {
                // Any other failure skips the sound and the vibration for this call.
                e.printStackTrace();
            }
        }else if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) { // vibrate
            if (vibrate) vibrate();
        }
    }

}
