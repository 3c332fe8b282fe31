/*
 * Shows a toolbar above a RecyclerView laid out as a two-column grid. onCreate binds the views,
 * sets the grid layout and registers the activity with the application's Session.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;

public class PictureSetsActivity extends AppCompatActivity {
    private static final String tag = "WebActivity";
    @InjectView(R.id.toolbar_picture)
    Toolbar toolbar;
    @InjectView(R.id.rv_picturesets)
    RecyclerView rvPicturesets;

    private Context context = this;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_sets);
        ButterKnife.inject(this);
        // Runs after inject, since rvPicturesets is null before it; the 2 is the grid's column
        // count.
        rvPicturesets.setLayoutManager(new GridLayoutManager(context, 2));

        ((Session)getApplication()).addActivity(activity);
    }
}
