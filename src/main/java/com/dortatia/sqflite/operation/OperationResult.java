package com.dortatia.sqflite.operation;

/**
 * Where an operation's outcome goes.
 */
public interface OperationResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object data);
}
