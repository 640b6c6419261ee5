package com.umeng.socialize.media;

/**
 * Stand-in for the base of Umeng social's media: a medium is either at a web address or local.
 */
public abstract class BaseMediaObject {

    protected String url;

    public boolean isUrlMedia() {
        return url != null;
    }

    public String toUrl() {
        return url;
    }
}
