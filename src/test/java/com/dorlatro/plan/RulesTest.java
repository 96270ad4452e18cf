/*
 * Checks small rules of the app's helpers without launching it: query parsing, share URL building,
 * the trusted host list, permission splitting, click debouncing, which right-side element the
 * title bar shows, document Uri resolution, and size-bounded JPEG compression. Most tests build
 * their own inputs. The document test registers documents providers and a media store provider
 * backed by in-memory SQLite, so FileUtils resolves Uris against real rows.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.dorlatro.plan.entity.WebEntity;
import com.dorlatro.plan.tracking.SafeClickListener;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.ui.fragment.TitleFragment;
import com.dorlatro.plan.util.BitmapUtils;
import com.dorlatro.plan.util.FileUtils;
import com.dorlatro.plan.util.PermissionUtils;
import com.dorlatro.plan.util.UrlParamParser;
import com.dorlatro.plan.util.WebViewUtils;
import com.dorlatro.plan.view.click.DebouncedClickListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void urlParamParserSplitsQueries() {
        UrlParamParser parser = UrlParamParser.getInstance();
        Map<String, String> expected = new HashMap<>();
        expected.put("b", "1?c");
        expected.put("d", "");
        expected.put("e", "f");
        // Here b keeps "1?c" because only the first '?' starts the query; a bare d maps to an
        // empty string; e=f=g keeps just f; the empty pair between "&&" adds nothing; and the
        // surrounding spaces do not matter.
        assertEquals(expected, parser.parseUrlParams(" https://x.example/p?b=1?c&&d&e=f=g "));
        assertEquals(Collections.emptyMap(), parser.parseUrlParams("https://x.example/p"));
        // A repeated key keeps its last value.
        assertEquals(Collections.singletonMap("a", "2"), parser.parseQueryString("a=1&a=2"));
    }

    @Test
    public void shareUrlPrefersShareUrlAndAppendsTheSourceEventCode() {
        WebEntity entity = new WebEntity();
        entity.setUrl("https://h5.company.example/a");
        // With a source event code, it is appended with '?' when the URL has no query and with '&'
        // when it has one, and a set shareUrl is used in place of url.
        assertEquals("https://h5.company.example/a", entity.buildShareUrl());
        entity.sourceEventCode = "E1";
        assertEquals("https://h5.company.example/a?sourceEventCode=E1", entity.buildShareUrl());
        entity.setShareUrl("https://h5.company.example/s?x=1");
        assertEquals("https://h5.company.example/s?x=1&sourceEventCode=E1", entity.buildShareUrl());
        entity.setTitle("标题");
        // With no share title set, the page title is used.
        assertEquals("标题", entity.getShareTitle());
    }

    @Test
    public void trustedHostsAreTheListedDomainsAndTheirSubdomains() {
        // Hosts match the listed domains or subdomains of them: a name that only ends in the same
        // letters, or that has a listed domain as its leading labels, fails, and so does input
        // that is not a URL.
        assertTrue(WebViewUtils.isTrustedHost("https://company.example/a"));
        assertTrue(WebViewUtils.isTrustedHost("https://h5.partner-finance.example"));
        assertFalse(WebViewUtils.isTrustedHost("https://evilcompany.example"));
        assertFalse(WebViewUtils.isTrustedHost("https://company.example.evil.example"));
        assertFalse(WebViewUtils.isTrustedHost("not a url"));
    }

    @Test
    public void ungrantedPermissionsSplitByRationale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Camera is granted, and only READ_EXTERNAL_STORAGE shows a rationale, so the false call
        // returns the ungranted permission without one and the true call the one with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        String[] asked = AppHarness.STORAGE_AND_CAMERA;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionUtils.getUngrantedPermissions(activity, asked, false));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), PermissionUtils.getUngrantedPermissions(activity, asked, true));
        assertTrue(PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, activity));
        assertFalse(PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, activity));
    }

    @Test
    public void clicksWithinTheIntervalAreDropped() throws Exception {
        // clicks[0] counts the debounced listener's clicks and clicks[1] the SafeClickListener's.
        int[] clicks = new int[2];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        DebouncedClickListener debounced = DebouncedClickListener.of(v -> clicks[0]++);
        // 100 is the interval in ms; the activity is passed so that clicks stop counting once it
        // is finishing.
        SafeClickListener safe = new SafeClickListener(100, activity, true) {
            @Override
            public void singleClick(View v) {
                clicks[1]++;
            }
        };
        // The second call of each pair falls inside its interval and is dropped; after the 320 ms
        // sleep, one more call passes for each listener, giving 2 and 2.
        debounced.onClick(view);
        debounced.onClick(view);
        safe.onClick(view);
        safe.onClick(view);
        Thread.sleep(320);
        debounced.onClick(view);
        safe.onClick(view);
        assertEquals(2, clicks[0]);
        assertEquals(2, clicks[1]);
        // 120 ms is past the 100 ms interval, so the click dropped after finish() is dropped
        // because the activity is finishing, not because of the interval.
        Thread.sleep(120);
        activity.finish();
        safe.onClick(view);
        assertEquals(2, clicks[1]);
    }

    @Test
    public void titleBarShowsEitherTheRightImageOrTheRightText() {
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        TitleFragment bar = page.getTitleBar();
        // Setting right text shows the text and hides the right image container; setting a right
        // image hides the text again.
        bar.setRightText("完成");
        assertEquals(View.VISIBLE, bar.getRightTv().getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.titleRightLy).getVisibility());
        bar.setRightImg(R.mipmap.share_black_img);
        assertEquals(View.GONE, bar.getRightTv().getVisibility());
        // hideRightImg disables the image view and leaves it VISIBLE.
        bar.hideRightImg();
        assertFalse(page.findViewById(R.id.rightImg).isEnabled());
        assertEquals(View.VISIBLE, bar.getRightImg().getVisibility());
        // The second color tints the centre title and the third the right text; the checks add
        // 0xFF as the opaque alpha to each resource color.
        bar.setTitleBarStyle(R.color.bg_f9f9f9, R.color.black_333333, R.color.bg_f9f9f9);
        assertEquals(0xFF333333, bar.getCenterTitleTextView().getCurrentTextColor());
        assertEquals(0xFFF9F9F9, bar.getRightTv().getCurrentTextColor());
    }

    @Test
    public void pickedDocumentsResolveToTheirFilePaths() {
        Context context = RuntimeEnvironment.getApplication();
        // Both documents authorities are registered as providers, so Uris built on them are
        // recognised as documents.
        for (String authority : new String[]{"com.android.providers.media.documents", "com.android.providers.downloads.documents"}) {
            ResolveInfo documents = new ResolveInfo();
            documents.providerInfo = new ProviderInfo();
            documents.providerInfo.authority = authority;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        }
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        media.images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        media.images.execSQL("INSERT INTO images VALUES (5, '/sdcard/DCIM/a.jpg'), (6, '/sdcard/DCIM/b.jpg')");
        // The id image:6 names the type and the row: the path is looked up by _id 6, giving b.jpg
        // and not a.jpg at id 5.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:6");
        assertEquals("/sdcard/DCIM/b.jpg", FileUtils.getPath(context, picked));
        // The cursor FileUtils received must be closed after the lookup.
        assertTrue(media.served.isClosed());
        media.images.close();
        // A downloads document with a raw: id resolves to null here.
        assertNull(FileUtils.getPath(context, DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/a.pdf")));
    }

    @Test
    public void thumbnailsAreCompressedToNoMoreThanTheAskedSize() {
        // Noise from a fixed seed compresses poorly, so the result depends on the chosen quality,
        // and every run gets the same pixels.
        Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        // The size at quality 0 is the smallest output reachable, so target sizes start there and
        // rise in steps of 97 up to 12000; each result must be no larger than asked.
        ByteArrayOutputStream lowest = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 0, lowest);
        for (long size = lowest.size(); size < 12000; size += 97) {
            assertTrue("asked " + size, BitmapUtils.compressToSize(noise, size, false).length <= size);
        }
    }

    /**
     * The media store's images table, in SQLite as on a device.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database, since the path is null; the test creates and fills the images
         * table itself.
         */
        final SQLiteDatabase images = SQLiteDatabase.create(null);
        /**
         * The last cursor handed out, kept so a test can check that it was closed.
         */
        Cursor served;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every Uri is answered from the images table: the Uri itself is ignored, and no
            // grouping is applied.
            served = images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
            return served;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
