/*
 * Shows a swipeable gallery of image URLs passed as JSON in the launching intent, with a position
 * counter and a button that downloads the current image to a folder under the SD card path.
 * onResume parses the intent into the images list and a fresh WebViewPagerAdapter, which builds
 * one PhotoView per page and loads it with Glide. The page listener keeps currentPos and the
 * counter in step with dragging. onViewClicked reads currentPos to pick the URL to save, so the
 * adapter, the listener and the save handler all depend on the same images list.
 */
package com.sj33333.partybuild.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.ShowImgBean;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ViewPagerActivityEx extends AppCompatActivity {
    private static String tag = "ViewPagerActivityEx";
    @InjectView(R.id.viewpager_page)
    ViewPager mViewPager;
    @InjectView(R.id.toolbar_photo)
    Toolbar toolbar;
    @InjectView(R.id.text_photo_position)
    TextView textPhotoPosition;
    @InjectView(R.id.btn_save_photo)
    TextView btnSavePhoto;
    /**
     * Index of the page the save button acts on: the page mostly on screen. It is updated only from
     * onPageScrolled.
     */
    private int currentPos;
    /**
     * Recreated in each onResume and bound to mViewPager there.
     */
    private WebViewPagerAdapter adapter;
    /**
     * Image URLs in page order; both the adapter's page count and the save target index into this
     * list.
     */
    private ArrayList<String> images = new ArrayList<>();
    private int position;
    private Context context = this;
    private AppCompatActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_ex);
        // Must follow setContentView, because the annotated fields are looked up in the inflated
        // layout.
        ButterKnife.inject(activity);
        Logger.init(tag);
        // The title is cleared before setSupportActionBar, so the bar shows no title text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page and how far the next one is in,
                // so currentPos follows the drag. The counter is 1-based: index 2 of 5 images
                // shows "3/5".
                currentPos = position + Math.round(positionOffset);
                // Guards against an empty list, where currentPos 0 would make the counter read
                // "1/0".
                if (images != null && images.size() > 0) {
                    textPhotoPosition.setText(currentPos + 1 + "/" + images.size());
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is emptied first to avoid appending the same URLs a
        // second time.
        images.clear();
        adapter = new WebViewPagerAdapter();
        mViewPager.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent.getStringExtra("json") != null) {
            String imageJson = intent.getStringExtra("json");
            // The json extra is parsed into ShowImgBean: a photos list with an image URL in each
            // entry, and the index to open.
            ShowImgBean showImgBean = SJExApi.getGson().fromJson(imageJson, ShowImgBean.class);
            // Both early returns leave the pager empty and also skip the Session.addActivity call
            // at the end.
            if (showImgBean == null) {
                return;
            }
            List<ShowImgBean.PhotosBean> pics = showImgBean.getPhotos();
            if (pics == null || pics.size() == 0) {
                return;
            }
            for (ShowImgBean.PhotosBean bean : pics) {
                images.add(bean.getImage());
            }
            // Notified before setCurrentItem, so the pager already knows the page count when it is
            // asked to jump.
            adapter.notifyDataSetChanged();
            position = showImgBean.getPosition();
            mViewPager.setCurrentItem(position);
        }
        ((Session) getApplication()).addActivity(activity);
    }

    @OnClick(R.id.btn_save_photo)
    public void onViewClicked() {
        // 6.0才用动态权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AndPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SJExApi.toast(context, "缺少系统存储权限，请先去手机设置处开启再保存图片");
        } else {
            // If no images are loaded yet, there is no URL at currentPos.
            if (images.size() == 0) {
                return;
            }
            String sdCardPath = SDCardUtils.getSDCardPath();
            final String photoPackage = sdCardPath + "partyBuildPhotos";
            String photoPath = images.get(currentPos);
            // The file name is the text after the last slash: a URL ending in /img/b.jpg gives
            // b.jpg. With no slash, lastIndexOf returns -1 and the whole string is kept.
            final String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);

            Log.i(tag, sdCardPath);
            Log.i(tag, photoPackage);
            Log.i(tag, photoPath);
            Log.i(tag, photoName);
            Log.i(tag, (photoPackage + File.separator + photoName));

            // An existing file with that name counts as already saved, so the same image is not
            // fetched again.
            if (FileUtils.isFileExists(photoPackage + File.separator + photoName)) {
                SJExApi.toast(context, "已保存");
                Log.i(tag, "已经存在");
            } else {
                // FileCallBack writes the response body into photoPackage under photoName, and the
                // callbacks below report the outcome.
                OkHttpUtils.get().url(photoPath).build().execute(new FileCallBack(photoPackage, photoName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A broken download would otherwise count as saved next time.
                        new File(photoPackage, photoName).delete();
                        SJExApi.toast(context, "保存失败");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        SJExApi.toast(context, "保存成功");
                        // Scanning the new file lets the media store, and so gallery apps, list
                        // it.
                        MediaScannerConnection.scanFile(context, new String[]{photoPackage + File.separator + photoName}, null, null);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, closes the activity; every other item goes to
        // the superclass.
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Each page object is the PhotoView itself, which is why isViewFromObject compares by identity
     * and destroyItem removes the object as a view.
     */
    private class WebViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new PhotoView for each page, fitted to the page, showing a solid colour
            // placeholder until Glide finishes loading the URL.
            PhotoView view = new PhotoView(activity);
            view.enable();
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(activity).load(images.get(position)).placeholder(R.color.sj_000000).into(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
