/*
 * Draws a scanner overlay: a mask around a centred scan box, the box border, corner brackets and a
 * scan-line bitmap that an animator moves up and down inside the box. setupWithConfig must run
 * before measuring, since it loads the bitmap that createRect scales and drawing uses. Without a
 * config, the mask, border and corners are skipped but the line still draws. onMeasure sizes the
 * box and onLayout sets the animator range. start, stop and window visibility start, pause or end
 * the animation, and each update invalidates the view.
 */
package io.flutter.plugins.hms_scan.scan_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import halo.drasaren.com.halo.R;

/**
 * 扫描动画视图
 */
public class OMHmsScanAnimationView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Null until setupWithConfig gets a non-null config. The draw helpers skip when it is null,
     * while getConfig falls back to defaults.
     */
    private OMHmsScanViewConfig config;
    private Paint paint;
    private Path path;
    private RectF scanBoxBounds;
    /**
     * Replaced by a rescaled copy on every measure, so its width follows the box width.
     */
    private Bitmap scanLineBitmap;
    private Drawable scanLineDrawable;
    /**
     * Offset of the line below the box top, set by the animator between 0 and the box height minus
     * the line height.
     */
    private float scanLineOffsetY = 0;
    private ValueAnimator scanLineAnimator;
    /**
     * Records whether start was requested, so becoming visible again can restart the animation.
     */
    private int status = SCAN_ANIMATION_STATUS_END;
    private static final int SCAN_ANIMATION_STATUS_START = 1;
    private static final int SCAN_ANIMATION_STATUS_END = 2;

    public OMHmsScanAnimationView(Context context) {
        super(context);
    }

    public OMHmsScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置配置
     */
    public void setupWithConfig(OMHmsScanViewConfig config) {
        // init runs even for a null config, so paint, path and the bitmap are loaded either way.
        init();

        if (null == config) return;
        this.config = config;
    }

    public OMHmsScanViewConfig getConfig() {
        return config == null ? new OMHmsScanViewConfig() : config;
    }

    public void start() {
        startScanLineAnimator();
    }

    public void stop() {
        pauseScanLineAnimator();
    }

    private void init() {
        paint = new Paint();
        path = new Path();
        scanBoxBounds = new RectF();
        // The cast requires this drawable resource to be a bitmap.
        scanLineDrawable = getResources().getDrawable(R.drawable.scan_scanline);
        scanLineBitmap = ((BitmapDrawable) scanLineDrawable).getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        createRect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) resetScanLineAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Mask first, then border and corners over it, and the scan line last so it sits on top.
        drawScanMask(canvas);
        drawScanBoxBorder(canvas);
        drawScanBoxCorner(canvas);
        drawScanLine(canvas);

        super.onDraw(canvas);
    }

    private void drawScanMask(Canvas canvas) {
        if (null == config) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.scanMaskColor);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // Top mask
        canvas.drawRect(0, 0, canvasWidth, scanBoxBounds.top, paint);
        // Left mask
        canvas.drawRect(0, scanBoxBounds.top, scanBoxBounds.left, scanBoxBounds.bottom, paint);
        // Right mask
        canvas.drawRect(scanBoxBounds.right, scanBoxBounds.top, canvasWidth, scanBoxBounds.bottom, paint);
        // Bottom mask
        canvas.drawRect(0, scanBoxBounds.bottom, canvasWidth, canvasHeight, paint);
    }

    private void drawScanBoxBorder(Canvas canvas) {
        if (null == config) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(config.scanBoxBorderColor);
        paint.setStrokeWidth(config.scanBoxBorderWidth);
        canvas.drawRect(scanBoxBounds, paint);
    }

    private void drawScanBoxCorner(Canvas canvas) {
        if (null == config) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(config.scanBoxCornerColor);
        paint.setStrokeWidth(config.scanBoxCornerWidth);

        // Strokes are centred on their path, so the offsets align stroke edges. For INSIDE, the
        // corner's outer edge meets the border's outer edge. For OUTSIDE, the corner's inner edge
        // does. Example: corner 6 and border 2 give insideOffset 2 and outsideOffset 4.
        float insideOffset = (float) (Math.abs(config.scanBoxCornerWidth - config.scanBoxBorderWidth) * 0.5);
        float outsideOffset = (float) ((config.scanBoxCornerWidth + config.scanBoxBorderWidth) * 0.5);
        path.reset();
        // Any location other than INSIDE or OUTSIDE, including DEFAULT, centres the corner strokes
        // on the box edge.
        if (OMHmsScanBoxCornerLocation.INSIDE == config.scanBoxCornerLocation) {
            // Top Left
            path.moveTo(scanBoxBounds.left + insideOffset, scanBoxBounds.top + config.scanBoxCornerLength + insideOffset);
            path.lineTo(scanBoxBounds.left + insideOffset, scanBoxBounds.top + insideOffset);
            path.lineTo(scanBoxBounds.left + config.scanBoxCornerLength + insideOffset, scanBoxBounds.top + insideOffset);
            // Top Right
            path.moveTo(scanBoxBounds.right - config.scanBoxCornerLength - insideOffset, scanBoxBounds.top + insideOffset);
            path.lineTo(scanBoxBounds.right - insideOffset, scanBoxBounds.top + insideOffset);
            path.lineTo(scanBoxBounds.right - insideOffset, scanBoxBounds.top + config.scanBoxCornerLength + insideOffset);
            // Bottom Left
            path.moveTo(scanBoxBounds.left + config.scanBoxCornerLength + insideOffset, scanBoxBounds.bottom - insideOffset);
            path.lineTo(scanBoxBounds.left + insideOffset, scanBoxBounds.bottom - insideOffset);
            path.lineTo(scanBoxBounds.left + insideOffset, scanBoxBounds.bottom - config.scanBoxCornerLength - insideOffset);
            // Bottom Right
            path.moveTo(scanBoxBounds.right - insideOffset, scanBoxBounds.bottom - config.scanBoxCornerLength - insideOffset);
            path.lineTo(scanBoxBounds.right - insideOffset, scanBoxBounds.bottom - insideOffset);
            path.lineTo(scanBoxBounds.right - config.scanBoxCornerLength - insideOffset, scanBoxBounds.bottom - insideOffset);
        } else if (OMHmsScanBoxCornerLocation.OUTSIDE == config.scanBoxCornerLocation) {
            // Top Left
            path.moveTo(scanBoxBounds.left - outsideOffset, scanBoxBounds.top + config.scanBoxCornerLength - outsideOffset);
            path.lineTo(scanBoxBounds.left - outsideOffset, scanBoxBounds.top - outsideOffset);
            path.lineTo(scanBoxBounds.left + config.scanBoxCornerLength - outsideOffset, scanBoxBounds.top - outsideOffset);
            // Top Right
            path.moveTo(scanBoxBounds.right - config.scanBoxCornerLength + outsideOffset, scanBoxBounds.top - outsideOffset);
            path.lineTo(scanBoxBounds.right + outsideOffset, scanBoxBounds.top - outsideOffset);
            path.lineTo(scanBoxBounds.right + outsideOffset, scanBoxBounds.top + config.scanBoxCornerLength - outsideOffset);
            // Bottom Left
            path.moveTo(scanBoxBounds.left + config.scanBoxCornerLength - outsideOffset, scanBoxBounds.bottom + outsideOffset);
            path.lineTo(scanBoxBounds.left - outsideOffset, scanBoxBounds.bottom + outsideOffset);
            path.lineTo(scanBoxBounds.left - outsideOffset, scanBoxBounds.bottom - config.scanBoxCornerLength + outsideOffset);
            // Bottom Right
            path.moveTo(scanBoxBounds.right + outsideOffset, scanBoxBounds.bottom - config.scanBoxCornerLength + outsideOffset);
            path.lineTo(scanBoxBounds.right + outsideOffset, scanBoxBounds.bottom + outsideOffset);
            path.lineTo(scanBoxBounds.right - config.scanBoxCornerLength + outsideOffset, scanBoxBounds.bottom + outsideOffset);
        } else {
            // Top Left
            path.moveTo(scanBoxBounds.left, scanBoxBounds.top + config.scanBoxCornerLength);
            path.lineTo(scanBoxBounds.left, scanBoxBounds.top);
            path.lineTo(scanBoxBounds.left + config.scanBoxCornerLength, scanBoxBounds.top);
            // Top Right
            path.moveTo(scanBoxBounds.right - config.scanBoxCornerLength, scanBoxBounds.top);
            path.lineTo(scanBoxBounds.right, scanBoxBounds.top);
            path.lineTo(scanBoxBounds.right, scanBoxBounds.top + config.scanBoxCornerLength);
            // Bottom Left
            path.moveTo(scanBoxBounds.left, scanBoxBounds.bottom - config.scanBoxCornerLength);
            path.lineTo(scanBoxBounds.left, scanBoxBounds.bottom);
            path.lineTo(scanBoxBounds.left + config.scanBoxCornerLength, scanBoxBounds.bottom);
            // Bottom Right
            path.moveTo(scanBoxBounds.right, scanBoxBounds.bottom - config.scanBoxCornerLength);
            path.lineTo(scanBoxBounds.right, scanBoxBounds.bottom);
            path.lineTo(scanBoxBounds.right - config.scanBoxCornerLength, scanBoxBounds.bottom);
        }
        canvas.drawPath(path, paint);
    }

    private void drawScanLine(Canvas canvas) {
        // Draws even without a config, using whatever paint state the previous steps left.
        canvas.drawBitmap(scanLineBitmap, scanBoxBounds.left, scanBoxBounds.top + scanLineOffsetY, paint);
    }

    /**
     * In landscape, the box is the width minus 35% of the height wide and 65% of the height tall;
     * in portrait it is a square 70% of the width. It is then centred. Example: 1080x1920 gives a
     * 756 square at left 162, top 582. The line bitmap is scaled to the box width and keeps its
     * aspect ratio.
     */
    private void createRect() {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        float scanBoxBoundsWidth, scanBoxBoundsHeight;
        // Horizontal screen
        if (measuredHeight < measuredWidth) {
            scanBoxBoundsWidth = (float) (measuredWidth - measuredHeight * 0.35);
            scanBoxBoundsHeight = (float) (measuredHeight * 0.65);
        } else {
            // Vertical screen
            scanBoxBoundsWidth = (float) (measuredWidth * 0.7);
            scanBoxBoundsHeight = scanBoxBoundsWidth;
        }

        scanBoxBounds.left = (float) ((measuredWidth - scanBoxBoundsWidth) * 0.5);
        scanBoxBounds.top = (float) ((measuredHeight - scanBoxBoundsHeight) * 0.5);
        scanBoxBounds.right = scanBoxBounds.left + scanBoxBoundsWidth;
        scanBoxBounds.bottom = scanBoxBounds.top + scanBoxBoundsHeight;

        int imageW = (int) scanBoxBoundsWidth;
        int imageH = (int) (scanBoxBoundsWidth / scanLineBitmap.getWidth() * scanLineBitmap.getHeight());
        scanLineBitmap = Bitmap.createScaledBitmap(scanLineBitmap, imageW, imageH, true);
    }

    /**
     * The range runs from the box top until the line's bottom meets the box bottom, and REVERSE
     * with INFINITE makes it bounce. Duration is endValue / scanLineStep / refreshRate seconds and
     * is set only when the animator is created; later layouts only update the range. Example:
     * endValue 750, step 5 and rate 60 give 2500 ms per pass.
     */
    private void resetScanLineAnimator() {
        float endValue = scanBoxBounds.height() - scanLineBitmap.getHeight();
        if (null == scanLineAnimator) {
            scanLineAnimator = new ValueAnimator();
            scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanLineAnimator.setInterpolator(new LinearInterpolator());
            scanLineAnimator.addUpdateListener(this);
            long duration = (long) ((endValue - 0) / getConfig().scanLineStep / getConfig().refreshRate * 1000);
            scanLineAnimator.setDuration(duration);
        }
        scanLineAnimator.setFloatValues(0, endValue);
    }

    /**
     * A started animator is resumed rather than restarted, so the line continues from where stop
     * paused it. Before the first layout there is no animator, so nothing happens and status does
     * not change.
     */
    private void startScanLineAnimator() {
        if (null != scanLineAnimator) {
            if (scanLineAnimator.isStarted()) {
                scanLineAnimator.resume();
            } else {
                scanLineAnimator.start();
            }
            status = SCAN_ANIMATION_STATUS_START;
        }
    }

    private void pauseScanLineAnimator() {
        if (null != scanLineAnimator) {
            scanLineAnimator.pause();
            status = SCAN_ANIMATION_STATUS_END;
        }
    }

    private void endScanLineAnimator() {
        if (null != scanLineAnimator) {
            scanLineAnimator.end();
            status = SCAN_ANIMATION_STATUS_END;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // When hidden, the animator is ended and status becomes END. On becoming visible it
        // restarts only if status is still START.
        if (View.VISIBLE == visibility) {
            if (SCAN_ANIMATION_STATUS_START == status) startScanLineAnimator();
        } else {
            endScanLineAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the current scaled bitmap, so drawing the line again needs a new
        // setupWithConfig to reload it.
        scanLineBitmap.recycle();
        scanLineDrawable = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Storing the offset and invalidating makes onDraw repaint the line at its new position on
        // each animation frame.
        scanLineOffsetY = (float) animation.getAnimatedValue();
        invalidate();
    }
}
