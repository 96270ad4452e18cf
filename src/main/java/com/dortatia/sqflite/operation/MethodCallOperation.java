/*
 * Reads its arguments from a Flutter MethodCall and sends success and error straight to the
 * channel reply. DelegatingOperation reaches that reply through getResultHandler, which returns
 * the inner ChannelResult created in the constructor.
 */
package com.dortatia.sqflite.operation;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Operation reading its arguments from a method call.
 */
public class MethodCallOperation extends DelegatingOperation {
    final MethodCall call;
    final ChannelResult result;

    public MethodCallOperation(MethodCall call, MethodChannel.Result reply) {
        this.call = call;
        this.result = new ChannelResult(reply);
    }

    @Override
    public OperationResult getResultHandler() {
        return result;
    }

    @Override
    public <T> T getArgument(String key) {
        // Returns null when the call has no argument under this key.
        return call.argument(key);
    }

    class ChannelResult implements OperationResult {
        final MethodChannel.Result reply;

        ChannelResult(MethodChannel.Result reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object data) {
            reply.error(errorCode, errorMessage, data);
        }
    }
}
