/*
 * Carries a title, a URL and an optional module name from native screens to a web screen. Being
 * Serializable lets it travel in a Bundle, as ContactsAdapter does under the key native. Neither
 * constructor sets id or type, so they stay null until assigned.
 */
package com.sj33333.partybuild.bean;

import java.io.Serializable;

public class NativeToWeb implements Serializable {

    public String id;
    public String type;
    public String title;    // 标题
    public String url;      // 原生导航到Web的url
    public String module;   // 模块名称

    public NativeToWeb(String title, String module, String url) {
        this.title = title;
        this.module = module;
        this.url = url;
    }

    public NativeToWeb(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
