/*
 * Independent static image helpers. One encodes an image file as Base64 JPEG, and one downloads a
 * URL into a folder under the app's files directory. Another shrinks a bitmap toward a byte budget
 * by binary-searching JPEG quality, and the last decodes a heavily downsampled bitmap. No state is
 * shared between them.
 */
package com.dorlatro.plan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorlatro.plan.ApplicationHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {


    /**
     * Returns "" when the path is null or empty or the file does not decode as an image. It
     * returns null if compressing or encoding throws. Otherwise it gives the image re-encoded as
     * quality-100 JPEG, Base64 with NO_WRAP so the text has no line breaks.
     */
    public static String encodeBase64(String filePath) {
        Bitmap bitmap = null;
        if (filePath != null && filePath.length() > 0) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        if (bitmap == null) {
            return "";
        }
        // 将Bitmap转换成字符串
        String base64 = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect; the same holds for the second close in the finally block.
            byte[] bytes = byteArrayOutputStream.toByteArray();
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {

        } finally {
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * Saves the response body to filesDir/MQShare/filename, replacing any existing content, and
     * returns its absolute path. Any exception, including a bad URL or a failed connection,
     * returns null instead.
     */
    public static String downloadFile(String url, String filename) {

        File downloadDir = new File(ApplicationHolder.getApplication().getFilesDir(), "MQShare");
        downloadDir.mkdirs();
        File file = new File(downloadDir, filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            URL fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Both streams are closed by the try-with-resources, and the connection is
            // disconnected in the finally block even when copying fails.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * If the PNG encoding already fits in size bytes, those PNG bytes are returned unchanged.
     * Otherwise the result is JPEG at the quality the search settles on. With recycle set, the
     * bitmap is freed only after its bytes have been taken.
     */
    public static byte[] compressToSize(Bitmap bitmap, long size, boolean recycle) {

        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteOS);
        if (byteOS.size() > size) {
            int min = 0, middle = 0, max = 100;

            // Binary search over JPEG quality 0..100, stopping early on an exact size match. For
            // example, with size 50000 and a 120000-byte PNG, quality 50 giving 40000 bytes sets
            // min to 51. Then quality 75 giving 70000 sets max to 74, and the range keeps
            // narrowing until min reaches max.
            while (min < max) {
                middle = (min + max) / 2;
                byteOS.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, middle, byteOS);
                long tmpSize = byteOS.size();
                if (tmpSize == size) {
                    break;
                }
                if (tmpSize > size) {
                    max = middle - 1;
                } else {
                    min = middle + 1;
                }
            }
            // Ended on a quality too large: min - 1 is the last one measured to fit.
            if (max == middle - 1) {
                byteOS.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(min - 1, 0), byteOS);
            }
        }

        byte[] result = byteOS.toByteArray();
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;

    }

    /**
     * The first pass reads only the bounds. The sample size is the smaller of the rounded height
     * and width ratios to 80 pixels. For example, a 4000x3000 image gives ratios 50 and 38, so it
     * picks 38, which the decoder rounds down to the power of two 32. An unreadable file reports
     * -1 bounds, so no sampling is applied and the final decode returns null.
     */
    public static Bitmap decodeSampled(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int w = 80, h = 80;
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > h || width > w) {
            inSampleSize = Math.round((float) height / (float) h);
            int widthRatio = Math.round((float) width / (float) w);
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }
}
