/*
 * Single-method callback that ImageUploader uses to deliver an upload's response text.
 */
package com.dorlatro.plan.upload;

public interface UploadCallback {
    void onFinish(String res);
}
