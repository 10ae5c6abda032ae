/*
 * Turns taps on a TextView's left and right compound drawables into callbacks.
 * setOnDrawableClicked installs a touch listener that hit-tests the x of each ACTION_UP against
 * each drawable's area. When a callback returns true, handleClick clears focus and hides the soft
 * keyboard.
 */
package io.flutter.plugins.utls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class EditTextUtil {

    public interface OnDrawableClicked {
        boolean onStartClick();
        boolean onEndClick();
    }

    public static void setOnDrawableClicked(final TextView textView, final OnDrawableClicked call) {
        textView.setOnTouchListener((view, motionEvent) -> {
            // getCompoundDrawables orders the drawables left, top, right, bottom, so index 0 is
            // the left icon and index 2 the right one.
            Drawable[] drawables = textView.getCompoundDrawables();
            Drawable startDrawable = drawables[0];
            Drawable endDrawable = drawables[2];
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // With an icon width of 48, paddingLeft 16 and drawable padding 8, taps where 0 <
                // x < 72 count as a start click.
                if (startDrawable != null && 0 < motionEvent.getX() && motionEvent.getX() < startDrawable.getIntrinsicWidth() + textView.getPaddingLeft() + textView.getCompoundDrawablePadding()) {
                    // 左侧图标被点击
                    if(call.onStartClick()){
                        handleClick(textView);
                    }
                    // Consumes the up event over an icon; every other event returns false so the
                    // view's normal touch handling still runs.
                    return true;
                } else if (endDrawable != null && motionEvent.getX() > textView.getWidth() - textView.getPaddingRight() - endDrawable.getIntrinsicWidth() - textView.getCompoundDrawablePadding()) {
                    // 右侧图标被点击
                    if(call.onEndClick()){
                        handleClick(textView);
                    }
                    return true;
                }
            }
            return false;
        });
    }
    private static void handleClick(TextView textView){
        textView.clearFocus();
        InputMethodManager imm = (InputMethodManager)
                textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }
}
