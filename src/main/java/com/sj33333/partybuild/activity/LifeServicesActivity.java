/*
 * Shows a grid of life-service entries loaded from the server, where each entry opens its link in
 * WebActivity. onCreate binds the views, sets up the toolbar and starts getData, which shows a
 * progress dialog and fetches the list asynchronously. A 200 reply is parsed from JSON into
 * LifeBean objects and handed to the inner adapter, and the dialog is dismissed on both success
 * and failure. The adapter draws each cell with an icon loaded by Glide and a title, and its click
 * handler wraps the title and link in a NativeToWeb passed as the "native" extra.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.LifeBean;
import com.sj33333.partybuild.bean.NativeToWeb;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LifeServicesActivity extends AppCompatActivity
{
    private Context context = this;
    private Activity activity = this;
    /**
     * Built on the first onLoading call and reused afterwards.
     */
    private ProgressDialog dialog;
    private static final String tag = "LifeServicesActivity";

    @InjectView(R.id.toolbar_life)
    Toolbar toolbar;
    @InjectView(R.id.grid_life)
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_services);
        ButterKnife.inject(this);

        toolbar.setTitle("生活服务");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Logger.init(tag);

        // Called after injection because the response callback writes into gridView.
        getData();

        SJExApi.uPush(context);
        ((Session) getApplication()).addActivity(activity);
    }

    /**
     * The dialog cannot be closed by an outside touch; it is created once and shown again on later
     * calls.
     */
    public void onLoading(Activity context)
    {
        if (dialog == null)
        {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    public void unLoading()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow finishes the screen and consumes the event, while other items go to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void getData()
    {
        onLoading(activity);
        Session.sjRetrofit.lifeServices(SJExApi.getHeaderMap()).enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                // Every response, including a successful one, is passed to SJExApi.info before the
                // status check.
                SJExApi.info(context, response);
                // Any code other than 200 leaves the grid without an adapter, so it stays empty.
                if (response != null && response.code() == 200)
                {
                    // The anonymous TypeToken subclass keeps the generic ArrayList<LifeBean> type,
                    // so Gson builds LifeBean elements instead of plain maps.
                    ArrayList<LifeBean> lifes = SJExApi.getGson().fromJson(response.body(),
                            new TypeToken<ArrayList<LifeBean>>()
                            {
                            }.getType());
                    gridView.setAdapter(new GridViewAdapter(lifes));
                }
                // Runs after the adapter is set, on every response.
                unLoading();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                Logger.e(t, "获取生活服务错误");
                unLoading();
            }
        });
    }

    /**
     * Reports resume and pause to SJExApi's statistics under this screen's tag.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }

    private class GridViewAdapter extends BaseAdapter
    {
        /**
         * May be null, in which case getCount reports zero cells.
         */
        private ArrayList<LifeBean> lifes;

        public GridViewAdapter(ArrayList<LifeBean> lifes)
        {
            this.lifes = lifes;
        }

        @Override
        public int getCount()
        {
            return lifes == null ? 0 : lifes.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than the LifeBean; getView reads lifes directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View item;
            if (convertView == null)
            {
                // Inflated with a null parent, so the root layout parameters of item_life are not
                // taken from the grid.
                item = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_life, null);
            } else
            {
                // A recycled view gets its image, title and click listener set again below, so it
                // never keeps the data of its previous position.
                item = convertView;
            }

            //图片
            ImageView img = (ImageView) item.findViewById(R.id.img_item_life);
            // Glide loads the icon asynchronously and center-crops it to fill the image view.
            Glide.with(context).load(lifes.get(position).getIcon()).centerCrop().into(img);

            //文字
            TextView title = (TextView) item.findViewById(R.id.text_item_life);
            title.setText(lifes.get(position).getTitle());

            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The final position is captured by the listener; for example, tapping cell 2
                    // opens the link of lifes.get(2) under its title.
                    NativeToWeb bean = new NativeToWeb(lifes.get(position).getTitle(), lifes.get(position).getLink());

                    //跳转web页
                    Intent intent = new Intent(context, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("native", bean);
                    intent.putExtras(bundle);
                    // Started from the activity context, so the new screen joins the current task.
                    context.startActivity(intent);
                }
            });

            return item;
        }
    }


}
