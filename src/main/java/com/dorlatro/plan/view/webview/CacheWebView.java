/*
 * Serves page resources from files on the device instead of the network, under a private directory
 * split by host name. Before loading, a caller runs checkCache with the page URL; it reads that
 * host's info.json and turns interception on only when the file holds a positive version. The
 * inner CacheWebViewClient is installed as the real client during init, and any client set later
 * through setWebViewClient becomes a delegate that receives every callback the cache does not
 * answer. For an intercepted request, the URL's host and path map onto a file under the cache
 * root, which is returned with a guessed MIME type and permissive CORS headers.
 */
package com.dorlatro.plan.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlatro.plan.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheWebView extends DWebView {

    /**
     * Starts false, so nothing is read from disk until checkCache finds valid info. Each
     * checkCache call with a non-empty URL overwrites it, and the flag then covers requests to
     * every host, not just the host that was checked.
     */
    private boolean cacheValid = false;

    /**
     * Absolute path of the cache root, assigned in init; each host's files sit in a subdirectory
     * named after the host.
     */
    private String cacheDir;

    /**
     * Headers attached to every cached response, allowing any origin and the Content-Type header;
     * all responses share this one map.
     */
    Map<String, String> responseHeaders;

    /**
     * Client passed to setWebViewClient; while it is null, each callback falls back to the
     * WebViewClient default.
     */
    private WebViewClient clientDelegate;

    public CacheWebView(Context context) {
        super(context);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true only when the file exists, its text parses as a JSON object and its version
     * field is above zero. A missing version reads as 0, and malformed JSON is logged and yields
     * false.
     */
    private boolean hasValidCacheInfo(String path) {
        File cacheInfo = new File(path);
        if (cacheInfo.exists()) {
            String str = FileUtils.readTextFile(path);
            if (str != null) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    long version = jsonObject.optLong("version", 0);
                    return version > 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * For a URL with host h, sets cacheValid from the file cacheDir/h/info.json. A null or empty
     * URL returns early and leaves the previous cacheValid in place.
     */
    public void checkCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String baseDir = cacheDir + File.separator + uri.getHost();
        String info = baseDir + "/info.json";
        cacheValid = hasValidCacheInfo(info);
        io.flutter.Log.d(this.getClass().getSimpleName(), "isCacheValid : " + cacheValid);
    }

    /**
     * Calls super.init first, then sets the cache root to the app's private flutter directory,
     * installs the caching client and builds the shared CORS headers. The client goes in through
     * super.setWebViewClient because this class's own override only stores a delegate.
     */
    @Override
    void init() {
        super.init();
        cacheDir = getContext().getDir("flutter", Context.MODE_PRIVATE).getAbsolutePath();
        super.setWebViewClient(new CacheWebViewClient());
        responseHeaders = new HashMap<>();
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        responseHeaders.put("Access-Control-Allow-Headers", "Content-Type");
    }

    /**
     * Leaves the caching client in place; the given client, or null to clear it, becomes the
     * delegate that CacheWebViewClient forwards to.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        clientDelegate = client;
    }

    /**
     * Every callback except the two shouldInterceptRequest variants forwards to clientDelegate
     * when one is set and to WebViewClient's default otherwise; the boolean callbacks return the
     * delegate's answer.
     */
    private class CacheWebViewClient extends WebViewClient {

        /**
         * File.exists is also true for a directory; opening a directory later throws
         * FileNotFoundException, which the interceptors catch before falling through to the
         * delegate.
         */
        private boolean fileExists(String filePath) {
            File fileObj = new File(filePath);
            return fileObj.exists();
        }

        /**
         * Turns the cache root, the host directory and the target into canonical paths, which
         * removes . and .. segments and follows symbolic links. It then requires the host
         * directory to lie under the root and the target to lie strictly below the host directory.
         * A path of /../x resolves to the root's x and is rejected, and a host of .. resolves
         * above the root and fails the first test. An IOException while resolving also gives
         * false.
         */
        private boolean isInsideHostDir(String host, String filePath) {
            try {
                String base = new File(cacheDir).getCanonicalPath() + File.separator;
                String hostDir = new File(cacheDir + File.separator + host).getCanonicalPath();
                String target = new File(filePath).getCanonicalPath();
                return hostDir.startsWith(base) && target.startsWith(hostDir + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Picks text/javascript when the URL path contains .js anywhere, and otherwise asks
         * MimeTypeMap for the type of the URL's extension. When no type is found it returns null,
         * and the caller returns that null directly, so the WebView loads the resource itself
         * without asking the delegate. A found file is served with status 200 and the shared
         * headers, streamed from a FileInputStream opened here.
         */
        private WebResourceResponse buildCachedResponse(String filePath, Uri tryUrl) throws FileNotFoundException {
            String mime;
            if (tryUrl.getPath().contains(".js")) {
                mime = "text/javascript";
            } else {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(tryUrl.toString()));
            }
            if (!TextUtils.isEmpty(mime)) {
                return new WebResourceResponse(mime, "", 200, "ok", responseHeaders, new FileInputStream(filePath));
            }
            return null;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (clientDelegate != null) {
                clientDelegate.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (clientDelegate != null) {
                clientDelegate.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (clientDelegate != null) {
                clientDelegate.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (clientDelegate != null) {
                clientDelegate.onPageCommitVisible(view, url);
            } else {
                super.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clientDelegate != null) {
                clientDelegate.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (clientDelegate != null) {
                clientDelegate.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedClientCertRequest(view, request);
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedLoginRequest(view, realm, account, args);
            } else {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (clientDelegate != null) {
                clientDelegate.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (clientDelegate != null) {
                return clientDelegate.onRenderProcessGone(view, detail);
            } else {
                return super.onRenderProcessGone(view, detail);
            }
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            if (clientDelegate != null) {
                clientDelegate.onSafeBrowsingHit(view, request, threatType, callback);
            } else {
                super.onSafeBrowsingHit(view, request, threatType, callback);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (clientDelegate != null) {
                clientDelegate.onScaleChanged(view, oldScale, newScale);
            } else {
                super.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (clientDelegate != null) {
                clientDelegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (clientDelegate != null) {
                clientDelegate.onUnhandledKeyEvent(view, event);
            } else {
                super.onUnhandledKeyEvent(view, event);
            }
        }

        /**
         * Returns null at once while cacheValid is false, so the delegate's interception is
         * skipped as well. Otherwise a request for /js/app.js on host h maps to
         * cacheDir/h/js/app.js and is served as text/javascript. A path of exactly //, a target
         * outside the host directory or a missing file passes the request on to the delegate or
         * the default.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (!cacheValid) {
                return null;
            }
            Uri url = request.getUrl();
            String localPath = cacheDir + File.separator + url.getHost() + url.getPath();
            if (!url.getPath().equals("//") && isInsideHostDir(url.getHost(), localPath) && fileExists(localPath)) {
                try {
                    return buildCachedResponse(localPath, url);
                } catch (FileNotFoundException e) {
                    // Reached for a directory at the path or a file removed after the existence
                    // check; the request then falls through to the delegate.
                    e.printStackTrace();
                }
            }
            if (clientDelegate != null) {
                return clientDelegate.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Same lookup for the overload that receives the URL as a string, with the same early null
         * return, the same checks and the same fall-through order.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!cacheValid) {
                return null;
            }
            Uri tryUrl = Uri.parse(url);
            String localPath = cacheDir + File.separator + tryUrl.getHost() + tryUrl.getPath();
            if (!tryUrl.getPath().equals("//") && isInsideHostDir(tryUrl.getHost(), localPath) && fileExists(localPath)) {
                try {
                    return buildCachedResponse(localPath, tryUrl);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (clientDelegate != null) {
                return clientDelegate.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (clientDelegate != null) {
                return clientDelegate.shouldOverrideKeyEvent(view, event);
            } else {
                return super.shouldOverrideKeyEvent(view, event);
            }
        }

        /**
         * Navigation decisions rest entirely with the delegate; without one, the default lets the
         * WebView load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (clientDelegate != null) {
                return clientDelegate.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (clientDelegate != null) {
                return clientDelegate.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
