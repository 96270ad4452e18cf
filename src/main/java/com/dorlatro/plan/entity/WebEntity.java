/*
 * Holds the settings for one in-app web page, such as address, title-bar visibility, share text
 * and tracking fields, as public mutable fields that callers set directly or through setters. Most
 * strings start empty, which lets the share fallbacks test them with TextUtils.isEmpty, while
 * fields without an initializer start null. getShareTitle and buildShareUrl derive the values used
 * for sharing from these fields.
 */
package com.dorlatro.plan.entity;

import android.text.TextUtils;

public class WebEntity {
    public String subTitle = "";
    public boolean showTitleBar = true;
    public String imageUrl = "";
    public String title = "";
    public String url = "";
    public String shareTitle = "";
    public String shareUrl = "";
    public String shareDesc = "";
    public String shareImage = "";
    public String sourceEventCode = "";
    public String shareChannel = "";
    public String shareType = "";
    public String remark = "";
    /**
     * Defaults to false, so sharing stays off unless a caller enables it.
     */
    public boolean shareEnabled;
    public String extraData;
    public String statusBarColor;
    public String pageName;
    public String pageId;
    public String traceId;
    public String identity;
    public boolean simpleWeb;
    public String defaultIconPath;
    public String shareSource;
    public String reportEvent;
    public String reportEventId;
    public String reportReferer;
    public String cookieParams;

    /**
     * Stores the value in cookieParams; no separate cookie field exists.
     */
    public void setCookie(String cookie) {
        this.cookieParams = cookie;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitle() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the page title.
        if (TextUtils.isEmpty(shareTitle)) {
            return title;
        } else {

            return shareTitle;
        }
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String buildShareUrl() {
       String finalUrl;
        if (TextUtils.isEmpty(shareUrl)) {
            finalUrl = url;
        } else {
            finalUrl =  shareUrl;
        }
        if (!TextUtils.isEmpty(sourceEventCode)) {
            if (finalUrl.contains("?")) {
                finalUrl =finalUrl+ "&sourceEventCode="+sourceEventCode;
            } else {
                finalUrl = finalUrl+"?sourceEventCode="+sourceEventCode;
            }
        }
        return finalUrl;
    }
}
