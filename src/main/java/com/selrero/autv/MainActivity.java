/*
 * Hosts the Flutter UI and wires three method channels, "autv/link", "autv/screen" and
 * "autv/cache", to the private handlers linkCall, screenCall and cacheCall. The link path keeps
 * the data string of the launching or newest intent in launchLink. Dart can fetch it with
 * "current", and new intents also push it as "opened" once configureFlutterEngine has created the
 * channel. onCreate also styles the system bars. The screen channel toggles keep-screen-on, and
 * the cache channel hands URLs to PlaybackCache for prefetching.
 */
package com.selrero.autv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsetsController;
import android.view.WindowManager.LayoutParams;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.videoplayer.PlaybackCache;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    /**
     * Set in configureFlutterEngine and read by onNewIntent. While it is still null, a new link is
     * only stored in launchLink and no "opened" event is sent.
     */
    private MethodChannel linkChannel;
    /**
     * Data string of the latest intent, from onCreate or onNewIntent. It is null when there is no
     * intent or it carries no data, and it is what the "current" link call returns.
     */
    private String launchLink;

    /**
     * Each public static entry point forwards its arguments unchanged to the matching private
     * handler below.
     */
    public static void onCacheCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        cacheCall(activity, call, result);
    }

    public static void onScreenCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        screenCall(activity, call, result);
    }

    public static void onLinkCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        linkCall(activity, call, result);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getClass();
        super.configureFlutterEngine(flutterEngine);
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
        // Only the link channel is kept in a field, because onNewIntent must push to it later; the
        // screen and cache channels are never used again.
        MethodChannel channel = new MethodChannel(messenger, "autv/link");
        this.linkChannel = channel;
        channel.setMethodCallHandler((call, result) -> onLinkCall(this, call, result));
        new MethodChannel(messenger, "autv/screen").setMethodCallHandler((call, result) -> onScreenCall(this, call, result));
        new MethodChannel(messenger, "autv/cache").setMethodCallHandler((call, result) -> onCacheCall(this, call, result));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        this.launchLink = intent != null ? intent.getDataString() : null;
        // The window draws its own bar backgrounds only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Without it, the status and navigation bar colors set
        // next would not be drawn by this window.
        getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.parseColor("#0A080E"));
        // The divider color setter exists from API 28, so older devices keep their default
        // divider.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().setNavigationBarDividerColor(Color.parseColor("#0A080E"));
        }
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        String dataString = intent.getDataString();
        this.launchLink = dataString;
        MethodChannel methodChannel = this.linkChannel;
        if (methodChannel != null) {
            // The payload is the new data string and can be null when the intent has no data.
            methodChannel.invokeMethod("opened", dataString);
        }
    }

    private static final void linkCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        call.getClass();
        result.getClass();
        // A method that Intrinsics.areEqual matches with "current" gets launchLink, which may be null. Every
        // other method name gets notImplemented.
        if (!Intrinsics.areEqual(call.method, "current")) {
            result.notImplemented();
        } else {
            result.success(activity.launchLink);
        }
    }

    private static final void screenCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        call.getClass();
        result.getClass();
        boolean equals = Intrinsics.areEqual(call.method, "keepOn");
        if (!equals) {
            result.notImplemented();
            return;
        }
        // FLAG_KEEP_SCREEN_ON is set only when Intrinsics.areEqual matches the argument with
        // Boolean.TRUE; null, a string "true" or any other value clears it. Both paths answer
        // success(null).
        if (Intrinsics.areEqual(call.arguments, Boolean.TRUE)) {
            activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        result.success(null);
    }

    private static final void cacheCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Map map;
        call.getClass();
        result.getClass();
        String method = call.method;
        if (Intrinsics.areEqual(method, "prefetchOpening")) {
            // Arguments are either a map with "url" and "segments", or the url alone.
            if (call.arguments instanceof Map) {
                map = (Map) call.arguments;
            } else {
                map = null;
            }
            Object urlValue = map != null ? map.get("url") : null;
            String url = urlValue instanceof String ? (String) urlValue : null;
            // The url comes from the map first, or else from a bare String argument. For example,
            // {"url": "u", "segments": 5} gives "u" and 5, while the plain argument "u" gives "u"
            // and the default. A non-String url in both places passes null on.
            String stringUrlArg = url != null ? url
                    : call.arguments instanceof String ? (String) call.arguments : null;
            Object segmentsValue = map != null ? map.get("segments") : null;
            Number number = segmentsValue instanceof Number ? (Number) segmentsValue : null;
            // A missing or non-numeric "segments" means 3. A fractional number is truncated by
            // intValue, so 2.7 becomes 2.
            int segments = number != null ? number.intValue() : 3;
            Context applicationContext = activity.getApplicationContext();
            PlaybackCache.INSTANCE.prefetchOpening(applicationContext, stringUrlArg, segments);
            // TRUE is sent once prefetchOpening returns, whatever url value was passed.
            result.success(Boolean.TRUE);
        } else if (Intrinsics.areEqual(method, "prefetchFull")) {
            // prefetchFull accepts only a bare String argument; a map or any other type passes
            // null to PlaybackCache.prefetch.
            String url = call.arguments instanceof String ? (String) call.arguments : null;
            Context applicationContext = activity.getApplicationContext();
            PlaybackCache.INSTANCE.prefetch(applicationContext, url);
            result.success(Boolean.TRUE);
        } else {
            result.notImplemented();
        }
    }
}
