package com.sj33333.partybuild.bean;

import com.zhy.http.okhttp.callback.Callback;

/**
 * 基层党建回调
 */

public abstract class SJCallBack extends Callback<String> {

}
