/*
 * Inherits all WeChat callback handling from WXCallbackActivity without changes.
 */
package com.sj33333.partybuild.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
