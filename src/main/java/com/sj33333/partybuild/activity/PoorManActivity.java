/*
 * Shows a fixed web page in a BridgeWebView under a toolbar, with an up arrow that closes the
 * screen. onCreate binds the views, sets up the toolbar, loads the page, calls SJExApi.uPush and
 * registers the activity with Session. onResume and onPause report the screen under tag to
 * SJExApi's statistics, and onLoading and unLoading manage a spinner dialog that is built on first
 * use.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;

public class PoorManActivity extends AppCompatActivity {

    private final static String tag = "PoorManActivity";

    @InjectView(R.id.toolbar_poorMan)
    Toolbar toolbar;
    @InjectView(R.id.webView_poorMan)
    BridgeWebView webView;

    private ProgressDialog dialog;

    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poor_man);
        ButterKnife.inject(this);

        // The title is set before setSupportActionBar, so the action bar takes it from the
        // toolbar.
        toolbar.setTitle("联系群众");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The cast means an id extra that is not a String throws ClassCastException; a missing
        // extra yields null.
        String id = (String) getIntent().getSerializableExtra("id");

        webView.loadUrl("http://web.example/app/partybuild/Public/V2/mypart/contactprofile/11");

        SJExApi.uPush(activity);
        ((Session)getApplication()).addActivity(activity);

    }

    /**
     * Creates the dialog on first use and reuses it afterwards; unLoading dismisses it only if it
     * was ever created.
     */
    public void onLoading(Activity context) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is the up arrow enabled in onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(activity, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(activity, tag);
    }
}
