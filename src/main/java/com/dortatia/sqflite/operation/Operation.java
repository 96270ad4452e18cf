package com.dortatia.sqflite.operation;

import com.dortatia.sqflite.SqfliteDatabase;

/**
 * A database request: its arguments, and the result it answers.
 */
public abstract class Operation implements OperationResult {

    protected abstract OperationResult getResultHandler();

    public abstract <T> T getArgument(String key);

    /**
     * None for the operations that read their arguments.
     */
    public SqfliteDatabase getDatabase() {
        return null;
    }

    public Boolean getNoResult() {
        return getArgument("noResult");
    }

    /**
     * True only when the "noResult" argument is TRUE.
     */
    public boolean isNoResult() {
        return Boolean.TRUE.equals(getNoResult());
    }
}
