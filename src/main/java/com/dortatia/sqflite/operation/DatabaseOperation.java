/*
 * Operation tied to one channel reply, one database and one noResult flag, all given at
 * construction; success and error go straight to the reply. It carries no arguments and no result
 * handler, so getArgument returns null for every key and getResultHandler returns null.
 */
package com.dortatia.sqflite.operation;

import com.dortatia.sqflite.SqfliteDatabase;

import io.flutter.plugin.common.MethodChannel;

/**
 * Operation replying directly to a channel result.
 */
public class DatabaseOperation extends Operation {

    private final MethodChannel.Result reply;
    private final SqfliteDatabase database;
    private final Boolean noResult;

    public DatabaseOperation(MethodChannel.Result reply, SqfliteDatabase database, Boolean noResult) {
        this.reply = reply;
        this.database = database;
        this.noResult = noResult;
    }

    @Override
    protected OperationResult getResultHandler() {
        return null;
    }

    @Override
    public <T> T getArgument(String key) {
        return null;
    }

    @Override
    public void success(Object result) {
        reply.success(result);
    }

    @Override
    public void error(String code, String message, Object data) {
        reply.error(code, message, data);
    }

    @Override
    public SqfliteDatabase getDatabase() {
        return database;
    }

    /**
     * Returns the boxed flag exactly as it was passed, so it is null when null was given.
     */
    @Override
    public Boolean getNoResult() {
        return noResult;
    }
}
