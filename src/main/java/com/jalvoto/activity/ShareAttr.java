/*
 * A plain holder with getters and setters. The fields are package-visible, so code in this package
 * can also set them directly, and any field left unset stays null.
 */
package com.jalvoto.activity;

/**
 * What is shared: a title, a text and a link, as ShareAttrParse reads them from a message.
 */
public class ShareAttr {
    String title;
    String content;
    String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
