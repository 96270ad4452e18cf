// Host stand-in for the app's file servers (the upload server and the image host that shares
// download from): a small HTTP server on 127.0.0.1 for runs and tests.
package com.dorlatro.plan.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A multipart POST to /upload stores its "img" part and answers
 * {"code":0,"list":[{"filePath":url}]}; a body with no file in it answers a non-zero code and a
 * msg. A GET of a stored file's URL serves it.
 */
public class FileServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::serve);
        server.start();
    }

    public String uploadUrl() {
        return base() + "/upload";
    }

    /**
     * Stores a file as an upload would and gives its URL.
     */
    public String store(String name, byte[] data) {
        files.put(name, data);
        return base() + "/files/" + name;
    }

    public byte[] stored(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9) : "";
        byte[] file = null;
        String name = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = boundary.isEmpty() ? -1 : text.indexOf("name=\"img\"");
        if (part >= 0) {
            int nameAt = text.indexOf("filename=\"", part);
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n--" + boundary, start);
            if (nameAt >= 0 && start >= 4 && end >= start) {
                name = text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
                file = Arrays.copyOfRange(body, start, end);
            }
        }
        JSONObject answer = new JSONObject();
        try {
            if (file == null || file.length == 0) {
                answer.put("code", 1).put("msg", "没有上传文件");
            } else {
                String url = store(System.nanoTime() + "_" + name, file);
                answer.put("code", 0).put("list", new JSONArray().put(new JSONObject().put("filePath", url)));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        respond(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        respond(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
