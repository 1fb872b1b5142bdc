// The Dart side of the tests and the start, over the Flutter stand-in.
package com.selrero.autv;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugins.videoplayer.PlaybackCache;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class Dart {
    public static final Object NOT_IMPLEMENTED = "notImplemented";

    private Dart() {
    }

    public static Object call(DartExecutor dart, String channel, String method, Object arguments) {
        ByteBuffer reply = dart.dartSend(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)));
        return reply == null ? NOT_IMPLEMENTED : StandardMethodCodec.INSTANCE.decodeEnvelope(reply);
    }

    public static Object call(MainActivity activity, String channel, String method, Object arguments) {
        return call(activity.getFlutterEngine().getDartExecutor(), channel, method, arguments);
    }

    /** The method calls that the app invoked on channel, as "method(arguments)". */
    public static List<String> pushes(MainActivity activity, String channel) {
        List<String> pushes = new ArrayList<>();
        for (ByteBuffer message : activity.getFlutterEngine().getDartExecutor().received(channel)) {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            pushes.add(call.method + "(" + call.arguments + ")");
        }
        return pushes;
    }

    /** Returns once the cache's background thread has run what was queued, and the cleanup that a task queues. */
    public static void awaitCache() throws Exception {
        Field pool = PlaybackCache.class.getDeclaredField("pool");
        pool.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            ((ExecutorService) pool.get(null)).submit(() -> { }).get();
        }
    }
}
