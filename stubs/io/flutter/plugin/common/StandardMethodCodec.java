/*
 * Stand-in for the Flutter engine: a call is its method name and arguments; a reply envelope is a
 * byte 0 and the result, or a byte 1 and the error's code, message and details.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(new StandardMessageCodec());
    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        return messageCodec.encode(methodCall.method, methodCall.arguments);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        ByteBuffer buffer = methodCall.duplicate();
        Object method = messageCodec.readValue(buffer);
        return new MethodCall((String) method, messageCodec.readValue(buffer));
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return messageCodec.encode(0, result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return messageCodec.encode(1, errorCode, errorMessage, errorDetails);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        ByteBuffer buffer = envelope.duplicate();
        if ((Integer) messageCodec.readValue(buffer) == 0) {
            return messageCodec.readValue(buffer);
        }
        throw new IllegalStateException(messageCodec.readValue(buffer) + ": " + messageCodec.readValue(buffer));
    }
}
