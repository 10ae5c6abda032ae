/*
 * Base for dialogs shown as fragments, with no title and the base_dialog style. Subclasses give
 * the layout id and bind its views when the view is created. The builder setters store the size
 * and the outside-touch rule, and onStart applies them to the window each time the dialog starts,
 * so they must be set before it shows.
 */
package com.drasaren.bluetooth_print.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drasaren.bluetooth_print.R;

/**
 * A DialogFragment whose subclasses give the layout and set up its views. Width and height are in
 * dp; 0 keeps the layout's own size.
 */
public abstract class BaseDialog extends DialogFragment {
    private int width;
    private int height;
    private boolean outCancel = true;

    public abstract int intLayoutId();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be chosen before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.base_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        initView(view);
        return view;
    }

    /**
     * The window exists only once the dialog is built, so its size is set here. For example, width
     * 300 at density 2.75 gives 825.5, then 825 pixels.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(outCancel);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float density = getResources().getDisplayMetrics().density;
        if (width > 0) {
            params.width = (int) (width * density + 0.5f);
        }
        if (height > 0) {
            params.height = (int) (height * density + 0.5f);
        }
        // The window animation is replaced on each start, whatever style the subclass uses.
        params.windowAnimations = R.style.default_animation;
        window.setAttributes(params);
    }

    /**
     * Returns this so calls chain, as in new X().width(300).outCancel(false).show(manager).
     */
    public BaseDialog width(int width) {
        this.width = width;
        return this;
    }

    public BaseDialog height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Whether a touch outside the dialog cancels it.
     */
    public BaseDialog outCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialog show(FragmentManager manager) {
        // Uses the subclass's simple name as the fragment tag, so all instances of one subclass
        // share a tag.
        show(manager, getClass().getSimpleName());
        return this;
    }
}
