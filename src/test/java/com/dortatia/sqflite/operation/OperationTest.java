/*
 * Checks three operation kinds. A MethodCallOperation reads its arguments from a Flutter
 * MethodCall and answers a channel Reply. A MapOperation keeps one entry's result or error and
 * appends it to a list. A DatabaseOperation answers its Reply directly. The noResult flag decides
 * whether anything is collected.
 */
package com.dortatia.sqflite.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlatro.plan.AppHarness.Reply;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OperationTest {

    @Test
    public void methodCallOperationReadsTheCallAndAnswersTheChannel() {
        Map<String, Object> args = new HashMap<>();
        args.put("sql", "SELECT 1");
        // isNoResult reads noResult back as true, and a call without the key gives false, as the
        // last assert shows.
        args.put("noResult", true);
        Reply reply = new Reply();
        MethodCallOperation operation = new MethodCallOperation(new MethodCall("query", args), reply);
        assertEquals("SELECT 1", operation.<String>getArgument("sql"));
        assertTrue(operation.isNoResult());
        // No database argument was given, so getDatabase is null.
        assertNull(operation.getDatabase());
        operation.success(7);
        assertEquals(7, reply.value);
        // success and error both go to the same Reply, and the later error sets errorCode.
        operation.error("sqlite_error", "bad", null);
        assertEquals("sqlite_error", reply.errorCode);

        assertFalse(new MethodCallOperation(new MethodCall("query", new HashMap<>()), reply).isNoResult());
    }

    @Test
    public void mapOperationCollectsResultsAndErrorsUnlessNoResult() {
        Map<String, Object> entry = new HashMap<>();
        entry.put("method", "insert");
        // The second argument false keeps the results. With true, collectResult and collectError
        // add nothing, so the list stays at 2.
        MapOperation operation = new MapOperation(entry, false);
        assertEquals("insert", operation.getMethod());
        operation.success(3L);
        operation.error("sqlite_error", "constraint", "detail");
        List<Map<String, Object>> results = new ArrayList<>();
        // Each collect call appends one map: the result under result, and the error under error as
        // a map of code, message and data.
        operation.collectResult(results);
        operation.collectError(results);
        assertEquals(3L, results.get(0).get("result"));
        Map<?, ?> error = (Map<?, ?>) results.get(1).get("error");
        assertEquals("sqlite_error", error.get("code"));
        assertEquals("constraint", error.get("message"));
        assertEquals("detail", error.get("data"));
        Reply reply = new Reply();
        // replyError passes the stored error on to a Reply as well.
        operation.replyError(reply);
        assertEquals("sqlite_error", reply.errorCode);

        MapOperation silent = new MapOperation(entry, true);
        silent.success(1);
        silent.collectResult(results);
        silent.collectError(results);
        assertEquals(2, results.size());
    }

    @Test
    public void databaseOperationRepliesStraightToTheChannel() {
        Reply reply = new Reply();
        // The third argument is the noResult flag, and null counts as false.
        DatabaseOperation operation = new DatabaseOperation(reply, null, Boolean.TRUE);
        assertTrue(operation.isNoResult());
        operation.success("ok");
        assertEquals("ok", reply.value);
        assertFalse(new DatabaseOperation(reply, null, null).isNoResult());
    }
}
