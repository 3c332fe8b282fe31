package com.sj33333.partybuild.bean;

/**
 * One tile of the life services grid.
 */
public class LifeBean {

    private String title;
    private String icon;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
