/*
 * Scales the camera preview to fill the view without distortion and derives the scan box in
 * preview-frame pixels. configureTransform sets a center-anchored scale matrix and stores the
 * preview size. updateScanRectFromAnimationView reuses that stored size for a different view size.
 * Both paths compute the box in calculateScanRect, and getScanRect returns null until one of them
 * has run.
 */
package io.flutter.plugins.hms_scan.scan_view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

public class OMHmsScanView extends TextureView{

    // 缓存预览尺寸，用于动画完成后重新计算扫描区域
    private int savedPreviewWidth = 0;
    private int savedPreviewHeight = 0;
    // 扫描区域
    private Rect scanRect = null;

    public OMHmsScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureTransform(Camera.Size previewSize, int surfaceWidth, int surfaceHeight){
        // A null size leaves both the transform and the scan rect unchanged.
        if (previewSize == null) {
            return;
        }
        int previewHeight = previewSize.height;

        int previewWidth = previewSize.width;

        // 缓存预览尺寸，用于动画完成后重新计算扫描区域
        savedPreviewWidth = previewWidth;
        savedPreviewHeight = previewHeight;

        // Preview width pairs with surface height, so the frame is shown rotated. Example: preview
        // 1920x1080 on a 1080x2340 surface gives scaleX 1.0, scaleY 1.21875 and scale 1.21875.
        float scaleX = (float) surfaceWidth / previewHeight;
        float scaleY = (float) surfaceHeight / previewWidth;
        float scale = Math.max(scaleX, scaleY);
        // 保持等比例进行缩放
        Matrix trans = new Matrix();
        // Each axis is scaled by the larger factor over its own, so one axis gets 1 and the other
        // stretches, cropping both sides evenly about the center; the example gives
        // setScale(1.21875, 1.0).
        trans.setScale(scale / scaleX, scale / scaleY, surfaceWidth / 2.0f, surfaceHeight / 2.0f);
        super.setTransform(trans);

        // 计算扫描区域（黑色透明框）
        calculateScanRect(previewWidth, previewHeight, surfaceWidth, surfaceHeight, scale);
    }

    /**
     * 根据动画 View 尺寸更新扫描区域，用于处理预览动画完成后与动画 View 尺寸一致
     * @param animWidth 动画 View 宽度
     * @param animHeight 动画 View 高度
     */
    public void updateScanRectFromAnimationView(int animWidth, int animHeight) {
        // Does nothing until configureTransform has stored a preview size.
        if (savedPreviewWidth > 0 && savedPreviewHeight > 0) {
            float scaleY = (float) animHeight / savedPreviewWidth;
            float scaleX = (float) animWidth / savedPreviewHeight;
            float scale = Math.max(scaleY, scaleX);
            calculateScanRect(savedPreviewWidth, savedPreviewHeight, animWidth, animHeight, scale);
        }
    }

    /**
     * 计算扫描区域（黑色透明框）
     */
    private void calculateScanRect(int previewWidth, int previewHeight, int surfaceWidth, int surfaceHeight, float scale) {
        // 计算扫描区域偏移量
        float cropX = (previewHeight - surfaceWidth / scale) / 2;
        float cropY = (previewWidth - surfaceHeight / scale) / 2;

        // 计算扫描区域左右和上下边界距离
        // 使用百分比计算（横屏 65% 高，竖屏 70% 宽）
        float surfaceScanWidth;
        float surfaceScanHeight;
        // In landscape the width loses 0.35 of the height, so each side border equals the 0.175
        // height border above and below. In portrait the box is a square 70% of the width.
        if (surfaceHeight < surfaceWidth) {
            // 横屏
            surfaceScanWidth = surfaceWidth - surfaceHeight * 0.35f;
            surfaceScanHeight = surfaceHeight * 0.65f;
        } else {
            // 竖屏
            surfaceScanWidth = surfaceWidth * 0.7f;
            surfaceScanHeight = surfaceScanWidth;
        }

        // 计算扫描区域上下左右边界距离
        float surfaceScanBorderX = (surfaceWidth - surfaceScanWidth) * 0.5f;
        float surfaceScanBorderY = (surfaceHeight - surfaceScanHeight) * 0.5f;

        // 计算扫描范围在 View 中的位置
        float scanLeft = surfaceScanBorderX;
        float scanTop = surfaceScanBorderY;
        float scanRight = surfaceScanBorderX + surfaceScanWidth;
        float scanBottom = surfaceScanBorderY + surfaceScanHeight;

        // 映射到实际的 preview 分辨率上
        int previewCropX = Math.round(cropX + scanLeft / scale);
        int previewCropY = Math.round(cropY + scanTop / scale);
        int previewRight = Math.round(cropX + scanRight / scale);
        int previewBottom = Math.round(cropY + scanBottom / scale);

        // 确保在 preview 分辨率范围内
        previewCropX = Math.max(0, previewCropX);
        previewCropY = Math.max(0, previewCropY);
        // The frame is treated as rotated, so x is capped by the preview height and y by the
        // preview width.
        previewRight = Math.min(previewHeight, previewRight);
        previewBottom = Math.min(previewWidth, previewBottom);

        scanRect = new Rect(previewCropX, previewCropY, previewRight, previewBottom);
    }

    public Rect getScanRect() {
        return scanRect;
    }

}
