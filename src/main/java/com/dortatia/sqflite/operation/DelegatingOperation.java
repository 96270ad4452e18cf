/*
 * Base class whose success and error calls forward to the handler that a subclass returns from
 * getResultHandler; a null handler makes either call throw NullPointerException.
 */
package com.dortatia.sqflite.operation;

/**
 * Operation sending to the result.
 */
abstract public class DelegatingOperation extends Operation {

    @Override
    protected abstract OperationResult getResultHandler();

    @Override
    public void success(final Object result) {
        getResultHandler().success(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        getResultHandler().error(errorCode, errorMessage, errorDetails);
    }

}
