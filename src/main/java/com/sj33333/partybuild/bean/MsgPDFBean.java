package com.sj33333.partybuild.bean;

/**
 * A PDF a page asks to open.
 */
public class MsgPDFBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
