package com.sj33333.partybuild.bean;

/**
 * A dialog asked for by a page; an empty button text leaves that button out.
 */
public class AlertDialogBean {

    private String title;
    private String content;
    private String confirm;
    private String cancel;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getCancel() {
        return cancel;
    }
}
