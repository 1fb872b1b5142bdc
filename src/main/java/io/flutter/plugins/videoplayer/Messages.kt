/*
 * The video player's Pigeon glue for its event stream: the codec of the event channel, the
 * player's stream handler and the sink through which the player sends events to Dart.
 */
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec

val MessagesPigeonMethodCodec = StandardMethodCodec(StandardMessageCodec())

/** The player's side of the event stream: it gets a sink on listen and lets it go on cancel. */
abstract class VideoEventsStreamHandler {
    abstract fun onListen(arguments: Any?, sink: PigeonEventSink)

    abstract fun onCancel(arguments: Any?)
}

/** Hands each event the player sends to the channel's sink, and so to the Dart listener. */
class PigeonEventSink(private val sink: EventChannel.EventSink) {
    fun success(value: Any?) = sink.success(value)
}

/** Wraps a [VideoEventsStreamHandler] as the event channel's StreamHandler. */
class MessagesPigeonStreamHandler(private val wrapper: VideoEventsStreamHandler) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) = wrapper.onListen(arguments, PigeonEventSink(sink))

    override fun onCancel(arguments: Any?) = wrapper.onCancel(arguments)
}
