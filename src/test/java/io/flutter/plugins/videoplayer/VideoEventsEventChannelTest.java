package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;

import com.selrero.autv.Dart;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoEventsEventChannelTest {
    private static final String NAME = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";

    /** A player that sends one event as soon as Dart listens. */
    private static final VideoEventsStreamHandler PLAYER = new VideoEventsStreamHandler() {
        @Override
        public void onListen(Object arguments, PigeonEventSink sink) {
            sink.success(Map.of("event", "initialized"));
        }

        @Override
        public void onCancel(Object arguments) {
        }
    };

    private static List<Object> events(DartExecutor dart, String channel) {
        List<Object> events = new ArrayList<>();
        for (ByteBuffer message : dart.received(channel)) {
            events.add(MessagesKt.getMessagesPigeonMethodCodec().decodeEnvelope(message));
        }
        return events;
    }

    @Test
    public void listenerReceivesThePlayersEvents() {
        DartExecutor dart = new DartExecutor();
        new VideoEventsEventChannel(dart, "7").setStreamHandler(PLAYER);
        assertEquals(null, Dart.call(dart, NAME + ".7", "listen", null));
        assertEquals(List.of(Map.of("event", "initialized")), events(dart, NAME + ".7"));
    }

    @Test
    public void emptySuffixKeepsTheBareNameAndNullUnregisters() {
        DartExecutor dart = new DartExecutor();
        VideoEventsEventChannel channel = new VideoEventsEventChannel(dart, "");
        channel.setStreamHandler(PLAYER);
        channel.setStreamHandler(null);
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(dart, NAME, "listen", null));
        new VideoEventsEventChannel(dart, "ignored", 2, null).setStreamHandler(PLAYER);
        Dart.call(dart, NAME, "listen", null);
        assertEquals(1, events(dart, NAME).size());
    }
}
