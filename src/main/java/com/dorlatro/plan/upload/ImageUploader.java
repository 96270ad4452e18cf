/*
 * Sends a file to a server as an HTTP multipart/form-data POST on a background thread and reports
 * the response body through an UploadCallback. upload builds a one-entry parameter map and starts
 * a new thread that runs postMultipart. postMultipart opens the connection, writes the encoded
 * parameters, then a bucketName part and a file part framed by a shared boundary, streams the file
 * bytes and closes the body with the final delimiter. The callback runs on that worker thread, not
 * the caller's thread. It gets the body on HTTP 200 and an empty string otherwise or on any
 * exception; when file is null nothing is sent and the callback is never called.
 */
package com.dorlatro.plan.upload;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ImageUploader {
    /**
     * Generated once per class load and reused by every request. The same value must appear in the
     * Content-Type header and in every delimiter line of the body.
     */
    private static String boundary = UUID.randomUUID().toString();
    private static String twoHyphens = "--";
    private static String crlf = "\r\n";
    private static String contentType = "multipart/form-data";
    public static String uploadUrl = "https://upload.app.example/upload";

    private static ImageUploader instance;

    /**
     * Created lazily on first call without synchronization. The object carries no instance fields,
     * because all state is static.
     */
    public static ImageUploader getInstance() {
        if (instance == null)
            instance = new ImageUploader();
        return instance;
    }

    //获取流数据
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    //编码请求参数
    public static String encodeParams(Map<String, String> params) {
        if (params == null || params.isEmpty())
            return null;
        boolean first = true;
        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (first)
                first = false;
            else
                buffer.append("&");

            key = entry.getKey();
            value = entry.getValue();
            buffer.append(key).append("=");
            if (!TextUtils.isEmpty(value)) {
                try {
                    buffer.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
        return buffer.toString();
    }

    //上传图片
    private static void postMultipart(String url, File file, String bucketName, Map params, UploadCallback callback) {
        try {
            URL u = new URL(url);
            //建立连接
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Both the connect and the read wait are limited to 5 seconds; a timeout throws and
            // ends in the catch below.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //设置以post方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置请求头
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary named here is the one that delimits every part written to the body.
            conn.setRequestProperty("Content-Type",
                    contentType + ";" + "boundary=" + boundary);
            //连接
            conn.connect();
            if (file != null) {
                //请求流
                OutputStream out = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);
                //写入属性信息
                StringBuffer strBuf = new StringBuffer();
                strBuf.append(twoHyphens).append(boundary).append(crlf);
                strBuf.append("Content-Disposition: form-data; name=\"")
                        .append("bucketName")
                        .append("\"").append(crlf).append(crlf).append(bucketName)
                        .append(crlf);
                //将参数信息写入
                String paramsStr = encodeParams(params);
                dos.write(paramsStr.getBytes());
                //写入文件头部信息
                strBuf.append(twoHyphens).append(boundary).append(crlf);
                strBuf.append("Content-Disposition: form-data; name=\"")
                        .append("img").append("\"");
                // The file name is inserted as is, without escaping quotes.
                strBuf.append(";filename=\"" + file.getName() + "\"").append(crlf);
                strBuf.append("Content-Type: application/octet-stream; charset=UTF-8")
                        .append(crlf);

                strBuf.append(crlf);
                dos.write(strBuf.toString().getBytes());
                //将文件内容写入
                try (InputStream in = new FileInputStream(file)) {
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        dos.write(bufferOut, 0, bytes);
                    }
                }
                //回车换行
                dos.write(crlf.getBytes());
                //写入流结束
                byte[] endData = (twoHyphens + boundary + twoHyphens + crlf).getBytes();
                dos.write(endData);
                //流刷新，也就是将之前写入请求输出流的数据全部输出
                dos.flush();
                // Only status 200 counts as success; any other status leads to an empty-string
                // result.
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    callback.onFinish(readStream(inputStream));
                } else {
                    InputStream inputStream = conn.getInputStream();
                    readStream(inputStream);
                    callback.onFinish("");
                }
            }
        } catch (Exception e) {
            callback.onFinish("");
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread. The map always holds one entry, so encodeParams returns a
     * string here.
     */
    public void upload(File file, String fileUploadUrl, UploadCallback callback) {

        Map map = new HashMap();
        map.put("bucketName", "");
        new Thread(() -> postMultipart(fileUploadUrl, file, "", map, callback)).start();
    }
}
