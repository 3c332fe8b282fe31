// Stand-in for the umeng share SDK's WeChat callback activity (the base of wxapi.WXEntryActivity).
// Sharing goes through Android's share sheet here, so no WeChat answer ever needs handling: it
// just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
