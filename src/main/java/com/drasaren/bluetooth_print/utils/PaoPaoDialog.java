/*
 * Wraps the dialog_default layout in a BaseDialog that initView sizes to 90 by 90 and that show()
 * attaches through the host activity's support fragment manager.
 */
package com.drasaren.bluetooth_print.utils;

import android.content.Context;
import android.view.View;

import com.drasaren.bluetooth_print.R;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class PaoPaoDialog extends BaseDialog {

    private Context mContext;
    private static final int DIALOG_WIDTH = 160;
    private static final int DIALOG_HEIGHT = 90;


    public PaoPaoDialog() {
    }

    public PaoPaoDialog(Context context){
        this.mContext = context;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_default;
    }

    @Override
    public void initView(final View v)
    {
        width(90);
        height(90);
    }

    public PaoPaoDialog show() {
        // The context must be a FlutterFragmentActivity or this cast throws ClassCastException;
        // after the no-argument constructor mContext is null.
        show(((FlutterFragmentActivity) mContext).getSupportFragmentManager());
        return this;
    }

}
