/*
 * Creates the Pigeon event channel that streams video events to Dart, under a name that can carry
 * a per-player suffix. setStreamHandler wraps a VideoEventsStreamHandler in a
 * MessagesPigeonStreamHandler before handing it to the channel.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VideoEventsEventChannel {
    private final EventChannel channel;

    public VideoEventsEventChannel(BinaryMessenger binaryMessenger, String channelSuffix) {
        String channelName;
        binaryMessenger.getClass();
        channelSuffix.getClass();
        // A non-empty suffix is joined with a dot, so "7" gives "…videoEvents.7". An empty suffix
        // keeps the bare name.
        if (channelSuffix.length() > 0) {
            channelName = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents.".concat(channelSuffix);
        } else {
            channelName = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";
        }
        this.channel = new EventChannel(binaryMessenger, channelName, MessagesKt.getMessagesPigeonMethodCodec());
    }

    public VideoEventsEventChannel(BinaryMessenger binaryMessenger, String channelSuffix, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: when bit 2 of mask is set, the given suffix is ignored and
        // "" is used instead.
        this(binaryMessenger, (mask & 2) != 0 ? "" : channelSuffix);
    }

    public final void setStreamHandler(VideoEventsStreamHandler streamHandler) {
        MessagesPigeonStreamHandler messagesPigeonStreamHandler;
        // Passing null hands null to the channel, which unregisters any previous handler.
        if (streamHandler != null) {
            messagesPigeonStreamHandler = new MessagesPigeonStreamHandler(streamHandler);
        } else {
            messagesPigeonStreamHandler = null;
        }
        this.channel.setStreamHandler(messagesPigeonStreamHandler);
    }
}
