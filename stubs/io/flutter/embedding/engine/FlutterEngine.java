// Stand-in for the Flutter embedding's FlutterEngine (not served by any registry): no Dart runs;
// it holds the messenger that plays the Dart side, the plugins, and the platform views.
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private final PlatformViewsController platformViewsController;

    public FlutterEngine(Activity activity) {
        plugins = new PluginRegistry(activity, dartExecutor);
        platformViewsController = new PlatformViewsController(activity);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Attaches each plugin added to the engine, and ActivityAware ones to the activity too. */
    public static class PluginRegistry {
        private final Activity activity;
        private final DartExecutor dartExecutor;

        PluginRegistry(Activity activity, DartExecutor dartExecutor) {
            this.activity = activity;
            this.dartExecutor = dartExecutor;
        }

        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), dartExecutor));
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
            }
        }
    }
}
