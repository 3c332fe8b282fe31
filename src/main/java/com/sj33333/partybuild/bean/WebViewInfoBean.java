/*
 * Static helpers that answer a web page's requests with JSON strings about the app, device, user,
 * location and network, and that launch native screens from data supplied by the page. Each getter
 * builds a JSONObject whose state_code is the string "200" on success. It falls back to the shared
 * sStatusCode302 text when building throws and to sStatusCode204 when there is no data. The two
 * navigation helpers copy parameters into Intent extras for MainActivity or PictureSetsActivity.
 * The constant strings are the only state the class keeps.
 */
package com.sj33333.partybuild.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.PictureSetsActivity;
import com.yanzhenjie.permission.AndPermission;

import org.json.JSONObject;

/**
 * H5页面跳转及获取用户数据
 *
 */

public class WebViewInfoBean {
    /**
     * Every JSON getter returns this when building the object throws; these constants hold
     * state_code as a number, while the success replies use the string "200".
     */
    public static String sStatusCode302 = "{\"state_code\":302}";
    /**
     * 请求成功
     */
    public static String sStatusCode200 = "{\"state_code\":200}";
    /**
     * 空值
     */
    public static String sStatusCode204 = "{\"state_code\":204}";
    /**
     * 服务器错误
     */
    public static String sStatusCode500 = "{\"state_code\":500}";

    /**
     * 获取当前程序的版本号
     */
    public static String getVersionCode(Context mContext) {
        // Returns an empty string if the package lookup fails; otherwise the integer versionCode
        // as text, e.g. 12 becomes "12".
        String versionCode = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = String.valueOf(pi.versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 传递App信息
     */
    public static String getPageInfo() {
        String mWebJsonStr;
        try {
            JSONObject mWebJson = new JSONObject();
            mWebJson.put("state_code", "200");
            // org.json's put with a null value removes the key, so these four fields never appear
            // and the reply is just {"state_code":"200"}.
            mWebJson.put("app_id", null);
            mWebJson.put("title", null);
            mWebJson.put("cover", null);
            mWebJson.put("description", null);
            mWebJsonStr = mWebJson.toString();
        } catch (Exception e) {
            mWebJsonStr = sStatusCode302;
        }
        return mWebJsonStr;
    }

    /**
     * 传递设备信息
     */
    public static String getDeviceInfo(Context mContext) {
        String mDeviceJsonStr;
        try {
            JSONObject json_device = new JSONObject();
            json_device.put("state_code", "200");
            json_device.put("platform", "Android");
            // The API level as a number, e.g. 28, not a release name.
            json_device.put("system_version", Build.VERSION.SDK_INT);
            json_device.put("device_model", DeviceUtils.getModel());
            // Screen width and height in pixels joined by an underscore, e.g. 1080_1920.
            json_device.put("dimensions", ScreenUtils.getScreenWidth() + "_" + ScreenUtils.getScreenHeight());
            // 50 dp converted to pixels, e.g. 150 on a density-3.0 screen; devicePixelRatio below
            // is that same density.
            json_device.put("devicePixel", SizeUtils.dp2px(50));
            json_device.put("devicePixelRatio", mContext.getResources().getDisplayMetrics().density);
            mDeviceJsonStr = json_device.toString();
        } catch (Exception e) {
            mDeviceJsonStr = sStatusCode302;
        }
        return mDeviceJsonStr;
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfo() {
        String mUserInfo;
        // With no stored user JSON the reply is 204 and carries no userInfo key.
        if (Session.getUserJson() != null) {
            try {
                JSONObject mUserInfoJson = new JSONObject();
                mUserInfoJson.put("state_code", "200");
                // The session's user JSON is nested as the userInfo value.
                mUserInfoJson.put("userInfo", Session.getUserJson());
                mUserInfo = mUserInfoJson.toString();
            } catch (Exception e) {
                mUserInfo = sStatusCode302;
            }
        } else {
            mUserInfo = sStatusCode204;
        }
        return mUserInfo;
    }

    /**
     * 获取经纬度
     */
    public static String getLatAndLng(Activity mActivity) {
        // Both fine and coarse location must be granted. If either is missing, the request is sent
        // and 204 is returned at once, so the page must ask again after the user answers.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        } else {
            AndPermission.with(mActivity).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).send();
            return sStatusCode204;
        }
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's cached fix is read and no new fix is requested; when there
        // is no cached fix the result is null and the reply is 204.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        String mLatAndLngJsonStr;
        if (location != null) {
            try {
                JSONObject mLocationJson = new JSONObject();
                double longitude = location.getLongitude();//经度
                double latitude = location.getLatitude();//纬度
                mLocationJson.put("state_code", "200");
                mLocationJson.put("lat", latitude);
                mLocationJson.put("lng", longitude);
                // address is always an empty string.
                mLocationJson.put("address", "");
                mLatAndLngJsonStr = mLocationJson.toString();
            } catch (Exception e) {
                mLatAndLngJsonStr = sStatusCode302;
            }
        } else {
            mLatAndLngJsonStr = sStatusCode204;
        }
        return mLatAndLngJsonStr;
    }

    public static String getNetworkType() {
        String mNetworkJsonStr;
        try {
            JSONObject mNetworkJson = new JSONObject();
            mNetworkJson.put("state_code", "200");
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            // Maps the enum to lowercase labels; NETWORK_NO and any value not listed become none.
            switch (networkType) {
                case NETWORK_2G:
                    mNetworkJson.put("network_type", "2g");
                    break;
                case NETWORK_3G:
                    mNetworkJson.put("network_type", "3g");
                    break;
                case NETWORK_4G:
                    mNetworkJson.put("network_type", "4g");
                    break;
                case NETWORK_WIFI:
                    mNetworkJson.put("network_type", "wifi");
                    break;
                case NETWORK_NO:
                    mNetworkJson.put("network_type", "none");
                    break;
                default:
                    mNetworkJson.put("network_type", "none");
                    break;
            }
            mNetworkJsonStr = mNetworkJson.toString();
        } catch (Exception e) {
            mNetworkJsonStr = sStatusCode302;
        }
        return mNetworkJsonStr;
    }

    /**
     * 查看更多新闻
     *
     * @param newsDetailJson {
     *                                "pid":"22",     // 父ID
     *                                "level":"1",    // 父级 分类级别 0（锁定位置为父级）
     *                                "cat_name":"",  // 分类名称 （非锁定位置显示）
     *                                "id":"46",      // 分类ID
     *                                }
     */
    public static void viewMoreNews(Context mContext, JSONObject newsDetailJson) {
        try {
            Intent intent_HomeFragment = new Intent(mContext, MainActivity.class);
            // This branch needs level to equal the Integer 0, because equals is called on the
            // stored object, so a string "0" goes to the else branch; here only pid is passed, and
            // nothing starts without pid.
            if (newsDetailJson.has("level") && newsDetailJson.get("level").equals(0)) { // 锁定位置（为父级）
                if (newsDetailJson.has("pid")) {
                    intent_HomeFragment.putExtra("pid", newsDetailJson.get("pid").toString());
                    mContext.startActivity(intent_HomeFragment);
                }
            } else { // 非锁定位置
                // When present, cat_name is copied as title and level is copied as text.
                if (newsDetailJson.has("cat_name"))
                    intent_HomeFragment.putExtra("title", newsDetailJson.get("cat_name").toString());
                if (newsDetailJson.has("level"))
                    intent_HomeFragment.putExtra("level", newsDetailJson.get("level").toString());
                // MainActivity starts only when both pid and id are present; without them the
                // method returns without doing anything.
                if (newsDetailJson.has("pid") && newsDetailJson.has("id")) {
                    String pid = newsDetailJson.get("pid").toString();
                    String id = newsDetailJson.get("id").toString();
                    // Example: pid "0" with id "46" sends isHome "1" and pid "46"; pid "22" with
                    // id "46" sends pid "22" and homeid "46".
                    if (pid.equals("0")) { // 父级为首页，表示当前为“首页”下的一级栏目
                        intent_HomeFragment.putExtra("isHome", "1"); // 是否为“首页”下的一级栏目，1 表示为真
                        intent_HomeFragment.putExtra("pid", id);
                    } else {
                        intent_HomeFragment.putExtra("pid", pid);
                        intent_HomeFragment.putExtra("homeid", id);
                    }
                    mContext.startActivity(intent_HomeFragment);
                }
            }
        } catch (Exception e) {
            // Any JSON access error is printed, and no activity is started.
            e.printStackTrace();
        }
    }

    /**
     * 显示图片集
     * "news_id" // 文章ID
     * "title"   // 标题
     * "cover"   // 显示的图标
     * "type"    // 类型
     */
    public static void lookPic(Activity mActivity, Intent params) {
        // Each of the four extras is replaced by an empty string when absent, and all four keys
        // are always put into the PictureSetsActivity intent.
        String news_id = params.hasExtra("news_id") ? params.getStringExtra("news_id") : "";
        String title = params.hasExtra("title") ? params.getStringExtra("title") : "";
        String type = params.hasExtra("type") ? params.getStringExtra("type") : "";
        String cover = params.hasExtra("cover") ? params.getStringExtra("cover") : "";
        Intent intent_PictureSetsActivity = new Intent(mActivity, PictureSetsActivity.class);
        intent_PictureSetsActivity.putExtra("news_id", news_id);
        intent_PictureSetsActivity.putExtra("title", title);
        intent_PictureSetsActivity.putExtra("type", type);
        intent_PictureSetsActivity.putExtra("cover", cover);
        mActivity.startActivity(intent_PictureSetsActivity);
    }
}
