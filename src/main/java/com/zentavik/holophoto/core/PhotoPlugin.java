/*
 * Receives Flutter method-channel calls and dispatches them by method name to one HoloPhotoManager
 * built from the application context. Gallery and asset-page listing run on the thread pool, then
 * reply with the list converted by ConvertUtils. getThumb and getFullFile are handed to the
 * manager on the calling thread together with the ResultHandler, so the manager sends those
 * replies itself. A method name not matched by the switch gets no reply here.
 */
package com.zentavik.holophoto.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.GalleryEntity;
import com.zentavik.holophoto.core.entity.ThumbLoadOption;
import com.zentavik.holophoto.core.utils.ConvertUtils;
import com.zentavik.holophoto.utils.ResultHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoPlugin implements MethodChannel.MethodCallHandler {
	//注册Android进行系统和插件直接的通信，
	Activity activity;
	HoloPhotoManager photoManager;
	BinaryMessenger messenger;

	Context aplicationContext;
	/**
	 * Runs 11 core threads, then queues up to 11 tasks, then adds threads up to 1000 in total.
	 * Idle extra threads end after 200 minutes. With default settings, a task arriving when 1000
	 * threads are busy and 11 tasks are queued makes execute throw RejectedExecutionException.
	 */
	ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(
			11,
			1000,
			200,
			TimeUnit.MINUTES,
			new ArrayBlockingQueue<>(11)
	);

	public PhotoPlugin(Context aplicationContext, BinaryMessenger binaryMessenger, Activity activity) {
		this.activity = activity;
		this.messenger = binaryMessenger;
		this.aplicationContext = aplicationContext;

		this.photoManager = new HoloPhotoManager(aplicationContext);
	}

	void runOnBackground(Runnable runnable) {
		this.poolExecutor.execute(runnable);
	}


	@Override
	public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
		// Both the background runnables and the manager reply through this one wrapper around the
		// channel result.
		final ResultHandler resultHandler = new ResultHandler(result);
		switch (call.method) {
			case "getPlatformVersion":
				resultHandler.success("Android " + Build.VERSION.RELEASE);
				break;
			case "getGalleryList":
				runOnBackground(new Runnable() {
					@Override
					public void run() {
						// The type argument is read and unboxed inside the pool thread, so if it
						// is missing the failure happens there rather than in onMethodCall.
						int type = call.argument("type");
						List<GalleryEntity> list = photoManager.getGalleryList(type, null);
						Object mapList = ConvertUtils.convertToGalleryResult(list);
						resultHandler.success(mapList);
					}
				});


				break;
			case "getAssetWithGalleryId":
				// These arguments are read and unboxed before the task is queued. A missing page,
				// pageSize or type therefore throws synchronously in onMethodCall, and no task is
				// queued.
				final String galleryId = call.argument("id");
				final int page = call.argument("page");
				final int pageSize = call.argument("pageSize");
				final int type = call.argument("type");
				runOnBackground(new Runnable() {
					@Override
					public void run() {
						List<AssetEntity> list = photoManager.getAssetList(galleryId, type, page, pageSize);
						Object mapList = ConvertUtils.convertToAssetResult(list);
						resultHandler.success(mapList);
					}
				});
				break;

			case "getThumb":
				String id = call.argument("id");
				// fromMap needs the option map to hold width, height, format and quality as
				// integers.
				ThumbLoadOption option = ThumbLoadOption.fromMap(call.argument("option"));
				photoManager.getThumb(id, option, resultHandler);
				break;
			case "getFullFile":
				final String fileId = call.argument("id");
				// The isOrigin argument must be present. Unboxing a missing Boolean into the
				// primitive throws.
				final boolean isOrigin = call.argument("isOrigin");
				photoManager.getFile(fileId, isOrigin, resultHandler);
				break;
		}
	}
}
