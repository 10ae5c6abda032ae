/*
 * Connects the plugin to a Flutter engine. On attach it builds one PhotoPlugin from the engine's
 * application context and messenger, and installs it as the handler of a method channel, so Dart
 * calls on that channel reach PhotoPlugin.onMethodCall. The activity callbacks and the
 * engine-detach callback are empty.
 */
package com.zentavik.holophoto;

import com.zentavik.holophoto.core.PhotoPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class HolophotoPlugin implements FlutterPlugin, ActivityAware {

	private PhotoPlugin photoPlugin;

	static void register(PhotoPlugin photoPlugin, BinaryMessenger binaryMessenger) {
		final MethodChannel channel = new MethodChannel(binaryMessenger, "com.zentavik.holoPhoto"); //定义和flutter端同样的通道名
		channel.setMethodCallHandler(photoPlugin); //flutter 端通过channel和android原生通信回调
	}

	@Override
	public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
		// The activity argument is null because the plugin is created from the engine binding,
		// before any activity exists, and the activity callbacks never supply one.
		photoPlugin = new PhotoPlugin(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger(), null);
		register(photoPlugin, flutterPluginBinding.getBinaryMessenger());
	}

	@Override
	public void onDetachedFromEngine(FlutterPluginBinding binding) {

	}

	@Override
	public void onAttachedToActivity(ActivityPluginBinding binding) {
	}

	@Override
	public void onDetachedFromActivityForConfigChanges() {
	}

	@Override
	public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
	}


	@Override
	public void onDetachedFromActivity() {
	}
}
