/*
 * Stand-in for the Flutter engine: the Dart side is played in memory. The platform's handlers are
 * kept by channel name; dartSend hands them a message as Dart would and returns the reply (null
 * when nothing answers), and every message the platform sends is kept for received().
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<ByteBuffer>> toDart = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void send(String channel, ByteBuffer message) {
        toDart.computeIfAbsent(channel, k -> new ArrayList<>()).add(message);
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public ByteBuffer dartSend(String channel, ByteBuffer message) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        ByteBuffer[] reply = new ByteBuffer[1];
        if (handler != null) {
            handler.onMessage(message, answer -> reply[0] = answer);
        }
        return reply[0];
    }

    public synchronized List<ByteBuffer> received(String channel) {
        return new ArrayList<>(toDart.getOrDefault(channel, List.of()));
    }
}
