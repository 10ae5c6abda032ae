package com.zentavik.holophoto.utils;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a method call once, on the main thread, whichever thread the answer comes from.
 */
public class ResultHandler {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private MethodChannel.Result result;

	public ResultHandler(MethodChannel.Result result) {
		this.result = result;
	}

	public void success(final Object object) {
		final MethodChannel.Result pending;
		synchronized (this) {
			pending = result;
			result = null;
		}
		if (pending == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			pending.success(object);
		} else {
			MAIN.post(() -> pending.success(object));
		}
	}
}
