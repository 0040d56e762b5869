/*
 * One home banner with a title, an h5Url and a url. Title and h5Url can be read back, while url is
 * only set.
 */
package com.pritatra.massagechaircomm.protocol;

/** A home banner. */
public class MainPageInfo {

    private String title;
    private String h5Url;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
