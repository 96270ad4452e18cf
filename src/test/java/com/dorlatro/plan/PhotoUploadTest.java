/*
 * Runs the photo flow from Dart's request to the upload. The request opens a choice sheet, the
 * camera and crop results are faked through the shadowed activity, and the cropped file is posted
 * to a local upload server. Set-up points ImageUploader at that server, grants storage and camera,
 * and listens on Dart's event channel. A successful upload sends the stored path there; failures
 * show a toast instead. Each test gets its own server and activity, and both are torn down
 * afterwards.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.host.FileServer;
import com.dorlatro.plan.ui.MainActivity;
import com.dorlatro.plan.upload.ImageUploader;
import com.dorlatro.plan.util.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photo sheet, camera, crop, then the upload to the file server; the stored path goes to Dart's
 * event stream.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private FileServer server;
    private ActivityController<MainActivity> controller;
    /**
     * The polling wait reads this list while the event listener adds to it; a copy-on-write list
     * keeps those reads and writes from clashing.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = new FileServer();
        // uploadUrl is static, so it is set before every test; the 201 test then overwrites it
        // with its own server.
        ImageUploader.uploadUrl = server.uploadUrl();
        controller = AppHarness.launch();
        AppHarness.grantStorageAndCamera();
        // The listener is attached before any upload starts, so the first path event is caught.
        AppHarness.dart().listenFromDart(Flutter.eventChannelStr, null, events::add);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void croppedPhotoIsUploadedAndItsPathGoesToDart() {
        byte[] photo = JsApiTest.png();
        takeAndCropPhoto(photo);
        AppHarness.waitFor(() -> !events.isEmpty());
        // The first event is the path the server stored the upload under, and the stored bytes
        // must equal what the cropper wrote.
        assertArrayEquals(photo, server.stored((String) events.get(0)));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        // An empty cropped file makes the server refuse the upload; its message is shown as a
        // toast and nothing reaches Dart.
        takeAndCropPhoto(new byte[0]);
        AppHarness.waitFor(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
    }

    @Test
    public void anAnswerOtherThan200EndsTheUploadAsFailed() throws Exception {
        // A server on a free loopback port that reads the body and answers 201 with no content:
        // any status other than 200, even a success code, ends the upload as failed.
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        created.createContext("/upload", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        created.start();
        ImageUploader.uploadUrl = "http://127.0.0.1:" + created.getAddress().getPort() + "/upload";
        try {
            takeAndCropPhoto(JsApiTest.png());
            AppHarness.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped even when the wait fails, so the port does not stay bound.
            created.stop(0);
        }
    }

    /**
     * Plays the camera and the cropper; the cropper writes the given bytes to its output file.
     */
    private void takeAndCropPhoto(byte[] croppedBytes) {
        MainActivity activity = controller.get();
        AppHarness.callFromDart(Flutter.UP_PHOTO_EVENT, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.cameraTxt).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // 204 is the crop request code, and its output extra is the file Uri the cropped image is
        // read from.
        assertEquals(204, crop.requestCode);
        File output = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        // The bytes are written before the result is delivered, because handling the result
        // uploads that file.
        FileUtils.writeBytes(output.getPath(), croppedBytes);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }
}
