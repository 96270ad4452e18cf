/*
 * Reads its arguments from a map and records the outcome in an inner ResultHolder rather than
 * sending it anywhere; success and error, forwarded by DelegatingOperation, only fill the holder's
 * fields. Afterwards the caller either appends a result or error map to a list, which is skipped
 * when noResult is set, or sends the stored error to a channel reply.
 */
package com.dortatia.sqflite.operation;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operation reading its arguments from a map.
 */
public class MapOperation extends DelegatingOperation {
    final ResultHolder result = new ResultHolder();
    final Map<String, Object> arguments;
    final boolean noResult;

    public MapOperation(Map<String, Object> map, boolean noResult) {
        this.arguments = map;
        this.noResult = noResult;
    }

    @Override
    public OperationResult getResultHandler() {
        return result;
    }

    @Override
    public <T> T getArgument(String key) {
        // Unchecked cast: a missing key gives null, and a value of the wrong type fails with
        // ClassCastException where the caller assigns it.
        return (T) arguments.get(key);
    }

    public void replyError(MethodChannel.Result reply) {
        // Sends the recorded error fields as they are; if error was never called, all three are
        // null.
        reply.error(result.errorCode, result.errorMessage, result.errorDetails);
    }

    /**
     * Add the result to the list if there is a result.
     */
    public void collectResult(List<Map<String, Object>> results) {
        if (!isNoResult()) {
            results.add(buildResultMap());
        }
    }

    /**
     * Add an error to list if there is a result
     */
    public void collectError(List<Map<String, Object>> results) {
        if (!isNoResult()) {
            results.add(buildErrorMap());
        }
    }

    @Override
    public boolean isNoResult() {
        return noResult;
    }

    public String getMethod() {
        return (String) arguments.get("method");
    }

    public Map<String, Object> buildResultMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("result", result.result);
        return map;
    }

    /**
     * Nests the error so the map reads {error: {code, message, data}}, matching the {result:
     * value} shape from buildResultMap.
     */
    public Map<String, Object> buildErrorMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", result.errorCode);
        errorMap.put("message", result.errorMessage);
        errorMap.put("data", result.errorDetails);
        map.put("error", errorMap);
        return map;
    }

    /**
     * Each call overwrites earlier values, and success and error fill separate fields, so one
     * holder can carry both.
     */
    public class ResultHolder implements OperationResult {
        Object result;
        String errorCode;
        String errorMessage;
        Object errorDetails;

        @Override
        public void success(Object result) {
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }
    }
}
